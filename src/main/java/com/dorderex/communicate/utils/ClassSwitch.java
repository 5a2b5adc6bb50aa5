/*
 * Builds a new ClassInfo from a server ClassObj by assigning its twelve fields one to one, with no
 * conversion or checks.
 */
package com.dorderex.communicate.utils;

import com.dorderex.communicate.domain.classes.ClassInfoData;
import com.dorderex.communicate.domain.classes.ClassResponsInfo;

/**
 * 服务器返回的班级转成列表用的班级信息
 */
public class ClassSwitch {

	public static ClassInfoData.ClassInfo getClassInfo(ClassResponsInfo.ClassObj classObj) {
		// A null classObj throws NullPointerException on the first field read. A field added to
		// both classes must also be assigned here, or it stays at its default.
		ClassInfoData.ClassInfo info = new ClassInfoData.ClassInfo();
		info.id = classObj.id;
		info.cNum = classObj.cNum;
		info.cName = classObj.cName;
		info.cNickName = classObj.cNickName;
		info.cGradename = classObj.cGradename;
		info.cTId = classObj.cTId;
		info.operator = classObj.operator;
		info.createDate = classObj.createDate;
		info.updateDate = classObj.updateDate;
		info.cYear = classObj.cYear;
		info.description = classObj.description;
		info.status = classObj.status;
		return info;
	}
}
