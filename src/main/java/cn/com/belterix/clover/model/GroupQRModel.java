package cn.com.belterix.clover.model;

import java.io.Serializable;

/**
 * What a class or group QR code holds, as JSON: the class code or group id, its kind
 * ("classCode" or "groupCode") and, for a group, the id of the user who shared it.
 */
public class GroupQRModel implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String type;
	private String uid;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getUid() {
		return uid;
	}
}
