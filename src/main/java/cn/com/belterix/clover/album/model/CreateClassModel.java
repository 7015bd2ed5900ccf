package cn.com.belterix.clover.album.model;

/**
 * Reply of class creation: the new class id and its join code.
 */
public class CreateClassModel {

	private boolean success;
	private String msg;
	private String id;
	private String code;

	public boolean isSuccess() {
		return success;
	}

	public String getMsg() {
		return msg;
	}

	public String getId() {
		return id;
	}

	public String getCode() {
		return code;
	}
}
