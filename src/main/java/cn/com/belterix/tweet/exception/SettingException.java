package cn.com.belterix.tweet.exception;

/**
 * A settings request was refused by the server; the message is its reason.
 */
public class SettingException extends Exception {

	private static final long serialVersionUID = 1L;

	public SettingException(String message) {
		super(message);
	}

	public SettingException(String message, Throwable cause) {
		super(message, cause);
	}
}
