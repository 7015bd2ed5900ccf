/*
 * Holds the event-type and calendar-type strings compared across the calendar code, plus static
 * helpers. One tests whether an event touches a given day, one whether a date falls today, and one
 * looks up a calendar by id in a CalendarList.
 */
package cn.com.belterix.clover.calendar;

import com.utils.DateUtils;

import java.util.Calendar;
import java.util.Date;

public class CalendarHelper {

	
	public static final String	T_ACTIVE		= "active";
	public static final String	T_TASK			= "arrange";
	
	public static final String	SELF_CALENDAR	= "self";
	public static final String	SCHOOL_CALENDAR	= "school";
	
	

	/**
	 * Returns true if the day formatted from cal equals the event's start or end day, or if cal's
	 * instant lies between start and end inclusive. For example, cal at 00:00 on the 5th matches
	 * an event from the 4th 09:00 to the 6th 18:00 by the range test.
	 */
	public static boolean isTheDayDto(CalendarEventDTO dto, Calendar cal) {
		
		if(DateUtils.formatDay(cal.getTime()).equals(DateUtils.formatDay(dto.getStart()))) {
			return true;
		}
		if(cal.getTime().getTime() >= dto.getStart().getTime()
				&& cal.getTime().getTime() <= dto.getEnd().getTime()) {
			return true;
		}
		
		if(DateUtils.formatDay(cal.getTime()).equals(DateUtils.formatDay(dto.getEnd()))) {
			return true;
		}
		
		return false;
	}
	
	public static boolean isToday(Date date) {
		// The window runs from today's 00:00:00 plus 24*60*60*1000 = 86,400,000 ms. The lower bound
		// is inclusive, the upper bound exclusive.
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		
		long start = c.getTime().getTime();
		long end = c.getTime().getTime() + 24 * 60 * 60 * 1000;
		
		if (date.getTime() >= start && date.getTime() < end ) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * The search order is self, school, the department list, then each other group's calendar
	 * list, returning the first id match. self is read without a null check, so it must be set,
	 * while the other parts may be null.
	 */
	public static CalendarList.MobileCalendar findCalendarById(String uuid,CalendarList calendars) {
		if (uuid == null) return null;

		if (uuid.equals(calendars.getSelf().getId())) {
			return calendars.getSelf();
		}
		if (calendars.getSchool() != null && uuid.equals(calendars.getSchool().getId())) {
			return calendars.getSchool();
		}
		
		if (calendars.getDepartmentList() != null) {
			for (CalendarList.MobileCalendar calendar : calendars.getDepartmentList()) {
				if (uuid.equals(calendar.getId())) {
					return calendar;
				}
			}
		}

		if (calendars.getOtherList() != null) {
			for (CalendarList.OtherCalendar other : calendars.getOtherList()) {
				if (other.getCalendarNameList() != null) {
					for (CalendarList.MobileCalendar calendar : other.getCalendarNameList()) {
						if (uuid.equals(calendar.getId())) {
							return calendar;
						}
					}
				}
			}
		}
		return null;
	}

}
