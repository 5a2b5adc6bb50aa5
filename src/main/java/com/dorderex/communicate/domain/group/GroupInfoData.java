/*
 * Response holding a status, a message and a list of group entries, each with group fields and a
 * sort-letter string.
 */
package com.dorderex.communicate.domain.group;

import java.io.Serializable;
import java.util.List;

public class GroupInfoData implements Serializable{
	
	private static final long serialVersionUID = 1L;
	
	public int status;
	public String msg;
	public List<GroupInfo> groupArray;
	
	/**
	 * Nested type, separate from the top-level GroupInfo; adds members, picAddr and userNickName.
	 */
	public static class GroupInfo implements Serializable {
	
		private static final long serialVersionUID = 1L;
		
		public int id;
		public int classesId;
		public String gid;
		public String ownerName;
		public int maxusers;
		public String ownerId;
		public boolean membersonly;
		public boolean ispublic;
		public int affiliationsCount;
		public String operator;
		public String description;
		public boolean allowinvites;
		
		/**
		 * Member declares no fields, so entries in this list carry no data of their own.
		 */
		public List<Member> members;
		public static class Member {
			
		}
		public long createDate;
		public long updateDate;
		public int status;
		public String picAddr;
		public String gName;
		public String groupNum;
		public String gId;
		public String groupId;
		public int schoolId;
		public String groupName;
		public String groupNickName;
		public String userNickName;
		
		/**
		 * Null until setGroupSortLetters is called; GroupPinyinComparator reads it.
		 */
		private String groupSortLetters; // 显示数据拼音的首字母

		public String getGroupSortLetters() {
			return groupSortLetters;
		}

		public void setGroupSortLetters(String sortLetters) {
			this.groupSortLetters = sortLetters;
		}		
	}
}
