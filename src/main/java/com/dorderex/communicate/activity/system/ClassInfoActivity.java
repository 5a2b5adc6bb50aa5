/*
 * Shows one class's details and lets the user edit its nickname and summary, open its group QR
 * code, or delete the class. On start, the class's group is fetched from the server, then the
 * group owner's account, which fills `groupObj` and then `currentUser`. Deleting first removes the
 * class on the server. If that succeeds and the group has an id, the owner account replaces the
 * current chat login, dissolves the chat group on a worker thread, and then logs the school
 * manager back in. The HTTP replies arrive in `MyAsyncHttpListener`, which tells them apart by
 * tag, and the chat login results arrive through `handler`.
 */
package com.dorderex.communicate.activity.system;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.loopj.android.http.RequestParams;
import com.dorderex.communicate.CommunicateApplication;
import com.dorderex.communicate.R;
import com.dorderex.communicate.activity.message.ChatActivity;
import com.dorderex.communicate.base.BaseActivity;
import com.dorderex.communicate.domain.User;
import com.dorderex.communicate.domain.classes.ClassInfoData;
import com.dorderex.communicate.domain.classes.ClassInfoData.ClassInfo;
import com.dorderex.communicate.domain.classes.ClassResponsInfo;
import com.dorderex.communicate.domain.group.GroupResponsInfo;
import com.dorderex.communicate.domain.group.GroupResponsInfo.GroupObj;
import com.dorderex.communicate.domain.user.UserInfoData;
import com.dorderex.communicate.domain.user.UserInfoData.UserRela;
import com.dorderex.communicate.net.HttpApi;
import com.dorderex.communicate.net.HttpUtil;
import com.dorderex.communicate.net.HttpUtil.AHandler;
import com.dorderex.communicate.net.HttpUtil.AHandler.AsyncHttpListener;
import com.dorderex.communicate.parser.GsonParser;
import com.dorderex.communicate.utils.StringTool;
import com.dorderex.communicate.utils.ToastUtil;

import org.apache.http.Header;

/**
 * 班级信息
 */
public class ClassInfoActivity extends BaseActivity implements OnClickListener {

	/**
	 * Request codes for the edit screens. onActivityResult switches on the result code (22 or 24),
	 * not on these values.
	 */
	private static final int ALTER_CLASSNICKNAME_REQUEST_CODE = 1;
	private static final int ALTER_CLASSSUMMARY_REQUEST_CODE = 2;
	private ImageView iv_back, iv_delete;
	private TextView tv_userName, tv_nickName, tv_summary, tv_file, tv_photo, tv_activity, tv_creatorName, tv_groupName,tv_affiche;
	private RelativeLayout rl_header, rl_className, rl_nickName, rl_summary, rl_dimensionCode;
	private Intent intent;
	private boolean isSuccess;
	/**
	 * Comes from the launching intent and is replaced whenever an edit screen returns a new copy.
	 * Every result intent this screen sets carries it back to the caller.
	 */
	private ClassInfo classInfo;
	private GroupResponsInfo groupResponsInfo;
	/**
	 * Stays null until the group info reply parses. The delete and QR actions check it and fetch
	 * the group again while it is null.
	 */
	private GroupObj groupObj;
	/**
	 * Holds the group owner's chat user name and password from the creator lookup. It is null
	 * until that reply parses, and deleteGroupAsOwner needs it to log in as the owner.
	 */
	private User currentUser;
	/**
	 * Tags given to AHandler. Each request's tag comes back as `tag` in onRequestSuccess, which
	 * uses it to pick the parser.
	 */
	private final static int LOAD_GROUPINFO_DATA = 3;
	private final static int LOADING_CREATORINFO_DATA = 4;
	/**
	 * Message codes for `handler`, sent from loginUser's success callback.
	 */
	protected static final int LOGOUT_SUCCESS = 5;
	protected static final int LOGIN_SUCCESS = 6;
	private Dialog alertDialog;
	private ProgressDialog progressDialog;
	private final static int DELETE_CLASSINFO = 0;
	
