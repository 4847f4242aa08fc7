/*
 * Robolectric tests, in a Japanese locale, for the calendar screen opened from the main menu. The
 * helpers walk the view tree by child position. The calendar's first child is a header with the
 * previous arrow, the title and the next arrow at indexes 0, 1 and 2. Day cells are found by their
 * number text. Data is seeded for the current month, so the checks hold whatever day the tests
 * run.
 */
package jp.co.welnerel.sumahona.Calendar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.welnerel.sumahona.ConPh2;
import jp.co.welnerel.sumahona.LstPh.PhActivity;
import jp.co.welnerel.sumahona.MainActivity;
import jp.co.welnerel.sumahona.Prescriptions;
import jp.co.welnerel.sumahona.R;
import jp.co.welnerel.sumahona.Ui;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ja")
public class CalendarTest {

	/**
	 * Background colour expected on days that have a prescription.
	 */
	private static final int SHADED = Color.parseColor("#E0D0C9");

	private static Activity openCalendar() {
		Activity main = Ui.open(MainActivity.class).get();
		Ui.tap(main, "カレンダー");
		return Ui.open(Ui.next(main)).get();
	}

	private static View calendar(Activity screen) {
		return screen.findViewById(R.id.Calendar1);
	}

	private static String title(Activity screen) {
		// The title sits at index 1 of the header, between the two arrows, so the lookup breaks if
		// that layout order changes.
		return ((TextView) ((ViewGroup) ((ViewGroup) calendar(screen)).getChildAt(0)).getChildAt(1)).getText().toString();
	}

	/** The previous (0) or next (2) arrow beside the title. */
	private static void arrow(Activity screen, int which) {
		((ViewGroup) ((ViewGroup) calendar(screen)).getChildAt(0)).getChildAt(which).performClick();
		// Lets the click's queued work finish before the title is read.
		Ui.idle();
	}

	private static TextView day(Activity screen, int day) {
		return (TextView) Ui.find(calendar(screen), String.valueOf(day));
	}

	/**
	 * Assumes every cell background is a ColorDrawable; any other drawable makes the cast throw.
	 */
	private static int background(TextView cell) {
		return ((ColorDrawable) cell.getBackground()).getColor();
	}

	private static List<String> listed(Activity screen) {
		ListView list = (ListView) screen.findViewById(R.id.listView1);
		List<String> out = new ArrayList<>();
		for (int i = 0; i < list.getCount(); i++) {
			// Rows are identified by store name only.
			out.add(((ConPh2) list.getItemAtPosition(i)).getStoreName());
		}
		return out;
	}

	@Test
	public void monthShowsItsPrescriptionsByDayAndFamily() {
		Ui.open(MainActivity.class);
		int hanako = Prescriptions.member("花子");
		LocalDate today = LocalDate.now();
		// The year followed by the zero-padded month and a dash, so appending "03" gives the ISO
		// date of day 3 of this month.
		String month = String.format("%d-%02d-", today.getYear(), today.getMonthValue());
		Prescriptions.store(1, month + "03", "本店", 2, "HANDOTC01", 0);
		int later = Prescriptions.store(hanako, month + "17", "梅田店", 2, "HANDOTC01", 0);
		// Same day number in the previous month; it must neither shade day 17 nor appear in the
		// list.
		Prescriptions.store(hanako, today.minusMonths(1).withDayOfMonth(17).toString(), "先月の店", 2, "HANDOTC01", 0);

		Activity screen = openCalendar();
		assertEquals(today.getYear() + "年" + today.getMonthValue() + "月", title(screen));
		// Today's number is drawn in red.
		assertEquals(Color.RED, day(screen, today.getDayOfMonth()).getCurrentTextColor());
		assertEquals(SHADED, background(day(screen, 3)));
		assertEquals(SHADED, background(day(screen, 17)));
		assertEquals(Color.TRANSPARENT, background(day(screen, 10)));
		// The month's prescriptions are listed in day order, without the previous month's.
		assertEquals(Arrays.asList("本店", "梅田店"), listed(screen));

		// Clicking a day narrows the list to that day, while the shading for other days stays.
		day(screen, 17).performClick();
		assertEquals(Arrays.asList("梅田店"), listed(screen));
		assertEquals(SHADED, background(day(screen, 3)));
		shadowOf((ListView) screen.findViewById(R.id.listView1)).performItemClick(0);
		android.content.Intent open = Ui.next(screen);
		assertEquals(PhActivity.class.getName(), open.getComponent().getClassName());
		// The opened screen receives the id returned when the day-17 prescription was stored.
		assertEquals(later, open.getIntExtra("PhID", 0));

		screen = openCalendar();
		Ui.tap(screen, "家族");
		// Choosing entry 1 and pressing OK filters both the list and the shading by family member:
		// day 17, which belongs to the other member, loses its shade.
		Ui.choose(1);
		Ui.press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(Arrays.asList("本店"), listed(screen));
		assertEquals(Color.TRANSPARENT, background(day(screen, 17)));
		Ui.tap(screen, "家族");
		Ui.choose(2);
		// Cancelling after choosing entry 2 must not replace the saved filter. Opening the dialog
		// again and pressing OK without a new choice keeps the earlier result.
		Ui.press(AlertDialog.BUTTON_NEGATIVE);
		Ui.tap(screen, "家族");
		Ui.press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(Arrays.asList("本店"), listed(screen));
	}

	@Test
	@Config(qualifiers = "ja-xhdpi")
	public void labelsAreScaledOnceOnADenseScreen() {
		Activity screen = openCalendar();
		// 12sp and 14sp at density 2
		assertEquals(24f, day(screen, 1).getTextSize(), 0.01f);
		// Scaling twice would give 48 and 56 pixels instead.
		assertEquals(28f, ((TextView) Ui.find(calendar(screen), title(screen))).getTextSize(), 0.01f);
	}

	@Test
	public void arrowsMoveAcrossTheYearsEnd() {
		Activity screen = openCalendar();
		LocalDate today = LocalDate.now();
		// Clicks next 13 minus the current month times; from November that is two clicks, through
		// December to January of the next year.
		for (int m = today.getMonthValue(); m <= 12; m++) {
			arrow(screen, 2);
		}
		assertEquals((today.getYear() + 1) + "年1月", title(screen));
		// Going back from January crosses to December of the current year.
		arrow(screen, 0);
		assertEquals(today.getYear() + "年12月", title(screen));
		arrow(screen, 0);
		assertEquals(today.getYear() + "年11月", title(screen));
	}
}
