/*
 * Registers a new family member in ttFamily. The screen starts with a default face picture, chosen
 * by how many members already exist and clipped to a circle. Each field is edited through its own
 * dialog, and the picture can be replaced with a camera shot or a gallery image through
 * onClickPhoto and onActivityResult. The values shown, the unclipped picture in resizeBitmap and
 * the birthday string chkBirthday are the state that onClickSave later writes as one row before
 * the screen closes.
 */
package jp.co.welnerel.sumahona.Family;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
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
import android.view.View.OnFocusChangeListener;
import android.view.WindowManager.LayoutParams;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.util.Calendar;

import jp.co.welnerel.sumahona.ConDB;
import jp.co.welnerel.sumahona.R;

public class NewFamilyActivity extends Activity {
	private static final String TAG = NewFamilyActivity.class.getSimpleName();

    /**
     * These request codes tell onActivityResult which of the two launches a result belongs to.
     */
    private static final int REQUEST_GALLERY        = 0;
    private static final int REQUEST_CAPTURE_IMAGE  = 1;
    private ImageView ivPhoto;
    
    /**
     * This is the MediaStore entry created before the camera is launched. The camera writes into
     * it, and the camera branch of onActivityResult reads it back.
     */
    private Uri mImageUri;
    /**
     * It is set to 1 once a picked or captured photo has replaced the default face.
     */
    private int chkSelPhoto = 0;
    /**
     * This holds the source picture before it is clipped: the default face or the picked
     * thumbnail. onClickSave stores this bitmap, not the circular one that is shown.
     */
    private Bitmap resizeBitmap;

    /**
     * The birthday in yyyy/MM/dd form, which is what gets saved. It stays "" if no date was ever
     * confirmed.
     */
    private String chkBirthday = "";
        
    private TextView tvName;
    private TextView tvFurigana;
    private TextView tvBirthday;
    private TextView tvAllergy;
    private TextView tvShikkan;
    private TextView tvMemo;

	/**
	 * The display density, used to turn the 100 dp picture size into pixels.
	 */
	private float scale = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_family);
		// The camera's output entry outlives a recreation while the camera app is in front.
		if (savedInstanceState != null) mImageUri = savedInstanceState.getParcelable("mImageUri");
		
        ivPhoto      = (ImageView)findViewById(R.id.imageview_family_photo);

        tvName       = (TextView)findViewById(R.id.textview_family_name);
        tvFurigana   = (TextView)findViewById(R.id.textview_family_furigana);
        tvBirthday   = (TextView)findViewById(R.id.textview_family_birthday);
        tvAllergy    = (TextView)findViewById(R.id.textview_family_allergy);
        tvShikkan    = (TextView)findViewById(R.id.textview_family_shikkan);
        tvMemo       = (TextView)findViewById(R.id.textview_family_memo);
        tvName       .setText("");
        tvFurigana   .setText("");
        tvBirthday   .setText("");
        tvAllergy    .setText("");
        tvShikkan    .setText("");
        tvMemo       .setText("");

        //家族郎党の数の確認 => 写真番号の作成
        ConDB helper = new ConDB(this);
        SQLiteDatabase db = helper.getReadableDatabase();

        // Only the number of rows is used here; the FamilyID values themselves are never read.
        String SQLstr = "select FamilyID from ttFamily order by Narabi,FamilyID";
        Cursor csr = db.rawQuery(SQLstr, null);
        csr.moveToFirst();

        // The remainder picks the default face, e.g. 12 existing rows gives 2 and face2, and 10
        // rows give 0 and face0, so the faces repeat every ten members.
        int count = csr.getCount() % 10;
        csr.close();
        db.close();

    	// 密度を取得 (dpi / 160)
    	scale = getBaseContext().getResources().getDisplayMetrics().density;
    	
        Resources r = getResources();
        // getCount is never negative, so count lies between 0 and 9 and one of the ten cases
        // always assigns resizeBitmap.
        switch (count) {
		case 0:
			resizeBitmap = BitmapFactory.decodeResource(r, R.drawable.face0);
			break;
		case 1:
			resizeBitmap = BitmapFactory.decodeResource(r, R.drawable.face1);
			break;
		case 2:
			resizeBitmap = BitmapFactory.decodeResource(r, R.drawable.face2);
			break;
		case 3:
			resizeBitmap = BitmapFactory.decodeResource(r, R.drawable.face3);
			break;
		case 4:
			resizeBitmap = BitmapFactory.decodeResource(r, R.drawable.face4);
			break;
		case 5:
			resizeBitmap = BitmapFactory.decodeResource(r, R.drawable.face5);
			break;
		case 6:
			resizeBitmap = BitmapFactory.decodeResource(r, R.drawable.face6);
			break;
		case 7:
			resizeBitmap = BitmapFactory.decodeResource(r, R.drawable.face7);
			break;
		case 8:
			resizeBitmap = BitmapFactory.decodeResource(r, R.drawable.face8);
			break;
		case 9:
			resizeBitmap = BitmapFactory.decodeResource(r, R.drawable.face9);
			break;
		default:
			break;
		}
        
        //円形写真の作成
    	int w1 = resizeBitmap.getWidth();
    	int h1 = resizeBitmap.getHeight();
    	// The target side is 100 dp in pixels. For example, a density of 2.0 gives 200 by 200.
    	int w2 = (int)(100 * scale);
    	int h2 = (int)(100 * scale);
    	
    	//原画像のサイズ(w1,h1)=>(w2,h2)にリサイズして、円形に切り取る
    	Bitmap clipArea = Bitmap.createBitmap(w2, h2, Bitmap.Config.ARGB_8888);
    	Canvas c = new Canvas(clipArea);
    	// Corner radii of half the side turn the square into a full anti-aliased circle, which
    	// serves as the mask.
    	c.drawRoundRect(new RectF(0, 0, w2, h2), w2/2, h2/2, new Paint(Paint.ANTI_ALIAS_FLAG));
    	
    	Bitmap newImage = Bitmap.createBitmap(w2, h2, Bitmap.Config.ARGB_8888);
    	Canvas canvas   = new Canvas(newImage);
    	Paint paint     = new Paint();

    	canvas.drawBitmap(clipArea, 0, 0, paint);
    	// SRC_IN keeps the picture's pixels only where the circle was drawn. The picture is
    	// stretched from w1 by h1 to w2 by h2, so its aspect ratio is not kept.
    	paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
    	canvas.drawBitmap(resizeBitmap, new Rect(0, 0, w1, h1), new Rect(0, 0, w2, h2), paint);

        ivPhoto.setImageDrawable(new BitmapDrawable(newImage));
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// This keeps the camera's target entry so that onActivityResult can still find the shot if
		// the activity was recreated.
		outState.putParcelable("mImageUri", mImageUri);
	}

