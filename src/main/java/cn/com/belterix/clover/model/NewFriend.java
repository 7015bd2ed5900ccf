package cn.com.belterix.clover.model;

import java.io.Serializable;

/**
 * A friend request to the signed-in user: who asked (uid, name, role).
 */
public class NewFriend implements Serializable {

	private static final long serialVersionUID = 1L;

	private String uid;
	private String name;
	private String role;

	public String getUid() {
		return uid;
	}

	public String getName() {
		return name;
	}

	public String getRole() {
		return role;
	}
}
