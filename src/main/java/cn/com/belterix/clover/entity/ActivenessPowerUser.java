package cn.com.belterix.clover.entity;

/**
 * A class member in the support detail of one day.
 */
public class ActivenessPowerUser {

	private String uid;
	private String name;

	public String getUid() {
		return uid;
	}

	public String getName() {
		return name;
	}
}
