/*
 * Launches the splash activity under Robolectric and follows the first activity it starts, or
 * stays on the splash if it starts none. It then lays that screen out at a fixed 480x800, prints
 * its visible texts depth-first, and renders the same view tree into a PNG.
 */
package com.dorderex.communicate;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import com.dorderex.communicate.activity.SplashActivity;

/**
 * Starts the program: the replacement server (AppTestBase), then the launcher activity; prints the texts of the
 * first screen it leads to and writes that screen to target/start.png. Run: mvn -B -q test -Dtest=StartProgram
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartProgram extends AppTestBase {

	@Test
	public void start() throws Exception {
		System.out.println("server: http://" + System.getProperty("communicate.server") + "/xxt/");
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// This consumes the recorded intent; null means the splash started nothing, so the splash
		// itself is the first screen.
		Intent intent = shadowOf(splash).getNextStartedActivity();
		// The intent is passed in so the started activity sees the same extras it would receive on
		// a device.
		Activity first = intent == null ? splash
				: (Activity) Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
						.asSubclass(Activity.class), intent).setup().get();
		// Running the main-thread work that is still queued lets the screen fill in its content
		// before measuring.
		shadowOf(Looper.getMainLooper()).idle();
		View root = first.getWindow().getDecorView();
		System.out.println("first screen: " + first.getClass().getSimpleName());
		// The exact sizes match the bitmap below, so the drawn tree fills it completely.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		print(root);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/start.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			// PNG is lossless, so the quality argument has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen written to " + png.getAbsolutePath());
	}

	private static void print(View v) {
		// Views with no on-screen area are skipped together with all their children.
		if (!v.getGlobalVisibleRect(new Rect())) {
			return;
		}
		if (v instanceof TextView) {
			TextView t = (TextView) v;
			// An empty text falls back to the hint, so an unfilled input field still prints its
			// prompt.
			CharSequence s = t.getText().length() > 0 ? t.getText() : t.getHint();
			if (s != null && s.length() > 0) {
				System.out.println("  " + s);
			}
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
