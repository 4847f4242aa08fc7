/*
 * Scans a sequence of QR codes with the back camera and stores their combined text in private
 * preferences. The surface callback opens the camera, sizes and centres the preview, then starts
 * autofocus. When focus finishes, one preview frame goes to a ZXing decoder. Each successful read
 * bumps a counter, appends the text and shows a dialog offering to scan the next code or open the
 * next screen; a failed read restarts preview and focus, so the loop repeats. The counter and text
 * live in preferences and are reset in onCreate.
 */
package jp.co.welnerel.sumahona.QRCode;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.PreviewCallback;
import android.hardware.Camera.Size;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.WindowManager;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Reader;
import com.google.zxing.common.HybridBinarizer;

import java.util.List;

import jp.co.welnerel.sumahona.R;

/**
 * カメラのプレビュー画面を表示するActivity
 */
public class CameraPreviewActivity extends Activity {	
	/**
	 * Preferences file holding the keys QRCurrent (count of codes read, stored as a string) and
	 * QRContents (their concatenated text).
	 */
	private static final String PREF = "sumahona-pref";
	private static final String TAG = CameraPreviewActivity.class.getSimpleName(); 
	
	private Camera mCamera;
	private SurfaceView mSurfaceView;
    /**
     * Full display size in pixels, taken in onCreate and read in surfaceChanged to pick the
     * preview size.
     */
    private int wWidth;
    private int wHeight;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_camera_preview);

		mSurfaceView = (SurfaceView)findViewById(R.id.camera_surface);
		mSurfaceView.setOnClickListener(onClickListener);
		
		// Resetting here makes every launch start from the first code, so the prefix check in
		// onPreviewFrame applies again.
		SharedPreferences pref = getSharedPreferences(PREF, MODE_PRIVATE);
	    SharedPreferences.Editor e = pref.edit();
	    // QRデータの読み込み番号をリセットする
	    e.putString("QRCurrent", "0");
	    e.putString("QRContents", "");
	    e.commit();
	    
	    // カメラプレビュー時のウィンドウサイズを取得
	    WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
	    Display disp = wm.getDefaultDisplay();
	    wWidth  = disp.getWidth();   // 幅
	    wHeight = disp.getHeight();  // 高さ
	    String width  = "Width = " + wWidth;
	    String height = "Height = " + wHeight;
	    Log.d(TAG, "ウィンドウサイズ" + width + " " + height);
	}

	@Override
	protected void onResume() {
		super.onResume();

		SurfaceHolder holder = mSurfaceView.getHolder();
		// The camera is opened only through this callback, once the surface exists.
		holder.addCallback(callback);
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	private SurfaceHolder.Callback callback = new SurfaceHolder.Callback() {		
		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			mCamera = Camera.open();
			// Rotated 90 degrees for portrait, which is why preview width and height are swapped
			// against the screen below.
			mCamera.setDisplayOrientation(90);
			try {
				mCamera.setPreviewDisplay(holder);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			
			// ノートバーの高さを取得する。
			float scale = getBaseContext().getResources().getDisplayMetrics().density;
			// 48dp converted to pixels with rounding; at density 3.0 this gives 144.
			int navHeight = (int) (48 * scale + 0.5f);
			// TextViewの高さを取得する。
			TextView tv = (TextView)findViewById(R.id.camera_tv1);
			ViewGroup.LayoutParams tvparams = tv.getLayoutParams();
			int headerHeight = navHeight + tvparams.height;
			
		    int wWidth  = CameraPreviewActivity.this.wWidth;   // 幅
		    // Height left for the preview once the bar and the text view are taken off.
		    int wHeight = CameraPreviewActivity.this.wHeight - headerHeight;  // 高さ
			
		    int psh = 0;
		    int psindex = 0;
		    int i = 0;
		    
			Camera.Parameters parameters = mCamera.getParameters();
			List<Size> pslist = parameters.getSupportedPreviewSizes();
			// 表示領域に収まる最大のプレビューサイズを選ぶ（縦向き表示のため幅と高さを入れ替えて比較）
			for(Size size : pslist) {
				Log.d(TAG, "size.width:" + size.width + "/size.height:" + size.height);
				// Example: a 1080x1920 screen with a 294px header leaves 1626; 1920x1080 is
				// rejected because 1920 > 1626, while 1280x720 fits and is kept.
				if (size.width <= wHeight && size.height <= wWidth)
				{
					if (psh < size.width) {
						psh = size.width;
						psindex = i;
					}
				}
				i++;
			}
			
			// If no size fits, psindex stays 0 and the first listed size is used.
			Size ps = pslist.get(psindex);
			parameters.setPreviewSize(ps.width, ps.height);
			
			String flashMode = Camera.Parameters.FLASH_MODE_OFF;
			parameters.setFlashMode(flashMode);
			
			LayoutParams layoutParams = mSurfaceView.getLayoutParams();
			// Swapped because the preview is shown rotated 90 degrees.
			layoutParams.height = ps.width;
			layoutParams.width = ps.height;
			mSurfaceView.setLayoutParams(layoutParams);
			
			// SurfaceViewを左右中央、上下中央に指定
			MarginLayoutParams lp = (MarginLayoutParams)mSurfaceView.getLayoutParams();
			
			// Continuing the example: left and right are (1080-720)/2 = 180, top is
			// (1920-(1280+294))/2+294 = 467.
			lp.setMargins(
					(wWidth-ps.height)/2,  // 左
					(CameraPreviewActivity.this.wHeight-(ps.width + headerHeight))/2 + headerHeight, // 上
					(wWidth-ps.height)/2,  // 右
					0);                    // 下
			mSurfaceView.setLayoutParams(lp);
			
		    Log.d(TAG, "SurfaceViewサイズ Width:" + layoutParams.width + " Height:" + layoutParams.height);
		    
			// Parameters must be applied before startPreview; autofocus is started after it
			// because the camera only focuses while previewing.
			mCamera.setParameters(parameters);
			mCamera.startPreview();
			try {
				Log.d(TAG, "オートフォーカス1");
				mCamera.cancelAutoFocus();
				mCamera.autoFocus(autoFocusCallback);
				Log.d(TAG, "オートフォーカス1成功");
			} catch (Exception e) {
				Log.d(TAG, "オートフォーカス1失敗");
			}
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			Log.d(TAG, "破棄");
			// Releasing frees the camera so the next surfaceCreated can open it again.
			mCamera.release();
			mCamera = null;
		}
	};
     
	public void onClickFinish(View view) {
    	// この画面を終了する
    	finish();
    }
      
    public void onClickInput(View view) {
    	// Focus and preview are stopped before leaving for the manual input screen.
    	mCamera.cancelAutoFocus();
    	mCamera.stopPreview();
    	Intent intent = new Intent(this, NewPhActivity.class);
    	startActivity(intent);
    }
    
    /**
     * カメラ画面をタッチした時の処理
     */
    private OnClickListener onClickListener = new OnClickListener() {
    	public void onClick(View v) {
    		// The camera is null after surfaceDestroyed, so taps then are ignored.
    		if( mCamera != null )
    		{
    			try {
    				Log.d(TAG, "オートフォーカス2");
    				mCamera.cancelAutoFocus();
    				mCamera.autoFocus(autoFocusCallback);
    				Log.d(TAG, "オートフォーカス2成功");
			} catch (Exception e) {
				Log.d(TAG, "オートフォーカス2失敗");
			}
    		}
    	}
    };
       
    /**
     * Forces the flash off before preview restarts; does nothing but log if no camera is open.
     */
    private void cameraFlashOff()
    {
    	if( mCamera != null )
    	{
    		Camera.Parameters params = mCamera.getParameters();
    		params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
    		mCamera.setParameters(params);
    	}
    	else
    		Log.d(TAG,"フラッシュモードをOFFエラー");
    }

    private AutoFocusCallback autoFocusCallback = new AutoFocusCallback() {
    	public void onAutoFocus(boolean success, Camera camera) {
    		Log.d(TAG, "オートフォーカスCallback");
    		try
    		{
    			// Whether or not focus succeeded, the next single preview frame is handed to
    			// previewCallback, so each focus attempt yields one decode.
    			camera.setOneShotPreviewCallback(previewCallback);
    		}
			catch( Exception e )
			{
				Log.d(TAG, "オートフォーカスCallbackエラー");
			}
    	}
    };
    
    private PreviewCallback previewCallback = new PreviewCallback() {
    	public void onPreviewFrame( byte[] data, Camera camera )
    	{
    		Log.d(TAG, "バーコード読み取り");
			// プレビューサイズを取得
		    int psw = 0;  // 幅
		    int psh = 0;  // 高さ
			try
    		{
    			// If reading the parameters fails, both sizes stay 0.
    			psw = camera.getParameters().getPreviewSize().width;
    			psh = camera.getParameters().getPreviewSize().height;
    		}
			catch( Exception e )
			{
				Log.d(TAG, "バーコード読み取りエラー");
			}
			
    		// The whole frame is used as luminance; the default NV21 format starts with the Y
    		// plane, which is all this source reads.
    		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource( data, psw, psh, 0, 0, psw, psh, false );
    		BinaryBitmap bitmap = new BinaryBitmap( new HybridBinarizer( source ) );
    		Reader reader = new MultiFormatReader();
    		
			try
			{
				SharedPreferences pref = getSharedPreferences(PREF, MODE_PRIVATE);
				
				// バーコード(QRコード)が読めた場合の処理
				String text = reader.decode( bitmap ).getText();
				
				// 1枚目のQRデータはJAHISTC01またはJAHISTC02で始まるもののみ受け付ける
				if (pref.getString("QRCurrent", "0").equals("0"))
				{
					// Only the first code is checked; text shorter than nine characters throws
					// here and falls to the catch, which restarts scanning.
					String jahiscd =  text.substring(0, 9);
					if (!jahiscd.equals("JAHISTC01") &&
						!jahiscd.equals("JAHISTC02")
						)
					{						
						// A rejected first code restarts preview and focus without changing the
						// stored count or text.
						mCamera.startPreview();
						mCamera.cancelAutoFocus();
						mCamera.autoFocus(autoFocusCallback);
						return;
					}
				}

				// Example: stored "1" becomes 2, so the dialog title reads the second code.
				int qrc  = Integer.valueOf(pref.getString("QRCurrent", "0"));
				qrc++;

				String cont = pref.getString("QRContents", "");
				// Codes are joined in scan order with no separator.
				cont = cont + text;
				
				// QRデータの読み込み番号をセットする
				SharedPreferences.Editor e = pref.edit();
				e.putString("QRCurrent", String.valueOf(qrc));
				e.putString("QRContents", cont);
				e.commit();
				
				// バイブレーションをさせたい場合の設定
				Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
				vibrator.vibrate(200);

				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder( CameraPreviewActivity.this );
				// Title uses the count just committed.
				alertDialogBuilder.setTitle(pref.getString("QRCurrent", "0") + "枚目を読み込みました。");
				alertDialogBuilder.setMessage("QRコードが複数ある場合は、「続けて読み込む」ボタンを押して順番に読み込んでください。全てのQRコードを読み込んだら「OK」ボタンを押してください。");

				alertDialogBuilder.setPositiveButton("OK",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Log.d(TAG, "成功");
							// 処方箋情報を見るアクティビティを表示する
							Intent intent =new Intent(CameraPreviewActivity.this, NewQRPhActivity.class);
							startActivity(intent);
						}
					});
				// This button resumes scanning, so the next decoded code is appended to the stored
				// text.
				alertDialogBuilder.setNegativeButton("続けて読み込む",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							cameraFlashOff();
							mCamera.startPreview();
							mCamera.cancelAutoFocus();
				    		mCamera.autoFocus(autoFocusCallback);
						}
					});

				// Not cancelable, so the user must choose one of the two buttons to proceed.
				alertDialogBuilder.setCancelable(false);
				AlertDialog alertDialog = alertDialogBuilder.create();
				alertDialog.show();
			}
			catch( Exception e )
			{
				// Any failure here, including no code found in the frame, restarts preview and
				// autofocus, which leads back to another one-shot frame.
				Log.d(TAG, "失敗");
				try
				{
					// バーコード(QRコード)が読み取れなかった場合の処理
					cameraFlashOff();
					mCamera.startPreview();
					Log.d(TAG,"オートフォーカス3");
					mCamera.cancelAutoFocus();
					mCamera.autoFocus(autoFocusCallback);
					Log.d(TAG,"オートフォーカス3成功");
				}
				catch( Exception e2 )
				{
					Log.d(TAG,"オートフォーカス3失敗");
				}
			}

    	}
    };  
}
