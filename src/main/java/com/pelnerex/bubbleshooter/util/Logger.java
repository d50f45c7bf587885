package com.pelnerex.bubbleshooter.util;

import android.util.Log;

/**
 * Writes to android.util.Log under the simple name of the calling class.
 */
public class Logger {

	public static void d(Class<?> cls, String message) {
		Log.d(cls.getSimpleName(), message);
	}

	public static void e(Class<?> cls, String message) {
		Log.e(cls.getSimpleName(), message);
	}

	public static void e(Class<?> cls, Throwable throwable) {
		Log.e(cls.getSimpleName(), String.valueOf(throwable.getMessage()), throwable);
	}
}