//  写真
	//写真をクリック => ギャラリー選択 or カメラ起動
	public void onClickPhoto(View v){
	    // The index in this array is the "which" value in the listener: 0 opens the camera, 1
	    // opens the gallery.
	    String[] items = {"写真を撮る","写真を選択"};

	    new AlertDialog.Builder(this)
	       .setTitle("写真を追加する")
	       .setItems(items, new DialogInterface.OnClickListener() {
	           public void onClick(DialogInterface dialog, int which) {
	                if (which == 0) { // カメラ
	            	    // The current time in milliseconds becomes the title of the new image
	            	    // entry.
	            	    String filename = System.currentTimeMillis() + ".jpg";
	            	    ContentValues values = new ContentValues();
	            	    values.put(MediaStore.Images.Media.TITLE, filename);
	            	    values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
	            	    // The insert creates an empty image row first. The camera app then writes
	            	    // the shot to that URI through EXTRA_OUTPUT.
	            	    mImageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
	            	    Intent intent = new Intent();
	            	    intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
	            	    intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);
	            	    startActivityForResult(intent, REQUEST_CAPTURE_IMAGE);
	                }
	                else { // ギャラリー
	        	        Intent intent = new Intent();
	        	        intent.setType("image/*");
	        	        intent.setAction(Intent.ACTION_GET_CONTENT);
	        	        startActivityForResult(intent, REQUEST_GALLERY);
	                }
	           }
	    }).setNegativeButton(android.R.string.cancel, null)
	      .show();
	}
	
	//ギャラリー選択 or カメラ起動 => 画像取得
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
	    if (requestCode == REQUEST_GALLERY && resultCode == RESULT_OK) {
	    	// The current picture is put aside so that a failed lookup can put it back unchanged.
	    	Bitmap shown = resizeBitmap;
	    	resizeBitmap = null;
	    	try {
	        	Uri uri = intent.getData();
	            Cursor c = managedQuery(uri, null, null, null, null);
	            c.moveToFirst();

	            // Video.Media._ID and Images.Media._ID both name the "_id" column, so either one
	            // finds the row ID of the picked image.
	            long id = c.getLong(c.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
	            ContentResolver cr = getContentResolver();
	            // Only the small MICRO_KIND thumbnail is fetched, not the full image. It may be
	            // null if none can be produced.
	            resizeBitmap = MediaStore.Images.Thumbnails.getThumbnail(cr, id, MediaStore.Images.Thumbnails.MICRO_KIND, null);
	    	}
	        catch (Exception e) {
	            e.printStackTrace();
	        }
	        // A picture with no thumbnail to be had leaves the photo shown before.
	        if (resizeBitmap == null) {
	        	resizeBitmap = shown;
	        	return;
	        }

	        //原画像
	    	int w1 = resizeBitmap.getWidth();
	    	int h1 = resizeBitmap.getHeight();

	    	//収まる画像
	    	int w2 = (int)(100 * scale);
	    	int h2 = (int)(100 * scale);
	    	
	    	//オリジナル画像を収まる範囲に縮小して、貼り付け用サイズに切り取る
	    	Bitmap clipArea = Bitmap.createBitmap(w2, h2, Bitmap.Config.ARGB_8888);
	    	Canvas c = new Canvas(clipArea);
	    	c.drawRoundRect(new RectF(0, 0, w2, h2), w2/2, h2/2, new Paint(Paint.ANTI_ALIAS_FLAG));
	    	
	    	Bitmap newImage = Bitmap.createBitmap(w2, h2, Bitmap.Config.ARGB_8888);
	    	Canvas canvas  = new Canvas(newImage);
	    	Paint  paint  = new Paint();
	    	canvas.drawBitmap(clipArea, 0, 0, paint);
	    	paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
	    	// This is the same circle mask as in onCreate, applied to the thumbnail.
	    	canvas.drawBitmap(resizeBitmap, new Rect(0, 0, w1, h1), new Rect(0, 0, w2, h2), paint);

	        ivPhoto.setImageDrawable(new BitmapDrawable(newImage));
	        chkSelPhoto = 1;
	    }
	    
	    // The camera returns no data URI here, so the row is looked up through the mImageUri that
	    // was stored before the launch.
	    if (requestCode == REQUEST_CAPTURE_IMAGE && resultCode == RESULT_OK) {
	    	Bitmap shown = resizeBitmap;
	    	resizeBitmap = null;
	        try {
	            Cursor c = managedQuery(mImageUri, null, null, null, null);
	            c.moveToFirst();
	            
	            long id = c.getLong(c.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
	            ContentResolver cr = getContentResolver();
	            resizeBitmap = MediaStore.Images.Thumbnails.getThumbnail(cr, id, MediaStore.Images.Thumbnails.MICRO_KIND, null);
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	        if (resizeBitmap == null) {
	        	resizeBitmap = shown;
	        	return;
	        }
	        
	        //原画像
	    	int w1 = resizeBitmap.getWidth();
	    	int h1 = resizeBitmap.getHeight();
	    	//収まる画像
	    	int w2 = (int)(100 * scale);
	    	int h2 = (int)(100 * scale);
	    	//オリジナル画像を収まる範囲に縮小して、切り取る
	    	Bitmap clipArea = Bitmap.createBitmap(w2, h2, Bitmap.Config.ARGB_8888);
	    	Canvas c = new Canvas(clipArea);
	    	c.drawRoundRect(new RectF(0, 0, w2, h2), w2/2, h2/2, new Paint(Paint.ANTI_ALIAS_FLAG));
	    	Bitmap newImage = Bitmap.createBitmap(w2, h2, Bitmap.Config.ARGB_8888);
	    	Canvas canvas  = new Canvas(newImage);
	    	Paint  paint  = new Paint();
	    	canvas.drawBitmap(clipArea, 0, 0, paint);
	    	paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
	    	canvas.drawBitmap(resizeBitmap, new Rect(0, 0, w1, h1), new Rect(0, 0, w2, h2), paint);
	        ivPhoto.setImageDrawable(new BitmapDrawable(newImage));
	        chkSelPhoto = 1;
	    }
	}

//  名前
	public void onClickName(View v){
	    final EditText editView = new EditText(this);
	    editView.setInputType(InputType.TYPE_CLASS_TEXT);

	    // The dialog is prefilled with the current value. An empty Spanned value also passes this
	    // test, but then only empty text is copied.
	    if (tvName.getText().equals("") == false){
	    	editView.setText(tvName.getText());
	    }

	    final AlertDialog alertDialog = new AlertDialog.Builder(this)
	    		.setTitle("名前")
	    		.setView(editView)
	    		.setPositiveButton("OK", new DialogInterface.OnClickListener() {
		    		@Override
		    		public void onClick(DialogInterface dialog, int which) {
		    			tvName.setText(editView.getText());
		    		}
	    		})
	    		.setNegativeButton(android.R.string.cancel, null)
	    		.create();

	    editView.setOnFocusChangeListener(new OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				// EditText が Focus を持っているときだけ、
				// Dialog の Keyboard が消えないようにする
				if(hasFocus) {
					alertDialog.getWindow()
						.setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
			    }
			}
	    });

	    alertDialog.show();
	}

