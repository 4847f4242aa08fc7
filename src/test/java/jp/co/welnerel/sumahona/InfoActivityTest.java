/*
 * Robolectric tests for the information and settings screen, opened each time from the main menu.
 * They cover the choice and storage of the regular pharmacy and saving the user-data form versus
 * leaving it with back. They also check the order of the send history and that each link starts an
 * intent with the expected action and data.
 */
package jp.co.welnerel.sumahona;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InfoActivityTest {

	private static Activity openInfo() {
		Activity main = Ui.open(MainActivity.class).get();
		Ui.tap(main, "情報・設定");
		return Ui.open(Ui.next(main)).get();
	}

	private static String label(Activity info) {
		// Text of the regular-pharmacy button's label, which shows the current choice.
		return ((TextView) info.findViewById(R.id.btnKakaritsuke_tv)).getText().toString();
	}

	@Test
	public void regularPharmacyIsChosenAndKept() {
		Activity info = openInfo();
		// Before any choice the first store is shown.
		assertEquals("本店", label(info));
		Ui.tap(info, "かかりつけ店舗");
		Ui.choose(1);
		Ui.press(AlertDialog.BUTTON_POSITIVE);
		assertEquals("梅田店", label(info));

		// A newly opened screen reads the choice back from preferences.
		info = openInfo();
		assertEquals("梅田店", label(info));
		Ui.tap(info, "かかりつけ店舗");
		Ui.choose(3);
		// The negative button discards the new choice.
		Ui.press(AlertDialog.BUTTON_NEGATIVE);
		assertEquals("梅田店", label(info));
		SharedPreferences pref = Ui.context().getSharedPreferences("sumahona-pref", Context.MODE_PRIVATE);
		assertEquals("梅田店", pref.getString("PhInfoStoreName", ""));
		// Both the store name and its code are stored.
		assertEquals("0000000002", pref.getString("PhInfoStoreCode", ""));
	}

	@Test
	public void userDataIsSavedAndShownAgain() {
		Activity info = openInfo();
		String[] values = {"山田花子", "やまだはなこ", "0900000000", "hanako@example.com"};
		// Values and fields are paired by index.
		int[] fields = {R.id.editText1, R.id.editText2, R.id.editText3, R.id.editText4};
		Ui.tap(info, "利用者情報");
		Activity user = Ui.open(Ui.next(info)).get();
		// Text is set on the fields directly rather than through dialogs.
		for (int i = 0; i < 4; i++) {
			((EditText) user.findViewById(fields[i])).setText(values[i]);
		}
		Ui.tap(user, "保存");

		Ui.tap(info, "利用者情報");
		user = Ui.open(Ui.next(info)).get();
		for (int i = 0; i < 4; i++) {
			assertEquals(values[i], ((EditText) user.findViewById(fields[i])).getText().toString());
		}
		((EditText) user.findViewById(R.id.editText1)).setText("別の名前");
		// The change made just before 戻る must not reach preferences, so back closes without
		// saving.
		Ui.tap(user, "戻る");
		// The stored name is still the value saved earlier.
		assertEquals("山田花子", Ui.context().getSharedPreferences("sumahona-pref", Context.MODE_PRIVATE).getString("RiyousyaNamae", ""));
	}

	@Test
	public void sendHistoryListsNewestFirst() {
		Activity info = openInfo();
		// Both rows are inserted with one SQL statement; each time value has a full-width space
		// between the date and the time.
		Ui.context().openOrCreateDatabase("sumahona", 0, null).execSQL("insert into ttSendRireki"
				+ " (StoreName, RenrakuHouhou, SendDateTime) values ('本店', 'メール', '2026/1/5　10:0:0'),"
				+ " ('梅田店', '電話', '2026/2/1　9:30:0')");
		Ui.tap(info, "送信履歴");
		ListView list = (ListView) Ui.open(Ui.next(info)).get().findViewById(R.id.listView1);
		assertEquals(2, list.getCount());
		// The row sent later comes first. Each row view yields two texts: the send time, then a
		// line with the store and the contact method.
		assertEquals(Arrays.asList("2026/2/1　9:30:0", "店舗：梅田店　連絡方法：電話"), Ui.texts(list.getAdapter().getView(0, null, list)));
		assertEquals(Arrays.asList("2026/1/5　10:0:0", "店舗：本店　連絡方法：メール"), Ui.texts(list.getAdapter().getView(1, null, list)));
	}

	@Test
	public void linksHandAndroidTheirIntents() {
		Activity info = openInfo();
		// Each entry holds the label to tap, the expected action and the expected data string.
		List<String[]> links = Arrays.asList(
				new String[] {"メール送受信の設定方法", Intent.ACTION_VIEW, "http://www.app-site.example/demo/mail.html"},
				new String[] {"個人情報保護について", Intent.ACTION_VIEW, "http://www.app-site.example/demo/kj.html"},
				new String[] {"当社ホームページ", Intent.ACTION_VIEW, "http://www.company-site.example/"},
				new String[] {"お問い合わせ", Intent.ACTION_SENDTO, "mailto:info@app-site.example"},
				new String[] {"サポートWEB", Intent.ACTION_VIEW, "http://www.app-site.example/demo/"},
				new String[] {"友達に教える", Intent.ACTION_SENDTO, "mailto:"},
				new String[] {"評価・レビュー", Intent.ACTION_VIEW, "https://play.google.com/store/apps/details?id=YOUR_APP_ID"});
		for (String[] link : links) {
			Ui.tap(info, link[0]);
			Intent intent = Ui.next(info);
			// The label is the assertion message, so a failure names the link.
			assertEquals(link[0], link[1], intent.getAction());
			assertEquals(link[0], link[2], intent.getDataString());
		}
	}
}
