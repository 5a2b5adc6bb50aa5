/*
 * Drives the app's account screens end to end under Robolectric, against the server that
 * AppTestBase starts: login for parents, teachers, managers and watch users, registration, SMS
 * checks, password and phone changes, logout and the update offer. Accounts are often made
 * straight on the server with post. SMS codes are read from the server's printed lines, which a
 * tee on System.out collects into codes. Screens are followed by taking the intent an activity
 * started: next for plain starts, nextFor for starts that expect a result, which result later
 * hands back, innermost first. Started intents are consumed once read, so helpers drain those
 * queues before each new step.
 */
package com.dorderex.communicate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioButton;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpRequestInterceptor;
import org.apache.http.impl.client.DefaultHttpClient;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import com.easemob.chat.EMChatManager;
import com.dorderex.communicate.activity.CheckCodeActivity;
import com.dorderex.communicate.activity.ConsummateWatchInfiActivity;
import com.dorderex.communicate.activity.ImproveActivity;
import com.dorderex.communicate.activity.LocationSchoolActivity;
import com.dorderex.communicate.activity.RegActivity;
import com.dorderex.communicate.activity.LoginActivity2;
import com.dorderex.communicate.activity.system.ConsummateUserInfoActivity;
import com.dorderex.communicate.activity.system.SchoolManagerActivity;
import com.dorderex.communicate.activity.system.TeacherCheckCodeActivity;
import com.dorderex.communicate.activity.system.TeacherRegActivity;
import com.dorderex.communicate.adapter.message.PersonInfoAdapter;
import com.dorderex.communicate.domain.location.LocationAddressInfo;
import com.dorderex.communicate.domain.message.FindFriendResponsInfo;
import com.dorderex.communicate.domain.school.SchoolInfoData;
import com.dorderex.communicate.lib.wheel.WheelView;
import com.dorderex.communicate.net.HttpUtil;
import com.dorderex.communicate.activity.MainActivity;
import com.dorderex.communicate.activity.ResetPWDActivity;
import com.dorderex.communicate.activity.SettingActivity;
import com.dorderex.communicate.activity.TestCodeActivity;
import com.dorderex.communicate.activity.SplashActivity;
import com.dorderex.communicate.activity.UpdatePWDActivity;
import com.dorderex.communicate.activity.UpdatePhoneActivity;
import com.dorderex.communicate.activity.WatchCodeActivity;
import com.dorderex.communicate.activity.WatchRegActivity;
import com.dorderex.communicate.activity.WatchOnlyIndexActivity;
import com.dorderex.communicate.fragment.login.WatchFragment;
import com.dorderex.communicate.fragment.login.XXTFragment;
import com.dorderex.communicate.utils.CommucatePreference;
import com.dorderex.communicate.utils.ConstantUtil;

/** Account jobs, each from the screen a user starts it on. */
public class AccountJobsTest extends AppTestBase {
	/** The SMS codes the server prints ("SMS code for <phone> (...): <code>"), by phone. */
	static final Map<String, String> codes = new ConcurrentHashMap<String, String>();
	/**
	 * Shared counter behind newPhone and teacher, seeded from the clock's milliseconds and kept
	 * below 100000000 so it fits the eight digits newPhone formats.
	 */
	static final AtomicLong phones = new AtomicLong(System.currentTimeMillis() % 100000000L);

	static {
		// Kept so that every byte still reaches the real console after System.out is replaced.
		final PrintStream out = System.out;
		// Group 1 is the phone and group 2 the code; find lets the line carry other text before
		// and after them.
		final Pattern sms = Pattern.compile("SMS code for (\\d+) .*: (\\d+)");
		// When AppTestBase starts the server in this JVM, its prints pass through System.out, so
		// this tee sees each SMS line; autoflush true keeps console output prompt.
		System.setOut(new PrintStream(new OutputStream() {
			private final ByteArrayOutputStream line = new ByteArrayOutputStream();

			// Bytes are buffered until a newline and only then decoded, so a multi-byte UTF-8
			// character is never split; synchronized because writers on several threads share the
			// one line buffer.
			@Override
			public synchronized void write(int b) {
				out.write(b);
				if (b != '\n') {
					line.write(b);
					return;
				}
				// Example: the line "SMS code for 13900012345 (...): 4821" stores 4821 under
				// 13900012345, replacing any earlier code for that phone.
				Matcher m = sms.matcher(new String(line.toByteArray(), StandardCharsets.UTF_8));
				if (m.find()) {
					codes.put(m.group(1), m.group(2));
				}
				// Cleared after every line, matched or not, so the next line starts empty.
				line.reset();
			}
		}, true));
	}

	/**
	 * Before each test, ends the chat session and resets the static sign, so a login or other
	 * state left by an earlier test in this JVM doesn't steer the launcher.
	 */
	@Before
	public void noSession() {
		EMChatManager.getInstance().logout(null);
		ConstantUtil.recodeBackSign = "";
	}

