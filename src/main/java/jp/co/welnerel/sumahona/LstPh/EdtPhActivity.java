/*
 * Loads one medication-history header from ttPh, or for a new record the first family in Narabi
 * order, together with its detail lines from ttPhDetail and its photos from ttPhImage, and shows
 * them as text fields, a medicine list and a photo strip. Detail lines are comma-separated records
 * keyed by a numeric code in the first column, which onCreate parses into the text views and
 * phInfos. The "sumahona-pref" preferences carry the chosen family ID between onCreate, setFamily,
 * the family dialog and onClickSave. A "newPhInfo" flag with the newPhInfo.dat file brings a new
 * medicine into onResume. Dialogs change only views and fields in memory. onClickSave checks the
 * date and pharmacy name, writes the header, then deletes and rewrites every detail and image row
 * for the phID from what the screen shows.
 */
package jp.co.welnerel.sumahona.LstPh;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.format.Time;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.welnerel.sumahona.ConDB;
import jp.co.welnerel.sumahona.ConFamily;
import jp.co.welnerel.sumahona.ConPh2;
import jp.co.welnerel.sumahona.ConPhInfo2;
import jp.co.welnerel.sumahona.MainActivity;
import jp.co.welnerel.sumahona.QRCode.NewPhInfoActivity;
import jp.co.welnerel.sumahona.R;

/**
 * Edits one ttPh record chosen by the PhID extra: its header fields, its detail lines in
 * ttPhDetail and its photos in ttPhImage. Changes are written only by onClickSave. Without a PhID
 * extra it registers a new typed-in record (InputType 2) for the first family.
 */
public class EdtPhActivity extends Activity {

	//デバッグ用
	private final static String TAG = EdtPhActivity.class.getSimpleName();

	//プリファレンス識別文字列
	private final static String PREF = "sumahona-pref";

	//選択薬歴ID
	private int phID;

	//PhIDなしで開かれた新規登録
	private boolean newRecord;

	//薬歴保管情報
	private ConPh2 conph2;
	/**
	 * Raw detail lines as read in onCreate, title line included; onClickSave builds and writes its
	 * own local list instead.
	 */
	private List<String> phDetails;

	/**
	 * Date text whose year, month and day sit at characters 0-3, 5-6 and 8-9, as both "YYYY-MM-DD"
	 * from the database and "YYYY/MM/DD" from the date dialog do. Empty means no date yet, which
	 * blocks saving.
	 */
	private String chouzaidate = "";
	/**
	 * Mirrors tvPhName; onClickSave checks this value, not the view, to refuse an empty pharmacy
	 * name.
	 */
	private String storename = "";

	//画面入力項目
	private ImageView ivFamilyPhoto;
	private TextView tvFamilyName;
	private TextView tvChouzaibi;
	private TextView tvPhName;
	private TextView tvPhManName;
	private TextView tvHPName;
	private TextView tvShinryou;
	private TextView tvDrName;
	private TextView tvMemo;
	/**
	 * Pending pick in the family dialog; it reaches the preferences only when that dialog's OK is
	 * pressed.
	 */
	private String newFamilyID;

	/**
	 * Medicines in display order. onResume renders from it, the row delete dialog removes from it,
	 * and onClickSave writes each entry as 201/281/301 lines numbered from 1.
	 */
	private List<ConPhInfo2> phInfos;

	// 写真取り込み用
	private Uri mImageUri;
	/**
	 * Request code that ties onActivityResult to the camera intent from onClickSelectPhoto.
	 */
	private final static int REQUEST_CAPTURE_IMAGE = 1;
	/**
	 * Bitmaps decoded from ttPhImage in onCreate, in PhImageID order.
	 */
	private List<Bitmap> phImages;
	/**
	 * Photo strip. Its last child is the add button, so rows are inserted at childCount - 1 and
	 * onClickSave reads every child except the last.
	 */
	private LinearLayout mContainerView2;

	//1行
	class EditItem {
		/**
		 * Root of the inflated images_list_row view for one photo.
		 */
		LinearLayout layout;
		List<View> fields = new ArrayList<View>();

		/**
		 * Bitmap shown in this row; it also serves as the row's key in fItems.
		 */
		Bitmap bmap;
	}

	// このActivityで保持する写真の情報
	private Map<Bitmap, EditItem> fItems = new HashMap<Bitmap, EditItem>();

	//画面表示
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// setContentView must run before any findViewById below, or every lookup returns null.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edt_ph);
		// The camera's output entry outlives a recreation while the camera app is in front.
		if (savedInstanceState != null) mImageUri = savedInstanceState.getParcelable("mImageUri");

		//選択薬歴IDの受取
		Intent intent = getIntent();
		// A missing extra yields 0, which marks a new record.
		phID = intent.getIntExtra("PhID", 0);
		newRecord = (phID == 0);

		// Header values from the query below are held here until they are copied into the screen
		// fields.
		conph2 = new ConPh2();
		phDetails = new ArrayList<String>();

		//画面項目取り込み
		ivFamilyPhoto = (ImageView) findViewById(R.id.edt_ph_family_photo_iv);
		tvFamilyName = (TextView) findViewById(R.id.edt_ph_family_name_tv);
		tvChouzaibi = (TextView) findViewById(R.id.edt_ph_chouzaibi_tv);
		tvPhName = (TextView) findViewById(R.id.edt_ph_phname_tv);
		tvPhManName = (TextView) findViewById(R.id.edt_ph_phmanname_tv);
		tvHPName = (TextView) findViewById(R.id.edt_ph_hpname_tv);
		tvShinryou = (TextView) findViewById(R.id.edt_ph_shinryou_tv);
		tvDrName = (TextView) findViewById(R.id.edt_ph_drname_tv);
		tvMemo = (TextView) findViewById(R.id.edt_ph_memo_tv);
		mContainerView2 = (LinearLayout) findViewById(R.id.edt_images_list);

