/*
 * Plain data holder with public fields: a status code, a message and one nested user record with
 * identity, remark name, school, class, phone and avatar fields. It has no behaviour of its own.
 */
package com.dorderex.communicate.domain.message;

/**
 * @Description:添加好友响应bean
 */
public class AddFridendResponsInfo {

	public int status;
	public String msg;
	public UserObj userRelaObj;
	
	public static class UserObj  {

		public String id;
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
		public String status; // 申请关联状态
		
	}
		
}