	/**
	 * Example: if the counter moves to 12345, the result is 13900012345; the modulo and %08d
	 * always give eleven digits in all.
	 */
	static String newPhone() {
		return "139" + String.format("%08d", phones.incrementAndGet() % 100000000L);
	}

	/** A parent account of school 1 made on the server (what registration does through the screens). */
	static String parent(String pwd) throws Exception {
		// Same order as the screens: send, verify with the printed code, then register;
		// code(phone) blocks until the server has printed that code.
		String phone = newPhone();
		post("/xxt/sms/sendSms.do", "sendPhone", phone, "sendType", "1");
		post("/xxt/sms/getSendSmsBySendPhone.do", "sendPhone", phone, "sendCode", code(phone));
		post("/xxt/user/register", "isTeacher", "false", "mobilePhone", phone, "userPwd", pwd, "schoolId", "1",
				"childName", "小明", "sex", "0", "nickName", "小明的爸爸");
		return phone;
	}

	/** The launcher, followed to the login screen. */
	static LoginActivity2 launchToLogin() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// next asserts that the splash's first started activity is the login screen; a splash that
		// routes elsewhere fails here.
		return next(splash, LoginActivity2.class);
	}

	static <F extends Fragment> F page(LoginActivity2 login, Class<F> type) {
		// The first fragment of the requested type wins.
		for (Fragment f : login.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(f)) {
				return type.cast(f);
			}
		}
		// Thrown rather than returning null, so a missing page fails at the lookup itself.
		throw new AssertionError("no " + type.getSimpleName());
	}

	/**
	 * Overload of the base class's type for a fragment's root view instead of an activity.
	 */
	static void type(View root, int id, String text) {
		((TextView) root.findViewById(id)).setText(text);
	}

	/** Logs a parent in on the login screen and returns the home screen. */
	static MainActivity loginParent(String phone, String pwd) {
		LoginActivity2 login = launchToLogin();
		View xxt = page(login, XXTFragment.class).getView();
		type(xxt, R.id.et_phone, phone);
		type(xxt, R.id.et_pwd, pwd);
		click(xxt, R.id.bt_login);
		// The login answer arrives on the HTTP client's threads, so this waits until the screen
		// has started something; peek leaves the intent in place for next to take and check.
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		return next(login, MainActivity.class);
	}


	/**
	 * Each child activity mapped to the exact intent it was built from; nextFor fills it and
	 * result reads it.
	 */
	static final Map<Activity, Intent> startedWith = new HashMap<Activity, Intent>();

	/** The started activity that the given one expects a result from, created and resumed. */
	static <T extends Activity> T nextFor(Activity from, Class<T> expected) {
		// A one-slot array, since the lambda can't assign to a local variable.
		Intent[] found = new Intent[1];
		waitFor(() -> {
			// Takes for-result starts one by one until one names the expected class; a
			// non-matching start is consumed and dropped, which leaves found empty, so the loop
			// goes on.
			for (IntentForResult r; found[0] == null && (r = shadowOf(from).getNextStartedActivityForResult()) != null;) {
				found[0] = expected.getName().equals(r.intent.getComponent().getClassName()) ? r.intent : null;
			}
			return found[0] != null;
		});
		Intent intent = found[0];
		// Empties from's plain queue of started activities too, so a later next or started on it
		// sees only what comes after this point.
		started(from, Activity.class);
		// Built from the request intent, so getIntent on the child returns what the parent sent.
		T child = Robolectric.buildActivity(expected, intent).setup().get();
		// Robolectric's receiveResult finds the request code by this intent object, so result has
		// to pass the very same one.
		startedWith.put(child, intent);
		return child;
	}

	/** Hands the result the finished child set back to the activity that started it for a result. */
	static void result(Activity parent, Activity child) {
		// The child must have called finish, as it does after its own commit step; before that
		// there is no result to hand back.
		assertTrue(child.isFinishing());
		// Drains the parent's queue first, so starts recorded before the result can't pass for
		// ones the result causes.
		started(parent, Activity.class);
		// Delivers the child's result code and data to the parent's onActivityResult, as the
		// system does after the child closes.
		shadowOf(parent).receiveResult(startedWith.get(child), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	/** Whether any activity started since the last look is of the given class. */
	static boolean started(Activity a, Class<?> type) {
		// Drains the whole queue, so the answer covers every start since the last look and the
		// next look begins empty; an empty queue gives false.
		boolean any = false;
		for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null;) {
			any |= type.getName().equals(i.getComponent().getClassName());
		}
		return any;
	}

	/** Reads the SMS code the server made for the phone. */
	static String code(String phone) {
		// Blocks until the tee has seen the code; remove makes each code single-use, so asking
		// again for the same phone waits for a new SMS.
		waitFor(() -> codes.containsKey(phone));
		return codes.remove(phone);
	}

	/** On the area dialog the host just showed: turns the wheels to the district, confirms and picks the school. */
	static void pickSchool(Activity host, String[] provinces, Map<String, String[]> cities,
			Map<String, String[]> districts, String province, String city, String district, String schoolNum) {
		// The dialog the host showed last; its three wheels are province, city and district.
		Dialog d = ShadowDialog.getLatestDialog();
		WheelView p = d.findViewById(R.id.id_province);
		WheelView c = d.findViewById(R.id.id_city);
		WheelView t = d.findViewById(R.id.id_district);
		p.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		// Each wheel is set by the name's position in the same arrays the screen fills it from;
		// the city list is looked up by province and the district list by city.
		p.setCurrentItem(Arrays.asList(provinces).indexOf(province));
		c.setCurrentItem(Arrays.asList(cities.get(province)).indexOf(city));
		int i = Arrays.asList(districts.get(city)).indexOf(district);
		// Moves the district wheel off the target first, to 1 when the target is 0 and to 0
		// otherwise, so the next call always changes the current item; example: target 0 goes to
		// 1, then back to 0.
		t.setCurrentItem(i == 0 ? 1 : 0);
		t.setCurrentItem(i);
		// The confirm button lives in the dialog's window, so the click looks it up from that
		// window's root.
		click(d.findViewById(R.id.btn_confirm).getRootView(), R.id.btn_confirm);
		// Confirming opens the school list as a start that expects a result.
		LocationSchoolActivity schools = nextFor(host, LocationSchoolActivity.class);
		ListView list = schools.findViewById(R.id.schoolList);
		// Schools come from the server on another thread; this waits until the list has at least
		// one row.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		// Every row whose school number equals schoolNum is clicked; result below then requires
		// the list screen to be finishing, which that click is expected to cause.
		for (int k = 0; k < list.getAdapter().getCount(); k++) {
			if (schoolNum.equals(((SchoolInfoData.SchoolInfo) list.getAdapter().getItem(k)).schoolNum)) {
				list.performItemClick(null, k, 0);
			}
		}
		result(host, schools);
	}

	/** A teacher of school 4 (Haidian) made on the server, without a phone; returns the 3-digit number. */
	static String teacher(String pwd) throws Exception {
		// 100 plus the shared counter modulo 800, so always three digits from 100 to 899; example:
		// counter 12345678 gives 12345678 % 800 = 78, so the number is 178.
		String num = String.valueOf(100 + phones.incrementAndGet() % 800);
		// The account name is the school number 110108001 followed by the three digits, and no
		// mobile phone is sent.
		post("/xxt/user/register", "isTeacher", "true", "userName", "110108001" + num, "userPwd", pwd, "schoolId", "4");
		return num;
	}

	/** Types a teacher number and password on the login screen and picks school 4 (110108001). */
	static LoginActivity2 teacherLogin(String num, String pwd) {
		LoginActivity2 login = launchToLogin();
		XXTFragment xxt = page(login, XXTFragment.class);
		// Switches the page to teacher mode before typing, so the login asks for a school.
		click(xxt.getView(), R.id.fl_teacher);
		type(xxt.getView(), R.id.et_phone, num);
		type(xxt.getView(), R.id.et_pwd, pwd);
		click(xxt.getView(), R.id.bt_login);
		// The area names come from the fragment's own province, city and district data.
		pickSchool(login, xxt.mProvinceDatas, xxt.mCitisDatasMap, xxt.mDistrictDatasMap, "北京市", "北京市", "海淀区",
				"110108001");
		return login;
	}

	/**
	 * One launcher, three outcomes: no session leads to login, a logged-in parent to the home
	 * screen, and a stored watch login with the chat session ended to the watch home.
	 */
	@Test
	public void launcherRoutesEachKindOfUser() throws Exception {
		LoginActivity2 login = launchToLogin();
		assertNotNull(page(login, XXTFragment.class).getView().findViewById(R.id.bt_login));

		String phone = parent("123456");
		loginParent(phone, "123456");
		// A fresh splash after the parent login finds the session and goes straight home.
		next(Robolectric.buildActivity(SplashActivity.class).setup().get(), MainActivity.class);

		// Ending only the chat session and storing a watch login routes a new launch to the watch
		// home instead.
		EMChatManager.getInstance().logout(null);
		new CommucatePreference(login).saveWatchLogin(phone);
		next(Robolectric.buildActivity(SplashActivity.class).setup().get(), WatchOnlyIndexActivity.class);
	}

	@Test
	public void parentLogsIn() throws Exception {
		String phone = parent("123456");
		MainActivity main = loginParent(phone, "123456");
		assertEquals("登陆成功!", lastToast());
		// The chat session's user for a parent is xxparent followed by the phone.
		assertEquals("xxparent" + phone, EMChatManager.getInstance().getCurrentUser());
		assertNotNull(main.findViewById(R.id.btn_my));
	}

	@Test
	public void wrongPasswordShowsServerMessage() throws Exception {
		String phone = parent("123456");
		LoginActivity2 login = launchToLogin();
		View xxt = page(login, XXTFragment.class).getView();
		type(xxt, R.id.et_phone, phone);
		type(xxt, R.id.et_pwd, "654321");
		click(xxt, R.id.bt_login);
		// This refusal comes from the server's reply, so it has to be waited for.
		waitForToast("用户名或密码错误");
		// An empty phone is refused on the screen before any request, so the toast is already
		// there without waiting.
		type(xxt, R.id.et_phone, "");
		click(xxt, R.id.bt_login);
		assertEquals("请输入手机号", lastToast());
	}

	/**
	 * A teacher account with no phone is led from login through three screens, each started for a
	 * result: enter a phone, confirm its SMS code, set a new password.
	 */
	@Test
	public void teacherWithoutPhoneCompletesItAndLogsIn() throws Exception {
		String num = teacher("123456");
		LoginActivity2 login = teacherLogin(num, "123456");
		TeacherRegActivity reg = nextFor(login, TeacherRegActivity.class);
		String phone = newPhone();
		type(reg, R.id.et_phonenum, phone);
		((CheckBox) reg.findViewById(R.id.checkbox)).setChecked(true);
		// Clicks go through the window's decor view, the root of the activity's whole view
		// hierarchy.
		click(reg.getWindow().getDecorView(), R.id.bt_next);
		TeacherCheckCodeActivity check = nextFor(reg, TeacherCheckCodeActivity.class);
		type(check, R.id.et_code, code(phone));
		click(check.getWindow().getDecorView(), R.id.bt_next);
		ConsummateUserInfoActivity info = nextFor(check, ConsummateUserInfoActivity.class);
		type(info, R.id.et_pwd, "654321");
		type(info, R.id.et_pwd_agian, "654321");
		click(info.getWindow().getDecorView(), R.id.bt_commit);
		// The commit answers on the client's threads; the screen finishing marks that it went
		// through.
		waitFor(info::isFinishing);
		// Results go back innermost first, the order in which the real screens close.
		result(check, info);
		result(reg, check);
		result(login, reg);
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		next(login, MainActivity.class);
		// The chat login uses the full account name: school number followed by the teacher number.
		assertEquals("110108001" + num, EMChatManager.getInstance().getCurrentUser());
		// The newly bound phone is kept in the preferences.
		assertEquals(phone, new CommucatePreference(login).getMobiphone());
	}

	@Test
	public void schoolManagerReachesManagerHome() {
		// No teacher call comes first, so the account 110108001000 has to exist on the server
		// already.
		LoginActivity2 login = teacherLogin("000", "123456");
		// Picking the school completes this login, so only the start of the manager's home is
		// awaited.
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		SchoolManagerActivity home = next(login, SchoolManagerActivity.class);
		assertNotNull(home.findViewById(R.id.functionPager));
		assertEquals("110108001000", EMChatManager.getInstance().getCurrentUser());
	}

	/**
	 * Set by regToCode and read by the tests that hand the registration screen its result; each
	 * call overwrites it.
	 */
	static RegActivity reg;

	/** From the login screen: 注册, the phone, the SMS code; returns the code screen after 下一步. */
	static CheckCodeActivity regToCode(LoginActivity2 login, String phone, String code) {
		click(page(login, XXTFragment.class).getView(), R.id.tv_toReg);
		reg = nextFor(login, RegActivity.class);
		type(reg, R.id.et_phonenum, phone);
		((CheckBox) reg.findViewById(R.id.checkbox)).setChecked(true);
		click(reg.getWindow().getDecorView(), R.id.bt_next);
		CheckCodeActivity check = nextFor(reg, CheckCodeActivity.class);
		// A null code means the real one from the server's output; any other value is typed as
		// given, such as a wrong code.
		type(check, R.id.et_code, code == null ? code(phone) : code);
		click(check.getWindow().getDecorView(), R.id.bt_next);
		return check;
	}

	@Test
	public void parentRegistersAndIsLoggedIn() {
		LoginActivity2 login = launchToLogin();
		String phone = newPhone();
		CheckCodeActivity check = regToCode(login, phone, null);
		ImproveActivity improve = nextFor(check, ImproveActivity.class);
		type(improve, R.id.et_pwd, "abc123");
		type(improve, R.id.et_pwd_agian, "abc123");
		type(improve, R.id.et_childname, "小红");
		((RadioButton) improve.findViewById(R.id.rb_mother)).setChecked(true);
		// Opens the area dialog that pickSchool then works through.
		click(improve.getWindow().getDecorView(), R.id.tv_school);
		pickSchool(improve, improve.mProvinceDatas, improve.mCitisDatasMap, improve.mDistrictDatasMap, "浙江省", "杭州市",
				"西湖区", "330106002");
		click(improve.getWindow().getDecorView(), R.id.bt_commit);
		waitFor(improve::isFinishing);
		result(check, improve);
		result(reg, check);
		result(login, reg);
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		next(login, MainActivity.class);
		assertEquals("xxparent" + phone, EMChatManager.getInstance().getCurrentUser());
		CommucatePreference pref = new CommucatePreference(login);
		assertEquals("小红", pref.getChildName());
		// The stored school name is that of the school picked by number 330106002.
		assertEquals("西湖区文新小学", pref.getSchoolName());
		// The nickname is the child's name with the suffix for the mother button chosen above.
		assertEquals("小红的妈妈", pref.getNickName());
	}

	@Test
	public void areaDialogPreselectsTheStoredArea() {
		LoginActivity2 login = launchToLogin();
		// An area stored before the registration screens open should be the one the dialog starts
		// on.
		LocationAddressInfo area = new LocationAddressInfo();
		area.provinceName = "浙江省";
		area.cityName = "杭州市";
		area.districtName = "西湖区";
		new CommucatePreference(login).setLocaionAddress(area);
		ImproveActivity improve = nextFor(regToCode(login, newPhone(), null), ImproveActivity.class);
		click(improve.getWindow().getDecorView(), R.id.tv_school);
		// Read right after the dialog opens, before any wheel is turned.
		WheelView district = ShadowDialog.getLatestDialog().findViewById(R.id.id_district);
		assertEquals("西湖区", improve.mDistrictDatasMap.get("杭州市")[district.getCurrentItem()]);
	}

	@Test
	public void wrongSmsCodeIsRefused() throws Exception {
		// A wrong code, typed as given, on the parent registration path.
		CheckCodeActivity check = regToCode(launchToLogin(), newPhone(), "000000");
		waitForToast("验证失败");
		// started consumes check's queue and must find no profile screen among everything started.
		assertFalse(started(check, ImproveActivity.class));

		// Then the same refusal on the teacher's phone-binding path.
		LoginActivity2 login = teacherLogin(teacher("123456"), "123456");
		TeacherRegActivity reg = nextFor(login, TeacherRegActivity.class);
		type(reg, R.id.et_phonenum, newPhone());
		((CheckBox) reg.findViewById(R.id.checkbox)).setChecked(true);
		click(reg.getWindow().getDecorView(), R.id.bt_next);
		TeacherCheckCodeActivity teacherCheck = nextFor(reg, TeacherCheckCodeActivity.class);
		type(teacherCheck, R.id.et_code, "000000");
		click(teacherCheck.getWindow().getDecorView(), R.id.bt_next);
		waitForToast("验证失败");
		assertFalse(started(teacherCheck, ConsummateUserInfoActivity.class));
	}

	@Test
	public void watchUserRegistersAndIsLoggedIn() {
		LoginActivity2 login = launchToLogin();
		// The watch page has its own registration entry, separate from the parent one.
		click(page(login, WatchFragment.class).getView(), R.id.tv_toReg);
		WatchRegActivity reg = nextFor(login, WatchRegActivity.class);
		String phone = newPhone();
		type(reg, R.id.et_phonenum, phone);
		((CheckBox) reg.findViewById(R.id.checkbox)).setChecked(true);
		click(reg.getWindow().getDecorView(), R.id.bt_next);
		WatchCodeActivity code = nextFor(reg, WatchCodeActivity.class);
		// The watch code screen takes the SMS code and the password together, with no profile
		// screen after it.
		type(code, R.id.et_code, code(phone));
		type(code, R.id.et_password, "watch1");
		type(code, R.id.et_password_comit, "watch1");
		click(code.getWindow().getDecorView(), R.id.bt_next);
		waitFor(code::isFinishing);
		// Only two levels to unwind here: code screen, then registration screen.
		result(reg, code);
		result(login, reg);
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		next(login, WatchOnlyIndexActivity.class);
		// The stored watch login is the phone, which the launcher uses to route a later launch to
		// the watch home.
		assertEquals(phone, new CommucatePreference(login).getWatchLogin());
	}

	/** Logs a watch user in on the login screen's 手表 page and returns the watch home. */
	static WatchOnlyIndexActivity loginWatch(String phone, String pwd) {
		LoginActivity2 login = launchToLogin();
		View watch = page(login, WatchFragment.class).getView();
		type(watch, R.id.et_phone, phone);
		type(watch, R.id.et_pwd, pwd);
		click(watch, R.id.bt_login);
		// The login answer arrives on the client's threads, so the start of the watch home is
		// awaited before next reads it.
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		return next(login, WatchOnlyIndexActivity.class);
	}

	@Test
	public void watchUserLogsInAndExits() throws Exception {
		String phone = newPhone();
		// A watch account made straight on the server: the same send-and-verify order as a parent,
		// with registerWatch as the last step.
		post("/xxt/sms/sendSms.do", "sendPhone", phone, "sendType", "1");
		post("/xxt/sms/getSendSmsBySendPhone.do", "sendPhone", phone, "sendCode", code(phone));
		post("/xxt/user/registerWatch", "mobilePhone", phone, "userPwd", "watch1");
		WatchOnlyIndexActivity home = loginWatch(phone, "watch1");
		assertEquals(phone, new CommucatePreference(home).getWatchLogin());
		// Exit clears the stored watch login, returns to the login screen and finishes the watch
		// home.
		click(home.getWindow().getDecorView(), R.id.rl_exit);
		next(home, LoginActivity2.class);
		assertEquals("", new CommucatePreference(home).getWatchLogin());
		assertTrue(home.isFinishing());
	}

	@Test
	public void watchAccountCompletesProfileOnParentPage() throws Exception {
		String phone = newPhone();
		post("/xxt/sms/sendSms.do", "sendPhone", phone, "sendType", "1");
		post("/xxt/sms/getSendSmsBySendPhone.do", "sendPhone", phone, "sendCode", code(phone));
		post("/xxt/user/registerWatch", "mobilePhone", phone, "userPwd", "watch1");
		LoginActivity2 login = launchToLogin();
		// A watch account logging in on the parent page rather than the watch page.
		View xxt = page(login, XXTFragment.class).getView();
		type(xxt, R.id.et_phone, phone);
		type(xxt, R.id.et_pwd, "watch1");
		click(xxt, R.id.bt_login);
		// The login answer opens the profile screen for a result instead of home.
		ConsummateWatchInfiActivity info = nextFor(login, ConsummateWatchInfiActivity.class);
		type(info, R.id.et_childname, "小华");
		((RadioButton) info.findViewById(R.id.rb_mother)).setChecked(true);
		type(info, R.id.et_pwd, "parent1");
		type(info, R.id.et_pwd_agian, "parent1");
		click(info.getWindow().getDecorView(), R.id.bt_commit);
		waitFor(info::isFinishing);
		result(login, info);
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		next(login, MainActivity.class);
		assertEquals("xxparent" + phone, EMChatManager.getInstance().getCurrentUser());
		assertEquals("小华的妈妈", new CommucatePreference(login).getNickName());
		// After completion the account logs in on the server as a parent with the new password.
		assertTrue(post("/xxt/user/login", "isTeacher", "false", "mobilePhone", phone, "userPwd", "parent1")
				.contains("\"parentType\":\"parent\""));
	}

	@Test
	public void newerVersionIsOfferedAndFetchedButAForeignPackageIsNotInstalled() throws Exception {
		// 3000 bytes from a fixed seed: the same content on every run, and not an installable
		// package.
		byte[] apk = new byte[3000];
		new Random(13).nextBytes(apk);
		// Base64 carries the bytes in a form field; the server then offers version 2 with this
		// message.
		post("/xxt/download/publish", "version", "2", "message", "新版本2", "apk", Base64.getEncoder().encodeToString(apk));
		try {
			LoginActivity2 login = launchToLogin();
			// The launch checks for a newer version and offers it in an alert dialog.
			waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
			AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("新版本2", shadowOf(offer).getMessage().toString());
			// Accepting starts the download, which should end in the toast once the fetched file
			// fails the package check.
			offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			waitForToast("安装包校验失败");
			// Looks where the download is expected: external storage when it is mounted, otherwise
			// the app's files directory.
			File dir = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
					? Environment.getExternalStorageDirectory() : login.getFilesDir();
			// The whole file arrived byte for byte, so only the check stopped the install.
			assertTrue(Arrays.equals(apk, Files.readAllBytes(new File(dir, "app.apk").toPath())));
			// No installer or other activity was started.
			assertNull(shadowOf(login).getNextStartedActivity());
		} finally {
			// Back to version 0 even on failure, so launches in later tests aren't offered this
			// update.
			post("/xxt/download/publish", "version", "0", "message", "当前已是最新版本", "apk", "");
		}
	}

	@Test
	public void failedDownloadSaysSo() throws Exception {
		// An empty package is published so that the download fails.
		post("/xxt/download/publish", "version", "2", "message", "新版本2", "apk", "");
		try {
			launchToLogin();
			waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			waitForToast("下载apk网络异常!");
		} finally {
			post("/xxt/download/publish", "version", "0", "message", "当前已是最新版本", "apk", "");
		}
	}

	/** A new parent logged in, on the My tab; clicks the row and returns the screen it starts. */
	static <T extends Activity> T fromMy(MainActivity main, int row, Class<T> screen) {
		// Opens the My tab, then idles the main looper so the switch completes before a row is
		// clicked.
		click(main.getWindow().getDecorView(), R.id.btn_my);
		shadowOf(Looper.getMainLooper()).idle();
		// Drops whatever was started so far, so the start below is the only one left to read.
		started(main, Activity.class);
		click(main.getWindow().getDecorView(), row);
		// Settings is started for a result and the other rows with a plain start, so each is read
		// from its matching queue.
		return screen == SettingActivity.class ? nextFor(main, screen) : next(main, screen);
	}

	@Test
	public void passwordChangeMakesOldOneFail() throws Exception {
		String phone = parent("123456");
		MainActivity main = loginParent(phone, "123456");
		UpdatePWDActivity update = fromMy(main, R.id.rl_toUpdatePwd, UpdatePWDActivity.class);
		type(update, R.id.et_old_pwd, "123456");
		type(update, R.id.et_new_pwd, "7654321");
		type(update, R.id.et_commit_pwd, "7654321");
		// the passwords go in the form body, not in the address
		List<String> sent = new CopyOnWriteArrayList<>();
		// Records the request line of each request the app's shared HTTP client sends: method,
		// address and protocol.
		HttpRequestInterceptor record = (request, context) -> sent.add(request.getRequestLine().toString());
		// The app's shared loopj client wraps this Apache client, so its interceptors see each
		// request the screen makes.
		DefaultHttpClient http = (DefaultHttpClient) HttpUtil.getClient().getHttpClient();
		http.addRequestInterceptor(record);
		try {
			click(update.getWindow().getDecorView(), R.id.bt_commitPwd);
			waitFor(update::isFinishing);
		} finally {
			// Removed in finally so the shared client goes on without it even if the wait fails;
			// removal goes by the lambda's class.
			http.removeRequestInterceptorByClass(record.getClass());
		}
		// The change has to go out as a POST to updatePwd.
		assertTrue(sent.toString(), sent.stream().anyMatch(line -> line.startsWith("POST ") && line.contains("user/updatePwd")));
		assertFalse(sent.toString(), sent.stream().anyMatch(line -> line.contains("7654321")));
		// The server answers status 0 to the old password, which the test counts as a refused
		// login.
		assertTrue(post("/xxt/user/login", "isTeacher", "false", "mobilePhone", phone, "userPwd", "123456")
				.contains("\"status\":0"));
		// Ends the chat session so the screen login below starts from scratch.
		EMChatManager.getInstance().logout(null);
		// The screen login with the new password has to reach home, or loginParent fails.
		loginParent(phone, "7654321");
	}

	@Test
	public void boundPhoneChangesWithSmsCode() throws Exception {
		String phone = parent("123456");
		MainActivity main = loginParent(phone, "123456");
		UpdatePhoneActivity update = fromMy(main, R.id.rl_toUpdatePhone, UpdatePhoneActivity.class);
		String fresh = newPhone();
		type(update, R.id.et_new_phone, fresh);
		// Asks the server to send a code to the new phone.
		click(update.getWindow().getDecorView(), R.id.bt_newCode);
		type(update, R.id.et_twoCode, code(fresh));
		click(update.getWindow().getDecorView(), R.id.bt_commitPhone);
		// The stored phone changes once the server accepts the code.
		waitFor(() -> fresh.equals(new CommucatePreference(update).getMobiphone()));
		// Status 1: the account now logs in with the new phone.
		assertTrue(post("/xxt/user/login", "isTeacher", "false", "mobilePhone", fresh, "userPwd", "123456")
				.contains("\"status\":1"));
	}

	@Test
	public void boundPhoneChangesWithACodeAskedForOnAnEarlierVisit() throws Exception {
		MainActivity main = loginParent(parent("123456"), "123456");
		UpdatePhoneActivity update = fromMy(main, R.id.rl_toUpdatePhone, UpdatePhoneActivity.class);
		String fresh = newPhone();
		type(update, R.id.et_new_phone, fresh);
		click(update.getWindow().getDecorView(), R.id.bt_newCode);
		// The code is read before leaving, so it is kept for the second visit.
		String code = code(fresh);
		// Leaving ends the first visit; fromMy below opens a new phone screen.
		click(update.getWindow().getDecorView(), R.id.rl_back);
		UpdatePhoneActivity again = fromMy(main, R.id.rl_toUpdatePhone, UpdatePhoneActivity.class);
		type(again, R.id.et_new_phone, fresh);
		// The code from the first visit is typed, and no new one is asked for.
		type(again, R.id.et_twoCode, code);
		click(again.getWindow().getDecorView(), R.id.bt_commitPhone);
		waitFor(again::isFinishing);
		assertEquals(fresh, new CommucatePreference(again).getMobiphone());
	}

	@Test
	public void logoutFromSettings() throws Exception {
		MainActivity main = loginParent(parent("123456"), "123456");
		SettingActivity settings = fromMy(main, R.id.rl_toSetting, SettingActivity.class);
		click(settings.getWindow().getDecorView(), R.id.bt_logout);
		waitFor(settings::isFinishing);
		// Settings' result reaches the home screen, which then opens login and finishes itself.
		result(main, settings);
		next(main, LoginActivity2.class);
		assertTrue(main.isFinishing());
		// Logout ends the chat session as well.
		assertNull(EMChatManager.getInstance().getCurrentUser());
	}

	/** On the reset screen: the phone, its SMS code, then the new password twice. */
	static void reset(TestCodeActivity test, String phone, String pwd) {
		type(test, R.id.et_phonenum, phone);
		// Asks for a code on this screen, then types the one the server printed.
		click(test.getWindow().getDecorView(), R.id.tv_sendcode);
		type(test, R.id.et_code, code(phone));
		click(test.getWindow().getDecorView(), R.id.bt_next);
		ResetPWDActivity reset = nextFor(test, ResetPWDActivity.class);
		type(reset, R.id.et_new_pwd, pwd);
		type(reset, R.id.et_commit_pwd, pwd);
		click(reset.getWindow().getDecorView(), R.id.bt_commitPwd);
		waitFor(reset::isFinishing);
		// Handing back the reset screen's result should make the code screen finish too.
		result(test, reset);
		assertTrue(test.isFinishing());
	}

	@Test
	public void forgottenPasswordIsResetWithSmsCode() throws Exception {
		String phone = parent("123456");
		LoginActivity2 login = launchToLogin();
		// The parent path, from the forgot-password link on the parent page.
		click(page(login, XXTFragment.class).getView(), R.id.tv_toUpdatePwd);
		reset(nextFor(login, TestCodeActivity.class), phone, "newpass1");
		loginParent(phone, "newpass1");

		// Ends the app's session before the teacher path begins.
		CommunicateApplication.getInstance().logout(null);
		String num = teacher("123456");
		String teacherPhone = newPhone();
		// The user id comes from the server's login reply, so a phone can be set for the teacher
		// directly on the server.
		Matcher id = Pattern.compile("\"userId\":(\\d+)").matcher(post("/xxt/user/login", "isTeacher", "true",
				"userName", "110108001" + num, "userPwd", "123456"));
		assertTrue(id.find());
		post("/xxt/user/update", "userId", id.group(1), "mobilePhone", teacherPhone);
		login = launchToLogin();
		XXTFragment xxt = page(login, XXTFragment.class);
		// The teacher path needs teacher mode, then the teacher number and school on the code
		// screen before the phone.
		click(xxt.getView(), R.id.fl_teacher);
		click(xxt.getView(), R.id.tv_toUpdatePwd);
		TestCodeActivity test = nextFor(login, TestCodeActivity.class);
		type(test, R.id.et_number, num);
		click(test.getWindow().getDecorView(), R.id.tv_toLocation);
		pickSchool(test, test.mProvinceDatas, test.mCitisDatasMap, test.mDistrictDatasMap, "北京市", "北京市", "海淀区",
				"110108001");
		// The SMS goes to the phone set on the server above.
		reset(test, teacherPhone, "newpass2");
		// The new password has to log the teacher in through the screens.
		LoginActivity2 again = teacherLogin(num, "newpass2");
		waitFor(() -> shadowOf(again).peekNextStartedActivity() != null);
		next(again, MainActivity.class);
		assertEquals("110108001" + num, EMChatManager.getInstance().getCurrentUser());
	}

	// ---- school pick ----
	@Test
	public void schoolSearchAndLetterBarBeforeTheListHasLoaded() {
		LoginActivity2 login = launchToLogin();
		XXTFragment xxt = page(login, XXTFragment.class);
		click(xxt.getView(), R.id.fl_teacher);
		type(xxt.getView(), R.id.et_phone, "000");
		type(xxt.getView(), R.id.et_pwd, "123456");
		click(xxt.getView(), R.id.bt_login);
		// Goes offline after the login click, once the area dialog is up, so the school list that
		// confirming opens can't load.
		offline();
		click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).getRootView(), R.id.btn_confirm);
		LocationSchoolActivity schools = nextFor(login, LocationSchoolActivity.class);
		// The list screen checks the network before its request and says so in a toast.
		assertEquals("当前网络不可用", lastToast());
		// Searching and touching the letter bar while the list is empty must leave the screen
		// open.
		type(schools, R.id.et_inputCityName, "海淀");
		schools.findViewById(R.id.schoolSidrbar).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		assertFalse(schools.isFinishing());
	}

	/** A row reused for a person without a picture keeps the default avatar when the earlier person's picture arrives. */
	@Test
	public void reusedRowOfPersonWithoutPictureKeepsTheDefaultAvatar() throws Exception {
		// Only the first person has a picture; the second keeps its default fields.
		FindFriendResponsInfo.PersonInfo withPicture = new FindFriendResponsInfo.PersonInfo();
		withPicture.picAddr = storedPicture("headImg/row" + newPhone() + ".jpg");
		Context app = RuntimeEnvironment.getApplication();
		PersonInfoAdapter adapter = new PersonInfoAdapter(
				app, Arrays.asList(withPicture, new FindFriendResponsInfo.PersonInfo()));
		ListView parent = new ListView(app);
		// A row built for the person with a picture, whose load starts here.
		View reused = adapter.getView(0, null, parent);
		// The same view, reused for the person without one.
		adapter.getView(1, reused, parent);
		// A fresh view for the first person, to tell when its picture has loaded.
		View other = adapter.getView(0, null, parent);
		// once the other row shows the picture, a load still aimed at the reused row arrives within a few more steps
		int[] steps = { 0 };
		// Because of &&, the count only rises once the other row shows the 4-pixel-wide picture,
		// then 50 more steps of waitFor follow, each sleeping about 20 ms.
		waitFor(() -> showsBitmap(other.findViewById(R.id.iv_avatar), 4) && ++steps[0] > 50);
		// The reused row must still not show a picture of that width.
		assertFalse(showsBitmap(reused.findViewById(R.id.iv_avatar), 4));
	}
}
