package com.dorderex.communicate.domain.user;

/**
 * @Description:用户信息bean
 */
public class UserInfoData {

	public UserRela userRelaObj;
	public int status;
	public String msg;
	
	/**
	 * Not Serializable, unlike the friend-list UserRela, so it cannot go where Serializable is
	 * required.
	 */
	public static class UserRela {
		public String nickName;   // 用户昵称
        public String userPwd;    // 用户密码
        public int status;        // 用户状态
        public String num;        // 用户账号
        /**
         * id and userId are separate ints; userId holds the parent-info ID per its own comment.
         */
        public int id;            // 用户ID
        public String schoolName; // 学校名称
        public String className;  // 班级名称
        public int sex;           // 性别 1(男 0(女
        public String phone;      // 用户电话
        public int userId;        // 父母信息ID
        public int friendType;    // 1 代表妈妈  2代表爸爸  3代表其它
        public int userType;
        public String childName;  // 孩子名
        public int schoolId;      // 学校ID
        public int classId;       // 班级ID
        public String picAddr;    // 头像图片地址
        public long updateDate;   // 待定义
        public String description; // 待定义
        public String origNickName; // 待定义
        public String operator;   // 待定义
        public String friendName; // 待定义
        public long createDate;   // 待定义  
        public String userName;  
	}
	
}
