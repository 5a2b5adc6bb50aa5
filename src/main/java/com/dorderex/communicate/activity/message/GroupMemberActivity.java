/*
 * Profile screen for one group member. It reads a serialized GroupMembers.GroupMember extra and
 * shows its picture, shortened id and nicknames. It then posts a user-info request, and the reply
 * fills sex and phone and builds the User that the QR and message buttons need. The add-friend
 * flow goes from addFriend, which builds a confirmation dialog, to the confirm click, which sends
 * the contact request on a worker thread. The worker reports back through mhandler on the main
 * thread.
 */
package com.dorderex.communicate.activity.message;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMContactManager;
import com.loopj.android.http.RequestParams;
import com.dorderex.communicate.CommunicateApplication;
import com.dorderex.communicate.R;
import com.dorderex.communicate.base.BaseActivity;
import com.dorderex.communicate.customview.ClearEditText;
import com.dorderex.communicate.db.UserDao;
import com.dorderex.communicate.domain.User;
import com.dorderex.communicate.domain.group.GroupMembers;
import com.dorderex.communicate.domain.user.UserInfoData;
import com.dorderex.communicate.domain.user.UserInfoData.UserRela;
import com.dorderex.communicate.net.HttpApi;
import com.dorderex.communicate.net.HttpUtil;
import com.dorderex.communicate.net.HttpUtil.AHandler;
import com.dorderex.communicate.net.HttpUtil.AHandler.AsyncHttpListener;
import com.dorderex.communicate.parser.GsonParser;
import com.dorderex.communicate.utils.CircleTransform;
import com.dorderex.communicate.utils.CommonUtils;
import com.dorderex.communicate.utils.ConstantUtil;
import com.dorderex.communicate.utils.GroupMemberInfoSwitch;
import com.dorderex.communicate.utils.StringTool;
import com.dorderex.communicate.utils.ToastUtil;
import com.squareup.picasso.Picasso;

import org.apache.http.Header;

public class GroupMemberActivity extends BaseActivity implements OnClickListener {

	/**
	 * Request code given to AHandler and matched in onRequestSuccess.
	 */
	private static final int LOAD_USERINFO_DATA = 1;
	private ImageView iv_imagePic;
	private ImageView iv_back;
	private TextView tv_userName;
	private TextView tv_sex;
	private TextView tv_nickName;
	private Intent intent;
	private Dialog updateDialog;
	
	private GroupMembers.GroupMember member;
	private RelativeLayout rl_dimensionCode;
	private LinearLayout ll_call;
	private LinearLayout ll_message;
	/**
	 * Stays null until the user-info reply is parsed. The QR and message clicks check it and ask
	 * again when it is still missing.
	 */
	private User user;	

	private TextView tv_groupNickName;
	private RelativeLayout rl_groupNickName;
	private TextView tv_account;
	private TextView bt_addFriend;
	protected static final int UPDATE_NICKNAME_FRIENDINFO = 2;
	private UserDao userDao;
	private String suffix;	
	/**
	 * True when the local UserDao has no record of this member; passed on to ChatActivity.
	 */
	private boolean isStranger = false;
	
	private Dialog confirmationInfoDialog;
	/**
	 * Assigned in addFriend from the dialog's layout and read when the confirm button is clicked.
	 */
	private ClearEditText message;
	protected static final int SEND_SUCCESS = 3;
	protected static final int SEND_ERROR = 4;
	private String confirmationMessage;
	private String addFriendName;  //添加好友的环信id
	private ProgressDialog addFrindDialog;
	private String newNickName;


