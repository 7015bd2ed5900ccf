/*
 * Sends the host's relation to a child to the server as a POST and hands the reply text back
 * unparsed. Any HttpException from the request goes straight to the caller.
 */
package cn.com.belterix.clover.album.api;

import android.content.Context;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.exception.HttpException;

import com.tools.HttpUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Parent-role request under services/lexin; the raw body is returned unparsed.
 */
public class RoleApiImpl {

	/**
	 * 绑定家长与孩子的关系 (1 爸爸, 2 妈妈), JSON MsgResult.
	 */
	public String boundRelation(Context context, int relation) throws HttpException {
		HttpUtils httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
		String uid = AppContext.getInstance().getHost().getId();
		// The host id goes into the path, so host "h/" and id "42" give
		// "h/services/lexin/parent/42/relation".
		String url = new StringBuilder(String.valueOf(httpUtils.getHost())).append("services/lexin/parent/")
				.append(uid).append("/relation").toString();
		Map<String, Object> params = new HashMap<>();
		// The same id is also sent in the body next to the relation code.
		params.put("uid", uid);
		params.put("relation", relation);
		return httpUtils.httpPostForString(context, url, params);
	}
}
