package cn.com.belterix.clover.bean;

import java.util.List;

/**
 * Comments of one announcement: the top-level ones (parent) and the replies (all).
 */
public class AnnouncementComment {

	private List<AnnouncementCommentMessage> parent;
	private List<AnnouncementCommentMessage> all;

	public List<AnnouncementCommentMessage> getParent() {
		return parent;
	}

	public List<AnnouncementCommentMessage> getAll() {
		return all;
	}
}
