// Stand-in part: the school-communication server (/xxt/...) of the replacement server StubServer.
package stubserver;

import stubserver.StubServer.Params;
import stubserver.StubServer.Record;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.function.Function;

import static stubserver.StubServer.fail;
import static stubserver.StubServer.now;
import static stubserver.StubServer.ok;

/**
 * Fills the shared routes map with the school-server handlers under the XXT prefix; each takes
 * Params and returns a Record, list or byte array for StubServer.handle to send. Records in
 * StubServer's collections point to one another by id or userName: addClass creates a class
 * together with its group, and deleteClass removes both along with that group's members and course
 * bindings. A code from sendSms that checkSms accepts within ten minutes marks the phone verified
 * for thirty, and parent registration, watch registration and password reset each consume that
 * mark once. Deleting a user sets its status to 0, and StubServer.user and byPhone skip such
 * users.
 */
final class Xxt {
	/** The 8 characters put before a parent's phone number to make the parent's user (chat) name. */
	static final String PARENT_PREFIX = "xxparent";
	static final long CODE_LIFE = 10 * 60 * 1000L;
	static final long VERIFIED_LIFE = 30 * 60 * 1000L;

	private final StubServer s;
	private final Random random = new Random();

	Xxt(StubServer s) {
		this.s = s;
	}

	private void on(String path, Function<Params, Object> h) {
		s.routes.put(StubServer.XXT + path, h);
	}

