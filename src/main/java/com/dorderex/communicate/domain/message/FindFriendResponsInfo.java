/*
 * Holds a status code, a message and a list of person records, each with identity, school, class,
 * contact and role flags plus lists of related records. Every type here implements Serializable,
 * so a whole PersonInfo graph can go through Java serialization.
 */
package com.dorderex.communicate.domain.message;

import java.io.Serializable;
import java.util.List;

/**
 * @Description:查找好友响应bean
 */
public class FindFriendResponsInfo implements Serializable {

	/**
	 * A fixed version number keeps serialized instances readable after recompiling, as long as the
	 * fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;
	public int status;
	public String msg;
	public List<PersonInfo> userObj;
	
	public static class PersonInfo implements Serializable {
		private static final long serialVersionUID = 1L;
		public String userId;
        public String userName;  // 姓名
		
		public String nickName; // 待定义(默认是用户名姓名)
		public String operator;
		public long createDate;
		public long updateDate;
		public int status;
		public int sort;
		public String schoolName; //  学校名称
		
		public String userNum;
		public String attachmentId;
		public String schoolId;
		public String sex;
		public String userPwd;
		public String mobilePhone;
		public String telePhone;
		public String className;   // 班级名称
		public String picAddr;
		public String remoteUserName;
		public String remotePwd;
		public String remoteNickName;
		public int        classId;   // 班级ID
		public int        coursesId;
		public String description;
		public boolean isTeacher;
		public boolean superAdmin;
		public boolean schoolAdmin;
		public boolean classAdmin;    // 班主任：true  老师或家长：false
		
		public String childName;
		
		public List<Teacher> teacherList;
		public List<UserRela> userRelaArray;
		public List<Role>  roleList;
		public List<Group> groupArray;
		public List<Course> courseArray;
		
		/**
		 * This type and the next four nested types declare no fields, so their instances carry no
		 * data.
		 */
		public static class UserRela implements Serializable {
			
		}
		
		public static class Teacher implements Serializable {
			
		}
		
		public static class Role implements Serializable {
			
		}
		
		public static class Group implements Serializable {
			
		}
		
		public static class Course implements Serializable {
			
		}
		
		// 拼音字母
		private String personSortLetters;

		/**
		 * PersonPinyinComparator reads this for both records in every comparison. It must be
		 * non-null before a PersonInfo list is sorted with that comparator, or the comparison
		 * throws NullPointerException.
		 */
		public String getPersonSortLetters() {
			return personSortLetters;
		}

		public void setPersonSortLetters(String personSortLetters) {
			this.personSortLetters = personSortLetters;
		}
		
	}
			
}
