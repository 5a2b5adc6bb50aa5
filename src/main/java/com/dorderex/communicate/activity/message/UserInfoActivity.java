/*
 * Shows one friend's profile from the User passed in the intent extra "user" and lets the viewer
 * dial the friend, open a chat, view a QR screen, set a remark or delete the friend. initView
 * binds the views and listeners, and initData must run after it because it fills those same views
 * from the extra. The remark and delete requests go out through HttpUtil with an AHandler tag, and
 * MyAsyncHttpListener switches on that tag to close the dialog opened for the request and apply
 * the server's answer. The fields user, newNickName, updateDialog and pd carry state from the
 * click handlers to those asynchronous callbacks. Leaving by the back button or key sets result
 * 50, and a successful delete sets result 29 carrying the user.
 */
package com.dorderex.communicate.activity.message;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.dorderex.communicate.CommunicateApplication;
import com.dorderex.communicate.R;
import com.dorderex.communicate.adapter.message.ApplyAdapter;
import com.dorderex.communicate.base.BaseActivity;
import com.dorderex.communicate.customview.ClearEditText;
import com.dorderex.communicate.db.InviteMessgeDao;
import com.dorderex.communicate.db.UserDao;
import com.dorderex.communicate.domain.User;
import com.dorderex.communicate.domain.message.FriendResponsInfo;
import com.dorderex.communicate.domain.user.FriendUserInfo;
import com.dorderex.communicate.lib.pullscrollview.PullScrollView;
import com.dorderex.communicate.lib.pullscrollview.PullScrollView.OnTurnListener;
import com.dorderex.communicate.net.HttpApi;
import com.dorderex.communicate.net.HttpUtil;
import com.dorderex.communicate.net.HttpUtil.AHandler;
import com.dorderex.communicate.net.HttpUtil.AHandler.AsyncHttpListener;
import com.dorderex.communicate.parser.GsonParser;
import com.dorderex.communicate.utils.CircleTransform;
import com.dorderex.communicate.utils.CommonUtils;
import com.dorderex.communicate.utils.Logger;
import com.dorderex.communicate.utils.StringTool;
import com.dorderex.communicate.utils.ToastUtil;
import com.squareup.picasso.Picasso;

import org.apache.http.Header;

/**
 * 好友详细信息Activity
 */
