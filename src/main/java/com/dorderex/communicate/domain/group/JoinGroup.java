/*
 * Response holding a status, a message and a list of field-less member entries.
 */
package com.dorderex.communicate.domain.group;

import java.util.List;

public class JoinGroup {
	
	public int status;
	public String msg;
	public List<GroupMember> groupMemberArray;
	public static class GroupMember {
		
	}
	
}
