// Replacement of the xUtils LogUtils used by this app, written from its callers: android.util.Log with the caller's class as tag.
package com.lidroid.xutils.util;

import android.util.Log;

/**
 * Logs with the calling class's simple name as tag. A null message is logged as "null".
 */
public class LogUtils {

    public static void d(String msg) {
        Log.d(tag(), String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(tag(), String.valueOf(msg));
    }

    private static String tag() {
        StackTraceElement[] stack = new Throwable().getStackTrace();
        String name = stack.length > 2 ? stack[2].getClassName() : LogUtils.class.getName();
        return name.substring(name.lastIndexOf('.') + 1);
    }
}
