// Stand-in for the chat SDK's conversation: the messages with one user or in one group, and how many are unread.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {
	public enum EMConversationType {
		Chat, GroupChat, ChatRoom
	}

	private final String id;
	private final EMConversationType type;
	private final List<EMMessage> messages = new ArrayList<EMMessage>();
	private int unread;

	EMConversation(String id, EMConversationType type) {
		this.id = id;
		this.type = type;
	}

	synchronized void add(EMMessage message, boolean unreadMessage) {
		messages.add(message);
		if (unreadMessage) {
			unread++;
		}
	}

	/** The other user's name, or the group id. */
	public String getUserName() {
		return id;
	}

	public EMConversationType getType() {
		return type;
	}

	public synchronized int getUnreadMsgCount() {
		return unread;
	}

	public synchronized void resetUnreadMsgCount() {
		unread = 0;
	}

	public synchronized List<EMMessage> getAllMessages() {
		return new ArrayList<EMMessage>(messages);
	}

	/** The newest message, null when there is none. */
	public synchronized EMMessage getLastMessage() {
		return messages.isEmpty() ? null : messages.get(messages.size() - 1);
	}
}
