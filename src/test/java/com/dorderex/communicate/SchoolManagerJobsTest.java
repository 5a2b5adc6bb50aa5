/*
 * Tests the school manager's teacher and class screens. The manager logs in through the real login
 * screen with number 000, an area and a school number, so each test's school is chosen by those
 * arguments. Teachers and classes are seeded straight on the server with post. The screens are
 * then driven through taps, dialogs and popups, and checked against the server and the chat
 * service. Private fields are read by reflection through field, which returns null when a field is
 * missing or not yet set. Screens started for a result are rebuilt with open and answered with
 * back. Fixed user names and group ids mean some tests clean up or reuse data so a rerun works.
 */
package com.dorderex.communicate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Calendar;

import org.junit.Test;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import com.dorderex.communicate.activity.LoginActivity2;
import com.dorderex.communicate.activity.system.AddClassInfoActivity;
import com.dorderex.communicate.activity.system.AddTeacherInfoActivity;
import com.dorderex.communicate.activity.system.AlterClassNickNameActivity;
import com.dorderex.communicate.activity.system.AlterClassSummaryActivity;
import com.dorderex.communicate.activity.system.ClassGrupQRActivity;
import com.dorderex.communicate.activity.system.ClassInfoActivity;
import com.dorderex.communicate.domain.classes.ClassInfoData;
import com.dorderex.communicate.domain.classes.ClassResponsInfo;
import com.dorderex.communicate.domain.group.GroupResponsInfo;
import com.dorderex.communicate.activity.system.AlterTeacherNickNameActivity;
import com.dorderex.communicate.activity.system.TeacherQRActivity;
import com.dorderex.communicate.activity.system.SchoolManagerActivity;
import com.dorderex.communicate.activity.system.TeacherInfoActivity;
import com.dorderex.communicate.domain.user.LastTeacherIDInfo;
import com.dorderex.communicate.domain.user.LoginUserInfo;
import com.dorderex.communicate.fragment.login.XXTFragment;
import com.dorderex.communicate.fragment.schoolmanager.ClassManagerFragment;
import com.dorderex.communicate.parser.GsonParser;

/** The school manager's teacher and class screens. */
public class SchoolManagerJobsTest extends AppTestBase {

	/** The manager's login through the login screen: teacher mode, number 000, the area wheels and the school list. */
	static SchoolManagerActivity loginAsManager(String province, String city, String district, String schoolNum) {
		LoginActivity2 login = Robolectric.buildActivity(LoginActivity2.class).setup().get();
		// The XXT page holds the loaded area lists that pickSchool needs.
		XXTFragment xxt = AccountJobsTest.page(login, XXTFragment.class);
		// Switches to teacher mode before the number and password are typed.
		click(login.getWindow().getDecorView(), R.id.fl_teacher);
		type(login, R.id.et_phone, "000");
		type(login, R.id.et_pwd, "123456");
		click(login.getWindow().getDecorView(), R.id.bt_login);
		// Turns the area wheels to the named province, city and district, then picks the school by
		// its number.
		AccountJobsTest.pickSchool(login, xxt.mProvinceDatas, xxt.mCitisDatasMap, xxt.mDistrictDatasMap, province, city, district, schoolNum);
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		return next(login, SchoolManagerActivity.class);
	}

	/** Deletes on the server the class whose addClassGroup reply is given. */
	static void deleteClass(String made) {
		// Reads the class id from the addClassGroup reply and posts it to classes/delete.
		post("/xxt/classes/delete", "id", String.valueOf(GsonParser.getJsonToBean(made, ClassResponsInfo.class).classObj.id));
	}

	static Object field(Object o, String name) {
		try {
			// getDeclaredField looks only at the object's own class, not its superclasses.
			Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(o);
		} catch (Exception e) {
			// Any failure, such as no such field, returns null. Callers that wait on a field rely
			// on this.
			return null;
		}
	}

