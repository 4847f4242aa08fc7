/*
 * Drives the QR scanner through Robolectric's shadow camera. The test creates the preview surface
 * by hand, offers preview sizes, and feeds a frame holding a QR code, drawn into NV21 bytes,
 * through the preview callback. Tests cover a prescription read in two codes and registered for a
 * chosen member, a non-JAHIS first code being ignored, a Reiwa date converted on registration,
 * refocusing on touch, and how the read screen draws a prescription. openScanner sets scanner and
 * camera, which show then uses, so show must come after openScanner.
 */
package jp.co.welnerel.sumahona.QRCode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.os.Vibrator;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;

import jp.co.welnerel.sumahona.ConPh2;
import jp.co.welnerel.sumahona.MainActivity;
import jp.co.welnerel.sumahona.Prescriptions;
import jp.co.welnerel.sumahona.R;
import jp.co.welnerel.sumahona.Ui;

/**
 * A fixed 360×640 dp mdpi screen, the same portrait size later passed to surfaceChanged.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class QRScanTest {

	/**
	 * The preview size the scanner must pick, also used as the width and height of the fed NV21
	 * frame.
	 */
	private static final int W = 480;
	private static final int H = 320;

	private Activity scanner;
	private Camera camera;

	/** Main menu → QR code; the preview's surface appears and the camera gives its sizes. */
	private void openScanner() throws Exception {
		Activity main = Ui.open(MainActivity.class).get();
		Ui.tap(main, "QRコード読み取り");
		scanner = Ui.open(Ui.next(main)).get();
		SurfaceView surface = (SurfaceView) scanner.findViewById(R.id.camera_surface);
		SurfaceHolder.Callback cb = shadowOf(surface).getFakeSurfaceHolder().getCallbacks().iterator().next();
		cb.surfaceCreated(surface.getHolder());
		// The camera is read from the private mCamera field by reflection, so renaming that field
		// breaks these tests.
		Field opened = scanner.getClass().getDeclaredField("mCamera");
		opened.setAccessible(true);
		camera = (Camera) opened.get(scanner);
		Camera.Parameters sizes = camera.getParameters();
		// The sizes offered; after surfaceChanged the scanner must have chosen 480×320 among them.
		for (int[] size : new int[][] {{640, 480}, {W, H}, {352, 288}, {320, 240}}) {
			shadowOf(sizes).addSupportedPreviewSize(size[0], size[1]);
		}
		camera.setParameters(sizes);
		cb.surfaceChanged(surface.getHolder(), 0, 360, 640);
		assertEquals(W, camera.getParameters().getPreviewSize().width);
		assertTrue(shadowOf(camera).isPreviewing());
	}

	/** The camera focuses and hands over the next frame, which shows text as a QR code. */
	private void show(String text) throws Exception {
		ShadowCamera shadow = shadowOf(camera);
		assertTrue(shadow.hasRequestedAutoFocus());
		// Reports a successful focus before the frame arrives.
		shadow.invokeAutoFocusCallback(true, camera);
		// 240 pixels wide in the middle of the frame: larger, a row of this code reads as a 1D barcode
		BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240,
				Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
		// NV21 holds a W×H luma plane followed by chroma at half that size, so 480×320×3/2 =
		// 230400 bytes; filling with 0xFF makes the luma plane white, and only that plane is drawn
		// into.
		byte[] nv21 = new byte[W * H * 3 / 2];
		Arrays.fill(nv21, (byte) 0xFF);
		for (int y = 0; y < 240; y++) {
			for (int x = 0; x < 240; x++) {
				if (qr.get(x, y)) {
					// Dark modules go into the luma plane shifted 120 columns and 40 rows: 120 +
					// 240 + 120 = 480 centres the code across, and 40 + 240 + 40 = 320 centres it
					// down.
					nv21[(y + 40) * W + x + 120] = 0;
				}
			}
		}
		// Idling lets the results of decoding the frame, such as dialogs, take effect before the
		// caller checks them.
		shadow.invokePreviewCallback(nv21);
		Ui.idle();
	}

	private static String title() {
		return shadowOf(Ui.dialog()).getTitle().toString();
	}

	@Test
	public void twoPartsAreReadAndSavedForTheChosenFamily() throws Exception {
		Ui.open(MainActivity.class);
		int hanako = Prescriptions.member("花子");
		openScanner();
		// Splits the JAHIS text into two codes at its middle character.
		int half = Prescriptions.JAHIS.length() / 2;
		show(Prescriptions.JAHIS.substring(0, half));
		assertEquals("1枚目を読み込みました。", title());
		// A successful read vibrates for 200 ms.
		assertEquals(200, shadowOf((Vibrator) scanner.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
		// The negative button goes on scanning for the next code; the positive button after the
		// second code opens the read screen.
		Ui.press(AlertDialog.BUTTON_NEGATIVE);
		show(Prescriptions.JAHIS.substring(half));
		assertEquals("2枚目を読み込みました。", title());
		Ui.press(AlertDialog.BUTTON_POSITIVE);

		Activity read = Ui.open(Ui.next(scanner)).get();
		assertTrue(Ui.texts(read.findViewById(R.id.qrph_list)).containsAll(Arrays.asList(
				"スマホな薬局本店", "ヒルドイドクリーム", "飲み忘れに注意", "車の運転に注意")));
		Ui.tap(read, "家族");
		Ui.choose(1);
		Ui.press(AlertDialog.BUTTON_POSITIVE);
		Ui.tap(read, "登録");
		Intent back = Ui.next(read);
		assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());

		// QR records are stored with InputType 1 and the chosen member's FamilyID.
		assertEquals(Arrays.asList(hanako + "|2026-12-01|スマホな薬局本店|1"),
				Ui.column("select FamilyID||'|'||ChouzaiDate||'|'||StoreName||'|'||InputType from ttPh"));
		// The stored lines equal the whole JAHIS text split at newlines, so the two halves were
		// joined back in reading order.
		assertEquals(Arrays.asList(Prescriptions.JAHIS.split("\n")), Ui.column("select PhData from ttPhDetail order by PhDetailID"));
		Activity list = Ui.open(jp.co.welnerel.sumahona.LstPh.LstPhActivity.class).get();
		ConPh2 row = (ConPh2) ((android.widget.ListView) list.findViewById(R.id.listView1)).getItemAtPosition(0);
		assertEquals("スマホな薬局本店", row.getStoreName());
	}

	@Test
	public void firstCodeThatIsNotJahisIsNotCounted() throws Exception {
		openScanner();
		// Counts dialogs already shown so the next check can prove that no new one appears.
		int dialogs = ShadowDialog.getShownDialogs().size();
		show("https://www.example.com/");
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
		SharedPreferences pref = Ui.context().getSharedPreferences("sumahona-pref", Context.MODE_PRIVATE);
		// The non-JAHIS code leaves the QRCurrent preference at "0", so the following JAHIS code
		// still counts as the first.
		assertEquals("0", pref.getString("QRCurrent", ""));
		show(Prescriptions.JAHIS);
		assertEquals("1枚目を読み込みました。", title());
		assertEquals(Prescriptions.JAHIS, pref.getString("QRContents", ""));
	}

	@Test
	public void reiwaDateIsRegisteredAndShown() {
		Ui.open(MainActivity.class);
		Ui.context().getSharedPreferences("sumahona-pref", Context.MODE_PRIVATE).edit()
				.putString("QRContents", Prescriptions.JAHIS.replace("5,20261201", "5,R060415")).commit();
		Activity read = Ui.open(NewQRPhActivity.class).get();
		Ui.tap(read, "登録");
		assertEquals(Arrays.asList("2024-04-15"), Ui.column("select ChouzaiDate from ttPh"));
		Activity detail = Ui.open(new Intent(Ui.context(), jp.co.welnerel.sumahona.LstPh.PhActivity.class)
				.putExtra("PhID", Integer.parseInt(Ui.column("select PhID from ttPh").get(0)))).get();
		assertEquals(Arrays.asList("調剤日", "2024/04/15"), Ui.texts(detail.findViewById(R.id.qrph_list)).subList(0, 2));
	}

	@Test
	public void touchingThePreviewFocusesAgain() throws Exception {
		openScanner();
		// Clears the pending focus request so the next assertion passes only if the touch asks for
		// focus again.
		camera.cancelAutoFocus();
		scanner.findViewById(R.id.camera_surface).performClick();
		assertTrue(shadowOf(camera).hasRequestedAutoFocus());
	}

	@Test
	public void readPrescriptionIsDrawnPanelByPanel() {
		Ui.open(MainActivity.class);
		Ui.context().getSharedPreferences("sumahona-pref", Context.MODE_PRIVATE).edit().putString("QRContents", Prescriptions.JAHIS).commit();
		Activity read = Ui.open(NewQRPhActivity.class).get();
		assertEquals(Prescriptions.JAHIS_DRAWN, Ui.texts(read.findViewById(R.id.qrph_list)));
		Ui.tap(read, "戻る");
		assertEquals(MainActivity.class.getName(), Ui.next(read).getComponent().getClassName());
		// Going back from the read screen without registering stores nothing.
		assertEquals(0, Ui.column("select PhID from ttPh").size());
	}
}
