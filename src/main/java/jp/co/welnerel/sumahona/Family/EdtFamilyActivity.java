/*
 * Edits one family member's ttFamily row, chosen by the familyID extra. onCreate loads the row,
 * fills the text views and shows the stored photo cropped to a circle. Each onClick handler opens
 * a dialog that changes only what is on screen; the photo handler hands off to onActivityResult,
 * which replaces resizeBitmap. Nothing reaches the database until onClickSave writes the views,
 * chkBirthday and resizeBitmap back into the row, or until onClickDel removes the row when no ttPh
 * row refers to this member. Both finish the activity on success, and onClickFinish finishes
 * without writing.
 */
package jp.co.welnerel.sumahona.Family;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.InputType;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.util.Calendar;

import jp.co.welnerel.sumahona.ConDB;
import jp.co.welnerel.sumahona.ConFamily;
import jp.co.welnerel.sumahona.R;

public class EdtFamilyActivity extends Activity {
	//カメラとギャラリー
	private static final int REQUEST_GALLERY = 0; //ギャラリー
	/**
	 * The two request codes let onActivityResult tell a gallery pick from a camera shot; each
	 * branch there checks its own code together with RESULT_OK.
	 */
	private static final int REQUEST_CAPTURE_IMAGE = 1; //カメラ
	/**
	 * Starts at 0 for the stored photo and is set to 1 once a picked or shot picture has replaced
	 * it on screen.
	 */
	private int chkSelPhoto = 0;
	/**
	 * MediaStore entry created just before the camera starts. The camera writes into it, and
	 * onActivityResult reads its thumbnail back.
	 */
	private Uri mImageUri; //画像URI
	/**
	 * Birthday in its stored form: a four-digit year, month at positions 5–6 and day at 8–9, as
	 * written by onClickBirthday with "/" separators and zero padding, or empty when none is set.
	 * onClickSave stores this value, not tvBirthday's display text, and onClickBirthday parses it
	 * by position.
	 */
	private String chkBirthday = "";
	
	private static final String TAG = EdtFamilyActivity.class.getSimpleName();
	/**
	 * Square source photo behind the circle on screen: the stored bitmap after onCreate, or a
	 * MICRO_KIND thumbnail after a pick or shot. onClickSave compresses this bitmap, not the
	 * circular copy.
	 */
	private Bitmap resizeBitmap;
	/**
	 * Display density, the pixels-per-dp factor used to turn the 100 dp photo size into pixels;
	 * onCreate sets it before any activity result can arrive.
	 */
	private float scale = 0;

