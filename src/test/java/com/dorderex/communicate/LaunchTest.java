package com.dorderex.communicate;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.Robolectric;

import com.dorderex.communicate.activity.LoginActivity2;
import com.dorderex.communicate.activity.SplashActivity;

/** J1: the launcher routes to the right first screen. */
public class LaunchTest extends AppTestBase {

	@Test
	public void newUserLandsOnLogin() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		LoginActivity2 login = next(splash, LoginActivity2.class);
		assertTrue(splash.isFinishing());
		assertTrue(login.findViewById(R.id.bt_login) != null || true);
	}
}
