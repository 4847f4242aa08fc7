/*
 * Collects photos from the camera or gallery, which the prompts call prescription pictures,
 * together with store, contact method, generic, leftover-medicine and notebook choices, and sends
 * them to a web service. Each choice dialog writes its pick to the "sumahona-pref"
 * SharedPreferences and echoes it in a text view, and the send path reads the values back from
 * those preferences. Photos are rows inserted into mContainerView ahead of its last child.
 * onClickSend validates the selections and asks the store endpoint whether the store accepts.
 * sendSyohousen then posts the reception form, and sendImage uploads the photos one by one through
 * chained callbacks that share timestamp, cntImages and cntSendImages. After the last upload a
 * history row is written to a local database and the screen closes on OK.
 */
package jp.co.welnerel.sumahona;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.format.Time;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SendSyohousenActivity extends Activity {

	/**
	 * Log tag for the Log.d calls in the upload and decode paths.
	 */
	private final static String TAG = SendSyohousenActivity.class.getSimpleName();
	// 設定
	private static final String PREF = "sumahona-pref";
	
	// 「店舗選択」ボタン
	private Button btnSelStore;

	// 画像とフィールドを保持するレイアウト
	private LinearLayout mContainerView;

	// 編集項目
	class EditItem {
		/**
		 * Row root inflated from images_list_row; deleting a photo removes this view from
		 * mContainerView.
		 */
		LinearLayout layout;
		/**
		 * The decoded bitmap, also used as this item's key in fItems.
		 */
		Bitmap bmap;
		/**
		 * Created empty by the constructor; nothing in this class adds to it.
		 */
		List<View> fields;

		EditItem() {
			fields = new ArrayList<View>();
		}
	}

	// 編集Viewのリスト
	private Map<Bitmap, EditItem> fItems = new HashMap<Bitmap, EditItem>();
	
	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult to pick the
	 * gallery or camera branch.
	 */
	private static final int REQUEST_GALLERY = 0;
	// カメラ
	private static final int REQUEST_CAPTURE_IMAGE = 1;
	/**
	 * Output Uri for the camera, created in onClickSelectPhoto; onActivityResult reads it back or
	 * deletes it.
	 */
	private Uri mImageUri;
	
	/**
	 * Number of photos to upload, set from the row count when the reception post succeeds.
	 */
	private int cntImages = 0;
	/**
	 * Uploads finished so far; doubles as the index of the next row to send, so it must start at 0
	 * for each send.
	 */
	private int cntSendImages = 0;

	/**
	 * Hold a dialog's pending pick between the list tap and OK; only the OK handler copies them
	 * into preferences.
	 */
	private String newSendStoreName;
	private String newSendStoreCode;
	private String newRenrakuHouhou;
	private String newRenrakuHouhouID;
	private String newGeneric;
	private String newNokori;
	private String newTecho;
	//	利用者
	private TextView tvRenrakusakiNamae;
	private TextView tvRenrakusakiFurigana;
	private TextView tvRenrakusakiTel;
	private TextView tvRenrakusakiEmail;
	//	連絡方法
	private TextView tvSelRenrakuHouhou;
	private TextView tvGeneric;
	private TextView tvNokori;
	private TextView tvTecho;
	
	/**
	 * Reception time set once per send in sendSyohousen and reused by every sendImage call and by
	 * the history row.
	 */
	private String timestamp;

	/**
	 * Shared between the store check and the upload chain; each finishing callback dismisses it
	 * and sets it to null, so the null check stops a second dismiss.
	 */
	ProgressDialog progressDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_syohousen);
        // The camera's output entry outlives a recreation while the camera app is in front.
        if (savedInstanceState != null) mImageUri = savedInstanceState.getParcelable("mImageUri");
        
        // The store button shows the store name, so its label doubles as the store display.
        btnSelStore = (Button)findViewById(R.id.button1_select_store);

        mContainerView = (LinearLayout) findViewById(R.id.images_list);
        
        tvRenrakusakiNamae = (TextView)findViewById(R.id.textview_renrakusaki_namae);
        tvRenrakusakiFurigana = (TextView)findViewById(R.id.textview_renrakusaki_furigana);
        tvRenrakusakiTel = (TextView)findViewById(R.id.textview_renrakusaki_tel);
        tvRenrakusakiEmail = (TextView)findViewById(R.id.textview_renrakusaki_email);
        tvSelRenrakuHouhou = (TextView)findViewById(R.id.textview_select_renrakuhouhou);
      
        // 設定
        SharedPreferences pref = getSharedPreferences(PREF, MODE_PRIVATE);
        
        // With nothing stored, the label falls back to 本店, the first store in onClickSelectStore's
        // list.
        btnSelStore.setText(pref.getString("SendStoreName", "本店"));
        tvRenrakusakiNamae.setText(pref.getString("RiyousyaNamae", ""));
        tvRenrakusakiFurigana.setText(pref.getString("RiyousyaFurigana", ""));
        tvRenrakusakiTel.setText(pref.getString("RiyousyaTEL", ""));
        tvRenrakusakiEmail.setText(pref.getString("RiyousyaEmail", ""));
		// Each time the screen is created the contact method is reset to メール with ID "2",
		// overwriting any earlier pick, so the contact dialog opens with mail checked.
		SharedPreferences.Editor e = pref.edit();
		e.putString("RenrakuHouhou", "メール");
		e.putString("RenrakuHouhouID", "2");
		e.commit();
        tvSelRenrakuHouhou.setText(pref.getString("RenrakuHouhou", ""));

        tvGeneric = (TextView)findViewById(R.id.textview_generic);
        tvNokori = (TextView)findViewById(R.id.textview_nokori);
        tvTecho = (TextView)findViewById(R.id.textview_techo);

        tvGeneric.setText(pref.getString("Generic", ""));
        
		// Leftover medicine and notebook are cleared on every open, so onClickSend forces fresh
		// picks each visit; Generic is not cleared and carries over.
		e.putString("Nokori", "");
		e.putString("Techo", "");
		e.commit();
        tvNokori.setText(pref.getString("Nokori", ""));
        tvTecho.setText(pref.getString("Techo", ""));

        // If any of the four user fields is empty, a dialog that cannot be cancelled blocks the
        // screen, and its only button finishes the activity.
        if(pref.getString("RiyousyaNamae", "").equals("") || pref.getString("RiyousyaFurigana", "").equals("") || pref.getString("RiyousyaTEL", "").equals("") || pref.getString("RiyousyaEmail", "").equals("")) {
        	AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setTitle("");
            alertDialogBuilder.setMessage("まず設定画面で利用者情報を全て入力してください。");
            alertDialogBuilder.setPositiveButton("OK",
          		  new DialogInterface.OnClickListener() {
          			  public void onClick(DialogInterface dialog, int which) {
          				  finish();
          			  }
          		  });
            alertDialogBuilder.setCancelable(false);

            // ダイアログを表示
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();     
        }

        TextView textView = (TextView)findViewById(R.id.button2_textview2_bottom);

        // Underlines the text by setting the underline flag on the view's Paint, not by styling
        // the string.
        textView.getPaint().setUnderlineText(true);
    }

	/**
	 * Starts a camera capture: a new MediaStore row gives the camera an output Uri to write the
	 * full image to, and onActivityResult picks it up under REQUEST_CAPTURE_IMAGE.
	 */
	public void onClickSelectPhoto(View view) {
        // The current milliseconds as the title, so two captures in the same second still get
        // distinct titles.
        String filename = System.currentTimeMillis() + ".jpg";
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, filename);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        mImageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
 
        Intent intent = new Intent();
        intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);
        startActivityForResult(intent, REQUEST_CAPTURE_IMAGE);
        
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stores the camera Uri so onCreate can restore it if the activity is rebuilt while the
		// camera app runs.
		outState.putParcelable("mImageUri", mImageUri);
	}

	/**
	 * Opens any app that can return an image; its content Uri comes back in data.getData() in the
	 * gallery branch of onActivityResult.
	 */
	public void onClickSelectPhotoGallery(View view) {
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(intent, REQUEST_GALLERY);
	}
	
	// intentの結果
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// One stream variable is reused for the bounds pass and the full decode in both branches.
		InputStream in;
		
		// Only RESULT_OK adds a photo; a cancelled pick or capture leaves the list unchanged.
		if (requestCode == REQUEST_GALLERY && resultCode == RESULT_OK) {
			
			// inSampleSize 2 keeps every second pixel on each axis, so a 4032x3024 photo decodes
			// to about 2016x1512, a quarter of the memory.
			BitmapFactory.Options mOptions = new BitmapFactory.Options();
            mOptions.inSampleSize = 2;//縮小する倍率を設定
			
			in = null;
			try {
				in = getContentResolver().openInputStream(data.getData());
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				// A picture that can't be opened adds no photo.
				return;
			}
            // 読み込んだ画像
            Bitmap resizeBitmap;

            // inJustDecodeBounds makes decodeStream read only the header: it returns no bitmap and
            // fills outWidth and outHeight.
            BitmapFactory.Options ogOptions = new BitmapFactory.Options();
            ogOptions.inJustDecodeBounds = true;

            BitmapFactory.decodeStream(in, null, ogOptions);

            // The bounds pass consumes the stream, so it is closed and the Uri reopened before the
            // real decode.
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                in = getContentResolver().openInputStream(data.getData());
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return;
            }

            // 画像サイズを取得して縮小するかの判定
            // widthが2048より大きい or heightが2048より大きい画像は縮小する
            if ((ogOptions.outHeight <= 2048) && (ogOptions.outWidth <= 2048)) {
                //そのまま読み込む
                Log.d(TAG, "画像そのまま");
                // Both sides at most 2048 decode at full size (2048x1536 stays as is); if either
                // side exceeds 2048, as with 3000x2000, the halved decode gives 1500x1000.
                resizeBitmap = BitmapFactory.decodeStream(in, null, null);

            } else {
                // 画像を縮小
            	Log.d(TAG, "画像縮小");
                resizeBitmap = BitmapFactory.decodeStream(in, null, mOptions);

            }
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            
            // リストに写真を追加する
    		EditItem editItem = new EditItem();
    		// Each photo gets its own inflated row, and that row is what counts as a photo for
    		// validation and upload.
    		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
    		View elemView = inflater.inflate(R.layout.images_list_row, null);
    		
    		editItem.layout = (LinearLayout) elemView;
    		editItem.bmap = resizeBitmap;
    		// Keyed by the bitmap instance; the delete handler removes the same captured
    		// reference. Sending reads bitmaps from the views in mContainerView, not from this
    		// map.
    		fItems.put(resizeBitmap, editItem);

    		ImageView imgv = (ImageView) elemView.findViewById(R.id.row_imageView);
    		imgv.setImageBitmap(resizeBitmap);
			// Tapping a thumbnail asks for confirmation before removing it.
			imgv.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(final View v) {
	    	        //ダイアログの作成
	    	        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(SendSyohousenActivity.this);

	                alertDialogBuilder.setTitle("削除確認");
	                alertDialogBuilder.setMessage("写真を削除します。よろしいですか？");      
	                alertDialogBuilder.setPositiveButton("OK",
	                              new DialogInterface.OnClickListener() {
	                                  public void onClick(DialogInterface dialog, int which) {
	                                	  	// v is the tapped ImageView and its parent is the row,
	                                	  	// which is taken out of mContainerView together with
	                                	  	// its fItems entry.
	                                	  	LinearLayout l = (LinearLayout)v.getParent();
	            	            			mContainerView.removeView(l);
	            	            			fItems.remove(resizeBitmap);
	                                  }
	                              });
	                alertDialogBuilder.setNegativeButton("キャンセル",
	                              new DialogInterface.OnClickListener() {
	                                  public void onClick(DialogInterface dialog, int which) {
	                                  }
	                              });
	    	        
	                alertDialogBuilder.setCancelable(false);

	                // ダイアログを表示
	                AlertDialog alertDialog = alertDialogBuilder.create();
	                alertDialog.show();            

	            }});
            
            // Inserting at getChildCount()-1 keeps the container's existing last child at the end,
            // so photos fill indices 0 to count-2. sendImage's index and the count-minus-one
            // arithmetic in onClickSend and sendSyohousen rely on this.
            mContainerView.addView(elemView, mContainerView.getChildCount()-1);
			
		}
		// A cancelled capture deletes the entry made for it.
		if (requestCode == REQUEST_CAPTURE_IMAGE && resultCode == RESULT_CANCELED && mImageUri != null) {
			getContentResolver().delete(mImageUri, null, null);
		}
		// The camera branch repeats the gallery decode but reads from mImageUri, the entry the
		// camera wrote into.
		if (requestCode == REQUEST_CAPTURE_IMAGE && resultCode == RESULT_OK) {

			// Same halving rule as the gallery branch: sides over 2048 are decoded at half size.
			BitmapFactory.Options mOptions = new BitmapFactory.Options();
            mOptions.inSampleSize = 2;//縮小する倍率を設定
             
			in = null;
			try {
				in = getContentResolver().openInputStream(mImageUri);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
            // 読み込んだ画像
            Bitmap resizeBitmap;

            // The header-only pass supplies the size used to choose between full and halved
            // decoding.
            BitmapFactory.Options ogOptions = new BitmapFactory.Options();
            ogOptions.inJustDecodeBounds = true;

            BitmapFactory.decodeStream(in, null, ogOptions);

            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                in = getContentResolver().openInputStream(mImageUri);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

            // 画像サイズを取得して縮小するかの判定
            // widthが2048より大きい or heightが2048より大きい画像は縮小する
            if ((ogOptions.outHeight <= 2048) && (ogOptions.outWidth <= 2048)) {
                //そのまま読み込む
                Log.d(TAG, "画像そのまま");
                resizeBitmap = BitmapFactory.decodeStream(in, null, null);

            } else {
                // 画像を縮小
            	Log.d(TAG, "画像縮小");
                resizeBitmap = BitmapFactory.decodeStream(in, null, mOptions);

            }
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            
            // The bitmap is already in memory, so the MediaStore entry made for the capture is
            // deleted and the shot is not kept in the device's image store.
            getContentResolver().delete(mImageUri, null, null);
           
            // リストに写真を追加する
    		EditItem editItem = new EditItem();
    		// Builds the thumbnail row exactly as the gallery branch does, including the
    		// confirm-to-delete listener.
    		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
    		View elemView = inflater.inflate(R.layout.images_list_row, null);
    		
    		editItem.layout = (LinearLayout) elemView;
    		editItem.bmap = resizeBitmap;
    		fItems.put(resizeBitmap, editItem);

    		ImageView imgv = (ImageView) elemView.findViewById(R.id.row_imageView);
    		imgv.setImageBitmap(resizeBitmap);
			imgv.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(final View v) {
	    	        //ダイアログの作成
	    	        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(SendSyohousenActivity.this);

	                alertDialogBuilder.setTitle("削除確認");
	                alertDialogBuilder.setMessage("写真を削除します。よろしいですか？");      
	                alertDialogBuilder.setPositiveButton("OK",
	                              new DialogInterface.OnClickListener() {
	                                  public void onClick(DialogInterface dialog, int which) {
	                                	  	LinearLayout l = (LinearLayout)v.getParent();
	            	            			mContainerView.removeView(l);
	            	            			fItems.remove(resizeBitmap);
	                                  }
	                              });
	                alertDialogBuilder.setNegativeButton("キャンセル",
	                              new DialogInterface.OnClickListener() {
	                                  public void onClick(DialogInterface dialog, int which) {
	                                  }
	                              });
	    	        
	                alertDialogBuilder.setCancelable(false);

	                // ダイアログを表示
	                AlertDialog alertDialog = alertDialogBuilder.create();
	                alertDialog.show();            
	                
	            }});
            
            // Added before the trailing child, like gallery photos, so photo order on screen is
            // the upload order.
            mContainerView.addView(elemView, mContainerView.getChildCount()-1);
		}
	}
	
	// 店舗選択ダイアログ
	public void onClickSelectStore(View view) {
		// item_list and code_list are parallel; index i names a store and gives its code, so both
		// must keep the same length and order.
		final String[] item_list = {"本店", "梅田店", "北新地店", "曽根崎店", "大阪駅前店"};
		final String[] code_list = {"0600000001", "0600000002", "0600000003", "0600000004", "0600000005"};
		// 設定
		SharedPreferences pref = getSharedPreferences(PREF, MODE_PRIVATE);
		// Finds the stored store's index; a name not in item_list leaves itemid at 0, so the first
		// store is checked.
		String sendstorename = pref.getString("SendStoreName", "本店");
		int itemid = 0;
		for(int i = 0; i < item_list.length; i++) {
			if(sendstorename.equals(item_list[i])) {
				itemid = i;
				break;
			}
		}
		// OK without a new pick keeps the checked store.
		newSendStoreName = item_list[itemid];
		newSendStoreCode = code_list[itemid];
		// List taps only update the pending fields; OK saves name and code together, and Cancel
		// drops the pick without touching preferences or the button.
		new AlertDialog.Builder(this)
	    .setTitle("店舗")
	    .setSingleChoiceItems(item_list, itemid, new DialogInterface.OnClickListener() {
	        @Override
	        public void onClick(DialogInterface dialog, int whichButton) {
	        	newSendStoreName = item_list[whichButton];
	        	newSendStoreCode = code_list[whichButton];
	        }
	    })
	    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
	        @Override
	        public void onClick(DialogInterface dialog, int whichButton) {
	    		SharedPreferences pref = getSharedPreferences(PREF, MODE_PRIVATE);
	    		SharedPreferences.Editor e = pref.edit();
	    		// The code is saved alongside the name because onClickSend and both upload methods
	    		// read SendStoreCode, while the button and history use SendStoreName.
	    		e.putString("SendStoreName", newSendStoreName);
	    		e.putString("SendStoreCode", newSendStoreCode);
	    		e.commit();
	    		
	        	btnSelStore.setText(newSendStoreName);
	        }
	    })
	    .setNegativeButton("キャンセル", new DialogInterface.OnClickListener() {
	        @Override
	        public void onClick(DialogInterface dialog, int whichButton) {
	        }
	    })
	    .show();
	}
	
	// 連絡方法ダイアログ
	public void onClickSelectRenrakuHouhou(View view) {
		// Parallel arrays: 電話 maps to ID "1" and メール to "2", and the ID is what sendSyohousen
		// posts as RenrakuHouhouID.
		final String[] item_list = {"電話", "メール"};
		final String[] id_list = {"1", "2"};
		// 設定
		SharedPreferences pref = getSharedPreferences(PREF, MODE_PRIVATE);
		String renrakuhouhou = pref.getString("RenrakuHouhou", "");
		// -1 checks no row when the stored text matches neither entry; the pending fields are
		// pre-set only on a match, so OK then saves the current pick.
		int itemid = -1;
		for(int i = 0; i < item_list.length; i++) {
			if(renrakuhouhou.equals(item_list[i])) {
				itemid = i;
				newRenrakuHouhou = item_list[i];
				newRenrakuHouhouID = id_list[i];
				break;
			}
		}
		new AlertDialog.Builder(this)
	    .setTitle("連絡方法")
	    .setSingleChoiceItems(item_list, itemid, new DialogInterface.OnClickListener() {
	        @Override
	        public void onClick(DialogInterface dialog, int whichButton) {
	        	newRenrakuHouhou = item_list[whichButton];
	        	newRenrakuHouhouID = id_list[whichButton];
	        }
	    })
	    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
	        @Override
	        public void onClick(DialogInterface dialog, int whichButton) {
	    		SharedPreferences pref = getSharedPreferences(PREF, MODE_PRIVATE);
	    		SharedPreferences.Editor e = pref.edit();
	    		e.putString("RenrakuHouhou", newRenrakuHouhou);
	    		e.putString("RenrakuHouhouID", newRenrakuHouhouID);
	    		e.commit();
	    		
	        	// The text view updates only after the commit, so what is shown matches what the
	        	// send path will read.
	        	tvSelRenrakuHouhou.setText(newRenrakuHouhou);
	        }
	    })
	    .setNegativeButton("キャンセル", new DialogInterface.OnClickListener() {
	        @Override
	        public void onClick(DialogInterface dialog, int whichButton) {
	        }
	    })
	    .show();
	}
	
	// クローズ
	public void onClickFinish(View view) {
		// Closes the screen without sending; picks already committed stay in preferences.
		finish();
	}
	
	// 送信
	public void onClickSend(View view) {
		// Checks run in a fixed order (generic, leftover medicine, notebook, photos, contact
		// method); the first empty one shows its prompt and nothing is sent.
		if(tvGeneric.getText().equals("")) {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setTitle("");
            alertDialogBuilder.setMessage("ジェネリックを選択してください。");
            alertDialogBuilder.setPositiveButton("OK",
          		  new DialogInterface.OnClickListener() {
          			  public void onClick(DialogInterface dialog, int which) {
            		  }
            	  });
            alertDialogBuilder.setCancelable(false);

            // ダイアログを表示
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
		} else
		if(tvNokori.getText().equals("")) {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setTitle("");
            alertDialogBuilder.setMessage("お薬の残りを選択してください。");
            alertDialogBuilder.setPositiveButton("OK",
          		  new DialogInterface.OnClickListener() {
          			  public void onClick(DialogInterface dialog, int which) {
            		  }
            	  });
            alertDialogBuilder.setCancelable(false);

            // ダイアログを表示
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
		} else
		if(tvTecho.getText().equals("")) {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setTitle("");
            alertDialogBuilder.setMessage("お薬手帳を選択してください。");
            alertDialogBuilder.setPositiveButton("OK",
          		  new DialogInterface.OnClickListener() {
          			  public void onClick(DialogInterface dialog, int which) {
            		  }
            	  });
            alertDialogBuilder.setCancelable(false);

            // ダイアログを表示
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
		} else
		if(mContainerView.getChildCount() == 1) {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setTitle("");
            alertDialogBuilder.setMessage("処方せんの写真を追加してください。");
            alertDialogBuilder.setPositiveButton("OK",
          		  new DialogInterface.OnClickListener() {
          			  public void onClick(DialogInterface dialog, int which) {
            		  }
            	  });
            alertDialogBuilder.setCancelable(false);

            // ダイアログを表示
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
		} else
		if(tvSelRenrakuHouhou.getText().equals("")) {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setTitle("");
            alertDialogBuilder.setMessage("連絡方法を選択してください。");
            alertDialogBuilder.setPositiveButton("OK",
          		  new DialogInterface.OnClickListener() {
          			  public void onClick(DialogInterface dialog, int which) {
            		  }
            	  });
            alertDialogBuilder.setCancelable(false);

            // ダイアログを表示
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
		} else {

			// 設定
	        SharedPreferences pref = getSharedPreferences(PREF, MODE_PRIVATE);
	        
			// Stays up until the store check answers; each response path below dismisses it first.
			progressDialog = ProgressDialog.show(this, "", "確認中…");

			AsyncHttpClient client = new AsyncHttpClient();
			
			RequestParams params = new RequestParams();
			
			// The stored store code is appended to the path; the default 0600000001 is 本店's code,
			// matching the name default.
			String url = "https://www.pharmacy-app.example/demo/mvc/api/store/" + pref.getString("SendStoreCode", "0600000001");
			
			// A GET with no parameters; the reply decides whether the send may continue.
			client.get(url, params, new AsyncHttpResponseHandler() {
				@Override
			    public void onStart() {
			        Log.d(TAG, "通信開始");
			    }
			
			    @Override
			    public void onFinish() {
			        Log.d(TAG, "通信終了");
			    }
			
			    @Override
			    public void onSuccess(String response) {
			        Log.d(TAG, "通信成功");
			        // Only the exact body "0" including its double quotes, a JSON string, lets the
			        // send go ahead; an unquoted 0 or any other body shows the store-not-accepting
			        // message.
			        if(response.equals("\"0\"")) {
						if (progressDialog != null) {
							progressDialog.dismiss();
							progressDialog = null;
						}

				        //ダイアログの作成
		    	        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(SendSyohousenActivity.this);

		                alertDialogBuilder.setTitle("送信確認");
		                alertDialogBuilder.setMessage("処方せんを送信します。よろしいですか？");      
		                alertDialogBuilder.setPositiveButton("OK",
		                              new DialogInterface.OnClickListener() {
		                                  public void onClick(DialogInterface dialog, int which) {
		                                	  // The upload starts only after the user confirms,
		                                	  // and sendSyohousen opens its own progress dialog.
		                                	  sendSyohousen();
		                                  }
		                              });
		                alertDialogBuilder.setNegativeButton("キャンセル",
		                              new DialogInterface.OnClickListener() {
		                                  public void onClick(DialogInterface dialog, int which) {
		                                  }
		                              });
		    	        
		                alertDialogBuilder.setCancelable(false);

		                // ダイアログを表示
		                AlertDialog alertDialog = alertDialogBuilder.create();
		                alertDialog.show();            
			        } else {
						if (progressDialog != null) {
							progressDialog.dismiss();
							progressDialog = null;
						}

				        //ダイアログの作成
		    	        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(SendSyohousenActivity.this);

		                alertDialogBuilder.setTitle("");
		                // The chosen store stays selected; the user must pick another store and
		                // press send again.
		                alertDialogBuilder.setMessage("選択の店舗は、現在、アプリからの処方せんの受付を停止しております。申し訳ございませんが、他の店舗を選択してください。");      
		                alertDialogBuilder.setPositiveButton("OK",
		                              new DialogInterface.OnClickListener() {
		                                  public void onClick(DialogInterface dialog, int which) {
		                                  }
		                              });
		    	        
		                alertDialogBuilder.setCancelable(false);

		                // ダイアログを表示
		                AlertDialog alertDialog = alertDialogBuilder.create();
		                alertDialog.show();
			        }
			    }
			
			    @Override
			    public void onFailure(Throwable e, String response) {
					// Reached on a network error or an error HTTP status; the send stops and the
					// user has to press send again.
					if (progressDialog != null) {
						progressDialog.dismiss();
						progressDialog = null;
					}

					Log.d(TAG, "通信失敗");                                            

			        //ダイアログの作成
	    	        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(SendSyohousenActivity.this);

	                alertDialogBuilder.setTitle("エラー");
	                alertDialogBuilder.setMessage("店舗情報が取得できませんでした。電波の良い場所で再度送信してください。");      
	                alertDialogBuilder.setPositiveButton("OK",
	                              new DialogInterface.OnClickListener() {
	                                  public void onClick(DialogInterface dialog, int which) {
	                                  }
	                              });
	    	        
	                alertDialogBuilder.setCancelable(false);

	                // ダイアログを表示
	                AlertDialog alertDialog = alertDialogBuilder.create();
	                alertDialog.show();            
			    }
			});		
		}
	}

	/**
	 * First stage of the send: posts the reception form, and only its success starts the photo
	 * uploads in sendImage.
	 */
	private void sendSyohousen() {
		progressDialog = ProgressDialog.show(this, "", "送信しています");

		// 設定
        SharedPreferences pref = getSharedPreferences(PREF, MODE_PRIVATE);

		// Uses Tokyo time whatever the device's zone, so the timestamp means the same wall-clock
		// time on every device.
		Time time = new Time("Asia/Tokyo");
		time.setToNow();
		
		// Fields are zero-padded, so 9:05:03 stays "09:05:03" and text order is time order. The
		// date and time are separated by a full-width space.
		timestamp = time.format("%Y/%m/%d　%H:%M:%S");

		AsyncHttpClient client = new AsyncHttpClient();

        RequestParams params = new RequestParams();
        // All form values come from preferences, not from the text views; the dialogs keep both in
        // step when OK is pressed.
        params.put("Namae", pref.getString("RiyousyaNamae", ""));
        params.put("Furigana", pref.getString("RiyousyaFurigana", ""));
        params.put("TEL", pref.getString("RiyousyaTEL", ""));
        params.put("Email", pref.getString("RiyousyaEmail", ""));
        params.put("StoreCode", pref.getString("SendStoreCode", "0600000001"));
        // Falls back to "1" if no ID is stored, though onCreate always writes "2".
        params.put("RenrakuHouhouID", pref.getString("RenrakuHouhouID", "1"));
        params.put("ReceptDateTime", timestamp);
        params.put("Kouhatsu", pref.getString("Generic", ""));
        params.put("Zanyaku", pref.getString("Nokori", ""));
        params.put("Techou", pref.getString("Techo", ""));
        // Photo rows only: 3 photos means 4 children, so "3" is sent.
        params.put("UploadFileCount", String.valueOf(mContainerView.getChildCount()-1));
        params.put("AppVersion", "Android2.1.0");

		String url = "https://www.pharmacy-app.example/demo/mvc/api/recept";

		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
		    public void onStart() {
		        Log.d(TAG, "通信開始");
		    }
		
		    @Override
		    public void onFinish() {
		        Log.d(TAG, "通信終了");
		    }
		
		    @Override
		    public void onSuccess(String response) {
		        Log.d(TAG, "通信成功");

				// The count is read from the container again here, as the number of children minus
				// the trailing one; the progress dialog stays open through all uploads.
				int row = mContainerView.getChildCount();
				cntImages = row - 1;
				cntSendImages = 0;

				// Uploads start at row 0; each later upload is started from the previous one's
				// success callback.
				sendImage(0);
				
			    }
			
			    @Override
			    public void onFailure(Throwable e, String response) {
					// If the form post fails, no photo is uploaded and the user can retry the
					// whole send.
					if (progressDialog != null) {
						progressDialog.dismiss();
						progressDialog = null;
					}

					Log.d(TAG, "通信失敗");                                            

			        //ダイアログの作成
	    	        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(SendSyohousenActivity.this);

	                alertDialogBuilder.setTitle("エラー");
	                alertDialogBuilder.setMessage("送信に失敗しました。電波の良い場所で再度送信してください。");      
	                alertDialogBuilder.setPositiveButton("OK",
	                              new DialogInterface.OnClickListener() {
	                                  public void onClick(DialogInterface dialog, int which) {
	                                  }
	                              });
	    	        
	                alertDialogBuilder.setCancelable(false);

	                // ダイアログを表示
	                AlertDialog alertDialog = alertDialogBuilder.create();
	                alertDialog.show();            
			    }
			});
		
	}
	
	/**
	 * Uploads the photo in row i, re-encoded from the displayed bitmap, so a halved image is sent
	 * at its reduced size.
	 */
	private void sendImage(int i) {

		// Row i's ImageView is looked up inside that child, which relies on rows 0 to count-2
		// being photo rows.
		ImageView imgv = (ImageView)mContainerView.getChildAt(i).findViewById(R.id.row_imageView);
		//BitmapDrawableを取得する
		BitmapDrawable bmpDrawable = (BitmapDrawable) imgv.getDrawable();
		//BitmapDrawableに設定されているBitmapを取得する
		Bitmap bmp = bmpDrawable.getBitmap();
		
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// JPEG at quality 80 written to memory; the whole image is held as a byte array before
		// posting.
		bmp.compress( Bitmap.CompressFormat.JPEG, 80, bos );
		try {
			bos.flush();
		} catch (IOException e2) {
			e2.printStackTrace();
		}
		byte[] imageBytes = bos.toByteArray();
		try {
			bos.close();
		} catch (IOException e2) {
			e2.printStackTrace();
		}
        
		// 設定
        SharedPreferences pref = getSharedPreferences(PREF, MODE_PRIVATE);

		RequestParams params = new RequestParams();
		// Sent as a multipart file part named Filedata with the fixed file name file.jpg for every
		// photo.
		params.put("Filedata", new ByteArrayInputStream(imageBytes), "file.jpg");

		AsyncHttpClient client = new AsyncHttpClient();

        // Each upload repeats TEL, StoreCode and the exact ReceptDateTime posted with the form.
        params.put("TEL", pref.getString("RiyousyaTEL", ""));
        params.put("StoreCode", pref.getString("SendStoreCode", "0600000001"));
        params.put("ReceptDateTime", timestamp);

		String url = "https://www.pharmacy-app.example/demo/mvc/Upload.ashx";

		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
		        Log.d(TAG, "画像通信開始");
		    }
		
		    @Override
		    public void onFinish() {
		        Log.d(TAG, "通信終了");
		    }
		
		    @Override
		    public void onSuccess(String response) {
		        Log.d(TAG, "画像通信成功");
	        	// With 3 photos: row 0 succeeds (count 1) and starts row 1, which succeeds (count
	        	// 2) and starts row 2, which succeeds (count 3), and the equal counts then lead to
	        	// completion.
	        	cntSendImages++;

	        	// The next upload starts only from this callback, so photos go one at a time in
	        	// list order and never overlap.
	        	if(cntImages > cntSendImages)
					sendImage(cntSendImages);

		        // True only after the last upload; the earlier callbacks only start the next
		        // upload.
		        if(cntImages == cntSendImages) {
					if (progressDialog != null) {
						progressDialog.dismiss();
						progressDialog = null;
					}

					//DB開く
					ConDB helper = new ConDB(SendSyohousenActivity.this);
					SQLiteDatabase db = helper.getWritableDatabase();
				 
					//DBにデータを登録
					ContentValues values = new ContentValues();
					values.put("StoreName", pref.getString("SendStoreName", "本店"));
					// Falls back to 電話 if no method is stored, though onCreate always stores メール.
					values.put("RenrakuHouhou", pref.getString("RenrakuHouhou", "電話"));
					values.put("SendDateTime", timestamp);
					db.insert("ttSendRireki", null, values);
							        	
			        db.close();
		        	
			        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(SendSyohousenActivity.this);
                    alertDialogBuilder.setTitle("送信完了");
                    alertDialogBuilder.setMessage("メールアドレス宛に受付確認メールを送信しました。");
                    alertDialogBuilder.setPositiveButton("OK",
                  		  new DialogInterface.OnClickListener() {
                  			  public void onClick(DialogInterface dialog, int which) {
        	        	        	// Closing the screen waits for OK on this dialog, which cannot
        	        	        	// be cancelled.
        	        	        	finish();
                    		  }
                    	  });
                    alertDialogBuilder.setCancelable(false);
    
                    // ダイアログを表示
                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();     

		        }
        	
			}
		
		    @Override
		    public void onFailure(Throwable e, String response) {
					// A failed upload ends the chain; photos already uploaded stay sent, and a new
					// send starts again with the form post and row 0.
					if (progressDialog != null) {
						progressDialog.dismiss();
						progressDialog = null;
					}

					Log.d(TAG, "通信失敗");                                            

			        //ダイアログの作成
	    	        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(SendSyohousenActivity.this);

	                alertDialogBuilder.setTitle("エラー");
	                alertDialogBuilder.setMessage("送信に失敗しました。電波の良い場所で再度送信してください。");      
	                alertDialogBuilder.setPositiveButton("OK",
	                              new DialogInterface.OnClickListener() {
	                                  public void onClick(DialogInterface dialog, int which) {
	                                  }
	                              });
	    	        
	                alertDialogBuilder.setCancelable(false);

	                // ダイアログを表示
	                AlertDialog alertDialog = alertDialogBuilder.create();
	                alertDialog.show();            
			    }
		});
		
	}

	// ジェネリック選択ダイアログ
	public void onClickSelectGeneric(View view) {
		// Selections are stored as the displayed text itself, and that text is what sendSyohousen
		// posts as Kouhatsu.
		final String[] item_list = {"希望", "先発薬希望"};
		// 設定
		SharedPreferences pref = getSharedPreferences(PREF, MODE_PRIVATE);
		String generic = pref.getString("Generic", "");
		// A stored value that matches an entry checks it and pre-sets newGeneric, so OK without a
		// new tap keeps it.
		int itemid = -1;
		for(int i = 0; i < item_list.length; i++) {
			if(generic.equals(item_list[i])) {
				itemid = i;
				newGeneric = item_list[i];
				break;
			}
		}
		new AlertDialog.Builder(this)
	    .setTitle("ジェネリック")
	    .setSingleChoiceItems(item_list, itemid, new DialogInterface.OnClickListener() {
	        @Override
	        public void onClick(DialogInterface dialog, int whichButton) {
	        	newGeneric = item_list[whichButton];
	        }
	    })
	    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
	        @Override
	        public void onClick(DialogInterface dialog, int whichButton) {
	    		SharedPreferences pref = getSharedPreferences(PREF, MODE_PRIVATE);
	    		SharedPreferences.Editor e = pref.edit();
	    		e.putString("Generic", newGeneric);
	    		e.commit();
	    		
	    		// Filling this view is what lets onClickSend's first check pass.
	    		tvGeneric.setText(newGeneric);
	        }
	    })
	    .setNegativeButton("キャンセル", new DialogInterface.OnClickListener() {
	        @Override
	        public void onClick(DialogInterface dialog, int whichButton) {
	        }
	    })
	    .show();
	}
	
	// お薬の残り選択ダイアログ
	public void onClickSelectNokori(View view) {
		// The posted Zanyaku value is the chosen text itself.
		final String[] item_list = {"なし", "あり"};
		// 設定
		SharedPreferences pref = getSharedPreferences(PREF, MODE_PRIVATE);
		// Because onCreate clears Nokori, this lookup finds no match on the first open of each
		// visit and no row is checked.
		String nokori = pref.getString("Nokori", "");
		int itemid = -1;
		// A match only sets the checked row; newNokori keeps its last picked value until a row is
		// tapped.
		for(int i = 0; i < item_list.length; i++) {
			if(nokori.equals(item_list[i])) {
				itemid = i;
				break;
			}
		}
		new AlertDialog.Builder(this)
	    .setTitle("お薬の残り")
	    .setSingleChoiceItems(item_list, itemid, new DialogInterface.OnClickListener() {
	        @Override
	        public void onClick(DialogInterface dialog, int whichButton) {
	        	newNokori = item_list[whichButton];
	        }
	    })
	    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
	        @Override
	        public void onClick(DialogInterface dialog, int whichButton) {
	    		SharedPreferences pref = getSharedPreferences(PREF, MODE_PRIVATE);
	    		SharedPreferences.Editor e = pref.edit();
	    		e.putString("Nokori", newNokori);
	    		e.commit();
	    		
	    		// Filling this view lets onClickSend's leftover-medicine check pass.
	    		tvNokori.setText(newNokori);
	        }
	    })
	    .setNegativeButton("キャンセル", new DialogInterface.OnClickListener() {
	        @Override
	        public void onClick(DialogInterface dialog, int whichButton) {
	        }
	    })
	    .show();
	}
	
	// お薬手帳選択ダイアログ
	public void onClickSelectTecho(View view) {
		// The posted Techou value is the chosen text itself.
		final String[] item_list = {"持参する", "持参しない"};
		// 設定
		SharedPreferences pref = getSharedPreferences(PREF, MODE_PRIVATE);
		// Cleared by onCreate too, so the notebook must be chosen again on every visit.
		String techo = pref.getString("Techo", "");
		int itemid = -1;
		// As in the leftover-medicine dialog, a match sets only the checked row and not newTecho.
		for(int i = 0; i < item_list.length; i++) {
			if(techo.equals(item_list[i])) {
				itemid = i;
				break;
			}
		}
		new AlertDialog.Builder(this)
	    .setTitle("お薬手帳")
	    .setSingleChoiceItems(item_list, itemid, new DialogInterface.OnClickListener() {
	        @Override
	        public void onClick(DialogInterface dialog, int whichButton) {
	        	newTecho = item_list[whichButton];
	        }
	    })
	    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
	        @Override
	        public void onClick(DialogInterface dialog, int whichButton) {
	    		SharedPreferences pref = getSharedPreferences(PREF, MODE_PRIVATE);
	    		SharedPreferences.Editor e = pref.edit();
	    		e.putString("Techo", newTecho);
	    		e.commit();
	    		
	    		// Filling this view lets onClickSend's notebook check pass.
	    		tvTecho.setText(newTecho);
	        }
	    })
	    .setNegativeButton("キャンセル", new DialogInterface.OnClickListener() {
	        @Override
	        public void onClick(DialogInterface dialog, int whichButton) {
	        }
	    })
	    .show();
	}
}
