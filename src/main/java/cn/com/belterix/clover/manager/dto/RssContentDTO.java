package cn.com.belterix.clover.manager.dto;

import java.util.List;

/**
 * The entries of a news feed.
 */
public class RssContentDTO {

	private String title;
	private List<Entry> list;

	public List<Entry> getList() {
		return list;
	}

	/** One entry: title, link, summary and publishing date. */
	public static class Entry {

		private String title;
		private String link;
		private String description;
		private String pubDate;

		public String getTitle() {
			return title;
		}

		public String getLink() {
			return link;
		}

		public String getPubDate() {
			return pubDate;
		}
	}
}
