/*
 * Models the login response: a status, a message and one UserObj with the signed-in user's
 * profile, plus nested lists of courses, teachers, roles, groups and relations. Every type here
 * implements Serializable, so the whole graph can travel as one serialized value. Fields are
 * public, filled from outside and never checked. The same attribute often has a different Java
 * type in different nested classes, so copying values between them needs a conversion.
 */
package com.dorderex.communicate.domain;

import java.io.Serializable;
import java.util.List;

/**
 * 用户基本信息对象
 */
public class LoginUserInfo implements Serializable {
    /**
     * A fixed UID keeps earlier serialized copies readable after compatible field changes; without
     * it Java derives one from the class shape.
     */
    private static final long serialVersionUID = 1L;
    public int status;//是否登录成功 成功返回为1，失败返回为0
    public String msg;//登录失败 返回错误信息
    public UserObj userObj;

    /**
     * Carries role flags and a role list side by side; classAdmin, schoolAdmin and superAdmin are
     * separate booleans, and nothing ties them to roleList.
     */
    public static class UserObj implements Serializable {
        private static final long serialVersionUID = 1L;

        //基本信息公共属性
        public int sort;//排列序
        public String coursesId;//课程编号
        public long createDate;//创建时间
        public boolean classAdmin;//true 为系统班级管理员
        public boolean schoolAdmin;
        public String schoolName;
        public String childName;
        public String userName;
        public String sex;
        public String classId;
        public String mobilePhone;
        public String className;
        public String nickName;
        /**
         * A String here but an int in Teacher, UserGroup and UserRela, so moving a value across
         * means parsing, which throws NumberFormatException on non-numeric text.
         */
        public String schoolId;
        public String userNum;
        public String operator;
        /**
         * An int here, while Teacher keeps its status as a String.
         */
        public int status;//状态(0正常)
        public String remotePwd;//环信密码
        public String attachmentId;//头像,图片编号
        public String userId; //用户编号
        public boolean superAdmin;//true 为系统超级管理员
        public String userPwd;//登录密码
        public String telePhone;
        public long updateDate;
        public String picAddr;
        public String remoteUserName;//环信用户名
        public String remoteNickName;

        /**
         * These lists start as null. When set, their elements are the Serializable nested types
         * below, so UserObj serializes in full as long as the list objects themselves are
         * serializable.
         */
        public List<UserRela> userRelaArray;
        public boolean isTeacher;

        public List<Course> courseArray; // Course
        public List<Teacher> teacherList; // Teacher
        public List<RoleList> roleList; // RoleList
        public List<UserGroup> groupArray; // UserGroup

        /**
         * Course code, lesson count and all three ids are Strings here.
         */
        public static class Course implements Serializable {
            private static final long serialVersionUID = 1L;
            //[Course{id:序号,dicCode:课程编号,dicName:课程名称,kNum:课时数,tId:用户编号,sId:学校编号,cId:班级编号}]
            public int id;
            public String dicCode;
            public String dicName;
            public String kNum;
            public String tId;
            public String sId;
            public String cId;
        }

        /**
         * Teacher stands alone rather than extending UserObj, so a field added to one does not
         * appear in the other.
         */
        public static class Teacher implements Serializable {
            private static final long serialVersionUID = 1L;
            //Teacher{classId:班级Id,className:班级名称,childName:教师名,userName:教师账号,
            // userId:用户编号,sex:性别,nickName:昵称,userNum:微信号,userPwd:登录密码，
            // attachmentId:头像,图片编号,remoteUserName:环信用户名,remotePwd:环信密码,
            // status:状态(0正常), courseArray:[Course{id:序号,dicCode:课程编号,
            // dicName:课程名称,kNum:课时数,tId:用户编号,sId:学校编号,cId:班级编号}],
            // roleid:角色Id,roleName:角色名称,isSuperAdmin:true为超级管理员,
            // isTeacher:是否为老师true为老师
            public String classId;
            public String className;
            public String childName;
            public String userName;//教师账号
            public String userId;//用户编号
            public String sex;
            public String nickName;
            public String userNum;
            public String userPwd;// 登录密码
            public String attachmentId;//头像, 图片编号
            public String remoteUserName;//环信用户名
            public String remotePwd;//环信密码
            public String remoteNickName;
            public String status;//状态, (0正常)
            public List<Course> courseArray; // Course
            public String roleid; //角色id
            public String roleName;//角色名称
            /**
             * isSuperAdmin and superAdmin are two independent fields; setting one leaves the other
             * unchanged.
             */
            public boolean isSuperAdmin;//true 为系统该教师超级管理员
            public boolean isTeacher;//true 为老师
            public String description;
            public long createDate;
            public boolean classAdmin;//true 为系统班级管理员
            public String mobilePhone;
            public String coursesId;
            public String schoolName;
            public int schoolId;
            public String operator;
            public String picAddr;
            public int sort;

