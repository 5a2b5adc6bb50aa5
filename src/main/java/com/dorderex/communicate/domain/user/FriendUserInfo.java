/*
 * Holds a status code, a message and a list of contact records with account, name, school, class,
 * phone, avatar and timestamp fields. Both types implement Serializable.
 */
package com.dorderex.communicate.domain.user;

import java.io.Serializable;
import java.util.List;

/**
 * @Description:好友列表信息bean
 */
public class FriendUserInfo implements Serializable {

	/**
	 * Entries use int ids for user, school and class, unlike the String schoolId and classId of
	 * LoginUserInfo.UserObj.
	 */
	public List<UserRela> userRelaArray;
	public int status;
    public String msg;
	
	public static class UserRela implements Serializable {
		public int id;
		public String num;       // 账号
		public String userName;       // 真实姓名
		public int friendType;   // 工作类型
		public int userId;       // 用户ID
		public int sex;          // 性别
		public String phone;     // 电话
		public int schoolId;     // 学校
		public int classId;      // 班级
		public String schoolName;// 学校名称
		public String className;// 班级名称
		public String nickName;  // 备注名
		public String childName;
		public String picAddr;   // 头像
		public String description; // 待定义
		public String origNickName;
		public String operator;  // 待定义
		public String friendName;
		public long createDate;  // 待定义
		public long updateDate;  // 待定义
		public int status;
		public String userPwd;
		public int userType;
		
	}
		
}
