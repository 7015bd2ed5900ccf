package cn.com.belterix.clover.entity;

import java.util.List;

/**
 * Reply of the activeness of the host's classes.
 */
public class ActivenessMyClassesResult {

	private boolean success;
	private String msg;
	private List<ActivenessClassItem> list;

	public boolean isSuccess() {
		return success;
	}

	public String getMsg() {
		return msg;
	}

	public List<ActivenessClassItem> getList() {
		return list;
	}
}
