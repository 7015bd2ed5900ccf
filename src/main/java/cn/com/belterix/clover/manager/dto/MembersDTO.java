package cn.com.belterix.clover.manager.dto;

import java.io.Serializable;

/**
 * One member of a group: user id and name.
 */
public class MembersDTO implements Serializable {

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
