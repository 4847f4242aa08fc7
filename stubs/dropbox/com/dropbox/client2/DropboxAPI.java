/*
 * Stand-in for Dropbox's Android Core SDK (com.dropbox.client2): the API object. Its storage is a
 * local folder (system property dropbox.stand-in.dir, by default .dropbox-stand-in in the home
 * folder), one folder per account, so what an upload writes is what a download reads.
 */
package com.dropbox.client2;

import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.exception.DropboxException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DropboxAPI<SESS_T extends AndroidAuthSession> {

	/** The signed-in account. */
	public static class Account {
		public final String displayName;

		Account(String displayName) {
			this.displayName = displayName;
		}
	}

	private final SESS_T session;

	public DropboxAPI(SESS_T session) {
		this.session = session;
	}

	public SESS_T getSession() {
		return session;
	}

	public Account accountInfo() throws DropboxException {
		return new Account(accountFolder().getName());
	}

	/** Writes length bytes of the stream to path, replacing what was there. */
	public void putFileOverwrite(String path, InputStream is, long length) throws DropboxException {
		File file = new File(accountFolder(), path);
		file.getParentFile().mkdirs();
		try (OutputStream os = new FileOutputStream(file)) {
			byte[] buf = new byte[8192];
			long left = length;
			int n;
			while (left > 0 && (n = is.read(buf, 0, (int) Math.min(buf.length, left))) > 0) {
				os.write(buf, 0, n);
				left -= n;
			}
		} catch (IOException e) {
			throw new DropboxException(e);
		}
	}

	/** Copies the file at path into os; rev null means the latest. */
	public void getFile(String path, String rev, OutputStream os) throws DropboxException {
		File file = new File(accountFolder(), path);
		if (!file.isFile()) {
			throw new DropboxException("not found: " + path);
		}
		try (InputStream is = new FileInputStream(file)) {
			byte[] buf = new byte[8192];
			int n;
			while ((n = is.read(buf)) > 0) {
				os.write(buf, 0, n);
			}
		} catch (IOException e) {
			throw new DropboxException(e);
		}
	}

	private File accountFolder() throws DropboxException {
		if (!session.isLinked()) {
			throw new DropboxException("not linked");
		}
		String token = session.getOAuth2AccessToken();
		String root = System.getProperty("dropbox.stand-in.dir",
				System.getProperty("user.home") + File.separator + ".dropbox-stand-in");
		return new File(root, token.substring(token.lastIndexOf(':') + 1));
	}
}
