/*
 * Response holding a status, a message and a list of group members.
 */
package com.dorderex.communicate.domain.group;

import java.io.Serializable;
import java.util.List;

public class GroupMembers implements Serializable {
	
	public int status;
	public String msg;
	
	public List<GroupMember> groupMemberArray;
	/**
	 * One member row: group ids and numbers, member id, nicknames, user type, class and school
	 * ids, and timestamps.
	 */
	public static class GroupMember implements Serializable{
		
		public int id;
		public String groupnum;
		public long createDate;
		public long updateDate;
		public int status;
		public String memberid;
		public String nickname;
		public int userType;
		public int cId;
		public String description;
		public String operator;
		public String groupid;
		public String picAddr;
		public int sId;
		public String member;
		public String origNickName;
	}
}
