/*
 * A school-manager screen: two management pages in a swipeable pager under a sliding tab strip,
 * plus a menu popup that opens the password screen or the manager's profile. initView reads the
 * logged-in user object from the intent, takes the teacher whose userName matches the current
 * chat-SDK user into the static schoolManager, and removes that teacher from the list. initData
 * then fills the pager, so it needs the views that initView looks up. When the screen is told of a
 * login conflict or a removed account, it logs out and shows a dialog that leads to the login
 * screen. Those flags are saved with the instance state, so a re-created screen goes straight to
 * login. Back opens an exit dialog that logs out through logout().
 */
package com.dorderex.communicate.activity.system;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.util.EMLog;
import com.dorderex.communicate.CommunicateApplication;
import com.dorderex.communicate.CommunicateHXSDKHelper;
import com.dorderex.communicate.R;
import com.dorderex.communicate.activity.LoginActivity2;
import com.dorderex.communicate.activity.MainActivity;
import com.dorderex.communicate.activity.SplashActivity;
import com.dorderex.communicate.activity.UpdatePWDActivity;
import com.dorderex.communicate.adapter.SchoolManagerAdapter;
import com.dorderex.communicate.base.BaseActivity;
import com.dorderex.communicate.domain.user.LoginUserInfo;
import com.dorderex.communicate.fragment.schoolmanager.ClassManagerFragment;
import com.dorderex.communicate.fragment.schoolmanager.TeacherManagerFragment;
import com.dorderex.communicate.lib.pagerslidingtabstrip.MessageSlidingTabStrip;
import com.dorderex.communicate.utils.ConstantUtil;
import com.dorderex.communicate.utils.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 
 * 园长登录功能模块
 * 
 */
