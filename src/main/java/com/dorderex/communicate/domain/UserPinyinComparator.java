/*
 * Sorts users by their contact sort letters: equal letters tie, "@" goes first, "#" goes last, and
 * the rest use string order.
 */
package com.dorderex.communicate.domain;

import java.util.Comparator;

/**
 * 对联系人按拼音首字母排序
 *
 */
public class UserPinyinComparator implements Comparator<User> {

	public int compare(User o1, User o2) {
		// getContactSortLetters must return non-null for both users, since equals is called on its
		// result.
		if (o1.getContactSortLetters().equals(o2.getContactSortLetters())) {
			return 0;
		} else if (o1.getContactSortLetters().equals("@")
				|| o2.getContactSortLetters().equals("#")) {
			return -1;
		} else if (o1.getContactSortLetters().equals("#")
				|| o2.getContactSortLetters().equals("@")) {
			return 1;
		} else {
			return o1.getContactSortLetters().compareTo(o2.getContactSortLetters());
		}
	}

}
