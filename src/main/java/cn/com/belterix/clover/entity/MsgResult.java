package cn.com.belterix.clover.entity;

/**
 * Plain reply of the REST calls: a success flag and a message.
 */
public class MsgResult {

	protected boolean success;
	protected String msg;

	public boolean isSuccess() {
		return success;
	}

	public String getMsg() {
		return msg;
	}
}
