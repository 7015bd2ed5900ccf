/*
 * Holds the calendars visible to the user, grouped as one own calendar, an optional school
 * calendar, department calendars, and other calendars grouped by department. Every class here is
 * Serializable, and CalendarHelper.findCalendarById searches these groups in that order.
 */
package cn.com.belterix.clover.calendar;

import java.io.Serializable;
import java.util.List;

public class CalendarList implements Serializable{

	private static final long serialVersionUID = 1L;

	private boolean isSchoolCalendarManager;
	
	/**
	 * May be null; findCalendarById checks it before iterating.
	 */
	private List<MobileCalendar> departmentList;
	
	/**
	 * These are nested groups: each OtherCalendar holds its own list of MobileCalendar entries,
	 * and that list may also be null.
	 */
	private List<OtherCalendar> otherList;
	
	/**
	 * May be null; the lookup checks it before comparing ids.
	 */
	private MobileCalendar school;
	
	/**
	 * The user's own calendar; findCalendarById reads it without a null check.
	 */
	private MobileCalendar self;
	
	
	/**
	 * One calendar entry; its id is the key for findCalendarById, and its type decides the popup
	 * title and whether privacy is shown.
	 */
	public static class MobileCalendar implements Serializable {
		
		private static final long serialVersionUID = 1L;

		private String id;
		private String calendarName;        
		private String departmentId;        
		/**
		 * Compared with the strings "self", "school" and "department" by CalendarHelper and
		 * CalendarEventWindow.
		 */
		private String calendarType;
		private String departmentName;
		
		public void setCalendarName(String calendarName) {
			this.calendarName = calendarName;
		}
		public String getCalendarName() {
			return calendarName;
		}
		public void setDepartmentId(String departmentId) {
			this.departmentId = departmentId;
		}
		public String getDepartmentId() {
			return departmentId;
		}
		public void setCalendarType(String calendarType) {
			this.calendarType = calendarType;
		}
		public String getCalendarType() {
			return calendarType;
		}
		public void setDepartmentName(String departmentName) {
			this.departmentName = departmentName;
		}
		public String getDepartmentName() {
			return departmentName;
		}
		public void setId(String id) {
			this.id = id;
		}
		public String getId() {
			return id;
		}
	}
	
	/**
	 * A department-level group of calendars, identified by deptId and deptName.
	 */
	public static class OtherCalendar implements Serializable{
		private static final long serialVersionUID = 1L;
		
		private List<MobileCalendar> calendarNameList;
		
		private String deptId;
		
		private String deptName;

		public void setCalendarNameList(List<MobileCalendar> calendarNameList) {
			this.calendarNameList = calendarNameList;
		}

		public List<MobileCalendar> getCalendarNameList() {
			return calendarNameList;
		}

		public void setDeptId(String deptId) {
			this.deptId = deptId;
		}

		public String getDeptId() {
			return deptId;
		}

		public void setDeptName(String deptName) {
			this.deptName = deptName;
		}

		public String getDeptName() {
			return deptName;
		}
		
	}

	public boolean isSchoolCalendarManager() {
		return isSchoolCalendarManager;
	}

	public void setSchoolCalendarManager(boolean isSchoolCalendarManager) {
		this.isSchoolCalendarManager = isSchoolCalendarManager;
	}

	public void setDepartmentList(List<MobileCalendar> departmentList) {
		this.departmentList = departmentList;
	}

	public List<MobileCalendar> getDepartmentList() {
		return departmentList;
	}

	public void setOtherList(List<OtherCalendar> otherList) {
		this.otherList = otherList;
	}

	public List<OtherCalendar> getOtherList() {
		return otherList;
	}

	public void setSchool(MobileCalendar school) {
		this.school = school;
	}

	public MobileCalendar getSchool() {
		return school;
	}

	public void setSelf(MobileCalendar self) {
		this.self = self;
	}

	public MobileCalendar getSelf() {
		return self;
	}
	
}
