package com.dorderex.communicate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.Robolectric;

import com.dorderex.communicate.activity.InputTextActivity;
import com.dorderex.communicate.activity.LoginActivity2;
import com.dorderex.communicate.activity.MainActivity;
import com.dorderex.communicate.activity.PhoNetInfoActivity;
import com.dorderex.communicate.fragment.FindChildFragment;
import com.dorderex.communicate.fragment.login.XXTFragment;
import com.dorderex.communicate.net.HttpApi;
import com.dorderex.communicate.utils.CommucatePreference;

/** J31–J43: the smart-watch jobs of a parent, from the login screen through tab 3 and the left drawer's grid. */
public class WatchJobsTest extends AppTestBase {
	static final String PWD = "abc123";
	/** The parent most jobs use, bound (through the server, as the app binds) to a seeded watch with a track and alerts. */
	static final String PARENT = "13813001001", WATCH = "860000000013001";
	static final String MAP = "/mapWeb/mapApp/MapAppControl/";
	private static final StringBuilder serverOut = new StringBuilder();

	static {
		// The replacement server prints the SMS codes it "sends": keep a copy of what is printed.
		final PrintStream out = System.out;
		System.setOut(new PrintStream(new OutputStream() {
			@Override
			public void write(int b) {
				out.write(b);
				synchronized (serverOut) {
					serverOut.append((char) b);
				}
			}

			@Override
			public void write(byte[] b, int off, int len) {
				out.write(b, off, len);
				synchronized (serverOut) {
					serverOut.append(new String(b, off, len, StandardCharsets.UTF_8));
				}
			}
		}, true));
	}

