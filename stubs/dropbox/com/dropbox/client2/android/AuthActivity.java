/*
 * Stand-in for Dropbox's Android Core SDK (com.dropbox.client2): the sign-in screen. It signs in
 * this machine's user at once and closes, handing the session a token for that user.
 */
package com.dropbox.client2.android;

import android.app.Activity;
import android.os.Bundle;

public class AuthActivity extends Activity {

	static final String EXTRA_APP_KEY = "app_key";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AndroidAuthSession.signedInToken = getIntent().getStringExtra(EXTRA_APP_KEY) + ":"
				+ System.getProperty("user.name");
		finish();
	}
}
