package cn.com.belterix.clover.entity;

/**
 * A receiver of a share, sent to the online disk as JSON.
 */
public class SharePerson {

	private String uid;

	public SharePerson(String uid) {
		this.uid = uid;
	}
}
