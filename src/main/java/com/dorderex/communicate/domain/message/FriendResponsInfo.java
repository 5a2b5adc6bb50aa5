/*
 * Data holder with public fields: a status code, a message and one nested user-relation record
 * with identity, remark name, school, class and contact fields, where id is an int.
 */
package com.dorderex.communicate.domain.message;

/**
 * @Description:查找朋友响应bean
 */
public class FriendResponsInfo {

	public int status;
	public String msg;
	public UserRela userRelaObj;
	
	public static class UserRela  {

		public int id;
		public String num;
		public int userId;
		public int friendType;
		public int userType;
		public int sex;
		public String userName;
		public String origNickName; // 原来姓名
		public String nickName;  // 备注名
		public int schoolId;
		public int classId;
		public String schoolName; // 学校名称
		public String className; // 班级名称
		public String childName;
		public String phone; // 手机号
		public String picAddr; // 头像
		public String friendName;
		public String status;
		
	}
			
}
