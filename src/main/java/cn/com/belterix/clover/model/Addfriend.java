package cn.com.belterix.clover.model;

import java.io.Serializable;

/**
 * A user found by the friend search.
 */
public class Addfriend implements Serializable {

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
}
