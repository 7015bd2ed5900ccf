/*
 * Declares loading and changing a user's privacy settings; either call can fail with a
 * SettingException or an HttpException.
 */
package cn.com.belterix.clover.manager.tweet;

import android.content.Context;

import cn.com.belterix.exception.HttpException;
import cn.com.belterix.tweet.entity.PrivacySetting;
import cn.com.belterix.tweet.exception.SettingException;

import java.util.HashMap;

/**
 * 隐私设置服务 (bean "settingService").
 */
public interface SettingService {

	/**
	 * Fetches the user's current privacy settings from the server.
	 */
	PrivacySetting loadPrivacySetting(String userId, Context context) throws SettingException, HttpException;

	/** params: spacePrivacy and messagePrivacy, server values. */
	void changePrivacySetting(String userId, String role, HashMap<String, Object> params, Context context)
			throws SettingException, HttpException;
}
