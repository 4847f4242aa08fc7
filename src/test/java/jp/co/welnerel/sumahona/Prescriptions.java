package jp.co.welnerel.sumahona;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/** Prescriptions as the app stores them, for the screens that show them. */
public final class Prescriptions {

	private Prescriptions() {
	}

	/** A JAHIS prescription with two doctors, RPs with 281/291/311/391 records, 401 and 501. */
	public static final String JAHIS = String.join("\n",
			"JAHISTC02,1",
			"1,山田花子,2,19900301",
			"5,20261201",
			"11,スマホな薬局本店",
			"15,薬剤師太郎",
			"51,中央病院",
			"55,山田一郎,内科",
			"201,1,アムロジピン錠,1,錠,2,2171022F1",
			"281,1,粉砕",
			"291,1,次回は減量",
			"301,1,１日１回朝食後,14,日分",
			"311,1,食後すぐに",
			"391,1,飲み忘れに注意",
			"201,2,ロキソプロフェン錠,3,錠,1,",
			"301,2,１日３回毎食後,7,日分",
			"55,佐藤二郎,皮膚科",
			"201,3,ヒルドイドクリーム,25,ｇ,3,2649707M1",
			"301,3,１日２回塗布,1,調剤",
			"401,車の運転に注意",
			"501,次回は２月",
			"");

	/** What the prescription screens draw of JAHIS, panel by panel. */
	public static final java.util.List<String> JAHIS_DRAWN = java.util.Arrays.asList(
			"調剤日", "2026/12/01", "薬局名", "スマホな薬局本店", "薬剤師名", "薬剤師太郎", "病院名", "中央病院",
			"内科　山田一郎",
			"アムロジピン錠", "1錠", "粉砕\n次回は減量", "１日１回朝食後", "×14日分", "食後すぐに", "飲み忘れに注意",
			"ロキソプロフェン錠", "3錠", "", "１日３回毎食後", "×7日分", "",
			"皮膚科　佐藤二郎",
			"ヒルドイドクリーム", "25ｇ", "", "１日２回塗布", "×1調剤", "",
			"服用注意", "車の運転に注意", "備考", "次回は２月");

	/** Stores a prescription for familyID the way the saving screens do; returns its PhID. */
	public static int store(int familyID, String date, String store, int inputType, String details, int images) {
		SQLiteDatabase db = new ConDB(Ui.context()).getWritableDatabase();
		ContentValues ph = new ContentValues();
		ph.put("FamilyID", familyID);
		ph.put("ChouzaiDate", date);
		ph.put("StoreName", store);
		ph.put("InputType", inputType);
		ph.put("AddDateTime", date + "　10:0:0");
		int phID = (int) db.insert("ttPh", null, ph);
		for (String line : details.split("\n")) {
			ContentValues d = new ContentValues();
			d.put("PhID", phID);
			d.put("PhData", line);
			db.insert("ttPhDetail", null, d);
		}
		for (int i = 0; i < images; i++) {
			ContentValues img = new ContentValues();
			img.put("PhID", phID);
			img.put("PhImage", jpeg(0xFF3366CC));
			db.insert("ttPhImage", null, img);
		}
		db.close();
		return phID;
	}

	public static byte[] jpeg(int color) {
		Bitmap picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		picture.eraseColor(color);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}

	/** Adds a family member through the registration screen; returns its FamilyID. */
	public static int member(String name) {
		android.app.Activity add = Ui.open(jp.co.welnerel.sumahona.Family.NewFamilyActivity.class).get();
		Ui.tap(add, "名前");
		Ui.type(name);
		Ui.tap(add, "保存");
		return Integer.parseInt(Ui.column("select FamilyID from ttFamily where Name=?", name).get(0));
	}
}
