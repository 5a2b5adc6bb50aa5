// Stand-in for the chat SDK's group record: id, name, owner, members and whether joining needs the owner's approval.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMGroup {
	private final String groupId;
	private final String groupName;
	private final String owner;
	private final boolean membersOnly;
	private final List<String> members = new ArrayList<String>();

	EMGroup(String groupId, String groupName, String owner, boolean membersOnly) {
		this.groupId = groupId;
		this.groupName = groupName;
		this.owner = owner;
		this.membersOnly = membersOnly;
		members.add(owner);
	}

	public String getGroupId() {
		return groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	/** A copy of the member names, owner included. */
	public List<String> getMembers() {
		synchronized (ChatService.class) {
			return new ArrayList<String>(members);
		}
	}

	public boolean isMembersOnly() {
		return membersOnly;
	}

	public String getOwner() {
		return owner;
	}

	void addMember(String user) {
		synchronized (ChatService.class) {
			if (!members.contains(user)) {
				members.add(user);
			}
		}
	}

	void removeMember(String user) {
		synchronized (ChatService.class) {
			members.remove(user);
		}
	}
}
