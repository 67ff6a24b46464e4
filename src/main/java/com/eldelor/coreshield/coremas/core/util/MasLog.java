/*
 * Sends debug and error messages to Android's log under one fixed tag.
 */
package com.eldelor.coreshield.coremas.core.util;

import android.util.Log;

/**
 * 보안모듈 로그
 */
public class MasLog {

	private static final String TAG = "CoreMas";

	public static void d(String msg) {
		Log.d(TAG, msg);
	}

	public static void e(String msg) {
		Log.e(TAG, msg);
	}
}
