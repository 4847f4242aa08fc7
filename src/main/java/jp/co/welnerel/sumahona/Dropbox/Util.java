/*
 * Removes one trailing "." + ext from filename, e.g. ("txt", "a.txt") gives "a"; any other name
 * comes back unchanged.
 */
package jp.co.welnerel.sumahona.Dropbox;

public class Util {
    // ファイル名から拡張子を削除
    static String stripExtension(String ext, String filename) {
        String suffix = "." + ext;
        if (filename.endsWith(suffix)) {
            filename = filename.substring(0, filename.length() - suffix.length());
        }
        return filename;
    }
}