	void register() {
		on("download/info", p -> ok("").with("downLoad", new Record().with("version", s.version.get("version"),
				"message", s.version.get("message"), "url", s.version.get("url"))));
		on("download/publish", p -> { // a new release: its version code, message and the package (base64)
			s.apk = Base64.getDecoder().decode(p.s("apk"));
			s.version.with("version", p.i("version"), "message", p.s("message"),
					"url", s.apk.length == 0 ? "" : s.base + StubServer.XXT + "download/app.apk");
			return ok("发布成功");
		});
		on("download/app.apk", p -> s.apk);
		on("school/schoolInfo", p -> {
			List<Record> l = new ArrayList<>();
			for (Record sc : s.schools) if (sc.is("areacode", p.s("areacode"))) l.add(sc);
			return ok("").with("data", l);
		});
		on("sms/sendSms.do", this::sendSms);
		on("sms/getSendSmsBySendPhone.do", this::checkSms);
		on("user/register", this::register);
		on("user/login", this::login);
		on("user/updatePwd", this::updatePwd);
		on("user/resetPwd", this::resetPwd);
		on("user/update", this::update);
		on("user/updateUserPic", this::updatePic);
		on("user/getMaxNum", this::maxNum);
		on("user/getUserInfo", this::findUsers);
		on("user/delete", this::deleteUser);
		on("imGroup/getGroupInfo", this::groupInfo);
		on("common/getDic", p -> {
			List<Record> l = new ArrayList<>();
			for (Record d : s.dics) if (d.is("dicType", p.s("dicType"))) l.add(d);
			return l;
		});
		on("classes/classesInfo", p -> classList(c -> c.i("cTId") == p.i("cTId")));
		on("classes/addClassGroup", this::addClass);
		on("classes/update", this::updateClass);
		on("classes/delete", this::deleteClass);
		on("imGroup/class/groupInfo", this::classGroup);
		on("classes/getClassesByUser", p -> {
			Record u = s.user(p.s("userName"));
			return ok("").with("classObj", u == null ? new ArrayList<>() : classesOf(u));
		});
		on("classes/getCoursesByUser", this::coursesByUser);
		on("classes/saveCourse", this::saveCourse);
		on("classes/getClassesByCourse", p -> {
			Set<Integer> ids = new LinkedHashSet<>();
			for (Record b : s.courseBinds)
				if (b.i("userId") == p.i("userId") && b.is("dicCode", p.s("courseId"))) ids.add(b.i("classId"));
			return classList(c -> ids.contains(c.i("id")));
		});
		on("teacher/queryTeacherHomeWork", this::homeworkList);
		on("teacher/teacherSendHomeWork", p -> saveHomework(new Record().with("id", s.nextId(), "status", 1,
				"createDate", now(), "hGroupId", ""), map(p.s("vo"))));
		on("teacher/updateTeacherHomeWork", p -> {
			Record vo = map(p.s("vo"));
			Record h = s.homework.get(vo.i("id"));
			return h == null ? fail("作业不存在") : saveHomework(h, vo);
		});
		on("notice/notices", p -> {
			List<Record> l = new ArrayList<>();
			for (Record n : s.notices.values()) if (n.i("schoolId") == p.i("schoolId")) l.add(n);
			l.sort(Comparator.comparingLong((Record n) -> (Long) n.get("createDate")).reversed());
			return ok("").with("noticeArray", l);
		});
		on("notice/add", p -> {
			long t = now();
			Record n = new Record().with("id", s.nextId(), "sort", 0, "status", 1, "createDate", t, "operator", "",
					"schoolId", p.i("schoolId"), "updateDate", t, "classId", 0, "aceRelaId", 0, "noticeType", "",
					"noticeName", p.s("topic"), "topic", p.s("topic"), "descript", p.s("descript"), "description", "");
			s.notices.put(n.i("id"), n);
			return ok("发布成功").with("noticeObj", n);
		});
		on("notice/update", p -> {
			Record n = s.notices.get(p.i("id"));
			if (n == null) return fail("通知不存在").with("noticeObj", new Record());
			copy(p, n, "topic", "descript");
			n.with("noticeName", n.get("topic"), "updateDate", now());
			return ok("修改成功").with("noticeObj", n);
		});
		on("notice/delete", p -> s.notices.remove(p.i("id")) == null ? fail("通知不存在") : ok("删除成功"));
		on("userRela/current/friends", this::friends);
		on("userRela/current/userInfo", this::lookup);
		on("userRela/add", this::addFriend);
		on("userRela/delUserRela", p -> {
			boolean any = s.relas.removeIf(r -> pairOf(r, p.s("userName"), p.s("friendName"))
					|| pairOf(r, p.s("friendName"), p.s("userName")));
			return any ? ok("删除成功") : fail("不是好友");
		});
		on("userRela/updateNickName", p -> {
			Record r = rela(p.s("userName"), p.s("friendName"));
			if (r == null) return fail("不是好友");
			r.with("remark", p.has("nickName") ? p.s("nickName") : null, "updateDate", now());
			return ok("修改成功");
		});
		on("groupMember/current/groups", p -> {
			List<Record> l = new ArrayList<>();
			for (Record m : s.members) if (m.is("member", p.s("member")) && m.i("sId") == p.i("sId")) l.add(m);
			return ok("").with("groupMemberArray", l);
		});
		on("groupMember/members", p -> {
			List<Record> l = new ArrayList<>();
			for (Record m : s.members) if (m.is("groupid", p.s("groupid"))) l.add(m);
			return ok("").with("groupMemberArray", l);
		});
		on("classes/getClassBySchool", p -> classList(c -> c.i("cTId") == p.i("schoolId")
				&& (!"2".equals(p.s("flag")) || groupOfClass(c.i("id")) != null)));
		on("groupMember/add", this::addMember);
		on("groupMember/update", p -> {
			for (Record m : s.members)
				if (m.is("groupid", p.s("groupid")) && (m.is("member", p.s("member")) || m.is("memberid", p.s("memberid")))) {
					m.with("nickname", p.s("nickname"), "updateDate", now());
					return ok("修改成功");
				}
			return fail("群成员不存在");
		});
		on("missing/list", p -> missingList(m -> !p.has("areaCode") || m.is("areaCode", p.s("areaCode"))));
		on("missing/getMyMissingInfo", p -> missingList(m -> m.is("publisherType", p.s("type")) && m.is("publisherId", p.s("id"))));
		on("missing/addInfo", this::addMissing);
		on("missing/getClueInfo", p -> {
			List<Record> l = new ArrayList<>();
			for (Record c : s.clues) if (c.i("missId") == p.i("missId")) l.add(0, c);
			return ok("").with("missingInfo", l);
		});
		on("missing/addClue", p -> {
			if (!s.missing.containsKey(p.i("missId"))) return fail("寻人信息不存在");
			if (!p.has("content")) return fail("线索内容不能为空");
			long t = now();
			s.clues.add(new Record().with("id", s.nextId(), "missId", p.i("missId"), "content", p.s("content"),
					"providerType", p.i("providerType"), "providerId", p.i("providerId"), "sort", 0, "description", "",
					"status", 1, "createDate", t, "updateDate", t, "operator", p.s("operator")));
			return ok("提交成功");
		});
		on("parents/checkedPhone", p -> byPhone(p.s("mobilePhone"), false) == null ? ok("手机号可以注册") : fail("该手机号已注册"));
		on("user/registerWatch", p -> {
			String phone = p.s("mobilePhone");
			if (phone == null || !phone.matches("\\d{11}")) return fail("手机号码不正确");
			if (byPhone(phone, false) != null) return fail("该手机号已注册");
			if (!useVerified(phone)) return fail("手机号未验证");
			if (!p.has("userPwd")) return fail("密码不能为空");
			Record u = s.newUser(false, PARENT_PREFIX + phone, p.s("userPwd"), phone, 0, "");
			u.with("mobilePhone", phone, "parentType", "watch");
			return ok("注册成功");
		});
		on("user/loginWatch", p -> {
			Record u = byPhone(p.s("mobilePhone"), false);
			if (u == null || !u.is("userPwd", p.s("userPwd"))) return fail("手机号或密码错误");
			return ok("登录成功").with("userObj", userObj(u));
		});
		on("user/completeWatch", p -> {
			Record u = p.has("userId") ? s.users.get(p.i("userId")) : byPhone(p.s("mobilePhone"), false);
			if (u == null || u.i("status") != 1) return fail("用户不存在");
			copy(p, u, "nickName", "childName", "sex", "userPwd", "telePhone", "description");
			if (p.has("schoolId")) {
				Record sc = s.school(p.i("schoolId"));
				if (sc == null) return fail("学校不存在");
				u.with("schoolId", sc.get("id"), "schoolName", sc.get("schoolName"));
			}
			u.with("parentType", "parent", "updateDate", now());
			return ok("完善成功").with("userObj", userObj(u));
		});
	}

