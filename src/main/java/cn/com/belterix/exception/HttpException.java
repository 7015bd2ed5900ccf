package cn.com.belterix.exception;

import android.content.Context;

/**
 * A request to the server failed: no connection, an error status or an unreadable reply. The
 * message is the text shown to the user.
 */
public class HttpException extends Exception {

	private static final long serialVersionUID = 1L;

	public HttpException(String message) {
		super(message);
	}

	public HttpException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * The message is the string resource resId, resolved in context.
	 */
	public HttpException(int resId, Context context) {
		super(context.getString(resId));
	}
}
