/*
 * Collects the seven text fields of one drug entry through a shared input dialog. Each onClick
 * handler passes only its title and the label it fills. onClickSave copies the labels into a
 * ConPhInfo2 and writes it to a private file with Java serialization. It sets the "newPhInfo"
 * preference only after that write succeeds. onClickFinish leaves both the file and the flag
 * untouched.
 */
package jp.co.welnerel.sumahona.QRCode;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import java.io.ObjectOutputStream;

import jp.co.welnerel.sumahona.ConPhInfo2;
import jp.co.welnerel.sumahona.R;

/**
 * 薬情の追加。入力した1剤をnewPhInfo.datに書き出し、newPhInfoを"1"にして閉じる。
 * EdtPhActivity.onResumeがそれを読み込んで一覧に加える。
 */
public class NewPhInfoActivity extends Activity {

	//デバッグ用
	private final static String TAG = NewPhInfoActivity.class.getSimpleName();

	//プリファレンス識別文字列
	private final static String PREF = "sumahona-pref";

	/**
	 * These labels are the screen's only state: their current text is what onClickSave copies.
	 */
	private TextView tvPhName;
	private TextView tvYouryou;
	private TextView tvTani;
	private TextView tvYouhou;
	private TextView tvCSuryou;
	private TextView tvCTani;
	private TextView tvHosoku;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_phinfo);

		tvPhName = (TextView) findViewById(R.id.new_phinfo_phname_tv);
		tvYouryou = (TextView) findViewById(R.id.new_phinfo_youryou_tv);
		tvTani = (TextView) findViewById(R.id.new_phinfo_tani_tv);
		tvYouhou = (TextView) findViewById(R.id.new_phinfo_youhou_tv);
		tvCSuryou = (TextView) findViewById(R.id.new_phinfo_csuryou_tv);
		tvCTani = (TextView) findViewById(R.id.new_phinfo_ctani_tv);
		tvHosoku = (TextView) findViewById(R.id.new_phinfo_hosoku_tv);
	}

	/**
	 * Each handler differs only in the dialog title and the target label.
	 */
	public void onClickPhName(View view) {
		showInputDialog("薬品名", tvPhName);
	}

	public void onClickYouryou(View view) {
		showInputDialog("用量", tvYouryou);
	}

	public void onClickTani(View view) {
		showInputDialog("単位", tvTani);
	}

	public void onClickYouhou(View view) {
		showInputDialog("用法", tvYouhou);
	}

	public void onClickCSuryou(View view) {
		showInputDialog("回数・日数", tvCSuryou);
	}

	public void onClickCTani(View view) {
		showInputDialog("回数・日数の単位", tvCTani);
	}

	public void onClickHosoku(View view) {
		showInputDialog("補足", tvHosoku);
	}

	//入力ダイアログ（EdtPhActivityの各項目と同じ形）
	private void showInputDialog(String title, final TextView tv) {
		// A single-line plain-text editor.
		final EditText editText = new EditText(this);
		editText.setInputType(android.text.InputType.TYPE_CLASS_TEXT);
		if (!tv.getText().equals("")) {
			editText.setText(tv.getText());
		}

		// The dialog is created before show so that the focus listener below can reach its window.
		final AlertDialog alertDialog = new AlertDialog.Builder(this)
				.setTitle(title)
				.setView(editText)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Only OK copies the text; cancel leaves the label unchanged.
						tv.setText(editText.getText());
					}
				}).setNegativeButton(android.R.string.cancel, null).create();

		// ダイアログのフォーカスが変化したときのイベント
		editText.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Once the editor gets focus, the keyboard is asked to show, so typing can start
				// without another tap.
				if (hasFocus) {
					// ソフトキーボードを表示
					alertDialog.getWindow().setSoftInputMode(
							WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
				}
			}
		});

		alertDialog.show();
	}

	//キャンセル：何も書かずに閉じる
	public void onClickFinish(View view) {
		// Closes without writing the file or setting the flag, so the other screen adds nothing.
		finish();
	}

	//OK：1剤をシリアライズして渡す
	public void onClickSave(View view) {
		// Every field is copied as a String, which is empty for labels that were never filled.
		ConPhInfo2 phinfo = new ConPhInfo2();
		phinfo.onCreate();
		phinfo.setPhName(tvPhName.getText().toString());
		phinfo.setYouryou(tvYouryou.getText().toString());
		phinfo.setTani(tvTani.getText().toString());
		phinfo.setYouhou(tvYouhou.getText().toString());
		phinfo.setCSuryou(tvCSuryou.getText().toString());
		phinfo.setCTani(tvCTani.getText().toString());
		phinfo.setHosoku(tvHosoku.getText().toString());

		try {
			// MODE_PRIVATE truncates an existing file, so only the latest entry is kept until it
			// is read.
			ObjectOutputStream oos = new ObjectOutputStream(openFileOutput("newPhInfo.dat", Context.MODE_PRIVATE));
			oos.writeObject(phinfo);
			oos.close();

			SharedPreferences.Editor e = getSharedPreferences(PREF, Context.MODE_PRIVATE).edit();
			// Reached only after writeObject and close succeed; if either throws, the catch skips
			// this and the flag keeps its previous value.
			e.putString("newPhInfo", "1");
			e.commit();
		} catch (Exception e) {
			Log.d(TAG, "シリアライズエラー");
		}

		// The screen closes whether or not the write worked; a failure shows up only in the log.
		finish();
	}
}
