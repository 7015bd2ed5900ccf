package cn.com.belterix.clover.model;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.entity.TweetList;
import cn.com.belterix.tweet.service.TweetService;

import com.tools.CacheUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the cached notice list in step with notices that were deleted on the server.
 */
public class TweetModel {

	/**
	 * Takes the notice with the given id out of the cached notice list. The cache is written
	 * again only when it held that notice.
	 */
	public void refreshOTweetCache(String id) {
		String cacheName = AppContext.getInstance().getNotificationTweetCacheName();
		TweetService tweetService = (TweetService) BeanFactoryProxy.getBean("tweetService");
		List<TweetItem> cached = tweetService.loadTweetFromCache(cacheName);
		if (cached == null || id == null)
			return;
		List<TweetItem> rest = new ArrayList<TweetItem>(cached);
		TweetItem deleted = new TweetItem();
		deleted.setId(id);
		if (rest.remove(deleted)) {
			CacheUtils cacheUtils = (CacheUtils) BeanFactoryProxy.getBean("cacheUtilsForTweet");
			cacheUtils.saveObject(new TweetList(rest), cacheName);
		}
	}
}
