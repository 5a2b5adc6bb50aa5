// Stand-in for the chat SDK's group manager: creating, listing, accepting applicants and exiting/destroying groups on the in-memory ChatService.
package com.easemob.chat;

import com.easemob.EMGroupChangeListener;
import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMGroupManager {
	private static final EMGroupManager instance = new EMGroupManager();

	final List<EMGroupChangeListener> listeners = new CopyOnWriteArrayList<EMGroupChangeListener>();

	private EMGroupManager() {
	}

	public static EMGroupManager getInstance() {
		return instance;
	}

	public void loadAllGroups() {
		if (EMChatManager.getInstance().getCurrentUser() == null) {
			throw new IllegalStateException("not logged in");
		}
	}

	public void addGroupChangeListener(EMGroupChangeListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
		ChatService.flush();
	}

	public void removeGroupChangeListener(EMGroupChangeListener listener) {
		listeners.remove(listener);
	}

	/** The groups the logged-in user owns or belongs to; never null. */
	public List<EMGroup> getAllGroups() {
		List<EMGroup> mine = new ArrayList<EMGroup>();
		synchronized (ChatService.class) {
			String me = ChatService.currentUser;
			for (EMGroup group : ChatService.groups.values()) {
				if (me != null && group.getMembers().contains(me)) {
					mine.add(group);
				}
			}
		}
		return mine;
	}

	public List<EMGroup> getGroupsFromServer() throws EaseMobException {
		ChatService.requireUser();
		return getAllGroups();
	}

	/** A new group owned by the logged-in user, with the given members; joining it needs approval when asked. */
	public EMGroup createPublicGroup(String groupName, String desc, String[] members, boolean needApprovalRequired)
			throws EaseMobException {
		String me = ChatService.requireUser();
		EMGroup group = new EMGroup(ChatService.newGroupId(), groupName, me, needApprovalRequired);
		if (members != null) {
			for (String member : members) {
				group.addMember(member);
			}
		}
		synchronized (ChatService.class) {
			ChatService.groups.put(group.getGroupId(), group);
		}
		return group;
	}

	/** The owner destroys the group (its members hear onGroupDestroy); a member just leaves it. */
	public void exitAndDeleteGroup(final String groupId) throws EaseMobException {
		String me = ChatService.requireUser();
		final EMGroup group = ChatService.group(groupId);
		if (!me.equals(group.getOwner())) {
			group.removeMember(me);
			return;
		}
		synchronized (ChatService.class) {
			ChatService.groups.remove(groupId);
		}
		for (String member : group.getMembers()) {
			if (!member.equals(me)) {
				ChatService.deliver(member, ChatService.GROUP, new Runnable() {
					@Override
					public void run() {
						for (EMGroupChangeListener l : listeners) {
							l.onGroupDestroy(groupId, group.getGroupName());
						}
					}
				});
			}
		}
	}

	/** Adds an applicant to the group; the applicant hears onApplicationAccept(groupId, groupName, me). */
	public void acceptApplication(String user, final String groupId) throws EaseMobException {
		final String me = ChatService.requireUser();
		final EMGroup group = ChatService.group(groupId);
		group.addMember(user);
		ChatService.deliver(user, ChatService.GROUP, new Runnable() {
			@Override
			public void run() {
				for (EMGroupChangeListener l : listeners) {
					l.onApplicationAccept(groupId, group.getGroupName(), me);
				}
			}
		});
	}
}
