package com.eldevan.common.widget.datetimepicker;

import com.ibm.icu.util.Calendar;
import com.ibm.icu.util.ChineseCalendar;
import com.ibm.icu.util.GregorianCalendar;
import com.ibm.icu.util.TimeZone;

/**
 * Converts between solar (Gregorian) and lunar (Chinese) dates, months one-based. A lunar month is
 * counted as the picker lists it: in a year with a leap month, the leap month and the months
 * after it count one more. solarToLunar gives a leap month its own number with the leap flag 1,
 * and the callers add the one.
 */
public class LunarSolar {
	/**
	 * UTC on both sides keeps the device time zone out of the conversion.
	 */
	private static final TimeZone UTC = TimeZone.getTimeZone("UTC");

	/**
	 * @return {year, month, day, leap 1/0}
	 */
	public static int[] solarToLunar(int year, int month, int day) {
		GregorianCalendar solar = new GregorianCalendar(UTC);
		// clear() zeroes the time of day, so the instant is midnight UTC of that date.
		solar.clear();
		solar.set(year, month - 1, day);
		ChineseCalendar lunar = new ChineseCalendar(UTC);
		lunar.setTimeInMillis(solar.getTimeInMillis());
		int lunarYear = lunar.get(Calendar.EXTENDED_YEAR);
		int lunarMonth = lunar.get(Calendar.MONTH) + 1;
		int leap = lunar.get(ChineseCalendar.IS_LEAP_MONTH);
		int leapMonth = leapMonth(lunarYear);
		// With leap month 4, plain month 5 becomes 6; the leap fourth stays 4 with leap 1, and
		// callers add one to get 5.
		if (leap == 0 && leapMonth > 0 && lunarMonth > leapMonth) {
			lunarMonth++;
		}
		return new int[] { lunarYear, lunarMonth, lunar.get(Calendar.DAY_OF_MONTH), leap };
	}

	/**
	 * isLeap true takes month as the number of the leap month itself.
	 * @return {year, month, day}
	 */
	public static int[] lunarToSolar(int year, int month, int day, boolean isLeap) {
		// Turns the leap month's own number into its place in the list, e.g. leap 4 into 5.
		ChineseCalendar lunar = getLunar(year, isLeap ? month + 1 : month, day);
		GregorianCalendar solar = new GregorianCalendar(UTC);
		solar.setTimeInMillis(lunar.getTimeInMillis());
		return new int[] { solar.get(Calendar.YEAR), solar.get(Calendar.MONTH) + 1,
				solar.get(Calendar.DAY_OF_MONTH) };
	}

	/**
	 * The number of the lunar year's leap month, or 0 when it has none.
	 */
	public static int leapMonth(int year) {
		for (int month = 1; month <= 12; month++) {
			// A leap flag on a month without a leap month resolves to another date; only a date
			// still flagged and in that month marks the leap month.
			ChineseCalendar lunar = getLunar(year, month - 1, 1, true);
			if (lunar.get(ChineseCalendar.IS_LEAP_MONTH) == 1
					&& lunar.get(Calendar.MONTH) == month - 1) {
				return month;
			}
		}
		return 0;
	}

	/**
	 * Days (29 or 30) of the month as the picker counts it.
	 */
	public static int monthDays(int year, int month) {
		// month is the place in the list, so with leap month 4, 5 asks for the leap fourth.
		return getLunar(year, month, 1).getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	private static ChineseCalendar getLunar(int year, int month, int day) {
		int leapMonth = leapMonth(year);
		// With leap month 4, place 5 gives the fourth with the leap flag, place 6 the plain fifth.
		if (leapMonth > 0 && month > leapMonth) {
			return getLunar(year, month - 2, day, month == leapMonth + 1);
		}
		return getLunar(year, month - 1, day, false);
	}

	/**
	 * ChineseCalendar's extended year is the solar year in which the lunar year begins.
	 */
	private static ChineseCalendar getLunar(int year, int month0, int day, boolean leap) {
		ChineseCalendar lunar = new ChineseCalendar(UTC);
		lunar.clear();
		// The extended year is set straight, so year is never read as a cycle year.
		lunar.set(Calendar.EXTENDED_YEAR, year);
		lunar.set(Calendar.MONTH, month0);
		lunar.set(ChineseCalendar.IS_LEAP_MONTH, leap ? 1 : 0);
		lunar.set(Calendar.DAY_OF_MONTH, day);
		return lunar;
	}
}
