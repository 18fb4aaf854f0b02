package com.zaldatia.utils;

import android.util.Log;

/**
 * The app's logging facade over android.util.Log. Tags may be long or empty, so
 * Log.isLoggable (which rejects long tags on old platforms) is not consulted.
 */
public class APPLog {

	public static void i(String tag, String msg) {
		// String.valueOf logs a null message as the text "null" instead of handing null to Log.
		Log.i(tag, String.valueOf(msg));
	}

	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void w(String tag, String msg) {
		Log.w(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg, Exception e) {
		Log.e(tag, String.valueOf(msg), e);
	}
}
