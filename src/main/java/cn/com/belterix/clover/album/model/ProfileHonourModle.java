package cn.com.belterix.clover.album.model;

import java.io.Serializable;

/**
 * One honour (medal) of a user profile; img is the picture of the medal.
 */
public class ProfileHonourModle implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String img;

	public String getName() {
		return name;
	}

	public String getImg() {
		return img;
	}
}
