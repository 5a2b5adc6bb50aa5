/*
 * Orders year groups by year ascending, then by title.
 */
package com.dorderex.communicate.domain.classes;

import java.util.Comparator;

/**
 * 通讯录班级列表，比较器
 *
 */
public class ClassYearSortFatherComparator implements Comparator<ClassYearSortFather> {

	public int compare(ClassYearSortFather lhs, ClassYearSortFather rhs) {
		
		// Year 3 against year 5 yields -2; only equal years compare titles.
		int flag = lhs.year - rhs.year;
		if (flag == 0) {
			flag = lhs.title.compareTo(rhs.title);
		}
		return flag;
	}

}
