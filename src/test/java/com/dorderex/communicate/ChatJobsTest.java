package com.dorderex.communicate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.dorderex.communicate.activity.LoginActivity2;
import com.dorderex.communicate.activity.MainActivity;
import com.dorderex.communicate.activity.message.ChatActivity;
import com.dorderex.communicate.activity.message.GroupsActivity;
import com.dorderex.communicate.activity.message.NewFriendsMsgActivity;
import com.dorderex.communicate.activity.message.ShowPersonActivity;
import com.dorderex.communicate.activity.message.FindFriendActivity;
import com.dorderex.communicate.fragment.FindGroupFragment;
import com.dorderex.communicate.activity.message.UserInfoActivity1;
import com.dorderex.communicate.fragment.login.XXTFragment;
import com.dorderex.communicate.db.UserDao;
import com.dorderex.communicate.domain.User;
import com.dorderex.communicate.domain.classes.ClassInfoData;
import com.dorderex.communicate.lib.zbar.CaptureActivity;
import com.dorderex.communicate.utils.CommucatePreference;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.TextMessageBody;

/** Contacts, chat and groups, driven through the app's screens against the stand-in server and chat service. */
public class ChatJobsTest extends AppTestBase {
	private static final Random random = new Random();
	static final String PWD = "123456";
	static final int SCHOOL = 6;

	@Before
	public void loggedOut() {
		if (EMChatManager.getInstance().getCurrentUser() != null) {
			CommunicateApplication.getInstance().logout(null);
		}
	}

	// ---- set-up through the server, as the registration screens do it ----

	static String field(String json, String name) {
		Matcher m = Pattern.compile("\"" + name + "\":\"?([^\",}]*)").matcher(json);
		assertTrue(name + " in " + json, m.find());
		return m.group(1);
	}

