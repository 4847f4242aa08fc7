/*
 * Shows a title taken from the intent and loads a details page into a WebView. The page address is
 * built from the phcode and phcodetype extras and a store code saved in shared preferences. A
 * ProgressDialog is shown before loading starts. It is dismissed by ViewClient.onPageFinished or
 * by onClickFinish, whichever runs first, and both clear the field so the second caller skips it.
 */
package jp.co.welnerel.sumahona.LstPh;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import jp.co.welnerel.sumahona.R;

public class PhInfoActivity extends Activity {
	private static final String TAG = PhInfoActivity.class.getSimpleName();
	private static final String PREF = "sumahona-pref";
	private TextView tvTitle;
	private WebView wv;

	/**
	 * As an inner class, it can reach the activity's progressDialog field directly.
	 */
	public final class ViewClient extends WebViewClient {
		@Override
		public void onPageFinished(WebView view, String url) {
			// The null check covers a page that finishes after the dialog was already dismissed,
			// or any later page load.
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
		}
	}

	/**
	 * Shared by onCreate, ViewClient and onClickFinish; null means no dialog is showing.
	 */
	ProgressDialog progressDialog = null;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ph_info);

		/**
		 * intent処理
		 */
		Intent intent = getIntent();
		String title = intent.getStringExtra("phname");
		String phcode = intent.getStringExtra("phcode");
		String phcodetype = intent.getStringExtra("phcodetype");

		// TextView
		tvTitle = (TextView) findViewById(R.id.ph_info_title_tv);
		tvTitle.setText(title);

		// WebView
		wv = (WebView) findViewById(R.id.ph_info_wv);
		// Setting a client keeps navigation inside this WebView and delivers onPageFinished to
		// ViewClient.
		wv.setWebViewClient(new ViewClient());
		// Enable built-in zoom
		wv.getSettings().setBuiltInZoomControls(true);

		/**
		 * Call public web page
		 */
		/*
		 * Store public ID
		 */
		SharedPreferences pref = getSharedPreferences(PREF, MODE_PRIVATE);
		// A fixed default code is used when no store code has been saved.
		String phinfoStoreCode = pref.getString("PhInfoStoreCode", "0000000000");
		/*
		 * Call
		 */
		progressDialog = ProgressDialog.show(this, "", "読み込み中…");
		wv.loadUrl("https://www.phinfo.example/demo/phinfomvc/ph/details/" + phcode + "?CodeType=" + phcodetype + "&StoreCode=" + phinfoStoreCode);
	}	// end of onCreate()

	public void onClickFinish(View view) {
		/*
		 * progressDialog
		 */
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		/*
		 * Finish
		 */
		finish();
	}
}
