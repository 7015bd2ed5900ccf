/*
 * Wraps the app-store calls of a remote service. Each public method builds a URL under baseUrl
 * with the host id in its path, posts a parameter map through the shared HttpUtils bean, and turns
 * a JSON reply into a result object with Gson. The helper, base URL and uid are set once in the
 * constructor and read by every call. Any failure of the post or of parsing is rethrown as
 * AlbumConnectException, and a reply that StringUtils.isJson rejects yields null.
 */
package cn.com.belterix.clover.album.api;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.entity.AppCategoryResult;
import cn.com.belterix.clover.entity.AppDetailsResult;
import cn.com.belterix.clover.entity.AppListResult;
import cn.com.belterix.clover.entity.MsgResult;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tools.HttpUtils;
import com.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class AppApiImpl implements AppApi {

	private HttpUtils httpUtils;
	/**
	 * Service root: the helper's host followed by services/lexin, to which each method appends
	 * /appstore/{uid}/ and an action.
	 */
	private String    baseUrl;
	/**
	 * Id of the current host, read once, so an instance keeps the id it saw when built; it is sent
	 * both in the path and as the uid parameter.
	 */
	private String    uid;
	
	public AppApiImpl() {
		if(httpUtils == null) {
			this.httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
			this.baseUrl   = httpUtils.getHost() + "services/lexin";
			this.uid       = AppContext.getInstance().getHost().getId();
		}
	}
	
	@Override
	public AppListResult getAppList(String appName, String appType,
			String appScope, int page, int limit) throws AlbumConnectException {
		AppListResult result = null;
		// For uid 42 this is the host, then services/lexin/appstore/42/list.
		String url = baseUrl + "/appstore/" + uid + "/list";
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("uid", uid);
		// Null or empty filters are left out of the request entirely.
		if (!StringUtils.isEmpty(appName)) {
			params.put("appName", appName);
		}
		if (!StringUtils.isEmpty(appType)) {
			params.put("appType", appType);
		}
		if (!StringUtils.isEmpty(appScope)) {
			params.put("appScope", appScope);
		}
		// page and limit go as boxed ints with no range check, and device is fixed to android.
		params.put("page", page);
		params.put("limit", limit);
		params.put("device", "android");
		try {
			String jsonString = httpUtils.httpPostForString(AppContext.getInstance(), url, params);
			// A reply that fails isJson is not parsed, and the method returns null instead of
			// throwing, so callers must check for null.
			if (StringUtils.isJson(jsonString)) {
				Gson gson = new Gson();
				// The anonymous TypeToken subclass carries the target type that Gson maps the JSON
				// into.
				result = gson.fromJson(jsonString, new TypeToken<AppListResult>() {}.getType());
			}
		} catch (Exception e) {
			// Every exception, including a Gson parse error on text that passed isJson, reaches
			// callers only as AlbumConnectException.
			throw new AlbumConnectException(e);
		}
		return result;
	}

	@Override
	public AppCategoryResult getAppCategoryList(String appScope)
			throws AlbumConnectException {
		AppCategoryResult result = null;
		// appScope is used in the path and as a parameter; a null value becomes the text null in
		// the path through string concatenation.
		String url = baseUrl + "/appstore/" + uid + "/" + appScope + "/category/list";
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("uid", uid);
		params.put("appScope", appScope);
		params.put("device", "android");
		try {
			String jsonString = httpUtils.httpPostForString(AppContext.getInstance(), url, params);
			if (StringUtils.isJson(jsonString)) {
				Gson gson = new Gson();
				result = gson.fromJson(jsonString, new TypeToken<AppCategoryResult>() {}.getType());
			}
		} catch (Exception e) {
			throw new AlbumConnectException(e);
		}
		return result;
	}

	@Override
	public MsgResult addApp(String appid) throws AlbumConnectException {
		MsgResult result = null;
		// appid goes in the path and the body; add and remove differ only in the last path
		// segment, and neither sends device.
		String url = baseUrl + "/appstore/" + uid + "/" + appid + "/add";
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("uid", uid);
		params.put("appid", appid);
		try {
			String jsonString = httpUtils.httpPostForString(AppContext.getInstance(), url, params);
			if (StringUtils.isJson(jsonString)) {
				Gson gson = new Gson();
				result = gson.fromJson(jsonString, new TypeToken<MsgResult>() {}.getType());
			}
		} catch (Exception e) {
			throw new AlbumConnectException(e);
		}
		return result;
	}

	@Override
	public MsgResult removeApp(String appid) throws AlbumConnectException {
		MsgResult result = null;
		String url = baseUrl + "/appstore/" + uid + "/" + appid + "/remove";
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("uid", uid);
		params.put("appid", appid);
		try {
			String jsonString = httpUtils.httpPostForString(AppContext.getInstance(), url, params);
			if (StringUtils.isJson(jsonString)) {
				Gson gson = new Gson();
				result = gson.fromJson(jsonString, new TypeToken<MsgResult>() {}.getType());
			}
		} catch (Exception e) {
			throw new AlbumConnectException(e);
		}
		return result;
	}

	@Override
	public AppDetailsResult appDetails(String appid)
			throws AlbumConnectException {
		AppDetailsResult result = null;
		// Same pattern as addApp, with the reply parsed into AppDetailsResult.
		String url = baseUrl + "/appstore/" + uid + "/" + appid + "/details";
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("uid", uid);
		params.put("appid", appid);
		try {
			String jsonString = httpUtils.httpPostForString(AppContext.getInstance(), url, params);
			if (StringUtils.isJson(jsonString)) {
				Gson gson = new Gson();
				result = gson.fromJson(jsonString, new TypeToken<AppDetailsResult>() {}.getType());
			}
		} catch (Exception e) {
			throw new AlbumConnectException(e);
		}
		return result;
	}

}
