package jp.co.welnerel.sumahona.Dropbox;

public class Util {
    // ファイル名から拡張子を削除
    static String stripExtension(String ext, String filename) {
        // Only the exact final suffix is removed: ext "jpg" turns "a.jpg" into "a" but leaves
        // "a.jpeg" and "a.JPG" unchanged.
        String hakidashi = "." + ext;
        if (filename.endsWith(hakidashi)) {
            filename = filename.substring(0, filename.length() - hakidashi.length());
        }
        return filename;
    }
}
