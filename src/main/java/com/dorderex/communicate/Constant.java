/*
 * Shared string constants: the usernames of the group, new-friend and chat-room list items, an
 * account-removed key, and the attribute names for voice and video call messages.
 */
package com.dorderex.communicate;

/**
 * 常数
 *
 */
public class Constant {
	/**
	 * 账号在异地登录
	 */
	public static final String ACCOUNT_REMOVED = "account_removed";
	//群聊username
	public static final String GROUP_USERNAME = "item_groups";
	public static final String NEW_FRIENDS_USERNAME = "item_new_friends";
	//聊天室
	public static final String CHAT_ROOM = "item_chatroom";
	public static final String MESSAGE_ATTR_IS_VOICE_CALL = "is_voice_call";
	public static final String MESSAGE_ATTR_IS_VIDEO_CALL = "is_video_call";
}
