/*
 * Plain record of one group's settings, owner, school and class links, and timestamps.
 */
package com.dorderex.communicate.domain.group;

public class GroupInfo {
	
	public String description;
	public String groupNum;
	public int classesId;
	public String gName;
	/**
	 * Both gId and groupId, and gName and groupName, exist as separate fields; each is set on its
	 * own.
	 */
	public String gId;
	public String ownerName;
	public int maxusers;
	public int id;
	public String ownerId;
	public boolean membersonly;
	public int schoolId;
	public boolean ispublic;
	public long createDate;
	public int affiliationsCount;
	public String operator;
	public long updateDate;
	public int status;
	public String groupId;
	public boolean allowinvites;
	public String groupName;
	public String groupNickName;
}
