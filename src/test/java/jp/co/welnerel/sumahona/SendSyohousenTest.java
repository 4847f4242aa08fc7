/*
 * Sends prescription photos to a local server whose files live under RUN. Received orders appear
 * under receptions as directories named by phone number and an underscore, holding reception.txt
 * and the images, and test mails land in outbox. Each test first saves user information, since the
 * send screen refuses to work without it. It then picks a store and answers, adds photos through
 * gallery or camera results, and waits on dialog counts for the network work to finish. Phone
 * numbers built from System.nanoTime keep one test's receptions apart from those of earlier runs.
 */
package jp.co.welnerel.sumahona;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.Arrays;
import java.util.List;

/** Sends through the stand-in pharmacy server that Maven starts (stubs/server). */
@RunWith(RobolectricTestRunner.class)
public class SendSyohousenTest {

	/**
	 * The stub.dir system property, or target/stub-server when it is unset.
	 */
	private static final File RUN = new File(System.getProperty("stub.dir", "target/stub-server"));

	/** Information → user information, all four filled in and saved. */
	private static Activity fillUserData(String tel) {
		Activity main = Ui.open(MainActivity.class).get();
		Ui.tap(main, "情報・設定");
		Activity info = Ui.open(Ui.next(main)).get();
		Ui.tap(info, "利用者情報");
		Activity user = Ui.open(Ui.next(info)).get();
		// The four fields are set directly on their EditTexts before saving.
		int[] fields = {R.id.editText1, R.id.editText2, R.id.editText3, R.id.editText4};
		String[] values = {"山田花子", "やまだはなこ", tel, "hanako@example.com"};
		for (int i = 0; i < 4; i++) {
			((EditText) user.findViewById(fields[i])).setText(values[i]);
		}
		Ui.tap(user, "保存");
		return main;
	}

	private static Activity openSend(Activity main) {
		Ui.tap(main, "処方せん送信");
		return Ui.open(Ui.next(main)).get();
	}

	/** Taps label, picks item index of its dialog, OK. */
	private static void pick(Activity screen, String label, int index) {
		Ui.tap(screen, label);
		Ui.choose(index);
		Ui.press(AlertDialog.BUTTON_POSITIVE);
	}

	/** 写真を選択 → the device's gallery answers with a picture. */
	private static void addFromGallery(Activity screen, int color) {
		Ui.tap(screen, "写真を選択");
		Intent pick = Ui.next(screen);
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		Uri picture = Uri.parse("content://media/external/images/media/" + color);
		byte[] jpeg = Prescriptions.jpeg(color);
		shadowOf(screen.getContentResolver()).registerInputStreamSupplier(picture, () -> new ByteArrayInputStream(jpeg));
		shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
	}

	/** Taps label and waits for the outcome of the network call: the dialog after the progress. */
	private static void tapAndWait(Activity screen, String label) {
		// Two more dialogs are expected: the progress dialog and the result shown after it;
		// reaching that count means the call has finished.
		int shown = ShadowDialog.getShownDialogs().size() + 2;
		Ui.tap(screen, label);
		Ui.waitFor(() -> ShadowDialog.getShownDialogs().size() == shown);
	}

	private static void confirmAndWait() {
		int shown = ShadowDialog.getShownDialogs().size() + 2;
		Ui.press(AlertDialog.BUTTON_POSITIVE);
		Ui.waitFor(() -> ShadowDialog.getShownDialogs().size() == shown);
	}

	/** 送信 → the store check → OK → the photos go up; ends on the closing dialog. */
	private static void send(Activity screen) {
		tapAndWait(screen, "送信");
		assertEquals("処方せんを送信します。よろしいですか？", Ui.dialogMessage());
		int shown = ShadowDialog.getShownDialogs().size() + 2;
		Ui.press(AlertDialog.BUTTON_POSITIVE);
		// After confirming, the wait needs two more dialogs and also a top dialog that is not a
		// progress dialog, so the closing message is the one read next.
		Ui.waitFor(() -> ShadowDialog.getShownDialogs().size() == shown && !(Ui.dialog() instanceof android.app.ProgressDialog));
		assertEquals("メールアドレス宛に受付確認メールを送信しました。", Ui.dialogMessage());
	}

	private static File[] receptions(String tel) {
		File[] all = new File(RUN, "receptions").listFiles((dir, name) -> name.startsWith(tel + "_"));
		// listFiles gives null when the receptions directory does not exist yet, which is treated
		// as no receptions.
		return all == null ? new File[0] : all;
	}

