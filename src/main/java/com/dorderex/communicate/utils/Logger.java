/*
 * Static debug and error logging that tags each line with the simple class name passed in.
 * String.valueOf turns a null message into the text "null".
 */
package com.dorderex.communicate.utils;

import android.util.Log;

/**
 * 日志, tag 为类名; DEBUG 为 false 时不输出
 */
public class Logger {

	private static final boolean DEBUG = true;

	public static void d(Class<?> cls, String msg) {
		if (DEBUG) {
			Log.d(cls.getSimpleName(), String.valueOf(msg));
		}
	}

	public static void e(Class<?> cls, String msg) {
		if (DEBUG) {
			Log.e(cls.getSimpleName(), String.valueOf(msg));
		}
	}
}
