package cn.com.belterix.clover.model;

import java.util.List;

/**
 * A student's behaviour record for one day: the scored entries (list), the teachers' comments,
 * the full score, the points lost and the resulting score (positive or negative).
 */
public class BehaviorEvaluate {

	private boolean success;
	private String msg;
	private int totalScore;
	private int loseScore;
	private int computedScore;
	private List<Item> list;
	private List<Comment> comments;

	public boolean isSuccess() {
		return success;
	}

	public String getMsg() {
		return msg;
	}

	public int getTotalScore() {
		return totalScore;
	}

	public int getLoseScore() {
		return loseScore;
	}

	public int getComputedScore() {
		return computedScore;
	}

	public List<Item> getList() {
		return list;
	}

	public List<Comment> getComments() {
		return comments;
	}

	/** A scored behaviour: what it was, its points and its icon's id. */
	public static class Item {

		private String id;
		private String name;
		private int score;
		private String icon;

		public String getName() {
			return name;
		}

		public int getScore() {
			return score;
		}

		public String getIcon() {
			return icon;
		}
	}

	/** A teacher's comment: who wrote it, the text and when. */
	public static class Comment {

		private String uid;
		private String name;
		private String content;
		private String date;

		public String getName() {
			return name;
		}

		public String getContent() {
			return content;
		}

		public String getDate() {
			return date;
		}
	}
}
