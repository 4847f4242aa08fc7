/*
 * Backs up and restores the app's "sumahona" database file to a fixed path on Dropbox. onCreate
 * builds one Dropbox session, which is linked when a token was saved earlier and unlinked
 * otherwise. It then wires the link, unlink, backup and restore buttons. The link button starts
 * sign-in, and onResume finishes it and saves the token. The backup and restore buttons go through
 * confirm to transfer, which does the file work on a worker thread and hands the outcome to
 * showResult on the UI thread. showLinked re-derives which layout is visible from the session
 * after every link change and on every resume.
 */
package jp.co.welnerel.sumahona;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.session.AppKeyPair;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * Dropboxへのバックアップと復元。連携前は連携ボタン、連携後はアカウント名と解除・バックアップ・復元を表示する。
 * 通信はメインスレッドの外で行う。
 */
public class BackupActivity extends Activity {

	private static final String TAG = BackupActivity.class.getSimpleName();
	/**
	 * Preference file that also holds the access token under the key "DropboxAccessToken"; the
	 * tests and NewPhInfoActivity open the same file name.
	 */
	private static final String PREF = "sumahona-pref";

	// Dropboxのアプリキー
	private static final String APP_KEY = "YOUR_APP_KEY";
	private static final String APP_SECRET = "YOUR_APP_SECRET";

	// Dropbox上のバックアップファイル
	private static final String BACKUP_PATH = "/sumahona.db";

	/**
	 * Built once in onCreate and shared by the button handlers and both worker threads; its
	 * session carries the link state that showLinked reads.
	 */
	private DropboxAPI<AndroidAuthSession> mApi;

	private View layoutLink;
	private View layoutLinked;
	private TextView tvUserName;

