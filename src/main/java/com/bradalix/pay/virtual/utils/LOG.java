/*
 * Thin wrapper over android.util.Log that puts a location label before each message and writes it
 * under one fixed tag.
 */
package com.bradalix.pay.virtual.utils;

import android.util.Log;

/**
 * 
 * @Description 日志打印
 */
public class LOG {
	/**
	 * Public and mutable: setting it to false silences all four levels at once.
	 */
	public static boolean DEBUG = true;


	private static final String TAG = "BCSDK";

	public static void d(String location, String logMsg) {
		if (DEBUG) {
			logMsg = location + ":" + logMsg;
			Log.d(TAG, logMsg);
		}
	}

	public static void w(String location, String logMsg) {
		if (DEBUG) {
			logMsg = location + ":" + logMsg;
			Log.w(TAG, logMsg);
		}
	}

	public static void e(String location, String logMsg) {
		if (DEBUG) {
			logMsg = location + ":" + logMsg;
			Log.e(TAG, logMsg);
		}

	}

	public static void i(String location, String logMsg) {
		if (DEBUG) {
			logMsg = location + ":" + logMsg;
			Log.i(TAG, logMsg);
		}
	}


}
