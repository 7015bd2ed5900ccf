// Replacement of the com.utils DateUtils helper, written from its callers: date formats, UTC conversion, week comparison, durations.
package com.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date and time formatting in the device's time zone.
 */
public class DateUtils {

	/** Pattern of formatDate(Date). */
	public static final String DEFAULT_PATTERN = "yyyy-MM-dd HH:mm";
	/** Pattern of formatDay, getDate. */
	public static final String DAY_PATTERN = "yyyy-MM-dd";
	/** Pattern of formatNowDate() and UTC2LocalTime. */
	public static final String TIME_PATTERN = "yyyy-MM-dd HH:mm:ss.SSS";

	/** date as "yyyy-MM-dd HH:mm"; "" for null. */
	public static String formatDate(Date date) {
		return formatDate(date, DEFAULT_PATTERN);
	}

	/** date in the given SimpleDateFormat pattern; "" for null. */
	public static String formatDate(Date date, String pattern) {
		if (date == null) {
			return "";
		}
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
	}

	/** date as "yyyy-MM-dd". */
	public static String formatDay(Date date) {
		return formatDate(date, DAY_PATTERN);
	}

	/** Today as "yyyy-MM-dd". */
	public static String getDate() {
		return formatDay(new Date());
	}

	/** Now as "yyyy-MM-dd HH:mm:ss.SSS". */
	public static String formatNowDate() {
		return formatNowDate(TIME_PATTERN);
	}

	public static String formatNowDate(String pattern) {
		return formatDate(new Date(), pattern);
	}

	/** Milliseconds since 1970 as "yyyy-MM-dd HH:mm". */
	public static String getDateToStr(long millis) {
		return formatDate(new Date(millis), DEFAULT_PATTERN);
	}

	/**
	 * An ISO-8601 UTC time ("2015-06-01T08:30:00Z", with or without milliseconds or a numeric
	 * zone) as local "yyyy-MM-dd HH:mm:ss.SSS"; text that does not parse is given back unchanged.
	 */
	public static String UTC2LocalTime(String utc) {
		if (utc == null) {
			return null;
		}
		String text = utc.trim();
		if (text.endsWith("Z")) {
			text = text.substring(0, text.length() - 1) + "+0000";
		} else if (text.matches(".*[+-]\\d\\d:\\d\\d$")) {
			text = text.substring(0, text.length() - 3) + text.substring(text.length() - 2);
		} else if (!text.matches(".*[+-]\\d{4}$")) {
			text = text + "+0000";
		}
		String[] patterns = { "yyyy-MM-dd'T'HH:mm:ss.SSSZ", "yyyy-MM-dd'T'HH:mm:ssZ", "yyyy-MM-dd'T'HH:mmZ" };
		for (String pattern : patterns) {
			SimpleDateFormat in = new SimpleDateFormat(pattern, Locale.US);
			in.setTimeZone(TimeZone.getTimeZone("UTC"));
			try {
				return formatDate(in.parse(text), TIME_PATTERN);
			} catch (ParseException e) {
				// next pattern
			}
		}
		return utc;
	}

	/** True when both dates fall in the same week, weeks starting on Monday. */
	public static boolean isSameWeekDates(Date d1, Date d2) {
		return weekStart(d1) == weekStart(d2);
	}

	private static long weekStart(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		int sinceMonday = (c.get(Calendar.DAY_OF_WEEK) + 5) % 7;
		c.add(Calendar.DAY_OF_MONTH, -sinceMonday);
		return c.getTimeInMillis();
	}

	/**
	 * A duration in seconds as text, its largest unit given by a Calendar field:
	 * Calendar.HOUR/HOUR_OF_DAY gives "H:mm:ss", Calendar.MINUTE "mm:ss" (65 gives "01:05"),
	 * Calendar.SECOND the seconds followed by '"'.
	 */
	public static String formatTimeLong(long seconds, int largestField) {
		if (seconds < 0) {
			seconds = 0;
		}
		switch (largestField) {
		case Calendar.HOUR:
		case Calendar.HOUR_OF_DAY:
			return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
		case Calendar.SECOND:
			return seconds + "\"";
		default:
			return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
		}
	}
}
