// Stand-in for the chat SDK's contact manager: friend requests, contact lists and the blacklist, on the in-memory ChatService.
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EMContactManager {
	private static final EMContactManager instance = new EMContactManager();

	volatile EMContactListener contactListener;

	private EMContactManager() {
	}

	public static EMContactManager getInstance() {
		return instance;
	}

	/** The one contact listener; events kept for the logged-in user reach it now. */
	public void setContactListener(EMContactListener listener) {
		contactListener = listener;
		ChatService.flush();
	}

	/** Sends a friend request; the other user hears onContactInvited(me, reason), at its next login if need be. */
	public void addContact(String user, final String reason) throws EaseMobException {
		final String me = ChatService.requireUser();
		if (user == null || user.length() == 0 || user.equals(me)) {
			throw new EaseMobException(-1, "cannot add " + user + " as a contact");
		}
		synchronized (ChatService.class) {
			ChatService.invitationsOf(user).add(me);
		}
		ChatService.deliver(user, ChatService.CONTACT, new Runnable() {
			@Override
			public void run() {
				contactListener.onContactInvited(me, reason);
			}
		});
	}

	/** Ends the friendship on both sides; the other user hears onContactDeleted([me]). */
	public void deleteContact(String user) throws EaseMobException {
		final String me = ChatService.requireUser();
		synchronized (ChatService.class) {
			ChatService.contactsOf(me).remove(user);
			ChatService.contactsOf(user).remove(me);
		}
		ChatService.deliver(user, ChatService.CONTACT, new Runnable() {
			@Override
			public void run() {
				contactListener.onContactDeleted(Collections.singletonList(me));
			}
		});
	}

	public List<String> getContactUserNames() throws EaseMobException {
		String me = ChatService.requireUser();
		synchronized (ChatService.class) {
			return new ArrayList<String>(ChatService.contactsOf(me));
		}
	}

	/** Replaces the logged-in user's blacklist. */
	public void saveBlackList(List<String> names) {
		synchronized (ChatService.class) {
			if (ChatService.currentUser != null) {
				ChatService.blacklists.put(ChatService.currentUser,
						names == null ? new ArrayList<String>() : new ArrayList<String>(names));
			}
		}
	}

	/** Never null. */
	public List<String> getBlackListUsernames() {
		synchronized (ChatService.class) {
			List<String> names = ChatService.currentUser == null ? null
					: ChatService.blacklists.get(ChatService.currentUser);
			return names == null ? new ArrayList<String>() : new ArrayList<String>(names);
		}
	}

	public List<String> getBlackListUsernamesFromServer() throws EaseMobException {
		ChatService.requireUser();
		return getBlackListUsernames();
	}
}
