/*
 * Routes at startup and then closes itself. An active chat login whose id does not end in "000"
 * loads groups and conversations and opens MainActivity. Otherwise a stored watch login opens
 * WatchOnlyIndexActivity, and everything else goes to LoginActivity2.
 */
package com.dorderex.communicate.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.dorderex.communicate.CommunicateApplication;
import com.dorderex.communicate.CommunicateHXSDKHelper;
import com.dorderex.communicate.R;
import com.dorderex.communicate.base.BaseActivity;

/**
 * 启动界面: 按登录状态进入家长/教师主页、手表主页或登录界面
 */
public class SplashActivity extends BaseActivity {

	@Override
	public void initView(Bundle savedInstanceState) {
		setContentView(R.layout.splash_activity);
	}

	@Override
	public void initData() {
		String hxId = CommunicateApplication.getInstance().getUserName();
		// An id ending in "000" never takes the first two routes, even with a valid session or a
		// stored watch login.
		boolean manager = hxId != null && hxId.endsWith("000");
		Intent intent;
		if (CommunicateHXSDKHelper.getInstance().isLogined() && !manager) {
			// 家长或教师的聊天会话仍有效
			try {
				// Loading failures are only logged; MainActivity still opens.
				EMGroupManager.getInstance().loadAllGroups();
				EMChatManager.getInstance().loadAllConversations();
			} catch (Exception e) {
				e.printStackTrace();
			}
			intent = new Intent(mContext, MainActivity.class);
		} else if (!manager && !TextUtils.isEmpty(preference.getWatchLogin())) {
			// 手表用户
			intent = new Intent(mContext, WatchOnlyIndexActivity.class);
		} else {
			// 管理员需重新登录才能拿到 userObj
			intent = new Intent(mContext, LoginActivity2.class);
		}
		startActivity(intent);
		finish();
	}
}
