/*
 * Group tests drive the app's screens under Robolectric and set up their data through the HTTP
 * post helper and the chat managers, reusing helpers from ChatJobsTest. The helpers come in two
 * kinds: scan and scanned feed a code into GroupsActivity as an activity result, while newFriends
 * and memberPage walk from MainActivity to a given page. There is one chat login at a time, shared
 * by everything here. member, classGroup and the login helpers each log in and out as they go, so
 * a test must build its data first and log in as the user it drives last.
 */
package com.dorderex.communicate;

import static com.dorderex.communicate.ChatJobsTest.classGroup;
import static com.dorderex.communicate.ChatJobsTest.clickRow;
import static com.dorderex.communicate.ChatJobsTest.latestDialog;
import static com.dorderex.communicate.ChatJobsTest.login;
import static com.dorderex.communicate.ChatJobsTest.loginTeacher;
import static com.dorderex.communicate.ChatJobsTest.loggedOutNow;
import static com.dorderex.communicate.ChatJobsTest.newParent;
import static com.dorderex.communicate.ChatJobsTest.newTeacher;
import static com.dorderex.communicate.ChatJobsTest.requestFriend;
import static com.dorderex.communicate.ChatJobsTest.row;
import static com.dorderex.communicate.ChatJobsTest.rows;
import static com.dorderex.communicate.ChatJobsTest.tab;
import static com.dorderex.communicate.ChatJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import com.dorderex.communicate.activity.MainActivity;
import com.dorderex.communicate.activity.message.ChatActivity;
import com.dorderex.communicate.activity.message.GroupMemberInfoActivity;
import com.dorderex.communicate.activity.message.GroupsActivity;
import com.dorderex.communicate.activity.message.NewFriendsMsgActivity;
import com.dorderex.communicate.db.InviteMessgeDao;
import com.dorderex.communicate.domain.InviteMessage;
import com.dorderex.communicate.domain.group.GroupMembers;
import com.dorderex.communicate.parser.GsonParser;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;
import com.easemob.chat.EMGroupManager;

import java.util.Arrays;
import java.util.Collections;

/** Group codes, refusals and group applications, and the group member page. */
public class ChatGroupJobsTest extends AppTestBase {

	/**
	 * Before each test, any login or contact listener left by the previous test is dropped.
	 */
	@Before
	public void loggedOut() {
		loggedOutNow();
	}

	/** My groups (contacts row 1) → scan → the code handed back as CaptureActivity returns it. */
	static GroupsActivity scan(MainActivity main, String code) {
		tab(main, R.id.btn_address_list);
		clickRow((ListView) main.findViewById(R.id.lv_contact), 1);
		GroupsActivity groups = next(main, GroupsActivity.class);
		scanned(groups, code);
		return groups;
	}

