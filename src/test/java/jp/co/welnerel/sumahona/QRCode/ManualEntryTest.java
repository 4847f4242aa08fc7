/*
 * Tests hand entry of a prescription, reached from the QR scanner's manual input button. It also
 * supplies addDrug and addPhoto, which LstPhTest uses for its edit screen. The first test fills
 * the form, adds drugs through NewPhInfoActivity and a photo from a camera result, and saves. It
 * then checks ttPh, the PhData lines in ttPhDetail and ttPhImage, and the detail and edit screens.
 * The second test checks that a missing date or pharmacy name stops the save with a dialog.
 */
package jp.co.welnerel.sumahona.QRCode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayInputStream;
import java.util.Arrays;
import java.util.List;

import jp.co.welnerel.sumahona.LstPh.EdtPhActivity;
import jp.co.welnerel.sumahona.LstPh.PhActivity;
import jp.co.welnerel.sumahona.MainActivity;
import jp.co.welnerel.sumahona.Prescriptions;
import jp.co.welnerel.sumahona.R;
import jp.co.welnerel.sumahona.Ui;

@RunWith(RobolectricTestRunner.class)
public class ManualEntryTest {

	/** Main menu → QR code → manual input, with the camera preview running. */
	static ActivityController<EdtPhActivity> openManualInput() {
		Activity main = Ui.open(MainActivity.class).get();
		Ui.tap(main, "QRコード読み取り");
		Activity camera = Ui.open(Ui.next(main)).get();
		SurfaceView surface = (SurfaceView) camera.findViewById(R.id.camera_surface);
		// The camera screen only gets its surface when each registered callback is called by hand:
		// created first, then changed to 480×640.
		for (SurfaceHolder.Callback cb : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
			cb.surfaceCreated(surface.getHolder());
			cb.surfaceChanged(surface.getHolder(), 0, 480, 640);
		}
		Ui.tap(camera, "手入力");
		Intent input = Ui.next(camera);
		assertEquals(NewPhActivity.class.getName(), input.getComponent().getClassName());
		return Ui.open(input);
	}

	/** お薬を追加 → the drug screen, each field through its dialog, OK. */
	public static void addDrug(ActivityController<? extends Activity> screen, String... values) {
		Ui.tap(screen.get(), "お薬を追加");
		ActivityController<NewPhInfoActivity> drug = Ui.open(Ui.next(screen.get()));
		// Labels in the order values are given; passing fewer values leaves the later fields
		// untouched, and more than seven would run past the array.
		String[] labels = {"薬品名", "用量", "単位", "用法", "回数・日数", "回数・日数の単位", "補足"};
		for (int i = 0; i < values.length; i++) {
			Ui.tap(drug.get(), labels[i]);
			Ui.type(values[i]);
		}
		Ui.tap(drug.get(), "OK");
		// OK must close the drug screen; the pause and resume then give the caller's screen the
		// chance to show the new drug.
		assertTrue(drug.get().isFinishing());
		screen.pause().resume();
	}

	/** 写真を追加 → the device's camera app answers with a photo. */
	public static void addPhoto(Activity screen, int color) {
		Ui.tap(screen, "写真を追加");
		Intent capture = Ui.next(screen);
		// The capture intent names the URI the camera app writes to. The test serves JPEG bytes at
		// that URI and returns RESULT_OK with no data intent, as a camera writing to EXTRA_OUTPUT
		// does.
		Uri out = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		byte[] jpeg = Prescriptions.jpeg(color);
		shadowOf(screen.getContentResolver()).registerInputStreamSupplier(out, () -> new ByteArrayInputStream(jpeg));
		shadowOf(screen).receiveResult(capture, Activity.RESULT_OK, null);
	}

