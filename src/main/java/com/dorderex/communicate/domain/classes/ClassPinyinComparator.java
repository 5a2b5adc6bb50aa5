/*
 * Orders class entries by sort letters: ties return 0, "@" first, "#" last, otherwise string
 * order.
 */
package com.dorderex.communicate.domain.classes;

import java.util.Comparator;

/**
 * 班级名按字母排序
 *
 */
public class ClassPinyinComparator implements Comparator<ClassInfoData.ClassInfo> {

	public int compare(ClassInfoData.ClassInfo o1, ClassInfoData.ClassInfo o2) {
		// Sort letters must be set on both entries beforehand, or equals fails.
		if (o1.getSchoolSortLetters().equals(o2.getSchoolSortLetters())) {
			return 0;
		} else if (o1.getSchoolSortLetters().equals("@")
				|| o2.getSchoolSortLetters().equals("#")) {
			return -1;
		} else if (o1.getSchoolSortLetters().equals("#")
				|| o2.getSchoolSortLetters().equals("@")) {
			return 1;
		} else {
			return o1.getSchoolSortLetters().compareTo(o2.getSchoolSortLetters());
		}
	}

}