            public String msg;//失败信息
            public long updateDate;
            public boolean schoolAdmin;//true 为系统学校管理员
            public boolean superAdmin;//true 为系统超级管理员

            /**
             * The only Teacher field behind accessors; it stays null until setTeacherSortLetters
             * is called.
             */
            private String teacherSortLetters;
            public String getTeacherSortLetters() {
                return teacherSortLetters;
            }

            public void setTeacherSortLetters(String teacherSortLetters) {
                this.teacherSortLetters = teacherSortLetters;
            }
        }

        /**
         * No serialVersionUID, unlike its siblings, so its UID is computed from the class shape
         * and any field change makes older serialized copies unreadable.
         */
        public static class UserGroup implements Serializable {
            /**
             * {"gName":"环信群","gId":"仅仅会识别",是否普通群提示
             * "schoolId":"学校Id","classesId":"班级Id",
             * "operator":"操作人编号","affiliationsCount":"人数",
             * "gNum":"群文号","members":"群成员",
             */
            public String gName;//群名称
            /**
             * groupNum and groupId are Strings while gId below is an int; they are separate fields
             * and nothing keeps them in step.
             */
            public String groupNum;//群文号
            public String groupId;//群编号
            public String ownername;
            public String description; // 描述
            public boolean allowinvites;// 邀请
            public String ownerId;
            public int schoolId;
            public int maxusers;// 群最大人数
            public String goupname;// 群名
            public String groupnickname;// 群昵称
            public int id;
            public int status;
            public String operator;
            public long updateDate;// 修改时间戳
            public long createDate;// 创建时间戳
            public int classesId;// 班级id
            public boolean ispublic;//是否是公共群

            public String userNickName;//自己的群昵称
            public String picAddr; //群头像
            public int gId;//群编号
            /**
             * members is a single String, not a list, so any splitting into members is up to the
             * reader.
             */
            public String members;//成员列表
            public int affiliationsCount;// 群人数
            public boolean membersonly;//是否仅限成员
        }

        /**
         * Also has no serialVersionUID, with the same effect as in UserGroup.
         */
        public static class UserRela implements Serializable {

            public String picAddr;
            public int id;
            public String childName;//小孩名称
            /**
             * An int here but a String in UserObj and Teacher.
             */
            public int sex;//性别 -1男，0女
            public int schoolId;//学校Id
            public String schoolName;//学校名称
            public String description;//描述
            public String nickName;//用户昵称
            public long updateDate;
            public long createDate;
            public int classId;//班级所在班级ID
            public String phone; //手机号码
            public int friendType;//用户类别 1:爷爷奶奶,2:外公外婆,3:父亲,4:母亲,5:父亲朋友,
            // 6:母亲朋友,7:孩子朋友 ,8:其他特殊人群
            public int status; //用户状态 0：不在线 1：在线
            public String friendName;//自定义用户类型名称
            public int userId;//用户(管理员)编号号
            public int userType;// 用户类型 0：平台用户 1：学校 2：班级
            public String operator;
            public String className;//班级名称
            public String userName;//用户登录账号
            public String origNickName;//环信登录用户名
            public String num;//微信号

        }

        public static class RoleList implements Serializable {
            private static final long serialVersionUID = 1L;
            //[{"roleId":0,"roleCode":"角色编码","roleName":"角色名称","sort":排列序}]
            public int roleId;
            public String roleName;
        }
    }
}
