/*
 * Contact record that carries a friend between Android components as a Parcelable: writeToParcel
 * flattens the sixteen strings and then the eight ints in a fixed order, and CREATOR rebuilds a
 * User by reading them back in that same order. The no-argument constructor and the setters are
 * used to fill a record field by field. The contact list reads the name fields in turn to choose
 * the shown name, and passes a whole User in an Intent extra to the details screen.
 */
package com.dorderex.communicate.domain;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A contact row of the local table user: the chat id (username) and its nick, the list's section letter
 * (header), the unread count shown for it, and the friend fields the school server sends. Int fields are -1
 * until set. userName is the login name and is a property of its own, apart from the chat id username.
 */
public class User implements Parcelable {
	private String username;
	private String nick;
	private String header;
	private String avatar;
	/**
	 * Public as well as having accessors; the contact list reads this field directly as its last
	 * fallback for the shown name.
	 */
	public String userName;
	private String userPwd;
	private String nickName;
	private String origNickName;
	private String phone;
	private String picAddr;
	private String schoolName;
	private String className;
	private String childName;
	private String friendName;
	private String num;
	/**
	 * Has a getter but no setter, so inside this class only createFromParcel ever assigns it, yet
	 * it still takes part in the parcel round trip.
	 */
	private String contactSortLetters;
	private int id = -1;
	private int userId = -1;
	private int schoolId = -1;
	private int classId = -1;
	private int sex = -1;
	private int friendType = -1;
	private int userType = -1;
	/**
	 * Starts at 0 rather than -1; the contact list draws a badge only when this count is above
	 * zero.
	 */
	private int unreadMsgCount;

	public User() {
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public String getHeader() {
		return header;
	}

	public void setHeader(String header) {
		this.header = header;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserPwd() {
		return userPwd;
	}

	public void setUserPwd(String userPwd) {
		this.userPwd = userPwd;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getOrigNickName() {
		return origNickName;
	}

	public void setOrigNickName(String origNickName) {
		this.origNickName = origNickName;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getPicAddr() {
		return picAddr;
	}

	public void setPicAddr(String picAddr) {
		this.picAddr = picAddr;
	}

	public String getSchoolName() {
		return schoolName;
	}

	public void setSchoolName(String schoolName) {
		this.schoolName = schoolName;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getChildName() {
		return childName;
	}

	public void setChildName(String childName) {
		this.childName = childName;
	}

	public String getFriendName() {
		return friendName;
	}

	public void setFriendName(String friendName) {
		this.friendName = friendName;
	}

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public String getContactSortLetters() {
		return contactSortLetters;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public int getSchoolId() {
		return schoolId;
	}

	public void setSchoolId(int schoolId) {
		this.schoolId = schoolId;
	}

	public int getClassId() {
		return classId;
	}

	public void setClassId(int classId) {
		this.classId = classId;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public int getFriendType() {
		return friendType;
	}

	public void setFriendType(int friendType) {
		this.friendType = friendType;
	}

	public int getUserType() {
		return userType;
	}

	public void setUserType(int userType) {
		this.userType = userType;
	}

	public int getUnreadMsgCount() {
		return unreadMsgCount;
	}

	public void setUnreadMsgCount(int unreadMsgCount) {
		this.unreadMsgCount = unreadMsgCount;
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so no content flags are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Parcel values carry no names, only positions, so this write order has to match the read
		// order in createFromParcel exactly; adding or moving a field on one side only would shift
		// every later value, for example swapping userId and schoolId here would load the school
		// id into userId.
		dest.writeString(username);
		dest.writeString(nick);
		dest.writeString(header);
		dest.writeString(avatar);
		dest.writeString(userName);
		dest.writeString(userPwd);
		dest.writeString(nickName);
		dest.writeString(origNickName);
		dest.writeString(phone);
		dest.writeString(picAddr);
		dest.writeString(schoolName);
		dest.writeString(className);
		dest.writeString(childName);
		dest.writeString(friendName);
		dest.writeString(num);
		dest.writeString(contactSortLetters);
		// Ints come after all sixteen strings; an unset -1 is written as -1 and read back as -1,
		// so the unset mark survives the trip.
		dest.writeInt(id);
		dest.writeInt(userId);
		dest.writeInt(schoolId);
		dest.writeInt(classId);
		dest.writeInt(sex);
		dest.writeInt(friendType);
		dest.writeInt(userType);
		dest.writeInt(unreadMsgCount);
	}

	public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator<User>() {
		@Override
		public User createFromParcel(Parcel in) {
			// Starts from the no-argument constructor, whose -1 defaults are then overwritten by
			// the reads below; fields are assigned directly, which is how contactSortLetters,
			// lacking a setter, is restored.
			User user = new User();
			user.username = in.readString();
			user.nick = in.readString();
			user.header = in.readString();
			user.avatar = in.readString();
			user.userName = in.readString();
			user.userPwd = in.readString();
			user.nickName = in.readString();
			user.origNickName = in.readString();
			user.phone = in.readString();
			user.picAddr = in.readString();
			user.schoolName = in.readString();
			user.className = in.readString();
			user.childName = in.readString();
			user.friendName = in.readString();
			user.num = in.readString();
			user.contactSortLetters = in.readString();
			user.id = in.readInt();
			user.userId = in.readInt();
			user.schoolId = in.readInt();
			user.classId = in.readInt();
			user.sex = in.readInt();
			user.friendType = in.readInt();
			user.userType = in.readInt();
			user.unreadMsgCount = in.readInt();
			return user;
		}

		@Override
		public User[] newArray(int size) {
			// Plain array for the framework to fill; every slot starts null.
			return new User[size];
		}
	};
}
