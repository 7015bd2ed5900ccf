package cn.com.belterix.lechat.core.exception;

import android.content.Context;

/**
 * Login was refused or could not be done; the message is the text shown to the user.
 */
public class ContactLoginException extends Exception {

	private static final long serialVersionUID = 1L;

	public ContactLoginException(String message) {
		super(message);
	}

	/**
	 * The message is the string resource resId, resolved in context.
	 */
	public ContactLoginException(Context context, int resId) {
		super(context.getString(resId));
	}
}
