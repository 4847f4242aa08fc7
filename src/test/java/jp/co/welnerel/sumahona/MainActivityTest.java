/*
 * Checks the main screen: the first start stores the user's own family row once, each menu button
 * starts its screen or a phone call, and databases left at schema version 1 or 2 are brought to
 * the current tables with their rows kept.
 */
package jp.co.welnerel.sumahona;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;

import jp.co.welnerel.sumahona.Calendar.CalendarActivity;
import jp.co.welnerel.sumahona.Family.LstFamilyActivity;
import jp.co.welnerel.sumahona.LstPh.LstPhActivity;
import jp.co.welnerel.sumahona.QRCode.CameraPreviewActivity;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void firstStartStoresSelfOnceAndLaterStartsAddNone() {
		// Started twice; a single ttFamily row shows that the second start adds nothing.
		Ui.open(MainActivity.class);
		Ui.open(MainActivity.class);
		assertEquals(Arrays.asList("自分"), Ui.column("select Name from ttFamily"));
		assertEquals(Arrays.asList("0"), Ui.column("select FaceID from ttFamily"));
	}

	@Test
	public void eachMenuButtonStartsItsScreen() {
		Activity main = Ui.open(MainActivity.class).get();
		// Label and expected activity pairs, checked by class name of the started component.
		Object[][] menu = {
				{"情報・設定", InfoActivity.class}, {"処方せん送信", SendSyohousenActivity.class},
				{"QRコード読み取り", CameraPreviewActivity.class}, {"カレンダー", CalendarActivity.class},
				{"お薬一覧", LstPhActivity.class}, {"家族", LstFamilyActivity.class}};
		for (Object[] item : menu) {
			Ui.tap(main, (String) item[0]);
			assertEquals(((Class<?>) item[1]).getName(), Ui.next(main).getComponent().getClassName());
		}
		Ui.tap(main, "電話");
		Intent call = Ui.next(main);
		// The phone button starts ACTION_CALL directly rather than opening the dialer.
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:0000000001", call.getDataString());
	}

	@Test
	public void olderDatabasesReachVersionThreeSchema() {
		for (int version = 1; version <= 2; version++) {
			File path = Ui.context().getDatabasePath("sumahona");
			// Deleted first so each round starts from a database built by hand here, not one left
			// by the previous round.
			Ui.context().deleteDatabase("sumahona");
			path.getParentFile().mkdirs();
			SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(path, null);
			// Version 1 holds only the send history table, with one row that must survive the
			// upgrade.
			old.execSQL("CREATE TABLE ttSendRireki (SendRirekiID INTEGER PRIMARY KEY, StoreName TEXT, RenrakuHouhou TEXT, SendDateTime TEXT)");
			old.execSQL("INSERT INTO ttSendRireki (StoreName) VALUES ('本店')");
			if (version == 2) {
				old.execSQL("CREATE TABLE ttFamily (FamilyID INTEGER PRIMARY KEY, Photo BLOB, FaceID INTEGER, Name TEXT, Furigana TEXT, Sex TEXT, Birthday TEXT, Allergy TEXT, Shikkan TEXT, Memo TEXT, Narabi INTEGER)");
				old.execSQL("CREATE TABLE ttPh (PhID INTEGER PRIMARY KEY, FamilyID INTEGER, ChouzaiDate TEXT, StoreName TEXT, InputType INTEGER, AddDateTime TEXT)");
				old.execSQL("CREATE TABLE ttPhDetail (PhDetailID INTEGER PRIMARY KEY, PhID INTEGER, PhData TEXT)");
				old.execSQL("INSERT INTO ttFamily (Name) VALUES ('花子')");
			}
			// Stores the schema version the app reads when it next opens the file, so it upgrades
			// from 1 or from 2.
			old.setVersion(version);
			old.close();

			// The first query after closing reopens the database through the app; all five tables
			// must then exist.
			assertTrue(Ui.column("select name from sqlite_master where type='table'").containsAll(
					Arrays.asList("ttSendRireki", "ttFamily", "ttPh", "ttPhDetail", "ttPhImage")));
			assertEquals(Arrays.asList("本店"), Ui.column("select StoreName from ttSendRireki"));
			// Version 1 had no ttFamily, so it is empty afterwards; the row written at version 2
			// is kept.
			assertEquals(version == 2 ? Arrays.asList("花子") : Arrays.asList(),
					Ui.column("select Name from ttFamily"));
		}
	}
}
