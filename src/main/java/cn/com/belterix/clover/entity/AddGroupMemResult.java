package cn.com.belterix.clover.entity;

/**
 * Reply of adding members to a group; dateline is the server time of the change.
 */
public class AddGroupMemResult {

	private boolean success;
	private String msg;
	private long dateline;

	public boolean isSuccess() {
		return success;
	}

	public long getDateline() {
		return dateline;
	}
}
