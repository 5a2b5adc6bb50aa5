/*
 * Orders class entries by grade number ascending, then by class name.
 */
package com.dorderex.communicate.domain.classes;

import java.util.Comparator;

/**
 * 通讯录班级列表，比较器
 *
 */
public class ClassInfoComparator implements Comparator<ClassInfoData.ClassInfo> {

	public int compare(ClassInfoData.ClassInfo lhs, ClassInfoData.ClassInfo rhs) {
		
		// Subtraction gives the sign: grade 2 against grade 3 yields -1; only equal grades reach
		// the name comparison.
		int flag = lhs.cGradename - rhs.cGradename;
		if (flag == 0) {
			flag = lhs.cName.compareTo(rhs.cName);
		}
		return flag;
	}
}
