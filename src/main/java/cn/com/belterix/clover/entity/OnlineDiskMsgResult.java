package cn.com.belterix.clover.entity;

/**
 * Reply of the online disk changes; status "1" is success.
 */
public class OnlineDiskMsgResult {

	private String status;
	private String msg;

	public String getStatus() {
		return status;
	}

	public String getMsg() {
		return msg;
	}
}
