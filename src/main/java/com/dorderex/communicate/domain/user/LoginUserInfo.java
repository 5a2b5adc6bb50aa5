/*
 * Holds one login response: a status code, a message and a user object with identity, school,
 * class, contact and admin flags, plus lists of relations, teachers, courses, roles and groups.
 * Every type declared here implements Serializable, which Java serialization requires for each
 * object reached from a LoginUserInfo. Teacher records carry private sort letters that
 * TeacherPinyinComparator reads to order teacher lists.
 */
package com.dorderex.communicate.domain.user;

import java.io.Serializable;
import java.util.List;

/**
 * @Description:用户登录信息bean
 */
public class LoginUserInfo implements Serializable {

	/**
	 * The explicit version number keeps serialized instances readable after recompiling as long as
	 * fields stay compatible. UserRela and UserGroup declare none, so their version is computed
	 * from the class shape and changes when their fields change.
	 */
	private static final long serialVersionUID = 1L;
	public UserObj userObj;
	public int status;
	public String msg;
	
	public static class UserObj implements Serializable {
		private static final long serialVersionUID = 1L;
		public String userId;
        public String userName;  // 姓名
        public String nickName;  // 待定义(默认是用户名、姓名)
        public String userNum;   // 用户账号
        public String aceId;
        public String aceAddr;
        public String coursesId; // 课程ID
        public String id;        // ID
        public String picAddr;   // 头像
        public String parentType;
        public String operator;  
        public String schoolId;  // 学校ID
        public String schoolName;// 学校名字
        /**
         * This object keeps schoolId and classId as strings, while UserRela and UserGroup hold
         * them as int.
         */
        public String classId;   // 班级id
        public String className; // 班级名字
        public String childName;
        public String sex;       // 性别
        public String userPwd;
        public String mobilePhone;
        public String telePhone;
        public String remoteUserName;
        public String remotePwd;
        public String remoteNickName;
        public String attachmentId;
        public long createDate;
        public long updateDate;
        public int sort;
        public int status;   // 用户状态
        public boolean isTeacher;
		public boolean superAdmin;
		public boolean schoolAdmin;
		public boolean classAdmin;    // 班主任：true  老师或家长：false
		
		/**
		 * The five lists hold records of the nested types declared below. Nothing here creates
		 * them, so each stays null unless the code filling the object sets it.
		 */
		public List<UserRela> userRelaArray;
		public List<Teacher> teacherList;
		public List<Course> courseArray;
		public List<RoleList> roleList;
		public List<UserGroup> groupArray;
		
		public static class UserRela implements Serializable {
			public int id;
			public String userName;
			public int userId;
			public int friendType;
			public int status;
			public String picAddr;
			public String description;
			public String origNickName;
			public String operator;
			public String friendName;
			public long createDate;
			public long updateDate;
			public int sex;
			public int schoolId;   // 学校ID
			public int classId;    // 班级ID
			public String childName;
			public int userType;
			public String num;   // 账号
			public String nickName;
			public String schoolName;
			public String className;
			public String phone;   // 手机号码
		}
		
		/**
		 * Teacher has its own course list and keeps isSuperAdmin and superAdmin as two separate
		 * fields. Its classId is a String while its schoolId is an int.
		 */
		public static class Teacher implements Serializable {
			private static final long serialVersionUID = 1L;
			public String userId;
			public String roleid;
	        public String userName;
	        public String childName;
	        public String sex;
	        public String userPwd;
	        public String mobilePhone;
	        public String telePhone;
	        public String remoteUserName;
	        public String remotePwd;
	        public String remoteNickName;
	        public String attachmentId;
	        public String coursesId;
	        public String userNum;
	        public String nickName;
			public int schoolId;
			public String schoolName;
			public String classId;
			public String className;
	        public String description;
	        public String operator;
	        public String picAddr;
	        public String roleName;
	        public String msg;
	        public int status;
	        public int sort;
	        public long createDate;
	        public long updateDate;
	        public boolean isTeacher;
	        public boolean isSuperAdmin;
			public boolean superAdmin;
			public boolean schoolAdmin;
			public boolean classAdmin;    // 班主任：true  老师或家长：false
			
			public List<Course> courseArray;
			
			// 拼音字母
			private String teacherSortLetters;

			/**
			 * TeacherPinyinComparator calls this for both teachers in each comparison, so the
			 * value must be non-null before sorting. There, "@" sorts first and "#" last.
			 */
			public String getTeacherSortLetters() {
				return teacherSortLetters;
			}

			public void setTeacherSortLetters(String teacherSortLetters) {
				this.teacherSortLetters = teacherSortLetters;
			}
		}
		
		/**
		 * Course is the element type of both UserObj.courseArray and Teacher.courseArray.
		 */
		public static class Course implements Serializable {
			private static final long serialVersionUID = 1L;
			public int id;
			public String dicCode;   // 课程code
			public String dicName;   // 课程名字
			public String sId;
			public String tId;
			public String cId;
			public String kNum;
		}
		
		public static class RoleList implements Serializable {
			private static final long serialVersionUID = 1L;
			public int roleId;
			public String roleName;
		}
		
		/**
		 * In this group record, id, gId and groupId are three separate fields: the first two are
		 * int and the last is a String.
		 */
		public static class UserGroup implements Serializable {
			public long  createDate;
			public long  updateDate;
			public int   status;
			public int   id;
			public int   affiliationsCount;
			public String ownername;
			public int   maxusers;
			public int   gId;  // 群组ID
			public String operator;
			public String goupname;
			public String members;
			public int schoolId;
			public boolean ispublic;
			public boolean allowinvites;
			public boolean membersonly;
			public String description;
			public String userNickName;
			public String groupnickname;
			public String gName;
            public String groupId;
            public String ownerId;
            public String groupNum;
            public String picAddr;  
            public int   classesId;  // 班级ID
		}
	}
		
	
}
