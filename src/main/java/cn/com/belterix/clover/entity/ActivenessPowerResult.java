package cn.com.belterix.clover.entity;

import java.util.List;

/**
 * Support detail of a class on one day: who supported it and who did not.
 */
public class ActivenessPowerResult {

	private boolean success;
	private String msg;
	private List<ActivenessPowerUser> supportUser;
	private List<ActivenessPowerUser> notSupportUser;

	public boolean isSuccess() {
		return success;
	}

	public List<ActivenessPowerUser> getSupportUser() {
		return supportUser;
	}

	public List<ActivenessPowerUser> getNotSupportUser() {
		return notSupportUser;
	}
}
