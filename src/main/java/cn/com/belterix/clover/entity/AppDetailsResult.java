package cn.com.belterix.clover.entity;

/**
 * Reply of the details of one app.
 */
public class AppDetailsResult extends MsgResult {

	private ClassApp data;

	public ClassApp getData() {
		return data;
	}
}