	private ImageView ivPhoto; //写真
	private TextView tvName;//名前
	private TextView tvFurigana;//ふりがな
	private TextView tvBirthday;//生年月日
	private TextView tvAllergy;//アレルギー
	private TextView tvShikkan;//基礎疾患
	private TextView tvMemo;//特記事項
	/**
	 * Key of the ttFamily row being edited. It is 0 when the starting intent carried no familyID
	 * extra, and it is used by load, save and delete alike.
	 */
	private int familyID;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edt_family);
		// The camera's output entry outlives a recreation while the camera app is in front.
		if (savedInstanceState != null) mImageUri = savedInstanceState.getParcelable("mImageUri");

		ivPhoto = (ImageView) findViewById(R.id.imageview_family_photo);
		tvName = (TextView) findViewById(R.id.textview_family_name);
		tvFurigana = (TextView) findViewById(R.id.textview_family_furigana);
		tvBirthday = (TextView) findViewById(R.id.textview_family_birthday);
		tvAllergy = (TextView) findViewById(R.id.textview_family_allergy);
		tvShikkan = (TextView) findViewById(R.id.textview_family_shikkan);
		tvMemo = (TextView) findViewById(R.id.textview_family_memo);
		//FamilyID取得
		Intent intent = getIntent();
		familyID = intent.getIntExtra("familyID", 0);
		//家族マスタ情報
		ConDB helper = new ConDB(this);
		SQLiteDatabase db = helper.getReadableDatabase();
		// Column order here fixes the cursor indexes 0 to 7 read below, so adding or moving a
		// column means changing every index.
		Cursor csr = db.rawQuery("select FamilyID,Photo,Name,Furigana,Birthday,Allergy,Shikkan,Memo from ttFamily Where FamilyID=" + String.valueOf(familyID), null);

		ConFamily cfam = new ConFamily();
		csr.moveToFirst();
		int count = csr.getCount();

		// Each matched row is copied into the same ConFamily, so if more than one row matched, the
		// last one read is what the screen shows.
		for (int i = 0; i < count; i++){
			cfam.setFamilyID(csr.getInt(0));
			// The Photo blob is decoded into a Bitmap; it becomes resizeBitmap and is re-encoded
			// as JPEG on save.
			cfam.setPhoto(BitmapFactory.decodeByteArray(csr.getBlob(1), 0, csr.getBlob(1).length));
			cfam.setName(csr.getString(2));
			cfam.setFurigana(csr.getString(3));
			cfam.setBirthday(csr.getString(4));
			cfam.setAllergy(csr.getString(5));
			cfam.setShikkan(csr.getString(6));
			cfam.setMemo(csr.getString(7));

			csr.moveToNext();
		}
		// Cursor and connection are closed before the views are filled, so the rest of onCreate
		// works only from cfam.
		csr.close();
		db.close();
		
		tvName.setText(cfam.getName());
		tvFurigana.setText(cfam.getFurigana());
		tvAllergy.setText(cfam.getAllergy());
		tvShikkan.setText(cfam.getShikkan());
		tvMemo.setText(cfam.getMemo());
		// An empty birthday is shown as is. Otherwise the stored text is cut by position into
		// year, month and day, so "1985/03/07" shows as 1985年03月07日. chkBirthday keeps the stored
		// form in both cases.
		if (cfam.getBirthday().equals("")){
			tvBirthday.setText(cfam.getBirthday());
			chkBirthday = cfam.getBirthday();
		}else{
			tvBirthday.setText(cfam.getBirthday().substring(0, 4) + "年" + cfam.getBirthday().substring(5, 7) + "月" + cfam.getBirthday().substring(8, 10) + "日");			
			chkBirthday = cfam.getBirthday();
		}

		scale = getBaseContext().getResources().getDisplayMetrics().density;
		resizeBitmap =cfam.getPhoto();

		int width = resizeBitmap.getWidth();
		int height = resizeBitmap.getHeight();
		// A 100 dp square in pixels, with the cast dropping any fraction: at scale 3.0 w and h are
		// 300, and at 1.5 they are 150.
		int w = (int)(100.f * scale);
		int h = (int)(100.f * scale);

		//丸抜き用の雛形
		Bitmap clipArea = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(clipArea);
		// Corner radii of half the width and height turn the rounded rectangle into a full circle
		// (an ellipse if w and h ever differed), painted opaque on a transparent bitmap.
		c.drawRoundRect(new RectF(0, 0, w, h), w / 2, h / 2, new Paint(Paint.ANTI_ALIAS_FLAG));
		//結果格納Bitmao
		Bitmap newImage = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(newImage);
		Paint paint = new Paint();
		//丸抜き用の雛形を結果用Bitmapに書き込み
		canvas.drawBitmap(clipArea, 0, 0, paint);
		//ImageViewにセット
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		// SRC_IN keeps source pixels only where the destination already has alpha, so the photo
		// shows just inside the circle and the corners stay transparent. The photo is stretched
		// from width×height to w×h without keeping its aspect ratio.
		canvas.drawBitmap(resizeBitmap, new Rect(0,0,width,height), new Rect(0,0,w,h), paint);
		// The view gets the circular copy, while resizeBitmap stays the square source that a save
		// stores.
		ivPhoto.setImageDrawable(new BitmapDrawable(newImage));

	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Key must match the one read at the top of onCreate; otherwise a camera result arriving
		// after recreation would find mImageUri null.
		outState.putParcelable("mImageUri", mImageUri);
	}
	//写真を変更
	public void onClickPhoto(View view) {
		// アラートダイアログ
					String[] items = { "写真を撮る", "写真を選択" };
					// Item 0 launches the camera and item 1 the gallery, so the order of items
					// decides which branch runs. Cancel starts nothing and leaves the photo as it
					// is.
					new AlertDialog.Builder(this)
					              .setTitle("写真を追加する")
					              .setItems(items, new DialogInterface.OnClickListener() {
					                  public void onClick(DialogInterface dialog, int which) {
					                      if (which == 0) { //写真を撮る
					              			// ファイル名
					               			String filename = String.valueOf(System.currentTimeMillis()) + ".jpg";
					                    	// 保存先をMediaStoreに
					            			ContentValues values = new ContentValues();
					            			// A millisecond clock value is the title, so quick
					            			// successive shots still get different titles; it is
					            			// stored only as the MediaStore TITLE.
					            			values.put(MediaStore.Images.Media.TITLE, filename);
					            			values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
					                    	// An empty image entry is inserted first so that its
					                    	// URI can be passed as EXTRA_OUTPUT; the camera app
					                    	// then writes the full picture there.
					                    	mImageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
					                    	// カメラを起動(戻り値なし)
					                    	Intent intent = new Intent();
					                        intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
					                    	intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);
					                        startActivityForResult(intent, REQUEST_CAPTURE_IMAGE);
					                      } else { //写真を選択
					                    	    Intent intent = new Intent();
					                    	    intent.setType("image/*");
					                    	    intent.setAction(Intent.ACTION_GET_CONTENT);
					                    	    startActivityForResult(intent, REQUEST_GALLERY);
					                      }
					                  }
					              })
					              .setNegativeButton(android.R.string.cancel, null)
					              .show();
			
	}
	//写真選択・写真撮影後
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //ギャラリーより画像を選択後
        if (requestCode == REQUEST_GALLERY && resultCode == Activity.RESULT_OK) {
            // The photo on screen is set aside and resizeBitmap cleared. A null after the try then
            // signals that the lookup failed, whether by exception or by no thumbnail.
            Bitmap shown = resizeBitmap;
            resizeBitmap = null;
            try {
                // 選択された画像のIDからサムネイルを取得
                Uri uri = data.getData();
                // The returned URI is queried for its MediaStore _ID. getColumnIndexOrThrow throws
                // when that column is absent, which lands in the catch and restores the previous
                // photo.
                Cursor c = managedQuery(uri, null, null, null, null);
                c.moveToFirst();
                long id = c.getLong(c.getColumnIndexOrThrow(MediaStore.MediaColumns._ID));
                ContentResolver cr = getContentResolver();
                // MICRO_KIND asks MediaStore for its smallest square thumbnail of that image
                // instead of decoding the full picture, and this small bitmap is what a later save
                // stores.
                resizeBitmap = MediaStore.Images.Thumbnails.getThumbnail(cr, id, MediaStore.Images.Thumbnails.MICRO_KIND, null);

            } catch (Exception e) {
                e.printStackTrace();
            }
            // A picture with no thumbnail to be had leaves the photo shown before.
            if (resizeBitmap == null) {
            	resizeBitmap = shown;
            	return;
            }
    		//アイコンやから丸くかく
    		int width = resizeBitmap.getWidth();
    		int height = resizeBitmap.getHeight();
    		// Same 100 dp circular crop as in onCreate, using the scale set there.
    		int w = (int)(100.f * scale);
    		int h = (int)(100.f * scale);

    		//丸抜き用の雛形
    		Bitmap clipArea = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
    		Canvas c = new Canvas(clipArea);
    		c.drawRoundRect(new RectF(0, 0, w, h), w / 2, h / 2, new Paint(Paint.ANTI_ALIAS_FLAG));
    		//結果格納Bitmao
    		Bitmap newImage = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
    		Canvas canvas = new Canvas(newImage);
    		Paint paint = new Paint();
    		//丸抜き用の雛形を結果用Bitmapに書き込み
    		canvas.drawBitmap(clipArea, 0, 0, paint);
    		//ImageViewにセット
    		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
    		canvas.drawBitmap(resizeBitmap, new Rect(0,0,width,height), new Rect(0,0,w,h), paint);
    		ivPhoto.setImageDrawable(new BitmapDrawable(newImage));
			// Records that the shown photo now comes from a pick rather than from the stored row.
			chkSelPhoto = 1;

        }
        //カメラで撮影後
        if (requestCode == REQUEST_CAPTURE_IMAGE && resultCode == Activity.RESULT_OK) {
            Bitmap shown = resizeBitmap;
            resizeBitmap = null;
            try {
            	// The shot is found through mImageUri, the entry created before launch and
            	// restored in onCreate after a recreation, not through the result Intent.
            	Cursor c = managedQuery(mImageUri, null, null, null, null);
                c.moveToFirst();
                long id = c.getLong(c.getColumnIndexOrThrow(MediaStore.MediaColumns._ID));
                ContentResolver cr = getContentResolver();
                resizeBitmap = MediaStore.Images.Thumbnails.getThumbnail(cr, id, MediaStore.Images.Thumbnails.MICRO_KIND, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // As in the gallery branch, a failed lookup puts back the photo that was shown and
            // skips the redraw.
            if (resizeBitmap == null) {
            	resizeBitmap = shown;
            	return;
            }
    		//アイコンやから丸くかく
    		int width = resizeBitmap.getWidth();
    		int height = resizeBitmap.getHeight();
    		int w = (int)(100.f * scale);
    		int h = (int)(100.f * scale);

    		//丸抜き用の雛形
    		Bitmap clipArea = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
    		Canvas c = new Canvas(clipArea);
    		c.drawRoundRect(new RectF(0, 0, w, h), w / 2, h / 2, new Paint(Paint.ANTI_ALIAS_FLAG));
    		//結果格納Bitmao
    		Bitmap newImage = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
    		Canvas canvas = new Canvas(newImage);
    		Paint paint = new Paint();
    		//丸抜き用の雛形を結果用Bitmapに書き込み
    		canvas.drawBitmap(clipArea, 0, 0, paint);
    		//ImageViewにセット
    		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
    		canvas.drawBitmap(resizeBitmap, new Rect(0,0,width,height), new Rect(0,0,w,h), paint);
    		ivPhoto.setImageDrawable(new BitmapDrawable(newImage));
    		// Set only after the new circle is on screen, as in the gallery branch.
    		chkSelPhoto = 1;
        }

    }
    //名前クリック
	public void onClickName(View view) {
		// AlertDialog で入力
		final EditText editText = new EditText(EdtFamilyActivity.this); //テキストフィールド
	    editText.setInputType(InputType.TYPE_CLASS_TEXT);
	    // The current name is copied into the field, so OK with no change keeps it. Cancel never
	    // touches tvName.
	    if (!tvName.getText().equals("")){
	    	editText.setText(tvName.getText());
	    }
		final AlertDialog alertDialog = new AlertDialog.Builder(EdtFamilyActivity.this)
													   .setTitle("名前")	// 開いたダイアログのタイトルを設定
													   .setView(editText)
													   .setPositiveButton("OK",new DialogInterface.OnClickListener() { // OK(肯定的な)ボタンを押したときのリスナーを設定
								                            public void onClick(DialogInterface dialog, int which) {
								                          		// Only the view changes here; the row is written
								                          		// when onClickSave runs.
								                          		tvName.setText(editText.getText()); // テキストフィールドのテキストを表示欄に設定
								                            }
													   })
													   .setNegativeButton(android.R.string.cancel,null)
													   .create();
		// When the field gains focus, the dialog window is told to show the soft keyboard.
		// alertDialog is created first because this listener reads its window.
		editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
		    public void onFocusChange(View v, boolean hasFocus) {
		        if (hasFocus) {
		            alertDialog.getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		        }
		    }
		});
		alertDialog.show();	
	}
    //ふりがなクリック
	public void onClickFurigana(View view) {
		// AlertDialog で入力
		final EditText editText = new EditText(EdtFamilyActivity.this); //テキストフィールド
	    // Same single-line text dialog as onClickName, reading from and writing to tvFurigana.
	    editText.setInputType(InputType.TYPE_CLASS_TEXT);
	    if (!tvFurigana.getText().equals("")){
	    	editText.setText(tvFurigana.getText());
	    }
		final AlertDialog alertDialog = new AlertDialog.Builder(EdtFamilyActivity.this)
													   .setTitle("ふりがな")	// 開いたダイアログのタイトルを設定
													   .setView(editText)
													   .setPositiveButton("OK",new DialogInterface.OnClickListener() { // OK(肯定的な)ボタンを押したときのリスナーを設定
								                            public void onClick(DialogInterface dialog, int which) {
								                          		tvFurigana.setText(editText.getText()); // テキストフィールドのテキストを表示欄に設定
								                            }
													   })
													   .setNegativeButton(android.R.string.cancel,null)
													   .create();
		editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
		    public void onFocusChange(View v, boolean hasFocus) {
		        if (hasFocus) {
		            alertDialog.getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		        }
		    }
		});
		alertDialog.show();	
	}
    //生年月日クリック
	public void onClickBirthday(View view){
		 AlertDialog.Builder builder;

	        builder = new AlertDialog.Builder(EdtFamilyActivity.this);
	        final DatePicker datePicker = new DatePicker(this);
	        
	        // With no stored birthday the picker opens on today's date; otherwise it opens on the
	        // stored date, parsed at fixed positions.
	        if (chkBirthday.equals("")){
	        	Calendar calendar = Calendar.getInstance();
	        	int year = calendar.get(Calendar.YEAR);
	        	int monthOfYear = calendar.get(Calendar.MONTH);
	        	int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
	        	datePicker.updateDate(year, monthOfYear, dayOfMonth);
	        }else{
	        	int year = Integer.valueOf(chkBirthday.substring(0,4));    
	        	// DatePicker months run from 0 to 11, so a stored "03" becomes 2 here, and the OK
	        	// handler adds 1 back.
	        	int monthOfYear = Integer.valueOf(chkBirthday.substring(5,7)) - 1;
	        	int dayOfMonth = Integer.valueOf(chkBirthday.substring(8,10));	        	
	        	datePicker.updateDate(year, monthOfYear, dayOfMonth);
	        }
	        builder.setView(datePicker)
	        .setTitle("生年月日")
	        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
	            @Override
	            public void onClick(DialogInterface d, int w) {
	            	// The shown text is not zero-padded, so March 7 reads 1985年3月7日, while
	            	// onCreate's version of the same stored date reads 1985年03月07日.
	            	tvBirthday.setText(String.valueOf(datePicker.getYear()) + "年" + String.valueOf(datePicker.getMonth()+1) + "月" +  String.valueOf		(datePicker.getDayOfMonth()) + "日");	                            
	            	
	            	// chkBirthday gets the padded storage form, such as 1985/03/07. The padding
	            	// keeps the month at positions 5–6 and the day at 8–9, where onCreate and
	            	// onClickBirthday slice it.
	            	chkBirthday = String.valueOf(datePicker.getYear()) + "/" + pad(datePicker.getMonth()+1)  + "/" + pad(datePicker.getDayOfMonth());
	            }
	        })
	        .setNegativeButton(android.R.string.cancel,null)
	        .create()
	        .show();
	}

    /**
     * Pads to two digits, so 7 gives "07" and 12 gives "12". Month and day here are 1 to 31, so
     * the result is always two characters.
     */
    private static String pad(int c) {
        if (c >= 10){
            return String.valueOf(c);
        }else{
            return "0" + String.valueOf(c);
        }
    }

    //アレルギークリック
	public void onClickAllergy(View view) {
		// AlertDialog で入力
		final EditText editText = new EditText(EdtFamilyActivity.this); //テキストフィールド
	    // Three lines tall and without setInputType, unlike the name and furigana fields.
	    // onClickShikkan and onClickMemo build the same dialog for their own views.
	    editText.setLines(3);
	    if (!tvAllergy.getText().equals("")){
	    	editText.setText(tvAllergy.getText());
	    }
		final AlertDialog alertDialog = new AlertDialog.Builder(EdtFamilyActivity.this)
													   .setTitle("アレルギー")	// 開いたダイアログのタイトルを設定
													   .setView(editText)
													   .setPositiveButton("OK",new DialogInterface.OnClickListener() { // OK(肯定的な)ボタンを押したときのリスナーを設定
								                            public void onClick(DialogInterface dialog, int which) {
								                          		tvAllergy.setText(editText.getText()); // テキストフィールドのテキストを表示欄に設定
								                            }
													   })
													   .setNegativeButton(android.R.string.cancel,null)
													   .create();
		editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
		    public void onFocusChange(View v, boolean hasFocus) {
		        if (hasFocus) {
		            alertDialog.getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		        }
		    }
		});
		alertDialog.show();	
	}
	//基礎疾患
	public void onClickShikkan(View view) {
		// AlertDialog で入力
		final EditText editText = new EditText(EdtFamilyActivity.this); //テキストフィールド
	    // Same three-line dialog as onClickAllergy, reading from and writing to tvShikkan.
	    editText.setLines(3);
	    if (!tvShikkan.getText().equals("")){
	    	editText.setText(tvShikkan.getText());
	    }
		final AlertDialog alertDialog = new AlertDialog.Builder(EdtFamilyActivity.this)
													   .setTitle("基礎疾患")	// 開いたダイアログのタイトルを設定
													   .setView(editText)
													   .setPositiveButton("OK",new DialogInterface.OnClickListener() { // OK(肯定的な)ボタンを押したときのリスナーを設定
								                            public void onClick(DialogInterface dialog, int which) {
								                          		tvShikkan.setText(editText.getText()); // テキストフィールドのテキストを表示欄に設定
								                            }
													   })
													   .setNegativeButton(android.R.string.cancel,null)
													   .create();
		editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
		    public void onFocusChange(View v, boolean hasFocus) {
		        if (hasFocus) {
		            alertDialog.getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		        }
		    }
		});
		alertDialog.show();	
	}
	//特記
	public void onClickMemo(View view) {
		// AlertDialog で入力
		final EditText editText = new EditText(EdtFamilyActivity.this); //テキストフィールド
	    // Same three-line dialog as onClickAllergy, reading from and writing to tvMemo.
	    editText.setLines(3);
	    if (!tvMemo.getText().equals("")){
	    	editText.setText(tvMemo.getText());
	    }
		final AlertDialog alertDialog = new AlertDialog.Builder(EdtFamilyActivity.this)
													   .setTitle("特記事項")	// 開いたダイアログのタイトルを設定
													   .setView(editText)
													   .setPositiveButton("OK",new DialogInterface.OnClickListener() { // OK(肯定的な)ボタンを押したときのリスナーを設定
								                            public void onClick(DialogInterface dialog, int which) {
								                          		tvMemo.setText(editText.getText()); // テキストフィールドのテキストを表示欄に設定
								                            }
													   })
													   .setNegativeButton(android.R.string.cancel,null)
													   .create();
		editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
		    public void onFocusChange(View v, boolean hasFocus) {
		        if (hasFocus) {
		            alertDialog.getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		        }
		    }
		});
		alertDialog.show();	
	}
	//削除クリック
	public void onClickDel(View view) {
		//既存チェック
		//服薬
		int count = 0;
		ConDB helper = new ConDB(this);
		SQLiteDatabase db = helper.getReadableDatabase();
		// Counts ttPh rows that still carry this familyID; any count above zero shows the refusal
		// dialog instead of the delete confirmation.
		Cursor csr = db.rawQuery("select PhID from ttPh Where FamilyID=" + String.valueOf(familyID), null);
		csr.moveToFirst();
		count = csr.getCount();

		csr.close();
		// The read connection is closed before any dialog, so the delete opens its own writable
		// connection.
		db.close();
		if (count > 0){
			//既存データあり
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

            alertDialogBuilder.setTitle("");
            alertDialogBuilder.setMessage("お薬が登録されているため削除できません。");
            alertDialogBuilder.setPositiveButton("OK", null);
            // Not cancelable, so back or a tap outside does not dismiss it; only the button closes
            // it.
            alertDialogBuilder.setCancelable(false);
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
		}else{
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setTitle("削除確認");
            alertDialogBuilder.setMessage("家族情報を削除します。よろしいですか？");

            alertDialogBuilder.setPositiveButton("OK",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        	//家族マスタ削除
                			ConDB helper = new ConDB(EdtFamilyActivity.this);
                			SQLiteDatabase db = helper.getWritableDatabase();
                			String where = "FamilyID=" + String.valueOf(familyID);
                			// Removes only the ttFamily row with this familyID. The activity then
                			// finishes instead of returning to the edit screen for a deleted row.
                			db.delete("ttFamily", where, null);
                			db.close();
                			finish();
                        }
                    });
            alertDialogBuilder.setNegativeButton("キャンセル",null);

            // As with the refusal dialog, only OK or キャンセル can close this confirmation.
            alertDialogBuilder.setCancelable(false);
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
		}

	}
	//キャンセルクリック
	public void onClickFinish(View view) {
		// Finishes without writing, so any dialog edits or new photo are discarded.
		finish();
	}
	//保存クリック
	public void onClickSave(View view) {
		//名前が未入力
		// By length: a name cleared in its dialog is an empty SpannedString, not "".
		if (tvName.getText().length() == 0){
            // A missing name blocks saving entirely; the dialog explains why and the screen stays
            // open.
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

            alertDialogBuilder.setTitle("");
            alertDialogBuilder.setMessage("名前を入力してください。");
            alertDialogBuilder.setPositiveButton("OK", null);
            alertDialogBuilder.setCancelable(false);
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
		}else{
        	try {
                ConDB helper = new ConDB(this);
                SQLiteDatabase db = helper.getWritableDatabase();
                // Every column is filled from screen state except FaceID, Sex and Narabi, which
                // each save sets to 0, empty and 0 whatever the row held before. Birthday comes
                // from chkBirthday, not from the display text.
                ContentValues values = new ContentValues();
                //写真
                Bitmap bmp = resizeBitmap;
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // The square source bitmap, not the circle on screen, is re-encoded as JPEG at
                // quality 100. This happens even when the photo was not changed, in which case the
                // bitmap loaded in onCreate is re-encoded.
                bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                byte[] bytes = baos.toByteArray();
                values.put("Photo", bytes);
                //顔認識ID
                values.put("FaceID", 0);
                //名前
                values.put("Name", tvName.getText().toString());
                //ふりがな
                values.put("Furigana", tvFurigana.getText().toString());
                //性別
                values.put("Sex", "");
                //生年月日
                values.put("Birthday", chkBirthday);
                //アレルギー
                values.put("Allergy", tvAllergy.getText().toString());
                //基礎疾患
                values.put("Shikkan", tvShikkan.getText().toString());
                //特記事項
                values.put("Memo", tvMemo.getText().toString());
                //並び順
                values.put("Narabi", 0);

                //更新
                String where = "FamilyID=" + String.valueOf(familyID);
                // Only the row with this familyID is updated. If no row matches, nothing changes
                // and the activity still finishes.
                db.update("ttFamily", values, where, null);
                db.close();

                finish();
            } catch (Exception e) {
                // Any exception from encoding or the database shows this dialog and keeps the
                // activity open with the edits still on screen.
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

                alertDialogBuilder.setTitle("エラー");
                alertDialogBuilder.setMessage("保存に失敗しました。");
                alertDialogBuilder.setPositiveButton("OK", null);
                alertDialogBuilder.setCancelable(false);
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
    		}
		}
	}



}
