/*
 * Stores contacts, friend and group invite messages, and two "$"-joined preference lists in a
 * local SQLite database reached through a DbOpenHelper. One shared instance is built eagerly, and
 * onInit must run before any method other than closeDB, because the rest all use dbHelper without
 * a null check. Contacts are written from User objects with unset fields (null, or -1 for numbers)
 * left out, and they are read back with an index letter computed from a name. Invite rows live in
 * new_friends_msgs: personal ones are matched by username or num with a null groupid, and group
 * ones by the exact username and groupid pair. Most methods lock on the shared instance;
 * getCurrentUserInfo and the exist checks take no lock of their own.
 */
package com.dorderex.communicate.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.easemob.util.HanziToPinyin;
import com.dorderex.communicate.domain.InviteMessage;
import com.dorderex.communicate.domain.InviteMessage.InviteMesageStatus;
import com.dorderex.communicate.domain.User;
import com.dorderex.communicate.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DBManager {
	/**
	 * Stays null until onInit runs. Every method except closeDB dereferences it directly, so
	 * calling them before onInit throws a NullPointerException.
	 */
	private DbOpenHelper dbHelper;
	/**
	 * Created when the class loads, so getInstance never returns null, but the instance is not
	 * usable until onInit has been called.
	 */
	private static DBManager dbMgr = new DBManager();

	/**
	 * Package-private, so only code in this package can bind the helper. A later call replaces the
	 * helper with whatever DbOpenHelper.getInstance returns for the new context.
	 */
	void onInit(Context context) {
		dbHelper = DbOpenHelper.getInstance(context);
	}

	public static synchronized DBManager getInstance() {
		return dbMgr;
	}

	/**
	 * 保存好友list
	 * 
	 * @param contactList
	 */
	synchronized public void saveContactList(List<User> contactList) {
		// Empties the user table before writing, so the list given becomes the complete stored
		// contact set; an empty list leaves no contacts. Entries that are null or have a null or
		// empty username are skipped silently.
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db.isOpen()) {
			db.delete("user", null, null);
			for (User user : contactList) {
				if (user == null || user.getUsername() == null
						|| user.getUsername().equals("")) {
					continue;
				}
				ContentValues values = new ContentValues();
				values.put("username", user.getUsername());
				// Only fields that are set are put. Strings that are null and numbers equal to -1
				// are omitted, so those columns take whatever the table schema gives an absent
				// value.
				if (user.getNick() != null)
					values.put("nick", user.getNick());
				if (user.getAvatar() != null)
					values.put("avatar", user.getAvatar());
				if (user.getChildName() != null) {
					values.put("childName",
							user.getChildName());
				}
				if (user.getClassId() != -1) {
					values.put("classId", user.getClassId());
				}
				if (user.getClassName() != null) {
					values.put("className",
							user.getClassName());
				}
				if (user.getFriendName() != null) {
					values.put("friendName",
							user.getFriendName());
				}
				if (user.getFriendType() != -1) {
					values.put("friendType",
							user.getFriendType());
				}
				if (user.getNum() != null) {
					values.put("num", user.getNum());
				}
				if (user.getOrigNickName() != null) {
					values.put("origNickName",
							user.getOrigNickName());
				}
				if (user.getPicAddr() != null) {
					values.put("picAddr", user.getPicAddr());
				}
				if (user.getSchoolId() != -1) {
					values.put("schoolId",
							user.getSchoolId());
				}
				if (user.getSchoolName() != null) {
					values.put("schoolName",
							user.getSchoolName());
				}
				if (user.getSex() != -1) {
					values.put("sex", user.getSex());
				}
				if (user.getUserId() != -1) {
					values.put("userId", user.getUserId());
				}
				if (user.getId() != -1) {
					values.put("id", user.getId());
				}
				if (user.getUserType() != -1) {
					values.put("userType", user.getUserType());
				}
				if (user.getNickName() != null) {
					values.put("nickName", user.getNickName());
				}
				if (user.getPhone() != null) {
					values.put("phone", user.getPhone());
				}
				// replace removes any existing row that breaks a uniqueness constraint before it
				// inserts. Because the table was just cleared, only a duplicate inside the same
				// list can trigger this, and the later entry is the one kept.
				db.replace("user", null, values);
			}

		}
	}

	/**
	 * 获取当前用户的信息
	 * 
	 * @param userName
	 * @return
	 */
	public User getCurrentUserInfo(String userName) {
		// Stays null if no row matches, if the database is not open, or if an exception is thrown
		// before the User is created. The catch swallows every exception.
		User user = null;
		Cursor cursor = null;
		try {
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			if (db.isOpen()) {
				String sql = "select * from user where username = ?";
				cursor = db.rawQuery(sql,
						new String[] { String.valueOf(userName) });
				if (cursor.moveToFirst()) {
					user = new User();
					String username = cursor.getString(cursor
							.getColumnIndex("username"));
					user.setUsername(username);
					String nick = cursor.getString(cursor
							.getColumnIndex("nick"));
					user.setNick(nick);
					String avatar = cursor.getString(cursor
							.getColumnIndex("avatar"));
					user.setAvatar(avatar);
					String childName = cursor.getString(cursor
							.getColumnIndex("childName"));
					user.setChildName(childName);
					int classId = cursor.getInt(cursor
							.getColumnIndex("classId"));
					user.setClassId(classId);
					String className = cursor.getString(cursor
							.getColumnIndex("className"));
					user.setClassName(className);
					String friendName = cursor.getString(cursor
							.getColumnIndex("friendName"));
					user.setFriendName(friendName);
					int friendType = cursor.getInt(cursor
							.getColumnIndex("friendType"));
					user.setFriendType(friendType);
					String num = cursor.getString(cursor
							.getColumnIndex("num"));
					user.setNum(num);
					String origNickName = cursor.getString(cursor
							.getColumnIndex("origNickName"));
					user.setOrigNickName(origNickName);
					String picAddr = cursor.getString(cursor
							.getColumnIndex("picAddr"));
					user.setPicAddr(picAddr);
					int schoolId = cursor.getInt(cursor
							.getColumnIndex("schoolId"));
					user.setSchoolId(schoolId);
					String schoolName = cursor
							.getString(cursor
									.getColumnIndex("schoolName"));
					user.setSchoolName(schoolName);
					int sex = cursor.getInt(cursor
							.getColumnIndex("sex"));
					user.setSex(sex);
					int userId = cursor.getInt(cursor
							.getColumnIndex("userId"));
					user.setUserId(userId);
					int id = cursor.getInt(cursor
							.getColumnIndex("id"));
					user.setId(id);
					int userType = cursor.getInt(cursor
							.getColumnIndex("userType"));
					user.setUserType(userType);
					String nickName = cursor.getString(cursor
							.getColumnIndex("nickName"));
					user.setNickName(nickName);
					String phone = cursor.getString(cursor
							.getColumnIndex("phone"));
					user.setPhone(phone);

					// 获取User的首字母
					String headerName = "";
					if (!TextUtils.isEmpty(user.getNick())) {
						headerName = user.getNick();
					} else {
						headerName = user.getOrigNickName();
					}
					if (username.equals("item_new_friends")
							|| username.equals("item_groups")) {
						user.setHeader("");
					} else if (Character.isDigit(headerName.charAt(0))) {
						user.setHeader("#");
					} else {
						// Converts only the first character, then keeps the first letter of the
						// first token's target in upper case. For example, a target starting with
						// "m" gives the header "M".
						ArrayList<HanziToPinyin.Token> tokens = HanziToPinyin.getInstance()
								.get(headerName.substring(0, 1));
						user.setHeader(tokens.get(0).target.substring(0, 1).toUpperCase());
						// A first letter outside a to z, such as a digit or punctuation mark left
						// in the token target, is replaced with "#" so that all such contacts sort
						// under one bucket.
						char header = user.getHeader().toLowerCase().charAt(0);
						if (header < 'a' || header > 'z') {
							user.setHeader("#");
						}
					}
					return user;
				}
			}
		} catch (Exception e) {

		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return user;

	}

	/**
	 * Returns every stored contact keyed by username. An unopened database gives an empty map
	 * rather than null.
	 */
	synchronized public Map<String, User> getContactList() {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Map<String, User> users = new HashMap<String, User>();
		if (db.isOpen()) {
			String sql = "select * from user";
			Cursor cursor = db.rawQuery(sql, null);
			while (cursor.moveToNext()) {
				User user = new User();
				String username = cursor.getString(cursor
						.getColumnIndex("username"));
				// A row with a NULL username has nothing to key it in the map, so it is dropped.
				if (username == null) {
					continue;
				}
				user.setUsername(username);
				String nick = cursor.getString(cursor
						.getColumnIndex("nick"));
				user.setNick(nick);
				String avatar = cursor.getString(cursor
						.getColumnIndex("avatar"));
				user.setAvatar(avatar);
				String childName = cursor.getString(cursor
						.getColumnIndex("childName"));
				user.setChildName(childName);
				int classId = cursor.getInt(cursor
						.getColumnIndex("classId"));
				user.setClassId(classId);
				String className = cursor.getString(cursor
						.getColumnIndex("className"));
				user.setClassName(className);
				String friendName = cursor.getString(cursor
						.getColumnIndex("friendName"));
				user.setFriendName(friendName);
				int friendType = cursor.getInt(cursor
						.getColumnIndex("friendType"));
				user.setFriendType(friendType);
				String num = cursor.getString(cursor
						.getColumnIndex("num"));
				user.setNum(num);
				String origNickName = cursor.getString(cursor
						.getColumnIndex("origNickName"));
				user.setOrigNickName(origNickName);
				String picAddr = cursor.getString(cursor
						.getColumnIndex("picAddr"));
				user.setPicAddr(picAddr);
				int schoolId = cursor.getInt(cursor
						.getColumnIndex("schoolId"));
				user.setSchoolId(schoolId);
				String schoolName = cursor.getString(cursor
						.getColumnIndex("schoolName"));
				user.setSchoolName(schoolName);
				int sex = cursor.getInt(cursor
						.getColumnIndex("sex"));
				user.setSex(sex);
				int userId = cursor.getInt(cursor
						.getColumnIndex("userId"));
				user.setUserId(userId);
				int id = cursor.getInt(cursor
						.getColumnIndex("id"));
				user.setId(id);
				int userType = cursor.getInt(cursor
						.getColumnIndex("userType"));
				user.setUserType(userType);
				String nickName = cursor.getString(cursor
						.getColumnIndex("nickName"));
				user.setNickName(nickName);
				String phone = cursor.getString(cursor
						.getColumnIndex("phone"));
				user.setPhone(phone);

				// 获取User的首字母
				String headerName = "";
				// Here nickName is preferred and origNickName is the fallback. The empty check
				// further down guards charAt when both are empty or null.
				if (!TextUtils.isEmpty(user.getNickName())) {
					headerName = user.getNickName();
				} else {
					headerName = user.getOrigNickName();
				}
				// These three placeholder usernames get an empty header instead of a letter or
				// "#".
				if (username.equals("item_new_friends")
						|| username.equals("item_groups")
						|| username.equals("item_chatroom")) {
					user.setHeader("");
				} else if (TextUtils.isEmpty(headerName) || Character.isDigit(headerName.charAt(0))) {
					user.setHeader("#");
				} else {
					ArrayList<HanziToPinyin.Token> tokens = HanziToPinyin.getInstance().get(
							headerName.substring(0, 1));
					user.setHeader(tokens.get(0).target.substring(0, 1).toUpperCase());
					char header = user.getHeader().toLowerCase().charAt(0);
					if (header < 'a' || header > 'z') {
						user.setHeader("#");
					}
				}
				// If two rows share a username, the later one read overwrites the earlier one in
				// the map.
				users.put(username, user);
			}
			cursor.close();
		}
		return users;
	}

	/**
	 * 删除一个联系人
	 * 
	 * @param username
	 */
	synchronized public void deleteContact(String username) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db.isOpen()) {
			// The same value is matched against both username and num, so one call can delete
			// several rows. The number removed is only logged, not returned.
			int del_count = db.delete("user", "username = ? or num = ? ",
					new String[] { username, username });
			Logger.e(DBManager.class,"删除结果+ "+del_count);
		}
	}

	/**
	 * Changes only the nickName column. If no row has that username, the update affects nothing
	 * and reports nothing.
	 */
	synchronized public void updateUserNickName(String nickName, String username) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db.isOpen()) {
			ContentValues values = new ContentValues();
			values.put("nickName", nickName);
			db.update("user", values, " username = ? ", new String[]{username});
		}
	}
	
	/**
	 * Unlike the save methods, all five columns are written unconditionally. A null field
	 * therefore overwrites the stored value with NULL, and a sex of -1 is stored as -1.
	 */
	synchronized public void updateUserInfo(User user) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db.isOpen()) {
			ContentValues values = new ContentValues();
			values.put("origNickName", user.getOrigNickName());
			values.put("childName", user.getChildName());
			values.put("phone", user.getPhone());
			values.put("picAddr", user.getPicAddr());
			values.put("sex", user.getSex());
			db.update("user", values, " username = ? ", new String[]{user.getUsername()});
		}
	}

	/**
	 * Returns -1 when the username is null or empty, when a row with that username already exists,
	 * or when the database is not open. Otherwise it returns the row id from replace, which is -1
	 * if the write fails. An existing contact is never overwritten here.
	 */
	synchronized public long saveContact(User user) {
		if (user == null || user.getUsername() == null
				|| user.getUsername().equals("")) {
			return -1;
		}
		// existUserInfo takes no lock itself, but this method holds the instance lock, so the
		// other locked writers cannot insert the same username between the check and the write.
		if (existUserInfo(user.getUsername())) {
			return -1;
		}
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("username", user.getUsername());
		if (user.getNick() != null)
			values.put("nick", user.getNick());
		if (user.getAvatar() != null)
			values.put("avatar", user.getAvatar());
		if (user.getChildName() != null) {
			values.put("childName", user.getChildName());
		}
		if (user.getClassId() != -1) {
			values.put("classId", user.getClassId());
		}
		if (user.getClassName() != null) {
			values.put("className", user.getClassName());
		}
		if (user.getFriendName() != null) {
			values.put("friendName", user.getFriendName());
		}
		if (user.getFriendType() != -1) {
			values.put("friendType", user.getFriendType());
		}
		if (user.getNum() != null) {
			values.put("num", user.getNum());
		}
		if (user.getOrigNickName() != null) {
			values.put("origNickName",
					user.getOrigNickName());
		}
		if (user.getPicAddr() != null) {
			values.put("picAddr", user.getPicAddr());
		}
		if (user.getSchoolId() != -1) {
			values.put("schoolId", user.getSchoolId());
		}
		if (user.getSchoolName() != null) {
			values.put("schoolName", user.getSchoolName());
		}
		if (user.getSex() != -1) {
			values.put("sex", user.getSex());
		}
		if (user.getUserId() != -1) {
			values.put("userId", user.getUserId());
		}
		if (user.getId() != -1) {
			values.put("id", user.getId());
		}
		if (user.getUserType() != -1) {
			values.put("userType", user.getUserType());
		}
		if (user.getNickName() != null) {
			values.put("nickName", user.getNickName());
		}
		if (user.getPhone() != null) {
			values.put("phone", user.getPhone());
		}
		if (db.isOpen()) {
			return db.replace("user", null, values);
		}

		return -1;
	}

	/**
	 * The blocked group ids are kept as one "$"-joined string in the disabled_groups column of
	 * pref.
	 */
	public void setDisabledGroups(List<String> groups) {
		setList("disabled_groups", groups);
	}

	public List<String> getDisabledGroups() {
		return getList("disabled_groups");
	}

	public void setDisabledIds(List<String> ids) {
		setList("disabled_ids", ids);
	}

	public List<String> getDisabledIds() {
		return getList("disabled_ids");
	}

	/**
	 * Builds "a$b$" from ["a","b"]; every entry is followed by a "$". Entries must not contain "$"
	 * themselves, or getList will split them apart. A null list throws before the database is
	 * opened.
	 */
	synchronized private void setList(String column, List<String> strList) {
		StringBuilder strBuilder = new StringBuilder();

		for (String hxid : strList) {
			strBuilder.append(hxid).append("$");
		}
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db.isOpen()) {
			ContentValues values = new ContentValues();
			values.put(column, strBuilder.toString());
			// With no where clause, every pref row receives the string. If pref has no row,
			// nothing is stored and getList will later return null.
			db.update("pref", values, null, null);
		}
	}

	synchronized private List<String> getList(String column) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// The column name is concatenated into the SQL. In this class only setList and getList's
		// callers pass it, and they pass just the two fixed names.
		Cursor cursor = db.rawQuery("select " + column + " from pref", null);
		// No pref row, or a NULL or empty stored string, gives null rather than an empty list.
		if (cursor.moveToFirst()) {
			String strVal = cursor.getString(0);
			if (strVal == null || strVal.equals("")) {
				cursor.close();
				return null;
			}
			cursor.close();
			// entries are joined with a literal '$' by setList
			String[] array = strVal.split("\\$");
			// This catches the case where every piece is empty. A list of one empty string is
			// stored as "$", which splits to a zero-length array, so the method returns null.
			if (array != null && array.length > 0) {
				List<String> list = new ArrayList<String>();
				for (String str : array) {
					list.add(str);
				}
				return list;
			}
		}
		cursor.close();
		return null;
	}

	synchronized public Integer saveMessage(InviteMessage message) {
		// Any personal invite from the same sender (matched on username or num, with a null
		// groupid) makes this return -1 without writing. The earliest stored invite is therefore
		// kept, and newer ones are dropped.
		if (existMessage(message.getFrom())) {
			return -1;
		}
		int id = -1;// 初始默认为-1
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db.isOpen()) {
			ContentValues values = new ContentValues();
			values.put("username",
					message.getFrom());
			values.put("groupid",
					message.getGroupId());
			values.put("groupname",
					message.getGroupName());
			values.put("reason",
					message.getReason());
			values.put("time",
					message.getTime());
			// The status is saved as its enum ordinal. Reordering the InviteMesageStatus constants
			// would change the meaning of rows already stored, and getMessagesList maps the
			// numbers back by ordinal.
			values.put("status",
					message.getStatus().ordinal());
			values.put("schoolId",
					message.getSchoolId());
			values.put("userType",
					message.getUserType());
			values.put("friendName",
					message.getFriendName());
			values.put("friendType",
					message.getFriendType());
			values.put("nickName",
					message.getNickName());
			values.put("operator",
					message.getOperator());
			values.put("updateDate",
					message.getUpdateDate());
			values.put("createDate",
					message.getCreateDate());
			values.put("description",
					message.getDescription());
			values.put("userId",
					message.getUserId());
			values.put("picAddr",
					message.getPicAddr());
			values.put("childName",
					message.getChildName());
			values.put("sex",
					message.getSex());
			values.put("num",
					message.getNum());
			values.put("phone",
					message.getPhone());
			values.put("schoolName",
					message.getSchoolName());
			values.put("classId",
					message.getClassId());
			values.put("className",
					message.getClassName());
			values.put("origNickName",
					message.getOrigNickName());
			db.insert("new_friends_msgs", null, values);
			// Reads the row id just assigned on this connection and narrows it to int. That id is
			// the value updateMessage expects as msgId.
			Cursor cursor = db.rawQuery(
					"select last_insert_rowid() from new_friends_msgs", null);
			if (cursor.moveToFirst()) {
				id = cursor.getInt(0);
			}
			cursor.close();
		}
		return id;
	}

	synchronized public Integer saveMessage(InviteMessage message,
			String groupId) {
		int id = -1;// 初始默认为-1
		// This overload keeps the newest invite for a pair: the older row is deleted, then the new
		// one is inserted. The check and delete use the groupId argument, but the inserted row
		// stores message.getGroupId(), so the older row is only replaced when the two match.
		if (existMessage(message.getFrom(), groupId)) {
			deleteMessage(message.getFrom(), groupId);
		}
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db.isOpen()) {
			ContentValues values = new ContentValues();
			values.put("username",
					message.getFrom());
			values.put("groupid",
					message.getGroupId());
			values.put("groupname",
					message.getGroupName());
			values.put("reason",
					message.getReason());
			values.put("time",
					message.getTime());
			values.put("status",
					message.getStatus().ordinal());
			values.put("schoolId",
					message.getSchoolId());
			values.put("userType",
					message.getUserType());
			values.put("friendName",
					message.getFriendName());
			values.put("friendType",
					message.getFriendType());
			values.put("nickName",
					message.getNickName());
			values.put("operator",
					message.getOperator());
			values.put("updateDate",
					message.getUpdateDate());
			values.put("createDate",
					message.getCreateDate());
			values.put("description",
					message.getDescription());
			values.put("userId",
					message.getUserId());
			values.put("picAddr",
					message.getPicAddr());
			values.put("childName",
					message.getChildName());
			values.put("sex",
					message.getSex());
			values.put("num",
					message.getNum());
			values.put("phone",
					message.getPhone());
			values.put("schoolName",
					message.getSchoolName());
			values.put("classId",
					message.getClassId());
			values.put("className",
					message.getClassName());
			values.put("origNickName",
					message.getOrigNickName());
			db.insert("new_friends_msgs", null, values);
			Cursor cursor = db.rawQuery(
					"select last_insert_rowid() from new_friends_msgs", null);
			if (cursor.moveToFirst()) {
				id = cursor.getInt(0);
			}
			cursor.close();
		}
		return id;
	}

	/**
	 * 更新msg消息状态
	 * 
	 * @param msgId
	 * @param values
	 */
	synchronized public void updateMessage(int msgId, ContentValues values) {
		// Callers choose the columns. To stay readable by getMessagesList, a status value must be
		// written as an InviteMesageStatus ordinal, and msgId must be the id returned by
		// saveMessage.
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db.isOpen()) {
			db.update("new_friends_msgs", values,
					"id = ?",
					new String[] { String.valueOf(msgId) });
		}
	}

	/**
	 * 获取msgs
	 * 
	 * @return
	 */
	synchronized public List<InviteMessage> getMessagesList() {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		List<InviteMessage> msgs = new ArrayList<InviteMessage>();
		if (db.isOpen()) {
			String sql = "select * from new_friends_msgs asc";
			Cursor cursor = db.rawQuery(sql, null);
			while (cursor.moveToNext()) {
				// Builds one InviteMessage per row. An unopened database yields an empty list.
				InviteMessage msg = new InviteMessage();
				int id = cursor
						.getInt(cursor
								.getColumnIndex("id"));
				msg.setId(id);
				String from = cursor.getString(cursor
						.getColumnIndex("username"));
				msg.setFrom(from);
				String groupid = cursor.getString(cursor
						.getColumnIndex("groupid"));
				msg.setGroupId(groupid);
				String groupname = cursor
						.getString(cursor
								.getColumnIndex("groupname"));
				msg.setGroupName(groupname);
				String reason = cursor.getString(cursor
						.getColumnIndex("reason"));
				msg.setReason(reason);
				long time = cursor.getLong(cursor
						.getColumnIndex("time"));
				msg.setTime(time);
				// The status number is read here but applied only after all other fields, where it
				// is mapped back to an enum constant.
				int status = cursor.getInt(cursor
						.getColumnIndex("status"));

				int schoolId = cursor
						.getInt(cursor
								.getColumnIndex("schoolId"));
				msg.setSchoolId(schoolId);
				int userType = cursor
						.getInt(cursor
								.getColumnIndex("userType"));
				msg.setUserType(userType);
				String friendName = cursor
						.getString(cursor
								.getColumnIndex("friendName"));
				msg.setFriendName(friendName);
				int friendType = cursor
						.getInt(cursor
								.getColumnIndex("friendType"));
				msg.setFriendType(friendType);
				String nickName = cursor
						.getString(cursor
								.getColumnIndex("nickName"));
				msg.setNickName(nickName);
				String operator = cursor
						.getString(cursor
								.getColumnIndex("operator"));
				msg.setOperator(operator);
				long updateDate = cursor
						.getLong(cursor
								.getColumnIndex("updateDate"));
				msg.setUpdateDate(updateDate);
				long createDate = cursor
						.getLong(cursor
								.getColumnIndex("createDate"));
				msg.setCreateDate(createDate);
				String description = cursor
						.getString(cursor
								.getColumnIndex("description"));
				msg.setDescription(description);
				int userId = cursor
						.getInt(cursor
								.getColumnIndex("userId"));
				msg.setUserId(userId);
				String picAddr = cursor
						.getString(cursor
								.getColumnIndex("picAddr"));
				msg.setPicAddr(picAddr);
				String childName = cursor
						.getString(cursor
								.getColumnIndex("childName"));
				msg.setChildName(childName);
				int sex = cursor.getInt(cursor
						.getColumnIndex("sex"));
				msg.setSex(sex);
				String num = cursor.getString(cursor
						.getColumnIndex("num"));
				msg.setNum(num);
				String phone = cursor.getString(cursor
						.getColumnIndex("phone"));
				msg.setPhone(phone);
				String schoolName = cursor
						.getString(cursor
								.getColumnIndex("schoolName"));
				msg.setSchoolName(schoolName);

				int classId = cursor.getInt(cursor
						.getColumnIndex("classId"));
				msg.setClassId(classId);

				String className = cursor
						.getString(cursor
								.getColumnIndex("className"));
				msg.setClassName(className);

				String origNickName = cursor
						.getString(cursor
								.getColumnIndex("origNickName"));
				msg.setOrigNickName(origNickName);

				// Compares the stored ordinal with six constants in turn. A number matching none
				// of them leaves the message's status at whatever InviteMessage starts with.
				if (status == InviteMesageStatus.BEINVITEED.ordinal()) {
					msg.setStatus(InviteMesageStatus.BEINVITEED);
				} else if (status == InviteMesageStatus.BEAGREED.ordinal()) {
					msg.setStatus(InviteMesageStatus.BEAGREED);
				} else if (status == InviteMesageStatus.BEREFUSED.ordinal()) {
					msg.setStatus(InviteMesageStatus.BEREFUSED);
				} else if (status == InviteMesageStatus.AGREED.ordinal()) {
					msg.setStatus(InviteMesageStatus.AGREED);
				} else if (status == InviteMesageStatus.REFUSED.ordinal()) {
					msg.setStatus(InviteMesageStatus.REFUSED);
				} else if (status == InviteMesageStatus.BEAPPLYED.ordinal()) {
					msg.setStatus(InviteMesageStatus.BEAPPLYED);
				}
				msgs.add(msg);
			}
			cursor.close();
		}
		return msgs;
	}

	/**
	 * 判断该userName是否已经存在 存在返回true
	 * 
	 * @param userName
	 * @return
	 */
	public boolean existMessage(String userName) {
		// Looks only at personal invites, meaning rows with a NULL groupid, and accepts a match on
		// either username or num. This mirrors the condition used by deleteMessage(String).
		boolean isExist = false;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db.isOpen()) {
			Cursor cursor = db.rawQuery("select * from new_friends_msgs where "
					+ " ( username = ? or num = ? ) and groupid is null ", new String[] { userName, userName });
			if (cursor.moveToFirst()) {
				isExist = true;
			}
			cursor.close();
		}
		return isExist;
	}

	// 判断是否用户信息存在
	public boolean existUserInfo(String userName) {
		// Matches on username only, unlike deleteContact, which also checks num. A null userName
		// is searched as the text "null".
		boolean isExist = false;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db.isOpen()) {
			Cursor cursor = db.rawQuery("select * from user where username = ? ",
					new String[] { String.valueOf(userName) });
			if (cursor.moveToFirst()) {
				isExist = true;
			}
			cursor.close();
		}
		return isExist;
	}

	/**
	 * 判断该userName,groupIndex是否已经存在 存在返回true
	 * 
	 * @param userName
	 * @param groupIndex
	 * @return
	 */
	public boolean existMessage(String userName, String groupIndex) {
		// Because "groupid = ?" never matches a NULL groupid, personal invites are never found
		// here, even for the same username.
		boolean isExist = false;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db.isOpen()) {
			Cursor cursor = db.rawQuery("select * from new_friends_msgs where "
					+ "username = ? and groupid = ? ",
					new String[] { String.valueOf(userName),
							String.valueOf(groupIndex) });
			if (cursor.moveToFirst()) {
				isExist = true;
			}
			cursor.close();
		}
		return isExist;
	}

	/**
	 * 按from删除非群组消息
	 * 
	 * @param from
	 */
	synchronized public void deleteMessage(String from) {
		// Removes every personal invite whose username or num equals from. Group invites from the
		// same sender are kept.
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db.isOpen()) {
			db.delete("new_friends_msgs",
					" ( username = ? or num = ? ) and groupid is null ", new String[] { from, from });
		}
	}

	/**
	 * 按userName，groupIndex删除消息
	 * 
	 * @param userName
	 * @param groupIndex
	 */
	synchronized public void deleteMessage(String userName, String groupIndex) {
		// Removes only rows with exactly this username and groupid. Both values go through
		// String.valueOf, so a null becomes the text "null".
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db.isOpen()) {
			db.delete("new_friends_msgs",
					"username = ? and groupid = ? ",
					new String[] { String.valueOf(userName),
							String.valueOf(groupIndex) });
		}
	}

	/**
	 * The null check lets this run safely before onInit. Any other method called after it works
	 * with the helper again, and what that does depends on DbOpenHelper.
	 */
	public synchronized void closeDB() {
		if (dbHelper != null) {
			dbHelper.closeDB();
		}

	}
}
