/*
 * Shows an image stored in ttPhImage in a zoomable ScaleImageView. onCreate reads PhImageID from
 * the launching intent, decodes every matching PhImage blob into phImages, and displays the first
 * one.
 */
package jp.co.welnerel.sumahona.LstPh;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import jp.co.welnerel.sumahona.ConDB;
import jp.co.welnerel.sumahona.R;

public class PhImageActivity extends Activity {
	private static final String PREF = "sumahona-pref";
	private int					phImageID;
	private List<Bitmap>		phImages;
	private ScaleImageView		ziv;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ph_image);

        /*
         * 画像取得
         */
		Intent intent=getIntent();
		// Defaults to 0 when the intent carries no PhImageID extra.
		phImageID= intent.getIntExtra("PhImageID", 0);

		/*
		 * DBヘルパー生成
		 */
		ConDB helper = new ConDB(this);
		SQLiteDatabase db = helper.getReadableDatabase();

		// 処方箋画像
        phImages = new ArrayList<Bitmap>();
		Cursor cimg = db.rawQuery("select PhImage from ttPhImage where PhImageID="+String.valueOf(phImageID), null);
		cimg.moveToFirst();
		int cntimg = cimg.getCount();
		// The loop runs once per matched row, with the cursor advanced by hand after each decode.
		for (int i = 0; i < cntimg; i++) {
			phImages.add(BitmapFactory.decodeByteArray(cimg.getBlob(0), 0, cimg.getBlob(0).length));
			cimg.moveToNext();
		}

		cimg.close();
		db.close();

		ziv = (ScaleImageView) findViewById(R.id.zoom_image);
        // Only the first bitmap is displayed, so the query must have matched at least one row for
        // this index to exist.
        ziv.setImageBitmap(phImages.get(0));
	}

	public void onClickFinish(View view) {
		finish();
	}
}
