/*
 * Acts as the home screen. onCreate makes sure the ttFamily table, in the database opened through
 * ConDB, holds at least one row, and each onClick handler opens one feature screen or places a
 * call. When the table is empty, one default member is inserted: its Photo is the face0 drawable
 * stored as JPEG bytes, its FaceID and Narabi are 0, and its other text columns are empty strings.
 */
package jp.co.welnerel.sumahona;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;

import java.io.ByteArrayOutputStream;

import jp.co.welnerel.sumahona.Calendar.CalendarActivity;
import jp.co.welnerel.sumahona.Family.LstFamilyActivity;
import jp.co.welnerel.sumahona.LstPh.LstPhActivity;
import jp.co.welnerel.sumahona.QRCode.CameraPreviewActivity;

public class MainActivity extends Activity {

	private static final String PREF = "sumahona-pref";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// 利用者情報読み込み
		getSharedPreferences(PREF, MODE_PRIVATE);

		// Opened writable because a row may be inserted; the cursor and the database are both
		// closed before onCreate ends.
		ConDB helper = new ConDB(this);
		SQLiteDatabase db = helper.getWritableDatabase();

		// familyテーブルが空なら自分の名前を入れる
		Cursor csr = db.rawQuery("select FamilyID from ttFamily", null);
		csr.moveToFirst();
		// Only the row count matters, so any existing row stops the insert, and the default member
		// is added only when the table is empty.
		if (csr.getCount() == 0) {

			// 自分を入れる
			ContentValues values = new ContentValues();
			Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.face0);
			// bitmap
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// The encoded bytes, not the Bitmap, go into the Photo column as a blob.
			bmp.compress( Bitmap.CompressFormat.JPEG, 100, baos); //bmpはBitmap, 100は画像の質
			byte[] bytes = baos.toByteArray();
			values.put("Photo", bytes);
			values.put("FaceID", 0);
			values.put("Name", "\u81ea\u5206");
			values.put("Furigana", "");
			values.put("Sex", "");
			values.put("Birthday", "");
			values.put("Allergy", "");
			values.put("Shikkan", "");
			values.put("Memo", "");
			values.put("Narabi", 0);
			db.insert("ttFamily", null, values);

		}
		csr.close();
		db.close();			

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	public void onClickInfo(View view) {
		Intent intent = new Intent(this, InfoActivity.class);
		startActivity(intent);
	}

	public void onClickSyohousen(View view) {
		Intent intent = new Intent(this, SendSyohousenActivity.class);
		startActivity(intent);
	}

	public void onClickQrcode(View view) {
		Intent intent = new Intent(this, CameraPreviewActivity.class);
		startActivity(intent);
	}

	public void onClickCalendar(View view) {
		Intent intent = new Intent(this, CalendarActivity.class);
		startActivity(intent);
	}

	public void onClickPhlist(View view) {
		Intent intent = new Intent(this, LstPhActivity.class);
		startActivity(intent);
	}

	public void onClickFamily(View view) {
		Intent intent = new Intent(this, LstFamilyActivity.class);
		startActivity(intent);
	}

	public void onClickTel(View view) {
		// ACTION_CALL places the call straight away instead of opening the dialer with the number
		// filled in, as ACTION_DIAL would.
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:0000000001"));
		startActivity(intent);

	}

}
