package cn.com.belterix.tweet.entity;

import java.io.Serializable;

/**
 * A tag (such as a class) that items can be filed under: its id and the title shown.
 */
public class Tag implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String title;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
