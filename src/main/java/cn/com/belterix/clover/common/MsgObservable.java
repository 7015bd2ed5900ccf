package cn.com.belterix.clover.common;

import android.os.Message;

import java.util.Observable;

/**
 * App-wide message bus: observers receive an android.os.Message (what = event code, obj = data).
 */
public class MsgObservable extends Observable {

	private static MsgObservable instance;

	private MsgObservable() {
	}

	public static synchronized MsgObservable getInstance() {
		if (instance == null) {
			instance = new MsgObservable();
		}
		return instance;
	}

	/** Delivers msg to every observer. */
	public void notifyMsgObservers(Message msg) {
		setChanged();
		notifyObservers(msg);
	}

	/** Delivers a new Message with the given what and obj. */
	public void sendMessage(int what, Object obj) {
		Message msg = Message.obtain();
		msg.what = what;
		msg.obj = obj;
		notifyMsgObservers(msg);
	}

	/** Drops all observers (the main screen is closing). */
	public void destory() {
		deleteObservers();
	}
}