	/**
	 * Set by transfer and cleared by showResult, so it is non-null only while a transfer is
	 * running.
	 */
	ProgressDialog progressDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_backup);

		layoutLink = findViewById(R.id.backup_dropbox);
		layoutLinked = findViewById(R.id.backup_dropbox_linked);
		tvUserName = (TextView) findViewById(R.id.backup_dropbox_username);

		// 保存済みのアクセストークンがあれば連携済みのセッションを作る
		SharedPreferences pref = getSharedPreferences(PREF, MODE_PRIVATE);
		// A default of an empty string means no token was saved, which selects the unlinked
		// session.
		String token = pref.getString("DropboxAccessToken", "");
		AppKeyPair appKeys = new AppKeyPair(APP_KEY, APP_SECRET);
		AndroidAuthSession session = token.equals("") ? new AndroidAuthSession(appKeys)
				: new AndroidAuthSession(appKeys, token);
		mApi = new DropboxAPI<AndroidAuthSession>(session);

		findViewById(R.id.btn_dropbox_link).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 認証画面へ。結果はonResumeで受け取る
				mApi.getSession().startOAuth2Authentication(BackupActivity.this);
			}
		});
		findViewById(R.id.btn_dropbox_unlink).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Unlinks the session and also removes the stored token; otherwise the next
				// onCreate would rebuild a linked session from it. showLinked then shows the link
				// button again.
				mApi.getSession().unlink();
				SharedPreferences.Editor e = getSharedPreferences(PREF, MODE_PRIVATE).edit();
				e.remove("DropboxAccessToken");
				e.commit();
				showLinked();
			}
		});
		findViewById(R.id.btn_dropbox_backup).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				confirm("バックアップ", "データをDropboxにバックアップします。以前のバックアップは上書きされます。よろしいですか？", false);
			}
		});
		findViewById(R.id.btn_dropbox_fukugen).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				confirm("復元", "Dropboxのバックアップからデータを復元します。現在のデータは上書きされます。よろしいですか？", true);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();

		// 認証画面から戻った場合はトークンを保存する
		AndroidAuthSession session = mApi.getSession();
		// After the user returns from sign-in the session reports success. finishAuthentication
		// runs before the token is read, and the token is committed so later launches start
		// linked. On any other resume this block is skipped and only the layout is refreshed.
		if (session.authenticationSuccessful()) {
			session.finishAuthentication();
			SharedPreferences.Editor e = getSharedPreferences(PREF, MODE_PRIVATE).edit();
			e.putString("DropboxAccessToken", session.getOAuth2AccessToken());
			e.commit();
		}
		showLinked();
	}

	// 連携状態に合わせて表示を切り替える
	private void showLinked() {
		// The account name needs a network call, so it is fetched on a new thread. If the call
		// fails the name stays blank and only a log line is written.
		boolean linked = mApi.getSession().isLinked();
		layoutLink.setVisibility(linked ? View.GONE : View.VISIBLE);
		layoutLinked.setVisibility(linked ? View.VISIBLE : View.GONE);
		// Cleared before the fetch so a previous account's name never lingers after unlinking or
		// while the new name is loading.
		tvUserName.setText("");
		if (linked) {
			new Thread(new Runnable() {
				public void run() {
					try {
						final String name = mApi.accountInfo().displayName;
						// Views may only be changed on the UI thread, so the fetched name is
						// posted back.
						runOnUiThread(new Runnable() {
							public void run() {
								tvUserName.setText(name);
							}
						});
					} catch (Exception e) {
						Log.d(TAG, "アカウント情報の取得失敗");
					}
				}
			}).start();
		}
	}

	/**
	 * Only OK reaches transfer; the null cancel listener just closes the dialog. Because the
	 * dialog is not cancelable, back or an outside tap cannot dismiss it without a choice.
	 */
	private void confirm(String title, String message, final boolean restore) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setTitle(title);
		alertDialogBuilder.setMessage(message);
		alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				transfer(restore);
			}
		});
		alertDialogBuilder.setNegativeButton("キャンセル", null);
		alertDialogBuilder.setCancelable(false);
		alertDialogBuilder.create().show();
	}

	// バックアップ（restore=false）または復元（restore=true）
	private void transfer(final boolean restore) {
		// Shown before the thread starts and dismissed in showResult, whichever way the transfer
		// ends.
		progressDialog = ProgressDialog.show(this, "", restore ? "復元しています" : "バックアップしています");
		final File dbFile = getDatabasePath("sumahona");

		new Thread(new Runnable() {
			public void run() {
				boolean ok;
				try {
					if (restore) {
						// 全部受け取ってからデータベースを置き換える
						ByteArrayOutputStream bos = new ByteArrayOutputStream();
						// If the download throws, the database file has not been opened for
						// writing yet, so a failed restore leaves the current data as it was.
						mApi.getFile(BACKUP_PATH, null, bos);
						FileOutputStream fos = new FileOutputStream(dbFile);
						fos.write(bos.toByteArray());
						fos.close();
						// Removes SQLite's write-ahead log, shared-memory and rollback journal
						// files. These belong to the replaced contents and would otherwise be read
						// together with the restored file.
						new File(dbFile.getPath() + "-wal").delete();
						new File(dbFile.getPath() + "-shm").delete();
						new File(dbFile.getPath() + "-journal").delete();
					} else {
						FileInputStream fis = new FileInputStream(dbFile);
						// Passes the file length as the upload size and overwrites whatever is
						// stored at BACKUP_PATH.
						mApi.putFileOverwrite(BACKUP_PATH, fis, dbFile.length());
						fis.close();
					}
					ok = true;
				} catch (Exception e) {
					Log.d(TAG, "通信失敗", e);
					ok = false;
				}
				// A final copy is needed because the anonymous Runnable can only capture final
				// locals.
				final boolean done = ok;
				runOnUiThread(new Runnable() {
					public void run() {
						showResult(restore, done);
					}
				});
			}
		}).start();
	}

	/**
	 * Runs on the UI thread and picks one of four title and message pairs from the two flags.
	 */
	private void showResult(boolean restore, boolean done) {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		if (done) {
			alertDialogBuilder.setTitle(restore ? "復元完了" : "バックアップ完了");
			alertDialogBuilder.setMessage(restore ? "データを復元しました。" : "データをバックアップしました。");
		} else {
			alertDialogBuilder.setTitle("エラー");
			alertDialogBuilder.setMessage(restore ? "復元に失敗しました。" : "バックアップに失敗しました。");
		}
		alertDialogBuilder.setPositiveButton("OK", null);
		alertDialogBuilder.setCancelable(false);
		alertDialogBuilder.create().show();
	}

	public void onClickFinish(View view) {
		finish();
	}
}
