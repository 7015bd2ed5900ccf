/*
 * Checks the server for an app update. The request URL is the shared HttpUtils host plus a fixed
 * update path, and the JSON reply is parsed into an Update. That Update is returned only when its
 * version differs from versionId. A matching version, a non-JSON reply or any exception during the
 * request gives null.
 */
package cn.com.belterix.clover.manager.app;

import android.content.Context;

import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.exception.HttpException;
import cn.com.belterix.lechat.core.entity.Update;

import com.google.gson.Gson;
import com.tools.HttpUtils;
import com.utils.StringUtils;

public class AppServiceImpl implements AppService{

	private HttpUtils httpUtils;
	
	@Override
	public Update isExistNewVersion(String versionId,Context context) throws HttpException {
		httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
		StringBuilder sb = new StringBuilder(String.valueOf(httpUtils.getHost()));
		sb.append(Constants.APP_UPDATE_URI);
		
		String url = sb.toString();
		
		try {
			String result = httpUtils.httpGetForString(context, url);
			if(StringUtils.isJson(result)){
				Update update = new Gson().fromJson(result, Update.class) ;
				if(!versionId.equals(update.getVersion()))
					return update;
			}
		} catch (Exception e) {
		}
		return null;
	}

}
