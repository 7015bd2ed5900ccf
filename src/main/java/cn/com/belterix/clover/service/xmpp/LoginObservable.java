package cn.com.belterix.clover.service.xmpp;

import java.util.Observable;

/**
 * The chat login state of the app (one instance): the chat service sets it, screens read it
 * (e.g. Main syncs the chat record only once it is SUCCESS) or observe its changes.
 */
public class LoginObservable extends Observable {

	/** NONE: no login tried (or logged out); LOGINING: connecting; SUCCESS: logged in; FAILED: the last try failed. */
	public enum LoginStatus {
		NONE, LOGINING, SUCCESS, FAILED
	}

	private static final LoginObservable INSTANCE = new LoginObservable();

	private volatile LoginStatus curStatus = LoginStatus.NONE;

	private LoginObservable() {
	}

	public static LoginObservable getInstance() {
		return INSTANCE;
	}

	public LoginStatus getCurStatus() {
		return curStatus;
	}

	/** Sets the state and tells the observers when it changed. */
	public void setCurStatus(LoginStatus status) {
		if (curStatus == status) {
			return;
		}
		curStatus = status;
		setChanged();
		notifyObservers(status);
	}
}
