package cn.com.belterix.tweet.exception;

/**
 * A notice, exam or homework request was refused by the server; the message is its reason.
 */
public class TweetException extends Exception {

	private static final long serialVersionUID = 1L;

	public TweetException(String message) {
		super(message);
	}

	public TweetException(String message, Throwable cause) {
		super(message, cause);
	}
}
