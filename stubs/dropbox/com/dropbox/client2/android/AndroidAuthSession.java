/*
 * Stand-in for Dropbox's Android Core SDK (com.dropbox.client2): the Android auth session. Its
 * sign-in (AuthActivity) succeeds at once as this machine's user; the token it hands back only
 * marks the session as linked.
 */
package com.dropbox.client2.android;

import android.content.Context;
import android.content.Intent;

import com.dropbox.client2.session.AppKeyPair;

public class AndroidAuthSession {

	/** Set by AuthActivity when a sign-in has finished, taken by finishAuthentication. */
	static String signedInToken;

	private final AppKeyPair appKeyPair;
	private String accessToken;

	public AndroidAuthSession(AppKeyPair appKeyPair) {
		this(appKeyPair, null);
	}

	public AndroidAuthSession(AppKeyPair appKeyPair, String accessToken) {
		this.appKeyPair = appKeyPair;
		this.accessToken = accessToken;
	}

	/** Opens the sign-in screen; the caller learns the outcome in its onResume. */
	public void startOAuth2Authentication(Context context) {
		signedInToken = null;
		Intent intent = new Intent(context, AuthActivity.class);
		intent.putExtra(AuthActivity.EXTRA_APP_KEY, appKeyPair.key);
		context.startActivity(intent);
	}

	public boolean authenticationSuccessful() {
		return signedInToken != null;
	}

	public void finishAuthentication() {
		if (signedInToken == null) {
			throw new IllegalStateException("no sign-in has succeeded");
		}
		accessToken = signedInToken;
		signedInToken = null;
	}

	public String getOAuth2AccessToken() {
		return accessToken;
	}

	public boolean isLinked() {
		return accessToken != null;
	}

	public void unlink() {
		accessToken = null;
	}
}
