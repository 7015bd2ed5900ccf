package cn.com.belterix.clover.common;

import java.util.LinkedHashSet;
import java.util.Iterator;

/**
 * Remembers the ids of the last messages received, so a message delivered twice is handled once.
 */
public class MsgCache {

	private static final int MAX_SIZE = 200;

	private final LinkedHashSet<String> ids = new LinkedHashSet<String>();

	/**
	 * Adds id; false when it was already seen. No id (null or "", a message without "cb") is never
	 * a repeat. The oldest id is forgotten beyond 200.
	 */
	public synchronized boolean add(String id) {
		if (id == null || id.isEmpty()) {
			return true;
		}
		if (!ids.add(id)) {
			return false;
		}
		if (ids.size() > MAX_SIZE) {
			Iterator<String> it = ids.iterator();
			it.next();
			it.remove();
		}
		return true;
	}
}