	@Test
	public void sendWithTwoPhotosReachesThePharmacy() throws Exception {
		// nanoTime modulo 10^8 gives up to eight digits after the prefix, different on each run.
		String tel = "090" + System.nanoTime() % 100000000;
		Activity send = openSend(fillUserData(tel));
		assertTrue(Ui.texts(send.getWindow().getDecorView()).containsAll(Arrays.asList("山田花子", tel, "メール")));
		// Item 1 of the store picker is the store recorded later in the send history and sent as
		// StoreCode 0600000002.
		pick(send, "本店", 1);
		pick(send, "ジェネリック", 0);
		pick(send, "お薬の残り", 0);
		pick(send, "お薬手帳", 0);
		addFromGallery(send, 0xFF3366CC);
		addFromGallery(send, 0xFFCC3333);
		send(send);

		File[] received = receptions(tel);
		assertEquals(1, received.length);
		String reception = new String(Files.readAllBytes(new File(received[0], "reception.txt").toPath()), StandardCharsets.UTF_8);
		assertTrue(reception, reception.contains("Namae=山田花子\n") && reception.contains("StoreCode=0600000002\n")
				&& reception.contains("Kouhatsu=希望\n") && reception.contains("UploadFileCount=2\n"));
		assertTrue(new File(received[0], "image1.jpg").length() > 0);
		assertTrue(new File(received[0], "image2.jpg").length() > 0);
		assertEquals(Arrays.asList("梅田店|メール"), Ui.column("select StoreName||'|'||RenrakuHouhou from ttSendRireki"));
		Ui.press(AlertDialog.BUTTON_POSITIVE);
		assertTrue(send.isFinishing());
	}

	@Test
	public void secondSendKeepsTheStoreAndHistoryIsNewestFirst() throws Exception {
		String tel = "070" + System.nanoTime() % 100000000;
		Activity main = fillUserData(tel);
		// Fixes the device clock so the history shows known send times.
		SystemClock.setCurrentTimeMillis(ZonedDateTime.of(2026, 12, 9, 18, 40, 12, 0, ZoneId.of("Asia/Tokyo")).toInstant().toEpochMilli());
		Activity send = openSend(main);
		pick(send, "本店", 1);
		pick(send, "ジェネリック", 0);
		pick(send, "お薬の残り", 0);
		pick(send, "お薬手帳", 0);
		addFromGallery(send, 0xFF3366CC);
		send(send);
		Ui.press(AlertDialog.BUTTON_POSITIVE);

		SystemClock.setCurrentTimeMillis(ZonedDateTime.of(2026, 12, 10, 9, 5, 3, 0, ZoneId.of("Asia/Tokyo")).toInstant().toEpochMilli());
		send = openSend(main);
		// On the second send the store picked last time is already shown, and confirming it keeps
		// it; ジェネリック is not picked again, yet the send goes through.
		Ui.tap(send, "梅田店");
		Ui.press(AlertDialog.BUTTON_POSITIVE);
		pick(send, "お薬の残り", 0);
		pick(send, "お薬手帳", 0);
		addFromGallery(send, 0xFF3366CC);
		send(send);
		for (File reception : receptions(tel)) {
			assertTrue(new String(Files.readAllBytes(new File(reception, "reception.txt").toPath()), StandardCharsets.UTF_8)
					.contains("StoreCode=0600000002\n"));
		}
		// Exactly two receptions for this number, both to the same store.
		assertEquals(2, receptions(tel).length);

		Ui.tap(main, "情報・設定");
		Activity info = Ui.open(Ui.next(main)).get();
		Ui.tap(info, "送信履歴");
		ListView history = (ListView) Ui.open(Ui.next(info)).get().findViewById(R.id.listView1);
		// History is newest first, shown with zero-padded time after a full-width space.
		assertEquals("2026/12/10　09:05:03", Ui.texts(history.getAdapter().getView(0, null, history)).get(0));
		assertEquals("2026/12/09　18:40:12", Ui.texts(history.getAdapter().getView(1, null, history)).get(0));
	}

	@Test
	public void stoppedStoreGetsNothing() {
		String tel = "080" + System.nanoTime() % 100000000;
		Activity send = openSend(fillUserData(tel));
		// Store item 3 is one that has stopped taking prescriptions; the refusal comes after the
		// network check, so tapAndWait is used.
		pick(send, "本店", 3);
		pick(send, "ジェネリック", 1);
		pick(send, "お薬の残り", 1);
		pick(send, "お薬手帳", 1);
		addFromGallery(send, 0xFF3366CC);
		tapAndWait(send, "送信");
		assertTrue(Ui.dialogMessage().startsWith("選択の店舗は、現在、アプリからの処方せんの受付を停止しております。"));
		assertEquals(0, receptions(tel).length);
		// A refused send leaves no reception and no history row.
		assertEquals(0, Ui.column("select SendRirekiID from ttSendRireki").size());
	}

