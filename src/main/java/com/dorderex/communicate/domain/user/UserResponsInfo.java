/*
 * Holds a status code, a message and a single user object with name, account, school, class and
 * admin flags. Both types implement Serializable with a fixed version number.
 */
package com.dorderex.communicate.domain.user;

import java.io.Serializable;

/**
 * @Description:用户响应信息
 */
public class UserResponsInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	public UserObj userObj;
	public int status;
    public String msg;
    
    public static class UserObj implements Serializable{
		private static final long serialVersionUID = 1L;
		public String userId;
        public String userName;  // 姓名
        public String nickName;  // 昵称
        public String userNum;
        public String userPwd;
        public String schoolId;
        public String className; // 班级名称
        public String childName; // 孩子名称:可能是班级名称
        public String operator;
        public String schoolName;   // 学校名称
        public int sort;
        public long createDate;
        public long updateDate;
        public int status;
        public boolean isTeacher;
		public boolean superAdmin;
		public boolean schoolAdmin;
		public boolean classAdmin;    // 班主任：true  老师或家长：false

		// 拼音字母
		private String teacherSortLetters;

		/**
		 * The sort letters are private, behind accessors, and are never set here, so they stay
		 * null until a caller sets them. The shown Teacher comparator works on LoginUserInfo
		 * teachers, not on this type.
		 */
		public String getTeacherSortLetters() {
			return teacherSortLetters;
		}

		public void setTeacherSortLetters(String teacherSortLetters) {
			this.teacherSortLetters = teacherSortLetters;
		}
    }
	
}
