/*
 * Writes info and error log lines. A null message becomes an empty string, and anything else is
 * logged through its toString.
 */
package com.obtetor.util;

import android.util.Log;

public class LogUtil {

	public static void logInfo(String tag, Object obj) {
		Log.i(tag, obj == null ? "" : obj.toString());
	}

	public static void logError(String tag, Object obj) {
		Log.e(tag, obj == null ? "" : obj.toString());
	}
}
