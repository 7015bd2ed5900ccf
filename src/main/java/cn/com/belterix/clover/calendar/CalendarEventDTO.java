/*
 * Carries one calendar event between screens and the calendar service. Both public constructors
 * delegate to a private one for title, times, whole-day flag, user and type; the activity form
 * then adds privacy and calendar id, and the task form adds priority. Times are stored as epoch
 * milliseconds, getStart and getEnd wrap them in Date objects, and getPriorityCn and getPrivacyCn
 * turn the numeric codes into display labels.
 */
package cn.com.belterix.clover.calendar;

import java.io.Serializable;
import java.util.Date;

/**
 * A calendar event: an activity ("active", with privacy and calendar) or a task ("arrange", with
 * priority). Start and end are kept as epoch milliseconds (startDate, endDate).
 */
public class CalendarEventDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String eventId;
	private String eventType;
	private String title;
	private String name;
	private String userId;
	private long startDate;
	private long endDate;
	/** 1 for a whole-day event. */
	private int wholeDay;
	/** 1 high, 0 middle, -1 low. */
	private int priority;
	/** 0 private, 2 public. */
	private int privacy;
	private String calendarNameId;
	private String calendarName;
	/** "1" once the event is done. */
	private String eventStatus;
	/**
	 * Selection flag; no constructor sets it, so it is false until setSelect is called.
	 */
	private boolean select;

	public CalendarEventDTO() {
	}

	/** An activity. */
	public CalendarEventDTO(String title, long start, long end, int wholeDay, int privacy,
			String calendarNameId, String userId, String eventType) {
		// Shared fields first; priority stays 0 here, which getPriorityCn shows as middle.
		this(title, start, end, wholeDay, userId, eventType);
		this.privacy = privacy;
		this.calendarNameId = calendarNameId;
	}

	/** A task. */
	public CalendarEventDTO(String title, long start, long end, int wholeDay, int priority,
			String userId, String eventType) {
		// privacy stays 0 here, so getPrivacyCn reports a task as private.
		this(title, start, end, wholeDay, userId, eventType);
		this.priority = priority;
	}

	/**
	 * Common part of both public constructors; id, eventId, name, calendarName and eventStatus
	 * stay null until set.
	 */
	private CalendarEventDTO(String title, long start, long end, int wholeDay, String userId,
			String eventType) {
		this.title = title;
		this.startDate = start;
		this.endDate = end;
		this.wholeDay = wholeDay;
		this.userId = userId;
		this.eventType = eventType;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getEventId() {
		return eventId;
	}

	public void setEventId(String eventId) {
		this.eventId = eventId;
	}

	public String getEventType() {
		return eventType;
	}

	public void setEventType(String eventType) {
		this.eventType = eventType;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Builds a new Date on each call, so changing the returned object does not move the stored
	 * start.
	 */
	public Date getStart() {
		return new Date(startDate);
	}

	public void setStart(long start) {
		this.startDate = start;
	}

	public Date getEnd() {
		return new Date(endDate);
	}

	public void setEnd(long end) {
		this.endDate = end;
	}

	public long getStartDate() {
		return startDate;
	}

	public long getEndDate() {
		return endDate;
	}

	public int getWholeDay() {
		return wholeDay;
	}

	public void setWholeDay(int wholeDay) {
		this.wholeDay = wholeDay;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public String getPriorityCn() {
		// Only 1 and 0 have their own labels; -1 and any other code, for example 5, fall to the
		// default and show as low.
		switch (priority) {
		case 1:
			return "高";
		case 0:
			return "中";
		default:
			return "低";
		}
	}

	public int getPrivacy() {
		return privacy;
	}

	public void setPrivacy(int privacy) {
		this.privacy = privacy;
	}

	public String getPrivacyCn() {
		// Only 0 counts as private; 2 and every other value show as public.
		return privacy == 0 ? "私密" : "公开";
	}

	public String getCalendarNameId() {
		return calendarNameId;
	}

	public void setCalendarNameId(String calendarNameId) {
		this.calendarNameId = calendarNameId;
	}

	public String getCalendarName() {
		return calendarName;
	}

	public void setCalendarName(String calendarName) {
		this.calendarName = calendarName;
	}

	public String getEventStatus() {
		return eventStatus;
	}

	public void setEventStatus(String eventStatus) {
		this.eventStatus = eventStatus;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}
}
