package com.dorderex.communicate;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import android.widget.ListView;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.dorderex.communicate.activity.LoginActivity2;
import com.dorderex.communicate.activity.MainActivity;
import com.dorderex.communicate.db.UserDao;
import com.dorderex.communicate.domain.User;
import com.dorderex.communicate.utils.CommucatePreference;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;

/** Set-up shared by the profile, notice and homework job tests: accounts made on the server, logins through the app. */
abstract class SchoolJobsBase extends AppTestBase {
	static final AtomicLong SEQ = new AtomicLong(System.nanoTime() % 100000);

	/** Each job starts logged out: the chat session of the job before outlives its process, as on a device. */
	@Before
	public void noSession() {
		CommunicateApplication.getInstance().logout(null);
	}

	/** Posts a form to the replacement server and returns its JSON reply. */
	static JsonObject postJson(String path, String... kv) {
		return call(path, kv).getAsJsonObject();
	}

	static JsonElement call(String path, String... kv) {
		return JsonParser.parseString(post("/xxt/" + path, kv));
	}

	static String phone() {
		return String.format("139%08d", SEQ.incrementAndGet() % 100000000);
	}

	/** A teacher of school 1 (schoolNum 330106001) with a phone; returns the server's user object. */
	static JsonObject newTeacher(String nick) {
		String name = "330106001" + String.format("%03d", SEQ.incrementAndGet() % 800 + 100);
		JsonObject u = postJson("user/register", "isTeacher", "true", "schoolId", "1", "userName", name, "userPwd", "123456", "nickName", nick)
				.getAsJsonObject("userObj");
		postJson("user/update", "userId", u.get("userId").getAsString(), "mobilePhone", phone());
		return u;
	}

	/** A parent of school 1, registered with the SMS code the server prints. */
	static String newParent(String child) {
		String phone = phone();
		PrintStream out = System.out;
		ByteArrayOutputStream seen = new ByteArrayOutputStream();
		System.setOut(new PrintStream(seen, true));
		try {
			postJson("sms/sendSms.do", "sendPhone", phone, "sendType", "1");
		} finally {
			System.setOut(out);
		}
		Matcher m = Pattern.compile("SMS code for " + phone + ".*: (\\d+)").matcher(seen.toString());
		m.find();
		postJson("sms/getSendSmsBySendPhone.do", "sendPhone", phone, "sendCode", m.group(1));
		JsonObject r = postJson("user/register", "isTeacher", "false", "schoolId", "1", "mobilePhone", phone, "userPwd", "123456",
				"nickName", child + "的爸爸", "childName", child, "sex", "0");
		assertEquals(1, r.get("status").getAsInt());
		return phone;
	}

	/** A class of school 1 headed by the teacher, with its group; returns the class id. */
	static int newClass(JsonObject teacher, String name) {
		String group = "g" + SEQ.incrementAndGet();
		return postJson("classes/addClassGroup", "cName", name, "tId", teacher.get("userId").getAsString(), "cTId", "1",
				"groupId", group, "groupName", name, "cGradename", "10001", "cYear", "2015").getAsJsonObject("classObj").get("id").getAsInt();
	}

	static void joinClass(int classId, String userName) {
		JsonObject g = postJson("imGroup/class/groupInfo", "classId", String.valueOf(classId), "schoolId", "1").getAsJsonObject("groupObj");
		postJson("groupMember/add", "groupid", g.get("groupId").getAsString(), "member", userName);
	}

	/** Taps a row of a list the way a finger does. */
	static void item(ListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	static int count(ListView list) {
		return list.getAdapter() == null ? -1 : list.getAdapter().getCount();
	}

	/** Logs in through the login screen (phone for a parent, three-digit number for a teacher) and returns the home screen. */
	static MainActivity login(String user) {
		LoginActivity2 login = Robolectric.buildActivity(LoginActivity2.class).setup().get();
		type(login, R.id.et_phone, user);
		type(login, R.id.et_pwd, "123456");
		click(login.getWindow().getDecorView(), R.id.bt_login);
		waitFor(() -> Shadows.shadowOf(login).peekNextStartedActivity() != null);
		return next(login, MainActivity.class);
	}

	/**
	 * Logs a teacher in the way XXTFragment's login reply does (server login, the saved fields, the chat login, the local contact table),
	 * since the teacher's login screen goes through the region wheel and school list; returns the home screen.
	 */
	static MainActivity loginTeacher(JsonObject teacher) {
		String name = teacher.get("userName").getAsString();
		JsonObject u = postJson("user/login", "isTeacher", "true", "userName", name, "userPwd", "123456", "schoolId", "1")
				.getAsJsonObject("userObj");
		CommucatePreference p = new CommucatePreference(RuntimeEnvironment.getApplication());
		p.saveSelectType(1);
		p.saveIsTeacher("true");
		p.saveUserId(u.get("userId").getAsString());
		p.saveChildName(u.get("childName").getAsString());
		p.saveSchoolName(u.get("schoolName").getAsString());
		p.setSchoolId(u.get("schoolId").getAsInt());
		p.setNickName(u.get("nickName").getAsString());
		p.saveStringSchoolId(u.get("schoolId").getAsString());
		p.savePicAddr(u.get("picAddr").isJsonNull() ? null : u.get("picAddr").getAsString());
		p.saveAttachmentId(u.get("attachmentId").getAsString());
		p.saveUserShip(u.get("sex").getAsString());
		p.saveMobiphone(u.get("mobilePhone").getAsString());
		p.setUserName(name);
		p.setPassWord("123456");
		CommunicateApplication.currentUserNick = u.get("nickName").getAsString();
		EMChatManager.getInstance().login(name, "123456", new EMCallBack() {
			public void onSuccess() {
			}

			public void onError(int code, String message) {
				throw new AssertionError(message);
			}

			public void onProgress(int progress, String status) {
			}
		});
		CommunicateApplication.getInstance().setUserName(name);
		CommunicateApplication.getInstance().setPassword("123456");
		new UserDao(RuntimeEnvironment.getApplication()).saveContactList(new ArrayList<User>());
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}
}
