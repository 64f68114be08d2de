/*
 * Routes pointing log output. Errors and exception traces reach the system log only outside
 * production. Verbose and info messages always go to Logs, and also to the system log outside
 * production.
 */
package com.raldefen.onlinefinance.data_point.util;

import android.util.Log;

import com.raldefen.onlinefinance.data_point.PointingManager;
import com.belvoria.util.log.Logs;

/**
 * 打点数据打印log的工具类，发布的版本不输出到系统log
 */

public class PointingLogger {

	private static final String LOG_PREFIX = "PointingLog  ";

	public static void logError(String TAG, String str) {
		if (!PointingManager.production) {
			Log.e(TAG, LOG_PREFIX + str);
		}
	}

	public static void logException(Exception e) {
		if (!PointingManager.production) {
			e.printStackTrace();
		}
	}

	public static void logVerbose(String TAG, String str) {
		Logs.logV(TAG, LOG_PREFIX + str);
		if (!PointingManager.production) {
			Log.v(TAG, LOG_PREFIX + str);	
		}
	}

	public static void logInfo(String TAG, String str) {
		Logs.logI(TAG, LOG_PREFIX + str);
		if (!PointingManager.production) {
			Log.i(TAG, LOG_PREFIX + str);
		}
	}

}
