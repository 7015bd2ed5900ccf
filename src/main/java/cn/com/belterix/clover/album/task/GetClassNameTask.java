/*
 * Looks up a class name from a school id and a class code, using a GET whose query formatUrl
 * builds from the map. A JSON reply is parsed into Result. A reply that is not JSON gives null,
 * and so does a failure, which is also published as AlbumConnectException.
 */
package cn.com.belterix.clover.album.task;

import android.content.Context;

import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.entity.Result;

import com.google.gson.Gson;
import com.tools.HttpUtils;
import com.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Looks up a class by its code. Params: school id, class code. On success the Result's message is
 * the class name.
 */
public class GetClassNameTask extends BaseTask<String, Result> {

	public GetClassNameTask(Context context) {
		super(context);
	}

	@Override
	protected Result doInBackground(String... params) {
		try {
			HttpUtils httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
			String url = new StringBuilder(String.valueOf(httpUtils.getHost()))
					.append("services/lexin/class/code/name").toString();
			Map<String, Object> map = new HashMap<String, Object>();
			// Both params are required, because indexes 0 and 1 are read without a length check.
			map.put("schoolId", params[0]);
			map.put("code", params[1]);
			String json = httpUtils.httpGetForString(mContext, httpUtils.formatUrl(url, map));
			if (StringUtils.isJson(json)) {
				// The class name is read from the message of this Result, so callers should check
				// its success flag first.
				return new Gson().fromJson(json, Result.class);
			}
		} catch (Exception e) {
			publishProgress(new AlbumConnectException(e.getMessage(), e));
		}
		return null;
	}
}
