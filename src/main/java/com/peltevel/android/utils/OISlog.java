package com.peltevel.android.utils;

import android.util.Log;

/**
 * The instream player's log, under one tag.
 */
public class OISlog {

	private static final String TAG = "OIS";

	public static void d(String msg) {
		Log.d(TAG, msg);
	}

	public static void i(String msg) {
		Log.i(TAG, msg);
	}

	public static void w(String msg) {
		Log.w(TAG, msg);
	}
}
