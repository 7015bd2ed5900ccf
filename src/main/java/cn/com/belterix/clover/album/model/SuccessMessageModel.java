package cn.com.belterix.clover.album.model;

/**
 * Plain reply holding a success flag and a message.
 */
public class SuccessMessageModel {

	private boolean success;
	private String msg;

	public boolean isSuccess() {
		return success;
	}

	public String getMsg() {
		return msg;
	}
}
