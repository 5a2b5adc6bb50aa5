/*
 * Data holder for a course code, name and type, with class details as a list of string-to-string
 * maps.
 */
package com.dorderex.communicate.domain.user;

import java.util.HashMap;
import java.util.List;

/**
 * @Description:老师课程信息bean
 */
public class TeacherCoursesInfo {

	public String dicCode;   // 课程编码
	public String dicName;   // 课程名称
	public String dicType;   // 课程类别
	public List<HashMap<String, String>> classArray;  // 班级信息
	
}
