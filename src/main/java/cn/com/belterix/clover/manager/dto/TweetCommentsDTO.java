package cn.com.belterix.clover.manager.dto;

import java.util.List;

/**
 * The server's reply with one tweet's comments, oldest first, its like count and whether the
 * asking user liked it. dateline is in milliseconds.
 */
public class TweetCommentsDTO {

	private boolean success;
	private String msg;
	private int praiseCount;
	private boolean praised;
	private List<Comment> comments;

	public boolean isSuccess() {
		return success;
	}

	public String getMsg() {
		return msg;
	}

	public int getPraiseCount() {
		return praiseCount;
	}

	public boolean isPraised() {
		return praised;
	}

	public List<Comment> getComments() {
		return comments;
	}

	/** One comment: who wrote what, when. */
	public static class Comment {
		private String uid;
		private String name;
		private String content;
		private long dateline;

		public String getName() {
			return name;
		}

		public String getContent() {
			return content;
		}

		public long getDateline() {
			return dateline;
		}
	}
}
