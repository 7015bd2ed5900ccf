package cn.com.belterix.clover.enums;

import cn.com.belterix.clover.common.SettingManager;

/**
 * The school a build is made for. Each one has its own update, download, invitation and home
 * page addresses on the server set in the app's setting.
 */
public enum CustomVersion {
	HD_ERXIAO("hderxiao"),
	BJ8Z("bj8z"),
	DAXING("daxing"),
	MMJY("mmjy"),
	HUAYANGSHIYAN("huayangshiyan");

	private final String code;

	CustomVersion(String code) {
		this.code = code;
	}

	/**
	 * Path of the version check, relative to the server address (callers put the host before it).
	 */
	public String getAppUpdateUrl() {
		return "services/lexin/app/" + code + "/version";
	}

	/** Page that a friend invitation links to. */
	public String getFriendInviteUrl() {
		return SettingManager.getBaseUrl() + "services/lexin/app/" + code + "/invite";
	}

	/** Download address of the installation package of the given version. */
	public String getUpdateAPKUrl(String version) {
		return SettingManager.getBaseUrl() + "services/lexin/app/" + code + "/download/" + version;
	}

	/** The school's home page. */
	public String getHomepageUrl() {
		return SettingManager.getBaseUrl() + "services/lexin/app/" + code + "/homepage";
	}
}