	// ---- SMS: the code is printed, since no SMS goes out; replies hold "0" only on success ----
	private Object sendSms(Params p) {
		String phone = p.s("sendPhone");
		if (phone == null || !phone.matches("1\\d{10}")) return new Record().with("result", "1", "msg", "手机号码有误");
		String code = String.format("%06d", random.nextInt(1000000));
		s.smsCodes.put(phone, new Record().with("code", code, "kind", p.s("sendType"), "time", now()));
		System.out.println("SMS code for " + phone + " (sendType " + p.s("sendType") + "): " + code);
		return new Record().with("result", "0");
	}

	private Object checkSms(Params p) {
		Record c = s.smsCodes.get(p.s("sendPhone"));
		if (c == null || !c.is("code", p.s("sendCode")) || now() - (Long) c.get("time") > CODE_LIFE)
			return new Record().with("result", "1", "msg", "验证码错误");
		s.smsCodes.remove(p.s("sendPhone"));
		s.verified.put(p.s("sendPhone"), now());
		return new Record().with("result", "0");
	}

	private boolean useVerified(String phone) {
		Long t = s.verified.remove(phone);
		return t != null && now() - t <= VERIFIED_LIFE;
	}

	// ---- accounts ----
	private Object register(Params p) {
		Record school = p.has("schoolId") ? s.school(p.i("schoolId")) : null;
		if (school == null) return fail("请选择学校");
		if (!p.has("userPwd")) return fail("密码不能为空");
		String nick = p.has("nickName") ? p.s("nickName") : p.s("remoteNickName");
		if ("true".equals(p.s("isTeacher"))) {
			String name = p.s("userName");
			if (name == null || !name.matches(school.s("schoolNum") + "\\d{3}")) return fail("教师编号不正确");
			for (Record u : s.users.values()) if (u.is("userName", name)) return fail("该教师编号已存在");
			Record u = s.newUser(true, name, p.s("userPwd"), nick == null ? name : nick, school.i("id"), school.s("schoolName"));
			copy(p, u, "sex", "coursesId", "operator", "mobilePhone");
			return ok("添加成功").with("userObj", userObj(u));
		}
		String phone = p.s("mobilePhone");
		if (phone == null || !phone.matches("\\d{11}")) return fail("手机号码不正确");
		if (byPhone(phone, false) != null) return fail("该手机号已注册");
		if (!useVerified(phone)) return fail("手机号未验证");
		Record u = s.newUser(false, PARENT_PREFIX + phone, p.s("userPwd"), nick == null ? phone : nick,
				school.i("id"), school.s("schoolName"));
		u.put("mobilePhone", phone);
		copy(p, u, "childName", "sex");
		return ok("注册成功").with("userObj", userObj(u));
	}

	private Object login(Params p) {
		Record u;
		if ("true".equals(p.s("isTeacher"))) {
			u = s.user(p.s("userName"));
			if (u != null && (!teacher(u) || p.has("schoolId") && u.i("schoolId") != p.i("schoolId"))) u = null;
		} else {
			u = byPhone(p.s("mobilePhone"), false);
		}
		if (u == null || !u.is("userPwd", p.s("userPwd"))) return fail("用户名或密码错误");
		return ok("登录成功").with("userObj", userObj(u));
	}

	private Object updatePwd(Params p) {
		Record u = s.users.get(p.i("userId"));
		if (u == null || u.i("status") != 1) return fail("用户不存在");
		if (!u.is("userPwd", p.s("userPwd"))) return fail("原密码错误");
		if (!p.has("newPwd")) return fail("新密码不能为空");
		u.with("userPwd", p.s("newPwd"), "updateDate", now());
		return ok("密码修改成功");
	}

	private Object resetPwd(Params p) {
		String phone = p.s("mobilePhone");
		Record u = "true".equals(p.s("isTeacher")) ? s.user(p.s("userName")) : byPhone(phone, false);
		if (u == null || phone == null || !u.is("mobilePhone", phone)) return fail("用户不存在");
		if (!p.has("userPwd")) return fail("密码不能为空");
		if (!useVerified(phone)) return fail("手机号未验证");
		u.with("userPwd", p.s("userPwd"), "updateDate", now());
		return ok("重置成功");
	}

