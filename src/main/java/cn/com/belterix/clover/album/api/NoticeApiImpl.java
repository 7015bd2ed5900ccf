/*
 * Fetches one notice's detail with a GET to services/lexin/notice/{host id}/{id}/detail.
 */
package cn.com.belterix.clover.album.api;

import android.content.Context;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.exception.HttpException;

import com.tools.HttpUtils;

/**
 * Notice request under services/lexin; the raw body is returned unparsed.
 */
public class NoticeApiImpl {

	/**
	 * 通知详情, JSON TweetDTO.
	 */
	public String getNoticeDetail(Context context, String id) throws HttpException {
		HttpUtils httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
		String uid = AppContext.getInstance().getHost().getId();
		// The id is appended as is, without URL encoding, so it must already be valid as a path
		// segment.
		String url = new StringBuilder(String.valueOf(httpUtils.getHost())).append("services/lexin/notice/")
				.append(uid).append("/").append(id).append("/detail").toString();
		return httpUtils.httpGetForString(context, url);
	}
}