public class UserInfoActivity extends BaseActivity implements OnTurnListener,
		OnClickListener {

	private PullScrollView soroll_view;
	private ImageView background_img, userHeader,iv_delete;
	private LinearLayout ll_call, ll_message,ll_back;
	private TextView userPost, nikeName;
	private TextView tv_userName, tv_nickName, tv_remark, tv_sex, tv_schoolName,
			tv_account;
	/**
	 * The friend shown on this screen, read from the "user" extra in initData; every click handler
	 * and callback reads it, so initData assumes the extra is present.
	 */
	private User user;
	private Dialog updateDialog,alertDialog;
	private RelativeLayout rl_dimensionCode, rl_remark;
	private Intent intent;
	/**
	 * suffix holds the visible part of the friend's username, and userType is set in initData from
	 * the length of the viewer's own login name.
	 */
	private String suffix,friendType,userType;

	private UserDao userDao;
	/**
	 * The remark typed in the dialog is kept in a field because the success callback, not the
	 * button handler, writes it to the user, the database and the screen.
	 */
	private String newNickName;
	/**
	 * Progress dialog shown while a delete request is pending; both the success and failure
	 * callbacks dismiss it.
	 */
	private ProgressDialog pd;
	
	
	@Override
	public void initView(Bundle savedInstanceState) {
		setContentView(R.layout.userinfo_activity);
		userDao = new UserDao(mContext);
		CommunicateApplication.getInstance().setFriendNiceName(false);
		soroll_view = (PullScrollView) findViewById(R.id.soroll_view);
		background_img = (ImageView) findViewById(R.id.background_img);
		ll_call = (LinearLayout) findViewById(R.id.ll_call);
		ll_message = (LinearLayout) findViewById(R.id.ll_message);
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		iv_delete = (ImageView) findViewById(R.id.iv_delete);
		nikeName = (TextView) findViewById(R.id.nikeName);
		userPost = (TextView) findViewById(R.id.userPost);
		tv_userName = (TextView) findViewById(R.id.tv_userName);
		tv_nickName = (TextView) findViewById(R.id.tv_nickName);
		tv_remark = (TextView) findViewById(R.id.tv_remark);
		tv_sex = (TextView) findViewById(R.id.tv_sex);
		tv_schoolName = (TextView) findViewById(R.id.tv_schoolName);
		tv_account = (TextView) findViewById(R.id.tv_account);
		userHeader = (ImageView) findViewById(R.id.userHeader);
		rl_dimensionCode = (RelativeLayout) findViewById(R.id.rl_dimensionCode);
		rl_remark = (RelativeLayout) findViewById(R.id.rl_remark);
		// The pull-scroll view uses the background image as its header.
		soroll_view.setHeader(background_img);
		rl_remark.setOnClickListener(this);
		soroll_view.setOnTurnListener(this);
		ll_call.setOnClickListener(this);
		ll_message.setOnClickListener(this);
		ll_back.setOnClickListener(this);
		iv_delete.setOnClickListener(this);
		userHeader.setOnClickListener(this);
		rl_dimensionCode.setOnClickListener(this);
	}

	/**
	 * Fills the profile views from the User extra, choosing fallback text wherever a field is
	 * null.
	 */
	@Override
	public void initData() {
		user = (User) getIntent().getParcelableExtra("user");
		String userName=preference.getUserName();
		// A 12-character login name gives userType "0", and any other length gives "1".
		if(userName.length()==12){
			userType="0";
		}else{
			userType="1";
		}
		// The title shows the original nickname, or the username when the friend has no original
		// nickname.
		if(user.getOrigNickName()!=null){
			nikeName.setText(String.valueOf(user.getOrigNickName()));
		}else{
			nikeName.setText(String.valueOf(user.getUsername()));
		}
		String otherUsername=user.getUsername();
		// A 12-character username is shown as a teacher and only its last 3 characters are
		// displayed, e.g. "abcdefghi123" shows "123". Any other name is shown as a parent with its
		// last 11 characters, or in full when it is shorter.
		if(otherUsername.length()==12){
			userPost.setText("职位 : 教师");
			suffix=otherUsername.substring(otherUsername.length()-3, otherUsername.length());
		}else{
			userPost.setText("职位 : 家长");
			suffix=otherUsername.substring(Math.max(0, otherUsername.length()-11), otherUsername.length());
		}
		tv_userName.setText(suffix);
		if(user.getOrigNickName()!=null){
			tv_nickName.setText(String.valueOf(user.getOrigNickName()));
		}
		// A custom remark wins, and otherwise the original nickname is shown; when both are null,
		// TextView.setText(null) shows empty text.
		if(user.getNickName()!=null){
			tv_remark.setText(user.getNickName());
		}else{
			tv_remark.setText(user.getOrigNickName());
		}
		// Sex 0 shows 男, and any other value shows 女.
		if(user.getSex()==0){
			tv_sex.setText("男");
		}else{
			tv_sex.setText("女");
		}
		if(user.getSchoolName()!=null){
			tv_schoolName.setText(user.getSchoolName());
		}else{
			tv_schoolName.setText("未设置");
		}
		// The "未设置" placeholder matters: the call button reads this text back and treats that
		// exact string as "no phone number".
		if(user.getPhone()!=null){
			tv_account.setText(user.getPhone());
		}else{
			tv_account.setText("未设置");
		}
		String url=user.getPicAddr();
		// A picture is loaded only for a non-empty URL, cropped to a circle by CircleTransform,
		// with gfh shown while loading and on error; otherwise the header keeps its layout image.
		if(url!=null && !url.equals("")){
			Picasso.with(this).load(url)  
	        .placeholder(R.drawable.gfh)  
	        .error(R.drawable.gfh)
	        .transform(new CircleTransform())
	        .into(userHeader);
		}
	}

	/**
	 * Pull-scroll turns need no reaction on this screen.
	 */
	@Override
	public void onTurn() {
	}

	/**
	 * One handler serves the activity's views and also the remark dialog's cancel button, which
	 * showUpdateDilaog routes here. The delete dialog's cancel button has its own listener, so the
	 * bt_cancle case is only reached from the remark dialog.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_cancle:
			if (updateDialog != null && updateDialog.isShowing()) {
				updateDialog.dismiss();
			}
			break;
		case R.id.iv_delete:
			// Any earlier confirmation dialog is closed before the field is pointed at a new one,
			// so the button listeners below always dismiss the dialog on screen.
			if(alertDialog != null){
				alertDialog.dismiss();
			}
			alertDialog=new Dialog(mContext);
			alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			View dialogBiew=View.inflate(mContext, R.layout.alert_delete_classes_dialog_layout, null);
			Button bt_cancle=(Button) dialogBiew.findViewById(R.id.bt_cancle);
			Button bt_ok=(Button) dialogBiew.findViewById(R.id.bt_ok);
			TextView tv_message=(TextView) dialogBiew.findViewById(R.id.tv_message);
			tv_message.setText("        确定删除该好友么?");
			alertDialog.setContentView(dialogBiew);
			alertDialog.setCancelable(true);
			alertDialog.setCanceledOnTouchOutside(true);
			bt_cancle.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					alertDialog.dismiss();
				}
			});
			bt_ok.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The confirmation closes first so that the progress dialog opened by
					// deleteUserInfo is the only dialog left showing.
					alertDialog.dismiss();
					deleteUserInfo();
				}
			});
			alertDialog.show();
			break;
		case R.id.rl_dimensionCode:// 二维码
			intent=new Intent();
			intent.putExtra("user",user);
			intent.setClass(getApplicationContext(),QRActivity.class);
			startActivity(intent);
			break;
		case R.id.ll_call: // 调取电话号码
			// The number is read back from the displayed text rather than from user, so the
			// placeholder set in initData decides the "no phone" case; trim never returns null.
			String phoneNumber=tv_account.getText().toString().trim();
			if(phoneNumber==null || phoneNumber.equals("未设置")){
				ToastUtil.showShort(mContext, "您的好友还没设置电话号码!");
			}else{
				intent=new Intent();
				// ACTION_DIAL only opens the dialer with the number filled in; the user still has
				// to place the call.
				intent.setAction("android.intent.action.DIAL");
				intent.setData(Uri.parse("tel:"+phoneNumber));
				startActivity(intent);
			}
			break;
		case R.id.ll_message: // 获取好友聊天界面
			intent=new Intent(mContext,ChatActivity.class);
			intent.putExtra("user",user);
			startActivity(intent);
			// Finishing here leaves the chat screen in place of this profile, so going back from
			// the chat skips this screen.
			finish();
			break;
		case R.id.rl_remark: // 备注当前好友
			showUpdateDilaog();
			break;
		case R.id.ll_back: //返回键
			Intent intentBack=new Intent();
			// Result 50 matches what onKeyDown sets for the hardware back key, so the caller sees
			// the same code for both ways back.
			setResult(50, intentBack);
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Builds a fresh remark dialog on each call. Cancel goes through onClick, and confirm
	 * validates the text and posts it; the dialog stays open until a callback or cancel closes it.
	 */
	private void showUpdateDilaog() {
		if (updateDialog != null && updateDialog.isShowing()) {
			updateDialog.dismiss();
		}
		updateDialog = new Dialog(mContext);
		updateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		View view = View.inflate(mContext, R.layout.consummate_dialog_layout,
				null);
		final ClearEditText edit = (ClearEditText) view.findViewById(R.id.edit);
		Button bt_cancle = (Button) view.findViewById(R.id.bt_cancle);
		TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
		Button bt_ok = (Button) view.findViewById(R.id.bt_ok);
		tv_title.setText("请输入好友备注");
		edit.setHint("如果不设置直接点击确定即可");
		updateDialog.setContentView(view);
		bt_cancle.setOnClickListener(this);
		bt_ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				newNickName = edit.getText().toString().trim();
				// Confirming with an empty field resets the remark to the original nickname, or
				// sends it empty when the friend has none.
				if(TextUtils.isEmpty(newNickName) && user.getOrigNickName()!=null){
					newNickName=user.getOrigNickName();
				}
				// Remarks over 16 characters are refused with a toast and the dialog stays open;
				// for example, a 17-character entry sends nothing. An empty entry for a friend
				// with no original nickname passes as "".
				if (newNickName.length() > 16) {
					ToastUtil.showShort(mContext, "备注长度不能超过16个字!");
				} else {
					// Without a network only a toast appears, and the dialog stays open for
					// another try.
					if (!CommonUtils.isNetWorkConnected(getApplicationContext())) {
						Toast.makeText(getApplicationContext(),
								R.string.network_isnot_available,
								Toast.LENGTH_SHORT).show();
					} else {
						RequestParams params = new RequestParams();
						params.put("schoolId",String.valueOf(user.getSchoolId()));
						params.put("userName", String.valueOf(preference.getUserName()));
						params.put("friendName",String.valueOf(user.getUsername()));
						params.put("nickName",String.valueOf(newNickName));
						// The response is tagged UPDATE_NICKNAME_FRIENDINFO so the shared listener
						// applies newNickName when it succeeds.
						HttpUtil.post(HttpApi.updateFriendNickName(),
								params, new AHandler(UPDATE_NICKNAME_FRIENDINFO, new MyAsyncHttpListener()));
					}
				}
			}
		});
		updateDialog.show();
	}

	
	/**
	 * Checks the network, shows a progress dialog and sends the delete as a GET tagged
	 * DELETE_FRIENDINFO; the screen closes only when the success callback sees status 1.
	 */
	protected void deleteUserInfo() {
		if (!CommonUtils.isNetWorkConnected(getApplicationContext())) {
			Toast.makeText(getApplicationContext(), R.string.network_isnot_available, Toast.LENGTH_SHORT).show();
		} else {
			String st1 = getResources().getString(R.string.deleting);
			getResources().getString(R.string.Delete_failed);
			// An earlier progress dialog is dismissed before the field is replaced, so it cannot
			// stay on screen without a reference to close it.
			if(pd != null){
				pd.dismiss();
			}
			pd=new ProgressDialog(mContext);
			pd.setMessage(st1);
			// Outside touches cannot close the progress dialog, which keeps it up until a callback
			// dismisses it.
			pd.setCanceledOnTouchOutside(false);
			pd.show();
			RequestParams params = new RequestParams();
			params.put("schoolId",String.valueOf(user.getSchoolId()));
			params.put("userName", String.valueOf(preference.getUserName()));
			params.put("friendName",String.valueOf(user.getUsername()));
			Logger.e(ApplyAdapter.class, "删除:friendName ---"+user.getUsername());
			HttpUtil.get(HttpApi.deleteFriend(), params,new AHandler(DELETE_FRIENDINFO, new MyAsyncHttpListener()));
		}

	}

	
	/**
	 * These tags travel through AHandler and come back as TAG in onRequestSuccess. Only tags 1 and
	 * 3 have a case there; any other tag reaches default and does nothing.
	 */
	private static final int DELETE_FRIENDINFO = 1;
	private static final int FIND_FRIENDINFO = 2;
	protected static final int UPDATE_NICKNAME_FRIENDINFO=3;
	private static final int ADD_FRIEND_SUCCESS = 4;

	/**
	 * As an inner class it reaches the activity's fields, so it can close the dialogs and update
	 * the user opened or set by the click handlers.
	 */
	public class MyAsyncHttpListener implements AsyncHttpListener {

		@Override
		public void onRequestSuccess(int statusCode, Header[] headers,
				byte[] response, int TAG) {
			switch (TAG) {
			case DELETE_FRIENDINFO: // 删除用户成功
				if(pd != null){
					pd.dismiss();
				}
				try {
				 String resoultData=StringTool.getString(response);
				 FriendResponsInfo friendResponsInfo= GsonParser.getJsonToBean(resoultData,FriendResponsInfo.class);
				 // On status 1 the friend's invite messages are removed, the user is returned with
				 // result 29 and the screen closes. Any other status shows nothing and leaves the
				 // screen open; a parse error shows the failure toast.
				 if(friendResponsInfo.status==1){
					 InviteMessgeDao dao = new InviteMessgeDao(UserInfoActivity.this);
						dao.deleteMessage(user.getUsername()); // 删除消息表
						intent = new Intent();
						intent.putExtra("user",user);
						setResult(29, intent);
						finish();
				 }
				} catch (Exception e) {
					ToastUtil.showShort(mContext,"删除好友出现异常!");
				  }
				break;
			case UPDATE_NICKNAME_FRIENDINFO: // 更新好友备注
				// The remark dialog closes whatever the outcome, so a failed update has to be
				// started again from the remark row.
				if (updateDialog != null) {
					updateDialog.dismiss();
				}
				try {
					String resoultData = StringTool.getString(response);
					FriendUserInfo friendUserInfo = GsonParser.getJsonToBean(resoultData,FriendUserInfo.class);
					// On success the new remark goes to the in-memory user, the local database,
					// the visible text and the application's contact list. A parse error shows the
					// failure toast and leaves the old remark shown.
					if (friendUserInfo.status == 1) {
						user.setNickName(newNickName);
						userDao.updateUserNickName(newNickName, user.getUsername());
						tv_remark.setText(newNickName);
						ToastUtil.showLong(mContext, "修改成功!");
						CommunicateApplication.getInstance().updateContactList(newNickName);
					} else {
						ToastUtil.showLong(mContext, "修改失败,当前网络不稳定!");
					}
				} catch (Exception e) {
					ToastUtil.showLong(mContext, "修改失败,当前网络不稳定!");
				}
				break;
			default:
				break;
			}
		}

		/**
		 * @param statusCode
		 *            返回状态码
		 * @param headers
		 *            返回头
		 * @param errorResponse
		 *            返回的字节流
		 * @param throwable
		 *            返回的异常
		 */
		@Override
		public void onRequestFailure(int statusCode, Header[] headers, byte[] errorResponse,
				Throwable throwable) {
			// The failure callback is not told which request failed, so it closes both the remark
			// dialog and the progress dialog.
			if(updateDialog != null){
				updateDialog.dismiss();
			}
			if(pd != null){
				pd.dismiss();
			}
			ToastUtil.showShort(mContext,"当前手机网络不稳定,请稍后操作!");
		}
	}
	
	 /**
	  * A hardware back press sets result 50 and then lets the default handling close the screen;
	  * other keys pass through unchanged.
	  */
	 @Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			if (keyCode== KeyEvent.KEYCODE_BACK) {
				intent = new Intent();
				setResult(50, intent);
			}
			return super.onKeyDown(keyCode, event);
		}
	 
}
