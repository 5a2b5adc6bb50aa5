package com.dorderex.communicate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import com.dorderex.communicate.activity.AddPenAcivity;
import com.dorderex.communicate.activity.InputTextActivity;
import com.dorderex.communicate.activity.LoginActivity2;
import com.dorderex.communicate.activity.LookWatchActivity;
import com.dorderex.communicate.activity.LoveRewardActivity;
import com.dorderex.communicate.activity.MainActivity;
import com.dorderex.communicate.activity.NewsActivity;
import com.dorderex.communicate.activity.PenDatilsActivity;
import com.dorderex.communicate.activity.PenListActivity;
import com.dorderex.communicate.activity.PhoNetInfoActivity;
import com.dorderex.communicate.activity.SetupClockActivity;
import com.dorderex.communicate.activity.TrackActivity;
import com.dorderex.communicate.activity.WatchClockActivity;
import com.dorderex.communicate.activity.WatchMessageActivity;
import com.dorderex.communicate.activity.WatchOnlyIndexActivity;
import com.dorderex.communicate.domain.Peninfo;
import com.dorderex.communicate.domain.NewsInfo;
import com.dorderex.communicate.fragment.FindChildFragment;
import com.dorderex.communicate.fragment.login.WatchFragment;
import com.dorderex.communicate.fragment.login.XXTFragment;
import com.dorderex.communicate.net.HttpApi;
import com.dorderex.communicate.utils.CommucatePreference;

