/*
 * Holds one family member's profile in plain fields and derives display values from it: a circular
 * crop of the photo, the birthday rewritten with 年/月/日, the Japanese-era year of birth, and the
 * age in whole years. The birthday-formatting and age code read the birthday by fixed character
 * positions (year 0–3, month 5–6, day from 8 on), so both assume that layout. The era year instead
 * parses the birthday with the default-locale date format, so it depends on a different input
 * shape.
 */
package jp.co.welnerel.sumahona;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ConFamily {

	//家族ID
	private int familyID;

	//写真
	private Bitmap photo;

	//顔ID
	private int faceID;

	//氏名
	private String name;

	//ふりがな
	private String furigana;

	//性別
	private String sex;

	//誕生日
	private String birthday;

	//アレルギー
	private String allergy;

	//慢性疾患
	private String shikkan;

	//メモ
	private String memo;

	//並び順
	private int narabi;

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
	 * 写真
	 */
	public void setPhoto(Bitmap value) {
		photo = value;
	}

	public Bitmap getPhoto() {
		return photo;
	}

	/**
	 * 写真　丸抜き
	 */
	public Bitmap getPhotoRound(int size) {

		// Needs a non-null photo. The whole source is scaled into a size×size square, so a
		// non-square photo is stretched, not cropped.
		int width = photo.getWidth();
		int height = photo.getHeight();

		int w = size;
		int h = size;

		// Mask bitmap: a rounded rectangle on a square with corner radius size/2 is a circle. The
		// division is integer, so size 101 uses radius 50.
		Bitmap clipArea = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

		Canvas c = new Canvas(clipArea);
		c.drawRoundRect(new RectF(0, 0, w, h), size/2, size/2, new Paint(Paint.ANTI_ALIAS_FLAG));

		Bitmap newImage = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(newImage);

		Paint paint = new Paint();
		// The mask is drawn first so that the SRC_IN draw below keeps photo pixels only where the
		// mask is opaque; everything outside the circle stays transparent.
		canvas.drawBitmap(clipArea, 0, 0, paint);

		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(photo, new Rect(0, 0, width, height), new Rect(0, 0, w, h), paint);

		return newImage;

	}

	/**
	 * 顔ID
	 */
	public void setFaceID(int value) {
		faceID = value;
	}

	public int getFaceID() {
		return faceID;
	}

	/**
	 * 氏名
	 */
	public void setName(String value) {
		name = value;
	}

	public String getName() {
		return name;
	}

	/**
	 * ふりがな
	 */
	public void setFurigana(String value) {
		furigana = value;
	}

	public String getFurigana() {
		return furigana;
	}

	/**
	 * 性別
	 */
	public void setSex(String value) {
		sex = value;
	}

	public String getSex() {
		return sex;
	}

	/**
	 * 誕生日
	 */
	public void setBirthday(String value) {
		birthday = value;
	}

	public String getBirthday() {
		return birthday;
	}

	/**
	 * Returns "" for an empty birthday; a null birthday throws from equals. Otherwise it takes
	 * characters 0–3, 5–6 and 8–9 and ignores whatever separators sit between them, so yyyy/MM/dd
	 * becomes yyyy年MM月dd日. A string shorter than 10 characters throws
	 * StringIndexOutOfBoundsException.
	 */
	public String getBirthdayDC() {

		String work = "";
		String wMessage = "";

		if (birthday.equals("")) {
			return "";
		}

		work = birthday.substring(0, 4);
		wMessage += work + "年";

		work = birthday.substring(5, 7);
		wMessage += work + "月";

		work = birthday.substring(8, 10);
		wMessage += work + "日";

		return wMessage;
	}

	/**
	 * A birthday that the default-locale date format cannot parse gives "--". A date outside every
	 * era row makes getJpYear return "--", so the result is then "--年".
	 */
	public String getBirthdayJPYear() {

		String wMessage = "";

		try {
			wMessage = getJpYear(birthday) + "年";
		} catch (ParseException e) {
			e.printStackTrace();
			wMessage = "--";
		}

		return wMessage;
	}

	/**
	 * Only the whole-year part of getOld(String) is used; the month and day parts are dropped. No
	 * check precedes the substring calls, so a null or too-short birthday throws.
	 */
	public String getOld() {

		Integer data[] = null;
		data = getOld(birthday);

		return String.valueOf(data[0]) + "歳";
	}

	private String getJpYear(String bds) throws ParseException {

		// DateFormat.getDateInstance.parse()のためのフォーマッタを取得
		Date date = DateFormat.getDateInstance().parse(bds);

		// 和暦と西暦の対応を指定(和暦名、和暦期間開始西暦Date、和暦期間終了西暦Date)
		String[][] warekiTable = {
				{ "18680908", "19120729", "明治" },
				{ "19120730", "19261224", "大正" },
				{ "19261225", "19890107", "昭和" },
				{ "19890108", "20190430", "平成" },
				{ "20190501", "99991231", "令和" }
		};

		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		String ymd = sdf.format(date);
		String jpYear;

		//年号を特定する
		int i = 0;
		// Each row is an inclusive range. The comparison is on yyyyMMdd strings, whose fixed eight
		// digits make string order equal date order. The first matching row wins; if none matches,
		// i ends at the table length.
		for (i = 0; i < warekiTable.length; i++) {
			if(ymd.compareTo(warekiTable[i][0]) >= 0
					&& ymd.compareTo(warekiTable[i][1]) <= 0 ) {
				break;
			}
		}

		//年数を計算する
		if( i < warekiTable.length ) {
			// Era year is the calendar year minus the row's start year plus one. A date in 1990 in
			// the row starting 1989 gives 1990 − 1989 + 1 = 2.
			int jpYear_i = Integer.parseInt(ymd.substring(0,4))
							- Integer.parseInt(warekiTable[i][0].substring(0,4)) + 1;
			jpYear = warekiTable[i][2] + jpYear_i;
		}
		else {
			jpYear = "--";
		}

		return jpYear;
	}

	/**
	 * Returns {years, months, days} elapsed from the birthday to today. A negative month or day
	 * difference borrows from the next larger unit.
	 */
	private Integer[] getOld(String sYmd) {
		//初期化
		Integer arrOld[] = new Integer[3];

		//誕生日をDateに
		//年月日をintに変換
		int iBirthY = Integer.parseInt(sYmd.substring(0, 4));
		int iBirthM = Integer.parseInt(sYmd.substring(5, 7));
		int iBirthD = Integer.parseInt(sYmd.substring(8));
		Date dBirth = new Date(iBirthY, iBirthM-1, iBirthD);

		Calendar cl = Calendar.getInstance();
		//年月日をintに変換
		int iCalcY = cl.get(Calendar.YEAR);
		int iCalcM = cl.get(Calendar.MONTH)+1;
		int iCalcD = cl.get(Calendar.DAY_OF_MONTH);

		//計算
		int iShiftY = 0;
		int iAnsY = iCalcY-iBirthY;
		int iAnsM  = iCalcM-iBirthM;
		// If the birth month is not yet reached this year, count one year fewer and wrap the
		// months. Birth month 5 with current month 3 gives −2, which becomes 10.
		if(iAnsM < 0) iShiftY -= 1;
		iAnsM = (iAnsM+12)%12;
		int iAnsD  = iCalcD-iBirthD;
		if(iAnsD < 0){
			// Day not yet reached: days are the days left in the birth month after the birth day
			// plus today's day of month. Born on the 30th of a 31-day month, with today the 10th:
			// 31 − 30 + 10 = 11.
			Calendar cal = Calendar.getInstance();
			cal.set(dBirth.getYear(), dBirth.getMonth(), dBirth.getDate());
			Date dLastDate = new Date(dBirth.getYear(),dBirth.getMonth(),
					cal.getActualMaximum(Calendar.DAY_OF_MONTH));
			// Both Dates share the same month, so their millisecond gap divided by one day's
			// milliseconds is the month length minus the birth day.
			iAnsD = (int) ((dLastDate.getTime() - dBirth.getTime()) /(1000*60*60*24) + iCalcD);
			// 月を1つ繰り下げて負になる場合は年も繰り下げる
			if(iAnsM - 1 < 0) iShiftY -= 1;
			// Adding 11 mod 12 subtracts one month with wrap-around, so 0 becomes 11; the line
			// above borrows the matching year.
			iAnsM  = (iAnsM+11)%12;
		}

		arrOld[0] = iAnsY+iShiftY;
		arrOld[1] = iAnsM;
		arrOld[2] = iAnsD;

		return arrOld;

	}

	/**
	 * アレルギー
	 */
	public void setAllergy(String value) {
		allergy = value;
	}

	public String getAllergy() {
		return allergy;
	}

	/**
	 * 慢性疾患
	 */
	public void setShikkan(String value) {
		shikkan = value;
	}

	public String getShikkan() {
		return shikkan;
	}

	/**
	 * メモ
	 */
	public void setMemo(String value) {
		memo = value;
	}

	public String getMemo() {
		return memo;
	}

	/**
	 * 並び順
	 */
	public void setNarabi(int value) {
		narabi = value;
	}

	public int getNarabi() {
		return narabi;
	}

}
