/*
 * Stand-in for Dropbox's Android Core SDK (com.dropbox.client2), which no registry serves and
 * whose servers this machine cannot reach. Only the members that BackupActivity calls are here.
 */
package com.dropbox.client2.session;

/** The app's key and secret. The stand-in keeps them and checks nothing. */
public class AppKeyPair {
	public final String key;
	public final String secret;

	public AppKeyPair(String key, String secret) {
		this.key = key;
		this.secret = secret;
	}
}
