/*
 * Orders school entries by their sort letters, with "@" first, "#" last and other values in
 * natural string order.
 */
package com.dorderex.communicate.domain;

import java.util.Comparator;

import com.dorderex.communicate.domain.school.SchoolInfoData;

/**
 * 	学校名按字母排序
 *
 */
public class SchoolPinyinComparator implements Comparator<SchoolInfoData.SchoolInfo> {

	public int compare(SchoolInfoData.SchoolInfo o1, SchoolInfoData.SchoolInfo o2) {
		// Both sort letters must already be set, since equals is called on them. Examples: "@"
		// against "B" gives -1, "#" against "Z" gives 1, "A" against "C" falls through to
		// compareTo.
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