/** The smart-watch jobs of a parent, from the login screen through tab 3 and the left drawer's grid. */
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
		if (!post("/xxt/user/login", "isTeacher", "false", "mobilePhone", phone, "userPwd", PWD).contains("登录成功")) {
			post("/xxt/sms/sendSms.do", "sendPhone", phone, "sendType", "1");
			post("/xxt/sms/getSendSmsBySendPhone.do", "sendPhone", phone, "sendCode", smsCode(phone));
			assertTrue(post("/xxt/user/register", "isTeacher", "false", "schoolId", "1", "mobilePhone", phone, "userPwd", PWD,
					"nickName", "家长" + phone.substring(7)).contains("注册成功"));
		}
		if (sn != null) {
			post(MAP + "bindSn", "bindInfo.loginId", phone, "bindInfo.equipmentSn", sn, "bindInfo.watchPhoneNo",
					"139" + sn.substring(7), "bindInfo.nickName", "小明");
		}
	}

	static <T extends Fragment> T fragment(FragmentActivity a, Class<T> type) {
		for (Fragment f : a.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(f)) {
				return type.cast(f);
			}
		}
		throw new AssertionError("no " + type.getSimpleName());
	}

	/** Logs the parent in on the login screen's first page and opens tab 3, where the map and the drawer live. */
	static MainActivity loginParent(String phone) {
		// a chat session left by an earlier test would take the login screen straight to the home screen
		ChatJobsTest.loggedOutNow();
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

	/** The shared parent, logged in on tab 3 with the watch's serial loaded. */
	static MainActivity boundParent() {
		parentAccount(PARENT, WATCH);
		MainActivity main = loginParent(PARENT);
		waitFor(() -> WATCH.equals(pref(main).getEquipment()));
		return main;
	}

	/** How many times the server has acknowledged the command to the shared watch (it prints each one). */
	static int commands(String command) {
		String line = "watch command " + command + " -> " + WATCH;
		synchronized (serverOut) {
			return serverOut.toString().split(Pattern.quote(line), -1).length - 1;
		}
	}

	static void type(View root, int id, String text) {
		((TextView) root.findViewById(id)).setText(text);
	}

	static void drawer(Activity a, int item) {
		GridView grid = (GridView) a.findViewById(R.id.gv_lsit);
		grid.performItemClick(null, item, item);
	}

	/** Hands the finished child's result back to the activity that started it for a result. */
	static void returnResult(Activity child, Activity to) {
		assertTrue(child.isFinishing());
		shadowOf(to).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	static CommucatePreference pref(Context c) {
		return new CommucatePreference(c);
	}

	/** The map page is loaded with the parent's login id and position; the drawer centres it on the child. */
	@Test
	public void mapShowsChildAndParent() {
		MainActivity main = boundParent();
		FindChildFragment map = fragment(main, FindChildFragment.class);
		waitFor(() -> shadowOf(map.webview).getLastLoadedUrl() != null);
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

	/**
	 * After a number change: an unbound parent whose mobile number has changed binds a watch by typing its serial, then renames
	 * the child in the edit dialog; the watch code finds the binding under the account's id (the first number).
	 */
	@Test
	public void bindWatchByTypingThenEdit() {
		String phone = "13813001002", changed = "13813001012", sn = "860000000013002";
		if (!post("/xxt/user/login", "isTeacher", "false", "mobilePhone", changed, "userPwd", PWD).contains("登录成功")) {
			parentAccount(phone, null);
			String reply = post("/xxt/user/login", "isTeacher", "false", "mobilePhone", phone, "userPwd", PWD);
			post("/xxt/user/update", "userId", ChatJobsTest.field(reply, "userId"), "mobilePhone", changed);
		}
		MainActivity main = loginParent(changed);
		waitForToast("您的手机还位绑定手表，请绑定");
		drawer(main, 4);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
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
		assertTrue(post(MAP + "findBindSn", "bindInfo.loginId", phone).contains("\"equipmentSn\":\"" + sn + "\""));

		drawer(main, 4);
		View edit = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
		assertEquals("解除绑定", ((TextView) edit.findViewById(R.id.bt_undo_watch)).getText().toString());
		type(edit, R.id.et_et_child_name, "小红花");
		click(edit, R.id.bt_alter_watch);
		waitFor(() -> "小红花".equals(pref(main).getWatchchildname()));
		assertTrue(post(MAP + "findBindSn", "bindInfo.loginId", phone).contains("\"nickName\":\"小红花\""));
	}

	/** The home screen keeps every contact that the chat service adds in one call, each with the server's details. */
	@Test
	public void contactsAddedTogetherAreAllKept() {
		parentAccount("13813001004", null);
		parentAccount("13813001005", null);
		MainActivity main = boundParent();
		main.new MyContactListener().onContactAdded(Arrays.asList("xxparent13813001004", "xxparent13813001005"));
		waitFor(() -> CommunicateApplication.getInstance().getContactList().containsKey("xxparent13813001005"));
		waitFor(() -> CommunicateApplication.getInstance().getContactList().containsKey("xxparent13813001004"));
		assertEquals("家长1004", CommunicateApplication.getInstance().getContactList().get("xxparent13813001004").getNickName());
	}

	/** The call dialog dials the watch's number, or has the watch listened to remotely. */
	@Test
	public void callOrListenToWatch() {
		MainActivity main = boundParent();
		drawer(main, 3);
		click(ShadowDialog.getLatestDialog().findViewById(android.R.id.content), R.id.bt_one);
		Intent dial = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13900013001", dial.getDataString());
		int before = commands("monitorWatch");
		drawer(main, 3);
		click(ShadowDialog.getLatestDialog().findViewById(android.R.id.content), R.id.bt_two);
		waitForToast("操作成功！");
		assertEquals(before + 1, commands("monitorWatch"));
	}

	/** The warning list shows the watch's alerts, newest first; a long press deletes one. */
	@Test
	public void warningMessagesListAndDelete() {
		MainActivity main = boundParent();
		drawer(main, 5);
		NewsActivity news = next(main, NewsActivity.class);
		ListView list = (ListView) news.findViewById(R.id.lv_lsit);
		waitFor(() -> list.getAdapter() != null);
		int count = list.getAdapter().getCount();
		assertTrue(count > 0);
		NewsInfo first = (NewsInfo) list.getAdapter().getItem(0);
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		news.onContextItemSelected(new RoboMenuItem(R.id.it_del));
		waitForToast("删除成功");
		assertFalse(post(MAP + "viewAlertList", "alert.loginId", PARENT).contains("\"tableid\":\"" + first.tableid + "\""));
		waitFor(() -> list.getAdapter() == null ? count == 1 : list.getAdapter().getCount() == count - 1);
	}

	/** The drawer switches the watch off. */
	@Test
	public void switchWatchOff() {
		MainActivity main = boundParent();
		int before = commands("powerOffWatch");
		drawer(main, 7);
		waitForToast("操作成功！");
		assertEquals(before + 1, commands("powerOffWatch"));
	}

	/** The track page is loaded with the login id and position each under its own name. */
	@Test
	public void watchTrack() {
		MainActivity main = boundParent();
		waitFor(() -> pref(main).getMap_x().equals("120.13"));
		drawer(main, 8);
		TrackActivity track = next(main, TrackActivity.class);
		String url = shadowOf(track.track_webview).getLastLoadedUrl();
		assertEquals(HttpApi.trackurl() + "&loc.loginId=" + PARENT + "&loc.locX=120.13&loc.locY=30.259", url);
		String html = page(url);
		assertTrue(html, html.contains("loginId=" + PARENT + " locX=120.13 locY=30.259"));
		assertTrue(html, html.contains("<li>2024-05-02 08:00:00 120.1550,30.2850</li>"));
	}

	/** The find-watch screen makes the watch ring. */
	@Test
	public void findWatch() {
		MainActivity main = boundParent();
		drawer(main, 9);
		LookWatchActivity look = next(main, LookWatchActivity.class);
		int before = commands("findWatch");
		click(look.getWindow().getDecorView(), R.id.bt_watchlook);
		waitForToast("操作成功！");
		assertEquals(before + 1, commands("findWatch"));
	}

	/** The flower level chosen is saved and shown again when the screen reopens. */
	@Test
	public void rewardFlowers() {
		MainActivity main = boundParent();
		drawer(main, 10);
		LoveRewardActivity love = next(main, LoveRewardActivity.class);
		waitUntilClosed(ShadowDialog.getLatestDialog());
		click(love.getWindow().getDecorView(), R.id.iv_lover3);
		click(love.getWindow().getDecorView(), R.id.bt_commit);
		waitForToast("操作成功！");
		drawer(main, 10);
		LoveRewardActivity again = next(main, LoveRewardActivity.class);
		waitFor(() -> flower(again, R.id.iv_lover3) == R.drawable.love_btn_press_on);
		assertEquals(R.drawable.love_btn_press_off, flower(again, R.id.iv_lover4));
	}

	static int flower(Activity a, int id) {
		Drawable d = a.findViewById(id).getBackground();
		return d == null ? 0 : shadowOf(d).getCreatedFromResId();
	}

	/** The fence list, the add page (its URL and the page's form), one fence's page, and delete. */
	@Test
	public void geoFences() {
		MainActivity main = boundParent();
		waitFor(() -> pref(main).getMap_x().equals("120.13"));
		drawer(main, 6);
		PenListActivity pens = next(main, PenListActivity.class);
		waitFor(() -> "无数据".equals(lastToast()) || ((ListView) pens.findViewById(R.id.lv_lsit)).getAdapter() != null);
		click(pens.getWindow().getDecorView(), R.id.add_pen);
		AddPenAcivity add = next(pens, AddPenAcivity.class);
		String url = shadowOf((WebView) add.findViewById(R.id.web_add_pen)).getLastLoadedUrl();
		assertEquals(HttpApi.addpenurl() + "ruler.loginId=" + PARENT + "&ruler.locx=120.13&ruler.locy=30.259&ruler.tableid=null&", url);
		assertTrue(page(url).contains("loginId=" + PARENT + " tableid=null locx=120.13 locy=30.259"));
		// The page's own form, posted as the WebView would post it.
		post(MAP + "saveRuler", "ruler.loginId", PARENT, "ruler.tableid", "", "ruler.nickName", "学校", "ruler.locx", "120.13",
				"ruler.locy", "30.259", "ruler.radius", "300");
		click(add.getWindow().getDecorView(), R.id.track_back);
		PenListActivity list = next(add, PenListActivity.class);
		ListView rows = (ListView) list.findViewById(R.id.lv_lsit);
		waitFor(() -> rows.getAdapter() != null);
		int i = rows.getAdapter().getCount() - 1;
		Peninfo fence = (Peninfo) rows.getAdapter().getItem(i);
		assertEquals("学校", fence.getNickName());
		rows.performItemClick(null, i, i);
		PenDatilsActivity detail = next(list, PenDatilsActivity.class);
		String one = shadowOf((WebView) detail.findViewById(R.id.penwebview)).getLastLoadedUrl();
		assertEquals(HttpApi.addpenurl() + "ruler.loginId=" + PARENT + "&ruler.tableid=" + fence.getTableid(), one);
		assertTrue(page(one).contains("学校 120.13,30.259 半径 300"));
		rows.getOnItemLongClickListener().onItemLongClick(rows, null, i, i);
		list.onContextItemSelected(new RoboMenuItem(R.id.it_del));
		waitForToast("删除成功");
		assertFalse(post(MAP + "viewRulerList", "ruler.loginId", PARENT).contains("\"tableid\":\"" + fence.getTableid() + "\""));
	}

	/** An alarm set to 7:05 on Mondays and Saturdays is saved and shows the same when the screens open again. */
	@Test
	public void watchAlarms() {
		MainActivity main = boundParent();
		drawer(main, 11);
		WatchClockActivity clocks = next(main, WatchClockActivity.class);
		waitUntilClosed(ShadowDialog.getLatestDialog());
		click(clocks.getWindow().getDecorView(), R.id.rl_switch_notification);
		SetupClockActivity setup = next(clocks, SetupClockActivity.class);
		setup.onTimeSet(null, 7, 5);
		click(setup.getWindow().getDecorView(), R.id.ll_clock3);
		View week = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
		for (int id : new int[] {R.id.cb_sun, R.id.cb_mon, R.id.cb_two, R.id.cb_wed, R.id.cb_thu, R.id.cb_fri, R.id.cb_sat}) {
			((CheckBox) week.findViewById(id)).setChecked(id == R.id.cb_mon || id == R.id.cb_sat);
		}
		click(week, R.id.bt_yes);
		click(setup.getWindow().getDecorView(), R.id.bt_send);
		returnResult(setup, clocks);
		waitFor(() -> post(MAP + "setWatch", "watch.loginId", PARENT).contains("\"clockOne\":\"07:05-1-1-0100001\""));

		drawer(main, 11);
		WatchClockActivity again = next(main, WatchClockActivity.class);
		waitFor(() -> "07:05".equals(((TextView) again.findViewById(R.id.tv_time1)).getText().toString()));
		assertEquals(View.VISIBLE, again.findViewById(R.id.iv_switch_open_notification).getVisibility());
		click(again.getWindow().getDecorView(), R.id.rl_switch_notification);
		SetupClockActivity reopened = next(again, SetupClockActivity.class);
		assertEquals("周一 周六", ((TextView) reopened.findViewById(R.id.tv_week)).getText().toString().trim());
	}

	/** On a phone without the local alarm cache, the weekdays come from the server's 7-character code. */
	@Test
	public void alarmDaysReadFromServerCode() {
		MainActivity main = boundParent();
		post(MAP + "setWatch", "watch.loginId", PARENT, "watch.clockTwo", "21:30-1-2-1000001");
		drawer(main, 11);
		WatchClockActivity clocks = next(main, WatchClockActivity.class);
		waitFor(() -> "21:30".equals(((TextView) clocks.findViewById(R.id.tv_time2)).getText().toString()));
		click(clocks.getWindow().getDecorView(), R.id.rl_switch_notification2);
		SetupClockActivity setup = next(clocks, SetupClockActivity.class);
		assertEquals("周日 周六", ((TextView) setup.findViewById(R.id.tv_week)).getText().toString());
	}

	/** A weekly alarm whose day dialog is closed unanswered keeps its days. */
	@Test
	public void weeklyAlarmKeepsDaysWhenDayDialogClosed() {
		Intent open = new Intent().putExtra("time1", "21:30").putExtra("clock_no", 102).putExtra("code", "1000001");
		SetupClockActivity setup = Robolectric.buildActivity(SetupClockActivity.class, open).setup().get();
		click(setup.getWindow().getDecorView(), R.id.ll_clock3);
		ShadowDialog.getLatestDialog().dismiss();
		click(setup.getWindow().getDecorView(), R.id.bt_send);
		assertEquals(" 1000001", shadowOf(setup).getResultIntent().getStringExtra("code"));
	}

	/** The SOS and centre numbers are saved and shown again. */
	@Test
	public void sosNumbers() {
		MainActivity main = boundParent();
		drawer(main, 12);
		waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.et_num1) != null);
		Dialog first = ShadowDialog.getLatestDialog();
		View sos = first.findViewById(android.R.id.content);
		type(sos, R.id.et_num1, "13700000001");
		type(sos, R.id.et_num2, "13700000002");
		type(sos, R.id.et_num3, "13700000003");
		type(sos, R.id.et_center, "13700000009");
		click(sos, R.id.btn_confirm);
		waitForToast("操作成功！");
		drawer(main, 12);
		waitFor(() -> ShadowDialog.getLatestDialog() != first && ShadowDialog.getLatestDialog().findViewById(R.id.et_num1) != null);
		View again = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
		assertEquals("13700000002", ((TextView) again.findViewById(R.id.et_num2)).getText().toString());
		assertEquals("13700000009", ((TextView) again.findViewById(R.id.et_center)).getText().toString());
	}

	/** Every number is needed; an empty one is refused with the app's message and nothing is sent. */
	@Test
	public void sosNumbersAllRequired() {
		MainActivity main = boundParent();
		drawer(main, 12);
		waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.et_num1) != null);
		View sos = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
		type(sos, R.id.et_num1, "13700000011");
		type(sos, R.id.et_num2, "");
		click(sos, R.id.btn_confirm);
		assertEquals("所填信息不能为空", lastToast());
		assertFalse(post(MAP + "setWatch", "watch.loginId", PARENT).contains("13700000011"));
	}

	/** The strap-removal switch, turned on, is saved and shown on when the dialog opens again. */
	@Test
	public void notificationSwitches() {
		MainActivity main = boundParent();
		drawer(main, 13);
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.iv_demolish_close) != null);
		View notice = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
		assertEquals(View.GONE, notice.findViewById(R.id.iv_demolish_open).getVisibility());
		click(notice, R.id.iv_demolish_close);
		waitForToast("操作成功！");
		assertTrue(post(MAP + "getWatchInfo", "watch.equipmentSn", WATCH).contains("\"removeSwitch\":\"1\""));
		ShadowDialog.getLatestDialog().dismiss();
		drawer(main, 13);
		waitFor(() -> ShadowDialog.getLatestDialog().isShowing());
		View again = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
		assertEquals(View.VISIBLE, again.findViewById(R.id.iv_demolish_open).getVisibility());
		assertEquals(View.GONE, again.findViewById(R.id.iv_demolish_close).getVisibility());
	}

	/** A watch user logs in on the login screen's watch page, sees the map and the watch's messages. */
	@Test
	public void watchUserMapAndMessages() {
		String phone = "13813001003", sn = "860000000013003";
		if (!post("/xxt/user/loginWatch", "mobilePhone", phone, "userPwd", PWD).contains("登录成功")) {
			post("/xxt/sms/sendSms.do", "sendPhone", phone, "sendType", "1");
			post("/xxt/sms/getSendSmsBySendPhone.do", "sendPhone", phone, "sendCode", smsCode(phone));
			assertTrue(post("/xxt/user/registerWatch", "mobilePhone", phone, "userPwd", PWD).contains("注册成功"));
			post(MAP + "bindSn", "bindInfo.loginId", phone, "bindInfo.equipmentSn", sn, "bindInfo.nickName", "小华");
		}
		LoginActivity2 login = Robolectric.buildActivity(LoginActivity2.class).setup().get();
		View page = fragment(login, WatchFragment.class).getView();
		type(page, R.id.et_phone, phone);
		type(page, R.id.et_pwd, PWD);
		click(page, R.id.bt_login);
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		WatchOnlyIndexActivity home = next(login, WatchOnlyIndexActivity.class);
		waitFor(() -> sn.equals(pref(home).getEquipment()));
		assertEquals(HttpApi.indexurl() + "equInfo.loginId=" + phone + "&equInfo.locx=120.13&equInfo.locy=30.259",
				shadowOf(home.webview).getLastLoadedUrl());
		click(home.getWindow().getDecorView(), R.id.fl_message);
		WatchMessageActivity messages = next(home, WatchMessageActivity.class);
		ListView list = (ListView) messages.findViewById(R.id.lv_lsit);
		waitFor(() -> list.getAdapter() != null);
		assertEquals("手表电量低", ((NewsInfo) list.getAdapter().getItem(0)).content);
	}
}
