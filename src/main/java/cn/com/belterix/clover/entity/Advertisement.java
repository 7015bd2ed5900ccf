package cn.com.belterix.clover.entity;

import java.io.Serializable;

/**
 * An advertisement of the preload reply. picSize 1 is a banner, other sizes a full page; role 0 all, 1 teachers, 2 parents, 3 students.
 */
public class Advertisement implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String title;
	private String url;
	private int role;
	private int picSize;
	private int isMobileClient;
	private long resourceModuleId;

	public String getTitle() {
		return title;
	}

	public String getUrl() {
		return url;
	}

	public int getRole() {
		return role;
	}

	public int getPicSize() {
		return picSize;
	}

	public int getIsMobileClient() {
		return isMobileClient;
	}

	public long getResourceModuleId() {
		return resourceModuleId;
	}
}
