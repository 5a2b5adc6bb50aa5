package com.dorderex.communicate.utils;

import java.util.HashMap;
import java.util.List;

import com.dorderex.communicate.domain.AttachmentInfo;

/**
 * 进程内共享的临时数据
 */
public class ConstantUtil {

	/** 屏幕宽高, 登录页设置 */
	public static int screenWidth;
	public static int screenHeight;

	/** 返回登录页时要打开的标签: "xxt", "watch" 或 "" */
	public static String recodeBackSign = "";
	/** "toUpdate" 或 "" */
	public static String recodeCourse = "";
	/** "start" 或 "over" */
	public static String recodeStartDate = "";

	/** 选中的班级 */
	public static List<HashMap<String, String>> linklist;
	/** 作业附件 */
	public static List<AttachmentInfo> attachlist;
}
