/*
 * Plain data holder for one invitation record, with a no-argument constructor and one getter and
 * setter per field, none of which checks or converts its value, so null and any number are stored
 * as given. It is Serializable, so a whole record can travel in an Intent extra or a Bundle. The
 * int and long fields start at 0 and status starts at null until a setter is called, so readers
 * cannot tell an unset number from a real 0.
 */
package com.dorderex.communicate.domain;

import java.io.Serializable;

/**
 * A friend request or group application, a row of the local table new_friends_msgs: who sent it (from), the
 * group it concerns (null for a friend request), its reason and status, and the sender's details from the
 * school server.
 */
public class InviteMessage implements Serializable {

	/** The stored value is the ordinal, so the order must not change. */
	public enum InviteMesageStatus {
		/** a friend request to me */
		BEINVITEED,
		/** my request was refused */
		BEREFUSED,
		/** my request was accepted */
		BEAGREED,
		/** an application to join my group */
		BEAPPLYED,
		/** I accepted */
		AGREED,
		/** I refused */
		REFUSED
	}

	private String from;
	private String groupId;
	private String groupName;
	private String reason;
	private String friendName;
	private String nickName;
	private String operator;
	private String description;
	private String picAddr;
	private String childName;
	private String num;
	private String phone;
	private String schoolName;
	private String className;
	private String origNickName;
	/**
	 * Starts at 0, unlike the -1 that User uses for its unset ints, so a caller comparing ids of
	 * the two classes has to treat 0 and -1 as two different "not set" marks.
	 */
	private int id;
	private int schoolId;
	private int userType;
	private int friendType;
	private int userId;
	private int sex;
	private int classId;
	/**
	 * Kept apart from createDate and updateDate; the class never derives one of them from another,
	 * so each has to be set on its own.
	 */
	private long time;
	private long updateDate;
	private long createDate;
	/**
	 * Null until setStatus is called, and getStatus returns it without a default, so code that
	 * reads the ordinal for storage has to handle a record whose status was never set.
	 */
	private InviteMesageStatus status;

	/**
	 * Leaves every field at its default; the record is then filled field by field through the
	 * setters, in any order.
	 */
	public InviteMessage() {
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public String getFriendName() {
		return friendName;
	}

	public void setFriendName(String friendName) {
		this.friendName = friendName;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getOperator() {
		return operator;
	}

	public void setOperator(String operator) {
		this.operator = operator;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getPicAddr() {
		return picAddr;
	}

	public void setPicAddr(String picAddr) {
		this.picAddr = picAddr;
	}

	public String getChildName() {
		return childName;
	}

	public void setChildName(String childName) {
		this.childName = childName;
	}

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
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

	public String getOrigNickName() {
		return origNickName;
	}

	public void setOrigNickName(String origNickName) {
		this.origNickName = origNickName;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getSchoolId() {
		return schoolId;
	}

	public void setSchoolId(int schoolId) {
		this.schoolId = schoolId;
	}

	public int getUserType() {
		return userType;
	}

	public void setUserType(int userType) {
		this.userType = userType;
	}

	public int getFriendType() {
		return friendType;
	}

	public void setFriendType(int friendType) {
		this.friendType = friendType;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public int getClassId() {
		return classId;
	}

	public void setClassId(int classId) {
		this.classId = classId;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public long getUpdateDate() {
		return updateDate;
	}

	public void setUpdateDate(long updateDate) {
		this.updateDate = updateDate;
	}

	public long getCreateDate() {
		return createDate;
	}

	public void setCreateDate(long createDate) {
		this.createDate = createDate;
	}

	public InviteMesageStatus getStatus() {
		return status;
	}

	/**
	 * Accepts any constant or null; no order of moves between statuses, such as from BEINVITEED to
	 * AGREED, is enforced here.
	 */
	public void setStatus(InviteMesageStatus status) {
		this.status = status;
	}
}