	/** A parent of school 6 registered with an SMS code; returns the phone number. */
	static String newParent(String nick) {
		String phone = "13" + (100000000 + random.nextInt(899999999));
		PrintStream old = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true));
		try {
			post("/xxt/sms/sendSms.do", "sendPhone", phone, "sendType", "1");
		} finally {
			System.setOut(old);
		}
		Matcher m = Pattern.compile(phone + ".*: (\\d{6})").matcher(buf.toString());
		assertTrue(m.find());
		post("/xxt/sms/getSendSmsBySendPhone.do", "sendPhone", phone, "sendCode", m.group(1));
		String reply = post("/xxt/user/register", "isTeacher", "false", "mobilePhone", phone, "userPwd", PWD, "schoolId", "" + SCHOOL,
				"nickName", nick, "childName", nick, "sex", "0");
		assertEquals(reply, "1", field(reply, "status"));
		return phone;
	}

	/** A teacher of school 6 with a phone number; returns the user (chat) name. */
	static String newTeacher(String nick) {
		while (true) {
			String name = "440106001" + (100 + random.nextInt(900));
			String reply = post("/xxt/user/register", "isTeacher", "true", "userName", name, "userPwd", PWD, "schoolId", "" + SCHOOL,
					"nickName", nick, "coursesId", "1");
			if (reply.contains("\"status\":1")) {
				post("/xxt/user/update", "userId", field(reply, "userId"), "mobilePhone", "15" + (100000000 + random.nextInt(899999999)));
				return name;
			}
		}
	}

	// ---- the app's own login screen ----

	/** Logs out whoever is in, then logs in through LoginActivity2's XXT page and returns the MainActivity it opens. */
	static MainActivity login(String phoneOrNumber, boolean teacher) {
		loggedOutNow();
		LoginActivity2 login = Robolectric.buildActivity(LoginActivity2.class).setup().get();
		View page = null;
		for (Fragment f : login.getSupportFragmentManager().getFragments()) {
			if (f instanceof XXTFragment) {
				page = f.getView();
			}
		}
		click(page, teacher ? R.id.fl_teacher : R.id.fl_parent);
		((TextView) page.findViewById(R.id.et_phone)).setText(phoneOrNumber);
		((TextView) page.findViewById(R.id.et_pwd)).setText(PWD);
		click(page, R.id.bt_login);
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		return next(login, MainActivity.class);
	}

	/** A teacher's login as XXTFragment completes it (the area and school pickers skipped): server, prefs, chat service. */
	static MainActivity loginTeacher(String userName) {
		loggedOutNow();
		String reply = post("/xxt/user/login", "isTeacher", "true", "userName", userName, "userPwd", PWD, "schoolId", "" + SCHOOL);
		CommucatePreference pref = new CommucatePreference(RuntimeEnvironment.getApplication());
		pref.saveSelectType(1);
		pref.saveIsTeacher("true");
		pref.saveUserId(field(reply, "userId"));
		pref.setSchoolId(SCHOOL);
		pref.saveStringSchoolId("" + SCHOOL);
		pref.setNickName(field(reply, "nickName"));
		pref.setUserName(userName);
		pref.setPassWord(PWD);
		CommunicateApplication.currentUserNick = field(reply, "nickName");
		EMChatManager.getInstance().login(userName, PWD, new EMCallBack() {
			public void onSuccess() {
				CommunicateApplication.getInstance().setUserName(userName);
				CommunicateApplication.getInstance().setPassword(PWD);
			}

			public void onError(int code, String message) {
				throw new AssertionError(message);
			}

			public void onProgress(int progress, String status) {
			}
		});
		Map<String, User> rows = new HashMap<String, User>();
		for (String name : new String[] { Constant.NEW_FRIENDS_USERNAME, Constant.GROUP_USERNAME }) {
			User u = new User();
			u.setUsername(name);
			rows.put(name, u);
		}
		CommunicateApplication.getInstance().setContactList(rows);
		new UserDao(RuntimeEnvironment.getApplication()).saveContactList(new ArrayList<User>(rows.values()));
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** Switches MainActivity's tab and lets the fragment transaction run. */
	static void tab(MainActivity main, int id) {
		click(main.getWindow().getDecorView(), id);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Logs out, and drops the contact listener of screens left from an earlier user, as a fresh start of the app would. */
	static void loggedOutNow() {
		EMContactManager.getInstance().setContactListener(null);
		if (EMChatManager.getInstance().getCurrentUser() != null) {
			CommunicateApplication.getInstance().logout(null);
		}
	}

	static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The texts of the rows' given view. */
	static List<String> rows(ListView list, int id) {
		List<String> l = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			l.add(text(row(list, i), id));
		}
		return l;
	}

	static void clickRow(ListView list, int position) {
		list.performItemClick(row(list, position), position, position);
	}

	static Dialog latestDialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		assertNotNull(d);
		return d;
	}

	/** Sends a friend request from the person tab: search the user name, open the result, confirm. */
	static void requestFriend(MainActivity main, String userName, boolean teacher) {
		FindFriendActivity find = Robolectric.buildActivity(FindFriendActivity.class,
				new Intent(main, FindFriendActivity.class).putExtra("index", 0)).setup().get();
		((TextView) find.findViewById(R.id.cet_userName)).setText(userName);
		find.findViewById(teacher ? R.id.rb_teacher : R.id.rb_parent).performClick();
		click(find.getWindow().getDecorView(), R.id.bt_query);
		ListView persons = (ListView) find.findViewById(R.id.personList);
		waitFor(() -> persons != null && persons.getAdapter() != null && persons.getAdapter().getCount() > 0);
		clickRow(persons, 0);
		ShowPersonActivity show = next(find, ShowPersonActivity.class);
		click(show.getWindow().getDecorView(), R.id.bt_add);
		click(latestDialog().getWindow().getDecorView(), R.id.bt_confirmation);
		waitForToast("发送请求成功,等待对方验证");
	}

	/** Two users made friends the way New friends does it: on the server and in the chat service. */
	static void makeFriends(String a, String b) throws Exception {
		post("/xxt/userRela/add", "schoolId", "" + SCHOOL, "userName", a, "friendName", b);
		loggedOutNow();
		chatLogin(a);
		EMContactManager.getInstance().addContact(b, "hi");
		chatLogin(b);
		EMChatManager.getInstance().acceptInvitation(a);
		loggedOutNow();
	}

	static void chatLogin(String user) {
		EMChatManager.getInstance().login(user, PWD, new EMCallBack() {
			public void onSuccess() {
			}

			public void onError(int code, String message) {
				throw new AssertionError(message);
			}

			public void onProgress(int progress, String status) {
			}
		});
	}

	/** Opens the contact page of the friend shown under the given name on the contacts tab. */
	static UserInfoActivity1 openContact(MainActivity main, String name) {
		tab(main, R.id.btn_address_list);
		ListView contacts = (ListView) main.findViewById(R.id.lv_contact);
		waitFor(() -> rows(contacts, R.id.tv_name).contains(name));
		clickRow(contacts, rows(contacts, R.id.tv_name).indexOf(name));
		return next(main, UserInfoActivity1.class);
	}

	/**
	 * A class of school 6 headed by a new teacher, with its group made as AddClassInfoActivity makes it: logged in as
	 * the head teacher, it creates a chat group that needs approval, and the server stores the class and the group.
	 * Returns the group id.
	 */
	static String classGroup(String className, String head) throws Exception {
		loggedOutNow();
		chatLogin(head);
		String groupId = EMGroupManager.getInstance().createPublicGroup(className, "班级群", null, true).getGroupId();
		loggedOutNow();
		String headId = field(post("/xxt/user/login", "isTeacher", "true", "userName", head, "userPwd", PWD, "schoolId", "" + SCHOOL), "userId");
		post("/xxt/classes/addClassGroup", "cName", className, "cNickName", className, "cYear", "2015", "description", "班级群",
				"cGradename", "10004", "operator", "管理员", "cTId", "" + SCHOOL, "tId", headId, "groupName", className,
				"groupNickName", className, "maxusers", "200", "ispublic", "true", "groupId", groupId, "ownerId", headId,
				"ownerName", head, "userNickName", "班主任");
		return groupId;
	}

	// ---- the jobs ----

	/** A parent finds a teacher and asks; the teacher sees it in New friends, accepts; both list each other. */
	@Test
	public void friendRequestAcceptedShowsInBothContactLists() throws Exception {
		String teacher = newTeacher("王老师");
		String phone = newParent("小明");
		MainActivity parentMain = login(phone, false);
		requestFriend(parentMain, teacher, true);

		MainActivity teacherMain = loginTeacher(teacher);
		waitFor(() -> "1".equals(((TextView) teacherMain.findViewById(R.id.unread_address_number)).getText().toString()));
		tab(teacherMain, R.id.btn_address_list);
		ListView contacts = (ListView) teacherMain.findViewById(R.id.lv_contact);
		clickRow(contacts, 0);
		NewFriendsMsgActivity newFriends = next(teacherMain, NewFriendsMsgActivity.class);
		ListView applies = (ListView) newFriends.findViewById(R.id.lv_apply);
		View apply = row(applies, 0);
		assertEquals("小明", text(apply, R.id.name));
		click(apply, R.id.user_state);
		waitFor(newFriends::isFinishing);
		assertTrue(post("/xxt/userRela/current/friends", "userName", teacher).contains("xxparent" + phone));
		assertTrue(EMContactManager.getInstance().getContactUserNames().contains("xxparent" + phone));

		tab(teacherMain, R.id.btn_home);
		tab(teacherMain, R.id.btn_address_list);
		waitFor(() -> rows(contacts, R.id.tv_name).contains("小明"));

		MainActivity again = login(phone, false);
		tab(again, R.id.btn_address_list);
		ListView mine = (ListView) again.findViewById(R.id.lv_contact);
		waitFor(() -> rows(mine, R.id.tv_name).contains("王老师"));
	}

	/** One-to-one chat from a contact's page; the other side sees the badge, the last message and the unread count. */
	@Test
	public void textReachesFriendWithUnreadCount() throws Exception {
		String a = newParent("小红妈妈"), b = newParent("小刚爸爸");
		makeFriends("xxparent" + a, "xxparent" + b);
		MainActivity mainA = login(a, false);
		UserInfoActivity1 page = openContact(mainA, "小刚爸爸");
		click(page.getWindow().getDecorView(), R.id.ll_message);
		ChatActivity chat = next(page, ChatActivity.class);
		type(chat, R.id.et_content, "明天见");
		click(chat.getWindow().getDecorView(), R.id.bt_send);
		waitFor(() -> rows((ListView) chat.findViewById(R.id.lv_message), R.id.tv_message).contains("明天见"));

		MainActivity mainB = login(b, false);
		waitFor(() -> "1".equals(text(mainB.getWindow().getDecorView(), R.id.unread_msg_number)));
		tab(mainB, R.id.btn_conversation);
		View last = row((ListView) mainB.findViewById(R.id.lv_conversation), 0);
		assertEquals("小红妈妈", text(last, R.id.tv_name));
		assertEquals("明天见", text(last, R.id.tv_message));
		assertEquals("1", text(last, R.id.tv_unread));
	}

	/** A contact's page sets a remark, dials, and deletes the friend on the server, in the chat service and locally. */
	@Test
	public void contactPageRemarkCallDelete() throws Exception {
		String a = newParent("小华妈妈"), b = newParent("小军爸爸");
		makeFriends("xxparent" + a, "xxparent" + b);
		MainActivity main = login(a, false);
		UserInfoActivity1 page = openContact(main, "小军爸爸");
		click(page.getWindow().getDecorView(), R.id.rl_remark);
		Dialog remark = latestDialog();
		((TextView) remark.findViewById(R.id.edit)).setText("军军爸");
		click(remark.getWindow().getDecorView(), R.id.bt_ok);
		waitFor(() -> post("/xxt/userRela/current/friends", "userName", "xxparent" + a).contains("军军爸"));

		click(page.getWindow().getDecorView(), R.id.ll_call);
		Intent dial = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:" + b, dial.getDataString());

		click(page.getWindow().getDecorView(), R.id.iv_delete);
		click(latestDialog().getWindow().getDecorView(), R.id.bt_ok);
		waitFor(() -> !post("/xxt/userRela/current/friends", "userName", "xxparent" + a).contains("xxparent" + b));
		assertFalse(EMContactManager.getInstance().getContactUserNames().contains("xxparent" + b));
		assertFalse(CommunicateApplication.getInstance().getContactList().containsKey("xxparent" + b));
	}

	/** A parent with no class answers the home screen's "join the class group?" on the group tab, picks the class and applies. */
	@Test
	public void parentAppliesToClassGroupFromHome() throws Exception {
		String className = "一(" + random.nextInt(1000) + ")班";
		String groupId = classGroup(className, newTeacher("李老师"));
		String phone = newParent("小丽");
		MainActivity main = login(phone, false);
		ListView home = (ListView) main.findViewById(R.id.homeList);
		clickRow(home, 0);
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_ok) != null);
		click(latestDialog().getWindow().getDecorView(), R.id.btn_dialog_ok);
		FindFriendActivity find = next(main, FindFriendActivity.class);
		assertEquals(1, ((ViewPager) find.findViewById(R.id.andFriendPager)).getCurrentItem());

		FindGroupFragment groups = null;
		for (Fragment f : find.getSupportFragmentManager().getFragments()) {
			if (f instanceof FindGroupFragment) {
				groups = (FindGroupFragment) f;
			}
		}
		click(groups.getView(), R.id.tv_classesList);
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.classList) != null);
		ExpandableListView classes = (ExpandableListView) latestDialog().findViewById(R.id.classList);
		classes.expandGroup(0);
		int at = -1;
		for (int i = 0; i < classes.getExpandableListAdapter().getChildrenCount(0); i++) {
			if (className.equals(((ClassInfoData.ClassInfo) classes.getExpandableListAdapter().getChild(0, i)).cName)) {
				at = i;
			}
		}
		classes.performItemClick(null, 1 + at, 0);
		View card = groups.getView();
		waitFor(() -> className.equals(text(card, R.id.tv_groupName)));
		Thread.sleep(300); // the card's group is fetched from the chat service on a thread of its own
		click(card, R.id.bt_add);
		waitFor(find::isFinishing);
		assertEquals(find.getString(R.string.send_the_request_is), lastToast());
		assertEquals(className, EMChatManager.getInstance().fetchGroupFromServer(groupId).getGroupName());
	}

	/** In a group: My groups lists the class group under its class name; a text sent there reaches the other member. */
	@Test
	public void myGroupsListsClassAndGroupChatDelivers() throws Exception {
		String className = "二(" + random.nextInt(1000) + ")班";
		String head = newTeacher("赵老师");
		String groupId = classGroup(className, head);
		String phone = newParent("小强");
		chatLogin(head);
		EMGroupManager.getInstance().acceptApplication("xxparent" + phone, groupId);
		loggedOutNow();
		MainActivity main = login(phone, false);
		tab(main, R.id.btn_address_list);
		clickRow((ListView) main.findViewById(R.id.lv_contact), 1);
		GroupsActivity groups = next(main, GroupsActivity.class);
		ListView list = (ListView) groups.findViewById(R.id.list);
		waitFor(() -> rows(list, R.id.className).contains(className));

		clickRow(list, rows(list, R.id.className).indexOf(className));
		ChatActivity chat = next(groups, ChatActivity.class);
		type(chat, R.id.et_content, "老师好");
		click(chat.getWindow().getDecorView(), R.id.bt_send);
		loggedOutNow();
		chatLogin(head);
		assertEquals("老师好", ((TextMessageBody) EMChatManager.getInstance().getConversation(groupId)
				.getLastMessage().getBody()).getMessage());
		assertEquals(1, EMChatManager.getInstance().getConversation(groupId).getUnreadMsgCount());
	}

	/** My groups' scan entry takes a friend: code (as the QR screens make it) and sends the request the other user sees. */
	@Test
	public void scannedFriendCodeSendsRequest() throws Exception {
		String teacher = newTeacher("周老师");
		MainActivity main = login(newParent("小飞"), false);
		tab(main, R.id.btn_address_list);
		clickRow((ListView) main.findViewById(R.id.lv_contact), 1);
		GroupsActivity groups = next(main, GroupsActivity.class);
		click(groups.getWindow().getDecorView(), R.id.iv_new_contact);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		click(popup.getContentView(), R.id.ll_sao);
		Intent scan = shadowOf(groups).getNextStartedActivityForResult().intent;
		assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
		shadowOf(groups).receiveResult(scan, 34, new Intent().putExtra("result", "friend:" + teacher));
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.bt_confirmation) != null);
		click(latestDialog().getWindow().getDecorView(), R.id.bt_confirmation);
		waitForToast("发送请求成功,等待对方验证");

		MainActivity teacherMain = loginTeacher(teacher);
		waitFor(() -> "1".equals(text(teacherMain.getWindow().getDecorView(), R.id.unread_address_number)));
	}
}
