package cn.com.belterix.clover.entity;

/**
 * Reply of the account calls: success, a message, and whether the server asks the user to confirm.
 */
public class Result {

	private boolean success;
	private String message;
	private boolean confirm;

	public boolean isSuccess() {
		return success;
	}

	public String getMessage() {
		return message;
	}

	public boolean isConfirm() {
		return confirm;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
