/*
 * Fetches one page of the current host's courses with a GET that carries page and limit, and
 * parses the reply with Gson. A reply that is not JSON, or a null parse, gives an empty list. A
 * failure is published as AlbumConnectException and gives null.
 */
package cn.com.belterix.clover.album.task;

import android.content.Context;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.entity.ClassCourse;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tools.HttpUtils;
import com.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Loads one page of the host's courses. Params: page, limit.
 */
public class SelectCourseTask extends BaseTask<String, List<ClassCourse>> {

	public SelectCourseTask(Context context) {
		super(context);
	}

	@Override
	protected List<ClassCourse> doInBackground(String... params) {
		try {
			HttpUtils httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
			String url = new StringBuilder(String.valueOf(httpUtils.getHost())).append("services/lexin/course/")
					.append(AppContext.getInstance().getHost().getId()).append("/list").toString();
			Map<String, Object> map = new HashMap<String, Object>();
			// Page and limit are passed on as the given strings, so callers must send values the
			// server accepts; no default is filled in.
			map.put("page", params[0]);
			map.put("limit", params[1]);
			String json = httpUtils.httpGetForString(mContext, httpUtils.formatUrl(url, map));
			// An empty list here means the page had nothing usable, which callers can treat as the
			// end of paging.
			if (!StringUtils.isJson(json)) {
				return new ArrayList<ClassCourse>();
			}
			List<ClassCourse> list = new Gson().fromJson(json, new TypeToken<List<ClassCourse>>() {}.getType());
			return list == null ? new ArrayList<ClassCourse>() : list;
		} catch (Exception e) {
			publishProgress(new AlbumConnectException(e.getMessage(), e));
		}
		// Null is returned only after an exception, which keeps an error apart from an empty page.
		return null;
	}
}
