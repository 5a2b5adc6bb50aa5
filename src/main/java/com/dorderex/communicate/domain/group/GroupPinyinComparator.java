/*
 * Orders group entries with "@" first, "#" last and other sort letters in string order.
 */
package com.dorderex.communicate.domain.group;

import java.util.Comparator;

/**
 * 群名按字母排序
 *
 */
public class GroupPinyinComparator implements Comparator<GroupInfoData.GroupInfo> {

	public int compare(GroupInfoData.GroupInfo o1, GroupInfoData.GroupInfo o2) {
		// Both sort letters must be set beforehand. Examples: "@" against "K" gives -1, "K"
		// against "#" gives -1, "B" against "A" gives 1.
		if (o1.getGroupSortLetters().equals("@")
				|| o2.getGroupSortLetters().equals("#")) {
			return -1;
		} else if (o1.getGroupSortLetters().equals("#")
				|| o2.getGroupSortLetters().equals("@")) {
			return 1;
		} else {
			return o1.getGroupSortLetters().compareTo(o2.getGroupSortLetters());
		}
	}

}
