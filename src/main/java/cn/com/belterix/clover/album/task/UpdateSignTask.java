/*
 * Posts the host's new status text and returns the reply trimmed, or null when there is no reply
 * or the request fails. A failure is also published as AlbumConnectException.
 */
package cn.com.belterix.clover.album.task;

import android.content.Context;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.common.BeanFactoryProxy;

import com.tools.HttpUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Saves the host's signature (status text). Returns the server reply, "true" on success.
 */
public class UpdateSignTask extends BaseTask<String, String> {

	public UpdateSignTask(Context context) {
		super(context);
	}

	@Override
	protected String doInBackground(String... params) {
		try {
			HttpUtils httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
			String uid = AppContext.getInstance().getHost().getId();
			String url = new StringBuilder(String.valueOf(httpUtils.getHost())).append("services/lexin/user/")
					.append(uid).append("/update/status").toString();
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("uid", uid);
			// The text is sent as given, and an empty string is posted like any other.
			map.put("status", params[0]);
			String result = httpUtils.httpPostForString(mContext, url, map);
			// Trimming lets callers compare with "true" even when the body ends in whitespace or a
			// line break.
			return result == null ? null : result.trim();
		} catch (Exception e) {
			publishProgress(new AlbumConnectException(e.getMessage(), e));
		}
		return null;
	}
}
