/*
 * Chat screen for one peer or one group, backed by the chat SDK's local conversation. initData
 * picks the target from the intent and sets the title. refresh reloads every message of that
 * conversation into the list and clears its unread count; it runs on creation, on resume, on each
 * new-message event while registered, and around each send. Messages sent are text only and carry
 * the sender's avatar, nickname and a group flag as attributes. The static activityInstance lets
 * other code reach the open chat, with getToChatUsername and getToChatNickName giving its target.
 */
package com.dorderex.communicate.activity.message;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.loopj.android.http.RequestParams;
import com.dorderex.communicate.R;
import com.dorderex.communicate.base.BaseActivity;
import com.dorderex.communicate.domain.User;
import com.dorderex.communicate.domain.group.GroupMembers;
import com.dorderex.communicate.fragment.ContactlistFragment;
import com.dorderex.communicate.net.HttpApi;
import com.dorderex.communicate.net.HttpUtil;
import com.dorderex.communicate.parser.GsonParser;
import com.dorderex.communicate.utils.StringTool;
import com.dorderex.communicate.utils.ToastUtil;

import org.apache.http.Header;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 聊天界面: 单聊(extra "user", "isStranger")或群聊(extra "chatType"=2, "groupId"),
 * 显示会话中的文字消息并发送新的文字消息.
 */
public class ChatActivity extends BaseActivity implements View.OnClickListener, EMEventListener {
	/**
	 * The "chatType" value that selects group mode. Any other value, or none (which defaults to
	 * 1), means single chat.
	 */
	public static final int CHATTYPE_GROUP = 2;
	/**
	 * 当前打开的聊天界面, 没有打开时为null
	 */
	public static ChatActivity activityInstance;
	private TextView tv_title;
	private ListView lv_message;
	private EditText et_content;
	private Button bt_send;
	private boolean isGroup;
	/**
	 * The peer's chat id or the group id. It is also the conversation key for refresh and the
	 * receipt for sends.
	 */
	private String toChatUsername;
	private String toChatNickName;
	/**
	 * Set only in group mode when the group is among the loaded groups; otherwise null is passed
	 * on to GroupMemberInfoActivity.
	 */
	private String owner;// 群主
	/**
	 * The same list the adapter reads, refilled in place by refresh.
	 */
	private List<EMMessage> messages = new ArrayList<EMMessage>();
	private MessageAdapter adapter;

	@Override
	public void initView(Bundle savedInstanceState) {
		setContentView(R.layout.chat_activity);
		// onDestroy clears this only if it still points to this instance, so a newer chat screen's
		// reference survives an older one closing.
		activityInstance = this;
		tv_title = (TextView) findViewById(R.id.tv_title);
		lv_message = (ListView) findViewById(R.id.lv_message);
		et_content = (EditText) findViewById(R.id.et_content);
		bt_send = (Button) findViewById(R.id.bt_send);
		bt_send.setOnClickListener(this);
		adapter = new MessageAdapter();
		lv_message.setAdapter(adapter);
	}

	@Override
	public void initData() {
		isGroup = getIntent().getIntExtra("chatType", 1) == CHATTYPE_GROUP;
		if (isGroup) {
			toChatUsername = getIntent().getStringExtra("groupId");
			// The raw group id stays as the title when the group is not among the loaded groups.
			toChatNickName = toChatUsername;
			for (EMGroup group : EMGroupManager.getInstance().getAllGroups()) {
				if (group.getGroupId().equals(toChatUsername)) {
					toChatNickName = group.getGroupName();
					owner = group.getOwner();
				}
			}
			tv_title.setText(toChatNickName);
			tv_title.setOnClickListener(this); // 点标题查看群成员
		} else {
			User user = getIntent().getParcelableExtra("user");
			// 环信id, 由服务器用户信息转换来的User只有userName
			toChatUsername = TextUtils.isEmpty(user.getUsername()) ? user.userName : user.getUsername();
			toChatNickName = ContactlistFragment.getShowName(user);
			// "isStranger" only adds a suffix to the title; sending works the same.
			if (getIntent().getBooleanExtra("isStranger", false)) {
				tv_title.setText(toChatNickName + "(陌生人)");
			} else {
				tv_title.setText(toChatNickName);
			}
		}
		refresh();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registered here and removed in onStop, so only events between resume and stop refresh
		// the list. The refresh on resume picks up anything that arrived in between.
		EMChatManager.getInstance().registerEventListener(this,
				new EMNotifierEvent.Event[] { EMNotifierEvent.Event.EventNewMessage });
		refresh();
	}

	@Override
	protected void onStop() {
		EMChatManager.getInstance().unregisterEventListener(this);
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (activityInstance == this) {
			activityInstance = null;
		}
	}

	@Override
	public void onEvent(EMNotifierEvent event) {
		// Posted to the UI thread because refresh touches the adapter and the list. Every
		// new-message event reloads this conversation, whichever chat the message belongs to.
		runOnUiThread(new Runnable() {
			public void run() {
				refresh();
			}
		});
	}

