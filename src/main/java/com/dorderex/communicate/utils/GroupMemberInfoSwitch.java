/*
 * Builds a new User from a group member's UserRela by copying eighteen fields through nineteen
 * setters. userName is given to both setUsername and setUserName, so the two User properties hold
 * the same name.
 */
package com.dorderex.communicate.utils;

import com.dorderex.communicate.domain.User;
import com.dorderex.communicate.domain.user.UserInfoData;

/**
 * 群成员信息转成联系人
 */
public class GroupMemberInfoSwitch {

	public static User getUserInfo(UserInfoData.UserRela userRela) {
		// A null userRela throws NullPointerException on the first field read.
		User user = new User();
		user.setUsername(userRela.userName);
		user.setUserName(userRela.userName);
		user.setUserPwd(userRela.userPwd);
		user.setNickName(userRela.nickName);
		user.setOrigNickName(userRela.origNickName);
		user.setNum(userRela.num);
		user.setId(userRela.id);
		user.setUserId(userRela.userId);
		user.setSchoolId(userRela.schoolId);
		user.setSchoolName(userRela.schoolName);
		user.setClassId(userRela.classId);
		user.setClassName(userRela.className);
		user.setSex(userRela.sex);
		user.setPhone(userRela.phone);
		user.setFriendType(userRela.friendType);
		user.setFriendName(userRela.friendName);
		user.setUserType(userRela.userType);
		user.setChildName(userRela.childName);
		user.setPicAddr(userRela.picAddr);
		return user;
	}
}
