/*
 * One announcement comment with its author, like count, nested replies and a flag for whether the
 * like action is offered. Copies from the server arrive through the no-argument constructor and
 * deserialization, while the full constructor builds a comment posted locally. Like count, reply
 * list and flag stay settable, so a screen can update a shown comment in place without reloading.
 */
package cn.com.belterix.clover.bean;

import java.io.Serializable;
import java.util.List;

/**
 * One comment of an announcement; a reply names the comment it answers in parentId.
 */
public class AnnouncementCommentMessage implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String content;
	private String parentId;
	private String uid;
	private String uname;
	private int supportNum;
	/**
	 * Nested replies; the full constructor stores the list it is given rather than copying it.
	 */
	private List<AnnouncementCommentMessage> childlist;
	private String time;
	/**
	 * False after deserialization unless the data sets it; true for comments made by the full
	 * constructor.
	 */
	private boolean supportCheck;

	public AnnouncementCommentMessage() {
	}

	public AnnouncementCommentMessage(String id, String content, String parentId, String uid, String uname,
			int supportNum, List<AnnouncementCommentMessage> childlist, String time) {
		this.id = id;
		this.content = content;
		this.parentId = parentId;
		this.uid = uid;
		this.uname = uname;
		this.supportNum = supportNum;
		this.childlist = childlist;
		this.time = time;
		// A comment just written has no likes yet: it may be liked, as after a reload.
		this.supportCheck = true;
	}

	public String getId() {
		return id;
	}

	public String getContent() {
		return content;
	}

	public String getParentId() {
		return parentId;
	}

	public String getUname() {
		return uname;
	}

	public int getSupportNum() {
		return supportNum;
	}

	public List<AnnouncementCommentMessage> getChildlist() {
		return childlist;
	}

	public String getTime() {
		return time;
	}

	public boolean isSupportCheck() {
		return supportCheck;
	}

	public void setSupportNum(int supportNum) {
		this.supportNum = supportNum;
	}

	public void setChildlist(List<AnnouncementCommentMessage> childlist) {
		this.childlist = childlist;
	}

	public void setSupportCheck(boolean supportCheck) {
		this.supportCheck = supportCheck;
	}
}
