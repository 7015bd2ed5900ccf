package cn.com.belterix.clover.entity;

/**
 * Extras of a friend message: the user concerned.
 */
public class NewApply {

	private String uid;
	private String name;

	public String getUid() {
		return uid;
	}
}