	@Test
	public void teacherListSearchOpensTheTappedTeacher() throws Exception {
		// Two teachers in school 2, only one of whose nicknames holds the searched character.
		post("/xxt/user/register", "isTeacher", "true", "userName", "330106002901", "userPwd", "88888888", "nickName", "安老师", "schoolId", "2");
		post("/xxt/user/register", "isTeacher", "true", "userName", "330106002902", "userPwd", "88888888", "nickName", "周老师", "schoolId", "2");
		SchoolManagerActivity manager = loginAsManager("浙江省", "杭州市", "西湖区", "330106002");
		ListView teachers = (ListView) manager.findViewById(R.id.teacherList);
		// More than two rows means the header row plus at least the two teachers.
		waitFor(() -> teachers.getAdapter() != null && teachers.getAdapter().getCount() > 2);
		type(manager, R.id.et_inputTeacherName, "周");
		// Two rows are the header and the one match, so the match is at position 1.
		assertEquals(2, teachers.getAdapter().getCount());
		// The hint stays empty while the search has matches.
		assertEquals("", ((TextView) manager.findViewById(R.id.tv_hint)).getText().toString());
		teachers.performItemClick(null, 1, teachers.getAdapter().getItemId(1));
		TeacherInfoActivity info = next(manager, TeacherInfoActivity.class);
		LoginUserInfo.UserObj.Teacher t = (LoginUserInfo.UserObj.Teacher) info.getIntent().getSerializableExtra("teacherInfo");
		assertEquals("周老师", t.nickName);
	}