	/** Posts a form to the replacement server and returns the reply text. */
	static String http(String path, String... kv) {
		try {
			StringBuilder body = new StringBuilder();
			for (int i = 0; i < kv.length; i += 2) {
				body.append(i == 0 ? "" : "&").append(URLEncoder.encode(kv[i], "UTF-8")).append('=')
						.append(URLEncoder.encode(kv[i + 1], "UTF-8"));
			}
			HttpURLConnection c = (HttpURLConnection) new URL("http://" + System.getProperty("communicate.server") + path)
					.openConnection();
			c.setDoOutput(true);
			c.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
			return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/** The page the server returns for a URL the app loads. */
	static String page(String url) {
		try {
			return new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	static String smsCode(String phone) {
		Matcher m = Pattern.compile("SMS code for " + phone + " \\(sendType [^)]*\\): (\\d{6})").matcher("");
		String code = null;
		synchronized (serverOut) {
			m.reset(serverOut);
			while (m.find()) {
				code = m.group(1);
			}
		}
		return code;
	}

	/** Registers a parent (school 1) on the server the way the registration screens do, once per JVM. */
	static void parentAccount(String phone, String sn) {
		if (!http("/xxt/user/login", "isTeacher", "false", "mobilePhone", phone, "userPwd", PWD).contains("登录成功")) {
			http("/xxt/sms/sendSms.do", "sendPhone", phone, "sendType", "1");
			http("/xxt/sms/getSendSmsBySendPhone.do", "sendPhone", phone, "sendCode", smsCode(phone));
			assertTrue(http("/xxt/user/register", "isTeacher", "false", "schoolId", "1", "mobilePhone", phone, "userPwd", PWD,
					"nickName", "家长" + phone.substring(7)).contains("注册成功"));
		}
		if (sn != null) {
			http(MAP + "bindSn", "bindInfo.loginId", phone, "bindInfo.equipmentSn", sn, "bindInfo.watchPhoneNo",
					"139" + sn.substring(7), "bindInfo.nickName", "小明");
		}
	}

	static <T extends Fragment> T fragment(android.support.v4.app.FragmentActivity a, Class<T> type) {
		for (Fragment f : a.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(f)) {
				return type.cast(f);
			}
		}
		throw new AssertionError("no " + type.getSimpleName());
	}

	/** Logs the parent in on the login screen's first page and opens tab 3, where the map and the drawer live. */
	static MainActivity loginParent(String phone) {
		LoginActivity2 login = Robolectric.buildActivity(LoginActivity2.class).setup().get();
		View page = fragment(login, XXTFragment.class).getView();
		type(page, R.id.et_phone, phone);
		type(page, R.id.et_pwd, PWD);
		click(page, R.id.bt_login);
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		MainActivity main = next(login, MainActivity.class);
		click(main.getWindow().getDecorView(), R.id.btn_find);
		waitFor(() -> main.getSupportFragmentManager().getFragments().stream()
				.anyMatch(f -> f instanceof FindChildFragment && f.getView() != null));
		return main;
	}

	static void type(View root, int id, String text) {
		((android.widget.TextView) root.findViewById(id)).setText(text);
	}

	static void drawer(android.app.Activity a, int item) {
		GridView grid = (GridView) a.findViewById(R.id.gv_lsit);
		grid.performItemClick(null, item, item);
	}

	/** Hands the finished child's result back to the activity that started it for a result. */
	static void returnResult(android.app.Activity child, android.app.Activity to) {
		assertTrue(child.isFinishing());
		shadowOf(to).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	static CommucatePreference pref(android.content.Context c) {
		return new CommucatePreference(c);
	}

	/** J31: the map page is loaded with the parent's login id and position; the drawer centres it on the child. */
	@Test
	public void mapShowsChildAndParent() {
		parentAccount(PARENT, WATCH);
		MainActivity main = loginParent(PARENT);
		FindChildFragment map = fragment(main, FindChildFragment.class);
		waitFor(() -> WATCH.equals(pref(main).getEquipment()) && map.webview != null);
		String url = shadowOf(map.webview).getLastLoadedUrl();
		assertEquals(HttpApi.indexurl() + "equInfo.loginId=" + PARENT + "&equInfo.locx=120.13&equInfo.locy=30.259", url);
		String html = page(url);
		assertTrue(html, html.contains("loginId=" + PARENT + " locx=120.13 locy=30.259"));
		assertTrue(html, html.contains("手表 " + WATCH + " 小明 位置 120.1550,30.2850"));
		drawer(main, 0);
		assertEquals("javascript:centerChildren()", shadowOf(map.webview).getLastLoadedUrl());
		drawer(main, 1);
		assertEquals("javascript:centerParent()", shadowOf(map.webview).getLastLoadedUrl());
	}

	/** J32: an unbound parent binds a watch by typing its serial, then renames the child in the edit dialog. */
	@Test
	public void bindWatchByTypingThenEdit() {
		String phone = "13813001002", sn = "860000000013002";
		parentAccount(phone, null);
		MainActivity main = loginParent(phone);
		waitFor(() -> "您的手机还位绑定手表，请绑定".equals(lastToast()));
		drawer(main, 4);
		shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		InputTextActivity input = next(main, InputTextActivity.class);
		type(input, R.id.et_scanNum, sn);
		click(input.getWindow().getDecorView(), R.id.bt_save);
		waitFor(() -> shadowOf(input).peekNextStartedActivity() != null);
		PhoNetInfoActivity info = next(input, PhoNetInfoActivity.class);
		assertEquals(sn, ((TextView) info.findViewById(R.id.et_sn)).getText().toString());
		type(info, R.id.et_name, "小红");
		type(info, R.id.et_num, "13900013002");
		click(info.getWindow().getDecorView(), R.id.bt_ok);
		waitFor(info::isFinishing);
		returnResult(info, input);
		returnResult(input, main);
		waitFor(() -> sn.equals(pref(main).getEquipment()));
		assertEquals("小红", pref(main).getWatchchildname());
		assertTrue(http(MAP + "findBindSn", "bindInfo.loginId", phone).contains("\"equipmentSn\":\"" + sn + "\""));

		drawer(main, 4);
		View edit = org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
		type(edit, R.id.et_et_child_name, "小红花");
		click(edit, R.id.bt_alter_watch);
		waitFor(() -> "小红花".equals(pref(main).getWatchchildname()));
		assertTrue(http(MAP + "findBindSn", "bindInfo.loginId", phone).contains("\"nickName\":\"小红花\""));
	}
}
