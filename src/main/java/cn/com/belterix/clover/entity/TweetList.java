package cn.com.belterix.clover.entity;

import cn.com.belterix.clover.model.TweetItem;
import java.io.Serializable;
import java.util.List;

/**
 * The cached notices, written to and read from the cache file as one object.
 */
public class TweetList implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<TweetItem> list;

	public TweetList(List<TweetItem> list) {
		this.list = list;
	}

	public List<TweetItem> getList() {
		return list;
	}
}
