/*
 * Declares the settings calls, each returning the reply text: the notice config, a password-change
 * address and a preload config chosen by name.
 */
package cn.com.belterix.clover.album.api;

import android.content.Context;

import cn.com.belterix.exception.HttpException;

/**
 * 设置与预加载配置接口.
 */
public interface SettingApi {

	String loadNoticeConfig(Context context) throws HttpException;

	String getDxingPwChangeUri() throws HttpException;

	String preLoadConfig(String configName) throws HttpException;
}
