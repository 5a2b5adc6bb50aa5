// Stand-in for the chat SDK's main entry: accounts, login/logout, conversations and text messages, event and
// connection listeners, contact invitations' answers and group look-up/joining, all against the in-memory ChatService.
package com.easemob.chat;

import com.easemob.EMCallBack;
import com.easemob.EMConnectionListener;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.exceptions.EaseMobException;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMChatManager {
	private static final EMChatManager instance = new EMChatManager();

	private final Map<EMEventListener, Set<EMNotifierEvent.Event>> eventListeners = new ConcurrentHashMap<EMEventListener, Set<EMNotifierEvent.Event>>();
	private final List<EMConnectionListener> connectionListeners = new CopyOnWriteArrayList<EMConnectionListener>();

	private EMChatManager() {
	}

	public static EMChatManager getInstance() {
		return instance;
	}

	/** The logged-in user name, null before login and after logout. */
	public String getCurrentUser() {
		synchronized (ChatService.class) {
			return ChatService.currentUser;
		}
	}

	public void createAccountOnServer(String user, String pwd) throws EaseMobException {
		if (user == null || user.length() == 0 || pwd == null || pwd.length() == 0) {
			throw new EaseMobException(-1, "user name and password are required");
		}
		synchronized (ChatService.class) {
			if (ChatService.passwords.containsKey(user)) {
				throw new EaseMobException(-1015, "user already exists: " + user);
			}
			ChatService.passwords.put(user, pwd);
		}
	}

	/**
	 * Logs in (answering on the calling thread). The school server makes the accounts and changes their
	 * passwords on its side (the app logs in here only after it), so the password given becomes the account's.
	 */
	public void login(String user, String pwd, EMCallBack callback) {
		if (user == null || user.length() == 0 || pwd == null || pwd.length() == 0) {
			callback.onError(-1, "用户名或密码为空");
			return;
		}
		synchronized (ChatService.class) {
			ChatService.passwords.put(user, pwd);
			ChatService.currentUser = user;
		}
		callback.onSuccess();
		for (final EMConnectionListener l : connectionListeners) {
			ChatService.post(l::onConnected);
		}
		ChatService.flush();
	}

	/** Ends the session; the service keeps the user's contacts, groups and conversations. */
	public void logout(EMCallBack callback) {
		synchronized (ChatService.class) {
			ChatService.currentUser = null;
		}
		if (callback != null) {
			callback.onSuccess();
		}
	}

	public void loadAllConversations() {
		if (getCurrentUser() == null) {
			throw new IllegalStateException("not logged in");
		}
	}

	public boolean updateCurrentUserNick(String nick) {
		synchronized (ChatService.class) {
			if (ChatService.currentUser == null || nick == null) {
				return false;
			}
			return true;
		}
	}

	public void activityResumed() {
	}

	public void registerEventListener(EMEventListener listener, EMNotifierEvent.Event[] filter) {
		Set<EMNotifierEvent.Event> events = new HashSet<EMNotifierEvent.Event>(
				Arrays.asList(filter == null ? EMNotifierEvent.Event.values() : filter));
		eventListeners.put(listener, events);
		ChatService.flush();
	}

	public void unregisterEventListener(EMEventListener listener) {
		eventListeners.remove(listener);
	}

	boolean hasEventListener() {
		return !eventListeners.isEmpty();
	}

	void fire(EMNotifierEvent event) {
		for (Map.Entry<EMEventListener, Set<EMNotifierEvent.Event>> e : eventListeners.entrySet()) {
			if (e.getValue().contains(event.getEvent())) {
				e.getKey().onEvent(event);
			}
		}
	}

	/** A listener added while logged in hears onConnected at once. */
	public void addConnectionListener(EMConnectionListener listener) {
		if (!connectionListeners.contains(listener)) {
			connectionListeners.add(listener);
		}
		if (getCurrentUser() != null) {
			ChatService.post(listener::onConnected);
		}
	}

	public void removeConnectionListener(EMConnectionListener listener) {
		connectionListeners.remove(listener);
	}

	public Map<String, EMConversation> getAllConversations() {
		String me = getCurrentUser();
		return me == null ? new Hashtable<String, EMConversation>() : ChatService.conversationsOf(me);
	}

	/** The conversation with a user (or group id), created empty when there is none. */
	public EMConversation getConversation(String id) {
		Map<String, EMConversation> all = getAllConversations();
		synchronized (ChatService.class) {
			EMConversation conversation = all.get(id);
			if (conversation == null) {
				EMGroup group = ChatService.groups.get(id);
				conversation = new EMConversation(id, group == null ? EMConversation.EMConversationType.Chat
						: EMConversation.EMConversationType.GroupChat);
				if (getCurrentUser() != null) {
					all.put(id, conversation);
				}
			}
			return conversation;
		}
	}

	public int getUnreadMsgsCount() {
		int count = 0;
		for (EMConversation conversation : getAllConversations().values()) {
			count += conversation.getUnreadMsgCount();
		}
		return count;
	}

	/** Stores a message locally only; a received one counts as unread. */
	public void saveMessage(EMMessage message) {
		saveMessage(message, true);
	}

	/** Stores a message locally only; with false a received one is stored as read. */
	public void saveMessage(EMMessage message, boolean unread) {
		String me = getCurrentUser();
		if (me != null) {
			ChatService.store(me, message, unread);
		}
	}

	/**
	 * Sends a message: it is stored in the sender's conversation and, unread, in the receiver's (each member's
	 * for a group chat); the receiver's event listeners hear of it (at its next login if it is not logged in).
	 */
	public void sendMessage(final EMMessage message, EMCallBack callback) {
		String me = getCurrentUser();
		List<String> receivers;
		try {
			if (me == null) {
				throw new EaseMobException(-1, "not logged in");
			}
			if (message.getChatType() == EMMessage.ChatType.GroupChat) {
				EMGroup group = ChatService.group(message.getTo());
				if (!group.getMembers().contains(me)) {
					throw new EaseMobException(-1021, "not a member of group " + message.getTo());
				}
				receivers = group.getMembers();
			} else {
				receivers = Collections.singletonList(message.getTo());
			}
		} catch (EaseMobException e) {
			if (callback != null) {
				callback.onError(e.getErrorCode(), e.getMessage());
			}
			return;
		}
		if (message.getFrom() == null) {
			message.setFrom(me);
		}
		message.setMsgTime(System.currentTimeMillis());
		ChatService.store(me, message, false);
		for (String receiver : receivers) {
			if (receiver == null || receiver.equals(me)) {
				continue;
			}
			ChatService.store(receiver, message, true);
			final EMNotifierEvent.Event kind = receiver.equals(getCurrentUser()) ? EMNotifierEvent.Event.EventNewMessage
					: EMNotifierEvent.Event.EventOfflineMessage;
			ChatService.deliver(receiver, ChatService.EVENT, new Runnable() {
				@Override
				public void run() {
					fire(new EMNotifierEvent(kind, message));
				}
			});
		}
		if (callback != null) {
			callback.onSuccess();
		}
	}

	/** Accepting makes both users contacts; the inviter hears onContactAgreed and onContactAdded, the accepter onContactAdded. */
	public void acceptInvitation(final String user) throws EaseMobException {
		final String me = ChatService.requireUser();
		synchronized (ChatService.class) {
			ChatService.invitationsOf(me).remove(user);
			ChatService.contactsOf(me).add(user);
			ChatService.contactsOf(user).add(me);
		}
		ChatService.deliver(user, ChatService.CONTACT, new Runnable() {
			@Override
			public void run() {
				EMContactListener l = EMContactManager.getInstance().contactListener;
				l.onContactAgreed(me);
				l.onContactAdded(Collections.singletonList(me));
			}
		});
		ChatService.deliver(me, ChatService.CONTACT, new Runnable() {
			@Override
			public void run() {
				EMContactManager.getInstance().contactListener.onContactAdded(Collections.singletonList(user));
			}
		});
	}

	public void refuseInvitation(String user) throws EaseMobException {
		final String me = ChatService.requireUser();
		synchronized (ChatService.class) {
			ChatService.invitationsOf(me).remove(user);
		}
		ChatService.deliver(user, ChatService.CONTACT, new Runnable() {
			@Override
			public void run() {
				EMContactManager.getInstance().contactListener.onContactRefused(me);
			}
		});
	}

	/** The group as the service has it; an unknown id gives -1017. */
	public EMGroup fetchGroupFromServer(String groupId) throws EaseMobException {
		return ChatService.group(groupId);
	}

	/** Joins an open group at once. */
	public void joinGroup(String groupId) throws EaseMobException {
		String me = ChatService.requireUser();
		EMGroup group = ChatService.group(groupId);
		if (group.isMembersOnly()) {
			throw new EaseMobException(-1021, "group needs the owner's approval");
		}
		group.addMember(me);
	}

	/** Asks to join a members-only group; its owner hears onApplicationReceived. */
	public void applyJoinToGroup(final String groupId, final String reason) throws EaseMobException {
		final String me = ChatService.requireUser();
		final EMGroup group = ChatService.group(groupId);
		ChatService.deliver(group.getOwner(), ChatService.GROUP, new Runnable() {
			@Override
			public void run() {
				for (com.easemob.EMGroupChangeListener l : EMGroupManager.getInstance().listeners) {
					l.onApplicationReceived(groupId, group.getGroupName(), me, reason);
				}
			}
		});
	}

	public void removeCallStateChangeListener(EMCallStateChangeListener listener) {
	}
}
