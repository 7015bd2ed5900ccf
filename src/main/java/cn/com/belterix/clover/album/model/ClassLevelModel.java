package cn.com.belterix.clover.album.model;

import java.util.List;

/**
 * Reply of the class-level lookup: the levels a new class can be created in.
 */
public class ClassLevelModel {

	private boolean success;
	private String msg;
	private List<ClassLevel> list;

	public boolean getSuccess() {
		return success;
	}

	public String getMsg() {
		return msg;
	}

	public List<ClassLevel> getList() {
		return list;
	}

	/** One class level; id is sent back when a class is created. */
	public static class ClassLevel {
		private String id;
		private String name;

		public String getId() {
			return id;
		}

		public String getName() {
			return name;
		}
	}

}
