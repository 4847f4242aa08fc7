package jp.co.welnerel.sumahona;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the database "sumahona". onCreate builds the full version 3 schema for a new install.
 * onUpgrade only adds tables and never drops or alters them.
 */
public class ConDB extends SQLiteOpenHelper {

	//データーベース バージョン
	private final static int DB_VERSION = 3;

	/**
	 * コンストラクタ
	 * @param context コンテキスト
	 */
	public ConDB(Context context) {
		// Raising DB_VERSION makes SQLiteOpenHelper call onUpgrade with the stored version and
		// this one.
		super(context, "sumahona", null, DB_VERSION);
	}

	/**
	 * データーベース作成時の処理
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		//テーブル　送信履歴
		db.execSQL("CREATE TABLE IF NOT EXISTS ttSendRireki (SendRirekiID INTEGER PRIMARY KEY,"
				+ "StoreName TEXT,"
				+ "RenrakuHouhou TEXT,"
				+ "SendDateTime TEXT);");
		db.execSQL("CREATE INDEX IF NOT EXISTS idSendRireki1 ON ttSendRireki(SendRirekiID);");

		//テーブル　家族
		db.execSQL("CREATE TABLE IF NOT EXISTS ttFamily (FamilyID INTEGER PRIMARY KEY,"
				+ "Photo BLOB,"			//写真
				+ "FaceID INTEGER,"		//顔ID
				+ "Name TEXT,"			//氏名
				+ "Furigana TEXT,"		//ふりがな
				+ "Sex TEXT,"			//性別
				+ "Birthday TEXT,"		//誕生日
				+ "Allergy TEXT,"		//アレルギー
				+ "Shikkan TEXT,"		//慢性疾患
				+ "Memo TEXT,"			//メモ
				+ "Narabi INTEGER);");	//並び順

		//テーブル　処方箋
		db.execSQL("CREATE TABLE IF NOT EXISTS ttPh (PhID INTEGER PRIMARY KEY,"
				+ "FamilyID INTEGER,"		//家族ID
				+ "ChouzaiDate TEXT,"		//調剤日
				+ "StoreName TEXT,"			//店舗名
				+ "InputType INTEGER,"		//入力種類
				+ "AddDateTime TEXT);");	//登録日時

		//テーブル　処方箋詳細
		db.execSQL("CREATE TABLE IF NOT EXISTS ttPhDetail (PhDetailID INTEGER PRIMARY KEY,"
				+ "PhID INTEGER,"			//処方箋ID
				+ "PhData TEXT);");			//処方箋データ

		db.execSQL("CREATE INDEX IF NOT EXISTS idFamily1 ON ttFamily(FamilyID);");
		db.execSQL("CREATE INDEX IF NOT EXISTS idPh1 ON ttPh(PhID);");
		db.execSQL("CREATE INDEX IF NOT EXISTS idPhDetail1 ON ttPhDetail(PhDetailID);");

		//テーブル　処方箋画像
		db.execSQL("CREATE TABLE IF NOT EXISTS ttPhImage (PhImageID INTEGER PRIMARY KEY,"
				+ "PhID INTEGER,"			//処方箋ID
				+ "PhImage BLOB);");		//処方箋イメージ

		db.execSQL("CREATE INDEX IF NOT EXISTS idPhImage1 ON ttPhImage(PhImageID);");

	}

	/**
	 * データーベースが更新された時の処理
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The steps run in turn from the stored version, so version 1 takes both and version 2
		// only the second.
		if (oldVersion < 2) {

			//テーブル　家族
			db.execSQL("CREATE TABLE IF NOT EXISTS ttFamily (FamilyID INTEGER PRIMARY KEY,"
					+ "Photo BLOB,"			//写真
					+ "FaceID INTEGER,"		//顔ID
					+ "Name TEXT,"			//氏名
					+ "Furigana TEXT,"		//ふりがな
					+ "Sex TEXT,"			//性別
					+ "Birthday TEXT,"		//誕生日
					+ "Allergy TEXT,"		//アレルギー
					+ "Shikkan TEXT,"		//慢性疾患
					+ "Memo TEXT,"			//メモ
					+ "Narabi INTEGER);");	//並び順

			//テーブル　処方箋
			db.execSQL("CREATE TABLE IF NOT EXISTS ttPh (PhID INTEGER PRIMARY KEY,"
					+ "FamilyID INTEGER,"		//家族ID
					+ "ChouzaiDate TEXT,"		//調剤日
					+ "StoreName TEXT,"			//店舗名
					+ "InputType INTEGER,"		//入力種類
					+ "AddDateTime TEXT);");	//登録日時

			//テーブル　処方箋詳細
			db.execSQL("CREATE TABLE IF NOT EXISTS ttPhDetail (PhDetailID INTEGER PRIMARY KEY,"
					+ "PhID INTEGER,"			//処方箋ID
					+ "PhData TEXT);");			//処方箋データ

			db.execSQL("CREATE INDEX IF NOT EXISTS idFamily1 ON ttFamily(FamilyID);");
			db.execSQL("CREATE INDEX IF NOT EXISTS idPh1 ON ttPh(PhID);");
			db.execSQL("CREATE INDEX IF NOT EXISTS idPhDetail1 ON ttPhDetail(PhDetailID);");

		}
		// This step only adds the image table; the step above has made the tables of version 2.
		if (oldVersion < 3) {
			//テーブル　処方箋画像
			db.execSQL("CREATE TABLE IF NOT EXISTS ttPhImage (PhImageID INTEGER PRIMARY KEY,"
					+ "PhID INTEGER,"			//処方箋ID
					+ "PhImage BLOB);");		//処方箋イメージ

			db.execSQL("CREATE INDEX IF NOT EXISTS idPhImage1 ON ttPhImage(PhImageID);");
		}
	}

}
