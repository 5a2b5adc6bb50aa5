/*
 * Shows the profile of a user who sent a friend request, taken from an InviteMessage passed under
 * "user": a round avatar, a shortened account name, the nickname, the sex and the phone number.
 * Tapping the QR row forwards the same InviteMessage to NewFriendQRActivity, which reads it back
 * with the same key.
 */
package com.dorderex.communicate.activity.message;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorderex.communicate.R;
import com.dorderex.communicate.base.BaseActivity;
import com.dorderex.communicate.domain.InviteMessage;
import com.dorderex.communicate.domain.User;
import com.dorderex.communicate.utils.CircleTransform;
import com.squareup.picasso.Picasso;

/**
 * 添加好友时查看该用户的个人信息
 */
public class NewFriendsUserInfoActivity extends BaseActivity implements
		View.OnClickListener {
	private TextView tv_nickName;
	private TextView tv_account;
	private ImageView iv_back;
	private ImageView iv_imagePic;
	private TextView tv_userName;
	private static final int LOAD_USERINFO_DATA = 1;
	@SuppressWarnings("unused")
	private User user;
	private TextView tv_sex;
	private RelativeLayout rl_dimensionCode;
	private Intent intent;
	/**
	 * Holds the trimmed sender name that initData builds and shows in tv_userName.
	 */
	private String suffix;
	private InviteMessage inviteMessage;

	@Override
	public void initView(Bundle savedInstanceState) {
		setContentView(R.layout.newfriend_userinfo_activity);
		iv_imagePic = (ImageView) findViewById(R.id.iv_imagePic);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		tv_userName = (TextView) findViewById(R.id.tv_userName);
		tv_nickName = (TextView) findViewById(R.id.tv_nickName);
		tv_account = (TextView) findViewById(R.id.tv_account);
		tv_sex = (TextView) findViewById(R.id.tv_sex);
		rl_dimensionCode = (RelativeLayout) findViewById(R.id.rl_dimensionCode);

		iv_back.setOnClickListener(this);
		rl_dimensionCode.setOnClickListener(this);
	}

	@Override
	public void initData() {
		// Every later line of initData reads from inviteMessage, so the "user" extra must be
		// present.
		inviteMessage = (InviteMessage) getIntent().getSerializableExtra(
				"user");

		String url = inviteMessage.getPicAddr();
		if (url != null && !url.equals("")) {

			// Picasso shows the bundled drawable while loading and on error, and crops the result
			// to a circle; with no address the view keeps its layout image.
			Picasso.with(this).load(url).placeholder(R.drawable.gfh).error(R.drawable.gfh)
					.transform(new CircleTransform()).into(iv_imagePic);
		}
		String teacherInfoString = inviteMessage.getFrom();
		// A 12-character name shows its last 3 characters, e.g. "abcdefghijkl" gives "jkl". Any
		// other length shows its last 11, or the whole name when it is shorter.
		if (teacherInfoString.length() == 12) {
			suffix = teacherInfoString.substring(
					teacherInfoString.length() - 3,
					teacherInfoString.length());
		} else {
			suffix = teacherInfoString.substring(
					Math.max(0, teacherInfoString.length() - 11),
					teacherInfoString.length());
		}
		tv_userName.setText(suffix);
		tv_nickName.setText(inviteMessage.getOrigNickName());
		// A sex value of 0 shows the first label; every other value shows the second.
		if (inviteMessage.getSex() == 0) {
			tv_sex.setText("男");
		} else {
			tv_sex.setText("女");
		}
		tv_account.setText(inviteMessage.getPhone());

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.rl_dimensionCode:
			intent = new Intent();
			// The message goes under "user" because NewFriendQRActivity reads that key with
			// getSerializableExtra.
			intent.putExtra("user", inviteMessage);
			intent.setClass(getApplicationContext(), NewFriendQRActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}

	}

}
