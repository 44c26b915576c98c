/*
 * Routes messages to android.util.Log at debug, info, verbose or error level, under the fixed TAG
 * or a caller's tag, converting each msg with String.valueOf so null logs as "null". Many methods
 * are aliases that forward to debug or info, and only logInfoWithTag checks the LogConfig switch.
 */
package com.zentezo.safeschool.utils;

import android.util.Log;

/**
 * 日志输出，android.util.Log 的简单封装
 */
public class Logger {

	public static final String TAG = "safeschool";

	public static void debug(Object msg) {
		Log.d(TAG, String.valueOf(msg));
	}

	public static void debug(String tag, Object msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void d(Object msg) {
		debug(msg);
	}

	public static void d(String tag, Object msg) {
		debug(tag, msg);
	}

	/**
	 * Like d(tag, msg), logs at debug level under the given tag.
	 */
	public static void b(String tag, Object msg) {
		debug(tag, msg);
	}

	public static void c(Object msg) {
		debug(msg);
	}

	public static void c(String tag, Object msg) {
		debug(tag, msg);
	}

	public static void info(Object msg) {
		Log.i(TAG, String.valueOf(msg));
	}

	public static void info(String tag, Object msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void i(Object msg) {
		info(msg);
	}

	public static void log(Object msg) {
		info(msg);
	}

	public static void log(String tag, Object msg) {
		info(tag, msg);
	}

	public static void logTagged(String tag, Object msg) {
		info(tag, msg);
	}

	public static void logWithTag(String tag, Object msg) {
		info(tag, msg);
	}

	public static void print(String tag, Object msg) {
		info(tag, msg);
	}

	public static void printMessage(Object msg) {
		info(msg);
	}

	public static void trace(Object msg) {
		Log.v(TAG, String.valueOf(msg));
	}

	public static void verbose(String tag, Object msg) {
		Log.v(tag, String.valueOf(msg));
	}

	public static void error(String tag, Object msg) {
		Log.e(tag, String.valueOf(msg));
	}

	/**
	 * Here the first argument is the message, not a tag; it goes under TAG with tr's stack trace.
	 */
	public static void error(String msg, Throwable tr) {
		Log.e(TAG, String.valueOf(msg), tr);
	}

	/**
	 * IM SDK logs: shown only while LogConfig.enabled (IMManager.setDebugMode)
	 */
	public static class LogConfig {
		/**
		 * Public and non-final, so any code can switch it at run time; it starts true.
		 */
		public static boolean enabled = true;
	}

	public static void logInfoWithTag(String tag, Object msg) {
		if (LogConfig.enabled) {
			info(tag, msg);
		}
	}

	/**
	 * Not gated by LogConfig, unlike logInfoWithTag.
	 */
	public static void logError(String tag, Object msg) {
		error(tag, msg);
	}
}
