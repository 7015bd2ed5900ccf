package cn.com.belterix.clover.manager.dto;

/**
 * A news feed the user can read: its id, title and icon address.
 */
public class RssItem {

	private String id;
	private String title;
	private String icon;

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}
}
