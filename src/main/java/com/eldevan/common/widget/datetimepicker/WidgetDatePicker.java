/*
 * Drives three NumberPickers (year, month, day) or a TimePicker from an inflated layout, showing a
 * solar date, a lunar date with named months and days, or a time. A change to any picker
 * recomputes the month and day ranges from the year and month shown, then sends
 * GeneralDateTimePicker.DataChanged to the handler if one is set. screenWidth must be set before
 * initDateTimePicker, because each picker gets a third of it as its width. The month picker's
 * value is a place in LunarSolar's picker counting, not a plain lunar month number.
 */
package com.eldevan.common.widget.datetimepicker;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TimePicker;

import com.eldevan.common.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

/**
 * Year, month and day pickers for a solar or lunar date, or a time picker, over the views of
 * widget_date_picker. Months and days are one-based; a lunar year with a leap month lists it in
 * place after its month.
 */
public class WidgetDatePicker {
	public int screenWidth;
	private final Context mContext;
	private final NumberPicker mYear, mMonth, mDay;
	private final TimePicker mTime;
	private Handler mHandler;
	private boolean mIsSolar = true;
	private boolean mTypeForTime = false;

	public WidgetDatePicker(Context context, View view) {
		mContext = context;
		mYear = (NumberPicker) view.findViewById(R.id.year);
		mMonth = (NumberPicker) view.findViewById(R.id.month);
		mDay = (NumberPicker) view.findViewById(R.id.day);
		mTime = (TimePicker) view.findViewById(R.id.timePicker1);
		NumberPicker.OnValueChangeListener listener = new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				// The month is read before updateRanges, which can clamp it when the new year has
				// fewer months, so keepLunarMonth still sees the place the user had, such as 13.
				int month = mMonth.getValue();
				updateRanges();
				if (picker == mYear && !mIsSolar) {
					// Only a lunar year change remaps the month, because the leap month sits at a
					// different place in different years. A second updateRanges then fits the day
					// range to the remapped month.
					mMonth.setValue(keepLunarMonth(oldVal, month, newVal));
					updateRanges();
				}
				notifyChanged();
			}
		};
		mYear.setOnValueChangedListener(listener);
		mMonth.setOnValueChangedListener(listener);
		mDay.setOnValueChangedListener(listener);
		mTime.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
			@Override
			public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
				notifyChanged();
			}
		});
	}

	public void setHandler(Handler handler) {
		mHandler = handler;
	}

	private void notifyChanged() {
		if (mHandler != null) {
			mHandler.sendEmptyMessage(GeneralDateTimePicker.DataChanged);
		}
	}

	/**
	 * month is zero-based.
	 */
	public void initDateTimePicker(int year, int month, int day, boolean isSolar) {
		mIsSolar = isSolar;
		mTypeForTime = false;
		mTime.setVisibility(View.GONE);
		for (NumberPicker picker : new NumberPicker[] { mYear, mMonth, mDay }) {
			picker.setVisibility(View.VISIBLE);
			picker.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 3,
					LinearLayout.LayoutParams.WRAP_CONTENT));
		}
		mYear.setMinValue(1900);
		mYear.setMaxValue(2100);
		mYear.setValue(year);
		// Ranges are refreshed after the year and again after the month. This sets the month
		// within that year's month count and the day within that month's length. Setting the day
		// earlier could clamp it against the wrong month.
		updateRanges();
		mMonth.setValue(month + 1);
		updateRanges();
		mDay.setValue(day);
	}

	public void initTimePicker(int hour, int minute, boolean is24Hour) {
		mTypeForTime = true;
		mYear.setVisibility(View.GONE);
		mMonth.setVisibility(View.GONE);
		mDay.setVisibility(View.GONE);
		mTime.setVisibility(View.VISIBLE);
		mTime.setIs24HourView(is24Hour);
		mTime.setCurrentHour(hour);
		mTime.setCurrentMinute(minute);
	}

	/**
	 * Month and day ranges (and lunar names) for the year and month shown.
	 */
	private void updateRanges() {
		int year = mYear.getValue();
		String[] months = mIsSolar ? null : getLunarMonthNames(year);
		setRange(mMonth, mIsSolar ? 12 : months.length, months);
		// A solar month takes java.util's Gregorian length, e.g. year 2024, month 2 builds
		// GregorianCalendar(2024, 1, 1) and gets 29 days. A lunar month asks LunarSolar for 29 or
		// 30.
		int days = mIsSolar
				? new GregorianCalendar(year, mMonth.getValue() - 1, 1)
						.getActualMaximum(Calendar.DAY_OF_MONTH)
				: LunarSolar.monthDays(year, mMonth.getValue());
		setRange(mDay, days, mIsSolar ? null
				: mContext.getResources().getStringArray(R.array.LunarDays));
	}

	/**
	 * The place in newYear's list of the lunar month at place month of oldYear's: the same month
	 * number, a leap month falling back to its plain month where newYear has no such leap month.
	 */
	private static int keepLunarMonth(int oldYear, int month, int newYear) {
		int oldLeap = LunarSolar.leapMonth(oldYear);
		int newLeap = LunarSolar.leapMonth(newYear);
		boolean isLeap = oldLeap > 0 && month == oldLeap + 1;
		int number = oldLeap > 0 && month > oldLeap ? month - 1 : month;
		// For example, when the old year's leap month is 4, place 5 (the leap fourth) has number
		// 4. It becomes place 5 in a year whose leap month is also 4, and place 4 in a year with
		// none. Place 7 has number 6: it stays 6 in a year with no leap month and becomes 7 in a
		// year whose leap month is 2.
		return newLeap > 0 && (number > newLeap || number == newLeap && isLeap) ? number + 1 : number;
	}

	private static void setRange(NumberPicker picker, int max, String[] names) {
		// Names are cleared before the range changes and set only afterwards, so the picker never
		// pairs the new range with the previous names. copyOf cuts the names to exactly max
		// entries, e.g. 29 day names for a 29-day month.
		picker.setDisplayedValues(null);
		picker.setMinValue(1);
		picker.setMaxValue(max);
		picker.setDisplayedValues(names == null ? null : Arrays.copyOf(names, max));
	}

	private String[] getLunarMonthNames(int year) {
		String[] names = mContext.getResources().getStringArray(R.array.LunarMonths);
		int leapMonth = LunarSolar.leapMonth(year);
		List<String> months = new ArrayList<String>(Arrays.asList(names));
		if (leapMonth > 0) {
			// The leap name is inserted at index leapMonth, right after its plain month, with the
			// leap character before the plain month's name. With leap month 4 the list has 13
			// names and place 5 is the leap fourth.
			months.add(leapMonth, "闰" + names[leapMonth - 1]);
		}
		return months.toArray(new String[months.size()]);
	}

	/**
	 * The date or time as shown, e.g. "2024年5月6日", "2024年闰四月初六" or "08:05".
	 */
	public String getDate() {
		if (mTypeForTime) {
			return String.format(Locale.US, "%02d:%02d", getHour(), getMinute());
		}
		if (mIsSolar) {
			return getYear() + "年" + getMonth() + "月" + getDay() + "日";
		}
		// Lunar text is read from the displayed names, so the month place and the day index
		// directly into the arrays that updateRanges set.
		return getYear() + "年" + mMonth.getDisplayedValues()[getMonth() - 1]
				+ mDay.getDisplayedValues()[getDay() - 1];
	}

	public int getYear() {
		return mYear.getValue();
	}

	public int getMonth() {
		return mMonth.getValue();
	}

	public int getDay() {
		return mDay.getValue();
	}

	public int getHour() {
		return mTime.getCurrentHour();
	}

	public int getMinute() {
		return mTime.getCurrentMinute();
	}
}