public class SchoolManagerActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Tag used when logging failures to build either notice dialog.
	 */
	private static final String TAG = "SchoolManagerActivity";
	private ViewPager functionPager;// 中间内容部分
	private MessageSlidingTabStrip titleTabs;

	/**
	 * Static, so the value is shared by every instance of this screen and outlives it. It is set
	 * only after the conflict dialog is shown; after that, any onRestart closes the screen until
	 * a new screen is built.
	 */
	private static boolean isExit = false;// 用于判断如果点击的是会话冲突对话框时，Restart后避免再次重网络
	/**
	 * Each show flag is set at the start of its dialog method and never cleared, so each notice
	 * shows at most once per instance, whether it comes from onCreate's intent or from
	 * onNewIntent.
	 */
	private boolean isConflictDialogShow;
	private boolean isAccountRemovedDialogShow;
	/**
	 * Kept as a field so onRestart and onDestroy can tell a conflict dialog was built and dismiss
	 * conflictDialog; pressing ok on that dialog sets it to null.
	 */
	private android.app.AlertDialog.Builder conflictBuilder;// 环信下线通知对话框
	private android.app.AlertDialog.Builder accountRemovedBuilder;// 环信账号移除
	private AlertDialog conflictDialog;
	/**
	 * Set only after the conflict dialog is shown. It is saved in onSaveInstanceState, and while
	 * it is true onResume does not report the screen as resumed to the chat SDK.
	 */
	public boolean isConflict = false;// 账号在别处登录
	private boolean isCurrentAccountRemoved = false;// 账号在后台删除

	private ImageView iv_update;
	private PopupWindow addPopupWindow;
	private ProgressDialog logoutDialog;

	/**
	 * Request code for the profile screen; onActivityResult switches on the result code, not on
	 * this value.
	 */
	private static final int UPDATE_TEACHERINFO = 0X01;// 跳转老师信息
	// 全局变量
	public static LoginUserInfo.UserObj.Teacher schoolManager;//园长信息
	/**
	 * Built lazily from userObj on the first profile click, then replaced by the updated teacher
	 * that the profile screen returns with result 54.
	 */
	public static LoginUserInfo.UserObj.Teacher managerInfo;//园长（管理员）的信息
	public LoginUserInfo.UserObj userObj;//登录返回的用户信息

	@Override
	public void initView(Bundle savedInstanceState) {
		// Reset on every creation, so a conflict seen by an earlier instance does not make
		// onRestart close this one.
		isExit = false;
		// 冲突回退处理
		if (savedInstanceState != null
				&& savedInstanceState.getBoolean("account_removed", false)) {
			CommunicateApplication.getInstance().logout(null);
			finish();
			startActivity(new Intent(this, LoginActivity2.class));
			return;
		} else if (savedInstanceState != null
				&& savedInstanceState.getBoolean("isConflict", false)) {
			finish();
			startActivity(new Intent(this, LoginActivity2.class));
			return;
		}
		setContentView(R.layout.schoolmanager_activity);
		// The else-if lets a conflict take precedence when the intent carries both extras.
		if (getIntent().getBooleanExtra("conflict", false)
				&& !isConflictDialogShow) {
			showConflictDialog();
		} else if (getIntent().getBooleanExtra("account_removed", false)
				&& !isAccountRemovedDialogShow) {
			showAccountRemovedDialog();
		}
		titleTabs = (MessageSlidingTabStrip) findViewById(R.id.titleTabs);
		functionPager = (ViewPager) findViewById(R.id.functionPager);
		iv_update = (ImageView) findViewById(R.id.iv_update);
		titleTabs.setDoubleSize(ConstantUtil.screenWidth);
		userObj = (LoginUserInfo.UserObj) getIntent().getSerializableExtra(
				"userObj");
		// 环信认证，比对后将员工信息存入
		String hxId = EMChatManager.getInstance().getCurrentUser();
		if (userObj != null && userObj.teacherList != null
				&& userObj.teacherList.size() > 0) {
			// An explicit iterator lets matching entries be removed during the loop; a for-each
			// loop would throw ConcurrentModificationException. Every match is removed, and the
			// last one ends up in schoolManager.
			for (Iterator<LoginUserInfo.UserObj.Teacher> iteratorUpdate = userObj.teacherList
					.iterator(); iteratorUpdate.hasNext();) {
				LoginUserInfo.UserObj.Teacher tempTeacher = iteratorUpdate
						.next();
				if (tempTeacher.userName.equals(hxId)) {
					schoolManager = tempTeacher;
					iteratorUpdate.remove();
				}
			}
		}
		// 负责人菜单按钮点击事件
		iv_update.setOnClickListener(this);
	}

	// 负责人弹窗
	protected void showPopupWindow() {
		if (addPopupWindow != null && addPopupWindow.isShowing()) {
			addPopupWindow = null;
		}
		// A new popup is built on every menu click, bound to this screen as listener for both
		// rows.
		addPopupWindow = new PopupWindow(this);
		// 取得窗口设置view
		View view = View.inflate(this, R.layout.school_manager_menu_layout,
				null);
		LinearLayout ll_updatePwd = (LinearLayout) view
				.findViewById(R.id.ll_updatePwd);
		LinearLayout ll_userInfo = (LinearLayout) view
				.findViewById(R.id.ll_userInfo);
		// 设置窗口显示view
		addPopupWindow.setContentView(view);
		// Focusable, outside-touchable and a background drawable together let a touch outside the
		// popup, or Back, close it.
		addPopupWindow.setFocusable(true);
		addPopupWindow.setOutsideTouchable(true);
		addPopupWindow.setBackgroundDrawable(new PaintDrawable(Color.WHITE));
		addPopupWindow.setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
		addPopupWindow.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
		ll_updatePwd.setOnClickListener(this);
		ll_userInfo.setOnClickListener(this);
		// 设置窗口显示位置
		addPopupWindow.showAsDropDown(iv_update);
	}

	@Override
	public void initData() {
		List<Fragment> functionFragments = initFunctionFragment();
		SchoolManagerAdapter managerAdapter = new SchoolManagerAdapter(
				getSupportFragmentManager(), functionFragments);
		functionPager.setAdapter(managerAdapter);
		titleTabs.setViewPager(functionPager);
		// Converts 4 dp to pixels for the gap between pages. At a display density of 2.0 that is 8
		// px.
		int pageMargin = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
						.getDisplayMetrics());
		functionPager.setPageMargin(pageMargin);
		// With only two pages, a limit of 2 keeps both fragments alive while swiping.
		functionPager.setOffscreenPageLimit(2);
	}

	@Override
	protected void onResume() {
		super.onResume();
		String currentUsernName = CommunicateApplication.getInstance()
				.getUserName();
		// When the logged-in user's database file is missing, the app restarts from the splash screen.
		if (currentUsernName != null && !currentUsernName.equals("")) {
			File file = getDatabasePath(currentUsernName + "_communicate.db");
			if (!file.exists()) {
				Logger.e(MainActivity.class, "数据异常删除,请重新登录");
				// Logged out, the splash screen leads to the login screen, not back here.
				CommunicateApplication.getInstance().logout(null);
				startActivity(new Intent(mContext, SplashActivity.class));
				finish();
			}
		}
		// The SDK is told the screen resumed only when no conflict or removal notice has been
		// raised.
		if (!isConflict && !isCurrentAccountRemoved) {
			EMChatManager.getInstance().activityResumed();
		}
	}

	/**
	 * 
	 * 初始化两个功能fragment界面
	 * 
	 */
	private List<Fragment> initFunctionFragment() {
		// List order is the tab order: teacher management at index 0, class management at index 1.
		List<Fragment> fragments = new ArrayList<Fragment>();
		TeacherManagerFragment teacherManagerFragment = new TeacherManagerFragment();
		fragments.add(teacherManagerFragment);
		ClassManagerFragment classManagerFragment = new ClassManagerFragment();
		fragments.add(classManagerFragment);
		return fragments;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back is consumed here, and each press builds a new exit dialog.
			final Dialog commonDialog = new Dialog(this);
			commonDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			commonDialog.setContentView(R.layout.schoolmanager_exit_dialog_layout);
			TextView tv_msg = (TextView) commonDialog.findViewById(R.id.tv_msg);
			String currentLogOutMessage = getResources().getString(
					R.string.school_mamager_exit);
			tv_msg.setText(currentLogOutMessage);
			Button btn_dialog_cancel = (Button) commonDialog
					.findViewById(R.id.btn_dialog_cancel);
			btn_dialog_cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					commonDialog.cancel();
					logout();
					finish();
				}
			});
			Button btn_dialog_ok = (Button) commonDialog
					.findViewById(R.id.btn_dialog_ok);
			btn_dialog_ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					commonDialog.dismiss();
					logout();
					startActivity(new Intent(mContext,
							LoginActivity2.class));
					finish();
				}
			});
			commonDialog.show();
			return true;
		}
		// Only Back is consumed here; other keys get the default handling. Both buttons of the
		// exit dialog log out: cancel only closes this screen, while ok also reopens the login screen.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Because isExit is static, it reflects a conflict dialog shown by this screen since
		// initView last reset it; the dialog is dismissed before finishing.
		if (isExit) {
			if (conflictBuilder != null) {
				if (conflictDialog != null)
					conflictDialog.dismiss();
				conflictBuilder = null;
			}
			finish();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Read back in initView to send a re-created screen to login instead of rebuilding it.
		outState.putBoolean("isConflict", isConflict);
		outState.putBoolean("account_removed", isCurrentAccountRemoved);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (intent.getBooleanExtra("conflict", false)
				&& !isConflictDialogShow) {
			showConflictDialog();
		} else if (intent.getBooleanExtra("account_removed", false)
				&& !isAccountRemovedDialogShow) {
			showAccountRemovedDialog();
		}
	}

	private void logout() {
		// The dialog is kept in logoutDialog so onDestroy can dismiss it if the screen is
		// destroyed before the logout finishes.
		final ProgressDialog pd = new ProgressDialog(this);
		logoutDialog = pd;
		Intent closeIntent = new Intent();
		closeIntent.putExtra("close", true);
		// The exit dialog finishes this screen right away, so the result is set before that.
		setResult(30, closeIntent);
		String stopServiceMessage = getResources().getString(
				R.string.Are_logged_out);
		pd.setMessage(stopServiceMessage);
		pd.setCanceledOnTouchOutside(false);
		pd.show();
		// The callbacks may run off the main thread, so all UI work is posted with runOnUiThread.
		// On error, only the progress dialog is closed.
		CommunicateApplication.getInstance().logout(new EMCallBack() {
			@Override
			public void onSuccess() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						pd.dismiss();
						Intent intent = new Intent();
						intent.putExtra("close", true);
						// The same close result is set again, just before the screen finishes.
						setResult(30, intent);
						finish();
					}
				});
			}

			@Override
			public void onProgress(int progress, String status) {
			}

			@Override
			public void onError(int code, String message) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						pd.dismiss();
					}
				});
			}
		});
	}

	/**
	 * 从环信SDK的activity栈中移除当前界面
	 */
	@Override
	protected void onStop() {
		super.onStop();
		CommunicateHXSDKHelper sdkHelper = (CommunicateHXSDKHelper) CommunicateHXSDKHelper
				.getInstance();
		sdkHelper.popActivity(this);
	}

	/**
	 * 环信显示帐号在别处登录dialog
	 */
	private void showConflictDialog() {
		isConflictDialogShow = true;
		// Logout happens before the finishing check, so the user is logged out even when no dialog
		// can be shown.
		CommunicateApplication.getInstance().logout(null);
		String st = getResources().getString(R.string.Logoff_notification);
		// No dialog is built for a finishing screen. If building or showing it throws, the error
		// is only logged, and isConflict and isExit stay false.
		if (!SchoolManagerActivity.this.isFinishing()) {
			try {
				if (conflictBuilder == null)
					conflictBuilder = new android.app.AlertDialog.Builder(this);
				conflictBuilder.setTitle(st);
				conflictBuilder.setMessage(R.string.connect_conflict);
				conflictBuilder.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								conflictBuilder = null;
								startActivity(new Intent(
										SchoolManagerActivity.this,
										LoginActivity2.class));
								finish();
							}
						});
				conflictBuilder.setCancelable(false);
				conflictDialog = conflictBuilder.create();
				conflictDialog.show();
				// These flags are set only after show succeeds. Once isExit is set, returning to
				// this screen finishes it.
				isConflict = true;
				isExit = true;
			} catch (Exception e) {
				EMLog.e(TAG,
						"---------color conflictBuilder error" + e.getMessage());
			}

		}

	}

	/**
	 * 帐号被移除的dialog
	 */
	private void showAccountRemovedDialog() {
		// Mirrors showConflictDialog, but it does not set isExit, so onRestart does not close the
		// screen for a removed account.
		isAccountRemovedDialogShow = true;
		CommunicateApplication.getInstance().logout(null);
		String st5 = getResources().getString(R.string.Remove_the_notification);
		if (!SchoolManagerActivity.this.isFinishing()) {
			try {
				if (accountRemovedBuilder == null)
					accountRemovedBuilder = new android.app.AlertDialog.Builder(
							this);
				accountRemovedBuilder.setTitle(st5);
				accountRemovedBuilder.setMessage(R.string.em_user_remove);
				accountRemovedBuilder.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								accountRemovedBuilder = null;
								finish();
								startActivity(new Intent(
										SchoolManagerActivity.this,
										LoginActivity2.class));
							}
						});
				accountRemovedBuilder.setCancelable(false);
				accountRemovedBuilder.create().show();
				// Saved by onSaveInstanceState, so a re-created screen logs out and goes to login.
				isCurrentAccountRemoved = true;
			} catch (Exception e) {
				EMLog.e(TAG, "---------color userRemovedBuilder error"
						+ e.getMessage());
			}

		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses dialogs still showing, so they do not outlive the destroyed screen's window.
		if (logoutDialog != null && logoutDialog.isShowing()) {
			logoutDialog.dismiss();
		}
		if (conflictBuilder != null) {
			if (conflictDialog != null)
				conflictDialog.dismiss();
			conflictBuilder = null;
		}
	}

	/**
	 * Shared by onClick's branches and overwritten on each menu choice.
	 */
	private Intent intent;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_update:
			showPopupWindow();
			break;
		case R.id.ll_updatePwd:
			if (addPopupWindow != null) {
				addPopupWindow.dismiss();
			}
			intent = new Intent();
			intent.setClass(this, UpdatePWDActivity.class);
			startActivity(intent);
			break;
		case R.id.ll_userInfo:
			if (addPopupWindow != null) {
				addPopupWindow.dismiss();
			}
			// The first profile click copies the login fields into a new Teacher. Because
			// managerInfo is static, later clicks, even from new instances, reuse it or the
			// version returned by the profile screen.
			if(managerInfo == null){
				managerInfo = new LoginUserInfo.UserObj.Teacher();
				managerInfo.userName = userObj.userName;
				managerInfo.userId = userObj.userId;
				managerInfo.userNum = userObj.userNum;
				managerInfo.sex = userObj.sex;
				managerInfo.mobilePhone = userObj.mobilePhone;
				managerInfo.childName = userObj.childName;
				managerInfo.picAddr = userObj.picAddr;
				managerInfo.nickName = userObj.nickName;
				managerInfo.schoolName = userObj.schoolName;
				managerInfo.attachmentId = userObj.attachmentId;
				managerInfo.className = userObj.className;
				managerInfo.courseArray = userObj.courseArray;
				
				intent = new Intent(mContext, TeacherInfoActivity.class);
				intent.putExtra("managerInfo", managerInfo);
				startActivityForResult(intent, UPDATE_TEACHERINFO);
				return ;
			}
			// 跳转个人信息界面
			intent = new Intent(mContext, TeacherInfoActivity.class);
			intent.putExtra("managerInfo", managerInfo);
			startActivityForResult(intent, UPDATE_TEACHERINFO);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 54 is handled; it carries the edited Teacher under the "teacher" extra.
		// Other results leave managerInfo unchanged.
		switch (resultCode) {
		case 54:
			// 接收更新后的园长信息
			managerInfo = (LoginUserInfo.UserObj.Teacher) data
					.getSerializableExtra("teacher");
			break;
		default:
			break;
		}
	}
}
