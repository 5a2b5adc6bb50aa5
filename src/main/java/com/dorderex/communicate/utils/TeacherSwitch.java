/*
 * Builds a Teacher from the logged-in UserObj by copying its fields one to one. schoolId is the
 * only field converted, through SystemTeacherSwitch.toInt. Unlike SystemTeacherSwitch, it also
 * copies courseArray and passes classId and coursesId through unchanged.
 */
package com.dorderex.communicate.utils;

import com.dorderex.communicate.domain.user.LoginUserInfo;

/**
 * 服务器返回的用户转成教师信息
 */
public class TeacherSwitch {

	public static LoginUserInfo.UserObj.Teacher getTeacherInfo(LoginUserInfo.UserObj userObj) {
		// A null userObj throws NullPointerException on the first field read.
		LoginUserInfo.UserObj.Teacher teacher = new LoginUserInfo.UserObj.Teacher();
		teacher.userId = userObj.userId;
		teacher.userName = userObj.userName;
		teacher.nickName = userObj.nickName;
		teacher.userNum = userObj.userNum;
		teacher.coursesId = userObj.coursesId;
		teacher.picAddr = userObj.picAddr;
		teacher.operator = userObj.operator;
		// Conversion example: "15" and " 15 " both give 15, while "x15" and a blank value give 0.
		teacher.schoolId = SystemTeacherSwitch.toInt(userObj.schoolId);
		teacher.schoolName = userObj.schoolName;
		teacher.classId = userObj.classId;
		teacher.className = userObj.className;
		teacher.childName = userObj.childName;
		teacher.sex = userObj.sex;
		teacher.userPwd = userObj.userPwd;
		teacher.mobilePhone = userObj.mobilePhone;
		teacher.telePhone = userObj.telePhone;
		teacher.remoteUserName = userObj.remoteUserName;
		teacher.remotePwd = userObj.remotePwd;
		teacher.remoteNickName = userObj.remoteNickName;
		teacher.attachmentId = userObj.attachmentId;
		teacher.createDate = userObj.createDate;
		teacher.updateDate = userObj.updateDate;
		teacher.sort = userObj.sort;
		teacher.status = userObj.status;
		teacher.isTeacher = userObj.isTeacher;
		teacher.superAdmin = userObj.superAdmin;
		teacher.schoolAdmin = userObj.schoolAdmin;
		teacher.classAdmin = userObj.classAdmin;
		teacher.courseArray = userObj.courseArray;
		return teacher;
	}
}
