/*
 * Builds a Teacher from a found PersonInfo by copying fields one to one. Types are converted only
 * where they differ: schoolId goes through toInt, and classId and coursesId go through
 * String.valueOf. toInt is package-private and is reused by TeacherSwitch, so its rules apply to
 * both conversions.
 */
package com.dorderex.communicate.utils;

import com.dorderex.communicate.domain.message.FindFriendResponsInfo;
import com.dorderex.communicate.domain.user.LoginUserInfo;

/**
 * 查找到的用户转成教师信息
 */
public class SystemTeacherSwitch {

	public static LoginUserInfo.UserObj.Teacher getUserInfo(FindFriendResponsInfo.PersonInfo person) {
		// A null person throws NullPointerException on the first field read.
		LoginUserInfo.UserObj.Teacher teacher = new LoginUserInfo.UserObj.Teacher();
		teacher.userId = person.userId;
		teacher.userName = person.userName;
		teacher.nickName = person.nickName;
		teacher.operator = person.operator;
		teacher.createDate = person.createDate;
		teacher.updateDate = person.updateDate;
		teacher.status = person.status;
		teacher.sort = person.sort;
		teacher.schoolName = person.schoolName;
		teacher.userNum = person.userNum;
		teacher.attachmentId = person.attachmentId;
		teacher.schoolId = toInt(person.schoolId);
		teacher.sex = person.sex;
		teacher.userPwd = person.userPwd;
		teacher.mobilePhone = person.mobilePhone;
		teacher.telePhone = person.telePhone;
		teacher.className = person.className;
		teacher.classId = String.valueOf(person.classId);
		teacher.coursesId = String.valueOf(person.coursesId);
		teacher.picAddr = person.picAddr;
		teacher.remoteUserName = person.remoteUserName;
		teacher.remotePwd = person.remotePwd;
		teacher.remoteNickName = person.remoteNickName;
		teacher.description = person.description;
		teacher.childName = person.childName;
		teacher.isTeacher = person.isTeacher;
		teacher.superAdmin = person.superAdmin;
		teacher.schoolAdmin = person.schoolAdmin;
		teacher.classAdmin = person.classAdmin;
		return teacher;
	}

	/** 学校ID 在用户信息里是字符串, 在教师信息里是数字; 空或非数字为 0 */
	static int toInt(String value) {
		try {
			// The value is trimmed first, so " 12 " parses as 12. "", "abc", "12.5" and null all
			// give 0; null gives 0 because the NullPointerException is caught.
			return Integer.parseInt(value.trim());
		} catch (Exception e) {
			return 0;
		}
	}
}
