/*
 * Fetches another user's profile as the current host sees it, with a GET whose path carries both
 * ids, and parses it with Gson. A reply that is not JSON gives null. A failure also gives null and
 * is published as AlbumConnectException.
 */
package cn.com.belterix.clover.album.task;

import android.content.Context;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.model.ProfileModle;
import cn.com.belterix.clover.common.BeanFactoryProxy;

import com.google.gson.Gson;
import com.tools.HttpUtils;
import com.utils.StringUtils;

/**
 * Loads the profile of the user whose id is the single param, as seen by the current host.
 */
public class FindProfileTask extends BaseTask<String, ProfileModle> {

	public FindProfileTask(Context context) {
		super(context);
	}

	@Override
	protected ProfileModle doInBackground(String... params) {
		try {
			HttpUtils httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
			String url = new StringBuilder(String.valueOf(httpUtils.getHost())).append("services/lexin/user/")
					.append(AppContext.getInstance().getHost().getId()).append("/profile/").append(params[0]).toString();
			String json = httpUtils.httpGetForString(mContext, url);
			// Without this check a text error page would reach Gson and end up in the catch as a
			// connection error.
			if (StringUtils.isJson(json)) {
				return new Gson().fromJson(json, ProfileModle.class);
			}
		} catch (Exception e) {
			publishProgress(new AlbumConnectException(e.getMessage(), e));
		}
		return null;
	}
}
