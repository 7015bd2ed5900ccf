package cn.com.belterix.clover.album.api;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.exception.HttpException;

import com.tools.HttpUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Letters request under services/lexin; the raw body is returned unparsed.
 */
public class LettersApiImpl implements LettersApi {

	@Override
	public String loadLetters(int page, int limit, int type) throws HttpException {
		HttpUtils httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
		String uid = AppContext.getInstance().getHost().getId();
		String url = new StringBuilder(String.valueOf(httpUtils.getHost())).append("services/lexin/letter/")
				.append(uid).append("/list").toString();
		Map<String, Object> params = new HashMap<>();
		params.put("page", page);
		params.put("limit", limit);
		// A negative type is left out, so the server sends letters of every type.
		if (type >= 0) {
			params.put("type", type);
		}
		url = httpUtils.formatUrl(url, params);
		return httpUtils.httpGetForString(AppContext.getInstance(), url);
	}
}
