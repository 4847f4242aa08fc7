/*
 * Holds one prescription summary: its id, the owning family member and that member's photo, the
 * dispensing date, the store, the input kind and the time it was added. Apart from
 * getFamilyPhotoRound, every method only sets or returns a field. getFamilyPhotoRound crops the
 * photo into a circle of the requested size using the same masking steps as the family profile's
 * photo crop.
 */
package jp.co.welnerel.sumahona;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

public class ConPh2 {

	//処方箋ID
	private int phID;

	//家族ID
	private int familyID;

	//家族写真
	private Bitmap familyPhoto;

	//調剤日
	private String chouzaiDate;

	//店舗名
	private String storeName;

	//入力種類
	private int inputType;

	//登録日時
	private String addDateTime;

	/**
	 * 処方箋ID
	 */
	public void setPhID(int value) {
		phID = value;
	}

	public int getPhID() {
		return phID;
	}

	/**
	 * 家族ID
	 */
	public void setFamilyID(int value) {
		familyID = value;
	}

	public int getFamilyID() {
		return familyID;
	}

	/**
	 * 家族写真
	 */
	public void setFamilyPhoto(Bitmap value) {
		familyPhoto = value;
	}

	public Bitmap getFamilyPhoto() {
		return familyPhoto;
	}

	/**
	 * 家族写真　丸抜き
	 */
	public Bitmap getFamilyPhotoRound(int size) {

		// Needs a non-null family photo. The whole image is scaled into the size×size square, so a
		// non-square photo is stretched.
		int width = familyPhoto.getWidth();
		int height = familyPhoto.getHeight();

		int w = size;
		int h = size;

		// A square with corner radius size/2 gives a circular mask; the radius comes from integer
		// division, so an odd size rounds it down.
		Bitmap clipArea = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

		Canvas c = new Canvas(clipArea);
		c.drawRoundRect(new RectF(0, 0, w, h), size/2, size/2, new Paint(Paint.ANTI_ALIAS_FLAG));

		Bitmap newImage = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(newImage);

		Paint paint = new Paint();
		// The mask must be on the target before the SRC_IN draw, since SRC_IN keeps source pixels
		// only where the destination is already opaque.
		canvas.drawBitmap(clipArea, 0, 0, paint);

		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(familyPhoto, new Rect(0, 0, width, height), new Rect(0, 0, w, h), paint);

		return newImage;

	}

	/**
	 * 調剤日
	 */
	public void setChouzaiDate(String value) {
		chouzaiDate = value;
	}

	public String getChouzaiDate() {
		return chouzaiDate;
	}

	/**
	 * 店舗名
	 */
	public void setStoreName(String value) {
		storeName = value;
	}

	public String getStoreName() {
		return storeName;
	}

	/**
	 * 入力種類
	 */
	public void setInputType(int value) {
		inputType = value;
	}

	public int getInputType() {
		return inputType;
	}

	/**
	 * 登録日時
	 */
	public void setAddDateTime(String value) {
		addDateTime = value;
	}

	public String getAddDateTime() {
		return addDateTime;
	}

}
