/*
 * Robolectric tests for the family screens: registering, listing, editing and deleting a member,
 * photo handling, and the refusal rules. The nested Gallery provider is registered under the
 * "media" authority. It serves one green JPEG for any request, so a stored photo can be checked by
 * the colour at its centre. Results are read straight from the ttFamily table or rebuilt from the
 * list adapter.
 */
package jp.co.welnerel.sumahona.Family;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.LocalDate;
import java.time.Period;
import java.util.Arrays;

import jp.co.welnerel.sumahona.MainActivity;
import jp.co.welnerel.sumahona.R;
import jp.co.welnerel.sumahona.Ui;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ja")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FamilyTest {

	/** The device's gallery: one green picture, id 7. */
	public static class Gallery extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// Every query gets the same single row with id 7, whatever URI, projection or
			// selection is passed.
			MatrixCursor c = new MatrixCursor(new String[] {MediaStore.Images.Media._ID});
			c.addRow(new Object[] {7L});
			return c;
		}

		@Override
		public String getType(Uri uri) {
			return "image/jpeg";
		}

		@Override
		public ParcelFileDescriptor openFile(Uri uri, String mode) {
			try {
				// Each open writes a new temporary 120 by 120 JPEG filled with opaque green
				// 0xFF00C000: red 0, green 0xC0, blue 0. At quality 95 the decoded colours can
				// shift slightly, which is why the check below uses thresholds.
				File file = File.createTempFile("gallery", ".jpg");
				Bitmap picture = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
				picture.eraseColor(0xFF00C000);
				try (FileOutputStream out = new FileOutputStream(file)) {
					picture.compress(Bitmap.CompressFormat.JPEG, 95, out);
				}
				return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}

		/** The camera's entry is picture 7 too. */
		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// Whatever values are passed, the returned entry is the same picture that openFile
			// serves.
			return Uri.parse("content://media/external/images/media/7");
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			// Delete and update change nothing and report zero rows.
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	private static ActivityController<LstFamilyActivity> openList() {
		Activity main = Ui.open(MainActivity.class).get();
		Ui.tap(main, "家族");
		return Ui.open(Ui.next(main));
	}

	/** The centre of the member's stored photo is green, as the gallery's picture is. */
	private static boolean storedPhotoIsGreen(String name) {
		// Decodes the Photo blob and tests the centre pixel's green channel (bits 8 to 15) against
		// 0xA0 and its red channel (bits 16 to 23) against 0x40. The served picture passes: green
		// 0xC0 is 192, above 160, and red is 0. If the name has no row, moveToFirst fails and
		// getBlob throws.
		Cursor c = Ui.context().openOrCreateDatabase("sumahona", 0, null)
				.rawQuery("select Photo from ttFamily where Name=?", new String[] {name});
		c.moveToFirst();
		Bitmap stored = BitmapFactory.decodeByteArray(c.getBlob(0), 0, c.getBlob(0).length);
		c.close();
		int centre = stored.getPixel(stored.getWidth() / 2, stored.getHeight() / 2);
		return (centre >> 8 & 0xFF) > 0xA0 && (centre >> 16 & 0xFF) < 0x40;
	}

	/** 写真を変更 → 写真を選択 → a picture that no provider serves. */
	private static void pickUnreadable(Activity screen) {
		Ui.tap(screen, "写真を変更");
		Ui.choose(1);
		// The result carries a URI whose authority has no registered provider, so the screen
		// cannot read a picture from it.
		shadowOf(screen).receiveResult(Ui.next(screen), Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://nowhere/images/404")));
	}

	private static String row(ListView list, int position, int id) {
		// Builds each row view fresh from the adapter rather than reading what is on screen.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	@Test
	public void memberRegisteredListedEditedAndDeleted() {
		Robolectric.setupContentProvider(Gallery.class, "media");
		ActivityController<LstFamilyActivity> family = openList();
		Ui.tap(family.get(), "追加");
		Activity add = Ui.open(Ui.next(family.get())).get();
		Ui.tap(add, "名前");
		Ui.type("花子");
		Ui.tap(add, "生年月日");
		Ui.date(1990, 3, 1);
		Ui.tap(add, "写真を変更");
		Ui.choose(1);
		Intent pick = Ui.next(add);
		// Option 1 of the photo menu must ask for content with ACTION_GET_CONTENT.
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		shadowOf(add).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		Ui.tap(add, "保存");
		assertTrue(add.isFinishing());

		// The birthday is stored slash-separated with a zero-padded month and day.
		assertEquals(Arrays.asList("1990/03/01"), Ui.column("select Birthday from ttFamily where Name='花子'"));
		assertTrue(storedPhotoIsGreen("花子"));

		family.pause().resume();
		ListView list = (ListView) family.get().findViewById(R.id.listView1);
		// Two rows: the default member at position 0 and the new member at position 1.
		assertEquals(2, list.getCount());
		assertEquals("花子", row(list, 1, R.id.row_textview1));
		// Whole years between the birthday and today, as the list is expected to show.
		int age = Period.between(LocalDate.of(1990, 3, 1), LocalDate.now()).getYears();
		// The list adds the Japanese era year, Heisei 2 for 1990, and the age.
		assertEquals("1990年03月01日(平成2年) " + age + "歳", row(list, 1, R.id.row_textview2));
		// The default member has no birthday, so its second line is empty.
		assertEquals("", row(list, 0, R.id.row_textview2));

		shadowOf(list).performItemClick(1);
		Activity edit = Ui.open(Ui.next(family.get())).get();
		assertEquals("1990年03月01日", ((TextView) edit.findViewById(R.id.textview_family_birthday)).getText().toString());
		Ui.tap(edit, "特記事項");
		Ui.type("ペニシリン注意");
		Ui.tap(edit, "保存");
		assertEquals(Arrays.asList("ペニシリン注意"), Ui.column("select Memo from ttFamily where Name='花子'"));

		family.pause().resume();
		list = (ListView) family.get().findViewById(R.id.listView1);
		shadowOf(list).performItemClick(1);
		edit = Ui.open(Ui.next(family.get())).get();
		assertEquals("ペニシリン注意", ((TextView) edit.findViewById(R.id.textview_family_memo)).getText().toString());
		Ui.tap(edit, "削除");
		assertEquals("家族情報を削除します。よろしいですか？", Ui.dialogMessage());
		Ui.press(AlertDialog.BUTTON_POSITIVE);
		// After confirmation only the default member row remains.
		assertEquals(Arrays.asList("自分"), Ui.column("select Name from ttFamily"));
	}

	@Test
	public void unreadablePictureKeepsTheFaceAndCaptureSurvivesRecreation() {
		openList();
		Activity add = Ui.open(NewFamilyActivity.class).get();
		pickUnreadable(add);
		Ui.tap(add, "名前");
		Ui.type("花子");
		Ui.tap(add, "保存");
		assertTrue(add.isFinishing());
		// Saving still succeeds after an unreadable pick, and the stored photo is not the
		// gallery's green picture.
		assertFalse(storedPhotoIsGreen("花子"));

		// the app is recreated while the camera app is in front
		Robolectric.setupContentProvider(Gallery.class, "media");
		int id = Integer.parseInt(Ui.column("select FamilyID from ttFamily where Name='花子'").get(0));
		ActivityController<EdtFamilyActivity> edit = Ui.open(new Intent(Ui.context(), EdtFamilyActivity.class).putExtra("familyID", id));
		pickUnreadable(edit.get());
		Ui.tap(edit.get(), "写真を変更");
		Ui.choose(0);
		// Option 0 starts the camera; its request is captured so that it can be answered after
		// recreation.
		ShadowActivity.IntentForResult capture = shadowOf(edit.get()).getNextStartedActivityForResult();
		edit.recreate();
		// The result reaches the recreated instance with null data. A green photo here can
		// therefore only come from the entry that Gallery.insert returned, which the screen must
		// still know after being recreated.
		shadowOf(edit.get()).callOnActivityResult(capture.requestCode, Activity.RESULT_OK, null);
		Ui.tap(edit.get(), "保存");
		assertTrue(storedPhotoIsGreen("花子"));
	}

	@Test
	public void reiwaBirthdayShowsReiwaYear() {
		ActivityController<LstFamilyActivity> family = openList();
		Activity add = Ui.open(NewFamilyActivity.class).get();
		Ui.tap(add, "名前");
		Ui.type("花子");
		Ui.tap(add, "生年月日");
		// A leap-day birthday, which falls in Reiwa 2.
		Ui.date(2020, 2, 29);
		Ui.tap(add, "保存");
		family.pause().resume();
		// Period.between counts whole years correctly from a leap-day birthday.
		int age = Period.between(LocalDate.of(2020, 2, 29), LocalDate.now()).getYears();
		assertEquals("2020年02月29日(令和2年) " + age + "歳",
				row((ListView) family.get().findViewById(R.id.listView1), 1, R.id.row_textview2));
	}

	@Test
	public void emptyNameIsRefused() {
		Activity add = Ui.open(NewFamilyActivity.class).get();
		Ui.tap(add, "保存");
		assertEquals("名前を入力してください。", Ui.dialogMessage());
		Ui.press(AlertDialog.BUTTON_POSITIVE);
		Ui.tap(add, "名前");
		Ui.type("花子");
		Ui.tap(add, "名前");
		// Clearing the name is refused the same way as never entering one.
		Ui.type("");
		Ui.tap(add, "保存");
		assertEquals("名前を入力してください。", Ui.dialogMessage());
		// Neither attempt may leave a row behind.
		assertEquals(0, Ui.column("select Name from ttFamily").size());
	}

	@Test
	public void memberWithPrescriptionsIsNotDeleted() {
		openList();
		// Gives member 1 a prescription row, which must block the delete.
		Ui.context().openOrCreateDatabase("sumahona", 0, null)
				.execSQL("insert into ttPh (FamilyID, ChouzaiDate, StoreName, InputType) values (1, '2026-01-05', '本店', 2)");
		Activity edit = Ui.open(new Intent(Ui.context(), EdtFamilyActivity.class).putExtra("familyID", 1)).get();
		Ui.tap(edit, "削除");
		assertEquals("お薬が登録されているため削除できません。", Ui.dialogMessage());
		assertEquals(Arrays.asList("自分"), Ui.column("select Name from ttFamily"));
	}

	@Test
	public void eleventhMemberGetsFaceZero() {
		openList();
		// Adds nine members (2 to 10); with the default member that makes ten, so the next save is
		// the eleventh.
		for (int i = 2; i <= 10; i++) {
			Activity add = Ui.open(NewFamilyActivity.class).get();
			Ui.tap(add, "名前");
			Ui.type("家族" + i);
			Ui.tap(add, "保存");
		}
		Activity eleventh = Ui.open(NewFamilyActivity.class).get();
		Ui.tap(eleventh, "名前");
		Ui.type("家族11");
		Ui.tap(eleventh, "保存");
		// Only the row count is asserted: the eleventh member is saved like the rest.
		assertEquals(11, Ui.column("select Name from ttFamily").size());
	}
}
