/*
 * Formats today's date and names the weekday of a date string, both in the default time zone.
 */
package com.belvalor.xiangla.util;

import com.belvalor.xiangla.remind.Remind;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class CalendarUtils {

	private CalendarUtils() {
	}

	/** Today as yyyy-MM-dd. */
	public static String getStringDateShort() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	/**
	 * The weekday (周日 to 周六) of a yyyy-M-d date; "" when the text is no date.
	 */
	public static String getWeek(String date) {
		try {
			Calendar c = Calendar.getInstance();
			c.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(date));
			// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting one indexes a
			// seven-entry table that starts at Sunday. Only ParseException is caught.
			return Remind.weeks[c.get(Calendar.DAY_OF_WEEK) - 1];
		} catch (ParseException e) {
			return "";
		}
	}
}