//  ふりがな
	public void onClickFurigana(View v){
	    final EditText editView = new EditText(this);
	    editView.setInputType(InputType.TYPE_CLASS_TEXT);
	    
	    if (tvFurigana.getText().equals("") == false){
	    	editView.setText(tvFurigana.getText());
	    }
	    
	    final AlertDialog alertDialog = new AlertDialog.Builder(this)
	    		.setTitle("ふりがな")
	    		.setView(editView)
	    		.setPositiveButton("OK", new DialogInterface.OnClickListener() {
		    		@Override
		    		public void onClick(DialogInterface dialog, int which) {
		    			tvFurigana.setText(editView.getText());
		    		}
	    		})
	    		.setNegativeButton(android.R.string.cancel, null)
	    		.create();

	    editView.setOnFocusChangeListener(new OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				// EditText が Focus を持っているときだけ、
				// Dialog の Keyboard が消えないようにする
				if(hasFocus) {
					alertDialog.getWindow()
						.setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
			    }
			}
	    });

	    alertDialog.show();
	}

//  生年月日
	public void onClickBirthday(View v){
		Calendar calendar = Calendar.getInstance();    //カレンダー生成
        int year = calendar.get(Calendar.YEAR);
        int monthOfYear = calendar.get(Calendar.MONTH);
        int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);

        //DatePicker用ダイアログのビルダー生成
        AlertDialog.Builder dlgAsk = new AlertDialog.Builder(this);

        final DatePicker datePicker = new DatePicker(this);
        // The picker opens on today's date, not on a date chosen earlier.
        datePicker.updateDate(year, monthOfYear, dayOfMonth);

        dlgAsk.setView(datePicker)
        	  .setTitle("生年月日")
      		  .setPositiveButton("OK", new DialogInterface.OnClickListener() {
      		      @Override
      		      public void onClick(DialogInterface d, int w) 
    			  {
      		    	  // The screen shows the date in 年/月/日 form. getMonth is zero-based, so 1 is
      		    	  // added.
      		    	  tvBirthday.setText(
     	    			     String.valueOf(datePicker.getYear()) + "年"
     	    				+String.valueOf(datePicker.getMonth() + 1) + "月"
     	    				+String.valueOf(datePicker.getDayOfMonth()) + "日"
    	    		  );
      		    	// The stored form is zero-padded. For example, year 2010, month index 2 and
      		    	// day 5 give "2010/03/05".
      		    	chkBirthday = datePicker.getYear() + "/"
      		    			    + pad(datePicker.getMonth() + 1) + "/"
      		    			    + pad(datePicker.getDayOfMonth());
  				  }
      		  })
              .setNegativeButton(android.R.string.cancel, null)
              .create()
              .show();
	}
	
	/**
	 * Pads a single-digit value to two digits: 3 gives "03" and 12 stays "12".
	 */
	private static String pad(int c) {
	    if ( c >= 10 )
	        return String.valueOf(c);
	    else
	        return "0" + String.valueOf(c);
	}

