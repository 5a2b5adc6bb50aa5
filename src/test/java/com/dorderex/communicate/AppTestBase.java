package com.dorderex.communicate;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;

import com.dorderex.communicate.db.DBManager;

import stubserver.StubServer;

/** Shared set-up of the job tests: the replacement server on a free loopback port, and helpers to drive screens. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	static {
		if (System.getProperty("communicate.test.server") == null) {
			try {
				int port = StubServer.start(0).getAddress().getPort();
				System.setProperty("communicate.server", "127.0.0.1:" + port);
				// the device's HTTP proxy: stored pictures, addressed on the storage host, come from the server too;
				// requests to the server itself, on loopback, bypass it (http.nonProxyHosts default)
				System.setProperty("http.proxyHost", "127.0.0.1");
				System.setProperty("http.proxyPort", String.valueOf(port));
				System.setProperty("communicate.test.server", "started");
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Posts a form to the replacement server (the path from its root) and returns the reply text. */
	protected static String post(String path, String... kv) {
		try {
			StringBuilder body = new StringBuilder();
			for (int i = 0; i < kv.length; i += 2) {
				body.append(i == 0 ? "" : "&").append(URLEncoder.encode(kv[i], "UTF-8")).append('=')
						.append(URLEncoder.encode(kv[i + 1], "UTF-8"));
			}
			HttpURLConnection c = (HttpURLConnection) new URL("http://" + System.getProperty("communicate.server") + path)
					.openConnection();
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			try (OutputStream out = c.getOutputStream()) {
				out.write(body.toString().getBytes(StandardCharsets.UTF_8));
			}
			try (InputStream in = c.getInputStream()) {
				return new String(in.readAllBytes(), StandardCharsets.UTF_8);
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/** Idles the main looper until the condition holds (the loopj client answers on its own threads). */
	protected static void waitFor(BooleanSupplier condition) {
		for (int i = 0; i < 1000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			// the screen's clock moves on with the wait, so layout passes and short delays run too
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
		Assert.fail("condition not met in time");
	}

	/** Waits until the dialog that the step before showed is closed; a later dialog elsewhere does not count. */
	protected static void waitUntilClosed(Dialog dialog) {
		waitFor(() -> !dialog.isShowing());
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

	/** The image view shows a decoded picture of the width, not a placeholder. */
	protected static boolean showsBitmap(View v, int width) {
		return ((ImageView) v).getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) ((ImageView) v).getDrawable()).getBitmap().getWidth() == width;
	}

	/** Takes the device off the network, for the screens that check it before a request. */
	protected static void offline() {
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
	}

	/** Stores a 4-pixel-wide picture under the key in the storage stand-in's bucket; returns its address. */
	protected static String storedPicture(String key) throws IOException {
		File file = new File(System.getProperty("communicate.oss.dir", System.getProperty("java.io.tmpdir") + "/oss"), "xlx/" + key);
		file.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return "http://xlx.oss-cn-hangzhou.aliyuncs.com/" + key;
	}

	protected static String lastToast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** How many of this test's toasts a waitForToast has already passed. */
	private static int toastsWaited;

	/** The screens this test opened that are still alive. */
	private final List<Activity> screens = new ArrayList<>();

	@Before
	public void noToastWaitedYet() {
		toastsWaited = 0;
		RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			public void onActivityCreated(Activity a, Bundle state) {
				screens.add(a);
			}

			public void onActivityDestroyed(Activity a) {
				screens.remove(a);
			}

			public void onActivityStarted(Activity a) {
			}

			public void onActivityResumed(Activity a) {
			}

			public void onActivityPaused(Activity a) {
			}

			public void onActivityStopped(Activity a) {
			}

			public void onActivitySaveInstanceState(Activity a, Bundle state) {
			}
		});
	}

	/**
	 * Closes the screens left open, as the end of the app's process would: their listeners on the chat service,
	 * which outlives a test in this JVM, must not take the next test's events.
	 */
	@After
	public void closeScreens() {
		Instrumentation instrumentation = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
		for (int i = screens.size() - 1; i >= 0; i--) {
			Activity a = screens.get(i);
			for (Runnable step : new Runnable[] { () -> instrumentation.callActivityOnPause(a),
					() -> instrumentation.callActivityOnStop(a), () -> instrumentation.callActivityOnDestroy(a) }) {
				try {
					step.run();
				} catch (RuntimeException e) {
					// a screen that was never resumed or started; the later steps still run
				}
			}
		}
		// the local database's helper, a process-wide singleton, goes with the process too
		DBManager.getInstance().closeDB();
	}

	/** Waits until a toast with the text shows, after the one waited for last: a later toast may follow it at once. */
	protected static void waitForToast(String text) {
		waitFor(() -> {
			List<Toast> shown = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
			for (int i = toastsWaited; i < shown.size(); i++) {
				try {
					Field f = ShadowToast.class.getDeclaredField("text");
					f.setAccessible(true);
					if (text.equals(f.get(Shadow.extract(shown.get(i))))) {
						toastsWaited = i + 1;
						return true;
					}
				} catch (ReflectiveOperationException e) {
					throw new RuntimeException(e);
				}
			}
			return false;
		});
	}
}
