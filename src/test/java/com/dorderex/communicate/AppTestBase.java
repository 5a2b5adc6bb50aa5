package com.dorderex.communicate;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.junit.Assert;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Shared set-up of the job tests: the replacement server on a free loopback port, and helpers to drive screens. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	static {
		if (System.getProperty("communicate.test.server") == null) {
			try {
				int port = StubServer.start(0).getAddress().getPort();
				System.setProperty("communicate.server", "127.0.0.1:" + port);
				System.setProperty("communicate.test.server", "started");
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Idles the main looper until the condition holds (the loopj client answers on its own threads). */
	protected static void waitFor(BooleanSupplier condition) {
		for (int i = 0; i < 300; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		Assert.fail("condition not met in time");
	}

	/** The activity that the given one started last, created and resumed like the system would. */
	protected static <T extends Activity> T next(Activity from, Class<T> expected) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		Assert.assertNotNull("no activity started", intent);
		Assert.assertEquals(expected.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(expected, intent).setup().get();
	}

	protected static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	protected static void click(View root, int id) {
		View v = root.findViewById(id);
		Assert.assertNotNull("no view " + id, v);
		Assert.assertTrue(v.performClick());
	}

	protected static String lastToast() {
		return ShadowToast.getTextOfLatestToast();
	}
}