	private Object update(Params p) {
		Record u = s.users.get(p.i("userId"));
		if (u == null || u.i("status") != 1) return fail("用户不存在");
		if (p.has("mobilePhone") && !u.is("mobilePhone", p.s("mobilePhone"))) {
			if (!p.s("mobilePhone").matches("\\d{11}")) return fail("手机号码不正确");
			if (byPhone(p.s("mobilePhone"), teacher(u)) != null) return fail("该手机号已被使用");
		}
		copy(p, u, "nickName", "childName", "sex", "coursesId", "mobilePhone", "telePhone", "userPwd", "operator", "description");
		u.put("updateDate", now());
		return ok("修改成功").with("userObj", userObj(u));
	}

	private Object updatePic(Params p) {
		Record vo = map(p.s("vo"));
		Record u = s.users.get(vo.i("userId"));
		if (u == null || u.i("status") != 1) return fail("用户不存在");
		u.with("picAddr", vo.s("aceAddr"), "attachmentId", String.valueOf(s.nextId()), "updateDate", now());
		return ok("头像修改成功").with("userObj", userObj(u));
	}

	private Object maxNum(Params p) {
		Record sc = s.school(p.i("schoolId"));
		if (sc == null) return fail("学校不存在");
		String max = sc.s("schoolNum") + "000";
		for (Record u : s.users.values())
			if (teacher(u) && u.i("schoolId") == sc.i("id") && u.s("userName").compareTo(max) > 0) max = u.s("userName");
		return ok("").with("Num", max);
	}

	private Object findUsers(Params p) {
		String q = p.s("userName");
		boolean all = q == null || q.isEmpty() || q.equals("0");
		List<Record> l = new ArrayList<>();
		for (Record u : s.users.values())
			if (u.i("status") == 1 && u.i("schoolId") == p.i("schoolId") && teacher(u) == "true".equals(p.s("isTeacher"))
					&& (all || u.s("userName").contains(q) || u.s("nickName").contains(q))) l.add(person(u));
		return l.isEmpty() ? fail("没有找到用户").with("userObj", l) : ok("").with("userObj", l);
	}

	private Object deleteUser(Params p) {
		Record u = s.users.get(p.i("userId"));
		if (u == null || u.i("status") != 1) return new Record().with("status", 0, "message", "用户不存在");
		if (u.s("userName").endsWith("000") && teacher(u)) return new Record().with("status", 0, "message", "不能删除学校管理员");
		for (Record g : s.groups.values())
			if (g.is("ownerId", u.get("userId"))) return new Record().with("status", 0, "message", "此教师是班级群主,不能删除");
		u.with("status", 0, "operator", p.s("operator"), "updateDate", now());
		return new Record().with("status", 1, "message", "删除成功", "msg", "删除成功");
	}

	// ---- classes and their groups ----
	private Object groupInfo(Params p) {
		List<Record> l = new ArrayList<>();
		for (Record g : s.groups.values()) {
			if (p.has("schoolId") && g.i("schoolId") != p.i("schoolId")) continue;
			if (p.has("groupId") && !g.is("groupId", p.s("groupId")) || p.has("ownerId") && !g.is("ownerId", p.s("ownerId"))
					|| p.has("ownerName") && !g.is("ownerName", p.s("ownerName"))
					|| p.has("classesId") && !g.is("classesId", p.s("classesId"))) continue;
			Record r = new Record();
			r.putAll(g);
			r.with("gId", g.s("id"), "gid", g.s("id"), "members", membersOf(g));
			l.add(r);
		}
		return ok("").with("groupArray", l);
	}

	private Object addClass(Params p) {
		if (!p.has("cName")) return fail("班级名称不能为空");
		Record head = s.users.get(p.i("tId"));
		if (head == null || !teacher(head) || head.i("schoolId") != p.i("cTId")) return fail("班主任不存在");
		long t = now();
		int id = s.nextId();
		Record c = new Record().with("id", id, "cNum", String.valueOf(id), "cName", p.s("cName"),
				"cNickName", p.has("cNickName") ? p.s("cNickName") : p.s("cName"), "cGradename", p.i("cGradename"),
				"cTId", p.i("cTId"), "tId", p.i("tId"), "operator", p.s("operator"), "createDate", t, "updateDate", t,
				"cSort", 0, "status", 1, "cYear", p.i("cYear"), "description", p.has("description") ? p.s("description") : "");
		s.classes.put(id, c);
		int gid = s.nextId();
		Record g = new Record().with("id", gid, "classesId", id, "ownerName", head.s("userName"), "maxusers",
				p.has("maxusers") ? p.i("maxusers") : 200, "ownerId", head.s("userId"), "membersonly", false,
				"ispublic", !"false".equals(p.s("ispublic")), "affiliationsCount", 1, "operator", p.s("operator"),
				"description", c.get("description"), "allowinvites", true, "createDate", t, "updateDate", t, "status", 1,
				"picAddr", "", "gName", p.s("groupName"), "groupNum", p.s("groupId"), "gId", String.valueOf(gid),
				"groupId", p.s("groupId"), "schoolId", p.i("cTId"), "groupName", p.has("groupName") ? p.s("groupName") : c.s("cName"),
				"groupNickName", p.has("groupNickName") ? p.s("groupNickName") : c.s("cNickName"),
				"userNickName", head.s("nickName"));
		s.groups.put(gid, g);
		addMemberRow(g, head, head.s("nickName"));
		return ok("班级创建成功").with("classObj", c);
	}