//  アレルギー
	public void onClickAllergy(View v){
	    final EditText editView = new EditText(this);
	    // The three free-text fields (allergy, conditions, memo) use a three-line input instead of
	    // the single-line text type used for name and furigana.
	    editView.setLines(3);

	    if (tvAllergy.getText().equals("") == false){
	    	editView.setText(tvAllergy.getText());
	    }

	    final AlertDialog alertDialog = new AlertDialog.Builder(this)
	    		.setTitle("アレルギー")
	    		.setView(editView)
	    		.setPositiveButton("OK", new DialogInterface.OnClickListener() {
		    		@Override
		    		public void onClick(DialogInterface dialog, int which) {
		    			tvAllergy.setText(editView.getText());
		    		}
	    		})
	    		.setNegativeButton(android.R.string.cancel, null)
	    		.create();

	    editView.setOnFocusChangeListener(new OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				// EditText が Focus を持っているときだけ、
				// Dialog の Keyboard が消えないようにする
				if(hasFocus) {
					alertDialog.getWindow()
						.setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
			    }
			}
	    });

	    alertDialog.show();
	}

//  基礎疾患
	public void onClickShikkan(View v){
	    final EditText editView = new EditText(this);
	    editView.setLines(3);

	    if (tvShikkan.getText().equals("") == false){
	    	editView.setText(tvShikkan.getText());
	    }

	    final AlertDialog alertDialog = new AlertDialog.Builder(this)
	    		.setTitle("基礎疾患")
	    		.setView(editView)
	    		.setPositiveButton("OK", new DialogInterface.OnClickListener() {
		    		@Override
		    		public void onClick(DialogInterface dialog, int which) {
		    			tvShikkan.setText(editView.getText());
		    		}
	    		})
	    		.setNegativeButton(android.R.string.cancel, null)
	    		.create();

	    editView.setOnFocusChangeListener(new OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				// EditText が Focus を持っているときだけ、
				// Dialog の Keyboard が消えないようにする
				if(hasFocus) {
					alertDialog.getWindow()
						.setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
			    }
			}
	    });

	    alertDialog.show();
	}