	/**
	 * Created with the activity, so its messages are handled on the main thread, where the dialogs
	 * may be touched. Both cases dismiss both dialogs, which exist by then because the send starts
	 * only from an open confirmation dialog.
	 */
	private Handler mhandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case SEND_ERROR:
				addFrindDialog.dismiss();
				confirmationInfoDialog.dismiss();
				String errorMsg = (String) msg.obj;
				ToastUtil.showShort(GroupMemberActivity.this, "请求添加好友失败:" +errorMsg);				
				break;
			case SEND_SUCCESS:
				addFrindDialog.dismiss();
				confirmationInfoDialog.dismiss();
				ToastUtil.showShort(GroupMemberActivity.this, "发送请求成功,等待对方验证");				
				break;
			default:
				break;
			}
		};
	};

	@Override
	public void initView(Bundle savedInstanceState) {
		setContentView(R.layout.group_member_activity);
		userDao = new UserDao(mContext);
		iv_imagePic = (ImageView) findViewById(R.id.iv_imagePic);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		tv_userName = (TextView) findViewById(R.id.tv_userName);
		tv_nickName = (TextView) findViewById(R.id.tv_nickName);
		tv_account = (TextView) findViewById(R.id.tv_account);
		tv_sex = (TextView) findViewById(R.id.tv_sex);
		rl_dimensionCode = (RelativeLayout) findViewById(R.id.rl_dimensionCode);
		ll_call = (LinearLayout) findViewById(R.id.ll_call);
		ll_message = (LinearLayout) findViewById(R.id.ll_message);
		rl_groupNickName= (RelativeLayout) findViewById(R.id.rl_groupNickName);
		tv_groupNickName = (TextView) findViewById(R.id.tv_groupNickName);
		bt_addFriend = (TextView) findViewById(R.id.bt_addFriend);		
		
		bt_addFriend.setOnClickListener(this);
		rl_groupNickName.setOnClickListener(this);
		ll_message.setOnClickListener(this);
		iv_back.setOnClickListener(this);
		ll_call.setOnClickListener(this);
		rl_dimensionCode.setOnClickListener(this);
	}

	@Override
	public void initData() {
		// member must be read before anything else here, since every step below uses it.
		member = (GroupMembers.GroupMember) getIntent().getSerializableExtra("member");

		// Starts the request at once; the reply arrives later through MyAsyncHttpListener, after
		// the rest of this method has run.
		loadUserInfoData();
		String photoUrl = member.picAddr;
		// A null or empty URL skips loading and leaves the layout's default image in place.
		if (photoUrl != null && !photoUrl.equals("")) {
			Picasso.with(this).load(photoUrl).placeholder(R.drawable.gfh).error(R.drawable.gfh).transform(new CircleTransform()).into(iv_imagePic);
		}

		// A 12-character name shows its last 3 characters. Any other name shows its last 11, or all
		// of it when shorter. For example, a 15-character name shows characters 4 to 14.
		String name = member.member;
		if (name.length() == 12) {
			suffix = name.substring(name.length() - 3, name.length());
		} else {
			suffix = name.substring(Math.max(0, name.length() - 11), name.length());
		}
		// Only a record in the local UserDao makes the member a known contact.
		if(userDao.existUserInfo(name)){
			isStranger = false;
		}else{
			isStranger = true;
		}
		
		tv_userName.setText(suffix);
		tv_nickName.setText(member.origNickName);
		tv_groupNickName.setText(member.nickname);
	}

	private void loadUserInfoData() {
		// With no network, only a toast appears and user stays null.
		if (!CommonUtils.isNetWorkConnected(getApplicationContext())) {
			Toast.makeText(getApplicationContext(), R.string.network_isnot_available, Toast.LENGTH_SHORT).show();
		} else {
			RequestParams params = new RequestParams();
			// schoolId comes from preference, and userName is the member's id.
			params.put("schoolId", String.valueOf(preference.getSchoolId()));
			params.put("userName", String.valueOf(member.member));
			String url = HttpApi.getUserInfo();
			HttpUtil.post(url, params, new AHandler(LOAD_USERINFO_DATA, new MyAsyncHttpListener()));
		}
	}

	public class MyAsyncHttpListener implements AsyncHttpListener {
		public void onRequestSuccess(int statusCode, Header[] headers, byte[] responseBody, int requestCode) {
			switch (requestCode) {
			case LOAD_USERINFO_DATA:
				try {
					// Any failure while parsing or reading fields is swallowed, so the screen
					// keeps its earlier values.
					String resoultData = StringTool.getString(responseBody);
					UserInfoData userInfoData = GsonParser.getJsonToBean(resoultData, UserInfoData.class);
					UserRela userRela = userInfoData.userRelaObj;					
					user = GroupMemberInfoSwitch.getUserInfo(userInfoData.userRelaObj);					
					// A sex of 0 shows the male text, and any other value shows the female text.
					if (userRela.sex == 0)
						tv_sex.setText("男");
					else
						tv_sex.setText("女");

					// The phone number shown here is what the call button later reads back.
					tv_account.setText(userRela.phone);
				} catch (Exception e) {
				}
				break;
			}
		}

		public void onRequestFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
			if (updateDialog != null)
				updateDialog.dismiss();
			// A failed request leaves user null, so the QR and message clicks will ask again.
			ToastUtil.showLong(mContext, "您当前网络不稳定,获取群组个人信息失败,请稍后再试!");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;			
		// iv_close and bt_confirmation belong to the dialog built in addFriend, which registers
		// this same listener, so one onClick serves both the screen and the dialog.
		case R.id.iv_close:
			if(confirmationInfoDialog!= null)
			confirmationInfoDialog.dismiss();
			break;
		case R.id.bt_cancle:
			if (updateDialog != null && updateDialog.isShowing())
				updateDialog.dismiss();
			break;
		case R.id.rl_dimensionCode:
			if(user != null){
				intent = new Intent();
				intent.putExtra("user", user);
				intent.setClass(getApplicationContext(), QRActivity.class);
				startActivity(intent);
			}else{
				ToastUtil.showShort(mContext, "还未查询用户的详细信息,请稍后!");
				loadUserInfoData();
			}
			break;
			
		case R.id.bt_confirmation:
			if (confirmationInfoDialog != null && confirmationInfoDialog.isShowing()) {
				confirmationInfoDialog.dismiss();

				// Blank input, or input equal to the literal "我是", is replaced with a default
				// greeting.
				confirmationMessage = message.getText().toString().trim();
				if (TextUtils.isEmpty(confirmationMessage)) {
					confirmationMessage = "加个好友呗";
				} else if (confirmationMessage.equals("我是")) {
					confirmationMessage = "加个好友呗";
				}
				// Any earlier progress dialog is dismissed before its reference is replaced.
				if (addFrindDialog != null) {
					addFrindDialog.dismiss();
				}
				addFrindDialog = new ProgressDialog(this);
				addFrindDialog.setMessage("正在发送请求...");
				addFrindDialog.setCanceledOnTouchOutside(false);
				addFrindDialog.show();
				// addContact runs off the main thread. Success posts SEND_SUCCESS, and failure
				// posts SEND_ERROR with the exception message as obj for the toast.
				new Thread(new Runnable() {
					public void run() {
						try {
							EMContactManager.getInstance().addContact(addFriendName, confirmationMessage);
							mhandler.sendEmptyMessage(SEND_SUCCESS);
						} catch (Exception e) {
							Message msg = new Message();
							msg.what = SEND_ERROR;
							msg.obj = e.getMessage();
							mhandler.sendMessage(msg);
						}

					}
				}) {

				}.start();
			}

			break;
		case R.id.bt_addFriend:
			addFriend(member.member);
			break;
			
		case R.id.ll_call:
			// The text read is the phone number set by the user-info reply, unless it equals the
			// literal "未设置". ACTION_DIAL only opens the dialer with the number filled in; it does
			// not place the call.
			String phoneText = tv_account.getText().toString().trim();
			if(phoneText != null && !phoneText.equals("未设置")){
				intent = new Intent();
				intent.setAction("android.intent.action.DIAL");
				intent.setData(Uri.parse("tel:" + phoneText));
				startActivity(intent);
			}else{
				ToastUtil.showShort(mContext, "他还未设置电话号码!");
			}			
			break;
		case R.id.ll_message:
			if(user != null){	
				//不能和自己聊天
				if(user.userName.endsWith(preference.getUserName())){
					ToastUtil.showShort(mContext, "不能和自己聊天!");
					return;
				}
				intent = new Intent(mContext, ChatActivity.class);
				intent.putExtra("user", user);
				intent.putExtra("isStranger", isStranger);
				startActivity(intent);
				// This screen closes after the chat opens, so going back skips it.
				finish();
			}else{
				ToastUtil.showShort(mContext, "还未查询用户的详细信息,请稍后!");
				loadUserInfoData();
			}
			break;
			
		}
	}

	/**
	 * 添加contact
	 * 
	 * @param name
	 */
	private void addFriend(String name) {
			// addFriendName is stored first, even when a check below returns early, because the
			// worker thread in onClick reads it later.
			addFriendName = name;
			String userName = CommunicateApplication.getInstance().getUserName();
			if (userName.equals(name)) {
				ToastUtil.showShort(GroupMemberActivity.this, "不能添加自己");
				return;
			}
			// An existing contact never gets the dialog, only a toast; blacklisted contacts get a
			// different toast.
			if (CommunicateApplication.getInstance().getContactList().containsKey(name)) {
				// 如果是被拉黑状态
				if (EMContactManager.getInstance().getBlackListUsernames().contains(name)) {
					ToastUtil.showShort(GroupMemberActivity.this, "此用户已是你好友(被拉黑状态)，从黑名单列表中移出即可");
					return;
				}
				ToastUtil.showShort(GroupMemberActivity.this, "此用户已是你的好友");
				return;
			}else{
				// The old dialog is dismissed first, so the message and click targets always
				// belong to the dialog now showing.
				if(confirmationInfoDialog != null){
					confirmationInfoDialog.dismiss();
				}
				confirmationInfoDialog = new Dialog(GroupMemberActivity.this);			
				View view = View.inflate(GroupMemberActivity.this, R.layout.confirmation_info_dialog, null);
				confirmationInfoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				confirmationInfoDialog.setContentView(view);
				Button bt_confirmation = (Button) view.findViewById(R.id.bt_confirmation);	
				message = (ClearEditText) view.findViewById(R.id.message);
				ImageView iv_close = (ImageView) view.findViewById(R.id.iv_close);		
				
				// Puts the cursor after any text the layout already holds.
				CharSequence text = message.getText();
				if (text instanceof Spannable) {
				    Spannable spanText = (Spannable)text;
				    Selection.setSelection(spanText, text.length());
				}
				bt_confirmation.setOnClickListener(this);				
				iv_close.setOnClickListener(this);
				confirmationInfoDialog.show();
				LayoutParams params = confirmationInfoDialog.getWindow().getAttributes();
				// The width is the screen width minus 100px; for example, a 1080px screen gives a
				// 980px dialog.
				int tempWidth = ConstantUtil.screenWidth - 100;
				params.width = tempWidth;
				confirmationInfoDialog.getWindow().setAttributes(params);
				
			}


	}


	/**
	 * Closes the screen, the same as the back button.
	 */
	public void close(View view) {
		finish();
	}
}
