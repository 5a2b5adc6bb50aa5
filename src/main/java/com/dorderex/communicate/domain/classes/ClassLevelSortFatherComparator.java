/*
 * Orders grade groups by dicCode string, then by dicName.
 */
package com.dorderex.communicate.domain.classes;

import java.util.Comparator;

/**
 * 通讯录年级列表，比较器
 *
 */
public class ClassLevelSortFatherComparator implements
		Comparator<ClassLevelSortFather> {

	public int compare(ClassLevelSortFather lhs, ClassLevelSortFather rhs) {
		
		// Codes compare as strings, so "10" sorts before "9".
		int flag = lhs.dicCode.compareTo(rhs.dicCode);
		if (flag == 0) {
			flag = lhs.dicName.compareTo(rhs.dicName);
		}
		return flag;
	}

}
