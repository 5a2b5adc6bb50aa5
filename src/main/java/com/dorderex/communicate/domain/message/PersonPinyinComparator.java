/*
 * Orders PersonInfo records by their sort letters: "@" first, "#" last, and all others in
 * String.compareTo order.
 */
package com.dorderex.communicate.domain.message;

import java.util.Comparator;

/**
 * @Description:字符排序比较器
 */
public class PersonPinyinComparator implements Comparator<FindFriendResponsInfo.PersonInfo> {

	@Override
	public int compare(FindFriendResponsInfo.PersonInfo p1, FindFriendResponsInfo.PersonInfo p2) {
		
		// Equal letters return 0 before the marker checks, so two "@" records tie. Null letters on
		// p1 throw NullPointerException. Example: "B" against "#" returns -1, so "B" sorts first.
		if (p1.getPersonSortLetters().equals(p2.getPersonSortLetters())) {
			return 0;
		} else if (p1.getPersonSortLetters().equals("@") || p2.getPersonSortLetters().equals("#")) {
			return -1;
		} else if (p1.getPersonSortLetters().equals("#") || p2.getPersonSortLetters().equals("@")) {
			return 1;
		} else {
			return p1.getPersonSortLetters().compareTo(p2.getPersonSortLetters());
		}
		
	}

}