	private Object updateClass(Params p) {
		Record c = s.classes.get(p.i("id"));
		if (c == null) return fail("班级不存在");
		copy(p, c, "cName", "cNickName", "description");
		c.put("updateDate", now());
		Record g = groupOfClass(c.i("id"));
		if (g != null && p.has("cNickName")) g.put("groupNickName", p.s("cNickName"));
		return ok("修改成功").with("classObj", c);
	}

	private Object deleteClass(Params p) {
		int id = p.i("id");
		if (s.classes.remove(id) == null) return fail("班级不存在");
		s.groups.values().removeIf(g -> {
			if (g.i("classesId") != id) return false;
			s.members.removeIf(m -> m.is("groupid", g.s("groupId")));
			return true;
		});
		s.courseBinds.removeIf(b -> b.i("classId") == id);
		return ok("删除成功");
	}

	private Object classGroup(Params p) {
		Record g = groupOfClass(p.i("classId"));
		if (g == null || g.i("schoolId") != p.i("schoolId")) return fail("该班级还没有班级群").with("groupObj", new Record());
		return ok("").with("groupObj", g);
	}

	private Object addMember(Params p) {
		Record g = null;
		for (Record x : s.groups.values()) if (x.is("groupId", p.s("groupid"))) g = x;
		if (g == null) return fail("班级群不存在");
		Record u = s.user(p.s("member"));
		if (u == null) return fail("用户不存在");
		for (Record m : s.members)
			if (m.is("member", u.s("userName")) && (m.is("groupid", g.s("groupId")) || !teacher(u) && m.i("sId") == g.i("schoolId")))
				return fail("该用户已经加入过班级群");
		String nick = p.s("nickname");
		addMemberRow(g, u, nick == null || nick.isEmpty() || nick.equals("null") ? u.s("nickName") : nick);
		return ok("已同意加入");
	}

	private void addMemberRow(Record g, Record u, String nick) {
		long t = now();
		s.members.add(new Record().with("id", s.nextId(), "groupnum", g.s("groupNum"), "createDate", t, "updateDate", t,
				"status", 1, "memberid", u.s("userId"), "nickname", nick, "userType", teacher(u) ? 0 : 1,
				"cId", g.i("classesId"), "description", "", "operator", "", "groupid", g.s("groupId"),
				"picAddr", u.s("picAddr"), "sId", g.i("schoolId"), "member", u.s("userName"), "origNickName", u.s("nickName")));
		g.put("affiliationsCount", membersOf(g).size());
	}

	@SuppressWarnings("unchecked")
	private Object coursesByUser(Params p) {
		List<Record> l = new ArrayList<>();
		for (Record b : s.courseBinds) {
			if (b.i("userId") != p.i("userId")) continue;
			Record row = null;
			for (Record r : l) if (r.is("dicCode", b.s("dicCode"))) row = r;
			if (row == null) {
				Record d = dic("courses", b.s("dicCode"));
				row = new Record().with("dicCode", b.s("dicCode"), "dicName", d == null ? "" : d.s("dicName"),
						"dicType", "courses", "classArray", new ArrayList<Record>());
				l.add(row);
			}
			((List<Record>) row.get("classArray")).add(new Record().with("classId", b.s("classId")));
		}
		return l;
	}

	private Object saveCourse(Params p) {
		Record info = map(p.s("courseInfo"));
		int userId = info.i("userId");
		if (!s.users.containsKey(userId)) return fail("用户不存在");
		for (Object o : list(info.get("courseArray"))) {
			Record c = map(o);
			s.courseBinds.removeIf(b -> b.i("userId") == userId && b.is("dicCode", c.s("dicCode")));
			for (Object k : list(c.get("classArray")))
				s.courseBinds.add(new Record().with("userId", userId, "dicCode", c.s("dicCode"), "classId", map(k).s("classId")));
		}
		return ok("保存成功");
	}

