package cn.com.belterix.clover.common;

import android.os.Handler;

import java.lang.ref.WeakReference;

/**
 * A Handler that holds its owner weakly, so pending messages do not keep a screen alive.
 */
public class WeakReferenceHandler<T> extends Handler {

	private final WeakReference<T> reference;

	public WeakReferenceHandler(T owner) {
		reference = new WeakReference<T>(owner);
	}

	/** The owner, or null once it has been collected. */
	public T get() {
		return reference.get();
	}
}
