/*
 * Checks DialogDatePicker, GeneralDateTimePicker and the LunarSolar conversions beneath them.
 * Pickers are turned to known solar dates, and the date string or solar array is read back. Tests
 * that depend on the clock read it just before and just after the dialog is shown and accept
 * either reading. A minute or day rolling over in between therefore cannot fail them.
 */
package com.eldevan.common.widget.datetimepicker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.eldevan.common.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The date pickers (J17, J18) and the lunar calendar they rest on. 2020 has a leap fourth month
 * (闰四月, from 2020-05-23); 2020-06-21 is the first day of the fifth month after it.
 */
@RunWith(RobolectricTestRunner.class)
public class DatePickerTest {
	private Activity activity;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	private static NumberPicker picker(View root, int id) {
		return (NumberPicker) root.findViewById(id);
	}

	/** Turns the pickers to a solar date as a user would. */
	private static void turnTo(View root, int year, int month, int day) {
		// Year, month and day are turned in that order, each firing its listener before the next
		// is set.
		for (int[] value : new int[][] { { R.id.year, year }, { R.id.month, month }, { R.id.day, day } }) {
			turn(root, value[0], value[1]);
		}
	}

	private static void turn(View root, int id, int value) {
		NumberPicker picker = picker(root, id);
		// The old value is read first so the listener gets the real from and to values.
		int old = picker.getValue();
		picker.setValue(value);
		// NumberPicker.setValue does not notify its listener, so the test calls it directly to
		// make the dialog react as it would to a user's turn.
		shadowOf(picker).getOnValueChangeListener().onValueChange(picker, old, value);
	}

	/** The clock is read just before and just after the dialog reads it; it may show either reading. */
	private static void assertShownAt(String format, Calendar before, Calendar after, String shown) {
		// %<t reuses the previous argument, so one Calendar fills every field of the pattern.
		List<String> readings = Arrays.asList(String.format(format, before), String.format(format, after));
		assertTrue(shown + " not in " + readings, readings.contains(shown));
	}

