/*
 * Shows toasts from any thread: each public method wraps its Toast call in a Runnable and hands it
 * to show, which runs it at once on the main thread or posts it to the main looper otherwise.
 */
package com.dorderex.communicate.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class ToastUtil {

	public static void showShort(final Context context, final String message) {
		show(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
			}
		});
	}

	public static void showLong(final Context context, final String message) {
		show(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, message, Toast.LENGTH_LONG).show();
			}
		});
	}

	public static void makeText(final Context context, final int resId, final int duration) {
		show(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, resId, duration).show();
			}
		});
	}

	/** A toast asked for on a worker thread (an APK download's error, say) is shown on the main thread. */
	private static void show(Runnable toast) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			toast.run();
		} else {
			// A new Handler on the main looper each time; the toast then runs after this method
			// has returned.
			new Handler(Looper.getMainLooper()).post(toast);
		}
	}
}
