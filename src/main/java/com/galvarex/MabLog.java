package com.galvarex;

import android.util.Log;

/**
 * The project's log, under one tag, while MabDefines.LOGGING_ENABLED is set.
 */
public class MabLog {
	private static final String TAG = "Galvarex";

	public static void msg(String message) {
		if (MabDefines.LOGGING_ENABLED) {
			Log.i(TAG, String.valueOf(message));
		}
	}

	public static void err(String message) {
		if (MabDefines.LOGGING_ENABLED) {
			Log.e(TAG, String.valueOf(message));
		}
	}
}
