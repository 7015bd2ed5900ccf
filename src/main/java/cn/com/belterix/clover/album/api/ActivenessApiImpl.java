/*
 * Reads and updates class activity (support) data for the current school: the user's classes for
 * the week, supporting a class, a class's support detail for a date, and the school's ranking for
 * last week. The methods share the same lazy initBeans step as the account API, which caches
 * HttpUtils, the base URL and the host id, while the school id is reread from AppContext on every
 * call. Three methods parse the reply without an isJson check. A reply Gson cannot parse therefore
 * ends as AlbumConnectException instead of as a default object.
 */
package cn.com.belterix.clover.album.api;

import android.content.Context;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.entity.ActivenessClassItem;
import cn.com.belterix.clover.entity.ActivenessMyClassesResult;
import cn.com.belterix.clover.entity.ActivenessPowerResult;
import cn.com.belterix.clover.entity.ActivenessRankResult;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tools.HttpUtils;
import com.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class ActivenessApiImpl implements ActivenessApi {
	
	private HttpUtils httpUtils;
	private String baseUrl;
	private String uid;
	
	private void initBeans(Context ctx) {
		if(httpUtils==null) {
			httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
			baseUrl = httpUtils.getHost() + "services/lexin";
			uid = AppContext.getInstance().getHost().getId();
		}
	}

	@Override
	public ActivenessMyClassesResult getMyClassActvnsInfo() throws AlbumConnectException {
		initBeans(AppContext.getInstance());
		ActivenessMyClassesResult result = new ActivenessMyClassesResult();
        String url = baseUrl + "/cs/week/class/support";
        Map<String,Object> params = new HashMap<String, Object>();
        // The uid comes from the cached snapshot, while schoolId is read fresh for each call.
        params.put("uid", uid);
        params.put("schoolId", AppContext.getInstance().getHost().getSchoolId());
        try {
        	String json = httpUtils.httpPostForString(AppContext.getInstance(),url, params);
        	if(StringUtils.isJson(json)) {
	    		result = new Gson().fromJson(json, new TypeToken<ActivenessMyClassesResult>(){}.getType());
	    	}
        	return result;
        } catch (Exception e) {
            throw new AlbumConnectException(e);
        }
	}

	@Override
	public ActivenessClassItem powerClassActvns(String classId)	throws AlbumConnectException {
		initBeans(AppContext.getInstance());
		ActivenessClassItem result = new ActivenessClassItem();
		String schId = AppContext.getInstance().getHost().getSchoolId();
        // Builds the same prefix as baseUrl straight from the host; classId "7" gives
        // ".../services/lexin/cs/7/support", and classId is also sent as a body parameter.
        String url = httpUtils.getHost() + "services/lexin" + "/cs/" + classId + "/support";
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("classId", classId);
        params.put("uid", uid);
        params.put("schoolId", schId);
        try {
        	String json = httpUtils.httpPostForString(AppContext.getInstance(), url, params, null);
        	result = new Gson().fromJson(json, new TypeToken<ActivenessClassItem>(){}.getType());
        	// The result is patched only on success: a non-null percent is copied through
        	// setPrecent, and the classId string is parsed into the result. A non-numeric classId
        	// therefore throws NumberFormatException here, which the catch wraps.
        	if(result.getSuccess()) {
        		if(result.getPercent()!=null)
        			result.setPrecent(result.getPercent());
        		result.setClassId(Long.parseLong(classId));
        	}
        	return result;
        } catch (Exception e) {
            throw new AlbumConnectException(e);
        }
	}

	@Override
	public ActivenessPowerResult getClassPowerDetail(long classId, long date) throws AlbumConnectException {
		initBeans(AppContext.getInstance());
		ActivenessPowerResult result = new ActivenessPowerResult();
        // classId appears both in the path and in the parameters, and date is sent as the raw long
        // the caller supplies.
        String url = httpUtils.getHost() + "services/lexin" + "/cs/" + classId + "/date/support/detail";
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("classId", classId);
        params.put("date", date);
        try {
        	String json = httpUtils.httpPostForString(AppContext.getInstance(), url, params, null);
        	result = new Gson().fromJson(json, new TypeToken<ActivenessPowerResult>(){}.getType());
        	return result;
        } catch (Exception e) {
            throw new AlbumConnectException(e);
        }
	}
	
	@Override
	public ActivenessRankResult getActvnsRank(Integer page, Integer limit) throws AlbumConnectException {
		initBeans(AppContext.getInstance());
		ActivenessRankResult result = new ActivenessRankResult();
		String schId = AppContext.getInstance().getHost().getSchoolId();
        // schoolId is placed in the path and again in the query map.
        String url = httpUtils.getHost() + "services/lexin" + "/cs/" + schId + "/last/week/roll";
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("schoolId", schId);
        params.put("page", page);
        params.put("limit", limit);
        try {
        	// This call is a GET, so formatUrl folds schoolId, page and limit into the URL instead
        	// of a request body.
        	url = httpUtils.formatUrl(url, params);
        	String json = httpUtils.httpGetForString(AppContext.getInstance(), url);
        	result = new Gson().fromJson(json, new TypeToken<ActivenessRankResult>(){}.getType());
        	return result;
        } catch (Exception e) {
            throw new AlbumConnectException(e);
        }
	}

}
