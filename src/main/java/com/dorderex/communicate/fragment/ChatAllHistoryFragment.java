package com.dorderex.communicate.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMConversation.EMConversationType;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.dorderex.communicate.CommunicateApplication;
import com.dorderex.communicate.R;
import com.dorderex.communicate.activity.message.ChatActivity;
import com.dorderex.communicate.base.BaseFragment;
import com.dorderex.communicate.domain.User;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 会话列表: 每个会话的名字, 最后一条消息和未读数; 连接断开时显示errorItem
 */
public class ChatAllHistoryFragment extends BaseFragment {
	/**
	 * 连接断开的提示栏, 由MainActivity显示/隐藏
	 */
	public View errorItem;
	public TextView errorText;
	private ListView lv_conversation;
	/**
	 * 会话id: 单聊为对方用户名, 群聊为群id
	 */
	private List<String> conversationIds = new ArrayList<String>();
	private ConversationAdapter adapter;

	@Override
	public View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_chat_history, null);
		errorItem = view.findViewById(R.id.rl_error_item);
		errorText = (TextView) view.findViewById(R.id.tv_connect_errormsg);
		lv_conversation = (ListView) view.findViewById(R.id.lv_conversation);
		adapter = new ConversationAdapter();
		lv_conversation.setAdapter(adapter);
		lv_conversation.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String conversationId = conversationIds.get(position);
				EMConversation conversation = EMChatManager.getInstance().getConversation(conversationId);
				Intent intent = new Intent(mContext, ChatActivity.class);
				if (conversation.getType() == EMConversationType.GroupChat) {
					intent.putExtra("chatType", ChatActivity.CHATTYPE_GROUP);
					intent.putExtra("groupId", conversationId);
				} else {
					User user = CommunicateApplication.getInstance().getContactList().get(conversationId);
					if (user == null) {
						user = new User();
						user.setUsername(conversationId);
						user.setOrigNickName(getShowName(conversationId, conversation));
						intent.putExtra("isStranger", true);
					}
					intent.putExtra("user", user);
				}
				startActivity(intent);
			}
		});
		return view;
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		refresh();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			refresh();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (!isHidden()) {
			refresh();
		}
	}

	/**
	 * 重新读取会话, 最近的在前
	 */
	public void refresh() {
		if (adapter == null) {
			return;
		}
		conversationIds.clear();
		final Map<String, EMConversation> conversations = EMChatManager.getInstance().getAllConversations();
		for (Map.Entry<String, EMConversation> entry : conversations.entrySet()) {
			if (entry.getValue().getType() != EMConversationType.ChatRoom
					&& entry.getValue().getLastMessage() != null) {
				conversationIds.add(entry.getKey());
			}
		}
		Collections.sort(conversationIds, new Comparator<String>() {
			@Override
			public int compare(String lhs, String rhs) {
				long l = conversations.get(lhs).getLastMessage().getMsgTime();
				long r = conversations.get(rhs).getLastMessage().getMsgTime();
				return l == r ? 0 : (l > r ? -1 : 1);
			}
		});
		adapter.notifyDataSetChanged();
	}

	/**
	 * 会话显示的名字: 群名, 好友名, 或消息里带的对方昵称
	 */
	private String getShowName(String conversationId, EMConversation conversation) {
		if (conversation.getType() == EMConversationType.GroupChat) {
			for (EMGroup group : EMGroupManager.getInstance().getAllGroups()) {
				if (group.getGroupId().equals(conversationId)) {
					return group.getGroupName();
				}
			}
			return conversationId;
		}
		User user = CommunicateApplication.getInstance().getContactList().get(conversationId);
		if (user != null) {
			return ContactlistFragment.getShowName(user);
		}
		EMMessage last = conversation.getLastMessage();
		String nickName = last.getStringAttribute(
				conversationId.equals(last.getFrom()) ? "nickName" : "otherNickName", null);
		return TextUtils.isEmpty(nickName) ? conversationId : nickName;
	}

	private class ConversationAdapter extends BaseAdapter {
		private SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm");

		@Override
		public int getCount() {
			return conversationIds.size();
		}

		@Override
		public Object getItem(int position) {
			return conversationIds.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(mContext, R.layout.chat_row_item, null);
			}
			String conversationId = conversationIds.get(position);
			EMConversation conversation = EMChatManager.getInstance().getConversation(conversationId);
			EMMessage last = conversation.getLastMessage();
			TextView tv_unread = (TextView) convertView.findViewById(R.id.tv_unread);
			if (conversation.getUnreadMsgCount() > 0) {
				tv_unread.setText(String.valueOf(conversation.getUnreadMsgCount()));
				tv_unread.setVisibility(View.VISIBLE);
			} else {
				tv_unread.setVisibility(View.GONE);
			}
			((TextView) convertView.findViewById(R.id.tv_name)).setText(getShowName(conversationId, conversation));
			((TextView) convertView.findViewById(R.id.tv_time)).setText(format.format(new Date(last.getMsgTime())));
			((TextView) convertView.findViewById(R.id.tv_message)).setText(last.getBody() instanceof TextMessageBody
					? ((TextMessageBody) last.getBody()).getMessage() : "");
			return convertView;
		}
	}
}