	/**
	 * Created with the activity, so chat login callbacks reach the thread that built the activity
	 * through sendEmptyMessage. Messages with any other code, such as the 0 sent after the manager
	 * logs back in, fall to the default branch and are ignored.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				case LOGOUT_SUCCESS: // 退出成功
					// The owner lookup is only started again if it has not filled `currentUser`
					// yet.
					if (currentUser == null) {
						ToastUtil.showShort(mContext, "正在获取群主信息,请稍后!");
						lodeCreatorInfo();
					} 
					break;
				case LOGIN_SUCCESS: // 登录成功
					// The owner's account is now logged in, so the group can be dissolved with
					// owner rights.
					deleteGrop();
					break;
				default:
					break;
			}
		}
	};

	public void initView(Bundle savedInstanceState) {
		setContentView(R.layout.classinfo_activity);
		iv_delete = (ImageView) findViewById(R.id.iv_delete);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		tv_userName = (TextView) findViewById(R.id.tv_userName);
		tv_nickName = (TextView) findViewById(R.id.tv_nickName);
		tv_summary = (TextView) findViewById(R.id.tv_summary);
		rl_header = (RelativeLayout) findViewById(R.id.rl_header);
		rl_className = (RelativeLayout) findViewById(R.id.rl_className);
		rl_nickName = (RelativeLayout) findViewById(R.id.rl_nickName);
		rl_dimensionCode = (RelativeLayout) findViewById(R.id.rl_dimensionCode);
		rl_summary = (RelativeLayout) findViewById(R.id.rl_summary);
		tv_affiche = (TextView) findViewById(R.id.tv_affiche);
		tv_file = (TextView) findViewById(R.id.tv_file);
		tv_photo = (TextView) findViewById(R.id.tv_photo);
		tv_activity = (TextView) findViewById(R.id.tv_activity);
		tv_creatorName = (TextView) findViewById(R.id.tv_creatorName);
		tv_groupName = (TextView) findViewById(R.id.tv_groupName);
		iv_delete.setOnClickListener(this);
		rl_header.setOnClickListener(this);
		rl_nickName.setOnClickListener(this);
		rl_dimensionCode.setOnClickListener(this);
		tv_file.setOnClickListener(this);
		tv_affiche.setOnClickListener(this);
		tv_photo.setOnClickListener(this);
		tv_activity.setOnClickListener(this);
		rl_summary.setOnClickListener(this);
		iv_back.setOnClickListener(this);
	}

	public void initData() {
		// The launching intent must carry "classInfo", because the next lines read its fields
		// without a null check. The chain of requests starts from here.
		classInfo = (ClassInfoData.ClassInfo) getIntent().getSerializableExtra("classInfo");
		// 设置显示班级名称
		tv_userName.setText(classInfo.cName);
		tv_nickName.setText(classInfo.cNickName);
		tv_summary.setText(classInfo.description);
		// The group reply triggers the creator lookup, so one call here fills both `groupObj` and
		// `currentUser`.
		getGroupInfo(classInfo);
	}

	/**
	 * 获取群组信息
	 * @param classInfo
	 */
	private void getGroupInfo(ClassInfoData.ClassInfo classInfo) {
		// 获取班级群信息
		RequestParams params = new RequestParams();
		params.put("schoolId", String.valueOf(preference.getSchoolId()));
		params.put("classId", String.valueOf(classInfo.id));
		HttpUtil.post(HttpApi.getDefaultGroupInfo(), params, new AHandler(LOAD_GROUPINFO_DATA, new MyAsyncHttpListener()));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back: // 返回按钮点击事件
			// 退出
			intent = new Intent();
			intent.putExtra("classInfo", classInfo);
			// Result code 23 hands the possibly edited classInfo back to the caller. The back key
			// sets the same result in onKeyDown.
			setResult(23, intent);
			finish();
			break;
		case R.id.iv_delete: // 删除班级按钮点击事件
			// Dismisses any earlier confirmation dialog so repeated taps do not stack dialogs.
			if (alertDialog != null) {
				alertDialog.dismiss();
			}
			alertDialog = new Dialog(mContext);
			alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			View view = View.inflate(mContext, R.layout.alert_delete_classes_dialog_layout, null);
			Button bt_cancle = (Button) view.findViewById(R.id.bt_cancle);
			Button bt_ok = (Button) view.findViewById(R.id.bt_ok);
			TextView tv_message = (TextView) view.findViewById(R.id.tv_message);
			tv_message.setText("        "+"删除班级会导致班级群解散,所有群成员都将丢失,您确定这样做嘛?");
			alertDialog.setContentView(view);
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
					alertDialog.dismiss();
					// A class without a group (no groupId) is deleted at once.
					if (groupObj == null || groupObj.groupId != null && currentUser == null) {
						ToastUtil.showShort(mContext, "尚未获取班级群信息,请稍后操作!");
						if (groupObj == null) {
							getGroupInfo(classInfo);
						} else {
							lodeCreatorInfo();
						}
						return;
					}
					String st10 = getResources().getString(R.string.chatting_is_dissolution);
					// Dismisses any earlier progress dialog before creating a fresh one, so only
					// one shows. deleteGrop reuses it later.
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
					progressDialog = new ProgressDialog(ClassInfoActivity.this);
					progressDialog.setMessage(st10);
					progressDialog.setCanceledOnTouchOutside(false);
					progressDialog.show();

					// 发送网络请求,删除班级
					RequestParams params = new RequestParams();
					params.put("id", String.valueOf(classInfo.id));
					// The server delete comes first. The chat group is only dissolved after the
					// reply reports status 1.
					HttpUtil.post(HttpApi.deleteClassInfo(), params, new AHandler(DELETE_CLASSINFO, new MyAsyncHttpListener()));

				}
			});
			alertDialog.show();
			break;
			
			//头像
		case R.id.rl_header:
			ToastUtil.showShort(mContext, "功能尚未实现!");
			break;

			//群昵称
		case R.id.rl_nickName:
			//跳转到班级修改昵称界面
			intent = new Intent(mContext, AlterClassNickNameActivity.class);
			intent.putExtra("classInfo", classInfo);
			startActivityForResult(intent, ALTER_CLASSNICKNAME_REQUEST_CODE);
			break;

			//进入二维码界面
		case R.id.rl_dimensionCode:
			intent = new Intent(mContext, ClassGrupQRActivity.class);
			// The QR screen needs the parsed group. Without it, the group is requested again and
			// the user is asked to retry.
			if (groupObj != null) {
				intent.putExtra("groupObj", groupObj);
				startActivity(intent);
			} else {
				getGroupInfo(classInfo);
				ToastUtil.showShort(mContext, "尚未获取班级群信息,请稍后操作!");
			}
			break;

		case R.id.tv_affiche: // 通告
		case R.id.tv_file: // 文件
		case R.id.tv_photo: // 照片
		case R.id.tv_activity: // 活动
			ToastUtil.showShort(mContext, "功能尚未实现!");
			break;
			
			//班级简介
		case R.id.rl_summary:
			intent = new Intent(mContext, AlterClassSummaryActivity.class);
			intent.putExtra("classInfo", classInfo);
			startActivityForResult(intent, ALTER_CLASSSUMMARY_REQUEST_CODE);
			break;
		default:
			break;
		}
	}

	/**
	 * Dissolves the chat group as its owner. The caller must already be logged in with the owner's
	 * account, and `groupObj` must be set.
	 */
	public void deleteGrop() {
		final String st10 = getResources().getString(R.string.chatting_is_dissolution);
		// Builds a progress dialog only if none exists. Otherwise the one from the delete
		// confirmation is reused, and this method never calls show().
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(st10);
			progressDialog.setCanceledOnTouchOutside(false);
		} 
		final String st5 = getResources().getString(R.string.Dissolve_group_chat_tofail);
		// The group call runs on a new thread. Each outcome is posted back with runOnUiThread,
		// because dialogs, toasts and finish() belong on the UI thread.
		new Thread(new Runnable() {
			public void run() {
				try {
					EMGroupManager.getInstance().exitAndDeleteGroup(groupObj.groupId);
					runOnUiThread(new Runnable() {
						public void run() {
							progressDialog.dismiss();
							// The second setResult replaces this one, so the caller gets code 21
							// with classInfo.
							setResult(RESULT_OK);
							Intent intent = new Intent();
							intent.putExtra("classInfo", classInfo);
							setResult(21, intent);
							finish();
							if (ChatActivity.activityInstance != null) {
								ChatActivity.activityInstance.finish();
							}
						}
					});
				} catch (final Exception e) {
					runOnUiThread(new Runnable() {
						public void run() {
							progressDialog.dismiss();
							// The failure toast joins the resource prefix with the exception's
							// message.
							Toast.makeText(getApplicationContext(), st5 + e.getMessage(), Toast.LENGTH_LONG).show();
						}
					});
				}
				// Runs after both success and failure, so the manager account is logged back in
				// either way. Message 0 is ignored by `handler`.
				loginUser(preference.getSchoolManagerName(), preference.getSchoolManagerPassword(), 0);
			}
		}).start();
	}

	/**
	 * Only the group's owner can dissolve it: the manager is logged out, the owner logged in, whose
	 * success sends LOGIN_SUCCESS and so runs deleteGrop(), which logs the manager back in.
	 */
	private void deleteGroupAsOwner() {
		// Does nothing unless the owner's account and a group id are known. A class without a chat
		// group is therefore only deleted on the server.
		if (currentUser != null && groupObj != null && groupObj.groupId != null) {
			CommunicateApplication.getInstance().logout(null);
			loginUser(currentUser.getUserName(), currentUser.getUserPwd(), LOGIN_SUCCESS);
		}
	}

	/** Logs in to chat and sends the message on success; a failed owner login logs the manager back in. */
	private void loginUser(String userName, String passWord, final int message) {
		// `message` is what `handler` gets on success. LOGIN_SUCCESS goes on to the group
		// deletion, and 0 does nothing more.
		EMChatManager.getInstance().login(userName, passWord, new EMCallBack() {
			public void onSuccess() {
				handler.sendEmptyMessage(message);
			}

			public void onError(int code, String error) {
				// Only a failed owner login is handled, by restoring the manager login. A failed
				// manager login (message 0) is not retried.
				if (message == LOGIN_SUCCESS) {
					loginUser(preference.getSchoolManagerName(), preference.getSchoolManagerPassword(), 0);
				}
			}

			public void onProgress(int progress, String status) {
			}
		});
	}

	/**
	 * 获取群主信息
	 */
	private void lodeCreatorInfo() {
		// 发送网络请求,通过群主用户名查询服务器用户信息
		RequestParams params = new RequestParams();
		params.put("schoolId", String.valueOf(preference.getSchoolId()));
		// Reads groupObj.ownerName, so this needs groupObj to be set. Every caller runs it only
		// after the group reply has filled it.
		params.put("userName", String.valueOf(groupObj.ownerName));
		HttpUtil.post(HttpApi.getUserInfo(), params, new AHandler(LOADING_CREATORINFO_DATA, new MyAsyncHttpListener()));

	}

	/** 
	 *Intent 开启新的页面返回数据
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	
		// Switches on the result code the edit screen set. For example, a return with code 24
		// carrying a changed description replaces classInfo and refreshes tv_summary. A null
		// `data` leaves both as they were.
		switch (resultCode) {
		case 22: // 班级昵称修改后返回, 更新班级昵称
			if (data != null) {
				classInfo = (ClassInfo) data.getSerializableExtra("classInfo");
				tv_nickName.setText(classInfo.cNickName);
			}
			break;
		case 24: //班级简介
			if (data != null) {
				classInfo = (ClassInfo) data.getSerializableExtra("classInfo");
				tv_summary.setText(classInfo.description);
			}
			break;
		default:
			break;
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Sets result 23 before super handles the key, so leaving with the back key returns the
		// same data as the back icon.
		if (keyCode == KeyEvent.KEYCODE_BACK){
			intent = new Intent();
			intent.putExtra("classInfo", classInfo);
			setResult(23, intent);
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * 网络请求成功之后处理的函数
	 *
	 */
	public class MyAsyncHttpListener implements AsyncHttpListener {
		@Override
		public void onRequestSuccess(int statusCode, Header[] headers, byte[] response, int tag) {
			// `tag` is the code given to AHandler when the request was sent. Any exception while
			// parsing a reply, including a null field, is caught and shown as a toast.
			switch (tag) {
				case LOAD_GROUPINFO_DATA:
					try {
						String resoultData = StringTool.getString(response);
						groupResponsInfo = GsonParser.getJsonToBean(resoultData, GroupResponsInfo.class);
						// If the reply has no groupObj, the field becomes null again, setText
						// throws, and the catch reports the parse failure. The creator lookup is
						// then skipped.
						groupObj = groupResponsInfo.groupObj;
						tv_groupName.setText(String.valueOf(groupObj.groupNickName));
						// Second step of the load chain: with ownerName now known, the owner's
						// account is fetched.
						lodeCreatorInfo();
					} catch (Exception e) {
						ToastUtil.showShort(mContext, "查询具体群信息解析失败!");
					}
					break;
					//2.请求网络,查询群主信息
				case LOADING_CREATORINFO_DATA:
					try {
						String resoultData = StringTool.getString(response);
						UserInfoData userInfoData = GsonParser.getJsonToBean(resoultData, UserInfoData.class);
						UserRela userRela = userInfoData.userRelaObj;
						tv_creatorName.setText(userRela.origNickName);
						// Once set, these credentials let the delete button and deleteGroupAsOwner
						// go ahead.
						currentUser = new User();
						currentUser.setUserName(userRela.userName);
						currentUser.setUserPwd(userRela.userPwd);
						tv_creatorName.setText(userRela.origNickName);
					} catch (Exception e) {
						ToastUtil.showShort(mContext, "查询群创建者解析失败!");
					}
					break;

				case DELETE_CLASSINFO: // 删除班级
					// Dismisses the dialog shown by the delete confirmation before the reply is
					// parsed, so it closes even if parsing fails.
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
					try {
						String resoultData = StringTool.getString(response);
						System.out.println("resoultData"+resoultData);
						ClassResponsInfo classResponsInfo = GsonParser.getJsonToBean(resoultData, ClassResponsInfo.class);
						ToastUtil.showShort(mContext, classResponsInfo.msg);

						//返回状态码status,1标识成功,其余的为失败
						if ( classResponsInfo.status == 1) {
							// Starts the owner login and group dissolution, then closes right away
							// with result 21. The chat steps run on without this screen being
							// visible.
							deleteGroupAsOwner();
							setResult(RESULT_OK);
							Intent intent = new Intent();
							intent.putExtra("classInfo", classInfo);
							setResult(21, intent);
							finish();
							if (ChatActivity.activityInstance != null) {
								ChatActivity.activityInstance.finish();
							}
						} 

					} catch (Exception e) {
						ToastUtil.showShort(mContext, "删除班级解析失败!");
					}
					break;
			}
		}

		@Override
		public void onRequestFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable throwable) {
			// One failure path serves all three requests. It closes any progress dialog and shows
			// the same message for each.
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			ToastUtil.showShort(mContext, "更新教师连接服务器失败!");
		}
	}
}
