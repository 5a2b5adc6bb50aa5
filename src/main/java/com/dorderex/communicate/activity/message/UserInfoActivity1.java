/*
 * Shows a contact's profile from the User passed in the intent under "user", and lets the viewer
 * call, chat, open a QR screen, edit the contact's remark or delete the contact. initView binds
 * views and listeners, then initData reads the intent, fills the views and sends a findFriend
 * request. Every HTTP reply comes back to MyAsyncHttpListener, which branches on the integer tag
 * given to each HttpUtil.AHandler; a find reply with status 0 chains into an addFriend request.
 * Deletion has two stages: a worker thread removes the chat SDK contact, the local row and the
 * in-memory entry, and after a one-second pause the server deletion is sent from the UI thread.
 * The fields user, newNickName, pd and the two dialogs carry state between click handlers and
 * reply callbacks.
 */
package com.dorderex.communicate.activity.message;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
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

import com.easemob.chat.EMContactManager;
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
import com.dorderex.communicate.parser.GsonParser;
import com.dorderex.communicate.utils.CircleTransform;
import com.dorderex.communicate.utils.CommonUtils;
import com.dorderex.communicate.utils.Logger;
import com.dorderex.communicate.utils.StringTool;
import com.dorderex.communicate.utils.ToastUtil;
import com.squareup.picasso.Picasso;

import org.apache.http.Header;

public class UserInfoActivity1 extends BaseActivity implements OnTurnListener, OnClickListener {
	private PullScrollView soroll_view;
	private ImageView background_img;
	private LinearLayout ll_call;
	private LinearLayout ll_message;
	private LinearLayout ll_back;
	private ImageView iv_delete;
	private TextView nikeName;
	private TextView userPost;
	private TextView tv_userName;
	private TextView tv_nickName, tv_remark;
	private TextView tv_sex;
	private TextView tv_schoolName;
	private TextView tv_account;
	private ImageView userHeader;
	private Intent intent;
	private User user;
	private RelativeLayout rl_dimensionCode;
	private RelativeLayout rl_remark;
	/**
	 * Trimmed form of the contact's username shown in tv_userName, set in initData.
	 */
	private String suffix;
	private Dialog alertDialog;
	/**
	 * "0" when the logged-in user's name has 12 characters, otherwise "1"; friendType applies the
	 * same rule to the contact, and both are sent with the addFriend request.
	 */
	private String userType;
	private String friendType;
	/**
	 * Request tags handed to HttpUtil.AHandler; onRequestSuccess switches on them, so each value
	 * must stay distinct.
	 */
	private static final int DELETE_FRIENDINFO = 1;
	private static final int FIND_FRIENDINFO = 2;
	protected static final int UPDATE_NICKNAME_FRIENDINFO = 3;
	private static final int ADD_FRIEND_SUCCESS = 4;
	private UserDao userDao;
	private Dialog updateDialog;
	/**
	 * Remark typed into the update dialog, kept until the reply arrives so the success branch can
	 * store and show the same value.
	 */
	private String newNickName;
	/**
	 * Progress dialog for deletion; dismissed by the delete reply, by onRequestFailure, or by the
	 * worker's exception path.
	 */
	private ProgressDialog pd;

