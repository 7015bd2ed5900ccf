package cn.com.belterix.clover.entity;

import java.io.Serializable;

/**
 * Login settings sent again when a class is joined: hidden apps and the host's rights.
 */
public class Configs implements Serializable {

	private static final long serialVersionUID = 1L;

	private String apps;
	private boolean createForum;
	private boolean canJoinClass;
	private boolean canCreateClass;
	private boolean haveSchoolNotice;

	public String getApps() {
		return apps;
	}

	public boolean isCreateForum() {
		return createForum;
	}

	public boolean isCanJoinClass() {
		return canJoinClass;
	}

	public boolean isCanCreateClass() {
		return canCreateClass;
	}

	public boolean isHaveSchoolNotice() {
		return haveSchoolNotice;
	}
}