	@Test
	public void missingUserDataOrChoiceIsRefused() {
		Activity main = Ui.open(MainActivity.class).get();
		Activity send = openSend(main);
		// Without user information the send screen shows this message, and OK closes it.
		assertEquals("まず設定画面で利用者情報を全て入力してください。", Ui.dialogMessage());
		Ui.press(AlertDialog.BUTTON_POSITIVE);
		assertTrue(send.isFinishing());

		send = openSend(fillUserData("0700000000"));
		// Choices are checked before photos, starting with ジェネリック.
		Ui.tap(send, "送信");
		assertEquals("ジェネリックを選択してください。", Ui.dialogMessage());
		pick(send, "ジェネリック", 0);
		pick(send, "お薬の残り", 0);
		pick(send, "お薬手帳", 0);
		Ui.tap(send, "送信");
		assertEquals("処方せんの写真を追加してください。", Ui.dialogMessage());
		Ui.press(AlertDialog.BUTTON_POSITIVE);
		addFromGallery(send, 0xFF3366CC);
		Ui.tap(send, "写真を選択");
		// The picker's intent is taken but no result is returned, so nothing is added by this tap.
		Ui.next(send);
		android.view.ViewGroup photos = (android.view.ViewGroup) send.findViewById(R.id.images_list);
		photos.getChildAt(0).findViewById(R.id.row_imageView).performClick();
		Ui.press(AlertDialog.BUTTON_POSITIVE);
		// The photo list keeps one child even with no photos, as the next message confirms, so a
		// count of 1 here means the picked photo was removed.
		assertEquals(1, photos.getChildCount());
		Ui.tap(send, "送信");
		assertEquals("処方せんの写真を追加してください。", Ui.dialogMessage());
	}

	@Test
	public void unreadablePickAddsNothingAndCaptureSurvivesRecreation() {
		Activity main = fillUserData("0600000000");
		Ui.tap(main, "処方せん送信");
		ActivityController<SendSyohousenActivity> send = Ui.open(Ui.next(main));
		Ui.tap(send.get(), "写真を選択");
		// The file does not exist, so the pick adds no photo and the list keeps only its one
		// child.
		shadowOf(send.get()).receiveResult(Ui.next(send.get()), Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(new File(RUN, "gone.jpg"))));
		assertEquals(1, ((ViewGroup) send.get().findViewById(R.id.images_list)).getChildCount());

		// the app is recreated while the camera app is in front
		Ui.tap(send.get(), "写真を撮る");
		ShadowActivity.IntentForResult capture = shadowOf(send.get()).getNextStartedActivityForResult();
		Uri out = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// Recreating between starting the capture and getting its result checks that the output
		// URI outlives the activity instance.
		send.recreate();
		byte[] jpeg = Prescriptions.jpeg(0xFFCC3333);
		shadowOf(send.get().getContentResolver()).registerInputStreamSupplier(out, () -> new ByteArrayInputStream(jpeg));
		// The result is sent to the new instance with the original request code; the second child
		// shows the captured photo was added.
		shadowOf(send.get()).callOnActivityResult(capture.requestCode, Activity.RESULT_OK, null);
		assertEquals(2, ((ViewGroup) send.get().findViewById(R.id.images_list)).getChildCount());
	}

	@Test
	public void testMailReachesTheOutbox() throws Exception {
		String tel = "060" + System.nanoTime() % 100000000;
		Activity main = fillUserData(tel);
		Ui.tap(main, "情報・設定");
		Activity info = Ui.open(Ui.next(main)).get();
		Ui.tap(info, "メール受信のテスト");
		confirmAndWait();
		assertEquals("送信完了", shadowOf(Ui.dialog()).getTitle().toString());
		boolean found = false;
		// Every mail in outbox is searched, since mails from other tests or runs may be there too.
		for (File mail : new File(RUN, "outbox").listFiles()) {
			List<String> lines = Files.readAllLines(mail.toPath(), StandardCharsets.UTF_8);
			found |= lines.contains("To: hanako@example.com") && lines.contains("TEL: " + tel)
					&& lines.contains("山田花子（やまだはなこ）様");
		}
		assertTrue(found);
	}

	@Test
	public void unreachableServerShowsTheErrorDialog() throws Exception {
		// The server's hosts file is rewritten to point at an address where nothing listens, and
		// restored in finally even when a step fails.
		File hosts = new File(RUN, "hosts");
		byte[] saved = Files.readAllBytes(hosts.toPath());
		Activity info;
		try {
			// the host names now lead to an address where nothing listens
			Files.write(hosts.toPath(), new String(saved, StandardCharsets.US_ASCII).replace("127.0.0.1", "127.0.0.2")
					.getBytes(StandardCharsets.US_ASCII));
			Activity main = fillUserData("0500000000");
			Ui.tap(main, "情報・設定");
			info = Ui.open(Ui.next(main)).get();
			Ui.tap(info, "メール受信のテスト");
			confirmAndWait();
		} finally {
			Files.write(hosts.toPath(), saved);
		}
		// The failed connection ends on a dialog titled エラー with a non-empty message.
		assertEquals("エラー", shadowOf(Ui.dialog()).getTitle().toString());
		assertFalse(Ui.dialogMessage().isEmpty());
	}
}
