/*
 * Reads and updates a user's privacy settings over HTTP. Each method fetches the shared HttpUtils
 * bean on first use, builds a URL from the host and the user id, and passes the reply to
 * checkReply before going on. Loading then maps the reply to a PrivacySetting with Gson.
 */
package cn.com.belterix.clover.manager.tweet;

import android.content.Context;

import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.exception.HttpException;
import cn.com.belterix.tweet.entity.PrivacySetting;
import cn.com.belterix.tweet.exception.SettingException;

import com.google.gson.Gson;
import com.tools.HttpUtils;
import com.utils.StringUtils;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * Privacy settings under services/lexin. A reply that is not JSON, or one with "success":false,
 * is a SettingException carrying the server's message.
 */
public class SettingServiceImpl implements SettingService {

	private HttpUtils httpUtils;

	/**
	 * Lazily looks the bean up, so every public method must call this before touching httpUtils.
	 */
	private void initBeans() {
		if (httpUtils == null)
			httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
	}

	@Override
	public PrivacySetting loadPrivacySetting(String userId, Context context) throws SettingException, HttpException {
		initBeans();
		String url = new StringBuilder(String.valueOf(httpUtils.getHost())).append("services/lexin/user/")
				.append(userId).append("/privacy").toString();
		String json = httpUtils.httpGetForString(context, url);
		checkReply(json);
		return new Gson().fromJson(json, PrivacySetting.class);
	}

	@Override
	public void changePrivacySetting(String userId, String role, HashMap<String, Object> params, Context context)
			throws SettingException, HttpException {
		initBeans();
		String url = new StringBuilder(String.valueOf(httpUtils.getHost())).append("services/lexin/user/")
				.append(userId).append("/privacy/update").toString();
		// Copies params so that adding uid and role leaves the caller's map unchanged.
		HashMap<String, Object> form = new HashMap<String, Object>(params);
		form.put("uid", userId);
		form.put("role", role);
		checkReply(httpUtils.httpPostForString(context, url, form));
	}

	private void checkReply(String json) throws SettingException {
		if (!StringUtils.isJson(json)) {
			throw new SettingException(String.valueOf(json));
		}
		try {
			JSONObject object = new JSONObject(json);
			// A reply without a success key passes, and only an explicit false is rejected. For
			// example, {"success":false,"message":"x"} throws with message x, while {} passes.
			if (object.has("success") && !object.optBoolean("success")) {
				throw new SettingException(object.optString("message", null));
			}
		} catch (org.json.JSONException e) {
			throw new SettingException(e.getMessage(), e);
		}
	}
}
