/*
 * Holds one calendar's descriptive text fields and five yes/no flags. Each flag is kept twice, as
 * an int and as a boolean twin, and a setter on either side also updates the other. An int of 1
 * means true and any other int means false. A boolean is written back as 1 or 0. toString returns
 * calendarName, not name.
 */
package cn.com.belterix.clover.calendar;

import java.io.Serializable;

/**
描述：日历DTO
*/
public class CalendarNameDTO implements Serializable{
    private static final long serialVersionUID = 1L;
	private String id;
	private String name;
	private String color;
	private String descript;
	private String userId;
	private String departmentId;
	private String departmentName;
	private String calendarName;
	/**
	 * Flag pairs: isSchoolCalendar/schoolCalendar, hide/hiden, isUrl/httpUrl, dept/isDept,
	 * edit/canEdit; only the setters keep each pair in step.
	 */
	private int isSchoolCalendar;
	private int hide;
	private int isUrl;
	private String calendarType;
	private String url;
	private int dept;
	private boolean schoolCalendar;
	private boolean isDept;
	private boolean canEdit;
	private boolean hiden;
	private boolean httpUrl;
	private int edit;

	/**
	 * @return the departmentName
	 */
	public String getDepartmentName() {
		return departmentName;
	}

	/**
	 * @param departmentName
	 *            the departmentName to set
	 */
	public void setDepartmentName(String departmentName) {
		this.departmentName = departmentName;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return the calendarType
	 */
	public String getCalendarType() {
		return calendarType;
	}

	/**
	 * @param calendarType
	 *            the calendarType to set
	 */
	public void setCalendarType(String calendarType) {
		this.calendarType = calendarType;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCalendarName() {
		return calendarName;
	}

	public void setCalendarName(String calendarName) {
		this.calendarName = calendarName;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getDepartmentId() {
		return departmentId;
	}

	public void setDepartmentId(String departmentId) {
		this.departmentId = departmentId;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public String getColor() {
		return color;
	}

	public void setDescript(String descript) {
		this.descript = descript;
	}

	public String getDescript() {
		return descript;
	}

	public void setHide(int hide) {
		this.hide = hide;
		// Any value but 1, for example 2 or -1, makes hiden false, while getHide still returns the
		// raw int.
		this.hiden = hide == 1;
	}

	public int getHide() {
		return hide;
	}

	public void setIsUrl(int isUrl) {
		// Both isUrl and httpUrl change here, so after this call getHttpUrl() and isUrl() agree.
		this.isUrl = isUrl;
		this.httpUrl = isUrl == 1;
	}

	public int getIsUrl() {
		return isUrl;
	}

	/**
	 * Derived from the int rather than from httpUrl; the two agree because setIsUrl and setHttpUrl
	 * each write both fields.
	 */
	public boolean isUrl() {
		return isUrl == 1;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}

	public void setEdit(int edit) {
		this.edit = edit;
		// setEdit(5) leaves edit at 5 but canEdit false; a later setCanEdit(false) would then
		// reset edit to 0.
		this.canEdit = edit == 1;
	}

	public int getEdit() {
		return edit;
	}

	public void setDept(int dept) {
		this.dept = dept;
		this.isDept = dept == 1;
	}

	public int getDept() {
		return dept;
	}

	public void setIsSchoolCalendar(int isSchoolCalendar) {
		this.isSchoolCalendar = isSchoolCalendar;
		this.schoolCalendar = isSchoolCalendar == 1;
	}

	public int getIsSchoolCalendar() {
		return isSchoolCalendar;
	}

	public void setCanEdit(boolean canEdit) {
		this.canEdit = canEdit;
		// true is stored as 1 and false as 0, so the int side only ever holds 0 or 1 after this
		// call.
		this.edit = canEdit ? 1 : 0;
	}

	public boolean isCanEdit() {
		return canEdit;
	}

	public void setHiden(boolean hiden) {
		this.hiden = hiden;
		this.hide = hiden ? 1 : 0;
	}

	public boolean isHiden() {
		return hiden;
	}

	public void setIsDept(boolean isDept) {
		this.isDept = isDept;
		this.dept = isDept ? 1 : 0;
	}

	public boolean isDept() {
		return isDept;
	}

	public void setSchoolCalendar(boolean schoolCalendar) {
		this.schoolCalendar = schoolCalendar;
		this.isSchoolCalendar = schoolCalendar ? 1 : 0;
	}

	public boolean isSchoolCalendar() {
		return schoolCalendar;
	}

	public void setHttpUrl(boolean httpUrl) {
		// The int is written before the boolean; neither assignment depends on the other, so the
		// order has no effect.
		isUrl = httpUrl ? 1 : 0;
		this.httpUrl = httpUrl;
	}

	public boolean getHttpUrl() {
		return httpUrl;
	}

	@Override
	public String toString() {
		// Gives calendarName, which stays null if only setName was called.
		return calendarName;
	}
}
