// Replacement of the com.tools object cache helper, written from its callers: saveObject/readObject/deleteCache, isExistDataCache, isCacheDataFailure.
package com.tools;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Serializable objects kept as files in one folder under the app's files, one file per cache
 * name. An entry older than the valid time counts as stale (isCacheDataFailure).
 */
public class CacheUtils {

	/** Default time an entry stays valid: one hour. */
	public static final long DEFAULT_VALID_TIME = 60 * 60 * 1000L;

	private static final String CALENDAR_CACHE_KEY = "calendar_list_cache";

	private final File dir;
	private final long validTime;

	public CacheUtils(Context context, String folder) {
		this(context, folder, DEFAULT_VALID_TIME);
	}

	public CacheUtils(Context context, String folder, long validTime) {
		this.dir = new File(context.getFilesDir(), folder);
		this.validTime = validTime;
	}

	/** The cache name under which the calendar list is kept. */
	public static String getCalendayCacheKey() {
		return CALENDAR_CACHE_KEY;
	}

	public boolean isExistDataCache(String name) {
		return name != null && file(name).exists();
	}

	/** True when the entry is missing or older than the valid time. */
	public boolean isCacheDataFailure(String name) {
		if (!isExistDataCache(name)) {
			return true;
		}
		return System.currentTimeMillis() - file(name).lastModified() > validTime;
	}

	/** Writes obj (which must be Serializable) under name; false when it could not. */
	public boolean saveObject(Object obj, String name) {
		if (name == null) {
			return false;
		}
		if (!dir.exists()) {
			dir.mkdirs();
		}
		ObjectOutputStream out = null;
		try {
			out = new ObjectOutputStream(new FileOutputStream(file(name)));
			out.writeObject(obj);
			out.flush();
			return true;
		} catch (IOException e) {
			file(name).delete();
			return false;
		} finally {
			if (out != null) {
				try { out.close(); } catch (IOException ignored) { }
			}
		}
	}

	/** The object saved under name, or null when there is none or it cannot be read. */
	public Object readObject(String name) {
		if (!isExistDataCache(name)) {
			return null;
		}
		ObjectInputStream in = null;
		try {
			in = new ObjectInputStream(new FileInputStream(file(name)));
			return in.readObject();
		} catch (Exception e) {
			// An unreadable entry (e.g. from an older class version) is dropped.
			file(name).delete();
			return null;
		} finally {
			if (in != null) {
				try { in.close(); } catch (IOException ignored) { }
			}
		}
	}

	public boolean deleteCache(String name) {
		return name != null && file(name).delete();
	}

	private File file(String name) {
		return new File(dir, name.replace('/', '_'));
	}
}
