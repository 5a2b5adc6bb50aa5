/*
 * Orders Teacher records by sort letters, putting "@" first, "#" last and the rest in
 * String.compareTo order.
 */
package com.dorderex.communicate.domain.user;

import java.util.Comparator;

/**
 * @Description:字符排序比较器
 */
public class TeacherPinyinComparator implements Comparator<LoginUserInfo.UserObj.Teacher> {

	@Override
	public int compare(LoginUserInfo.UserObj.Teacher p1, LoginUserInfo.UserObj.Teacher p2) {
		
		// Equal letters return 0 before the marker checks. Null letters on p1 throw
		// NullPointerException.
		if (p1.getTeacherSortLetters().equals(p2.getTeacherSortLetters())) {
			return 0;
		}
		if (p1.getTeacherSortLetters().equals("@") || p2.getTeacherSortLetters().equals("#")) {
			return -1;
		} else if (p1.getTeacherSortLetters().equals("#") || p2.getTeacherSortLetters().equals("@")) {
			return 1;
		} else {
			return p1.getTeacherSortLetters().compareTo(p2.getTeacherSortLetters());
		}
		
	}

}