	@Test
	public void dialogSwitchesCalendarsAndHandsTheDate() {
		DialogDatePicker dialog = new DialogDatePicker(activity);
		List<String> dates = new ArrayList<String>();
		// The listener reads the public dateString field at the moment OK is pressed.
		dialog.setOnClickOKListener("完成", () -> dates.add(dialog.dateString));
		Calendar before = Calendar.getInstance();
		dialog.show(activity);
		Calendar after = Calendar.getInstance();
		View root = dialog.getWindow().getDecorView();
		// The picker values are rebuilt in the zero-padded form the clock pattern gives, so 2020,
		// 5, 3 becomes 2020-05-03.
		assertShownAt("%tY-%<tm-%<td", before, after, String.format("%d-%02d-%02d",
				picker(root, R.id.year).getValue(), picker(root, R.id.month).getValue(), picker(root, R.id.day).getValue()));
		Button ok = (Button) root.findViewById(R.id.btn_OK);
		assertEquals("完成", ok.getText().toString());

		turnTo(root, 2020, 5, 23);
		// Switching tabs re-expresses the same day: 2020-05-23 reads as the first day of the leap
		// month, and switching back gives the solar date unchanged.
		root.findViewById(R.id.tv_lunar).performClick();
		assertEquals("2020年闰四月初一", dialog.getDateString());
		root.findViewById(R.id.tv_solar).performClick();
		assertEquals("2020年5月23日", dialog.getDateString());

		turnTo(root, 2020, 6, 21);
		root.findViewById(R.id.tv_lunar).performClick();
		assertEquals("2020年五月初一", dialog.getDateString());
		// OK hands over the lunar string while the lunar tab is active.
		ok.performClick();
		assertEquals("[2020年五月初一]", dates.toString());
		root.findViewById(R.id.tv_solar).performClick();
		assertEquals("2020年6月21日", dialog.getDateString());

		root.findViewById(R.id.btn_cancel).performClick();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void lunarYearWheelKeepsTheMonthShown() {
		DialogDatePicker dialog = new DialogDatePicker(activity);
		dialog.show(activity);
		View root = dialog.getWindow().getDecorView();
		// 2023-06-18 is expected to read as the first day of the lunar fifth month.
		turnTo(root, 2023, 6, 18);
		root.findViewById(R.id.tv_lunar).performClick();
		assertEquals("2023年五月初一", dialog.getDateString());
		turn(root, R.id.year, 2024); // from a year with 闰二月 to one without
		assertEquals("2024年五月初一", dialog.getDateString());
		turn(root, R.id.year, 2020); // into a year with 闰四月 before the month
		assertEquals("2020年五月初一", dialog.getDateString());
		// In 2020 the month wheel's fifth entry is 闰四月, since the leap month sits right after the
		// fourth.
		turn(root, R.id.month, 5);
		assertEquals("2020年闰四月初一", dialog.getDateString());
		turn(root, R.id.year, 2021); // a leap month falls back to its plain month
		assertEquals("2021年四月初一", dialog.getDateString());

		dialog.dismiss(); // shown again, it starts on the solar tab
		dialog.show(activity);
		root = dialog.getWindow().getDecorView();
		// After reopening, the lunar tab again reflects only the date just turned to.
		turnTo(root, 2023, 6, 18);
		root.findViewById(R.id.tv_lunar).performClick();
		assertEquals("2023年五月初一", dialog.getDateString());
	}

	@Test
	public void dialogInTimeMode() {
		DialogDatePicker dialog = new DialogDatePicker(activity);
		dialog.setTypeForTime();
		Calendar before = Calendar.getInstance();
		dialog.show(activity);
		Calendar after = Calendar.getInstance();
		View root = dialog.getWindow().getDecorView();
		assertEquals(activity.getString(R.string.selectTime),
				((TextView) root.findViewById(R.id.tv_tipInfo)).getText().toString());
		// Time mode hides the calendar tabs and the year wheel.
		assertEquals(View.GONE, root.findViewById(R.id.linear_calendar).getVisibility());
		assertEquals(View.GONE, root.findViewById(R.id.year).getVisibility());
		// %tH:%<tM gives zero-padded 24-hour time, for example 08:05.
		assertShownAt("%tH:%<tM", before, after, dialog.getDateString());
	}

	@Test
	public void generalPickerGivesSolarDateInBothModesAndReportsChanges() {
		GeneralDateTimePicker general = new GeneralDateTimePicker(activity,
				Robolectric.buildAttributeSet().build());
		List<Integer> messages = new ArrayList<Integer>();
		general.setHandler(new Handler(Looper.getMainLooper(), msg -> messages.add(msg.what)));
		// Months are passed zero-based: 2020, 5, 21 comes back as the array 2020, 6, 21.
		general.setTypeForDate(2020, 5, 21);
		assertArrayEquals(new int[] { 2020, 6, 21 }, general.getSolarDateAarry());

		general.findViewById(R.id.title_lunar).performClick();
		// On the lunar title the fields read month 6 day 1, the fifth month shifted past the leap,
		// while the solar array stays 2020-06-21.
		assertEquals(6, general.getMonth());
		assertEquals(1, general.getDay());
		assertArrayEquals(new int[] { 2020, 6, 21 }, general.getSolarDateAarry());

		// On the lunar tab, month 5 in 2020 is the leap fourth month, so its first day maps to
		// solar 2020-05-23.
		turnTo(general, 2020, 5, 1);
		// The handler posts to the main looper, which must be idled before the messages list is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(messages.contains(GeneralDateTimePicker.DataChanged));
		assertArrayEquals(new int[] { 2020, 5, 23 }, general.getSolarDateAarry());
		// Returning to the solar tab keeps the chosen day.
		general.findViewById(R.id.title_solar).performClick();
		assertArrayEquals(new int[] { 2020, 5, 23 }, general.getSolarDateAarry());
	}

	@Test
	public void generalPickerInTimeMode() {
		GeneralDateTimePicker general = new GeneralDateTimePicker(activity,
				Robolectric.buildAttributeSet().build());
		general.setTypeForTime(8, 5, true);
		assertEquals(8, general.getHour());
		assertEquals(5, general.getMinute());
		assertEquals(View.GONE, general.findViewById(R.id.linear_title).getVisibility());
	}

	@Test
	public void generalPickerBuiltInCodeSwitchesModes() {
		// Built without attributes; going from time to date mode must leave one child in the
		// container, not one per mode.
		GeneralDateTimePicker general = new GeneralDateTimePicker(activity);
		general.setTypeForTime(8, 5, true);
		general.setTypeForDate(2020, 5, 21);
		// After the switch the date titles are visible again and the date is set with the same
		// zero-based month.
		assertEquals(1, ((ViewGroup) general.findViewById(R.id.containerForDateTime)).getChildCount());
		assertEquals(View.VISIBLE, general.findViewById(R.id.linear_title).getVisibility());
		assertArrayEquals(new int[] { 2020, 6, 21 }, general.getSolarDateAarry());
	}

	@Test
	public void lunarSolarOnKnownDates() {
		// Arrays read year, month, day and a leap flag; months after a leap are numbered one
		// higher, so in 2020 the fifth month is 6 while the leap fourth is 4 with the flag set.
		assertArrayEquals(new int[] { 2020, 1, 1, 0 }, LunarSolar.solarToLunar(2020, 1, 25));
		assertArrayEquals(new int[] { 2020, 4, 1, 1 }, LunarSolar.solarToLunar(2020, 5, 23));
		assertArrayEquals(new int[] { 2020, 6, 1, 0 }, LunarSolar.solarToLunar(2020, 6, 21));
		// The same day is reached as plain month 5 or as month 4 with the leap flag.
		assertArrayEquals(new int[] { 2020, 5, 23 }, LunarSolar.lunarToSolar(2020, 5, 1, false));
		assertArrayEquals(new int[] { 2020, 5, 23 }, LunarSolar.lunarToSolar(2020, 4, 1, true));
		assertArrayEquals(new int[] { 2020, 6, 21 }, LunarSolar.lunarToSolar(2020, 6, 1, false));
		// 冬月十一 of 1900, which has a leap eighth month before it
		assertArrayEquals(new int[] { 1900, 12, 11, 0 }, LunarSolar.solarToLunar(1901, 1, 1));
		// 2033 has its leap month (闰十一月) late in the year
		int[] lunar = LunarSolar.solarToLunar(2034, 1, 20);
		// With the shifted numbering, a month after 闰十一月 is 13, and it converts back to the same
		// solar date.
		assertEquals(13, lunar[1]);
		assertArrayEquals(new int[] { 2034, 1, 20 }, LunarSolar.lunarToSolar(lunar[0], lunar[1], lunar[2], false));
		assertEquals(4, LunarSolar.leapMonth(2020));
		assertEquals(0, LunarSolar.leapMonth(2021));
		// In the shifted numbering, 5 is 2020's leap fourth month, which runs from 2020-05-23 to
		// 2020-06-20: 29 days.
		assertEquals(29, LunarSolar.monthDays(2020, 5));
	}
}