	@Override
	public void initView(Bundle savedInstanceState) {
		setContentView(R.layout.userinfo_activity);
		userDao = new UserDao(mContext);
		// Resets the application-wide flag; this class sets it back to true only in the successful
		// remark-update branch.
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

	@Override
	public void initData() {
		user = getIntent().getParcelableExtra("user");
		String userName = preference.getUserName();
		// A 12-character login name gives userType "0", any other length gives "1"; the
		// FIND_FRIENDINFO branch recomputes it by the same rule.
		if (userName.length() == 12) {
			userType = "0";
		} else {
			userType = "1";
		}
		RequestParams params = new RequestParams();
		params.put("schoolId", String.valueOf(user.getSchoolId()));
		params.put("userName", String.valueOf(preference.getUserName()));
		params.put("userType", String.valueOf(userType));
		// The reply is handled asynchronously in the FIND_FRIENDINFO branch, so the views below
		// are filled before it arrives.
		HttpUtil.post(HttpApi.findFriend(),params, new HttpUtil.AHandler(FIND_FRIENDINFO, new MyAsyncHttpListener()));
		// The title prefers the original nickname and falls back to the username.
		if (user.getOrigNickName() != null) {
			nikeName.setText(String.valueOf(user.getOrigNickName()));
		} else {
			nikeName.setText(String.valueOf(user.getUsername()));
		}
		String otherUsername = user.getUsername();
		// A 12-character name shows only its last 3 characters, for example "abcdefghijkl" gives
		// "jkl". Other names show their last 11 characters, or the whole name when it is shorter.
		if (otherUsername.length() == 12) {
			// A 12-character username is labelled as a teacher, any other length as a parent; the
			// suffix rule below uses the same test.
			userPost.setText("职位 : 教师");
			suffix = otherUsername.substring(otherUsername.length() - 3,
					otherUsername.length()); // 针对教师工号
		} else {
			userPost.setText("职位 : 家长");
			suffix = otherUsername.substring(Math.max(0, otherUsername.length() - 11),
					otherUsername.length());
		}
		tv_userName.setText(suffix);
		if (user.getOrigNickName() != null) {
			tv_nickName.setText(String.valueOf(user.getOrigNickName()));
		}
		// The remark row prefers the contact's remark (nickName) and falls back to the original
		// nickname.
		if (user.getNickName() != null) {
			tv_remark.setText(user.getNickName());
		} else {
			tv_remark.setText(user.getOrigNickName());
		}
		// Sex 0 shows male; any other value shows female.
		if (user.getSex() == 0) {
			tv_sex.setText("男");
		} else {
			tv_sex.setText("女");
		}
		if (user.getSchoolName() != null) {
			tv_schoolName.setText(user.getSchoolName());
		} else {
			tv_schoolName.setText("未设置");
		}
		if (user.getPhone() != null) {
			tv_account.setText(user.getPhone());
		} else {
			tv_account.setText("未设置");
		}
		String url = user.getPicAddr();
		// Picasso loads the picture asynchronously and crops it to a circle, showing the
		// placeholder while loading and on error; with an empty or null URL the layout's default
		// image stays.
		if (url != null && !url.equals("")) {
			Picasso.with(this).load(url).placeholder(R.drawable.gfh)
					.error(R.drawable.gfh).transform(new CircleTransform())
					.into(userHeader);
		}
	}

	@Override
	public void onTurn() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_call:
			// The number is read back from tv_account, so the "未设置" placeholder written by
			// initData is how a missing phone number is detected here.
			String phoneNumber = tv_account.getText().toString().trim();
			if (phoneNumber != null && !phoneNumber.equals("未设置")) {
				// ACTION_DIAL opens the dialer with the number filled in; it does not place the
				// call.
				intent = new Intent();
				intent.setAction(Intent.ACTION_DIAL);
				intent.setData(Uri.parse("tel:" + phoneNumber));
				startActivity(intent);
			} else {
				ToastUtil.showShort(mContext, "您的好友还没设置电话号码!");
			}
			break;
		case R.id.rl_remark:
			showUpdateDilaog();
			break;
		case R.id.iv_delete:
			// An earlier confirmation dialog is dismissed before the field is replaced, so only
			// one stays on screen.
			if (alertDialog != null) {
				alertDialog.dismiss();
			}
			alertDialog = new Dialog(mContext);
			alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			View dialogBiew = View.inflate(mContext,
					R.layout.alert_delete_classes_dialog_layout, null);
			Button bt_cancle = (Button) dialogBiew.findViewById(R.id.bt_cancle);
			Button bt_ok = (Button) dialogBiew.findViewById(R.id.bt_ok);
			TextView tv_message = (TextView) dialogBiew
					.findViewById(R.id.tv_message);
			tv_message.setText("        确定删除该好友么?");
			alertDialog.setContentView(dialogBiew);
			alertDialog.setCancelable(true);
			alertDialog.setCanceledOnTouchOutside(true);
			bt_cancle.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					alertDialog.dismiss();
				}
			});
			bt_ok.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					alertDialog.dismiss();
					// The confirmation closes first so the progress dialog from deleteContact is
					// the only one visible.
					deleteContact();
				}
			});
			alertDialog.show();
			break;
		case R.id.ll_back:
			Intent intentBack = new Intent();
			// The back button and the hardware back key (onKeyDown) both return result code 50
			// with an empty intent.
			setResult(50, intentBack);
			finish();
			break;
		case R.id.ll_message:
			intent = new Intent(mContext, ChatActivity.class);
			intent.putExtra("user", user);
			startActivity(intent);
			// Finishes so that leaving the chat does not return to this profile.
			finish();
			break;
		case R.id.rl_dimensionCode:
			intent = new Intent();
			intent.putExtra("user", user);
			intent.setClass(this.getApplicationContext(), QRActivity.class);
			startActivity(intent);
			break;
		// showUpdateDilaog registers this activity as the cancel button's listener, so that click
		// arrives in this case.
		case R.id.bt_cancle:
			if (updateDialog != null && updateDialog.isShowing()) {
				updateDialog.dismiss();
			}
			break;
		}
	}

	/**
	 * 更改好友备注对话框的显示
	 */
	private void showUpdateDilaog() {
		// Only a showing dialog is dismissed; the field is then replaced by a new one.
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
			public void onClick(View v) {
				newNickName = edit.getText().toString().trim();
				// An empty entry falls back to the original nickname, or to an empty string when
				// the contact has none.
				if (TextUtils.isEmpty(newNickName) && user.getOrigNickName() != null) {
					newNickName = user.getOrigNickName();
				}
				// The limit is checked after the fallback, so a 17-character original nickname is
				// also rejected and no request is sent.
				if (newNickName.length() > 16) {
					ToastUtil.showShort(mContext, "备注长度不能超过16个字!");
					return;
				}
				// The dialog stays open while the request runs; the UPDATE_NICKNAME_FRIENDINFO
				// branch or onRequestFailure closes it.
				if (CommonUtils
						.isNetWorkConnected(getApplicationContext())) {
					RequestParams params = new RequestParams();
					params.put("schoolId", String.valueOf(user.getSchoolId()));
					params.put("userName", String.valueOf(preference.getUserName()));
					params.put("friendName", String.valueOf(user.getUsername()));
					params.put("nickName", String.valueOf(newNickName));
					HttpUtil.post(HttpApi.updateFriendNickName(),params, new HttpUtil.AHandler(UPDATE_NICKNAME_FRIENDINFO,
							new MyAsyncHttpListener()));
				} else {
					Toast.makeText(
							getApplicationContext(),
							R.string.network_isnot_available,
							Toast.LENGTH_SHORT).show();
				}

			}
		});
		updateDialog.show();
	}
	/*
	 * 好友服务器删除
	 */
	protected void deleteUserInfo() {
		if (!CommonUtils.isNetWorkConnected(getApplicationContext())) {
			Toast.makeText(getApplicationContext(),
					R.string.network_isnot_available, Toast.LENGTH_SHORT)
					.show();
		} else {
			RequestParams params = new RequestParams();
			params.put("schoolId", String.valueOf(user.getSchoolId()));
			params.put("userName", String.valueOf(preference.getUserName()));
			params.put("friendName", String.valueOf(user.getUsername()));
			Logger.e(ApplyAdapter.class, "删除:friendName ---" + user.getUsername());
			// Sent as a GET under the DELETE_FRIENDINFO tag; that branch dismisses pd and finishes
			// the activity.
			HttpUtil.get(HttpApi.deleteFriend(),params, new HttpUtil.AHandler(DELETE_FRIENDINFO, new MyAsyncHttpListener()));
		}
	}
	/**
	 * 删除好友(两个线程执行,一个删除聊天好友,一个随后删除服务器好友)
	 */
	private void deleteContact() {
		// st1 is the progress message; st2 is prefixed to the exception message in the failure
		// toast.
		final String st1 = getResources().getString(R.string.deleting);
		final String st2 = getResources().getString(R.string.Delete_failed);
		pd = new ProgressDialog(mContext);
		pd.setMessage(st1);
		pd.setCanceledOnTouchOutside(false);
		pd.show();
		// The SDK call and database writes run off the UI thread; all UI work is posted back
		// through runOnUiThread.
		new Thread(new Runnable() {
			public void run() {
				try {
					// 删除好友
					EMContactManager.getInstance().deleteContact(user.getUsername());
					UserDao dao = new UserDao(UserInfoActivity1.this);
					dao.deleteContact(user.getUsername());
					CommunicateApplication.getInstance().getContactList().remove(
							user.getUsername());
					runOnUiThread(new Runnable() {
						public void run() {
							// Skipped once the activity is finishing; otherwise a second thread
							// waits 1000 ms so the UI thread is not blocked, then posts
							// deleteUserInfo back, since it shows toasts and issues the request.
							if (!isFinishing()) {
								new Thread() {
									@Override
									public void run() {
										SystemClock.sleep(1000);
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												deleteUserInfo();
											}
										});
									}
								}.start();
							}
						}
					});
				} catch (final Exception e) {
					// The progress dialog is closed and the error shown only while the activity is
					// still alive.
					runOnUiThread(new Runnable() {
						public void run() {
							if (!isFinishing()) {
								pd.dismiss();
								ToastUtil.showShort(UserInfoActivity1.this,
										st2 + e.getMessage());
							}
						}
					});
				}
			}
		}).start();
	}
	/**
	 * 好友相关请求的回调
	 *
	 */
	public class MyAsyncHttpListener implements HttpUtil.AHandler.AsyncHttpListener {
		@Override
		public void onRequestSuccess(int statusCode, Header[] headers,
				byte[] response, int TAG) {
			switch (TAG) {
			case DELETE_FRIENDINFO:
				try {
					// The parsed FriendResponsInfo is not inspected, so any reply that parses
					// counts as a successful deletion.
					String resoultData = StringTool.getString(response);
					FriendResponsInfo jsonToBean = GsonParser.getJsonToBean(
							resoultData, FriendResponsInfo.class);
					if (pd != null) {
						pd.dismiss();
					}
					// 清空服务器好友通知
					InviteMessgeDao dao = new InviteMessgeDao(
							UserInfoActivity1.this);
					// Clears stored invite messages from this contact, then returns result 29 with
					// the user and finishes.
					dao.deleteMessage(user.getUsername());
					intent = new Intent();
					intent.putExtra("user", user);
					setResult(29, intent);
					finish();
				} catch (Exception e) {
					if (pd != null) {
						pd.dismiss();
					}
					// On a parse error the same result 29 is set, but the activity stays open and
					// shows a toast.
					intent = new Intent();
					intent.putExtra("user", user);
					setResult(29, intent);
					ToastUtil.showShort(mContext,"删除好友解析出错!");
				}
				break;
			case FIND_FRIENDINFO:
				try {
					String resoultData = StringTool
							.getString(response);
					FriendUserInfo friendUserInfo = GsonParser.getJsonToBean(
							resoultData, FriendUserInfo.class);
					// Only status 0 leads to the add request; a null name leaves the type computed
					// earlier unchanged.
					if (friendUserInfo.status == 0) {
						// 获取首选项存放的用户名再判断
						String userName = preference.getUserName();
						if (userName != null) {
							if (userName.length() == 12) {
								// 教师是0
								userType = "0";
							} else {
								// 家长1
								userType = "1";
							}
						}
						// 获得传过来的用户名判断是教师还是家长
						String friendName = user.getUsername();
						if (friendName != null) {
							if (friendName.length() == 12) {
								friendType = "0";
							} else {
								friendType = "1";
							}
						}
						if (CommonUtils
								.isNetWorkConnected(getApplicationContext())) {
							RequestParams params = new RequestParams();
							// This request takes the school id from preferences, while initData
							// sent the contact's school id.
							params.put("schoolId",String.valueOf(
											preference.getSchoolId()));
							params.put("userName",String.valueOf(preference.getUserName()));
							params.put("friendName", user.userName);
							Logger.e(ApplyAdapter.class, "添加:userName ---"
									+ preference.getUserName());
							Logger.e(ApplyAdapter.class, "添加:friendName ---"
									+ user.userName);
							params.put("userType", userType);
							params.put("friendType", friendType);
							// The reply arrives under ADD_FRIEND_SUCCESS, which only logs the
							// server message.
							HttpUtil.get(HttpApi.addFriend(),params, new HttpUtil.AHandler(ADD_FRIEND_SUCCESS,new MyAsyncHttpListener()));
						} else {
							Toast.makeText(getApplicationContext(),
									R.string.network_isnot_available,
									Toast.LENGTH_SHORT).show();
						}
					}
				} catch (Exception e) {
				}
				break;
			case UPDATE_NICKNAME_FRIENDINFO:
				// The remark dialog is closed before parsing, whatever the outcome.
				if (updateDialog != null) {
					updateDialog.dismiss();
				}
				try {
					String resoultData = StringTool.getString(response);
					FriendUserInfo friendUserInfo = GsonParser.getJsonToBean(
							resoultData, FriendUserInfo.class);
					// Success here is status 1, unlike the status 0 test in FIND_FRIENDINFO; the
					// remark is then written to the User object, the local row, the visible row
					// and the application contact list.
					if (friendUserInfo.status == 1 ) {
						user.setNickName(newNickName);
						userDao.updateUserNickName(newNickName,user.getUsername());
						CommunicateApplication.getInstance()
								.setFriendNiceName(true);
						tv_remark.setText(newNickName);
						ToastUtil.showLong(mContext, "修改成功!");
						CommunicateApplication.getInstance().updateContactList(
								user.getUsername());
					} else {
						ToastUtil.showLong(mContext, "修改失败,当前网络不稳定!");
					}
				} catch (Exception e) {
					ToastUtil.showLong(mContext, "修改失败,当前网络不稳定!");
				}
				break;
			case ADD_FRIEND_SUCCESS:
				try {
					String resoultData = StringTool
							.getString(response);
					FriendResponsInfo friendResponsInfo = GsonParser.getJsonToBean(
							resoultData, FriendResponsInfo.class);
					// Only logs the server's msg; parse errors are swallowed and no UI changes.
					Logger.e(UserInfoActivity1.class,friendResponsInfo.msg);
				} catch (Exception e) {
				}
				break;
			}
		}

		@Override
		public void onRequestFailure(int statusCode, Header[] headers,
				byte[] errorResponse, Throwable throwable) {
			// A failure of any tag closes whichever dialogs exist and shows one generic toast;
			// nothing is retried.
			if (updateDialog != null) {
				updateDialog.dismiss();
			}
			if (pd != null) {
				pd.dismiss();
			}
			ToastUtil.showLong(mContext, "当前网络不稳定,访问好友信息失败,请稍后操作!");
		}
	}
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Sets result 50 before the default handling, matching the ll_back button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			intent = new Intent();
			setResult(50, intent);
		}
		return super.onKeyDown(keyCode, event);
	}

}
