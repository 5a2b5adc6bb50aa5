/*
 * Fills a list with the stored invite messages, opens a detail screen for a tapped one, and clears
 * the unread count of the special new-friends contact entry. initData reads lv_apply, so it needs
 * initView to have run first.
 */
package com.dorderex.communicate.activity.message;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dorderex.communicate.CommunicateApplication;
import com.dorderex.communicate.Constant;
import com.dorderex.communicate.R;
import com.dorderex.communicate.adapter.message.ApplyAdapter1;
import com.dorderex.communicate.base.BaseActivity;
import com.dorderex.communicate.db.InviteMessgeDao;
import com.dorderex.communicate.domain.InviteMessage;
import com.dorderex.communicate.domain.User;

import java.util.List;

/**
 * 申请与通知: 好友请求和入群申请, 在ApplyAdapter1里同意或忽略
 */
public class NewFriendsMsgActivity extends BaseActivity {
	private ListView lv_apply;

	@Override
	public void initView(Bundle savedInstanceState) {
		setContentView(R.layout.new_friends_msg_activity);
		lv_apply = (ListView) findViewById(R.id.lv_apply);
	}

	@Override
	public void initData() {
		// The list is read once here and captured by the click listener, so a tap at position p
		// opens the same message that row p of the adapter shows.
		final List<InviteMessage> messages = new InviteMessgeDao(this).getMessagesList();
		lv_apply.setAdapter(new ApplyAdapter1(this, messages, preference));
		lv_apply.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(mContext, NewFriendsUserInfoActivity.class);
				intent.putExtra("user", messages.get(position));
				startActivity(intent);
			}
		});
		// 进入此页面后"申请与通知"的未读数清零
		User newFriends = CommunicateApplication.getInstance().getContactList()
				.get(Constant.NEW_FRIENDS_USERNAME);
		// With no such entry in the contact list there is nothing to reset.
		if (newFriends != null) {
			newFriends.setUnreadMsgCount(0);
		}
	}
}