//  特記事項
	public void onClickMemo(View v){
	    final EditText editView = new EditText(this);
	    editView.setLines(3);

	    if (tvMemo.getText().equals("") == false){
	    	editView.setText(tvMemo.getText());
	    }

	    final AlertDialog alertDialog = new AlertDialog.Builder(this)
	    		.setTitle("特記事項")
	    		.setView(editView)
	    		.setPositiveButton("OK", new DialogInterface.OnClickListener() {
		    		@Override
		    		public void onClick(DialogInterface dialog, int which) {
		    			tvMemo.setText(editView.getText());
		    		}
	    		})
	    		.setNegativeButton(android.R.string.cancel, null)
	    		.create();

	    editView.setOnFocusChangeListener(new OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				// EditText が Focus を持っているときだけ、
				// Dialog の Keyboard が消えないようにする
				if(hasFocus) {
					alertDialog.getWindow()
						.setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
			    }
			}
	    });

	    alertDialog.show();
	}


//  終了ボタン
    public void onClickFinish(View v) {
    	finish();
    }

    //  登録ボタン
    public void onClickSave(View v) {
    	//必須チェック：処理終了後のfinishと共用で以降の処理はなし　<= if文
    	//登録処理
    	//処理終了後はfinish
    	
	    // By length: a name cleared in its dialog is an empty SpannedString, not "".
	    if (tvName.getText().length() == 0){
			// A missing name only shows this dialog. Nothing is saved, and the screen stays open
			// so the user can correct it.
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setTitle("");
            alertDialogBuilder.setMessage("名前を入力してください。");
            alertDialogBuilder.setPositiveButton("OK", null);
            alertDialogBuilder.setCancelable(false);
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
	    }
	    else {
	    	try {
	    		ConDB helper = new ConDB(this);
	    		SQLiteDatabase db = helper.getWritableDatabase();

	            ContentValues values = new ContentValues();
	            // This is the unclipped picture: the default face or the chosen thumbnail,
	            // compressed as JPEG at quality 100. LstFamilyActivity decodes it back from the
	            // Photo column.
	            Bitmap bmp = resizeBitmap;
	            ByteArrayOutputStream baos = new ByteArrayOutputStream();
	            bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
	            byte[] bytes = baos.toByteArray();
	            values.put("Photo", bytes);

	            // FaceID, Sex and Narabi are always written as fixed values, because this screen
	            // has no input for them.
	            values.put("FaceID", 0);

	            values.put("Name",     tvName.getText().toString());
	            values.put("Furigana", tvFurigana.getText().toString());
	            values.put("Sex", "");

	            // If no date was confirmed, Birthday is saved as "".
	            values.put("Birthday", 
	            		chkBirthday
	            );

	            values.put("Allergy",  tvAllergy.getText().toString());
	            values.put("Shikkan",  tvShikkan.getText().toString());
	            values.put("Memo",     tvMemo.getText().toString());

	            values.put("Narabi", 0);

	            db.insert("ttFamily", null, values);
	            db.close();

          	    // Closing returns to the list screen, whose onResume reloads the rows and shows
          	    // the new member.
          	    finish();
	    	}
	    	catch(Exception e){
				// On an exception the screen stays open with every entered value kept, so the user
				// can try again.
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
	            alertDialogBuilder.setTitle("登録エラー");
	            alertDialogBuilder.setMessage("登録に失敗しました。");
	            alertDialogBuilder.setPositiveButton("OK", null);
	            alertDialogBuilder.setCancelable(false);
	            AlertDialog alertDialog = alertDialogBuilder.create();
	            alertDialog.show();
	    	}
	    }
    }	
}