	// ---- homework ----
	private Object homeworkList(Params p) {
		Record vo = map(p.s("vo"));
		List<Record> l = new ArrayList<>();
		for (Record h : s.homework.values()) {
			if (h.i("status") == 2 || vo.get("uId") != null && h.i("uId") != vo.i("uId")
					|| vo.get("cId") != null && h.i("cId") != vo.i("cId")
					|| vo.get("dicCode") != null && h.i("dicCode") != vo.i("dicCode")) continue;
			LocalDate d = LocalDateTime.ofInstant(java.time.Instant.ofEpochMilli((Long) h.get("createDate")), ZoneId.systemDefault()).toLocalDate();
			if (vo.get("starDate") != null && d.isBefore(LocalDate.parse(vo.s("starDate")))
					|| vo.get("endDate") != null && d.isAfter(LocalDate.parse(vo.s("endDate")))) continue;
			Record u = s.users.get(h.i("uId"));
			if (u != null) h.put("picAddr", u.s("picAddr"));
			l.add(h);
		}
		l.sort(Comparator.comparingInt((Record h) -> h.i("status")).thenComparing(h -> -(Long) h.get("createDate")));
		return ok("").with("voList", l);
	}

	private Object saveHomework(Record h, Record vo) {
		for (String k : new String[]{"cId", "uId", "dicCode"}) if (vo.get(k) != null) h.put(k, vo.i(k));
		for (String k : new String[]{"hTopic", "hText", "description", "operator"}) if (vo.get(k) != null) h.put(k, vo.s(k));
		if (vo.get("attachmentInfo") != null) {
			List<Record> atts = new ArrayList<>();
			for (Object o : list(vo.get("attachmentInfo"))) atts.add(attachment(map(o), h.i("cId"), h.i("id")));
			h.put("attachmentInfo", atts);
		}
		Record u = s.users.get(h.i("uId"));
		if (u == null) return fail("教师不存在");
		h.with("teacherName", u.s("nickName"), "picAddr", u.s("picAddr"), "updateDate", now());
		h.putIfAbsent("attachmentInfo", new ArrayList<Record>());
		s.homework.put(h.i("id"), h);
		return ok("保存成功");
	}

	private Record attachment(Record a, int cId, int rId) {
		long t = now();
		Record r = new Record().with("id", s.nextId(), "aceAddr", a.s("aceAddr"), "aceType", a.i("aceType"), "aceName", a.s("aceName"),
				"createDate", t, "operator", a.get("operator") == null ? "" : a.s("operator"),
				"description", a.get("description") == null ? "" : a.s("description"), "sId", a.i("sId"),
				"cId", cId, "rId", rId, "tSort", a.i("tSort"), "updateDate", t, "status", 1, "useType", a.i("useType"));
		return r;
	}

	// ---- friends ----
	private Object friends(Params p) {
		Record me = s.user(p.s("userName"));
		List<Record> l = new ArrayList<>();
		for (Record r : s.relas) {
			Record f = s.user(r.s("friendName"));
			if (me != null && f != null && r.is("userName", me.s("userName"))) l.add(relaObj(me, f, r));
		}
		return (l.isEmpty() ? fail("没有好友") : ok("")).with("userRelaArray", l);
	}

	private Object lookup(Params p) {
		Record f = s.user(p.s("userName"));
		if (f == null || !p.has("schoolId") || f.i("schoolId") != p.i("schoolId")) return fail("用户不在同一所学校");
		return ok("").with("userRelaObj", relaObj(null, f, null).with("userPwd", f.s("userPwd")));
	}

	private Object addFriend(Params p) {
		Record me = s.user(p.s("userName")), f = s.user(p.s("friendName"));
		if (me == null || f == null || me == f) return fail("用户不存在");
		for (Record[] pair : new Record[][]{{me, f}, {f, me}}) {
			if (rela(pair[0].s("userName"), pair[1].s("userName")) != null) continue;
			long t = now();
			s.relas.add(new Record().with("id", s.nextId(), "userName", pair[0].s("userName"), "friendName", pair[1].s("userName"),
					"remark", null, "createDate", t, "updateDate", t));
		}
		return ok("添加成功").with("userRelaObj", relaObj(me, f, rela(me.s("userName"), f.s("userName"))));
	}

	private Record rela(String userName, String friendName) {
		for (Record r : s.relas) if (pairOf(r, userName, friendName)) return r;
		return null;
	}

	private static boolean pairOf(Record r, String userName, String friendName) {
		return r.is("userName", userName) && r.is("friendName", friendName);
	}

