package cn.com.belterix.clover.model;

import java.io.Serializable;

/**
 * A user whose password can be reset: id and name.
 */
public class PasscodeRetrieveUser implements Serializable {

	private static final long serialVersionUID = 1L;

	private String userId;
	private String name;

	public String getUserId() {
		return userId;
	}

	public String getName() {
		return name;
	}
}
