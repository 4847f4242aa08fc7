/*
 * Robolectric tests for the prescription list, detail, edit and delete screens, driven by the same
 * taps and dialog choices a user makes. Records are written straight into ttPh, ttPhDetail and
 * ttPhImage with Prescriptions.store. Each test then opens a screen and checks either what it
 * draws or what the tables hold after a save or delete. TYPED is a hand-entered record in the line
 * format the saving screens write, and the edit tests compare saved PhData lines against it. The
 * private helpers reach the list and detail screens and read list rows as plain strings.
 */
package jp.co.welnerel.sumahona.LstPh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.welnerel.sumahona.ConPh2;
import jp.co.welnerel.sumahona.MainActivity;
import jp.co.welnerel.sumahona.Prescriptions;
import jp.co.welnerel.sumahona.QRCode.ManualEntryTest;
import jp.co.welnerel.sumahona.R;
import jp.co.welnerel.sumahona.Ui;

@RunWith(RobolectricTestRunner.class)
public class LstPhTest {

	/**
	 * Header, a 5 date record, an 11 pharmacy record, then RP 1 and RP 2, each a 201 drug line
	 * followed by a 301 usage line with the same RP number; 20260110 matches the ChouzaiDate
	 * 2026-01-10 the tests store with it.
	 */
	private static final String TYPED = String.join("\n", "HANDOTC01", "5,20260110", "11,梅田薬局",
			"201,1,胃薬,2,包,1,", "301,1,毎食後,7,日分,,1,", "201,2,目薬,1,本,1,", "301,2,１日４回,,,,1,");

	/**
	 * Goes through the main menu rather than starting LstPhActivity directly, and returns the
	 * controller so callers can pause and resume the list after changing data or the family
	 * choice.
	 */
	private static ActivityController<LstPhActivity> openList() {
		Activity main = Ui.open(MainActivity.class).get();
		Ui.tap(main, "お薬一覧");
		return Ui.open(Ui.next(main));
	}

	/**
	 * Reads the adapter's ConPh2 items, not drawn text, so order and filtering come from what the
	 * list holds; each entry is ChouzaiDate, a space, then StoreName.
	 */
	private static List<String> stores(Activity screen) {
		ListView list = (ListView) screen.findViewById(R.id.listView1);
		List<String> out = new ArrayList<>();
		for (int i = 0; i < list.getCount(); i++) {
			ConPh2 ph = (ConPh2) list.getItemAtPosition(i);
			out.add(ph.getChouzaiDate() + " " + ph.getStoreName());
		}
		return out;
	}

	/**
	 * Opens the detail screen straight from an intent carrying the PhID extra, without passing
	 * through the list.
	 */
	private static Activity openDetail(int phID) {
		return Ui.open(new Intent(Ui.context(), PhActivity.class).putExtra("PhID", phID)).get();
	}

	@Test
	public void listIsNewestFirstAndNarrowsToOneFamily() {
		// The list is opened before any record exists, so what it shows later depends on its
		// reloading.
		ActivityController<LstPhActivity> list = openList();
		int hanako = Prescriptions.member("花子");
		Prescriptions.store(1, "2026-01-05", "本店", 2, TYPED, 0);
		// Only this row's PhID is kept: it is the newest date and later must be the first row of
		// the filtered list.
		int newest = Prescriptions.store(hanako, "2026-03-01", "梅田店", 2, TYPED, 0);
		Prescriptions.store(hanako, "2025-12-24", "北新地店", 2, TYPED, 0);
		// The rows were stored after the list was created; the pause and resume cycle gives it the
		// chance to read them again.
		list.pause().resume();
		// Newest ChouzaiDate first across both families, 2026-03-01, 2026-01-05, 2025-12-24, even
		// though the oldest row was stored last.
		assertEquals(Arrays.asList("2026-03-01 梅田店", "2026-01-05 本店", "2025-12-24 北新地店"), stores(list.get()));
		ListView rows = (ListView) list.get().findViewById(R.id.listView1);
		// Choosing the added member in the family dialog but cancelling with the negative button
		// must leave all three rows, still so after a round trip into a detail screen and back.
		Ui.tap(list.get(), "家族");
		Ui.choose(2);
		Ui.press(AlertDialog.BUTTON_NEGATIVE);
		shadowOf(rows).performItemClick(1);
		Ui.tap(Ui.open(Ui.next(list.get())).get(), "戻る");
		list.pause().resume();
		assertEquals(3, stores(list.get()).size());
		// The row view draws the store name first and the date second.
		assertEquals(Arrays.asList("梅田店", "2026-03-01"), Ui.texts(rows.getAdapter().getView(0, null, rows)));

		Ui.tap(list.get(), "家族");
		Ui.choose(2);
		// The same choice confirmed with the positive button narrows the list to the member's two
		// rows, still newest first.
		Ui.press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(Arrays.asList("2026-03-01 梅田店", "2025-12-24 北新地店"), stores(list.get()));
		// A freshly opened list shows the same two rows, so the family choice outlives this list
		// instance.
		assertEquals(Arrays.asList("2026-03-01 梅田店", "2025-12-24 北新地店"), stores(openList().get()));

		shadowOf(rows).performItemClick(0);
		// Position 0 of the narrowed list is the newest row, and its click must pass that row's
		// PhID to the detail screen.
		assertEquals(newest, Ui.next(list.get()).getIntExtra("PhID", 0));

		Ui.tap(list.get(), "家族");
		// Index 0 of the family dialog lifts the narrowing and brings back all three rows.
		Ui.choose(0);
		Ui.press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(3, stores(list.get()).size());
	}

