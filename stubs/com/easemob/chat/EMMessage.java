// Stand-in for the chat SDK's message: sender, receiver (user or group id), chat type, body and attributes.
package com.easemob.chat;

import java.util.HashMap;
import java.util.Map;

public class EMMessage {
	public enum Type {
		TXT
	}

	public enum ChatType {
		Chat, GroupChat
	}

	private ChatType chatType = ChatType.Chat;
	private String from;
	private String to;
	private long msgTime = System.currentTimeMillis();
	private MessageBody body;
	private final Map<String, Object> attributes = new HashMap<String, Object>();

	private EMMessage() {
	}

	/** A message from the logged-in user. */
	public static EMMessage createSendMessage(Type type) {
		EMMessage message = new EMMessage();
		message.from = EMChatManager.getInstance().getCurrentUser();
		return message;
	}

	/** A message to the logged-in user. */
	public static EMMessage createReceiveMessage(Type type) {
		EMMessage message = new EMMessage();
		message.to = EMChatManager.getInstance().getCurrentUser();
		return message;
	}

	public ChatType getChatType() {
		return chatType;
	}

	public void setChatType(ChatType chatType) {
		this.chatType = chatType;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	/** The receiving user, or the group id of a group message. */
	public String getTo() {
		return to;
	}

	public void setTo(String to) {
		this.to = to;
	}

	/** Names the receiver of a message being sent. */
	public void setReceipt(String receipt) {
		this.to = receipt;
	}

	/** Nothing here reads a message's id. */
	public void setMsgId(String msgId) {
	}

	public long getMsgTime() {
		return msgTime;
	}

	void setMsgTime(long msgTime) {
		this.msgTime = msgTime;
	}

	public MessageBody getBody() {
		return body;
	}

	public void addBody(MessageBody body) {
		this.body = body;
	}

	public void setAttribute(String name, String value) {
		attributes.put(name, value);
	}

	public void setAttribute(String name, boolean value) {
		attributes.put(name, value);
	}

	public String getStringAttribute(String name, String defaultValue) {
		Object value = attributes.get(name);
		return value instanceof String ? (String) value : defaultValue;
	}
}
