package cn.com.belterix.clover.entity;

import java.util.List;

/**
 * Reply of last week's activeness ranking of the school's classes.
 */
public class ActivenessRankResult {

	private boolean success;
	private String msg;
	private List<ActivenessClassItem> list;

	public boolean isSuccess() {
		return success;
	}

	public List<ActivenessClassItem> getList() {
		return list;
	}
}
