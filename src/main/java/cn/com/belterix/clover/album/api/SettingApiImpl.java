/*
 * Reads and posts user settings on the lexin service for the currently logged-in host. Each method
 * looks up the httpUtils bean and the host uid afresh, builds a URL under services/lexin, and
 * returns the raw response string without parsing. HttpException propagates to the caller
 * unchanged.
 */
package cn.com.belterix.clover.album.api;

import android.content.Context;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.exception.HttpException;

import com.tools.HttpUtils;

import java.util.HashMap;
import java.util.Map;

public class SettingApiImpl implements SettingApi {

    /**
     * 获得消息提醒配置设置
     *
     * @param context
     * @return
     * @throws HttpException
     * @description 通过uid获取用户的消息提醒相关配置设置
     */
    @Override
    public String loadNoticeConfig(Context context) throws HttpException {
        HttpUtils httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
        String uid = AppContext.getInstance().getHost().getId();
        // The uid appears twice: in the path here and again as a query parameter that formatUrl
        // adds below.
        String url = new StringBuilder(String.valueOf(httpUtils.getHost())).append("services/lexin/").append(uid).append("/noticeConfig").toString();
        Map<String, Object> mapParams = new HashMap<>();
        mapParams.put("uid", uid);
        url = httpUtils.formatUrl(url, mapParams);
        // This GET uses the caller's context, whereas getDxingPwChangeUri uses the application
        // instance.
        return httpUtils.httpGetForString(context, url);
    }
    
    /**
     * 独行密码修改地址
     * @return
     * @throws HttpException
     */
    @Override
    public String getDxingPwChangeUri() throws HttpException {
        HttpUtils httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
        String uid = AppContext.getInstance().getHost().getId();
        String url = new StringBuilder(String.valueOf(httpUtils.getHost())).append("services/lexin/u/").append(uid).append("/enterModifyPwd").toString();
        return httpUtils.httpGetForString(AppContext.getInstance(), url);
    }
    
    /**
     * 预加载配置接口
     *
     * @param configName 配置项名称
     * @return
     * @throws HttpException
     */
    @Override
    public String preLoadConfig(String configName) throws HttpException {
        HttpUtils httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
        String uid = AppContext.getInstance().getHost().getId();
        String url = new StringBuilder(String.valueOf(httpUtils.getHost())).append("services/lexin/preload/").append(uid).toString();
        Map<String, Object> mapMarams = new HashMap<>();
        mapMarams.put("uid", uid);
        mapMarams.put("paramArr", configName);
        // This POST uses the overload taking only a URL and a map, with no context or token;
        // configName is sent as paramArr exactly as given.
        return httpUtils.httpPostForString(url, mapMarams);
    }
    
}