	@Test
	public void typedPrescriptionIsSavedShownAndOpensForEditing() {
		ActivityController<EdtPhActivity> input = openManualInput();
		Activity screen = input.get();
		Ui.tap(screen, "調剤日");
		Ui.date(2026, 3, 9);
		Ui.tap(screen, "薬局名");
		Ui.type("本店薬局");
		Ui.tap(screen, "病院名");
		Ui.type("中央病院");
		Ui.tap(screen, "処方医師名");
		Ui.type("山田");
		// All seven fields filled, ending with the supplement; the next drug gives only name,
		// amount, unit and usage.
		addDrug(input, "アムロジピン錠", "1", "錠", "朝食後", "14", "日分", "血圧の薬");
		addDrug(input, "胃薬", "2", "包", "毎食後");
		addPhoto(screen, 0xFF3366CC);
		Ui.tap(screen, "保存");

		// Saving a new record returns to the main screen.
		assertEquals(MainActivity.class.getName(), Ui.next(screen).getComponent().getClassName());
		// Typed records are stored with InputType 2 and the date as yyyy-MM-dd.
		assertEquals(Arrays.asList("2026-03-09|本店薬局|2"),
				Ui.column("select ChouzaiDate||'|'||StoreName||'|'||InputType from ttPh"));
		String phID = Ui.column("select PhID from ttPh").get(0);
		// Header, 5 with the date as yyyymmdd, 11 pharmacy, 51 hospital and 55 doctor with an
		// empty department after the comma. Each drug follows as a 201 line, a 281 line only when
		// it has a supplement, and a 301 line numbered RP 1 and RP 2. The second drug's 301 line
		// keeps empty count and unit fields.
		assertEquals(Arrays.asList("HANDOTC01", "5,20260309", "11,本店薬局", "51,中央病院", "55,山田,",
				"201,1,アムロジピン錠,1,錠,1,", "281,1,血圧の薬", "301,1,朝食後,14,日分,,1,",
				"201,2,胃薬,2,包,1,", "301,2,毎食後,,,,1,"),
				Ui.column("select PhData from ttPhDetail where PhID=? order by PhDetailID", phID));
		assertEquals(1, Ui.column("select PhImageID from ttPhImage where PhID=?", phID).size());

		Intent show = new Intent(Ui.context(), PhActivity.class).putExtra("PhID", Integer.parseInt(phID));
		Activity detail = Ui.open(show).get();
		List<String> shown = Ui.texts(detail.findViewById(R.id.qrph_list));
		assertTrue(shown.toString(), shown.containsAll(Arrays.asList("本店薬局", "中央病院", "山田",
				"アムロジピン錠", "1錠", "血圧の薬", "朝食後", "×14日分", "胃薬", "2包", "毎食後")));
		assertEquals(1, ((android.view.ViewGroup) detail.findViewById(R.id.new_images_list)).getChildCount());

		Ui.tap(detail, "メニュー");
		Ui.choose(0);
		Intent edit = Ui.next(detail);
		assertEquals(EdtPhActivity.class.getName(), edit.getComponent().getClassName());
		Activity editor = Ui.open(edit).get();
		assertEquals("本店薬局", ((android.widget.TextView) editor.findViewById(R.id.edt_ph_phname_tv)).getText().toString());
		// The editor shows the stored date in year, month and day form without zero padding.
		assertEquals("2026年3月9日", ((android.widget.TextView) editor.findViewById(R.id.edt_ph_chouzaibi_tv)).getText().toString());
		assertTrue(Ui.texts(editor.findViewById(R.id.qrph_list)).containsAll(Arrays.asList("アムロジピン錠", "胃薬")));
	}

	@Test
	public void missingDateOrPharmacySavesNothing() {
		Activity screen = openManualInput().get();
		Ui.tap(screen, "薬局名");
		Ui.type("本店薬局");
		Ui.tap(screen, "保存");
		// The date is checked before the pharmacy name, so this message appears even though a name
		// was typed.
		assertEquals("調剤日を入力してください。", Ui.dialogMessage());
		Ui.press(AlertDialog.BUTTON_POSITIVE);

		// A fresh manual input screen, so the second check starts without the name typed above.
		screen = openManualInput().get();
		Ui.tap(screen, "調剤日");
		Ui.date(2026, 3, 9);
		Ui.tap(screen, "保存");
		assertEquals("薬局名を入力してください。", Ui.dialogMessage());
		// Neither refused attempt wrote a ttPh row.
		assertEquals(0, Ui.column("select PhID from ttPh").size());
	}
}
