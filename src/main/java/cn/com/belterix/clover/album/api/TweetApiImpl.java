/*
 * Sends user, advertisement and splash-image requests to services/lexin and returns raw response
 * strings. The exception is getSplashImage, which stores a fetched bitmap in the disk cache and
 * reports whether it did. initBeans runs at the start of each public call but sets httpUtils,
 * baseUrl and uid only the first time, so later calls reuse the uid captured then. Requests go
 * through doGet, which adds query parameters only for a non-empty map, and doPost, which sends
 * form fields with file attachments. HttpException from either is wrapped as
 * AlbumConnectException.
 */
package cn.com.belterix.clover.album.api;

import android.content.Context;
import android.graphics.Bitmap;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.utils.DiskCacheProxy;
import cn.com.belterix.exception.HttpException;

import com.tools.HttpUtils;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class TweetApiImpl implements TweetApi {
    
    private String baseUrl;
    private String uid;
    private HttpUtils httpUtils ;
    
    //只在第一次调用的时候执行. 判断设置uid.
    private void initBeans(Context context) {
        // All three fields are set inside this check, so logging in as another host later does not
        // change uid or baseUrl for this instance.
        if(httpUtils == null) {
            httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
            baseUrl = new StringBuilder(String.valueOf(httpUtils.getHost())).append("services/lexin").toString();
            uid = AppContext.getInstance().getHost().getId();
        }
    }
    
    /**
     * 根据当前登录的身份，刷新当前身份的调查列表
     *
     * @param context
     * @param params
     * @return
     * @throws AlbumConnectException
     */
	@Override
	public String refreshVoteResult(Context context, String... params)
			throws AlbumConnectException {
		initBeans(context);
		// params must hold at least one element, or params[0] throws an uncaught
		// ArrayIndexOutOfBoundsException; uid "u1" with params[0] "9" gives baseUrl +
		// "/user/u1/refresh/9/vote".
		String url = new StringBuilder(String.valueOf(baseUrl)).append("/user/").append(uid)
				.append("/refresh/").append(params[0]).append("/vote").toString();
		try {
			return doGet(context, url, null);
		} catch (HttpException e) {
            throw new AlbumConnectException(e);
		}
	}

	/**
     * 上传背景图
     * @param file
     * @return
     * @throws AlbumConnectException
     */
	@Override
	public String UpdateBackPicture(Context context, File file, String... params)
			throws AlbumConnectException{
		initBeans(context);
        String url = new StringBuilder(String.valueOf(baseUrl)).append("/user/").append(uid).append("/cover/upload").toString();
        Map<String, Object> mapParams = new HashMap<>();
        if (params != null && params.length > 0) {
        	mapParams.put("front", params[0]);
        }
        mapParams.put("userId", uid);

        Map<String, File> attachments = new LinkedHashMap<>();
        // A null or missing file leaves attachments empty, and the request is still posted with
        // only the form fields; an existing file is keyed by its name.
        if (file != null && file.exists()) {
            attachments.put(file.getName(), file);
        }
        try {
			return doPost(context, url, mapParams, attachments);
		} catch (HttpException e) {
            throw new AlbumConnectException(e);
		}
	}
	
	/**
	 * 获取广告数据
	 *
	 * @param params
	 * @return
	 * @throws AlbumConnectException
	 */
	@Override
	public String loadAdInfo(Context context, String... params) throws AlbumConnectException{
		initBeans(context);
		// Needs at least two params: params[0] becomes a path segment and params[1] the role,
		// while version is always 1.
		String url = new StringBuilder(String.valueOf(baseUrl)).append("/")
				.append(params[0]).append("/advertisement/new").toString();
		Map<String, Object> mapParams = new HashMap<>();
		mapParams.put("role", params[1]);
		mapParams.put("version", 1);
		try {
			return doGet(context, url, mapParams);
		} catch (HttpException e) {
            throw new AlbumConnectException(e);
		}
	}
	
	/**
	 * 获取并缓存闪屏图片
	 *
	 * @param params
	 * @return
	 * @throws AlbumConnectException
	 */
	@Override
	public boolean getSplashImage(Context context, String...params)
			throws AlbumConnectException {
		boolean saved = false;
		initBeans(context);
        String uri = Constants.buildSplashUrl();
		Map<String, Object> mapParams = new HashMap<>();
		mapParams.put("loadingLatestTime", params[0]);
		// The loadingLatestTime query is added only to the fetch URL, and the bitmap is cached
		// under the bare uri, so every fetch overwrites the same cache entry whatever time was
		// sent.
		String url = httpUtils.formatUrl(uri, mapParams);
        try {
            Bitmap bitmap = httpUtils.getNetBitmap(url);
            if (bitmap != null) {
                DiskCacheProxy.sInstance.get().save(uri, bitmap);
                saved = true;
            }
        } catch (Exception e) {
            throw new AlbumConnectException(e);
        }
        return saved;
	}
	
	public String doGet(Context context, String path,
			Map<String, Object> mapParams) throws HttpException {
		// A null or empty map leaves path untouched, which is how refreshVoteResult's null
		// argument sends no query.
		if (mapParams != null && mapParams.size() > 0) {
			path = httpUtils.formatUrl(path, mapParams);
		}
		return httpUtils.httpGetForString(context, path);
	}
	
	public String doPost(Context context, String path,
			Map<String, Object> mapParams, Map<String, File> files)
			throws HttpException {
		return httpUtils.httpPostForString(context, path, mapParams, files);
	}

}
