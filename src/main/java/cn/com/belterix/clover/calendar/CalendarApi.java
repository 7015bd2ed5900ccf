/*
 * Declares the calendar server's relative endpoint paths and an asynchronous client contract for
 * reading calendars and events and for adding, completing, updating and deleting events. Each call
 * takes a WebCallback that receives the parsed result and returns the OkRequest handle of the
 * request in flight.
 */
package cn.com.belterix.clover.calendar;

import http.WebCallback;
import http.request.OkRequest;

import java.util.List;

public interface CalendarApi {
	
	/**
	 * Paths are relative; the implementation appends each one to the configured host.
	 */
	public static final String 	DATEMANAGER_ADDCALENDAR		   = "/pad/calendar/addCalendarEvent.do";		//添加
	public static final String 	DATEMANAGER_COMPLETE		   = "/pad/calendar/completeEvent.do";			//完成
	public static final String 	DATEMANAGER_UPDATE	           = "/pad/calendar/updateCalendarEvent.do";	//更新
	public static final String 	DATEMANAGER_REMOVE	           = "/pad/calendar/removeEvent.do";			//删除
	public static final String 	DATEMANAGER_GETALL		       = "/pad/calendar/getAllProjects.do";			//获得所有日历项目活动
	public static final String 	DATEMANAGER_GETSEL		       = "/pad/calendar/getSelfCalendar.do";		//获得自定义日历名称列表
	public static final String 	DATEMANAGER_SELF			   = "/pad/calendar/selfEvents.do";				//得到自定义事件
	public static final String 	DATEMANAGER_CALENDAR_EVENT	   = "/mobile/calendar/calendarEvent.do";		//得到指定日历的事件
	public static final String 	DATEMANAGER_TYPE			   = "/mobile/calendar/showCalendars.do";		//得到日历类型列表
	
	public OkRequest<CalendarList> getCalendarList(final WebCallback<CalendarList> callback);
	
	/**
	 * A null calendarNameId selects the DATEMANAGER_SELF path instead of one specific calendar's
	 * events.
	 */
	public OkRequest<List<CalendarEventDTO>> getCalendarEvents(final WebCallback<List<CalendarEventDTO>> callback,String calendarNameId,String firstDay,String lastDay);
	
	/**
	 * isAct adds the privacy and calendar id fields to the request.
	 */
	public OkRequest<String> addCalendarEvent(CalendarEventDTO dto,boolean isAct, final WebCallback<String> callback);
	
	public OkRequest<Boolean> completeEvent(String eventID, final WebCallback<Boolean> callback);
	
	public OkRequest<Boolean> updateCalendarEvent(CalendarEventDTO dto,boolean isAct, final WebCallback<Boolean> callback);
	
	public OkRequest<Boolean> deleteEvent(String eventID, final WebCallback<Boolean> callback);
	
	public OkRequest<List<CalendarNameDTO>> getSelfCalendars(final WebCallback<List<CalendarNameDTO>> callback);

}
