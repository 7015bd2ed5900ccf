/*
 * Gives out the app's shared service objects by name, creating each on first request and caching
 * it in a static map so later calls get the same instance. getBean is synchronized, so two threads
 * asking for the same new name still share one object. create maps each known name to its
 * construction and throws for any other name.
 */
package cn.com.belterix.clover.common;

import java.util.HashMap;
import java.util.Map;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.manager.app.AppServiceImpl;
import cn.com.belterix.clover.manager.chat.ContactServiceImpl;
import cn.com.belterix.clover.manager.tweet.SettingServiceImpl;
import cn.com.belterix.tweet.service.HomeWorkServiceImpl;
import cn.com.belterix.tweet.service.TweetServiceImpl;

import com.tools.CacheUtils;
import com.tools.HttpUtils;
import com.tools.SharedPreferenceUtils;

/**
 * The app's shared services by name. Each is created on first request and then reused.
 */
public class BeanFactoryProxy {

	/**
	 * Lives for the whole process, and nothing removes entries, so a bean keeps whatever state it
	 * builds up.
	 */
	private static final Map<String, Object> BEANS = new HashMap<String, Object>();

	/** The bean called name; IllegalArgumentException for an unknown name. */
	public static synchronized Object getBean(String name) {
		Object bean = BEANS.get(name);
		if (bean == null) {
			bean = create(name);
			BEANS.put(name, bean);
		}
		return bean;
	}

	private static Object create(String name) {
		AppContext app = AppContext.getInstance();
		if ("httpUtils".equals(name)) {
			// The base URL is read once, at first request; later changes to it do not reach the
			// cached HttpUtils.
			return new HttpUtils(SettingManager.getBaseUrl());
		} else if ("contactService".equals(name)) {
			return new ContactServiceImpl();
		} else if ("appService".equals(name)) {
			return new AppServiceImpl();
		} else if ("tweetService".equals(name)) {
			return new TweetServiceImpl();
		} else if ("homeWorkService".equals(name)) {
			return new HomeWorkServiceImpl();
		} else if ("settingService".equals(name)) {
			return new SettingServiceImpl();
		} else if ("cacheUtilsForTweet".equals(name)) {
			return new CacheUtils(app, "tweet");
		} else if ("cacheUtilsForPrivacySettings".equals(name)) {
			return new CacheUtils(app, "privacy_settings");
		} else if ("sharedPreferenceUtils".equals(name)) {
			return AppContext.getSharedPreferenceUtils();
		}
		// Unknown names end here; the exception leaves the map unchanged, so asking again fails
		// the same way.
		throw new IllegalArgumentException("no bean named " + name);
	}
}