	/**
	 * 重新读取会话消息, 并把本会话标为已读
	 */
	private void refresh() {
		// Skips the reload while no target is known.
		if (toChatUsername == null) {
			return;
		}
		EMConversation conversation = EMChatManager.getInstance().getConversation(toChatUsername);
		messages.clear();
		messages.addAll(conversation.getAllMessages());
		// Opening or refreshing marks everything read, including messages that arrive while the
		// screen is open.
		conversation.resetUnreadMsgCount();
		adapter.notifyDataSetChanged();
		// Scrolls to the last, newest message.
		lv_message.setSelection(messages.size() - 1);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_send:
			String content = et_content.getText().toString().trim();
			// After trim, whitespace-only input counts as empty and is not sent.
			if (content.length() == 0) {
				ToastUtil.showShort(mContext, "不能发送空白消息");
				return;
			}
			sendText(content);
			break;
		case R.id.tv_title:
			// Members are fetched from the app server on each tap. Only group mode registers this
			// click listener on the title.
			RequestParams params = new RequestParams();
			params.put("groupid", toChatUsername);
			HttpUtil.post(HttpApi.getGroupMembers(), params, new HttpUtil.AHandler(0, new HttpUtil.AHandler.AsyncHttpListener() {
				@Override
				public void onRequestSuccess(int statusCode, Header[] headers, byte[] response, int tag) {
					final List<GroupMembers.GroupMember> members = GsonParser.getJsonToBean(StringTool.getString(response),
							GroupMembers.class).groupMemberArray;
					// The dialog lists nicknames in the server's order, so which indexes the same
					// members list when a row is tapped.
					String[] nickNames = new String[members.size()];
					for (int i = 0; i < nickNames.length; i++) {
						nickNames[i] = members.get(i).nickname;
					}
					new AlertDialog.Builder(mContext).setItems(nickNames, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							startActivity(new Intent(mContext, GroupMemberInfoActivity.class).putExtra("member", members.get(which))
									.putExtra("owner", owner));
						}
					}).show();
				}

				@Override
				public void onRequestFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable throwable) {
					ToastUtil.showShort(mContext, "获取群成员失败");
				}
			}));
			break;
		}
	}

	private void sendText(String content) {
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
		if (isGroup) {
			message.setChatType(EMMessage.ChatType.GroupChat);
		}
		message.setReceipt(toChatUsername);
		message.addBody(new TextMessageBody(content));
		// The sender's avatar and nickname travel as attributes for receivers to show. Single
		// chats also carry the peer's nickname.
		message.setAttribute("header", preference.getPicAddr());
		message.setAttribute("nickName", preference.getNickName());
		message.setAttribute("isGroupMessage", isGroup);
		if (!isGroup) {
			message.setAttribute("otherNickName", toChatNickName);
		}
		// The input is cleared at once; on failure the user only sees a toast with the SDK's
		// error.
		et_content.setText("");
		EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
			@Override
			public void onSuccess() {
				runOnUiThread(new Runnable() {
					public void run() {
						refresh();
					}
				});
			}

			@Override
			public void onError(int code, final String error) {
				runOnUiThread(new Runnable() {
					public void run() {
						ToastUtil.showShort(mContext, "发送失败:" + error);
						refresh();
					}
				});
			}

			@Override
			public void onProgress(int progress, String status) {
			}
		});
		// Refreshes right away so the outgoing message shows before the callback arrives. Both
		// callbacks refresh again to show the final state.
		refresh();
	}

	public String getToChatUsername() {
		return toChatUsername;
	}

	public String getToChatNickName() {
		return toChatNickName;
	}

	private class MessageAdapter extends BaseAdapter {
		/**
		 * One formatter per adapter, used only from getView on the UI thread.
		 */
		private SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm");

		@Override
		public int getCount() {
			return messages.size();
		}

		@Override
		public Object getItem(int position) {
			return messages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are reused, and every field is set on each call so no stale text remains.
			if (convertView == null) {
				convertView = View.inflate(mContext, R.layout.chat_row_item, null);
			}
			EMMessage message = messages.get(position);
			String from = message.getFrom();
			// 群消息显示发送者带来的昵称
			String name = message.getStringAttribute("nickName", null);
			if (from != null && from.equals(EMChatManager.getInstance().getCurrentUser())) {
				name = "我";
			} else if (!isGroup) {
				name = toChatNickName;
			} else if (TextUtils.isEmpty(name)) {
				name = from;
			}
			((TextView) convertView.findViewById(R.id.tv_name)).setText(name);
			((TextView) convertView.findViewById(R.id.tv_time)).setText(format.format(new Date(message.getMsgTime())));
			((TextView) convertView.findViewById(R.id.tv_message)).setText(message.getBody() instanceof TextMessageBody
					? ((TextMessageBody) message.getBody()).getMessage() : "");
			return convertView;
		}
	}
}