		//選択薬歴ヘッダデータの読み取り
		ConDB helper = new ConDB(this);
		// One readable handle serves the header, detail and image queries, and it is closed only
		// after all three cursors.
		SQLiteDatabase db = helper.getReadableDatabase();
		// 新規登録は並び順で先頭の家族、空の調剤日と薬局名から始める
		Cursor c = newRecord
				? db.rawQuery("select FamilyID,'','',2 from ttFamily order by Narabi,FamilyID", null)
				: db.rawQuery(
				"select FamilyID,ChouzaiDate,StoreName,InputType from ttPh"
						+ " where PhID=" + String.valueOf(phID), null);
		// The code needs at least one row here, a family for a new record or the ttPh row
		// otherwise. On an empty cursor the getInt below throws.
		c.moveToFirst();
		// Runs once, so only the first row is read; for a new record that is the first family in
		// Narabi, FamilyID order.
		for (int i = 0; i < 1; i++) {
			conph2.setPhID(phID);
			conph2.setFamilyID(c.getInt(0));
			conph2.setChouzaiDate(c.getString(1));
			conph2.setStoreName(c.getString(2));
			// For a new record the date and store columns are the '' literals and InputType is the
			// literal 2 from the query.
			conph2.setInputType(c.getInt(3));

			c.moveToNext();
		}

		//家族情報設定
		// プリファレンスに選択薬歴の家族IDを保存
		SharedPreferences pref = getSharedPreferences(PREF, Context.MODE_PRIVATE);
		// Writing the family ID first lets setFamily, the family dialog and onClickSave all read
		// the same value from preferences.
		SharedPreferences.Editor e = pref.edit();

		e.putString("PhFamilyID", String.valueOf(conph2.getFamilyID()));
		// Clearing the flag keeps a leftover "1" from adding an old medicine in the first onResume
		// after this screen opens.
		e.putString("newPhInfo", "0");
		e.commit();

		// Has to follow the commit above, because setFamily reads PhFamilyID from the preferences.
		setFamily();

		chouzaidate = conph2.getChouzaiDate();
		// A new record has an empty date, and substring would throw on it, so only stored dates
		// are shown. Integer.valueOf drops leading zeros, so month "03" displays as 3月.
		if (!newRecord) {
			int year = Integer.valueOf(chouzaidate.substring(0, 4));
			int monthOfYear = Integer.valueOf(chouzaidate.substring(5, 7));
			int dayOfMonth = Integer.valueOf(chouzaidate.substring(8, 10));
			tvChouzaibi.setText(String.valueOf(year) + "年"
					+ String.valueOf(monthOfYear) + "月" + String.valueOf(dayOfMonth)
					+ "日");
		}
		tvPhName.setText(conph2.getStoreName());
		storename = conph2.getStoreName();
		// Optional fields start blank; only the detail lines read below fill them.
		tvPhManName.setText("");
		tvHPName.setText("");
		tvShinryou.setText("");
		tvDrName.setText("");
		tvMemo.setText("");

		phInfos = new ArrayList<ConPhInfo2>();

		// Shared across loop passes: a 201 line creates it, a later 281 line adds the supplement,
		// and a 301 line completes it and appends it. A 281 or 301 line therefore has to come
		// after a 201 line.
		ConPhInfo2 phinfo = null;
		//選択薬歴明細データの読み取り
		Cursor csr = db.rawQuery(
				"select PhData from ttPhDetail where PhID=" + String.valueOf(phID)
						+ " order by PhDetailID", null);
		csr.moveToFirst();
		// Zero rows leave the loop idle, so a header with no details shows empty fields and no
		// medicines.
		int cnt = csr.getCount();
		Log.d(TAG, "行数：" + cnt);
		for (int i = 0; i < cnt; i++) {
			Log.d(TAG, csr.getString(0));
			String line = csr.getString(0);
			// -1 keeps trailing empty columns, so "55,doctor," still has its department column.
			String[] col = line.split(",", -1);
			// Every line is kept, the title line too.
			phDetails.add(line);
			//0行目はタイトル
			if (i != 0) {
				// The first column is the record code; the title line at index 0 is skipped
				// because it has no numeric code.
				int cNo = Integer.valueOf(col[0]);
				switch (cNo) {
				//調剤日
				case 5:
					break;
				//調剤薬局
				case 11:
					break;
				//調剤薬剤師
				case 15:
					tvPhManName.setText(col[1]);
					break;
				//病院
				case 51:
					tvHPName.setText(col[1]);
					break;
				//処方医師
				case 55:
					// A 55 line carries the doctor in column 1 and the department in column 2, the
					// same order onClickSave writes.
					tvShinryou.setText(col[2]);
					tvDrName.setText(col[1]);
					break;
				//備考
				case 501:
					tvMemo.setText(col[1]);
					break;
				//薬情
				case 201:
					phinfo = new ConPhInfo2();
					phinfo.onCreate();
					// onClickSave writes "201,seq,name,dose,unit,1,", so column 1 is the sequence
					// number and columns 2-4 hold name, dose and unit.
					phinfo.setPhName(col[2]);
					phinfo.setYouryou(col[3]);
					phinfo.setTani(col[4]);
					break;
				//補足
				case 281:
					phinfo.setHosoku(col[2]);
					break;
				//用法
				case 301:
					// The layout is "301,seq,usage,count,unit,,1,", so usage, count and unit sit
					// in columns 2-4.
					phinfo.setYouhou(col[2]);
					phinfo.setCSuryou(col[3]);
					phinfo.setCTani(col[4]);
					// A medicine joins the list only at its 301 line; a 201 with no 301 after it
					// never shows.
					phInfos.add(phinfo);
					break;

				}

			}

			csr.moveToNext();
		}

		//選択薬歴画像データの読み取り
		phImages = new ArrayList<Bitmap>();
		// Photos are read in PhImageID order, which sets their order in the strip.
		Cursor cimg = db.rawQuery("select PhImage from ttPhImage where PhID="
				+ String.valueOf(phID) + " order by PhImageID", null);
		cimg.moveToFirst();
		int cntimg = cimg.getCount();