	@Test
	public void detailShowsQrRecordAndDrugLinkUsesRegularPharmacy() {
		Activity main = Ui.open(MainActivity.class).get();
		// Sets the regular pharmacy in settings by picking item 1; its store code appears later in
		// the drug page's URL.
		Ui.tap(main, "情報・設定");
		Activity info = Ui.open(Ui.next(main)).get();
		Ui.tap(info, "かかりつけ店舗");
		Ui.choose(1);
		Ui.press(AlertDialog.BUTTON_POSITIVE);

		// InputType 1 with the JAHIS text makes this a QR-read record.
		Activity detail = openDetail(Prescriptions.store(1, "2026-12-01", "スマホな薬局本店", 1, Prescriptions.JAHIS, 0));
		// FamilyID 1 is drawn with the name the first start stores for the user.
		assertEquals("自分", ((TextView) detail.findViewById(R.id.textview_family_name)).getText().toString());
		assertEquals(Prescriptions.JAHIS_DRAWN, Ui.texts(detail.findViewById(R.id.qrph_list)));

		// Only a drug whose 201 line ends in a code opens a page: the first drug carries one,
		// while the second drug's code field is empty, so tapping it starts nothing.
		Ui.tap(detail, "アムロジピン錠");
		Intent drug = Ui.next(detail);
		Ui.tap(detail, "ロキソプロフェン錠");
		assertEquals(null, shadowOf(detail).getNextStartedActivity());
		Activity page = Ui.open(drug).get();
		assertEquals("アムロジピン錠", ((TextView) page.findViewById(R.id.ph_info_title_tv)).getText().toString());
		// The URL carries the code from the drug's 201 line and the StoreCode of the pharmacy
		// chosen at the start.
		assertEquals("https://www.phinfo.example/demo/phinfomvc/ph/details/2171022F1?CodeType=2&StoreCode=0000000002",
				shadowOf((WebView) page.findViewById(R.id.ph_info_wv)).getLastLoadedUrl());
	}

	@Test
	public void photoOpensLarge() {
		Ui.open(MainActivity.class);
		// Two images are stored, each a 64×48 JPEG of a single colour.
		Activity detail = openDetail(Prescriptions.store(1, "2026-01-10", "梅田薬局", 2, TYPED, 2));
		ViewGroup photos = (ViewGroup) detail.findViewById(R.id.new_images_list);
		assertEquals(2, photos.getChildCount());
		photos.getChildAt(1).findViewById(R.id.row_imageView).performClick();
		Intent large = Ui.next(detail);
		// The second thumbnail maps to the highest PhImageID, so thumbnails follow ascending image
		// ID.
		assertEquals(Ui.column("select max(PhImageID) from ttPhImage").get(0), String.valueOf(large.getIntExtra("PhImageID", 0)));
		ScaleImageView view = (ScaleImageView) Ui.open(large).get().findViewById(R.id.zoom_image);
		// A width of 64 shows the full-size bitmap is loaded, not a scaled thumbnail.
		assertEquals(64, ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth());
		RectF drawn = new RectF(view.getDrawable().getBounds());
		view.getImageMatrix().mapRect(drawn);
		// Half a pixel of slack on each side absorbs float rounding in the image matrix; the drawn
		// image must fit inside the view and fill it along at least one side, so it is scaled to
		// fit with its aspect kept.
		RectF bounds = new RectF(-0.5f, -0.5f, view.getWidth() + 0.5f, view.getHeight() + 0.5f);
		assertTrue(drawn + " in " + bounds, bounds.contains(drawn)
				&& (drawn.width() >= view.getWidth() - 1 || drawn.height() >= view.getHeight() - 1));
	}

