// Replacement of the com.tools SdCardUtils helper, written from its callers: isSdCardExist(), getSdCardPath().
package com.tools;

import android.os.Environment;

/**
 * External storage state and root path.
 */
public class SdCardUtils {

	/** True when external storage is mounted and writable. */
	public static boolean isSdCardExist() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** Root of external storage, without a trailing separator. */
	public static String getSdCardPath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}
}
