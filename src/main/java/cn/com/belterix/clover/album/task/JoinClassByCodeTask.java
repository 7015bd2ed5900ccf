/*
 * Asks the server, with a POST, to add the current host to the class that has the given code. A
 * JSON reply becomes a JoinClassResult. A reply that is not JSON gives null, as does any failure,
 * which is also published through publishProgress.
 */
package cn.com.belterix.clover.album.task;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.entity.JoinClassResult;

import com.google.gson.Gson;
import com.tools.HttpUtils;
import com.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Asks to join the class with the given code for the current host.
 */
public class JoinClassByCodeTask extends BaseTask<String, JoinClassResult> {

	@Override
	protected JoinClassResult doInBackground(String... params) {
		try {
			HttpUtils httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
			String uid = AppContext.getInstance().getHost().getId();
			String url = new StringBuilder(String.valueOf(httpUtils.getHost())).append("services/lexin/class/")
					.append(uid).append("/join/code").toString();
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("uid", uid);
			// The code is sent exactly as typed, with no trimming or case change.
			map.put("code", params[0]);
			String json = httpUtils.httpPostForString(mContext, url, map);
			if (StringUtils.isJson(json)) {
				return new Gson().fromJson(json, JoinClassResult.class);
			}
		} catch (Exception e) {
			publishProgress(new AlbumConnectException(e.getMessage(), e));
		}
		return null;
	}
}
