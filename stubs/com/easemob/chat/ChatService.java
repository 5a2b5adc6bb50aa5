// Stand-in for the chat service behind the SDK: accounts, contacts, invitations, groups and each user's conversations,
// kept in memory in this process. Events for a user wait until that user is logged in and has a listener for them.
package com.easemob.chat;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class ChatService {
	static final int CONTACT = 0, GROUP = 1, EVENT = 2;

	static final Map<String, String> passwords = new HashMap<String, String>();
	static final Map<String, Set<String>> contacts = new HashMap<String, Set<String>>();
	/** invitee -> users who invited it and got no answer yet */
	static final Map<String, Set<String>> invitations = new HashMap<String, Set<String>>();
	static final Map<String, List<String>> blacklists = new HashMap<String, List<String>>();
	static final Map<String, EMGroup> groups = new LinkedHashMap<String, EMGroup>();
	static final Map<String, Hashtable<String, EMConversation>> conversations = new HashMap<String, Hashtable<String, EMConversation>>();
	private static final Map<String, List<Pending>> pending = new HashMap<String, List<Pending>>();
	static String currentUser;
	private static int groupSeq;

	private static class Pending {
		final int kind;
		final Runnable action;

		Pending(int kind, Runnable action) {
			this.kind = kind;
			this.action = action;
		}
	}

	private ChatService() {
	}

	static synchronized String requireUser() throws com.easemob.exceptions.EaseMobException {
		if (currentUser == null) {
			throw new com.easemob.exceptions.EaseMobException(-1, "not logged in");
		}
		return currentUser;
	}

	static synchronized Set<String> contactsOf(String user) {
		Set<String> set = contacts.get(user);
		if (set == null) {
			set = new HashSet<String>();
			contacts.put(user, set);
		}
		return set;
	}

	static synchronized Set<String> invitationsOf(String user) {
		Set<String> set = invitations.get(user);
		if (set == null) {
			set = new HashSet<String>();
			invitations.put(user, set);
		}
		return set;
	}

	static synchronized Hashtable<String, EMConversation> conversationsOf(String user) {
		Hashtable<String, EMConversation> map = conversations.get(user);
		if (map == null) {
			map = new Hashtable<String, EMConversation>();
			conversations.put(user, map);
		}
		return map;
	}

	static synchronized String newGroupId() {
		return System.currentTimeMillis() + "" + (++groupSeq);
	}

	static synchronized EMGroup group(String groupId) throws com.easemob.exceptions.EaseMobException {
		EMGroup group = groupId == null ? null : groups.get(groupId);
		if (group == null) {
			throw new com.easemob.exceptions.EaseMobException(-1017, "group not found: " + groupId);
		}
		return group;
	}

	/** Stores the message in the owner's conversation; a received one counts as unread when asked. */
	static synchronized void store(String owner, EMMessage message, boolean unread) {
		String id;
		EMConversation.EMConversationType type;
		if (message.getChatType() == EMMessage.ChatType.GroupChat) {
			id = message.getTo();
			type = EMConversation.EMConversationType.GroupChat;
		} else {
			id = owner.equals(message.getFrom()) ? message.getTo() : message.getFrom();
			type = EMConversation.EMConversationType.Chat;
		}
		if (id == null) {
			return;
		}
		Hashtable<String, EMConversation> map = conversationsOf(owner);
		EMConversation conversation = map.get(id);
		if (conversation == null) {
			conversation = new EMConversation(id, type);
			map.put(id, conversation);
		}
		conversation.add(message, unread && !owner.equals(message.getFrom()));
	}

	/** Hands an event to the user's listeners now if the user is logged in and listens, else at a later flush. */
	static void deliver(String user, int kind, Runnable action) {
		synchronized (ChatService.class) {
			List<Pending> list = pending.get(user);
			if (list == null) {
				list = new ArrayList<Pending>();
				pending.put(user, list);
			}
			list.add(new Pending(kind, action));
		}
		flush();
	}

	/** Runs the waiting events of the logged-in user whose kind now has a listener. */
	static void flush() {
		List<Runnable> ready = new ArrayList<Runnable>();
		synchronized (ChatService.class) {
			List<Pending> list = currentUser == null ? null : pending.get(currentUser);
			if (list == null) {
				return;
			}
			for (Iterator<Pending> it = list.iterator(); it.hasNext();) {
				Pending p = it.next();
				if (hasListener(p.kind)) {
					it.remove();
					ready.add(p.action);
				}
			}
		}
		for (Runnable r : ready) {
			post(r);
		}
	}

	static boolean hasListener(int kind) {
		switch (kind) {
		case CONTACT:
			return EMContactManager.getInstance().contactListener != null;
		case GROUP:
			return !EMGroupManager.getInstance().listeners.isEmpty();
		default:
			return EMChatManager.getInstance().hasEventListener();
		}
	}

	/** Listener calls run on the main thread, as the app expects for group changes. */
	static void post(Runnable r) {
		Looper main = Looper.getMainLooper();
		if (main == null) {
			r.run();
		} else {
			new Handler(main).post(r);
		}
	}
}