	/** A relation as the app reads it: the friend's profile, with my remark as nickName. */
	private Record relaObj(Record me, Record f, Record r) {
		Record c = classOf(f);
		String remark = r == null ? null : r.s("remark");
		return new Record().with("id", r == null ? f.get("userId") : r.get("id"), "num", userNum(f),
				"userName", me == null ? f.s("userName") : me.s("userName"), "friendName", f.s("userName"),
				"userId", f.get("userId"), "friendType", teacher(f) ? 0 : 1, "userType", teacher(me == null ? f : me) ? 0 : 1,
				"sex", sex(f), "phone", f.s("mobilePhone"), "schoolId", f.get("schoolId"),
				"classId", c == null ? null : c.get("id"), "schoolName", f.s("schoolName"), "className", c == null ? "" : c.s("cName"),
				"nickName", remark != null ? remark : f.s("nickName"), "origNickName", f.s("nickName"),
				"childName", f.s("childName"), "picAddr", f.s("picAddr"), "description", f.s("description"),
				"operator", f.s("operator"), "createDate", r == null ? f.get("createDate") : r.get("createDate"),
				"updateDate", r == null ? f.get("updateDate") : r.get("updateDate"), "status", 1);
	}

	// ---- missing-child notices ----
	private Object addMissing(Params p) {
		Record in = new Record();
		in.putAll(p);
		if (p.has("vo")) in.putAll(map(p.s("vo")));
		if (in.get("userName") == null || in.s("userName").isEmpty()) return fail("姓名不能为空");
		long t = now();
		int id = s.nextId();
		Record m = new Record().with("id", id, "userName", in.s("userName"), "sex", in.i("sex"), "birthday", date(in.get("birthday")),
				"age", in.i("age"), "aceId", in.i("aceId"), "missDate", date(in.get("missDate")),
				"publisherType", in.i("publisherType"), "publisherId", in.i("publisherId"), "sort", 0, "status", 1,
				"createDate", t, "updateDate", t);
		for (String k : new String[]{"provinceCode", "cityCode", "areaCode", "areaName", "missLocation", "missReason",
				"contactPerson", "contactPhone", "description", "operator"})
			m.put(k, in.get(k) == null ? "" : in.s(k));
		List<Record> atts = new ArrayList<>();
		if (in.get("attachmentInfo") instanceof List)
			for (Object o : list(in.get("attachmentInfo"))) atts.add(attachment(map(o), 0, id));
		else if (in.get("aceAddr") != null) atts.add(attachment(in, 0, id));
		m.put("attachmentInfo", atts);
		s.missing.put(id, m);
		return ok("发布成功").with("missingObj", m);
	}

	private Object missingList(java.util.function.Predicate<Record> f) {
		List<Record> l = new ArrayList<>();
		for (Record m : s.missing.values()) if (m.i("status") == 1 && f.test(m)) l.add(0, m);
		return ok("").with("missingInfo", l);
	}

	private static long date(Object v) {
		if (v == null || v.toString().isEmpty()) return 0;
		String d = v.toString();
		if (d.matches("\\d+")) return Long.parseLong(d);
		String iso = d.replace(' ', 'T') + (d.length() == 16 ? ":00" : "");
		LocalDateTime t = d.length() <= 10 ? LocalDate.parse(d).atStartOfDay() : LocalDateTime.parse(iso);
		return t.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
	}

	// ---- user views ----
	private Record userObj(Record u) {
		Record m = base(u);
		List<Record> rel = new ArrayList<>(), teachers = new ArrayList<>(), grp = new ArrayList<>();
		for (Record r : s.relas) {
			Record f = s.user(r.s("friendName"));
			if (f != null && r.is("userName", u.s("userName"))) rel.add(relaObj(u, f, r));
		}
		if (teacher(u) && u.s("userName").endsWith("000"))
			for (Record t : s.users.values())
				if (teacher(t) && t.i("status") == 1 && t.i("schoolId") == u.i("schoolId")) teachers.add(base(t));
		for (Record g : s.groups.values()) {
			List<Record> ms = membersOf(g);
			StringBuilder names = new StringBuilder();
			boolean in = false;
			for (Record x : ms) {
				names.append(names.length() > 0 ? "," : "").append(x.s("member"));
				in |= x.is("member", u.s("userName"));
			}
			if (!in) continue;
			Record r = new Record();
			r.putAll(g);
			r.with("gId", g.get("id"), "goupname", g.get("groupName"), "groupnickname", g.get("groupNickName"),
					"ownername", g.get("ownerName"), "members", names.toString());
			grp.add(r);
		}
		return m.with("userRelaArray", rel, "teacherList", teachers, "roleList", new ArrayList<Record>(), "groupArray", grp);
	}

	private Record person(Record u) {
		String cs = u.s("coursesId");
		String first = cs.split(",")[0].trim();
		return base(u).with("coursesId", first.matches("\\d+") ? Integer.valueOf(first) : null,
				"teacherList", new ArrayList<Record>(), "userRelaArray", new ArrayList<Record>(),
				"roleList", new ArrayList<Record>(), "groupArray", new ArrayList<Record>());
	}

