package jp.co.welnerel.sumahona;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** What a person does on the screens: tap a labelled view, answer a dialog, follow an intent. */
public final class Ui {

	private Ui() {
	}

	public static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** The first view below root whose text is exactly text. */
	public static View find(View root, String text) {
		if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View v = find(((ViewGroup) root).getChildAt(i), text);
				if (v != null) {
					return v;
				}
			}
		}
		return null;
	}

	/** The texts of the TextViews below root, in screen order. */
	public static List<String> texts(View root) {
		List<String> out = new ArrayList<>();
		if (root instanceof TextView) {
			out.add(((TextView) root).getText().toString());
		} else if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				out.addAll(texts(((ViewGroup) root).getChildAt(i)));
			}
		}
		return out;
	}

	public static void tap(Activity activity, String label) {
		View v = find(activity.getWindow().getDecorView(), label);
		assertNotNull("no view labelled " + label, v);
		// a finger on the text lands on the innermost view that takes taps
		while (!v.isClickable() && v.getParent() instanceof View) {
			v = (View) v.getParent();
		}
		v.performClick();
		idle();
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static AlertDialog dialog() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		return (AlertDialog) shown.get(shown.size() - 1);
	}

	public static String dialogMessage() {
		return shadowOf(dialog()).getMessage().toString();
	}

	/** Presses BUTTON_POSITIVE, BUTTON_NEGATIVE ... of the newest dialog. */
	public static void press(int which) {
		dialog().getButton(which).performClick();
		idle();
	}

	/** Picks an item of the newest list or single-choice dialog. */
	public static void choose(int index) {
		shadowOf(dialog()).clickOnItem(index);
		idle();
	}

	/** Types text into the newest input dialog and confirms it. */
	public static void type(String text) {
		((EditText) shadowOf(dialog()).getView()).setText(text);
		press(AlertDialog.BUTTON_POSITIVE);
	}

	/** Sets the newest date dialog (month 1 to 12) and confirms it. */
	public static void date(int year, int month, int day) {
		((DatePicker) shadowOf(dialog()).getView()).updateDate(year, month - 1, day);
		press(AlertDialog.BUTTON_POSITIVE);
	}

	public static Intent next(Activity activity) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertNotNull("no screen was started", intent);
		return intent;
	}

	/** Starts the screen that intent names, as Android would. */
	@SuppressWarnings("unchecked")
	public static <A extends Activity> ActivityController<A> open(Intent intent) {
		try {
			Class<A> cls = (Class<A>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(cls, intent).setup();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	public static <A extends Activity> ActivityController<A> open(Class<A> cls) {
		return Robolectric.buildActivity(cls, new Intent(context(), cls)).setup();
	}

	/** Runs the main looper until condition holds, for work done off the main thread. */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	public static List<String> column(String sql, String... args) {
		SQLiteDatabase db = new ConDB(context()).getReadableDatabase();
		Cursor c = db.rawQuery(sql, args);
		List<String> out = new ArrayList<>();
		while (c.moveToNext()) {
			out.add(c.getString(0));
		}
		c.close();
		db.close();
		return out;
	}
}
