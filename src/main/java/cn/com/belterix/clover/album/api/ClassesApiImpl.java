/*
 * Fetches a school's grade levels with a GET that carries schoolId in the query. It creates a
 * class with a POST whose form fields are the host id, level, annual, name and school. Both paths
 * are built as services/lexin/class/{host id}/... on the HttpUtils host.
 */
package cn.com.belterix.clover.album.api;

import android.content.Context;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.model.ContactItem;
import cn.com.belterix.exception.HttpException;

import com.tools.HttpUtils;
import com.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Class requests under services/lexin. Like SettingApiImpl, the bean and the host are resolved on
 * every call, and the raw body is returned unparsed.
 */
public class ClassesApiImpl implements ClassesApi {

	@Override
	public String getClassLevel(Context context, String schoolId) throws HttpException {
		HttpUtils httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
		// Read once so that the path id and the fallback school come from the same host object.
		ContactItem host = AppContext.getInstance().getHost();
		String url = new StringBuilder(String.valueOf(httpUtils.getHost())).append("services/lexin/class/")
				.append(host.getId()).append("/level/list").toString();
		Map<String, Object> params = new HashMap<>();
		// StringUtils.isEmpty decides: an empty string sends host.getSchoolId(), while "12" is
		// sent as is.
		params.put("schoolId", StringUtils.isEmpty(schoolId) ? host.getSchoolId() : schoolId);
		url = httpUtils.formatUrl(url, params);
		return httpUtils.httpGetForString(context, url);
	}

	@Override
	public String createClass(Context context, String levelId, String annual, String name, String schoolId)
			throws HttpException {
		HttpUtils httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
		ContactItem host = AppContext.getInstance().getHost();
		String url = new StringBuilder(String.valueOf(httpUtils.getHost())).append("services/lexin/class/")
				.append(host.getId()).append("/create").toString();
		Map<String, Object> params = new HashMap<>();
		// The host id appears both in the path and as the uid form field.
		params.put("uid", host.getId());
		params.put("levelId", levelId);
		params.put("annual", annual);
		params.put("name", name);
		params.put("schoolId", StringUtils.isEmpty(schoolId) ? host.getSchoolId() : schoolId);
		// Everything goes in the form body; unlike getClassLevel, nothing is added to the query.
		return httpUtils.httpPostForString(context, url, params);
	}
}