	@Test
	public void qrRecordMovesToAnotherFamily() {
		Ui.open(MainActivity.class);
		int hanako = Prescriptions.member("花子");
		int phID = Prescriptions.store(1, "2026-12-01", "スマホな薬局本店", 1, Prescriptions.JAHIS, 0);
		Activity detail = openDetail(phID);
		// On a QR record, menu item 0 opens EdtQRPhActivity; typedRecordIsEditedAndReadBack shows
		// that a typed record, InputType 2, opens EdtPhActivity instead.
		Ui.tap(detail, "メニュー");
		Ui.choose(0);
		Activity edit = Ui.open(Ui.next(detail)).get();
		assertEquals(EdtQRPhActivity.class, edit.getClass());
		assertTrue(Ui.texts(edit.findViewById(R.id.qrph_list)).contains("飲み忘れに注意"));
		Ui.tap(edit, "家族");
		// In this edit screen's family dialog the added member is index 1, one lower than in the
		// list screen's dialog, where index 0 lifts the narrowing.
		Ui.choose(1);
		Ui.press(AlertDialog.BUTTON_POSITIVE);
		assertEquals("花子", ((TextView) edit.findViewById(R.id.textview_family_name)).getText().toString());
		Ui.tap(edit, "保存");
		// ttPh still holds a single row, now with the member's FamilyID, so saving updates the
		// record in place rather than adding one.
		assertEquals(Arrays.asList(String.valueOf(hanako)), Ui.column("select FamilyID from ttPh"));
	}

	@Test
	public void typedRecordIsEditedAndReadBack() {
		Ui.open(MainActivity.class);
		int phID = Prescriptions.store(1, "2026-01-10", "梅田薬局", 2, TYPED, 1);
		Activity detail = openDetail(phID);
		Ui.tap(detail, "メニュー");
		Ui.choose(0);
		ActivityController<EdtPhActivity> edit = Ui.open(Ui.next(detail));
		ViewGroup drugs = (ViewGroup) edit.get().findViewById(R.id.qrph_list);
		// Four child views for the two RPs of TYPED.
		assertEquals(4, drugs.getChildCount());
		// Tapping a drug and confirming removes it, leaving only the second drug.
		Ui.tap(edit.get(), "胃薬");
		Ui.press(AlertDialog.BUTTON_POSITIVE);
		// Empty strings stand for parts the second RP leaves blank: it has no supplement, and its
		// 301 line has no count or unit.
		assertEquals(Arrays.asList("目薬", "1本", "", "１日４回", "", ""), Ui.texts(drugs));
		ManualEntryTest.addDrug(edit, "湿布", "7", "枚", "", "", "", "腰に貼る");
		ManualEntryTest.addPhoto(edit.get(), 0xFFCC3333);
		Ui.tap(edit.get(), "保存");
		assertTrue(edit.get().isFinishing());
		// RPs are renumbered from 1 on save: the remaining drug moves from RP 2 to RP 1, and the
		// new drug becomes RP 2 with its supplement as a 281 line between its 201 and 301 lines; a
		// 301 line is written even with no usage text.
		assertEquals(Arrays.asList("HANDOTC01", "5,20260110", "11,梅田薬局",
				"201,1,目薬,1,本,1,", "301,1,１日４回,,,,1,",
				"201,2,湿布,7,枚,1,", "281,2,腰に貼る", "301,2,,,,,1,"),
				Ui.column("select PhData from ttPhDetail where PhID=? order by PhDetailID", String.valueOf(phID)));
		// Two images: the one stored at the start plus the photo added on the edit screen.
		assertEquals(2, Ui.column("select PhImageID from ttPhImage where PhID=?", String.valueOf(phID)).size());
		assertTrue(Ui.texts(openDetail(phID).findViewById(R.id.qrph_list)).containsAll(Arrays.asList("目薬", "湿布", "腰に貼る")));
	}

