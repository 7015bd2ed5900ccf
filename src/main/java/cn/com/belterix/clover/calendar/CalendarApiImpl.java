/*
 * Implements the calendar client by building POST requests with OkHttpUtils against the paths from
 * CalendarApi. Every method first reads the shared Constants host and token, and if either is null
 * it returns null without sending anything. Otherwise it joins host and path, packs the arguments
 * into a string map of form parameters, adds the token as an Authorization header, attaches the
 * callback and starts the request asynchronously, returning its handle.
 */
package cn.com.belterix.clover.calendar;

import cn.com.belterix.clover.manager.utils.Constants;

import com.utils.DateUtils;

import http.OkHttpUtils;
import http.WebCallback;
import http.request.OkRequest;
import http.request.PostRequestBuilder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CalendarApiImpl implements CalendarApi {

	@Override
	public OkRequest<CalendarList> getCalendarList(WebCallback<CalendarList> callback) {
		// Callers must handle a null return here: no request is made and the callback is never
		// invoked, so anything waiting on it gets no answer.
		if (Constants.leXueHost == null || Constants.leXueToken == null) {
			return null;
		}
		
		String url = Constants.leXueHost + DATEMANAGER_TYPE;
		
		PostRequestBuilder<CalendarList> postBuilder = OkHttpUtils.post();
		
		OkRequest<CalendarList> asynExecute = postBuilder.url(url)
				.addHeader("Authorization", Constants.leXueToken)
				.callback(callback)
				.build()
				.asynExecute();
		
		return asynExecute;
	}
	
	@Override
	public OkRequest<List<CalendarEventDTO>> getCalendarEvents(WebCallback<List<CalendarEventDTO>> callback, 
																  String calendarNameId,
																  String firstDay,String lastDay) {
		if (Constants.leXueHost == null || Constants.leXueToken == null) {
			return null;
		}
		
		String url;
		PostRequestBuilder<List<CalendarEventDTO>> postBuilder;
		Map<String,String>params = new HashMap<String, String>();
		// A null calendar id switches the endpoint: own events use DATEMANAGER_SELF without a
		// calendarNameId parameter, otherwise the id is sent to DATEMANAGER_CALENDAR_EVENT.
		if (calendarNameId == null) {
			url = Constants.leXueHost + DATEMANAGER_SELF; 	
		} else {
			params.put("calendarNameId", calendarNameId);
			url = Constants.leXueHost + DATEMANAGER_CALENDAR_EVENT;	
		}
		
		postBuilder = OkHttpUtils.post();
		
		// Both range bounds go to either endpoint as passed, with no parsing or check here.
		params.put("firstDay", firstDay);
		params.put("lastDay", lastDay); 
		
		OkRequest<List<CalendarEventDTO>> asynExecute = postBuilder.url(url)
				.addParams(params)
				.addHeader("Authorization", Constants.leXueToken)
				.callback(callback)
				.build()
				.asynExecute();
		
		return asynExecute;
	}
	
	

	@Override
	public OkRequest<List<CalendarNameDTO>> getSelfCalendars(WebCallback<List<CalendarNameDTO>> callback) {
		if (Constants.leXueHost == null || Constants.leXueToken == null) {
			return null;
		}
		String url = Constants.leXueHost + DATEMANAGER_GETSEL ; 
		PostRequestBuilder<List<CalendarNameDTO>> postBuilder = OkHttpUtils.post();
		OkRequest<List<CalendarNameDTO>> asynExecute = postBuilder.url(url)
				.addHeader("Authorization", Constants.leXueToken)
				.callback(callback)
				.build()
				.asynExecute();
		
		return asynExecute;
	}

	@Override
	public OkRequest<String> addCalendarEvent(CalendarEventDTO dto, boolean isAct,
												 	  	   WebCallback<String> callback) {
		
		if (Constants.leXueHost == null || Constants.leXueToken == null) {
			return null;
		}
		String url = Constants.leXueHost + DATEMANAGER_ADDCALENDAR;
		 
		PostRequestBuilder<String> postBuilder = OkHttpUtils.post();
		 
		Map<String, String> params = new HashMap<String, String>();
		
		// dto is dereferenced directly, so it must be non-null; priority and wholeDay are sent as
		// text by string concatenation, e.g. priority 2 becomes "2".
		params.put("eventType", dto.getEventType());
		params.put("title", dto.getTitle());
		params.put("start", DateUtils.formatDate(dto.getStart()));
		params.put("end", DateUtils.formatDate(dto.getEnd()));
		params.put("priority", dto.getPriority()+"");
		params.put("wholeDay", dto.getWholeDay()+"");
		// Privacy and calendarId are included only when isAct is true; the key is calendarId, but
		// its value comes from the DTO's calendarNameId.
		if (isAct) {
			params.put("privacy", dto.getPrivacy() + "");
			params.put("calendarId", dto.getCalendarNameId());
		}
	    // The Authorization header value is the raw token with no scheme prefix.
	    OkRequest<String> asynExecute = postBuilder
				.url(url)
				.addParams(params)
				.addHeader("Authorization", Constants.leXueToken)
				.callback(callback)
				.build()
				.asynExecute();
	    
	    return asynExecute;
	}

	@Override
	public OkRequest<Boolean> completeEvent(String eventID, WebCallback<Boolean> callback) {
		if (Constants.leXueHost == null || Constants.leXueToken == null) {
			return null;
		}
		String url = Constants.leXueHost + DATEMANAGER_COMPLETE;
		 
		PostRequestBuilder<Boolean> postBuilder = OkHttpUtils.post();
		 
		Map<String, String> params = new HashMap<String, String>();
		
		// The event id is the only form parameter.
		params.put("eventId", eventID);
	    
	    OkRequest<Boolean> asynExecute = postBuilder
				.url(url)
				.addParams(params)
				.addHeader("Authorization", Constants.leXueToken)
				.callback(callback)
				.build()
				.asynExecute();
	    
	    return asynExecute;
		
	}

	@Override
	public OkRequest<Boolean> updateCalendarEvent(CalendarEventDTO dto, boolean isAct,
													WebCallback<Boolean> callback) {
		if (Constants.leXueHost == null || Constants.leXueToken == null) {
			return null;
		}
		
		String url = Constants.leXueHost + DATEMANAGER_UPDATE;
		 
		PostRequestBuilder<Boolean> postBuilder = OkHttpUtils.post();
		 
		Map<String, String> params = new HashMap<String, String>();
		 
		// The update endpoint names its time fields startTime and endTime, unlike the start and
		// end used when adding, and needs eventId from the DTO to pick the event; eventType is not
		// sent.
		params.put("title", dto.getTitle());
		params.put("startTime",DateUtils.formatDate(dto.getStart()));
		params.put("endTime", DateUtils.formatDate(dto.getEnd()));
	    params.put("priority",dto.getPriority() + "");
	    params.put("wholeDay",dto.getWholeDay() + "");
	    params.put("eventId",dto.getId());
	    // As with adding, privacy and calendarId are sent only when isAct is true.
	    if (isAct) {
	    	params.put("privacy",dto.getPrivacy() + "");
	    	params.put("calendarId", dto.getCalendarNameId());
	    }
	    
	    OkRequest<Boolean> asynExecute = postBuilder
					.url(url)
					.addParams(params)
					.addHeader("Authorization", Constants.leXueToken)
					.callback(callback)
					.build()
					.asynExecute();
	    
	    return asynExecute;
	}

	@Override
	public OkRequest<Boolean> deleteEvent(String eventID, WebCallback<Boolean> callback) {
		if (Constants.leXueHost == null || Constants.leXueToken == null) {
			return null;
		}
		String url = Constants.leXueHost + DATEMANAGER_REMOVE;
		 
		PostRequestBuilder<Boolean> postBuilder = OkHttpUtils.post();
		 
		Map<String, String> params = new HashMap<String, String>();
		
		// Deletion mirrors completeEvent: the same single eventId parameter on a different path.
		params.put("eventId", eventID);
	    
	    OkRequest<Boolean> asynExecute = postBuilder
				.url(url)
				.addParams(params)
				.addHeader("Authorization", Constants.leXueToken)
				.callback(callback)
				.build()
				.asynExecute();
	    
	    return asynExecute;
		
	}

}
