package cn.com.belterix.clover.entity;

/**
 * Reply of joining a class by code; approve is true when the join is done at once.
 */
public class JoinClassResult {

	private boolean success;
	private String msg;
	private boolean approve;
	private String classId;
	private Configs configs;

	public boolean isSuccess() {
		return success;
	}

	public String getMsg() {
		return msg;
	}

	public boolean isApprove() {
		return approve;
	}

	public String getClassId() {
		return classId;
	}

	public Configs getConfigs() {
		return configs;
	}
}