	@Test
	public void clearedFieldsLeaveNoEmptyLines() {
		Ui.open(MainActivity.class);
		// Adds pharmacist (15), hospital (51), doctor and department (55) and remarks (501) lines
		// after TYPED.
		int phID = Prescriptions.store(1, "2026-01-10", "梅田薬局", 2,
				String.join("\n", TYPED, "15,薬剤師太郎", "51,中央病院", "55,山田,内科", "501,次回は２月"), 0);
		Activity edit = Ui.open(new Intent(Ui.context(), EdtPhActivity.class).putExtra("PhID", phID)).get();
		// Both fields of the 55 line, department and doctor, are among those cleared.
		for (String field : new String[] {"薬剤師名", "病院名", "診療科", "処方医師名", "備考"}) {
			Ui.tap(edit, field);
			Ui.type("");
		}
		Ui.tap(edit, "保存");
		assertTrue(edit.isFinishing());
		// The saved lines equal TYPED exactly: each cleared record is dropped rather than kept as
		// a line with empty values.
		assertEquals(Arrays.asList(TYPED.split("\n")),
				Ui.column("select PhData from ttPhDetail where PhID=? order by PhDetailID", String.valueOf(phID)));
		assertTrue(Ui.texts(openDetail(phID).findViewById(R.id.qrph_list)).contains("胃薬"));
	}

	@Test
	public void qrUsageWithEmptyFieldsIsShown() {
		Activity main = Ui.open(MainActivity.class).get();
		// Blanks the usage, count and unit of RP 2's 301 line, leaving only its record number and
		// RP; the drug must still appear on the detail, QR edit and read screens.
		String qr = Prescriptions.JAHIS.replace("301,2,１日３回毎食後,7,日分", "301,2,,,");
		Activity detail = openDetail(Prescriptions.store(1, "2026-12-01", "スマホな薬局本店", 1, qr, 0));
		assertTrue(Ui.texts(detail.findViewById(R.id.qrph_list)).contains("ロキソプロフェン錠"));
		Ui.tap(detail, "メニュー");
		Ui.choose(0);
		assertTrue(Ui.texts(Ui.open(Ui.next(detail)).get().findViewById(R.id.qrph_list)).contains("ロキソプロフェン錠"));
		// The read screen draws the QRContents preference, so the altered text is put there before
		// it is opened.
		main.getSharedPreferences("sumahona-pref", Context.MODE_PRIVATE).edit().putString("QRContents", qr).commit();
		Activity read = Ui.open(jp.co.welnerel.sumahona.QRCode.NewQRPhActivity.class).get();
		assertTrue(Ui.texts(read.findViewById(R.id.qrph_list)).contains("ロキソプロフェン錠"));
	}

	@Test
	public void emptyPharmacyNameIsRefused() {
		Ui.open(MainActivity.class);
		int phID = Prescriptions.store(1, "2026-01-10", "梅田薬局", 2, TYPED, 0);
		Activity edit = Ui.open(new Intent(Ui.context(), EdtPhActivity.class).putExtra("PhID", phID)).get();
		Ui.tap(edit, "薬局名");
		Ui.type("");
		Ui.tap(edit, "保存");
		assertEquals("薬局名を入力してください。", Ui.dialogMessage());
		// The refused save leaves the stored pharmacy name unchanged.
		assertEquals(Arrays.asList("梅田薬局"), Ui.column("select StoreName from ttPh"));
	}

	@Test
	public void deletionClearsAllThreeTables() {
		Ui.open(MainActivity.class);
		int phID = Prescriptions.store(1, "2026-01-10", "梅田薬局", 2, TYPED, 1);
		// A second record with its own detail lines and image must survive the deletion.
		int kept = Prescriptions.store(1, "2026-01-11", "本店", 2, TYPED, 1);
		Activity detail = openDetail(phID);
		Ui.tap(detail, "メニュー");
		Ui.choose(1);
		assertEquals("お薬情報を削除します。よろしいですか？", Ui.dialogMessage());
		Ui.press(AlertDialog.BUTTON_POSITIVE);
		assertTrue(detail.isFinishing());
		for (String table : new String[] {"ttPh", "ttPhDetail", "ttPhImage"}) {
			// Each table must hold only the kept PhID: every row of the deleted record is gone,
			// and the other record's rows remain.
			assertEquals(table, Arrays.asList(String.valueOf(kept)), Ui.column("select distinct PhID from " + table));
		}
	}
}