	/** The fields common to UserObj, Teacher and PersonInfo. */
	private Record base(Record u) {
		Record c = classOf(u);
		boolean admin = teacher(u) && u.s("userName").endsWith("000");
		boolean head = false;
		for (Record k : s.classes.values()) head |= k.i("tId") == u.i("userId");
		List<Record> courses = new ArrayList<>();
		for (String code : u.s("coursesId").split(",")) {
			Record d = dic("courses", code.trim());
			if (d != null) courses.add(new Record().with("id", Integer.valueOf(d.s("dicCode")), "dicCode", d.s("dicCode"),
					"dicName", d.s("dicName"), "sId", u.s("schoolId"), "tId", u.s("userId"), "cId", "", "kNum", ""));
		}
		return new Record().with("userId", u.get("userId"), "id", u.get("userId"), "userName", u.s("userName"),
				"nickName", u.s("nickName"), "userNum", userNum(u), "aceId", u.s("attachmentId"), "aceAddr", u.s("picAddr"),
				"coursesId", u.s("coursesId"), "picAddr", u.s("picAddr"), "parentType", u.s("parentType"),
				"operator", u.s("operator"), "schoolId", u.get("schoolId"), "schoolName", u.s("schoolName"),
				"classId", c == null ? null : c.get("id"), "className", c == null ? "" : c.s("cName"),
				"childName", u.s("childName"), "sex", u.s("sex"), "userPwd", u.s("userPwd"), "mobilePhone", u.s("mobilePhone"),
				"telePhone", u.s("telePhone"), "remoteUserName", u.s("userName"), "remotePwd", u.s("userPwd"),
				"remoteNickName", u.s("nickName"), "attachmentId", u.s("attachmentId"), "description", u.s("description"),
				"roleid", admin ? "2" : teacher(u) ? "3" : "4", "roleName", admin ? "学校管理员" : teacher(u) ? "教师" : "家长",
				"createDate", u.get("createDate"), "updateDate", u.get("updateDate"), "sort", 0, "status", u.get("status"),
				"isTeacher", teacher(u), "isSuperAdmin", false, "superAdmin", false, "schoolAdmin", admin,
				"classAdmin", head, "courseArray", courses);
	}

	// ---- lookups ----
	private static boolean teacher(Record u) {
		return Boolean.TRUE.equals(u.get("isTeacher"));
	}

	private static String userNum(Record u) {
		String n = u.s("userName");
		return teacher(u) ? n.substring(n.length() - 3) : "";
	}

	private static int sex(Record u) {
		return "1".equals(u.s("sex")) ? 1 : 0;
	}

	private Record byPhone(String phone, boolean isTeacher) {
		if (phone == null || phone.isEmpty()) return null;
		for (Record u : s.users.values())
			if (u.i("status") == 1 && u.is("mobilePhone", phone) && teacher(u) == isTeacher) return u;
		return null;
	}

	private Record dic(String type, String code) {
		for (Record d : s.dics) if (d.is("dicType", type) && d.is("dicCode", code)) return d;
		return null;
	}

	private Record groupOfClass(int classId) {
		for (Record g : s.groups.values()) if (g.i("classesId") == classId) return g;
		return null;
	}

	private List<Record> membersOf(Record g) {
		List<Record> l = new ArrayList<>();
		for (Record m : s.members) if (m.is("groupid", g.s("groupId"))) l.add(m);
		return l;
	}

	/** The classes whose group holds the user, then those the user heads. */
	private List<Record> classesOf(Record u) {
		Set<Record> l = new LinkedHashSet<>();
		for (Record m : s.members)
			if (m.is("member", u.s("userName")) && s.classes.containsKey(m.i("cId"))) l.add(s.classes.get(m.i("cId")));
		for (Record c : s.classes.values()) if (c.i("tId") == u.i("userId")) l.add(c);
		return new ArrayList<>(l);
	}

	private Record classOf(Record u) {
		List<Record> l = classesOf(u);
		return l.isEmpty() ? null : l.get(0);
	}

	private Record classList(java.util.function.Predicate<Record> f) {
		List<Record> l = new ArrayList<>();
		for (Record c : s.classes.values()) if (f.test(c)) l.add(c);
		return ok("").with("classObj", l);
	}

	private static void copy(Params p, Record to, String... keys) {
		for (String k : keys) if (p.get(k) != null) to.put(k, p.get(k));
	}

	private static Record map(Object o) {
		Object v = o instanceof String ? Json.read((String) o) : o;
		Record r = new Record();
		if (v instanceof Map) for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) r.put(e.getKey().toString(), e.getValue());
		else throw new IllegalArgumentException("not a JSON object");
		return r;
	}

	private static List<?> list(Object o) {
		return o instanceof List ? (List<?>) o : new ArrayList<>();
	}
}
