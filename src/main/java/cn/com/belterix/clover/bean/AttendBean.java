package cn.com.belterix.clover.bean;

import java.io.Serializable;

/**
 * A user who takes part in an activity.
 */
public class AttendBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private long uid;
	private String name;

	public long getUid() {
		return uid;
	}

	public String getName() {
		return name;
	}
}