		for (int i = 0; i < cntimg; i++) {
			//BLOB→Bitmap変換
			phImages.add(BitmapFactory.decodeByteArray(cimg.getBlob(0),
					0, cimg.getBlob(0).length));
			cimg.moveToNext();
		}

		// All three cursors close before the database, after every read has finished.
		c.close();
		csr.close();
		cimg.close();
		db.close();

		// 各写真をレイアウトに追加
		for (int i = 0; i < phImages.size(); i++) {
			EditItem editItem = new EditItem();

			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View itemView = inflater.inflate(R.layout.images_list_row, null);
			editItem.layout = (LinearLayout) itemView;

			editItem.bmap = phImages.get(i);

			// 写真の情報を記憶
			Map<Bitmap, EditItem> fItems = new HashMap<Bitmap, EditItem>();
			fItems.put(phImages.get(i), editItem);

			// 写真
			ImageView imgv = (ImageView) itemView.findViewById(R.id.row_imageView);
			imgv.setImageBitmap(phImages.get(i));
			//写真タッチ→削除ダイアログ
			imgv.setOnClickListener(new OnClickListener() {
				//ダイアログ表示処理
				@Override
				public void onClick(View v) {

					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
							EdtPhActivity.this);
					alertDialogBuilder.setTitle("削除確認");
					alertDialogBuilder
							.setMessage("写真を削除します。よろしいですか？")
							.setPositiveButton("OK",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {

											// Removes the ImageView's parent, which is the row
											// only while the ImageView sits directly under the row
											// root of images_list_row.
											LinearLayout rowContainer = (LinearLayout) v
													.getParent();
											mContainerView2
													.removeView(rowContainer);

										}
									})
							.setNegativeButton("キャンセル",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											// 処理なし
										}
									});
					// ダイアログの終了キャンセル設定
					alertDialogBuilder.setCancelable(false);
					AlertDialog alertDialog = alertDialogBuilder.create();
					// ダイアログの表示
					alertDialog.show();

				}
			});

			// Inserting at childCount - 1 keeps the add button last. For example, a strip holding
			// only the button (count 1) takes the first photo at index 0.
			mContainerView2.addView(itemView,
					mContainerView2.getChildCount() - 1);
		}

	}

	//画面引き出し
	@Override
	public void onResume() {
		// The list is rebuilt on every resume, the first one included, so returning from the
		// medicine entry screen shows the current phInfos.
		super.onResume();

		//VIEW取り出し
		mContainerView = (LinearLayout) findViewById(R.id.qrph_list);
		// Clearing first stops rows from repeating on each resume.
		mContainerView.removeAllViews();

		//prefファイルから新規薬情情報を取り出す
		SharedPreferences pref = getSharedPreferences(PREF, Context.MODE_PRIVATE);
		// newPhInfo.dat is read only while the flag is "1".
		if (pref.getString("newPhInfo", "0").equals("1")) {
			try {
				//newphinfoダミーをリセット
				SharedPreferences.Editor e = pref.edit();
				// The flag is reset before the read, so a failed read is not retried on every
				// later resume.
				e.putString("newPhInfo", "0");
				e.commit();

				//ファイルを読み出す
				FileInputStream fis = openFileInput("newPhInfo.dat");
				ObjectInputStream ois = new ObjectInputStream(fis);

				//クラス読み出し
				ConPhInfo2 phinfo = (ConPhInfo2) ois.readObject();

				//クローズ
				ois.close();

				//編集用Listに追加
				phInfos.add(phinfo);

			} catch (Exception e) {
				Log.d(TAG, "デシリアライズエラー");
			}
		}

		//編集リスト表示
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		// Each medicine gives a name row tagged "0" and, when it has usage data, a usage row
		// tagged "1" right after it. The delete handler counts on these tags and this order.
		int rowcnt1 = phInfos.size();
		for (int i = 0; i < rowcnt1; i++) {

			final ConPhInfo2 phinfo = phInfos.get(i);

			//薬名行
			View itemView = inflater.inflate(R.layout.row_new_qrph3, null);
			itemView.setTag("0");
			//上マージン
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// The 20-pixel top margin separates one medicine's panel from the one above.
			lp.setMargins(0, 20, 0, 0);
			itemView.setLayoutParams(lp);

			//薬品名表示
			TextView tv1 = (TextView) itemView
					.findViewById(R.id.row_new_qrph3_tv1);
			tv1.setText(phinfo.getPhName());

			//薬量・単位表示
			TextView tv2 = (TextView) itemView
					.findViewById(R.id.row_new_qrph3_tv2);
			tv2.setText(phinfo.getYouryou()
					+ phinfo.getTani());

			//補足表示
			TextView tv3 = (TextView) itemView
					.findViewById(R.id.row_new_qrph3_tv3);
			// With no supplement, text size 0 collapses the third line.
			if (phinfo.getHosoku().equals("")) {
				tv3.setText("");
				tv3.setTextSize(0);
			} else {
				tv3.setText(phinfo.getHosoku());
			}

			//各行選択→削除ダイアログ
			itemView.setOnClickListener(new OnClickListener() {
				//ダイアログ表示処理
				@Override
				public void onClick(final View v) {

					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
							EdtPhActivity.this);
					alertDialogBuilder.setTitle("削除確認");
					alertDialogBuilder
							.setMessage("お薬を削除します。よろしいですか？")
							.setPositiveButton("OK",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {

											//縦何個目か得る
											int cdex = mContainerView
													.indexOfChild(v);
											int vcnt = mContainerView
													.getChildCount();

											//正式な薬品リストから削除（同時に連動して薬情TVもずれる）
											int cno = 0;
											// Counts "0" rows up to the clicked index to get its
											// phInfos index. For example, rows [name A, usage A,
											// name B] with a tap on index 2: cno is 1 at i=0,
											// still 1 at i=1, 2 at i=2, so phInfos[1] is removed.
											for (int i = 0; i < vcnt; i++) {
												View vw = mContainerView
														.getChildAt(i);
												if (vw.getTag().equals("0")) {
													cno = cno + 1;
												}
												if (i == cdex) {
													phInfos.remove(cno - 1);
												}
											}

											//もし最後であればそのまま削除
											if (cdex == vcnt - 1) {
												mContainerView
														.removeViewAt(cdex);
											} else {
												//各行ごと
												//用法の段があるか次を調べる
												View view = mContainerView
														.getChildAt(cdex + 1);
												// A following "1" row belongs to this medicine.
												// Removing at the same index twice works because the
												// usage row moves up into cdex after the first
												// removal.
												if (view.getTag().equals("1")) {

													//薬品行と用法行を削除
													mContainerView
															.removeViewAt(cdex);
													mContainerView
															.removeViewAt(cdex);

												} else {
													mContainerView
															.removeViewAt(cdex);
												}

											}

										}
									})
							.setNegativeButton("キャンセル",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											// 処理なし
										}
									});
					// ダイアログの終了キャンセル設定
					alertDialogBuilder.setCancelable(false);
					AlertDialog alertDialog = alertDialogBuilder.create();
					// ダイアログの表示
					alertDialog.show();

				}
			});

			//用法行
			if (phinfo.getYouhou().equals("") && phinfo.getCSuryou().equals("")
					&& phinfo.getCTani().equals("")) {
				itemView.setBackgroundResource(R.drawable.flat_panel_radius);
				mContainerView.addView(itemView, mContainerView.getChildCount());
			} else {
				// The top-rounded name panel and the bottom-rounded usage panel join into one
				// shape.
				itemView.setBackgroundResource(R.drawable.flat_panel_radius_top);
				mContainerView.addView(itemView, mContainerView.getChildCount());

				//用法行
				View itemView2 = inflater.inflate(R.layout.row_new_qrph3, null);
				itemView2.setTag("1");
				itemView2
						.setBackgroundResource(R.drawable.flat_panel_radius_bottom);
				//上下のマージンを重ねる
				LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				// The -1 top margin makes the usage panel overlap the name panel's bottom edge by
				// one pixel.
				lp2.setMargins(0, -1, 0, 0);
				itemView2.setLayoutParams(lp2);

				//用法表示
				TextView tv21 = (TextView) itemView2
						.findViewById(R.id.row_new_qrph3_tv1);
				tv21.setText(phinfo.getYouhou());
				//用法回数・日数表示
				TextView tv22 = (TextView) itemView2
						.findViewById(R.id.row_new_qrph3_tv2);
				// Count and unit print as "×" + count + unit; for example count "3" and unit "日分"
				// give "×3日分".
				if (phinfo.getCSuryou().equals("")
						&& phinfo.getCTani().equals("")) {
					tv22.setText("");
				} else {
					tv22.setText("×" + phinfo.getCSuryou() + phinfo.getCTani());
				}
				//NO表示スペース
				TextView tv23 = (TextView) itemView2
						.findViewById(R.id.row_new_qrph3_tv3);
				// The third line is collapsed in usage rows.
				tv23.setText("");
				tv23.setTextSize(0);

				mContainerView
						.addView(itemView2, mContainerView.getChildCount());
			}

		}
	}

	/**
	 * Medicine list container, looked up again in each onResume.
	 */
	private LinearLayout mContainerView;

	//家族情報表示・設定
	private void setFamily() {
		String familyID;
		SharedPreferences pref = getSharedPreferences(PREF, Context.MODE_PRIVATE);
		// The ID is pasted into the SQL as it is, so it has to be the numeric ID of an existing
		// family, or the empty cursor throws on getInt.
		familyID = pref.getString("PhFamilyID", "");

		ConFamily cfam = new ConFamily();

		ConDB helper = new ConDB(this);
		SQLiteDatabase db = helper.getReadableDatabase();

		Cursor csr = db.rawQuery(
				"select FamilyID,Photo,Name from ttFamily where FamilyID="
						+ familyID, null);
		csr.moveToFirst();
		// Reads only the single row matching the ID.
		for (int i = 0; i < 1; i++) {
			cfam.setFamilyID(csr.getInt(0));
			// The photo BLOB is decoded into a Bitmap; setRoundImage needs a decodable photo,
			// since decodeByteArray returns null otherwise.
			cfam.setPhoto(BitmapFactory.decodeByteArray(csr.getBlob(1), 0,
					csr.getBlob(1).length));
			cfam.setName(csr.getString(2));
			csr.moveToNext();
		}

		csr.close();
		db.close();

		//画面反映
		tvFamilyName.setText(cfam.getName());
		setRoundImage(cfam.getPhoto());
	}

	//写真丸く表示
	private void setRoundImage(Bitmap bitmap) {
		// The whole source is scaled into a 240x240 square, so a non-square photo is stretched,
		// not cropped.
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();

		int x = 240;
		int y = 240;

		// 枠くりぬき
		Bitmap clipArea = Bitmap.createBitmap(x, y, Config.ARGB_8888);

		Canvas c = new Canvas(clipArea);
		// On a square, corner radii of half the side draw a circle of diameter 240, which becomes
		// the mask.
		c.drawRoundRect(new RectF(0, 0, x, y), x / 2, y / 2, new Paint(
				Paint.ANTI_ALIAS_FLAG));

		// 丸く切り抜いた画像の生成
		Bitmap newImage = Bitmap.createBitmap(x, y, Config.ARGB_8888);
		Canvas canvas = new Canvas(newImage);
		Paint paint = new Paint();

		// The mask has to be drawn first. SRC_IN then keeps photo pixels only where the mask is
		// opaque, so everything outside the circle stays transparent.
		canvas.drawBitmap(clipArea, 0, 0, paint);
		paint.setXfermode(new PorterDuffXfermode(Mode.SRC_IN));

		// The source rectangle covers the full bitmap and is scaled to the 240x240 destination.
		canvas.drawBitmap(bitmap, new Rect(0, 0, width, height), new Rect(0, 0,
				x, y), paint);

		ivFamilyPhoto.setImageDrawable(new BitmapDrawable(newImage));
	}

	//家族選択ボタン押下処理
	public void onClickSelectFamily(View view) {
		//ダイアログ内選択用家族IDリスト
		String[] id_list;

		// --------------------------------
		// 家族リストの読み出し
		// --------------------------------
		String[] item_list;

		// Fills parallel name and ID arrays in Narabi, FamilyID order, the same order used to
		// choose a new record's first family.
		ConDB helper = new ConDB(this);
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor csr = db.rawQuery(
				"select FamilyID,Name from ttFamily order by Narabi,FamilyID",
				null);

		csr.moveToFirst();
		int cnt = csr.getCount();
		//配列初期化
		item_list = new String[cnt];
		id_list = new String[cnt];
		for (int i = 0; i < cnt; i++) {
			//名称
			item_list[i] = csr.getString(1);
			//ID
			id_list[i] = String.valueOf(csr.getInt(0));

			csr.moveToNext();
		}//for

		csr.close();
		db.close();

		// プリファレンスから家族ID情報を取得（初期選択用）
		String familyID;

		SharedPreferences pref = getSharedPreferences(PREF, Context.MODE_PRIVATE);
		familyID = pref.getString("PhFamilyID", "");

		// 未選択のままOKされた場合は現在の家族を維持する
		newFamilyID = familyID;

		// --------------------------------
		// ダイアログ表示
		// --------------------------------
		//家族初期選択及び表示用
		int itemid = -1;
		// itemid stays -1 when the stored ID is not in the list, and then no item is preselected.
		for (int i = 0; i < cnt; i++) {
			if (familyID.equals(id_list[i])) {
				itemid = i;
				break;
			}

		}

		new AlertDialog.Builder(this)
				.setTitle("家族")
				.setSingleChoiceItems(item_list, itemid,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								//選択家族IDを保持する
								newFamilyID = id_list[whichButton];

							}
						})
				.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {

								//プリファレンスファイルに選択家族IDを保存
								//家族情報の取得
								SharedPreferences pref = getSharedPreferences(
										PREF, Context.MODE_PRIVATE);
								SharedPreferences.Editor e = pref.edit();
								// The committed ID is what onClickSave writes as FamilyID. Cancel
								// leaves the preferences untouched.
								e.putString("PhFamilyID", newFamilyID);
								e.commit();

								String familyID;
								familyID = pref.getString("PhFamilyID", "");

								ConFamily cfam = new ConFamily();

								ConDB helper = new ConDB(EdtPhActivity.this);
								SQLiteDatabase db = helper
										.getReadableDatabase();

								// Same lookup and display as setFamily, run for the family just
								// stored.
								Cursor csr = db
										.rawQuery(
												"select FamilyID,Photo,Name from ttFamily where FamilyID="
														+ familyID, null);
								csr.moveToFirst();
								for (int i = 0; i < 1; i++) {
									cfam.setFamilyID(csr.getInt(0));
									cfam.setPhoto(BitmapFactory
											.decodeByteArray(csr.getBlob(1), 0,
													csr.getBlob(1).length));
									cfam.setName(csr.getString(2));
									csr.moveToNext();
								}

								csr.close();
								db.close();

								//家族情報表示
								tvFamilyName.setText(cfam.getName());
								setRoundImage(cfam.getPhoto());
							}
						})
				.setNegativeButton("キャンセル",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								/* User clicked Cancel */
							}
						}).show();

	}

	//調剤日選択ボタン押下処理
	public void onClickChouzaibi(View view) {

		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		DatePicker datePicker = new DatePicker(this);

		//調剤日がブランクの場合は今日の日付を初期選択とする
		if (chouzaidate.equals("")) {
			// Calendar months are zero-based, as DatePicker expects, so no adjustment is needed
			// here.
			final Calendar calendar = Calendar.getInstance();
			int year = calendar.get(Calendar.YEAR);
			int monthOfYear = calendar.get(Calendar.MONTH);
			int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
			datePicker.updateDate(year, monthOfYear, dayOfMonth);
		} else { //調剤日が設定されている場合はそれをセット
			int year = Integer.valueOf(chouzaidate.substring(0, 4));
			int monthOfYear = Integer.valueOf(chouzaidate.substring(5, 7));
			// Stored months run from 1 and DatePicker months from 0, so 1 is subtracted; for
			// example "03" becomes 2.
			monthOfYear = monthOfYear - 1;
			int dayOfMonth = Integer.valueOf(chouzaidate.substring(8, 10));
			datePicker.updateDate(year, monthOfYear, dayOfMonth);
		}

		builder.setView(datePicker).setTitle("調剤日")
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int w) {
						// Adding 1 turns the picker's zero-based month back into the displayed
						// month.
						tvChouzaibi.setText(String.valueOf(datePicker.getYear())
								+ "年"
								+ String.valueOf(datePicker.getMonth() + 1)
								+ "月"
								+ String.valueOf(datePicker.getDayOfMonth())
								+ "日");
						// Two-digit padding keeps month and day at fixed positions. For example
						// month 3, day 7 become "/03/07", which the substring parsing in onCreate,
						// in this dialog and in onClickSave relies on.
						chouzaidate = String.valueOf(datePicker.getYear())
								+ "/"
								+ pad(datePicker.getMonth() + 1)
								+ "/"
								+ pad(datePicker.getDayOfMonth());
					}
				}).setNegativeButton(android.R.string.cancel, null).create()
				.show();

	}

	//1桁を0埋め2桁にするヘルパーメソッド
	private static String pad(int c) {
		if (c >= 10) {
			return String.valueOf(c);
		} else {
			return "0" + String.valueOf(c);
		}
	}

	//薬局名の押下処理（ダイアログボックス表示）
	public void onClickPhName(View view) {
		final EditText editText = new EditText(this);
		editText.setInputType(android.text.InputType.TYPE_CLASS_TEXT);

		// The box starts with the current pharmacy name, so pressing OK without editing keeps it.
		if (!tvPhName.getText().equals("")) {
			editText.setText(tvPhName.getText());
		}

		final AlertDialog alertDialog = new AlertDialog.Builder(this)
				.setTitle("薬局名")
				.setView(editText)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						tvPhName.setText(editText.getText());
						// storename is updated along with the view, because onClickSave checks
						// storename.
						storename = editText.getText().toString();
					}
				}).setNegativeButton(android.R.string.cancel, null).create();

		// ダイアログのフォーカスが変化したときのイベント
		editText.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// The dialog's window exists once create() has run, so the keyboard can be forced
				// open as soon as the box gets focus.
				if (hasFocus) {
					// ソフトキーボードを表示
					alertDialog.getWindow().setSoftInputMode(
							WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
				}
			}
		});

		alertDialog.show();
	}

	//薬剤師の押下処理（ダイアログボックス表示）
	public void onClickPhManName(View view) {
		final EditText editText = new EditText(this);
		editText.setInputType(android.text.InputType.TYPE_CLASS_TEXT);
		if (!tvPhManName.getText().equals("")) {
			editText.setText(tvPhManName.getText());
		}

		final AlertDialog alertDialog = new AlertDialog.Builder(this)
				.setTitle("薬剤師名")
				.setView(editText)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Only the view changes; onClickSave reads it back as the "15," line and
						// leaves that line out when the field is empty.
						tvPhManName.setText(editText.getText());
					}
				}).setNegativeButton(android.R.string.cancel, null).create();

		// ダイアログのフォーカスが変化したときのイベント
		editText.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					// ソフトキーボードを表示
					alertDialog.getWindow().setSoftInputMode(
							WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
				}
			}
		});

		alertDialog.show();
	}

	//病院名の押下処理（ダイアログボックス表示）
	public void onClickHPName(View view) {
		final EditText editText = new EditText(this);
		editText.setInputType(android.text.InputType.TYPE_CLASS_TEXT);
		if (!tvHPName.getText().equals("")) {
			editText.setText(tvHPName.getText());
		}

		final AlertDialog alertDialog = new AlertDialog.Builder(this)
				.setTitle("病院名")
				.setView(editText)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// onClickSave writes this text as the "51," line.
						tvHPName.setText(editText.getText());
					}
				}).setNegativeButton(android.R.string.cancel, null).create();

		// ダイアログのフォーカスが変化したときのイベント
		editText.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					// ソフトキーボードを表示
					alertDialog.getWindow().setSoftInputMode(
							WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
				}
			}
		});

		alertDialog.show();
	}

	//診療科の押下処理（ダイアログボックス表示）
	public void onClickShinryou(View view) {
		final EditText editText = new EditText(this);
		editText.setInputType(android.text.InputType.TYPE_CLASS_TEXT);
		if (!tvShinryou.getText().equals("")) {
			editText.setText(tvShinryou.getText());
		}

		final AlertDialog alertDialog = new AlertDialog.Builder(this)
				.setTitle("診療科")
				.setView(editText)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The department becomes the third column of the "55," line.
						tvShinryou.setText(editText.getText());
					}
				}).setNegativeButton(android.R.string.cancel, null).create();

		// ダイアログのフォーカスが変化したときのイベント
		editText.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					// ソフトキーボードを表示
					alertDialog.getWindow().setSoftInputMode(
							WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
				}
			}
		});

		alertDialog.show();
	}

	//処方医師名の押下処理（ダイアログボックス表示）
	public void onClickDrName(View view) {
		final EditText editText = new EditText(this);
		editText.setInputType(android.text.InputType.TYPE_CLASS_TEXT);
		if (!tvDrName.getText().equals("")) {
			editText.setText(tvDrName.getText());
		}

		final AlertDialog alertDialog = new AlertDialog.Builder(this)
				.setTitle("処方医師名")
				.setView(editText)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The doctor's name becomes the second column of the "55," line.
						tvDrName.setText(editText.getText());
					}
				}).setNegativeButton(android.R.string.cancel, null).create();

		// ダイアログのフォーカスが変化したときのイベント
		editText.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					// ソフトキーボードを表示
					alertDialog.getWindow().setSoftInputMode(
							WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
				}
			}
		});

		alertDialog.show();
	}

	//備考の押下処理（ダイアログボックス表示）
	public void onClickMemo(View view) {
		final EditText editText = new EditText(this);
		// The memo box shows three lines and sets no input type of its own, unlike the other text
		// dialogs.
		editText.setLines(3);
		if (!tvMemo.getText().equals("")) {
			editText.setText(tvMemo.getText());
		}

		final AlertDialog alertDialog = new AlertDialog.Builder(this)
				.setTitle("備考").setView(editText)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// onClickSave writes this text as the "501," line, after the medicine
						// lines.
						tvMemo.setText(editText.getText());
					}
				}).setNegativeButton(android.R.string.cancel, null).create();

		// ダイアログのフォーカスが変化したときのイベント
		editText.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					// ソフトキーボードを表示
					alertDialog.getWindow().setSoftInputMode(
							WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
				}
			}
		});

		alertDialog.show();
	}

	//薬情追加ボタン押下処理
	public void onClickShowPhInfo(View view) {
		//遷移先のクラス名からIntentを作成
		Intent intent = new Intent(this, NewPhInfoActivity.class);

		//画面遷移
		startActivity(intent);
	}

	//キャンセルボタン押下処理
	public void onClickFinish(View view) {
		//画面を閉じる
		finish();

	}

	// ------------------------------------------------------
	// データベース保存処理
	//「保存」ボタン選択時処理
	// ------------------------------------------------------
	public void onClickSave(View view) {

		//入力チェック
		if (chouzaidate.equals("")) {
			// The date is checked before the pharmacy name, so only the first missing item is
			// reported.
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
			alertDialogBuilder.setTitle("");
			alertDialogBuilder
					.setMessage("調剤日を入力してください。")
					.setPositiveButton("OK", null);
			// ダイアログの終了キャンセル設定
			alertDialogBuilder.setCancelable(false);
			AlertDialog alertDialog1 = alertDialogBuilder.create();
			// ダイアログの表示
			alertDialog1.show();
		} else if (storename.equals("")) {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
			alertDialogBuilder.setTitle("");
			alertDialogBuilder
					.setMessage("薬局名を入力してください。")
					.setPositiveButton("OK", null);
			// ダイアログの終了キャンセル設定
			alertDialogBuilder.setCancelable(false);
			AlertDialog alertDialog1 = alertDialogBuilder.create();
			// ダイアログの表示
			alertDialog1.show();
		} else {
			// Outside the try, so that a failed save still closes the database.
			ConDB helper = new ConDB(this);
			try {

				// ----------------------
				// ①薬歴ヘッダ更新処理
				// ----------------------
				//家族IDの読み込み
				SharedPreferences pref = getSharedPreferences(PREF, Context.MODE_PRIVATE);

				// Any exception from here on, including a non-numeric PhFamilyID in
				// Integer.valueOf, goes to the error dialog in the catch below.
				SQLiteDatabase db = helper.getWritableDatabase();
				//UPDATE
				ContentValues values = new ContentValues();
				values.put("FamilyID",
						Integer.valueOf(pref.getString("PhFamilyID", "")));
				//日付をsqliteの形式にする
				chouzaidate = chouzaidate.substring(0, 4)
						+ "-" + chouzaidate.substring(5, 7) + "-"
						+ chouzaidate.substring(8, 10);
				values.put("ChouzaiDate", chouzaidate);
				values.put("StoreName", storename);
				if (newRecord) {
					// 新規登録：INSERTして、NewQRPhActivityと同じく最大のPhIDを新しいIDとする
					Time time = new Time("Asia/Tokyo");
					time.setToNow();
					values.put("InputType", 2);
					values.put("AddDateTime", time.format("%Y-%m-%d　%H:%M:%S"));
					db.insert("ttPh", null, values);
					// The largest PhID after the insert is taken as this new record's ID and used
					// for every detail and image row below.
					Cursor csr1 = db.rawQuery("select max(PhID) from ttPh", null);
					csr1.moveToFirst();
					phID = csr1.getInt(0);
					csr1.close();
				}
				String where = "PhID=" + String.valueOf(phID);
				// The header update runs first, and the detail and image rows for the same phID
				// follow. A new record's header was just inserted with these values.
				if (!newRecord) {
					// An existing record's header gets FamilyID, date and store name; InputType
					// and AddDateTime stay as they were.
					db.update("ttPh", values, where, null);
				}

				// --------------------------------------------
				// ②薬歴明細原本情報のデリートインサート処理
				//①原本削除 ②明細保存
				// --------------------------------------------
				//原本削除
				db.delete("ttPhDetail", where, null);

				//原本保存
				//ヘッダ
				List<String> phDetails = new ArrayList<String>();
				// The title line goes first; onCreate skips the first line it reads.
				String line = "HANDOTC01";
				phDetails.add(line);
				// The date line uses compact digits with no separators, so "YYYY-MM-DD" becomes
				// "5,YYYYMMDD".
				line = "5,"
						+ chouzaidate.substring(0, 4)
						+ chouzaidate.substring(5, 7)
						+ chouzaidate.substring(8, 10);
				phDetails.add(line);
				//11=調剤薬局
				line = "11," + storename;
				phDetails.add(line);
				// By toString: a field cleared in its dialog is an empty SpannedString, not "".
				if (!tvPhManName.getText().toString().equals("")) {
					line = "15," + tvPhManName.getText().toString();
					phDetails.add(line);
				}
				if (!tvHPName.getText().toString().equals("")) {
					line = "51," + tvHPName.getText().toString();
					phDetails.add(line);
				}
				// A single "55," line is written if either the doctor or the department has text;
				// the empty one stays as an empty column.
				if (!tvShinryou.getText().toString().equals("")
						|| !tvDrName.getText().toString().equals("")) {
					line = "55," + tvDrName.getText().toString()
							+ "," + tvShinryou.getText().toString();
					phDetails.add(line);
				}

				//薬情
				int picnt = phInfos.size();
				for (int i = 0; i < picnt; i++) {
					ConPhInfo2 phinfo = phInfos.get(i);
					//薬品名,用量,単位
					String line1 = "201," + String.valueOf(i + 1)
							+ "," + phinfo.getPhName() + ","
							+ phinfo.getYouryou() + "," + phinfo.getTani()
							+ ",1,";
					phDetails.add(line1);
					// A supplement line is written only when there is text, and it shares the
					// medicine's sequence number.
					if (!phinfo.getHosoku().equals("")) {
						line1 = "281," + String.valueOf(i + 1) + "," + phinfo.getHosoku();
						phDetails.add(line1);
					}
					//用法,数量,単位
					line1 = "301," + String.valueOf(i + 1) + ","
							+ phinfo.getYouhou() + "," + phinfo.getCSuryou() + ","
							+ phinfo.getCTani() + ",,1,";
					phDetails.add(line1);

				}

				//備考
				if (!tvMemo.getText().toString().equals("")) {
					line = "501," + tvMemo.getText().toString();
					phDetails.add(line);
				}
				//明細表INSERT
				int pdcnt = phDetails.size();
				// Lines are inserted in list order, starting with the title line.
				for (int i = 0; i < pdcnt; i++) {
					ContentValues values2 = new ContentValues();
					values2.put("PhID", phID);
					values2.put("PhData", phDetails.get(i));
					db.insert("ttPhDetail", null, values2);
				}

				// --------------------------------------------
				// ③写真情報のデリートインサート処理
				//①原本削除 ②明細保存
				// --------------------------------------------
				//原本削除
				db.delete("ttPhImage", where, null);

				//写真保存
				//写真データ数を数える
				int rowcnt = mContainerView2.getChildCount();
				// The add button is the last child and is excluded; for example 3 photos plus the
				// button give a count of 4 and 3 images.
				int cntImages = rowcnt - 1;
				//*はプラスボタンなので除外
				for (int i = 0; i < cntImages; i++) {
					View itemView = mContainerView2.getChildAt(i);
					//写真を取り出す
					//ImageViewを取得
					ImageView imgv = (ImageView) itemView.findViewById(R.id.row_imageView);
					//ImageViewに表示されている画像をBitmapで取得
					Bitmap bmp = ((BitmapDrawable) imgv.getDrawable()).getBitmap();

					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					bmp.compress(Bitmap.CompressFormat.JPEG, 80, baos);
					byte bytes[] = baos.toByteArray();

					ContentValues values3 = new ContentValues();
					values3.put("PhID", phID);
					values3.put("PhImage", bytes);
					db.insert("ttPhImage", null, values3);
				}

				db.close();

				//正常終了
				if (newRecord) {
					// 新規登録はNewQRPhActivityと同じくメニューに戻る
					Intent intent = new Intent(this, MainActivity.class);
					// CLEAR_TOP with SINGLE_TOP brings an existing MainActivity to the front and
					// closes the activities above it, this one included.
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(intent);
				} else {
					// An edited record simply returns to the previous screen.
					finish();
				}

			} catch (Exception e) {
				// Closing the helper closes the database handle opened in the try block, even
				// though the failure skipped db.close().
				helper.close();
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
				alertDialogBuilder.setTitle("登録エラー");
				alertDialogBuilder
						.setMessage("登録に失敗しました。")
						.setPositiveButton("OK", null);
				// ダイアログの終了キャンセル設定
				alertDialogBuilder.setCancelable(false);
				AlertDialog alertDialog1 = alertDialogBuilder.create();
				// ダイアログの表示
				alertDialog1.show();
			}
		}
	}

	//写真登録ボタン選択時処理
	public void onClickSelectPhoto(View view) {
		// 写真撮影～取り込み生処理
		// 撮影したファイルからSDカード上のファイルのURIを取得
		// Unix Epoch Timeでファイル名にする
		String filename = System.currentTimeMillis() + ".jpg";
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.TITLE, filename);
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		// An empty MediaStore entry is created for the camera to write into. Its URI is kept in
		// mImageUri and saved across recreation so onActivityResult can find it.
		mImageUri = getContentResolver().insert(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

		//画像取得 -> onActivityResult へ
		Intent intent = new Intent();
		intent.setAction(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);
		// The outcome arrives in onActivityResult under REQUEST_CAPTURE_IMAGE.
		startActivityForResult(intent, REQUEST_CAPTURE_IMAGE);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Paired with the restore in onCreate, so the URI survives if this activity is recreated
		// while the camera is in front.
		outState.putParcelable("mImageUri", mImageUri);
	}

	//写真撮影後処理
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// 撮影キャンセル：撮影用に作った画像を消す
		if (requestCode == REQUEST_CAPTURE_IMAGE
				&& resultCode == Activity.RESULT_CANCELED && mImageUri != null) {
			// A cancelled capture leaves the empty entry from onClickSelectPhoto behind, so it is
			// deleted here.
			getContentResolver().delete(mImageUri, null, null);
		}
		// 写真撮影画像取り込み
		if (requestCode == REQUEST_CAPTURE_IMAGE
				&& resultCode == Activity.RESULT_OK) {
			// 撮影した画像のサイズを変換
			BitmapFactory.Options mOptions = new BitmapFactory.Options();
			// inSampleSize 2 halves both dimensions, a quarter of the pixels; it is used only for
			// large images.
			mOptions.inSampleSize = 2;

			InputStream in = null;

			try {
				in = getContentResolver().openInputStream(mImageUri);
			} catch (FileNotFoundException e2) {
				e2.printStackTrace();
				// A capture that can't be opened adds no photo.
				return;
			}
			// ①画像サイズのみ読み込み
			BitmapFactory.Options ogOptions = new BitmapFactory.Options();
			// With inJustDecodeBounds, decodeStream fills only outWidth and outHeight and returns
			// no bitmap. The stream is used up, so it is reopened below.
			ogOptions.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(in, null, ogOptions);
			try {
				in.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			// 再度キャプチャ
			try {
				in = getContentResolver().openInputStream(mImageUri);
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
				return;
			}

			Bitmap resizeBitmap;
			// サイズが小さければそのまま読み込み、大きければ1/2に
			if (ogOptions.outHeight <= 2048 && ogOptions.outWidth <= 2048) {
				Log.d(TAG, "画像そのまま");
				resizeBitmap = BitmapFactory.decodeStream(in, null, null);
			} else {
				Log.d(TAG, "画像縮小");
				resizeBitmap = BitmapFactory.decodeStream(in, null, mOptions);
			}

			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

			// SDカード上に保存された画像を消す
			getContentResolver().delete(mImageUri, null, null);

			// 新規の写真Viewを作成
			EditItem editItem = new EditItem();
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View itemView = inflater.inflate(R.layout.images_list_row, null);
			editItem.layout = (LinearLayout) itemView;

			// 写真の情報を記憶
			editItem.bmap = resizeBitmap;
			// fItems holds the row under its bitmap for as long as the photo stays in the strip.
			fItems.put(resizeBitmap, editItem);

			// 表示
			ImageView imgv = (ImageView) itemView.findViewById(R.id.row_imageView);
			imgv.setImageBitmap(resizeBitmap);
			//写真タッチ→削除ダイアログ
			imgv.setOnClickListener(new OnClickListener() {
				//ダイアログ表示処理
				@Override
				public void onClick(View v) {

					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
							EdtPhActivity.this);
					alertDialogBuilder.setTitle("削除確認");
					alertDialogBuilder
							.setMessage("写真を削除します。よろしいですか？")
							.setPositiveButton("OK",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {

											LinearLayout rowContainer = (LinearLayout) v
													.getParent();
											mContainerView2
													.removeView(rowContainer);
											// Deleting the row also drops its entry from fItems,
											// so the map tracks only photos still shown.
											fItems.remove(resizeBitmap);

										}
									})
							.setNegativeButton("キャンセル",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											// 処理なし
										}
									});
					// ダイアログの終了キャンセル設定
					alertDialogBuilder.setCancelable(false);
					AlertDialog alertDialog = alertDialogBuilder.create();
					// ダイアログの表示
					alertDialog.show();

				}
			});

			// Inserted just before the add button, which stays the last child.
			mContainerView2.addView(itemView,
					mContainerView2.getChildCount() - 1);

		}

	}

}
