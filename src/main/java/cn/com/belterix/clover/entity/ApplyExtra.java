package cn.com.belterix.clover.entity;

/**
 * Extras of a group-member message: the member concerned.
 */
public class ApplyExtra {

	private String uid;
	private String name;

	public String getUid() {
		return uid;
	}
}
