// Replacement of the com.tools SharedPreferences helper, written from its callers: getInstances, getString/getLong/getBoolean, put, remove.
package com.tools;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * One named SharedPreferences file. Values are put as their own type (String, Integer, Long,
 * Boolean, Float; anything else as its text) and read back leniently: getString gives the text of
 * any stored value, getLong/getInt the number of a numeric or numeric-text value.
 */
public class SharedPreferenceUtils {

	private static final Map<String, SharedPreferenceUtils> INSTANCES = new HashMap<String, SharedPreferenceUtils>();

	private final SharedPreferences preferences;
	/** The application it was made for: a new application (a new app process) gets a new instance. */
	private final Context app;

	public SharedPreferenceUtils(Context context, String name) {
		this.app = context.getApplicationContext();
		this.preferences = context.getApplicationContext() != null
				? context.getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE)
				: context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	/** The shared instance for the file name, created on first use. */
	public static synchronized SharedPreferenceUtils getInstances(String name, Context context) {
		SharedPreferenceUtils utils = INSTANCES.get(name);
		if (utils == null || (context != null && utils.app != context.getApplicationContext())) {
			utils = new SharedPreferenceUtils(context, name);
			INSTANCES.put(name, utils);
		}
		return utils;
	}

	/** The stored value as text, or null. */
	public String getString(String key) {
		return getString(key, null);
	}

	public String getString(String key, String defValue) {
		Object value = preferences.getAll().get(key);
		return value == null ? defValue : String.valueOf(value);
	}

	/** The stored number, or 0. */
	public long getLong(String key) {
		return getLong(key, 0L);
	}

	public long getLong(String key, long defValue) {
		Object value = preferences.getAll().get(key);
		if (value instanceof Number) {
			return ((Number) value).longValue();
		}
		if (value instanceof String) {
			try {
				return Long.parseLong(((String) value).trim());
			} catch (NumberFormatException e) {
				return defValue;
			}
		}
		return defValue;
	}

	public int getInt(String key, int defValue) {
		return (int) getLong(key, defValue);
	}

	public boolean getBoolean(String key, boolean defValue) {
		Object value = preferences.getAll().get(key);
		if (value instanceof Boolean) {
			return (Boolean) value;
		}
		if (value instanceof String) {
			return Boolean.parseBoolean((String) value);
		}
		return defValue;
	}

	/** Stores value under key; null removes the key. */
	public void put(String key, Object value) {
		SharedPreferences.Editor editor = preferences.edit();
		if (value == null) {
			editor.remove(key);
		} else if (value instanceof String) {
			editor.putString(key, (String) value);
		} else if (value instanceof Integer) {
			editor.putInt(key, (Integer) value);
		} else if (value instanceof Long) {
			editor.putLong(key, (Long) value);
		} else if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean) value);
		} else if (value instanceof Float) {
			editor.putFloat(key, (Float) value);
		} else {
			editor.putString(key, String.valueOf(value));
		}
		editor.commit();
	}

	public void remove(String key) {
		preferences.edit().remove(key).commit();
	}
}
