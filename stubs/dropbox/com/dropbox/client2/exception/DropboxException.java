/*
 * Stand-in for Dropbox's Android Core SDK (com.dropbox.client2): the exception its calls throw.
 */
package com.dropbox.client2.exception;

public class DropboxException extends Exception {
	private static final long serialVersionUID = 1L;

	public DropboxException(String message) {
		super(message);
	}

	public DropboxException(Throwable cause) {
		super(cause);
	}
}
