package cn.com.belterix.clover.album.api;

import android.content.Context;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.model.ContactItem;
import cn.com.belterix.exception.HttpException;

import com.tools.HttpUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Organization and signature requests under services/lexin. The bean and host are resolved on
 * every call, and the raw body is returned unparsed.
 */
public class GroupApiImpl {

	/**
	 * 学校组织机构 (同事), JSON Organization: a tree of groups and users, or a flat teacher list.
	 */
	public String getOrganization() throws HttpException {
		HttpUtils httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
		ContactItem host = AppContext.getInstance().getHost();
		String url = new StringBuilder(String.valueOf(httpUtils.getHost())).append("services/lexin/school/")
				.append(host.getSchoolId()).append("/organization").toString();
		Map<String, Object> params = new HashMap<>();
		params.put("uid", host.getId());
		url = httpUtils.formatUrl(url, params);
		return httpUtils.httpGetForString(AppContext.getInstance(), url);
	}

	/**
	 * 刷新签名与头像信息, JSON SignatureModel.
	 */
	public String freshSinature(Context context) throws HttpException {
		HttpUtils httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
		String uid = AppContext.getInstance().getHost().getId();
		String url = new StringBuilder(String.valueOf(httpUtils.getHost())).append("services/lexin/user/")
				.append(uid).append("/signature").toString();
		return httpUtils.httpGetForString(context, url);
	}
}
