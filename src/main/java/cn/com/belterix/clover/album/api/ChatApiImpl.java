/*
 * Reaches the IM endpoints of the same service, looking up the HttpUtils bean and the host id on
 * each call rather than caching them. The conversation list is fetched synchronously as raw text.
 * Chat-record sync builds a GET with query parameters and runs it asynchronously through
 * OkHttpUtils, returning the request handle while the result goes to the callback.
 */
package cn.com.belterix.clover.album.api;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.exception.HttpException;

import com.tools.HttpUtils;

import http.OkHttpUtils;
import http.WebCallback;
import http.request.GetRequestBuilder;
import http.request.OkRequest;

import java.util.HashMap;
import java.util.Map;

public class ChatApiImpl implements ChatApi {

	@Override
	public String getLastChatHistory() throws HttpException {
		HttpUtils httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
		String uid = AppContext.getInstance().getHost().getId();
		String url = httpUtils.getHost() + "services/lexin/im/" + uid + "/conversation/list";
		return httpUtils.httpGetForString(url);
	}

	@Override
	public OkRequest<Boolean> synChatRecord(String minMesId, String maxMesId, int mesCount, WebCallback<Boolean> callback) {
		HttpUtils httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
		String uid = AppContext.getInstance().getHost().getId();
		String url = httpUtils.getHost() + "services/lexin/im/" + uid + "/synchronizationChatRecord";
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("uid", uid);
		params.put("maxMesId", maxMesId);
		params.put("minMesId", minMesId);
		params.put("mesCount", mesCount);
		// formatUrl folds the map into the URL, because the GET builder is given only the URL.
		url = httpUtils.formatUrl(url, params);
		GetRequestBuilder<Boolean> builder = OkHttpUtils.get();
		return builder.url(url).callback(callback).build().asynExecute();
	}


}
