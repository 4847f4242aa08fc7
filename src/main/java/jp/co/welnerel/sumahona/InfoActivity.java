/*
 * Serves as a settings and information screen. Each onClick handler, wired by name from the
 * layout, does one of three things: opens another activity, hands a URL or mailto address to
 * whatever app handles it, or runs a dialog. Two handlers share the private preferences file named
 * by PREF. The store picker saves a chosen store name and code under PhInfoStoreName and
 * PhInfoStoreCode, and onCreate shows that saved name on the store button. The test-mail flow goes
 * from a confirmation dialog to sendTestMail, which posts the saved user details and reports the
 * outcome in a second dialog.
 */
package jp.co.welnerel.sumahona;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class InfoActivity extends Activity {

	/**
	 * Tag for the log lines written by the network callbacks in sendTestMail.
	 */
	private static final String TAG = InfoActivity.class.getSimpleName();
	/**
	 * Must match the preferences file name used by the other activities that read the same keys,
	 * such as MainActivity.
	 */
	private static final String PREF = "sumahona-pref";

	/**
	 * Set by sendTestMail and cleared to null by whichever response callback dismisses it first,
	 * so the null checks there prevent a second dismiss.
	 */
	ProgressDialog progressDialog = null;

	TextView btnKakaritsuke_tv;
	/**
	 * Pending selection of the store dialog: seeded with the current store before it opens,
	 * updated on each row tap, and written to preferences only when OK is pressed.
	 */
	String kakaritsukeStoreName;
	String kakaritsukeStoreCode;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info);

		btnKakaritsuke_tv = (TextView)findViewById(R.id.btnKakaritsuke_tv);
		SharedPreferences pref = getSharedPreferences(PREF, MODE_PRIVATE);
		// The default is the same literal as the first entry of item_list in onClickKakaritsuke,
		// so on first launch the button shows the first store.
		btnKakaritsuke_tv.setText(pref.getString("PhInfoStoreName", "\u672c\u5e97"));

	}

	public void onClickRiyousyaInfo(View view) {
		// 利用者情報
		Intent intent = new Intent(this, RiyousyaInfoActivity.class);
		startActivity(intent);
	}

	public void onClickSendRireki(View view) {
		// 送信履歴
		Intent intent = new Intent(this, SendRirekiActivity.class);
		startActivity(intent);
	}

	public void onClickHowtoMail(View view) {
		// メール送受信の設定方法
		Uri uri = Uri.parse("http://www.app-site.example/demo/mail.html");
		Intent i = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(i);
	}

	public void onClickTestMail(View view) {
		// メール受信のテスト
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setTitle("\u30e1\u30fc\u30eb\u53d7\u4fe1\u306e\u30c6\u30b9\u30c8");
		alertDialogBuilder.setMessage("\u5229\u7528\u8005\u60c5\u5831\u306e\u30e1\u30fc\u30eb\u30a2\u30c9\u30ec\u30b9\u5b9b\u306bapps@company-site.example\u3088\u308a\u30c6\u30b9\u30c8\u30e1\u30fc\u30eb\u3092\u9001\u4fe1\u3057\u307e\u3059\u3002\u3088\u308d\u3057\u3044\u3067\u3059\u304b\uff1f");
		alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which)
			{  
				sendTestMail();
			}
		});
		alertDialogBuilder.setNegativeButton("\u30ad\u30e3\u30f3\u30bb\u30eb", new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which)
			{
				// キャンセルの場合は何もしない
			}
		});
		alertDialogBuilder.setCancelable(false);
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();

	}

	private void sendTestMail() {

		// 通信中ダイアログ表示
		progressDialog = ProgressDialog.show(this, "", "\u9001\u4fe1\u3057\u3066\u3044\u307e\u3059");

		SharedPreferences pref = getSharedPreferences(PREF, MODE_PRIVATE);

		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();

		// パラメータ
		params.put("Namae", pref.getString("RiyousyaNamae", ""));
		params.put("Furigana", pref.getString("RiyousyaFurigana", ""));
		params.put("TEL", pref.getString("RiyousyaTEL", ""));
		params.put("Email", pref.getString("RiyousyaEmail", ""));
		
		String url = "https://www.app-site.example/demo/mvc/api/mailtest";

		// The client calls these methods later. onStart and onFinish only log, while onSuccess or
		// onFailure closes the progress dialog and shows a result dialog built on
		// InfoActivity.this.
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				Log.d(TAG, "\u901a\u4fe1\u958b\u59cb");
			}

			@Override
			public void onSuccess(String response) {

				Log.d(TAG, "\u901a\u4fe1\u6210\u529f");
				// The null check plus reset makes the dismissal happen at most once if more than
				// one callback reaches this point.
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}

				// 送信完了の表示
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(InfoActivity.this);
				alertDialogBuilder.setTitle("\u9001\u4fe1\u5b8c\u4e86");
				alertDialogBuilder.setMessage("\u30e1\u30fc\u30eb\u30a2\u30c9\u30ec\u30b9\u5b9b\u306b\u30c6\u30b9\u30c8\u30e1\u30fc\u30eb\u3092\u9001\u4fe1\u3057\u307e\u3057\u305f\u3002");
				alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which)
					{  
						// 何もしない
					}
				});
				alertDialogBuilder.setCancelable(false);
				AlertDialog alertDialog = alertDialogBuilder.create();
				alertDialog.show();

			}

			@Override
			public void onFailure(Throwable e, String response) {

				// Dismissed before the error dialog is built, so the progress and error dialogs
				// are never on screen together.
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}

				Log.d(TAG, "\u901a\u4fe1\u5931\u6557");

				// 通信失敗の表示
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(InfoActivity.this);
				alertDialogBuilder.setTitle("\u30a8\u30e9\u30fc");
				alertDialogBuilder.setMessage("\u9001\u4fe1\u306b\u5931\u6557\u3057\u307e\u3057\u305f\u3002\u96fb\u6ce2\u306e\u826f\u3044\u5834\u6240\u3067\u518d\u5ea6\u9001\u4fe1\u3057\u3066\u304f\u3060\u3055\u3044\u3002");
				alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which)
					{  
						// 何もしない
					}
				});
				alertDialogBuilder.setCancelable(false);
				AlertDialog alertDialog = alertDialogBuilder.create();
				alertDialog.show();

			}

			@Override
			public void onFinish() {
				Log.d(TAG, "\u901a\u4fe1\u7d42\u4e86");
			}

		});

	}

	public void onClickKakaritsuke(View view) {
		// かかりつけ
		String[] item_list = {"\u672c\u5e97", "\u6885\u7530\u5e97" , "\u5317\u65b0\u5730\u5e97", "\u66fd\u6839\u5d0e\u5e97", "\u5927\u962a\u99c5\u524d\u5e97"};
		String[] code_list = {"0000000001", "0000000002", "0000000003", "0000000004", "0000000005"};

		SharedPreferences pref = getSharedPreferences(PREF, MODE_PRIVATE);
		String sendstorename = pref.getString("PhInfoStoreName", "\u672c\u5e97");
		int itemid = 0;
		// If the saved name matches none, itemid stays 0 and the first store is preselected.
		for (int i=0; i < item_list.length; i++) {
			if (sendstorename.equals(item_list[i])) {
				itemid = i;
				break;
			}
		}
		// 選択を変えずにOKした場合は現在の店舗を保存する
		kakaritsukeStoreName = item_list[itemid];
		kakaritsukeStoreCode = code_list[itemid];

		new AlertDialog.Builder(this)
		.setTitle("\u304b\u304b\u308a\u3064\u3051\u5e97\u8217")
		.setSingleChoiceItems(item_list, itemid , new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// whichButton is the tapped row index here, so it picks matching entries from both
				// arrays; nothing is saved yet.
				kakaritsukeStoreName = item_list[whichButton];
				kakaritsukeStoreCode = code_list[whichButton];
			}
		})
		.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {

				// 保存処理
				SharedPreferences pref = getSharedPreferences(PREF, MODE_PRIVATE);
				// commit writes synchronously before the button label is refreshed, so the label
				// never shows a store that was not stored.
				SharedPreferences.Editor e = pref.edit();
				e.putString("PhInfoStoreName", kakaritsukeStoreName);
				e.putString("PhInfoStoreCode", kakaritsukeStoreCode);
				e.commit();

				btnKakaritsuke_tv.setText(kakaritsukeStoreName);
			}
		})
		.setNegativeButton("\u30ad\u30e3\u30f3\u30bb\u30eb", new DialogInterface.OnClickListener() {
			// Cancel leaves preferences untouched; the pending fields are reseeded from
			// preferences the next time the dialog opens.
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		})
		.show();

	}

	public void onClickBackup(View view) {
		// バックアップ
		Intent intent = new Intent(this, BackupActivity.class);
		startActivity(intent);
	}

	public void onClickKojinInfo(View view) {
		// 個人情報保護について
		Uri uri = Uri.parse("http://www.app-site.example/demo/kj.html");
		Intent i = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(i);
	}

	public void onClickHomePage(View view) {
		// 当社ホームページ
		Uri uri = Uri.parse("http://www.company-site.example/");
		Intent i = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(i);
	}

	public void onClickToiawase(View view) {
		// お問い合わせ
		Intent intent = new Intent();        
		intent.setAction(Intent.ACTION_SENDTO);        
		// ACTION_SENDTO with a mailto URI limits the handling apps to email clients.
		intent.setData(Uri.parse("mailto:info@app-site.example"));
		startActivity(intent);
		
	}

	public void onClickSupportWeb(View view) {
		// サポートWEB
		Uri uri = Uri.parse("http://www.app-site.example/demo/");
		Intent i = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(i);
	}

	public void onClickFriend(View view) {
		// 友達に教える
		Intent intent = new Intent();        
		intent.setAction(Intent.ACTION_SENDTO);        
		// A bare mailto leaves the recipient for the user to fill in, while the subject and body
		// come from the extras below.
		intent.setData(Uri.parse("mailto:")); 
		intent.putExtra(Intent.EXTRA_SUBJECT, "\u30b9\u30de\u30db\u306a\u85ac\u5c40");
		intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=YOUR_APP_ID");
		startActivity(intent);
	}

	public void onClickReview(View view) {
		// 評価・レビュー
		Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=YOUR_APP_ID");
		Intent i = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(i);
	}

	public void onClickFinish(View view) {
		// 完了ボタン
		finish();
	}

}