	/** Builds the screen the given one started last, and keeps the intent for handing the result back. */
	static <T extends Activity> T open(Activity from, Class<T> expected, Intent[] keep) {
		// getNextStartedActivity removes the intent from the queue, so it is kept for back.
		keep[0] = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), keep[0].getComponent().getClassName());
		return Robolectric.buildActivity(expected, keep[0]).setup().get();
	}

	/** Hands a finished screen's result back to the screen that started it. */
	static void back(Activity to, Intent started, Activity from) {
		// Only a finishing screen's result is handed back.
		assertTrue(from.isFinishing());
		shadowOf(to).receiveResult(started, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
	}

	static void tick(Dialog d, int listId, String... names) {
		ListView list = (ListView) d.findViewById(listId);
		for (String name : names) {
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				// Each name is matched against the dicName of every row, and every matching row is
				// tapped. The same dialog is then submitted with the ticked rows.
				if (name.equals(field(list.getAdapter().getItem(i), "dicName"))) {
					list.performItemClick(null, i, i);
				}
			}
		}
		click(d.getWindow().getDecorView(), R.id.bt_submit);
	}

	@Test
	public void addTeacherWithCoursesAndPhoneThenTheTeacherLogsIn() throws Exception {
		SchoolManagerActivity manager = loginAsManager("浙江省", "杭州市", "上城区", "330102001");
		// Waits until the app holds the teacher course list, which is fetched after login.
		waitFor(() -> CommunicateApplication.getInstance().getTeacherCourses() != null);
		String max = GsonParser.getJsonToBean(post("/xxt/user/getMaxNum", "schoolId", "3"), LastTeacherIDInfo.class).Num;
		// The new teacher's number is the school number plus the server's highest three-digit
		// suffix plus one. A maximum of 330102001007 gives 330102001008.
		String expected = String.format("330102001%03d", Integer.parseInt(max.substring(9)) + 1);
		click(manager.getWindow().getDecorView(), R.id.bt_register);
		Intent[] started = new Intent[1];
		AddTeacherInfoActivity add = open(manager, AddTeacherInfoActivity.class, started);
		type(add, R.id.cet_teacherName, "钱老师");
		type(add, R.id.cet_teacherPhone, "13900005001");
		type(add, R.id.cet_pwd, "abc12345");
		click(add.getWindow().getDecorView(), R.id.account);
		tick(ShadowDialog.getLatestDialog(), R.id.lv_account, "语文", "英语");
		assertEquals("语文/英语", ((TextView) add.findViewById(R.id.account)).getText().toString());
		// The add screen fetches its createTeacherId from the server, and adding waits for it.
		waitFor(() -> field(add, "createTeacherId") != null);
		click(add.getWindow().getDecorView(), R.id.bt_add);
		waitFor(add::isFinishing);
		back(manager, started[0], add);
		ListView teachers = (ListView) manager.findViewById(R.id.teacherList);
		boolean shown = false;
		for (int i = 0; i < teachers.getAdapter().getCount(); i++) {
			Object t = teachers.getAdapter().getItem(i);
			// The header row is not a Teacher, hence the instanceof guard. The flag is ORed over
			// every row.
			shown |= t instanceof LoginUserInfo.UserObj.Teacher && expected.equals(((LoginUserInfo.UserObj.Teacher) t).userName);
		}
		assertTrue(shown);
		LoginUserInfo teacher = GsonParser.getJsonToBean(post("/xxt/user/login", "isTeacher", "true", "userName", expected, "userPwd", "abc12345", "schoolId", "3"), LoginUserInfo.class);
		assertEquals(1, teacher.status);
		assertEquals("1,3", teacher.userObj.coursesId);
		assertEquals("13900005001", teacher.userObj.mobilePhone);
		boolean[] chat = new boolean[1];
		// The callback runs before login returns here, since the result is asserted right after.
		// The array is a holder the anonymous class can write.
		EMChatManager.getInstance().login(expected, "abc12345", new EMCallBack() {
			public void onSuccess() { chat[0] = true; }
			public void onError(int code, String message) { }
			public void onProgress(int progress, String status) { }
		});
		assertTrue(chat[0]);
	}

	/** The list position of the row holding the item whose field has the value, -1 when none. */
	static int row(ListView list, String name, String value) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			// String.valueOf lets non-string fields such as ids compare as text. A missing field
			// reads as "null".
			if (item != null && value.equals(String.valueOf(field(item, name)))) {
				return i;
			}
		}
		return -1;
	}

	@Test
	public void editTeacherShowCardThenDelete() throws Exception {
		post("/xxt/user/register", "isTeacher", "true", "userName", "110108001901", "userPwd", "88888888", "nickName", "孙老师", "schoolId", "4");
		SchoolManagerActivity manager = loginAsManager("北京市", "北京市", "海淀区", "110108001");
		waitFor(() -> CommunicateApplication.getInstance().getTeacherCourses() != null);
		ListView teachers = (ListView) manager.findViewById(R.id.teacherList);
		int pos = row(teachers, "userName", "110108001901");
		teachers.performItemClick(null, pos, teachers.getAdapter().getItemId(pos));
		Intent[] toInfo = new Intent[1], toNick = new Intent[1];
		TeacherInfoActivity info = open(manager, TeacherInfoActivity.class, toInfo);
		// The delete icon shows for another teacher. The manager's own profile hides it, as a
		// later test checks.
		assertEquals(View.VISIBLE, info.findViewById(R.id.iv_delete).getVisibility());

		click(info.getWindow().getDecorView(), R.id.rl_nickName);
		AlterTeacherNickNameActivity nick = open(info, AlterTeacherNickNameActivity.class, toNick);
		type(nick, R.id.cet_nickName, "孙老师2");
		click(nick.getWindow().getDecorView(), R.id.bt_submit);
		waitFor(nick::isFinishing);
		back(info, toNick[0], nick);
		assertEquals("孙老师2", ((TextView) info.findViewById(R.id.tv_nickName)).getText().toString());

		click(info.getWindow().getDecorView(), R.id.rl_sex);
		click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.rl_sexWoman);
		// Waiting for the sex dialog to close makes the next getLatestDialog return the course
		// dialog.
		waitUntilClosed(ShadowDialog.getLatestDialog());
		click(info.getWindow().getDecorView(), R.id.rl_account);
		tick(ShadowDialog.getLatestDialog(), R.id.lv_account, "数学", "体育");
		assertEquals("数学/体育", ((TextView) info.findViewById(R.id.tv_account)).getText().toString());
		waitUntilClosed(ShadowDialog.getLatestDialog());

		click(info.getWindow().getDecorView(), R.id.rl_dimensionCode);
		TeacherQRActivity card = next(info, TeacherQRActivity.class);
		assertEquals("孙老师2", ((TextView) card.findViewById(R.id.tv_nicename)).getText().toString());

		// Going back finishes the info screen, and its result makes the manager's list reload.
		click(info.getWindow().getDecorView(), R.id.iv_back);
		back(manager, toInfo[0], info);
		assertTrue(row(teachers, "nickName", "孙老师2") >= 0);
		LoginUserInfo stored = GsonParser.getJsonToBean(post("/xxt/user/login", "isTeacher", "true", "userName", "110108001901", "userPwd", "88888888"), LoginUserInfo.class);
		assertEquals("孙老师2", stored.userObj.nickName);
		assertEquals("1", stored.userObj.sex);
		assertEquals("2,7", stored.userObj.coursesId);

		pos = row(teachers, "userName", "110108001901");
		teachers.performItemClick(null, pos, teachers.getAdapter().getItemId(pos));
		TeacherInfoActivity again = open(manager, TeacherInfoActivity.class, toInfo);
		// The screen fetches the teacher's group info, and deleting is decided on it, as the
		// group-owner test shows. The test waits for it first.
		waitFor(() -> field(again, "groupInfoData") != null);
		click(again.getWindow().getDecorView(), R.id.iv_delete);
		click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.bt_ok);
		waitFor(again::isFinishing);
		back(manager, toInfo[0], again);
		assertEquals(-1, row(teachers, "userName", "110108001901"));
		// Status 0 means the login is refused, so the account is gone.
		assertEquals(0, GsonParser.getJsonToBean(post("/xxt/user/login", "isTeacher", "true", "userName", "110108001901", "userPwd", "88888888"), LoginUserInfo.class).status);
	}

	@Test
	public void managerOwnProfileCannotBeDeleted() {
		SchoolManagerActivity manager = loginAsManager("北京市", "北京市", "朝阳区", "110105001");
		click(manager.getWindow().getDecorView(), R.id.iv_update);
		// The popup opened by iv_update is read by reflection, and its user-info row opens the
		// manager's own profile.
		click(((PopupWindow) field(manager, "addPopupWindow")).getContentView(), R.id.ll_userInfo);
		TeacherInfoActivity own = next(manager, TeacherInfoActivity.class);
		assertEquals("110105001000", ((LoginUserInfo.UserObj.Teacher) own.getIntent().getSerializableExtra("managerInfo")).userName);
		assertEquals("和平小学管理员", ((TextView) own.findViewById(R.id.tv_nickName)).getText().toString());
		assertEquals(View.GONE, own.findViewById(R.id.iv_delete).getVisibility());
	}

	/** Opens the classes tab and waits for the school's classes and the grade list. */
	static ExpandableListView classesTab(SchoolManagerActivity manager) {
		((ViewPager) manager.findViewById(R.id.functionPager)).setCurrentItem(1, false); // no frames are drawn here to run a page scroll
		ExpandableListView classes = (ExpandableListView) manager.findViewById(R.id.classList);
		// A school with no classes shows the empty page and may never set an adapter. Either state
		// ends the wait, once the grade list is loaded too.
		waitFor(() -> CommunicateApplication.getInstance().getClassLevelInfo() != null
				&& (classes.getExpandableListAdapter() != null || manager.findViewById(R.id.empty_add).getVisibility() == View.VISIBLE));
		return classes;
	}

	/** The titles of the list's groups, each with the names of its classes. */
	static String groups(ExpandableListView list) {
		ExpandableListAdapter a = list.getExpandableListAdapter();
		StringBuilder b = new StringBuilder();
		for (int g = 0; g < a.getGroupCount(); g++) {
			Object father = a.getGroup(g);
			// The year grouping has a title, and the grade grouping falls back to dicName. Two
			// years give "2015届:2015届一年级1班, 2016届:2016届三年级2班, ".
			b.append(field(father, "title") != null ? field(father, "title") : field(father, "dicName")).append(':');
			for (int c = 0; c < a.getChildrenCount(g); c++) {
				b.append(field(a.getChild(g, c), "cName")).append(',');
			}
			b.append(' ');
		}
		return b.toString();
	}

	/** Taps the class with the name where its row shows on the screen, and returns that point. */
	static int[] tapClass(Activity screen, ExpandableListView list, String name) {
		waitFor(() -> list.getExpandableListAdapter() != null);
		ExpandableListAdapter a = list.getExpandableListAdapter();
		for (int g = 0; g < a.getGroupCount(); g++) {
			// Each group is expanded so its children get flat list positions.
			list.expandGroup(g);
			for (int c = 0; c < a.getChildrenCount(g); c++) {
				if (name.equals(field(a.getChild(g, c), "cName"))) {
					int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c));
					// Puts the row halfway down the list so it is laid out on screen.
					list.setSelectionFromTop(flat, list.getHeight() / 2); // scrolled into sight
					waitFor(() -> list.getChildAt(flat - list.getFirstVisiblePosition()) != null);
					// getChildAt counts from the first visible row, not from the top of the list.
					View row = list.getChildAt(flat - list.getFirstVisiblePosition());
					int[] at = new int[2];
					row.getLocationInWindow(at);
					// Moves from the row's top-left corner in window coordinates to its centre.
					at[0] += row.getWidth() / 2;
					at[1] += row.getHeight() / 2;
					touch(screen, at);
					return at;
				}
			}
		}
		// Reached only when no group holds a class of that name.
		throw new AssertionError("no class " + name);
	}

	/** Touches the screen at the point, as a finger would, and lets the tap run. */
	static void touch(Activity screen, int[] at) {
		View window = screen.getWindow().getDecorView();
		window.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at[0], at[1], 0));
		// Up follows down 50 ms later at the same point, so the list sees a tap, not a long press.
		window.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, at[0], at[1], 0));
		// Idling a second lets the click the list posts after the tap run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	static String teacherId(String userName, String nick, String school) throws Exception {
		String reply = post("/xxt/user/register", "isTeacher", "true", "userName", userName, "userPwd", "88888888", "nickName", nick, "schoolId", school);
		LoginUserInfo info = GsonParser.getJsonToBean(reply, LoginUserInfo.class);
		if (info.userObj == null) { // a rerun of the test: the teacher is there already
			info = GsonParser.getJsonToBean(post("/xxt/user/login", "isTeacher", "true", "userName", userName, "userPwd", "88888888"), LoginUserInfo.class);
		}
		return info.userObj.userId;
	}

	@Test
	public void browseClassesByYearAndByGrade() throws Exception {
		String head = teacherId("440106001901", "吴老师", "6");
		// Two classes of school 6 in different years and grades, with one head teacher.
		String first = post("/xxt/classes/addClassGroup", "cName", "2015届一年级1班", "cYear", "2015", "cGradename", "10004", "cTId", "6", "tId", head, "groupId", "g52a");
		String second = post("/xxt/classes/addClassGroup", "cName", "2016届三年级2班", "cYear", "2016", "cGradename", "10006", "cTId", "6", "tId", head, "groupId", "g52b");
		// The finally deletes both classes even when an assertion fails.
		try {
			SchoolManagerActivity manager = loginAsManager("广东省", "广州市", "天河区", "440106001");
			ExpandableListView classes = classesTab(manager);
			// The groups string is also the failure message, so a mismatch shows the whole list.
			assertTrue(groups(classes), groups(classes).contains("2015届:2015届一年级1班, 2016届:2016届三年级2班,"));
			((RadioButton) manager.findViewById(R.id.tv_level)).setChecked(true);
			// Checking the grade button regroups the same classes by grade.
			assertTrue(groups(classes), groups(classes).contains("一年级:2015届一年级1班,"));
			assertTrue(groups(classes), groups(classes).contains("三年级:2016届三年级2班,"));
			tapClass(manager, classes, "2016届三年级2班");
			ClassInfoActivity info = next(manager, ClassInfoActivity.class);
			assertEquals("2016届三年级2班", ((TextView) info.findViewById(R.id.tv_userName)).getText().toString());
		} finally {
			// a rerun of this test posts the same classes again
			for (String made : new String[] { first, second }) {
				deleteClass(made);
			}
		}
	}

	@Test
	public void createClassWithHeadTeacherAndClassGroup() throws Exception {
		teacherId("330102001901", "郑老师", "3");
		// Lists every class of school 3 and deletes it, so the school starts with none.
		for (ClassInfoData.ClassInfo left : GsonParser.getJsonToBean(post("/xxt/classes/classesInfo", "cTId", "3"), ClassInfoData.class).classObj) {
			post("/xxt/classes/delete", "id", String.valueOf(left.id)); // a rerun: the class the first run made
		}
		SchoolManagerActivity manager = loginAsManager("浙江省", "杭州市", "上城区", "330102001");
		ExpandableListView classes = classesTab(manager);
		// With no classes the empty page is shown, and its register button opens the add form.
		assertTrue(manager.findViewById(R.id.empty).isShown());
		click(manager.getWindow().getDecorView(), R.id.bt_empty_register);
		Intent[] started = new Intent[1];
		AddClassInfoActivity add = open(manager, AddClassInfoActivity.class, started);
		click(add.getWindow().getDecorView(), R.id.tv_year);
		// The year, grade and class pickers share one popup field, so its list is read again after
		// each tap.
		ListView years = (ListView) ((PopupWindow) field(add, "yearPopupWindow")).getContentView().findViewById(R.id.lv_yearList);
		years.performItemClick(null, 1, 1);
		click(add.getWindow().getDecorView(), R.id.tv_level);
		ListView levels = (ListView) ((PopupWindow) field(add, "yearPopupWindow")).getContentView().findViewById(R.id.lv_yearList);
		levels.performItemClick(null, 4, 4);
		click(add.getWindow().getDecorView(), R.id.tv_class);
		ListView parallel = (ListView) ((PopupWindow) field(add, "yearPopupWindow")).getContentView().findViewById(R.id.lv_yearList);
		parallel.performItemClick(null, 3, 3);
		// Item 1 of the year list is the year before the current one. Run in year N, the name
		// starts with N − 1.
		int year = Calendar.getInstance().get(Calendar.YEAR) - 1;
		assertEquals(year + "届二年级3班", ((TextView) add.findViewById(R.id.cet_className)).getText().toString());
		click(add.getWindow().getDecorView(), R.id.tv_teacherList);
		ListView heads = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.teacherList);
		int pos = row(heads, "userName", "330102001901");
		// The head teacher is picked by user name from the dialog's teacher list.
		heads.performItemClick(null, pos, pos);
		type(add, R.id.cet_summary, "新班级");
		click(add.getWindow().getDecorView(), R.id.bt_create);
		waitFor(add::isFinishing);
		back(manager, started[0], add);
		assertTrue(groups(classes), groups(classes).contains(year + "届二年级3班"));
		assertFalse("the empty page stays under the list", manager.findViewById(R.id.empty_add).isShown());
		assertTrue(manager.findViewById(R.id.bt_register1).isShown());
		// After the class is made, the chat session still belongs to the manager.
		assertEquals("330102001000", EMChatManager.getInstance().getCurrentUser());
		// The new class's id comes from the add screen's result intent, and the group info is
		// looked up with it.
		String group = post("/xxt/imGroup/class/groupInfo", "classId", String.valueOf(((ClassInfoData.ClassInfo) shadowOf(add).getResultIntent().getSerializableExtra("classInfo")).id), "schoolId", "3");
		String groupId = GsonParser.getJsonToBean(group, GroupResponsInfo.class).groupObj.groupId;
		// The class group's only member on the chat server is the head teacher.
		assertEquals("[330102001901]", EMChatManager.getInstance().fetchGroupFromServer(groupId).getMembers().toString());
	}

	static void chatLogin(String user, String pwd) {
		EMChatManager.getInstance().login(user, pwd, new EMCallBack() {
			public void onSuccess() { }
			// A failed chat login fails the test.
			public void onError(int code, String message) { throw new AssertionError(message); }
			public void onProgress(int progress, String status) { }
		});
	}

	@Test
	public void editClassShowGroupCardThenDeleteClassAndGroup() throws Exception {
		String head = teacherId("110105001901", "冯老师", "5");
		// The group is made on the chat server as the teacher. The teacher then logs out, so the
		// manager can log in afterwards.
		chatLogin("110105001901", "88888888");
		String groupId = EMGroupManager.getInstance().createPublicGroup("2014届六年级1班", "", null, true).getGroupId();
		EMChatManager.getInstance().logout(null);
		post("/xxt/classes/addClassGroup", "cName", "2014届六年级1班", "cYear", "2014", "cGradename", "10009", "cTId", "5", "tId", head,
				"groupId", groupId, "groupNickName", "六1班群");
		SchoolManagerActivity manager = loginAsManager("北京市", "北京市", "朝阳区", "110105001");
		ExpandableListView classes = classesTab(manager);
		// The row's screen point is kept so the same spot can be tapped after the class is
		// deleted.
		int[] row = tapClass(manager, classes, "2014届六年级1班");
		Intent[] toInfo = new Intent[1], toEdit = new Intent[1];
		ClassInfoActivity info = open(manager, ClassInfoActivity.class, toInfo);
		// The creator's name arrives in a later reply.
		waitFor(() -> "冯老师".equals(((TextView) info.findViewById(R.id.tv_creatorName)).getText().toString()));

		click(info.getWindow().getDecorView(), R.id.rl_nickName);
		// The nickname and summary editors share one kept intent, since each is answered before
		// the next opens.
		AlterClassNickNameActivity nick = open(info, AlterClassNickNameActivity.class, toEdit);
		type(nick, R.id.cet_nickName, "六一班");
		click(nick.getWindow().getDecorView(), R.id.bt_submit);
		waitFor(nick::isFinishing);
		back(info, toEdit[0], nick);
		assertEquals("六一班", ((TextView) info.findViewById(R.id.tv_nickName)).getText().toString());
		click(info.getWindow().getDecorView(), R.id.rl_summary);
		AlterClassSummaryActivity summary = open(info, AlterClassSummaryActivity.class, toEdit);
		type(summary, R.id.cet_summary, "毕业班");
		click(summary.getWindow().getDecorView(), R.id.bt_submit);
		waitFor(summary::isFinishing);
		back(info, toEdit[0], summary);
		assertEquals("毕业班", ((TextView) info.findViewById(R.id.tv_summary)).getText().toString());

		click(info.getWindow().getDecorView(), R.id.rl_dimensionCode);
		ClassGrupQRActivity card = next(info, ClassGrupQRActivity.class);
		assertTrue(((TextView) card.findViewById(R.id.tv_title)).getText().toString().endsWith("二维码"));

		click(info.getWindow().getDecorView(), R.id.iv_delete);
		click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.bt_ok);
		waitFor(info::isFinishing);
		back(manager, toInfo[0], info);
		assertTrue(manager.findViewById(R.id.empty).isShown());
		// Tapping where the deleted class was must start nothing.
		touch(manager, row);
		assertNull("the deleted class's row still takes a tap", shadowOf(manager).getNextStartedActivity());
		// Polls until fetching the group throws, that is, until the chat server no longer has it.
		waitFor(() -> {
			try {
				EMChatManager.getInstance().fetchGroupFromServer(groupId);
				return false;
			} catch (Exception gone) {
				return true;
			}
		});
		// After the group is dissolved, the chat session is the manager's again.
		waitFor(() -> "110105001000".equals(EMChatManager.getInstance().getCurrentUser()));
		// The class name no longer appears anywhere in the school's class list reply.
		assertTrue(post("/xxt/classes/classesInfo", "cTId", "5").indexOf("2014届六年级1班") < 0);
	}

	@Test
	public void managerFormsRefuseMissingFieldsAndAGroupOwnerIsNotDeleted() throws Exception {
		String head = teacherId("330106002903", "陈老师", "2");
		// This teacher heads a class, which makes them the owner of its group.
		post("/xxt/classes/addClassGroup", "cName", "2013届六年级3班", "cYear", "2013", "cGradename", "10009", "cTId", "2", "tId", head, "groupId", "g-owner");
		SchoolManagerActivity manager = loginAsManager("浙江省", "杭州市", "西湖区", "330106002");
		ListView teachers = (ListView) manager.findViewById(R.id.teacherList);
		int pos = row(teachers, "userName", "330106002903");
		teachers.performItemClick(null, pos, teachers.getAdapter().getItemId(pos));
		TeacherInfoActivity info = next(manager, TeacherInfoActivity.class);
		waitFor(() -> field(info, "groupInfoData") != null);
		click(info.getWindow().getDecorView(), R.id.iv_delete);
		// Deleting the owner is refused with this toast, and the screen stays.
		assertEquals("此教师是群主角色,暂时不能解散,请先解散班级后再操作!", lastToast());

		click(manager.getWindow().getDecorView(), R.id.bt_register);
		AddTeacherInfoActivity add = next(manager, AddTeacherInfoActivity.class);
		// An empty form fails first on the missing nickname.
		click(add.getWindow().getDecorView(), R.id.bt_add);
		assertEquals("教师昵称必须填写", lastToast());
		type(add, R.id.cet_teacherName, "褚老师");
		// A five-character password is shorter than the six to twenty the form allows.
		type(add, R.id.cet_pwd, "12345");
		click(add.getWindow().getDecorView(), R.id.bt_add);
		assertEquals("密码长度在6~20范围之内!", lastToast());

		// The class add button sits on the classes tab.
		classesTab(manager);
		click(manager.getWindow().getDecorView(), R.id.bt_register1);
		AddClassInfoActivity addClass = next(manager, AddClassInfoActivity.class);
		// With nothing chosen, the year is checked first.
		click(addClass.getWindow().getDecorView(), R.id.bt_create);
		assertEquals("请先选择入学年份!", lastToast());
		click(addClass.getWindow().getDecorView(), R.id.tv_year);
		((ListView) ((PopupWindow) field(addClass, "yearPopupWindow")).getContentView().findViewById(R.id.lv_yearList)).performItemClick(null, 0, 0);
		click(addClass.getWindow().getDecorView(), R.id.tv_level);
		((ListView) ((PopupWindow) field(addClass, "yearPopupWindow")).getContentView().findViewById(R.id.lv_yearList)).performItemClick(null, 3, 3);
		// With year and grade set but no head teacher, the head-teacher check fails, and the form
		// stays open.
		click(addClass.getWindow().getDecorView(), R.id.bt_create);
		assertEquals("必须指定班主任", lastToast());
		assertFalse(addClass.isFinishing());
	}

	@Test
	public void teacherListHeaderRowOpensNothing() {
		SchoolManagerActivity manager = loginAsManager("北京市", "北京市", "海淀区", "110108001");
		ListView teachers = (ListView) manager.findViewById(R.id.teacherList);
		teachers.performItemClick(null, 0, teachers.getAdapter().getItemId(0)); // the header row, beside its button
		assertNull(shadowOf(manager).getNextStartedActivity());
	}

	@Test
	public void classSortOpensTheTappedClassAndARefreshToNoClassesShowsTheEmptyPage() throws Exception {
		String head = teacherId("110108001902", "韩老师", "4");
		// One class of school 4, whose addClassGroup reply is kept so the class can be deleted
		// later.
		String made = post("/xxt/classes/addClassGroup", "cName", "2017届二年级1班", "cYear", "2017", "cGradename", "10005", "cTId", "4", "tId", head, "groupId", "g-sort");
		SchoolManagerActivity manager = loginAsManager("北京市", "北京市", "海淀区", "110108001");
		ExpandableListView classes = classesTab(manager);
		((RadioButton) manager.findViewById(R.id.tv_class)).setChecked(true);
		// Sorting by class must still let a real touch open the class.
		tapClass(manager, classes, "2017届二年级1班");
		ClassInfoActivity info = next(manager, ClassInfoActivity.class);
		assertEquals("2017届二年级1班", ((TextView) info.findViewById(R.id.tv_userName)).getText().toString());

		// The class is deleted on the server only, so the list changes only when it is refreshed.
		deleteClass(made);
		// The refresh listener is taken from the classes fragment's swipe layout by reflection and
		// run directly.
		for (Fragment page : manager.getSupportFragmentManager().getFragments()) {
			if (page instanceof ClassManagerFragment) {
				((SwipeRefreshLayout.OnRefreshListener) field(field(page, "swipe_layout"), "mListener")).onRefresh();
			}
		}
		// With no classes left, the refresh shows the empty page.
		waitFor(() -> manager.findViewById(R.id.empty).isShown());
	}
}
