/*
 * Fetches a user's classes off the main thread with a GET, narrowed by scope when one is given,
 * and parses the reply with Gson. A reply that is not JSON, or that parses to nothing, gives an
 * empty list. Any exception is published through publishProgress as AlbumConnectException, and the
 * result is then null.
 */
package cn.com.belterix.clover.album.task;

import android.content.Context;

import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.model.ClassModel;
import cn.com.belterix.clover.common.BeanFactoryProxy;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tools.HttpUtils;
import com.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Loads the classes of a user. Params: user id, scope ("1" class codes, "homework" homework
 * receivers, "" all).
 */
public class FindClassesTask extends BaseTask<String, List<ClassModel>> {

	public FindClassesTask(Context context) {
		super(context);
	}

	@Override
	protected List<ClassModel> doInBackground(String... params) {
		try {
			HttpUtils httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
			String url = new StringBuilder(String.valueOf(httpUtils.getHost())).append("services/lexin/user/")
					.append(params[0]).append("/classes").toString();
			Map<String, Object> map = new HashMap<String, Object>();
			// Scope is sent only when a second, non-empty param is given, so a missing param and
			// "" both ask for all classes.
			if (params.length > 1 && !StringUtils.isEmpty(params[1])) {
				map.put("scope", params[1]);
			}
			String json = httpUtils.httpGetForString(mContext, httpUtils.formatUrl(url, map));
			if (!StringUtils.isJson(json)) {
				return new ArrayList<ClassModel>();
			}
			// The anonymous TypeToken keeps the element type, so Gson builds ClassModel objects
			// and not maps.
			List<ClassModel> list = new Gson().fromJson(json, new TypeToken<List<ClassModel>>() {}.getType());
			return list == null ? new ArrayList<ClassModel>() : list;
		} catch (Exception e) {
			publishProgress(new AlbumConnectException(e.getMessage(), e));
		}
		// This point is reached only after a failure, so callers can tell null (an error) from an
		// empty list (no classes).
		return null;
	}
}
