/*
 * Builds each URL from the host logged in at call time and reads two GET endpoints into Gson
 * objects: the subscription list and the content of one subscription. Each public method calls
 * initBeans first, then requests, then parses only when the body passes isJson, otherwise
 * returning an empty default. Only HttpException is wrapped as AlbumConnectException; runtime
 * errors such as Gson parse failures pass through unwrapped.
 */
package cn.com.belterix.clover.album.api;

import android.content.Context;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.manager.dto.RssContentDTO;
import cn.com.belterix.clover.manager.dto.RssItem;
import cn.com.belterix.exception.HttpException;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tools.HttpUtils;
import com.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Fetches RSS subscriptions and their contents under services/lexin, for the host logged in at
 * each call.
 */
public class RssApiImpl implements RssApi {
    
    private HttpUtils httpUtils;
    private String baseUrl;
    private String uid;
    
    /**
     * httpUtils is looked up once; baseUrl and uid are those of the host logged in now. The context
     * argument is not used.
     */
    private void initBeans(Context context) {
        if(httpUtils == null) {
            httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
        }
        // No separator is inserted: a host string "H" yields "Hservices/lexin".
        baseUrl = new StringBuilder(String.valueOf(httpUtils.getHost())).append("services/lexin").toString();
        uid = AppContext.getInstance().getHost().getId();
    }
    
    /**
     * 获得RSS订阅
     * 
     * @return
     * @throws AlbumConnectException
     */
    @Override
	public List<RssItem> getRssList() throws AlbumConnectException {
		initBeans(AppContext.getInstance());
		// The empty list is returned when the reply is not JSON.
		List<RssItem> result = new ArrayList<RssItem>();
		try {
			// With uid "u1" this gives baseUrl + "/rss/u1/list".
			String url = new StringBuilder(String.valueOf(baseUrl)).append("/rss/")
					.append(uid).append("/list").toString();
			String jsonString = httpUtils.httpGetForString(
					AppContext.getInstance(), url);
			Gson gson = new Gson();
            if(StringUtils.isJson(jsonString)) {
            	result = gson.fromJson(jsonString, new TypeToken<List<RssItem>>(){}.getType());
            }
		} catch (HttpException e) {
            throw new AlbumConnectException(e);
		}
		return result;
	}

    /**
	 * 获取Rss详情
	 * 
	 * @param id
	 *            rssId
	 * @return
	 * @throws AlbumConnectException
	 */
    @Override
	public RssContentDTO getRssContentList(String id) throws AlbumConnectException {
		initBeans(AppContext.getInstance());
		RssContentDTO result = new RssContentDTO();
        try {
            // The path uses the subscription id passed in, not the host uid.
            String url = new StringBuilder(String.valueOf(baseUrl)).append("/rss/")
                    .append(id).append("/content/list").toString();
            String jsonString = httpUtils.httpGetForString(AppContext.getInstance(), url);
            if(!StringUtils.isEmpty(jsonString)) {
                // Removes every ASCII control character (0x00 to 0x1F and 0x7F), including tabs
                // and newlines, before the isJson check and the parse, so such characters in feed
                // text cannot break either; tabs and newlines inside string values are dropped
                // too.
                jsonString = jsonString.toString().replaceAll("\\p{Cntrl}", "");
            }
            Gson gson = new Gson();
            if(StringUtils.isJson(jsonString)) {
            	result = gson.fromJson(jsonString, new TypeToken<RssContentDTO>(){}.getType());
            }
        } catch (HttpException e) {
            throw new AlbumConnectException(e);
        }
        return result;
    }

}
