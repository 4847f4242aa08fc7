/*
 * Robolectric tests that reach the backup screen through the app's own menus and check backup,
 * restore and unlink results through the database. openLinked gives each test a linked screen and
 * checks the shown account name. transfer drives one confirmed transfer and waits for its outcome
 * dialog, and familyNames reads the family list. Before each test, a system property is pointed at
 * a fresh temporary folder.
 */
package jp.co.welnerel.sumahona;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import jp.co.welnerel.sumahona.Family.LstFamilyActivity;

@RunWith(RobolectricTestRunner.class)
public class BackupActivityTest {

	@Rule
	public TemporaryFolder dropbox = new TemporaryFolder();

	@Before
	public void dropboxFolder() {
		// TemporaryFolder gives each test its own empty folder, so a backup made in one test is
		// not visible to another.
		System.setProperty("dropbox.stand-in.dir", dropbox.getRoot().getPath());
	}

	/** Main menu → information → backup → link, through the Dropbox sign-in. */
	private ActivityController<BackupActivity> openLinked() {
		// The activity started by the link button must already be finishing once opened. The pause
		// and resume then run onResume, which saves the token. Because the name is filled on a
		// background thread, the test waits for it.
		Activity main = Ui.open(MainActivity.class).get();
		Ui.tap(main, "情報・設定");
		Activity info = Ui.open(Ui.next(main)).get();
		Ui.tap(info, "バックアップ");
		ActivityController<BackupActivity> backup = Ui.open(Ui.next(info));
		Ui.tap(backup.get(), "Dropboxと連携する");
		assertTrue(Ui.open(Ui.next(backup.get())).get().isFinishing());
		backup.pause().resume();
		TextView user = (TextView) backup.get().findViewById(R.id.backup_dropbox_username);
		Ui.waitFor(() -> user.getText().length() > 0);
		// The linked account's display name is expected to equal the user.name system property.
		assertEquals(System.getProperty("user.name"), user.getText().toString());
		return backup;
	}

	private void transfer(Activity backup, String button) {
		// the confirmation, the progress, then the outcome
		int shown = ShadowDialog.getShownDialogs().size() + 3;
		Ui.tap(backup, button);
		Ui.press(AlertDialog.BUTTON_POSITIVE);
		Ui.waitFor(() -> ShadowDialog.getShownDialogs().size() == shown);
	}

	private static String familyNames() {
		ListView list = (ListView) Ui.open(LstFamilyActivity.class).get().findViewById(R.id.listView1);
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < list.getCount(); i++) {
			// Names are joined by single spaces and trimmed, so a list with two members yields
			// "自分" followed by a space and the second name.
			names.append(((jp.co.welnerel.sumahona.ConFamily) list.getItemAtPosition(i)).getName()).append(' ');
		}
		return names.toString().trim();
	}

	@Test
	public void backedUpMemberComesBackAfterRestore() {
		ActivityController<BackupActivity> backup = openLinked();
		// onResume must have stored the token by now.
		assertFalse(Ui.context().getSharedPreferences("sumahona-pref", Context.MODE_PRIVATE).getString("DropboxAccessToken", "").isEmpty());
		Activity add = Ui.open(jp.co.welnerel.sumahona.Family.NewFamilyActivity.class).get();
		Ui.tap(add, "名前");
		Ui.type("花子");
		Ui.tap(add, "保存");
		assertEquals("自分 花子", familyNames());

		transfer(backup.get(), "バックアップ");
		assertEquals("データをバックアップしました。", Ui.dialogMessage());

		// Deletes the member with plain SQL, bypassing the app, so only the restore can bring it
		// back.
		Ui.context().openOrCreateDatabase("sumahona", 0, null).execSQL("delete from ttFamily where Name='花子'");
		assertEquals("自分", familyNames());

		transfer(backup.get(), "復元");
		assertEquals("データを復元しました。", Ui.dialogMessage());
		assertEquals("自分 花子", familyNames());

		// Unlinking must swap the layouts back and remove the stored token.
		Ui.tap(backup.get(), "連携を解除する");
		assertEquals(View.VISIBLE, backup.get().findViewById(R.id.backup_dropbox).getVisibility());
		assertEquals(View.GONE, backup.get().findViewById(R.id.backup_dropbox_linked).getVisibility());
		assertEquals("", Ui.context().getSharedPreferences("sumahona-pref", Context.MODE_PRIVATE).getString("DropboxAccessToken", ""));
	}

	@Test
	public void restoreWithoutBackupFailsAndKeepsTheDatabase() {
		ActivityController<BackupActivity> backup = openLinked();
		transfer(backup.get(), "復元");
		assertEquals("復元に失敗しました。", Ui.dialogMessage());
		// The failed download must leave the table with just the default member row.
		assertEquals(Arrays.asList("自分"), Ui.column("select Name from ttFamily"));
	}
}