	static void scanned(GroupsActivity groups, String code) {
		click(groups.getWindow().getDecorView(), R.id.iv_new_contact);
		// The popup is found as the application's latest popup window, so it must be the one the
		// click on iv_new_contact just opened.
		click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), R.id.ll_sao);
		// The intent the scan entry started is answered directly with request code 34 and the code
		// under the "result" extra, so CaptureActivity never runs.
		Intent capture = shadowOf(groups).getNextStartedActivityForResult().intent;
		shadowOf(groups).receiveResult(capture, 34, new Intent().putExtra("result", code));
	}

	/** New friends, from the contacts tab's first row, once the tab badge shows the request. */
	static NewFriendsMsgActivity newFriends(MainActivity main) {
		// The badge must read exactly "1", so this only returns when one request is pending.
		waitFor(() -> "1".equals(text(main.getWindow().getDecorView(), R.id.unread_address_number)));
		tab(main, R.id.btn_address_list);
		clickRow((ListView) main.findViewById(R.id.lv_contact), 0);
		return next(main, NewFriendsMsgActivity.class);
	}

	/** The group member page: My groups → the class group's chat → its title → the member's nickname in the list. */
	static GroupMemberInfoActivity memberPage(MainActivity main, String className, String nickname) {
		tab(main, R.id.btn_address_list);
		clickRow((ListView) main.findViewById(R.id.lv_contact), 1);
		GroupsActivity groups = next(main, GroupsActivity.class);
		ListView list = (ListView) groups.findViewById(R.id.list);
		// The group rows fill in asynchronously, so the index is looked up only after the class
		// name appears.
		waitFor(() -> rows(list, R.id.className).contains(className));
		clickRow(list, rows(list, R.id.className).indexOf(className));
		ChatActivity chat = next(groups, ChatActivity.class);
		// The previous alert dialog is kept so the wait below sees the member list dialog, not a
		// stale one.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		click(chat.getWindow().getDecorView(), R.id.tv_title);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
		ShadowAlertDialog members = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		// The item is found by its text; a nickname missing from the list gives index -1.
		members.clickOnItem(Arrays.asList(members.getItems()).indexOf(nickname));
		return next(chat, GroupMemberInfoActivity.class);
	}

	/**
	 * Parses the server's member list and returns the nickname of the first entry whose member
	 * equals the given user name, or null if none matches.
	 */
	static String serverNickname(String groupId, String member) {
		GroupMembers all = GsonParser.getJsonToBean(post("/xxt/groupMember/members", "groupid", groupId), GroupMembers.class);
		for (GroupMembers.GroupMember x : all.groupMemberArray) {
			if (x.member.equals(member)) {
				return x.nickname;
			}
		}
		return null;
	}

	/** A parent already in the class group, on the server and in the chat service. */
	static String member(String groupId, String head, String nick) {
		// A parent's user name is the phone prefixed with "xxparent", eight characters, which is
		// why callers use substring(8) to log in by phone.
		String user = "xxparent" + newParent(nick);
		post("/xxt/groupMember/add", "sId", "" + ChatJobsTest.SCHOOL, "groupid", groupId, "member", user, "nickname", nick);
		// acceptApplication runs under the head teacher's chat login.
		ChatJobsTest.chatLogin(head);
		try {
			EMGroupManager.getInstance().acceptApplication(user, groupId);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		// Ends logged out, so the caller must log in before driving any screen.
		loggedOutNow();
		return user;
	}

	/** A parent scans the class group's code and applies; the head teacher accepts in New friends. */
	@Test
	public void scannedGroupCodeAppliesAndHeadAccepts() throws Exception {
		// nanoTime modulo 1000 keeps names apart between tests; a time ending in 123 gives
		// 三(123)班.
		String className = "三(" + System.nanoTime() % 1000 + ")班";
		String head = newTeacher("钱老师");
		String groupId = classGroup(className, head);
		String phone = newParent("小雨");
		// The code has the form group:<groupId>:<school>, and the school here is SCHOOL (6), so
		// the application is sent.
		GroupsActivity groups = scan(login(phone, false), "group:" + groupId + ":" + ChatJobsTest.SCHOOL);
		waitForToast(groups.getString(R.string.send_the_request_is));

		NewFriendsMsgActivity apply = newFriends(loginTeacher(head));
		View row = row((ListView) apply.findViewById(R.id.lv_apply), 0);
		assertEquals(className, text(row, R.id.tv_groupName));
		assertEquals("小雨", text(row, R.id.name));
		// user_state accepts the application; the page finishes once the acceptance is done.
		click(row, R.id.user_state);
		waitFor(apply::isFinishing);
		assertTrue(post("/xxt/groupMember/members", "groupid", groupId).contains("xxparent" + phone));
		// Membership is checked both on the server and in the chat service's copy of the group.
		assertTrue(EMChatManager.getInstance().fetchGroupFromServer(groupId).getMembers().contains("xxparent" + phone));
	}

	/** A group code of another school, or a parent already in a class group, is refused with the app's message. */
	@Test
	public void groupCodeOfOtherSchoolOrSecondGroupRefused() throws Exception {
		String head = newTeacher("孙老师");
		String groupId = classGroup("四(" + System.nanoTime() % 1000 + ")班", head);
		String user = member(groupId, head, "小云");
		// A second group of the same head teacher, which the parent has not joined.
		String second = classGroup("五(" + System.nanoTime() % 1000 + ")班", head);
		// The school field is 5, not SCHOOL (6), so the first refusal is expected; the toast is
		// checked at once, with no wait.
		GroupsActivity groups = scan(login(user.substring(8), false), "group:" + groupId + ":5");
		assertEquals("不是同一个学校, 请核对后再发送!", lastToast());
		// This code names the right school, but the parent already belongs to the first class
		// group.
		scanned(groups, "group:" + second + ":" + ChatJobsTest.SCHOOL);
		waitForToast("您当前已经加入过班级群,请勿重复添加!");
	}

	/** The teacher ignores a parent's friend request; neither the server nor the chat service makes them contacts. */
	@Test
	public void refusedFriendRequestMakesNoContact() throws Exception {
		String teacher = newTeacher("吴老师");
		String phone = newParent("小雪");
		requestFriend(login(phone, false), teacher, true);

		MainActivity main = loginTeacher(teacher);
		NewFriendsMsgActivity apply = newFriends(main);
		// user_state_refuse ignores the request instead of accepting it.
		click(row((ListView) apply.findViewById(R.id.lv_apply), 0), R.id.user_state_refuse);
		waitFor(apply::isFinishing);
		assertFalse(EMContactManager.getInstance().getContactUserNames().contains("xxparent" + phone));
		assertFalse(post("/xxt/userRela/current/friends", "userName", teacher).contains("xxparent" + phone));
		// A fresh New friends page reads the requests again, so its label shows the state that was
		// stored, not the clicked row's.
		NewFriendsMsgActivity again = Robolectric.buildActivity(NewFriendsMsgActivity.class).setup().get();
		assertEquals("已忽略", text(row((ListView) again.findViewById(R.id.lv_apply), 0), R.id.user_state_refuse));
	}

	/** The head teacher (the group's owner) sets a member's group nickname and asks the member to be a friend. */
	@Test
	public void ownerSetsMemberNicknameAndAddsFriend() throws Exception {
		String head = newTeacher("郑老师");
		String className = "六(" + System.nanoTime() % 1000 + ")班";
		String groupId = classGroup(className, head);
		String user = member(groupId, head, "小月");
		GroupMemberInfoActivity page = memberPage(loginTeacher(head), className, "小月");
		// The head teacher owns the group, so the nickname editor opens.
		click(page.getWindow().getDecorView(), R.id.rl_groupNickName);
		Dialog edit = latestDialog();
		((TextView) edit.findViewById(R.id.edit)).setText("小月妈妈");
		click(edit.getWindow().getDecorView(), R.id.bt_ok);
		// The page label changes only after the update returns, and the server is checked after
		// that.
		waitFor(() -> "小月妈妈".equals(text(page.getWindow().getDecorView(), R.id.tv_groupNickName)));
		assertEquals("小月妈妈", serverNickname(groupId, user));

		click(page.getWindow().getDecorView(), R.id.bt_addFriend);
		click(latestDialog().getWindow().getDecorView(), R.id.bt_confirmation);
		waitForToast("发送请求成功,等待对方验证");
		// Logs in as the member by phone; the badge counts the owner's friend request.
		MainActivity memberMain = login(user.substring(8), false);
		waitFor(() -> "1".equals(text(memberMain.getWindow().getDecorView(), R.id.unread_address_number)));
	}

	/** A member sets their own group nickname; another member may not set it. */
	@Test
	public void onlyOwnerOrMemberSetsGroupNickname() throws Exception {
		String head = newTeacher("冯老师");
		String className = "七(" + System.nanoTime() % 1000 + ")班";
		String groupId = classGroup(className, head);
		String user = member(groupId, head, "小林");
		String other = member(groupId, head, "小森");

		// The other member, not the group's owner, opens 小林's page.
		GroupMemberInfoActivity page = memberPage(login(other.substring(8), false), className, "小林");
		// The phone is "13" plus nine digits (100000000 to 999999998), eleven characters in all,
		// so this waits until the member's details have loaded.
		waitFor(() -> text(page.getWindow().getDecorView(), R.id.tv_account).length() == 11);
		Dialog before = ShadowDialog.getLatestDialog();
		click(page.getWindow().getDecorView(), R.id.rl_groupNickName);
		// No new dialog means the editor was refused, not still waiting for details.
		assertTrue(before == ShadowDialog.getLatestDialog());

		// 小林 opens their own page and may edit the nickname.
		GroupMemberInfoActivity mine = memberPage(login(user.substring(8), false), className, "小林");
		waitFor(() -> text(mine.getWindow().getDecorView(), R.id.tv_account).length() == 11);
		click(mine.getWindow().getDecorView(), R.id.rl_groupNickName);
		Dialog edit = latestDialog();
		assertNotSame(before, edit);
		((TextView) edit.findViewById(R.id.edit)).setText("林林");
		click(edit.getWindow().getDecorView(), R.id.bt_ok);
		waitFor(() -> "林林".equals(serverNickname(groupId, user)));
	}

	/** My groups opened offline takes a search, and a group code that lacks its school id. */
	@Test
	public void myGroupsOfflineSearchAndShortGroupCode() throws Exception {
		MainActivity main = login(newParent("小海"), false);
		tab(main, R.id.btn_address_list);
		clickRow((ListView) main.findViewById(R.id.lv_contact), 1);
		// The network goes off after the row click and before GroupsActivity is taken, so the page
		// opens with no connection.
		offline();
		GroupsActivity groups = next(main, GroupsActivity.class);
		type(groups, R.id.query, "一");
		// The search for "一" is expected to leave no rows.
		assertEquals(0, ((ListView) groups.findViewById(R.id.list)).getAdapter().getCount());
		// The code has only two fields, no school id; the test asserts only that the page stays
		// open.
		scanned(groups, "group:1467188836123");
		assertFalse(groups.isFinishing());
	}

	/** A group sync that ends before My groups has its first answers lists each class group once. */
	@Test
	public void myGroupsRefreshedEarlyListsGroupOnce() throws Exception {
		String head = newTeacher("褚老师");
		String className = "八(" + System.nanoTime() % 1000 + ")班";
		String user = member(classGroup(className, head), head, "小河");
		MainActivity main = login(user.substring(8), false);
		tab(main, R.id.btn_address_list);
		clickRow((ListView) main.findViewById(R.id.lv_contact), 1);
		// built step by step, so the sync's refresh comes before the looper takes the first answers
		GroupsActivity groups = Robolectric.buildActivity(GroupsActivity.class, shadowOf(main).getNextStartedActivity())
				.create().start().resume().get();
		// The refresh runs before the looper has delivered the first load's answers.
		groups.refresh();
		ListView list = (ListView) groups.findViewById(R.id.list);
		waitFor(() -> rows(list, R.id.className).contains(className));
		// The pause lets background answers arrive, and idle then delivers them to the main
		// thread, so a duplicate row would show.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		// Exactly one row must carry the class name.
		assertEquals(1, Collections.frequency(rows(list, R.id.className), className));
	}

	/** Offline, the owner confirms an empty group nickname before the member's details have loaded. */
	@Test
	public void ownerConfirmsEmptyNicknameBeforeDetailsLoad() throws Exception {
		String head = newTeacher("卫老师");
		String groupId = classGroup("九(" + System.nanoTime() % 1000 + ")班", head);
		String user = member(groupId, head, "小溪");
		MainActivity main = loginTeacher(head);
		GroupMembers.GroupMember m = null;
		for (GroupMembers.GroupMember x : GsonParser.getJsonToBean(post("/xxt/groupMember/members", "groupid", groupId),
				GroupMembers.class).groupMemberArray) {
			// m takes the last matching entry and stays null if none matches.
			m = x.member.equals(user) ? x : m;
		}
		// The network goes off before the page is built, so the member's details cannot load.
		offline();
		GroupMemberInfoActivity page = Robolectric.buildActivity(GroupMemberInfoActivity.class,
				new Intent(main, GroupMemberInfoActivity.class).putExtra("member", m).putExtra("owner", head)).setup().get();
		click(page.getWindow().getDecorView(), R.id.rl_groupNickName);
		// OK is confirmed with the edit field left empty.
		click(latestDialog().getWindow().getDecorView(), R.id.bt_ok);
		assertEquals(page.getString(R.string.network_isnot_available), lastToast());
	}

	/** A New friends row reused for an agreed or an ignored request shows that request's label. */
	@Test
	public void reusedNewFriendsRowShowsItsOwnState() throws Exception {
		loginTeacher(newTeacher("蒋老师"));
		InviteMessgeDao dao = new InviteMessgeDao(RuntimeEnvironment.getApplication());
		for (InviteMessage.InviteMesageStatus status : new InviteMessage.InviteMesageStatus[] {
				InviteMessage.InviteMesageStatus.REFUSED, InviteMessage.InviteMesageStatus.AGREED }) {
			InviteMessage m = new InviteMessage();
			// Each status gets its own sender through its ordinal, giving two separate rows.
			m.setFrom("xxparent1380013800" + status.ordinal());
			m.setStatus(status);
			dao.saveMessage(m, null);
		}
		ListView list = (ListView) Robolectric.buildActivity(NewFriendsMsgActivity.class).setup().get().findViewById(R.id.lv_apply);
		// The view built for position 0 is passed as the convertView for position 1, so row 1
		// reuses a view already bound to the other request.
		View agreed = list.getAdapter().getView(1, list.getAdapter().getView(0, null, list), list);
		assertEquals(View.VISIBLE, agreed.findViewById(R.id.user_state).getVisibility());
		// The same view goes back to position 0, which must show its refuse label again.
		View refused = list.getAdapter().getView(0, agreed, list);
		assertEquals(View.VISIBLE, refused.findViewById(R.id.user_state_refuse).getVisibility());
	}
}
