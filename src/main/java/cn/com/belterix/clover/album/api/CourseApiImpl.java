/*
 * Requests the host user's H5 app list with a GET to services/lexin/app/{host id}/h5/list. The
 * query carries the device role from Constants and the fixed device name android.
 */
package cn.com.belterix.clover.album.api;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.exception.HttpException;

import com.tools.HttpUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * App-centre request under services/lexin; the raw body is returned unparsed.
 */
public class CourseApiImpl implements CourseApi {

	@Override
	public String getApps() throws HttpException {
		HttpUtils httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
		String uid = AppContext.getInstance().getHost().getId();
		String url = new StringBuilder(String.valueOf(httpUtils.getHost())).append("services/lexin/app/")
				.append(uid).append("/h5/list").toString();
		Map<String, Object> params = new HashMap<>();
		// toString() is called directly, so Constants.DEVICE_APP_ROLE must be set before this
		// runs.
		params.put("role", Constants.DEVICE_APP_ROLE.toString());
		params.put("device", "android");
		url = httpUtils.formatUrl(url, params);
		// getApps takes no Context, so the application context is used.
		return httpUtils.httpGetForString(AppContext.getInstance(), url);
	}
}
