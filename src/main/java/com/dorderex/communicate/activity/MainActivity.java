/*
 * Runs the app's main screen: five tab fragments, a side drawer of watch functions, chat-SDK
 * callbacks, watch server requests and an in-app update flow. Contact, group and connection
 * callbacks wrap their data in an HXContacts and post it to `handler`. The handler fetches the
 * server's user record for that event, tagging the request with a matching *_DATA code.
 * MyHXAsyncHttpListener switches on that code to store invite records or write local group
 * messages, then refreshes the unread labels and tabs. Watch actions post requests that
 * MyWatchAsyncHttpListener answers by updating the CommucatePreference values and dialogs. The SDK
 * listeners are added in init and onResume and removed in onDestroy and onStop, and the fields
 * `preference`, `instance`, `myFragment` and `userNameList` are static.
 */
package com.dorderex.communicate.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.EMConnectionListener;
import com.easemob.EMEventListener;
import com.easemob.EMGroupChangeListener;
import com.easemob.EMNotifierEvent;
import com.easemob.EMValueCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactListener;
import com.easemob.chat.EMContactManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMConversation.EMConversationType;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.util.EMLog;
import com.easemob.util.HanziToPinyin;
import com.easemob.util.NetUtils;
import com.loopj.android.http.RequestParams;
import com.dorderex.communicate.CommunicateApplication;
import com.dorderex.communicate.CommunicateHXSDKHelper;
import com.dorderex.communicate.R;
import com.dorderex.communicate.activity.message.ChatActivity;
import com.dorderex.communicate.activity.message.GroupsActivity;
import com.dorderex.communicate.adapter.PenBaseadapter;
import com.dorderex.communicate.adapter.WatchFunctionAdapter;
import com.dorderex.communicate.adapter.message.ApplyAdapter;
import com.dorderex.communicate.applib.controller.HXSDKHelper;
import com.dorderex.communicate.base.BaseActivity;
import com.dorderex.communicate.customview.ClearEditText;
import com.dorderex.communicate.db.InviteMessgeDao;
import com.dorderex.communicate.db.UserDao;
import com.dorderex.communicate.domain.HXContacts;
import com.dorderex.communicate.domain.InviteMessage;
import com.dorderex.communicate.domain.MessageInfo;
import com.dorderex.communicate.domain.Peninfo;
import com.dorderex.communicate.domain.User;
import com.dorderex.communicate.domain.Version;
import com.dorderex.communicate.domain.WatchFunctionInfo;
import com.dorderex.communicate.domain.WatchInfo;
import com.dorderex.communicate.domain.group.GroupClassInfo;
import com.dorderex.communicate.domain.group.GroupInfoData;
import com.dorderex.communicate.domain.user.FriendUserInfo;
import com.dorderex.communicate.domain.user.UserInfoData;
import com.dorderex.communicate.fragment.ChatAllHistoryFragment;
import com.dorderex.communicate.fragment.ContactlistFragment;
import com.dorderex.communicate.fragment.FindChildFragment;
import com.dorderex.communicate.fragment.HomeFragment;
import com.dorderex.communicate.fragment.MyFragment;
import com.dorderex.communicate.fragment.NoticeFragment;
import com.dorderex.communicate.fragment.SettingsFragment;
import com.dorderex.communicate.net.DownloadApkManager;
import com.dorderex.communicate.net.HttpApi;
import com.dorderex.communicate.net.HttpUtil;
import com.dorderex.communicate.net.HttpUtil.AHandler;
import com.dorderex.communicate.net.HttpUtil.AHandler.AsyncHttpListener;
import com.dorderex.communicate.net.HttpUtil.AHandler.HXAsyncHttpListener;
import com.dorderex.communicate.parser.GsonParser;
import com.dorderex.communicate.utils.BadgeUtil;
import com.dorderex.communicate.utils.CommonUtils;
import com.dorderex.communicate.utils.CommucatePreference;
import com.dorderex.communicate.utils.ConstantUtil;
import com.dorderex.communicate.utils.Logger;
import com.dorderex.communicate.utils.StringTool;
import com.dorderex.communicate.utils.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.UUID;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * InflateParams is suppressed because the SOS dialog view is inflated with a null root. The class
 * is registered as an EMEventListener only between onResume and onStop. As the OnClickListener it
 * serves the buttons and icons of the dialogs built in this class.
 */
@SuppressLint("InflateParams")
public class MainActivity extends BaseActivity implements
		EMEventListener, OnClickListener {

	/**
	 * Log tag passed to EMLog when building the conflict or removal dialog throws.
	 */
	protected static final String TAG = "MainActivity";

	/**********************************************************************************************************/
	/* 请求返回码 */
	/**********************************************************************************************************/
	/* 单聊邀请 */
	private static final int INVITED_USERINFO_DATA = 1; // 0.表示单聊被邀请获取服务器相关联的用户信息
														// model.
	protected static final int GET_AGREED_USERINFO = 2; // 1.表示于单聊已同意的获取服务器相关联的用户信息
														// model.
	private static final int GET_INVITED_USERINFO = 3; // 2.表示于单聊邀请的获取服务器相关联的用户信息
														// model.
	/* 添加好友 */
	private static final int AGREED_USERINFO_DATA = 4; // 3.表示于单聊已同意的用户信息
														// model.
	public static final int GET_ADDED_USERINFO = 5; // 4.获取服务器相关联的好友信息
													// model.
	protected static final int ADDED_USERINFO_DATA = 6; // 5.已添加的获取服务器相关联的用户信息
														// model.
	protected static final int FIND_FRIENDINFO = 7; // 6.查找服务器关联的好友信息.

	/* 群组 */
	private static final int GET_GROUP_RECEIVED_USERINFO = 20; // 收到群邀请
	/**
	 * Result tag for the user-info request made for a group invitation; the listener's branch for
	 * it writes a local group-chat message and then asks for the group's info.
	 */
	protected static final int GROUP_RECEIVED_USERINFO_DATA = 21;
	/**
	 * Message code that onApplicationReceived sends to `handler`; the handler's literal case 22
	 * matches it.
	 */
	public static final int GET_GROUP_APPLICATION_USERINFO = 22; // 收到入群申请
	protected static final int GROUP_APPLICATION_USERINFO_DATA = 23;
	/**
	 * Message code that onApplicationAccept sends to `handler`, matched by the handler's literal
	 * case 24.
	 */
	public static final int GET_GROUP_ACCEPT_USERINFO = 24; // 入群申请被同意
	protected static final int GROUP_ACCEPT_USERINFO_DATA = 25;
	/**
	 * Has the same value, 32, as TO_NETINFO_TAG, so a response tagged with either value reaches
	 * the TO_NETINFO_TAG branch of MyHXAsyncHttpListener.
	 */
	public static final int GET_GROUP_CLASSES = 32;

	/* 扫描界面 */
	private static final int SCAN_WATCH_TAG = 10;

	/* 添加好友 */
	private static final int INPUT_TEXT_TAG = 11; // 7.手动输入添加绑定的手表号

	/**
	 * Tag for sendUrl's bind-info update; a successful answer calls RefreshData so the stored
	 * watch details are read again.
	 */
	private static final int DEVICE_COMMIT_TAG = 29;
	/**
	 * Tag for saving the three SOS numbers and the centre number from the SOS dialog's confirm
	 * button.
	 */
	protected static final int SEND_PHONE_TAG = 28; // 设置手表sos信息
	/**
	 * Tag for fetching the SOS numbers. It is also passed to the MyWatchAsyncHttpListener
	 * constructor, because onRequestFailure gets no tag of its own and uses it to pick its
	 * message.
	 */
	protected static final int CREATE_GET_SOS_TAG = 27; // 获取手表sos信息
	/**
	 * Tag for the group-info request made after a group invite or an accepted application; its
	 * answer sets the class label in myFragment.
	 */
	private static final int TO_NETINFO_TAG = 32;// 查询群班级
	/**
	 * Tag shared by all six notification-switch posts in onClick; its answer only shows a success
	 * or failure toast.
	 */
	public static final int GET_SOS_TAG = 66; // 设置低电量，防拆，及sos短信 通知
	/**
	 * Tag for reading the three switch states; a successful answer stores them in preference and
	 * then opens the switch dialog.
	 */
	private static final int TO_MSM_TAG = 67;
	/**
	 * Request code for SolutionWatch and a `handler` case. DOWNLOAD_APK_SUCCESS has the same value
	 * 31, so that case also installs a downloaded APK.
	 */
	private static final int UNDO_CODE = 31;
	/* 定位界面 */
	private static final int MY_WATCH_DATA_TAG = 9; // 手表
	/**
	 * Tag for the remote power-off request; success is judged by a "status" string equal to "1".
	 */
	protected static final int POWEROFF_COMMIT_TAG = 8;
	/**
	 * Tag for the remote-listening request sent by sendphon.
	 */
	private static final int TO_MONITORWATCH_TAG = 19; // 远程监听
	/**
	 * Sent by the download thread once the APK file is fetched; because it equals UNDO_CODE, the
	 * handler's UNDO_CODE case calls installApk.
	 */
	protected static final int DOWNLOAD_APK_SUCCESS = 31;
	/**
	 * Tag for the version check made on every resume; its answer goes to updateApkInfo.
	 */
	private static final int CHECK_VERSION = 30;
	/** 当前fragment的index */
	private int currentTabIndex;
	/**
	 * Tab chosen by the latest onTabClicked; it is compared to currentTabIndex to decide whether a
	 * fragment transaction is needed.
	 */
	private int index;
	/**
	 * Bottom buttons whose positions 0 to 4 match the `fragments` array, so one index selects both
	 * button and fragment.
	 */
	private Button[] mTabs;
	/**********************************************************************************************************/
	/* fragment */
	/**********************************************************************************************************/
	private HomeFragment homeFragment; // 首页
	/**
	 * Only built when the stored select type is not 0; it then fills slot 3 instead of
	 * findChildFragment.
	 */
	private NoticeFragment noticeFragment; // 通知
	private ChatAllHistoryFragment chatHistoryFragment; // 聊天
	private ContactlistFragment contactListFragment; // 通讯录
	private SettingsFragment settingsFragment; // 设置
	/**
	 * Static so the group callbacks can clear or set its class label; initMainPager replaces it
	 * each time the activity is created.
	 */
	public static MyFragment myFragment; // 我的
	/**
	 * Null unless the select type is 0; every use in this class checks for null first, and the
	 * drawer only unlocks when it exists.
	 */
	private FindChildFragment findChildFragment; // 定位
	/**
	 * Five slots in tab order; slot 3 holds either the locate or the notice fragment, depending on
	 * the select type.
	 */
	private Fragment[] fragments;
	/* 首页 */
	private String PENLISTURL;
	private String ADDPENURL;
	private String INDEXWEBGPS;
	/**
	 * Read by mHandler's case 2, which gives it to penadapter only when it is not null.
	 */
	public List<Peninfo> list;
	public PenBaseadapter penadapter;
	/**
	 * Created on the download thread; the dialog's cancel button calls setDownload(false) on it.
	 */
	private DownloadApkManager manager;
	/**
	 * Set by the download thread from getServerApk; the handler installs only when it is not null.
	 */
	private File apkFile;
	private ListView lists;
	/**********************************************************************************************************/
	/* 用户绑定信息与服务器交互 */
	/**********************************************************************************************************/
	public static MainActivity instance;
	/**
	 * Shared user settings; asyncFetchContactsFromServer creates it from the app context when the
	 * activity has not yet set it.
	 */
	public static CommucatePreference preference; // 用户配置文件
	/**
	 * The login user name without its first eight characters; it is sent as loginId in the bind,
	 * SOS and track requests.
	 */
	String loginId;
	/* 好友信息 */
	private Map<String, User> localUsers;
	/**
	 * Users added from the current batch; case 5 of `handler` resets it and each
	 * ADDED_USERINFO_DATA answer puts one more user into it.
	 */
	private Map<String, User> toAddUsers;
	/* 手表设置信息 */
	private EditText et_phonum;
	private TextView tv_exit;
	private RelativeLayout rll;
	private ClearEditText et_center;
	private ClearEditText et_num1;
	private ClearEditText et_num2;
	private ClearEditText et_num3;
	/**
	 * The three SOS numbers, read and trimmed when the SOS dialog's confirm button is pressed.
	 */
	private String numDetail1;
	private String numDetail2;
	private String numDetail3;
	/**
	 * One dialog field reused by play_call, getWatchInfo and getnotice, so iv_close and
	 * bt_undo_watch dismiss whichever of them was built last.
	 */
	Dialog dialog;
	private Dialog dialogalter;
	/**
	 * Built when the SOS fetch succeeds; closed by its cancel button, by a successful save, or by
	 * any failed watch request.
	 */
	private Dialog sosDialog;
	/**
	 * Each watch request makes a new one; the matching response branch or onRequestFailure
	 * dismisses it.
	 */
	ProgressDialog progressDialog;
	/* 手表开关，信息设置 */
	private EditText et_child_name;
	private EditText et_child_watch_phone;
	private Button bt_alter;
	private Button bt_undo_watch;
	private Button bt_no_two;
	private Button bt_ok;
	private ImageView iv_demolish_open;
	private ImageView iv_demolish_close;
	private ImageView iv_low_battery_open;
	private ImageView iv_low_battery_close;
	private ImageView iv_sossms_open;
	private ImageView iv_sossms_close;
	private ImageView iv_close;

	private String PENCENTENT = "";
	/**
	 * Location values copied from preference at start; getTrack reads the preference again rather
	 * than these fields.
	 */
	public String map_x = "";
	public String map_y = "";
	private String pho;
	/**
	 * Built by getTrack as a LinkedHashMap, so the query keys keep their insertion order.
	 */
	HashMap<String, String> map;
	private static final String lancherActivityClassName = SplashActivity.class
			.getName();
	/**********************************************************************************************************/
	/* 通知回话数显示 */
	/**********************************************************************************************************/
	private TextView unreadLabel;
	/**
	 * Badge for the "apply and notify" entry, fed by getUnreadAddressCountTotal.
	 */
	private TextView unreadAddressLable;
	/**********************************************************************************************************/
	/* 个人信息 */
	/**********************************************************************************************************/
	private static int userType = 0; // 身份
	/**
	 * Usernames from the last successful contact fetch. It is set before the friend request is
	 * posted, so both callbacks of MyStaticAsyncHttpListener read this batch.
	 */
	private static List<String> userNameList;
	/**
	 * Local contact store used to test for known users and to save or delete contacts.
	 */
	private UserDao userDao;
	/**
	 * Store of friend and group invite records; it is read to filter duplicate invites and written
	 * by saveInviteMsg.
	 */
	private InviteMessgeDao inviteMessgeDao;

	/**********************************************************************************************************/
	/* 显示对话框 */
	/**********************************************************************************************************/
	private AlertDialog.Builder accountRemovedBuilder;
	/**
	 * Kept so onDestroy can dismiss the conflict dialog; it is cleared when the dialog's OK is
	 * pressed.
	 */
	private AlertDialog.Builder conflictBuilder;
	private AlertDialog conflictDialog;
	/**
	 * These two flags stop showConflictDialog and showAccountRemovedDialog from running twice when
	 * intents repeat.
	 */
	private boolean isAccountRemovedDialogShow;
	private boolean isConflictDialogShow;

	/**
	 * Locked closed on every tab except the locate tab, and there only when findChildFragment
	 * exists.
	 */
	public static DrawerLayout drawer_layout;
	public static FrameLayout fl_left_menu;
	public ImageView iv_left_menu;
	/**
	 * Synced in initView and onPostCreate, and given configuration changes, so its icon state
	 * follows the drawer.
	 */
	private ActionBarDrawerToggle drawerToggle;
	/**
	 * Registered in init and unregistered in onDestroy; it logs the user out when the debug
	 * broadcast arrives.
	 */
	private BroadcastReceiver internalDebugReceiver;
	// 手表功能列表
	public GridView gv_list;
	/**
	 * Holds the fourteen watch function cells; a cell's position in it decides the action in
	 * onItemClick.
	 */
	public WatchFunctionAdapter adapter;
	// 判断是否是账号冲突退出
	public boolean isConflict = false;
	/**
	 * Set once the account-removed dialog is shown; onResume skips unread updates and a restored
	 * state goes to login while it is true.
	 */
	private boolean isCurrentAccountRemoved = false;

	/**
	 * Lets other code check whether the removal dialog has been shown.
	 */
	public boolean getCurrentAccountRemoved() {
		return isCurrentAccountRemoved;
	}

	// 检查更新版本
	private Version apkInfo;
	/**
	 * Taken from the version response; its version is compared to versionCode and its url is what
	 * the download thread fetches.
	 */
	private Version.DownLoad downLoad;
	// 绑定手表的方式
	final String[] Items = { "扫描条码", "手动输入" };
	// dialog
	ImageView iv_one;
	ImageView iv_two;
	ImageView iv_dismiss;
	/**
	 * Looked up before initMainPager runs, because that method sets this button's text and icon.
	 */
	private Button btn_find;
	// 关于异地账号登录
	private MyConnectionListener connectionListener = null;
	private MyGroupChangeListener groupChangeListener = null;

	/**
	 * Builds the screen in a fixed order: restore checks, layout, views, preference, pending
	 * dialogs, DAOs, fragments, then SDK listeners.
	 */
	@Override
	public void initView(Bundle savedInstanceState) {
		// A state saved after removal or conflict sends the user to login. The return comes before
		// setContentView, so no view, fragment or listener is set up.
		if (savedInstanceState != null
				&& savedInstanceState.getBoolean("account_removed", false)) {
			// 防止被移除后，没点确定按钮然后按了home键，长期在后台又进app导致的crash
			CommunicateApplication.getInstance().logout(null);
			// The account is logged out here, while the conflict branch below does not call
			// logout, because showConflictDialog has already done that.
			finish();
			startActivity(new Intent(this, LoginActivity2.class));
			return;
		} else if (savedInstanceState != null
				&& savedInstanceState.getBoolean("isConflict", false)) {
			// 防止被T后，没点确定按钮然后按了home键，长期在后台又进app导致的crash
			finish();
			startActivity(new Intent(this, LoginActivity2.class));
			return;
		}
		// Must run before initView(), which finds its views in this layout.
		setContentView(R.layout.main_activity_layout);
		this.initView();
		mContext = this;
		instance = this;
		// Created after the drawer is built; the drawer's click handlers only read preference when
		// a cell is tapped.
		preference = new CommucatePreference(mContext);
		map_x = preference.getMap_x();
		map_y = preference.getMap_y();
		// Throws if the stored name has fewer than eight characters; for example "abcdefgh1234"
		// gives loginId "1234".
		loginId = preference.getUserName().substring(8);

		// 底部第四个按钮
		btn_find = (Button) this.findViewById(R.id.btn_find);

		// 更新友盟在线参数
		MobclickAgent.updateOnlineConfig(this);

		// Intent extras can ask for a dialog at launch; the shown-flags stop it from appearing
		// again when onNewIntent delivers the same extras.
		if (getIntent().getBooleanExtra("conflict", false)
				&& !isConflictDialogShow) {
			showConflictDialog();
		} else if (getIntent().getBooleanExtra("account_removed", false)
				&& !isAccountRemovedDialogShow) {
			showAccountRemovedDialog();
		}
		// The DAOs are made before init() registers the contact listener, whose callbacks use them
		// at once.
		inviteMessgeDao = new InviteMessgeDao(this);
		userDao = new UserDao(this);
		// 初始化麦泡泡的fragment
		initMainPager();
		ConstantUtil.recodeBackSign = "xxt";
		// Home and chat history are added at start, with chat hidden, so chat is attached before
		// its tab is first chosen. onTabClicked adds the other three the first time their tab is
		// chosen.
		getSupportFragmentManager().beginTransaction()
				.add(R.id.fragment_container, homeFragment)
				.add(R.id.fragment_container, chatHistoryFragment)
				.hide(chatHistoryFragment).show(homeFragment).commit();
		// Listeners are registered last, after the fragments and DAOs their callbacks touch exist.
		init();
	}

	/**
	 * 加载麦泡泡的fragment
	 */
	private void initMainPager() {
		// Fixed at five so indexes match mTabs; slot 3 is filled by one of the two branches below.
		fragments = new Fragment[5];
		homeFragment = new HomeFragment(); // 首页
		fragments[0] = homeFragment;
		chatHistoryFragment = new ChatAllHistoryFragment();// 聊天
		fragments[1] = chatHistoryFragment;
		contactListFragment = new ContactlistFragment(); // 通讯录
		fragments[2] = contactListFragment;
		// Select type 0 gives the locate fragment with the "find" label; any other value gives the
		// notice fragment with the "school" label.
		if (preference.getSelectType() == 0) {
			findChildFragment = new FindChildFragment(); // 定位
			fragments[3] = findChildFragment;
			btn_find.setText(R.string.bottom_find);
			// setCompoundDrawables draws with the bounds the drawable already has, so setBounds to
			// its minimum size is needed before the call or the icon draws empty.
			Drawable endDra = getResources().getDrawable(
					R.drawable.main_frame_bottom_find);
			// 设置图片大小
			endDra.setBounds(0, 0, endDra.getMinimumWidth(),
					endDra.getMinimumHeight());
			btn_find.setCompoundDrawables(null, endDra, null, null);
		} else {
			noticeFragment = new NoticeFragment(); // 通知
			fragments[3] = noticeFragment;
			btn_find.setText(R.string.bottom_school);
			Drawable endDra = getResources().getDrawable(
					R.drawable.main_frame_bottom_school);
			// 设置图片大小
			endDra.setBounds(0, 0, endDra.getMinimumWidth(),
					endDra.getMinimumHeight());
			btn_find.setCompoundDrawables(null, endDra, null, null);
		}

		myFragment = new MyFragment(); // 我的
		fragments[4] = myFragment;

	}

	/**
	 * Left empty; all setup happens in initView(Bundle).
	 */
	@Override
	public void initData() {

	}

	/**
	 * 检查版本更新
	 */
	private void checkApkInfo() {
		// Offline it only shows a toast. Online the GET is tagged CHECK_VERSION, and
		// MyHXAsyncHttpListener passes the parsed Version to updateApkInfo.
		if (!CommonUtils.isNetWorkConnected(getApplicationContext())) {
			ToastUtil.showShort(getApplicationContext(), "当前网络不可用");
		} else {
			HttpUtil.get(HttpApi.getVersionPath(), new AHandler(CHECK_VERSION,
					null, new MyHXAsyncHttpListener()));
		}
	}

	/**
	 * 注册联系人、连接、群组监听及内部调试广播
	 */
	private void init() {
		// The contact listener is set, replacing any earlier one, while the connection and group
		// listeners are added and kept in fields for removal.
		EMContactManager.getInstance().setContactListener(
				new MyContactListener());
		connectionListener = new MyConnectionListener();
		EMChatManager.getInstance().addConnectionListener(connectionListener);
		groupChangeListener = new MyGroupChangeListener();
		EMGroupManager.getInstance().addGroupChangeListener(
				groupChangeListener);
		// Registered here so onDestroy's unregister matches; if initView returns early this never
		// runs, and onDestroy's try absorbs the unregister error.
		registerInternalDebugReceiver();
	}

	/*****************************************************************************************************************************************/

	/**
	 * 处理好友、群组事件及安装apk的handler
	 */
	public Handler handler = new Handler() {

		// Reused across messages; each case assigns a fresh RequestParams before its request.
		private RequestParams params;

		// Receives the codes posted by the SDK listeners and turns each into a user-info request,
		// so the HTTP work starts from this handler.
		@Override
		public void handleMessage(Message msg) {
			// Offline, the message is dropped after a toast; nothing posts it again.
			if (!CommonUtils.isNetWorkConnected(getApplicationContext())) {
				ToastUtil.showShort(getApplicationContext(), "当前网络不可用");
			} else {
				// The literal cases equal the GET_* codes: 2 agreed, 3 invited, 5 added, 20 group
				// invite, 22 group application, 24 application accepted. Each request carries the
				// HXContacts back to MyHXAsyncHttpListener under the matching *_DATA tag.
				switch (msg.what) {
				case 2: // 单聊已同意
					HXContacts contactContactAgreed = (HXContacts) msg.obj;
					params = new RequestParams();
					params.put("schoolId",
							String.valueOf(preference.getSchoolId()));
					params.put("userName",
							String.valueOf(contactContactAgreed.username));
					HttpUtil.get(HttpApi.getUserInfo(), params,
							new AHandler(AGREED_USERINFO_DATA,
									contactContactAgreed,
									new MyHXAsyncHttpListener()));
					break;
				case 3: // 单聊被邀请
					HXContacts contactInvitedHXContacts = (HXContacts) msg.obj;
					params = new RequestParams();
					params.put("schoolId",
							String.valueOf(preference.getSchoolId()));
					params.put("userName",
							String.valueOf(contactInvitedHXContacts.username));
					HttpUtil.get(
							HttpApi.getUserInfo(),
							params,
							new AHandler(INVITED_USERINFO_DATA,
									contactInvitedHXContacts,
									new MyHXAsyncHttpListener()));
					break;
				// One request per name that is not already a local contact and is non-empty; for
				// example ["a","b"] with "a" known sends a single request for "b".
				case 5: // 新增好友
					HXContacts contactContactAdded = (HXContacts) msg.obj;
					localUsers = CommunicateApplication.getInstance()
							.getContactList();
					// Reset for each batch; ADDED_USERINFO_DATA answers add users to it and merge
					// it into localUsers, so each merge puts the batch's earlier users again.
					toAddUsers = new HashMap<String, User>();
					for (String username : contactContactAdded.usernameList) {
						if (!localUsers.containsKey(username)) {
							HXContacts addedContact = new HXContacts();
							addedContact.username = username;
							Logger.e(MainActivity.class, "当前需要添加的好友名称:"
									+ addedContact.username);
							if (addedContact.username != null
									&& !addedContact.username.equals("")) {
								Logger.e(MainActivity.class, "开始请求服务器获取服务器好友消息");
								params = new RequestParams();
								params.put("schoolId",
										String.valueOf(preference.getSchoolId()));
								params.put("userName",
										String.valueOf(addedContact.username));
								HttpUtil.get(
										HttpApi.getUserInfo(),
										params,
										new AHandler(ADDED_USERINFO_DATA,
												addedContact,
												new MyHXAsyncHttpListener()));
							}
						}
					}
					break;
				case 20: // 群邀请A
					HXContacts contactsInvitationReceived = (HXContacts) msg.obj;
					params = new RequestParams();
					params.put("schoolId",
							String.valueOf(preference.getSchoolId()));
					params.put(
							"userName",
							String.valueOf(contactsInvitationReceived.username));
					HttpUtil.get(
							HttpApi.getUserInfo(),
							params,
							new AHandler(GROUP_RECEIVED_USERINFO_DATA,
									contactsInvitationReceived,
									new MyHXAsyncHttpListener()));
					break;
				case 22: // 群申请A
					HXContacts contactsApplicationReceived = (HXContacts) msg.obj;
					params = new RequestParams();
					params.put("schoolId",
							String.valueOf(preference.getSchoolId()));
					params.put(
							"userName",
							String.valueOf(contactsApplicationReceived.username));
					HttpUtil.get(
							HttpApi.getUserInfo(),
							params,
							new AHandler(GROUP_APPLICATION_USERINFO_DATA,
									contactsApplicationReceived,
									new MyHXAsyncHttpListener()));
					break;
				case 24: // 群申请同意
					HXContacts contactsApplicationAccept = (HXContacts) msg.obj;
					params = new RequestParams();
					params.put("schoolId",
							String.valueOf(preference.getSchoolId()));
					params.put(
							"userName",
							String.valueOf(contactsApplicationAccept.username));
					HttpUtil.get(
							HttpApi.getUserInfo(),
							params,
							new AHandler(GROUP_ACCEPT_USERINFO_DATA,
									contactsApplicationAccept,
									new MyHXAsyncHttpListener()));
					break;
				// Also reached by DOWNLOAD_APK_SUCCESS, so it is subject to the network check
				// above, and apkFile must be set for the install to start.
				case UNDO_CODE:
					if (apkFile != null) {
						installApk();
					}
					break;
				default:
					break;
				}
			}
		}
	};

	/*****************************************************************************************************************************************/
	private Handler mHandler = new Handler() {
		// Shows a toast for code 0 or 1; code 2 gives `list` to penadapter and shows a success
		// toast only when the list is not null.
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				ToastUtil.showShort(getApplicationContext(), "无数据");
				break;
			case 1:
				ToastUtil.showShort(getApplicationContext(), "连网失败");
				break;
			case 2:
				if (null != list) {
					penadapter.updateList(list);
					ToastUtil.showShort(getApplicationContext(), "成功连接");
				}
				break;

			default:
				break;
			}
		};
	};

	/**
	 * ACTION_VIEW with the package-archive MIME type passes the downloaded file to the system
	 * installer.
	 */
	protected void installApk() {
		Intent intent = new Intent();
		// 执行动作
		intent.setAction(Intent.ACTION_VIEW);
		// 执行的数据类型
		intent.setDataAndType(Uri.fromFile(apkFile),
				"application/vnd.android.package-archive");
		startActivity(intent);
	}

	/*****************************************************************************************************************************************/

	/**
	 * 初始化界面及手表功能列表
	 */
	private void initView() {
		// 实例化控件.
		drawer_layout = (DrawerLayout) this.findViewById(R.id.drawer_layout);
		// The drawer's content panel, passed to closeDrawer after each grid action.
		fl_left_menu = (FrameLayout) this.findViewById(R.id.fl_left_menu);

		gv_list = (GridView) this.findViewById(R.id.gv_lsit);
		tv_exit = (TextView) this.findViewById(R.id.tv_exit);
		// The exit text and its container are hidden when the drawer is built.
		tv_exit.setVisibility(View.GONE);

		rll = (RelativeLayout) this.findViewById(R.id.rl_exit);
		rll.setVisibility(View.GONE);

		// 加载手表功能列表数据
		List<WatchFunctionInfo> lists = new ArrayList<WatchFunctionInfo>();
		// Order is a contract with onItemClick's switch; for example position 12 is the SOS cell
		// and calls createSosDialog.
		lists.add(new WatchFunctionInfo("定位孩子", R.drawable.location_child));
		lists.add(new WatchFunctionInfo("定位自己", R.drawable.gps_me));
		lists.add(new WatchFunctionInfo("刷新地图", R.drawable.new_map));
		lists.add(new WatchFunctionInfo("拔打电话", R.drawable.call_detail));
		lists.add(new WatchFunctionInfo("绑定手表", R.drawable.bing_watch));
		lists.add(new WatchFunctionInfo("警告信息", R.drawable.warn_info));
		lists.add(new WatchFunctionInfo("电子围栏", R.drawable.enclosure));
		lists.add(new WatchFunctionInfo("远程关机", R.drawable.remote_shutdown));
		lists.add(new WatchFunctionInfo("电子轨迹", R.drawable.trajectory));
		lists.add(new WatchFunctionInfo("找寻手表", R.drawable.find_watch));
		lists.add(new WatchFunctionInfo("爱心奖励", R.drawable.lover_heart));
		lists.add(new WatchFunctionInfo("手表闹钟", R.drawable.watch_clock));
		lists.add(new WatchFunctionInfo("sos号码", R.drawable.sos_family));
		lists.add(new WatchFunctionInfo("通知开关", R.drawable.setting));

		adapter = new WatchFunctionAdapter(lists, mContext);
		// 设置 适配器
		gv_list.setAdapter(adapter);

		// Most cells first check getEquipment; an empty string means no watch is bound, and the
		// cell then only shows a toast.
		gv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				switch (position) {
				case 0:
					// Locating the child needs a bound watch and the locate fragment; the drawer
					// closes even when that fragment is absent.
					if (preference.getEquipment().equals("")) {
						ToastUtil.showShort(mContext, "未绑定手表，请绑定");

					} else {
						if (null != findChildFragment) {
							findChildFragment.gpschild();
						}
						drawer_layout.closeDrawer(fl_left_menu);
					}
					break;
				// Locating the phone and refreshing the map work without a bound watch.
				case 1:
					// 定位自己
					if (null != findChildFragment) {
						findChildFragment.gpsme();
					}

					drawer_layout.closeDrawer(fl_left_menu);
					break;
				case 2:
					// 刷新地图

					if (null != findChildFragment) {
						findChildFragment.renovate();
					}

					drawer_layout.closeDrawer(fl_left_menu);
					break;
				case 3:
					if (preference.getEquipment().equals("")) {
						ToastUtil.showShort(mContext, "未绑定手表，请绑定");
					} else {

						play_call();
						drawer_layout.closeDrawer(fl_left_menu);
					}
					break;

				// With no watch bound it offers scan or manual entry and keeps the drawer open;
				// with a watch bound it opens the edit dialog.
				case 4:
					// 绑定手表
					if (preference.getEquipment().equals("")) {
						createDialog();
					} else {
						getWatchInfo();
						drawer_layout.closeDrawer(fl_left_menu);
					}
					break;
				// The "警告信息" toast is shown before the binding check, so it appears in both
				// branches.
				case 5:
					// 警告信息
					ToastUtil.showLong(mContext, "警告信息");
					if (preference.getEquipment().equals("")) {
						ToastUtil.showShort(mContext, "未绑定手表，请绑定");
					} else {
						Intent intent = new Intent(mContext, NewsActivity.class);
						startActivity(intent);
						drawer_layout.closeDrawer(fl_left_menu);
					}
					break;
				// The fence list opens without checking for a bound watch.
				case 6:
					// 电子围栏
					Intent intent = new Intent(mContext, PenListActivity.class);
					startActivity(intent);
					drawer_layout.closeDrawer(fl_left_menu);

					break;
				case 7:
					if (preference.getEquipment().equals("")) {
						ToastUtil.showShort(mContext, "未绑定手表，请绑定");
					} else {
						sendorder();
						drawer_layout.closeDrawer(fl_left_menu);
					}

					break;
				case 8:
					// 电子轨迹
					if (preference.getEquipment().equals("")) {
						ToastUtil.showShort(mContext, "未绑定手表，请绑定");
					} else {
						getTrack();
						drawer_layout.closeDrawer(fl_left_menu);
					}

					break;
				case 9:
					// 查寻手表
					if (preference.getEquipment().equals("")) {
						ToastUtil.showShort(mContext, "未绑定手表，请绑定");
					} else {
						Intent lookintent = new Intent(mContext,
								LookWatchActivity.class);
						startActivity(lookintent);
						drawer_layout.closeDrawer(fl_left_menu);
					}
					break;

				case 10:
					// 爱心奖励

					if (preference.getEquipment().equals("")) {
						ToastUtil.showShort(mContext, "未绑定手表，请绑定");
					} else {
						Intent loveintent = new Intent(mContext,
								LoveRewardActivity.class);
						startActivity(loveintent);
						drawer_layout.closeDrawer(fl_left_menu);
					}
					break;
				case 11:
					// 手表闹钟
					if (preference.getEquipment().equals("")) {
						ToastUtil.showShort(mContext, "未绑定手表，请绑定");
					} else {
						Intent clockintent = new Intent(mContext,
								WatchClockActivity.class);
						startActivity(clockintent);
						drawer_layout.closeDrawer(fl_left_menu);
					}
					break;
				case 12:
					// sos号码
					// 此处手表sos号码,中心号码
					if (preference.getEquipment().equals("")) {
						ToastUtil.showShort(mContext, "未绑定手表，请绑定");
					} else {
						// 向服务器请求服务器,sos号码,中心号码
						createSosDialog();
						drawer_layout.closeDrawer(fl_left_menu);
					}
					break;
				// Reads the current switch states from the server; the TO_MSM_TAG answer saves
				// them and opens the switch dialog through getnotice.
				case 13:
					// 通知设置开关
					// 请求服务器相关的开关信息
					if (preference.getEquipment().equals("")) {
						ToastUtil.showShort(mContext, "未绑定手表，请绑定");
					} else {
						RequestParams params = new RequestParams();
						params.put("watch.equipmentSn",
								preference.getEquipment());
						HttpUtil.post(HttpApi.savesnurl(), params, new AHandler(
								TO_MSM_TAG, new MyWatchAsyncHttpListener()));
						drawer_layout.closeDrawer(fl_left_menu);
					}
					break;
				default:
					break;
				}

			}

			/**
			 * 获取轨迹
			 */
			private void getTrack() {
				// Joins key and value in insertion order onto trackurl. For loginId "1234", x
				// "1.5" and y "2.5" the extra is "url" = trackurl +
				// "&loc.loginId=1234&loc.locX=1.5&loc.locY=2.5".
				String TRACKNAME = "";
				Intent intent2 = new Intent(mContext, TrackActivity.class);
				map = new LinkedHashMap<String, String>();
				map.put("&loc.loginId=", loginId);
				map.put("&loc.locX=", String.valueOf(preference.getMap_x()));
				map.put("&loc.locY=", String.valueOf(preference.getMap_y()));
				Iterator<Entry<String, String>> iter = map.entrySet().iterator();
				while (iter.hasNext()) {
					Entry<String, String> entry = iter.next();
					String key = entry.getKey();
					String val = (String) entry.getValue();
					TRACKNAME += key + val;
				}
				TRACKNAME = HttpApi.trackurl() + TRACKNAME;
				System.out.println(TRACKNAME + "===========轨迹=========");
				intent2.putExtra("url", TRACKNAME);

				startActivity(intent2);

				ToastUtil.showShort(getApplicationContext(), "电子轨迹");

			}

			/**
			 * 拔打电话
			 */
			private void play_call() {
				// Replaces the shared `dialog` field; bt_one dials the watch number, bt_two starts
				// remote listening, and iv_dismiss closes it.
				dialog = new Dialog(mContext, R.style.MyDialogStyle);
				// 设置它的ContentView
				dialog.setContentView(R.layout.phone_genre_dialog);
				// 点击留作监听使用
				iv_one = (ImageView) dialog.findViewById(R.id.bt_one);
				iv_dismiss = (ImageView) dialog.findViewById(R.id.iv_dismiss);
				iv_dismiss.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				iv_one.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// ACTION_DIAL opens the dialer with the number filled in and does not
						// place the call itself.
						Intent intent = new Intent(Intent.ACTION_DIAL, Uri
								.parse("tel:" + preference.getWatchNum()));
						// NEW_TASK starts the dialer in its own task.
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
						dialog.dismiss();
					}
				});
				iv_two = (ImageView) dialog.findViewById(R.id.bt_two);
				iv_two.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						sendphon();
						dialog.dismiss();
					}
				});
				// 设置是否可以被关闭
				dialog.setCancelable(true);
				dialog.show();
			}
		});

		unreadLabel = (TextView) findViewById(R.id.unread_msg_number);
		unreadAddressLable = (TextView) findViewById(R.id.unread_address_number);
		// Button order must match `fragments` so onTabClicked can index both arrays with the same
		// value.
		mTabs = new Button[5];
		mTabs[0] = (Button) findViewById(R.id.btn_home); // 首页
		mTabs[1] = (Button) findViewById(R.id.btn_conversation); // 会话
		mTabs[2] = (Button) findViewById(R.id.btn_address_list); // 通讯录
		mTabs[3] = (Button) findViewById(R.id.btn_find); // 发现
		mTabs[4] = (Button) findViewById(R.id.btn_my); // 我的

		// 把第一个tab设为选中状态
		mTabs[0].setSelected(true);
		// Registered on the contacts tab, but onCreateContextMenu only calls super, so a long
		// press adds no items of its own.
		registerForContextMenu(mTabs[2]);

		// The toggle invalidates the options menu on each open and close so the menu follows the
		// drawer state.
		drawerToggle = new ActionBarDrawerToggle(this, drawer_layout,
				R.drawable.ll_setting_icon, R.string.drawer_open,
				R.string.drawer_close) {

			@Override
			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
				supportInvalidateOptionsMenu();
			}

			@Override
			public void onDrawerClosed(View drawerView) {
				super.onDrawerClosed(drawerView);
				supportInvalidateOptionsMenu();
			}
		};
		// Starts locked closed because the home tab is shown first.
		drawer_layout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		drawer_layout.setDrawerListener(drawerToggle);
		drawerToggle.syncState();
	}

	/**
	 * 切换底部tab: 首页 会话 通讯录 发现 我的
	 * 
	 * @param view
	 */
	public void onTabClicked(View view) {

		// Picks the target index and the drawer lock; only the locate tab with findChildFragment
		// present unlocks the drawer.
		switch (view.getId()) {
		case R.id.btn_home:
			drawer_layout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
			index = 0;
			break;
		case R.id.btn_conversation:
			drawer_layout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
			index = 1;
			break;
		case R.id.btn_address_list:
			drawer_layout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
			index = 2;
			break;
		case R.id.btn_find:
			if (null != findChildFragment) {
				drawer_layout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
			} else {
				drawer_layout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
			}
			index = 3;
			break;
		case R.id.btn_my:
			drawer_layout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
			index = 4;
			break;
		}
		// Choosing the tab already shown skips the transaction. Going from 0 to 2 the first time
		// hides home, adds contacts and shows it.
		if (currentTabIndex != index) {
			FragmentTransaction trx = getSupportFragmentManager()
					.beginTransaction();
			trx.hide(fragments[currentTabIndex]);
			if (!fragments[index].isAdded()) {
				trx.add(R.id.fragment_container, fragments[index]);
			}
			trx.show(fragments[index]).commit();
		}
		// Selection states are swapped even when the tab did not change.
		mTabs[currentTabIndex].setSelected(false);
		// 把当前tab设为选中状态
		mTabs[index].setSelected(true);
		currentTabIndex = index;
	}

	/**********************************************************************************************************/
	/* 回调监听 */
	/**********************************************************************************************************/

	@Override
	public void onEvent(EMNotifierEvent event) {
		// Reacts only to the three event types registered in onResume; a new message also goes to
		// the notifier, and all three refresh the unread label and chat list.
		switch (event.getEvent()) {
		case EventNewMessage: // 接收新的消息
		{
			Logger.e(MainActivity.class, "普通消息EventNewMessage");
			EMMessage message = (EMMessage) event.getData();
			// 提示新消息
			HXSDKHelper.getInstance().getNotifier().onNewMsg(message);
			refreshUI();
			break;
		}
		case EventOfflineMessage: {
			Logger.e(MainActivity.class, "收到消息EventOfflineMessage");
			refreshUI();
			break;
		}
		case EventConversationListChanged: {
			Logger.e(MainActivity.class, "收到消息EventConversationListChanged");
			refreshUI();
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Posts to the UI thread, so any thread may call it; the chat list is refreshed only while its
	 * tab is shown.
	 */
	private void refreshUI() {
		runOnUiThread(new Runnable() {
			public void run() {
				// 刷新bottom bar消息未读数
				updateUnreadLabel();
				if (currentTabIndex == 1) {
					// 当前页面如果为聊天历史页面，刷新此页面
					if (chatHistoryFragment != null) {
						chatHistoryFragment.refresh();
					}
				}
			}
		});
	}

	@Override
	public void back(View view) {
		super.back(view);
	}

	/**
	 * Undoes init: dismisses a pending conflict dialog and removes the listeners added there.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (conflictBuilder != null) {
			if (conflictDialog != null) {
				conflictDialog.dismiss();
			}
			conflictBuilder = null;
		}
		if (connectionListener != null) {
			EMChatManager.getInstance().removeConnectionListener(
					connectionListener);
		}
		if (groupChangeListener != null) {
			EMGroupManager.getInstance().removeGroupChangeListener(
					groupChangeListener);
		}
		// The try absorbs the error thrown when the receiver was never registered, as after an
		// early return from initView.
		try {
			unregisterReceiver(internalDebugReceiver);
		} catch (Exception e) {
		}
	}

	/**
	 * 刷新未读消息数
	 */
	public void updateUnreadLabel() {
		// Sets both the tab badge and the launcher-icon badge; the icon count is reset to 0 when
		// nothing is unread. It touches views, so callers run it on the UI thread.
		int count = getUnreadMsgCountTotal();
		if (count > 0) {
			unreadLabel.setText(String.valueOf(count));
			BadgeUtil.setBadgeCount(mContext, count); // 设置 app icon 消息未读数
			unreadLabel.setVisibility(View.VISIBLE);
		} else {
			BadgeUtil.setBadgeCount(mContext, 0);
			unreadLabel.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 刷新申请与通知消息数
	 */
	public void updateUnreadAddressLable() {
		// Posts itself to the UI thread, so the callbacks may call it from any thread.
		runOnUiThread(new Runnable() {
			public void run() {
				int count = getUnreadAddressCountTotal();
				if (count > 0) {
					unreadAddressLable.setText(String.valueOf(count));
					unreadAddressLable.setVisibility(View.VISIBLE);
				} else {
					unreadAddressLable.setVisibility(View.INVISIBLE);
				}
			}
		});

	}

	/**
	 * 获取未读申请与通知消息
	 * 
	 * @return
	 */
	public int getUnreadAddressCountTotal() {
		// The count is the unread value of the "item_new_friends" pseudo-contact; it stays 0 when
		// that entry is missing or the read throws.
		int unreadAddressCountTotal = 0;
		try {
			if (CommunicateApplication.getInstance().getContactList()
					.get("item_new_friends") != null) {
				unreadAddressCountTotal = CommunicateApplication.getInstance()
						.getContactList().get("item_new_friends")
						.getUnreadMsgCount();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return unreadAddressCountTotal;
	}

	/**
	 * 获取未读消息数
	 * 
	 * @return
	 */
	public int getUnreadMsgCountTotal() {
		// Chat-room messages are left out; for example 7 unread in total with 2 in chat rooms
		// gives 5.
		int unreadMsgCountTotal = 0;
		int chatroomUnreadMsgCount = 0;
		unreadMsgCountTotal = EMChatManager.getInstance()
				.getUnreadMsgsCount();
		for (EMConversation conversation : EMChatManager.getInstance()
				.getAllConversations().values()) {
			if (conversation.getType() == EMConversationType.ChatRoom)
				chatroomUnreadMsgCount = chatroomUnreadMsgCount
						+ conversation.getUnreadMsgCount();
		}
		return unreadMsgCountTotal - chatroomUnreadMsgCount;
	}

	/**
	 * 请求服务器后交互数据
	 * 
	 * @param msg
	 */
	private void notifyNewIviteMessage(InviteMessage msg) {
		// Saves the record, plays the alert, updates the address badge, and refreshes the contacts
		// list only while that tab is shown.
		saveInviteMsg(msg);
		// 提示有新消息
		HXSDKHelper.getInstance().getNotifier().viberateAndPlayTone(null);
		// 刷新申请与通知未读数
		updateUnreadAddressLable();
		// 刷新通讯录
		if (currentTabIndex == 2) {
			contactListFragment.refresh();
		}
	}

	/**
	 * Same steps as the overload above, with the group id stored alongside the record.
	 */
	private void notifyNewIviteMessage(InviteMessage msg, String groupId) {
		saveInviteMsg(msg, groupId);
		// 提示有新消息
		HXSDKHelper.getInstance().getNotifier().viberateAndPlayTone(null);
		// 刷新申请与通知未读数
		updateUnreadAddressLable();
		// 刷新通讯录
		if (currentTabIndex == 2) {
			contactListFragment.refresh();
		}
	}

	/**
	 * Prefers the helper's static contact map and falls back to the application's; the map must
	 * hold "item_new_friends", or the unread check throws.
	 */
	private void saveInviteMsg(InviteMessage msg) {
		// 保存msg
		inviteMessgeDao.saveMessage(msg);
		// 未读数为0时加1
		User user;
		if (CommunicateHXSDKHelper.contactList != null) {
			user = CommunicateHXSDKHelper.contactList.get("item_new_friends");
		} else {
			user = CommunicateApplication.getInstance().getContactList().get("item_new_friends");
		}
		// The unread count only moves from 0 to 1, so three invites in a row still show 1.
		if (user.getUnreadMsgCount() == 0)
			user.setUnreadMsgCount(user.getUnreadMsgCount() + 1);
	}

	/**
	 * Group variant; its unread rule is the same 0-to-1 step as above.
	 */
	private void saveInviteMsg(InviteMessage msg, String groupId) {
		// 保存msg
		inviteMessgeDao.saveMessage(msg, groupId);
		// 未读数为0时加1
		User user;
		if (CommunicateHXSDKHelper.contactList != null) {
			user = CommunicateHXSDKHelper.contactList.get("item_new_friends");
		} else {
			user = CommunicateApplication.getInstance().getContactList().get("item_new_friends");
		}
		if (user.getUnreadMsgCount() == 0)
			user.setUnreadMsgCount(user.getUnreadMsgCount() + 1);
	}

	/**
	 * 设置好友的首字母
	 */
	@SuppressLint("DefaultLocale")
	private static void setUserHearder(String username, User user) {
		// Header text comes from the nickname, then the original nickname, then the first
		// argument. Callers pass either a username or a nickname as that argument, and it must be
		// non-empty when both nicknames are empty.
		String headerName = null;
		if (!TextUtils.isEmpty(user.getNickName())) {
			headerName = user.getNickName();
		} else {
			headerName = user.getOrigNickName();
		}
		if (TextUtils.isEmpty(headerName)) {
			headerName = username;
		}
		// "item_new_friends" gets an empty header; a leading digit, as in "9x", gives "#".
		if (username.equals("item_new_friends")) {
			user.setHeader("");
		} else if (Character.isDigit(headerName.charAt(0))) {
			user.setHeader("#");
		} else {
			// Otherwise the first character is converted to pinyin and its first letter is
			// upper-cased; any result outside a to z becomes "#".
			user.setHeader(HanziToPinyin.getInstance()
					.get(headerName.substring(0, 1)).get(0).target.substring(0,
					1).toUpperCase());
			char header = user.getHeader().toLowerCase().charAt(0);
			if (header < 'a' || header > 'z') {
				user.setHeader("#");
			}
		}
	}

	/**
	 * 根据用户名生成好友并设置首字母
	 */
	@SuppressLint("DefaultLocale")
	User setUserHead(String username) {
		// Makes a new User named after the argument and derives its header the same way as
		// setUserHearder. ADDED_USERINFO_DATA passes a nickname here and then overwrites the
		// username.
		User user = new User();
		user.setUsername(username);
		String headerName = null;
		if (!TextUtils.isEmpty(user.getNick())) {
			headerName = user.getNick();
		} else {
			headerName = user.getUsername();
		}
		if (username.equals("item_new_friends")) {
			user.setHeader("");
		} else if (Character.isDigit(headerName.charAt(0))) {
			user.setHeader("#");
		} else {
			user.setHeader(HanziToPinyin.getInstance()
					.get(headerName.substring(0, 1)).get(0).target.substring(0,
					1).toUpperCase());
			char header = user.getHeader().toLowerCase().charAt(0);
			if (header < 'a' || header > 'z') {
				user.setHeader("#");
			}
		}
		return user;
	}

	@Override
	protected void onResume() {
		// checkApkInfo runs on every resume, so the update prompt can appear each time the screen
		// returns.
		super.onResume();
		// 检查是否有新版本信息
		checkApkInfo();
		String userName = CommunicateApplication.getInstance().getUserName();
		if (userName != null && !userName.equals("")) {
			// A missing "<name>_communicate.db" logs the user out and goes to the splash screen;
			// for user "abc" the file is "abc_communicate.db".
			File file = this.getDatabasePath(userName + "_communicate.db");
			if (!file.exists()) {
				Logger.e(MainActivity.class, "数据异常删除,请重新登录");
				// Logged out, the splash screen leads to the login screen, not back here.
				CommunicateApplication.getInstance().logout(null);
				startActivity(new Intent(mContext, SplashActivity.class));
				finish();
			}
		}
		// Once a conflict or removal dialog has been shown, unread labels and the SDK's resumed
		// state are left alone.
		if (!isConflict && !isCurrentAccountRemoved) {
			updateUnreadLabel();
			updateUnreadAddressLable();
			EMChatManager.getInstance().activityResumed();
		}
		CommunicateHXSDKHelper sdkHelper = (CommunicateHXSDKHelper) CommunicateHXSDKHelper
				.getInstance();
		// Pushed here and popped in onStop, so the helper tracks this activity only while it is in
		// the foreground.
		sdkHelper.pushActivity(this);

		// register the event listener when enter the foreground
		EMChatManager.getInstance().registerEventListener(
				this,
				new EMNotifierEvent.Event[] { EMNotifierEvent.Event.EventNewMessage,
						EMNotifierEvent.Event.EventOfflineMessage,
						EMNotifierEvent.Event.EventConversationListChanged });
	}

	@Override
	protected void onStop() {
		// Unregisters first, so onEvent no longer fires after the activity leaves the foreground.
		EMChatManager.getInstance().unregisterEventListener(this);

		CommunicateHXSDKHelper sdkHelper = (CommunicateHXSDKHelper) CommunicateHXSDKHelper
				.getInstance();
		sdkHelper.popActivity(this);

		super.onStop();
	}

	/**
	 * 保存账号冲突与被移除的状态
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// initView(Bundle) reads these flags after a restore and sends the user to login.
		outState.putBoolean("isConflict", isConflict);
		outState.putBoolean("account_removed", isCurrentAccountRemoved);
		super.onSaveInstanceState(outState);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back moves the whole task to the background instead of finishing, so the activity and
		// its listeners stay alive.
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {// 返回键
			moveTaskToBack(false);
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	/**
	 * 显示帐号在别处登录dialog
	 */
	private void showConflictDialog() {
		// The flag is set first so repeated intents do not open a second dialog; logout happens
		// before the dialog is built.
		isConflictDialogShow = true;
		CommunicateApplication.getInstance().logout(null);
		String st = getResources().getString(R.string.Logoff_notification);
		if (!MainActivity.this.isFinishing()) {
			try {
				if (conflictBuilder == null)
					conflictBuilder = new AlertDialog.Builder(
							MainActivity.this);
				conflictBuilder.setTitle(st);
				conflictBuilder
						.setMessage(R.string.connect_conflict);
				// The dialog cannot be cancelled, so OK is the only way out, and it finishes this
				// screen and opens login.
				conflictBuilder.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								conflictBuilder = null;
								finish();
								startActivity(new Intent(MainActivity.this,
										LoginActivity2.class));
							}
						});
				conflictBuilder.setCancelable(false);
				conflictDialog = conflictBuilder.create();
				conflictDialog.show();
				// Set only after show succeeds; onResume and onSaveInstanceState read it.
				isConflict = true;
			} catch (Exception e) {
				EMLog.e(TAG, "---------color conflictBuilder error"
						+ e.getMessage());
			}
		}
	}

	/**
	 * 帐号被移除的dialog
	 */
	private void showAccountRemovedDialog() {
		// Mirrors showConflictDialog, with the removal text and the isCurrentAccountRemoved flag.
		isAccountRemovedDialogShow = true;
		CommunicateApplication.getInstance().logout(null);
		String st5 = getResources().getString(
				R.string.Remove_the_notification);
		if (!MainActivity.this.isFinishing()) {
			try {
				if (accountRemovedBuilder == null)
					accountRemovedBuilder = new AlertDialog.Builder(
							MainActivity.this);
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
								startActivity(new Intent(MainActivity.this,
										LoginActivity2.class));
							}
						});
				accountRemovedBuilder.setCancelable(false);
				accountRemovedBuilder.create().show();
				isCurrentAccountRemoved = true;
			} catch (Exception e) {
				EMLog.e(TAG,
						"---------color userRemovedBuilder error"
								+ e.getMessage());
			}
		}
	}

	/**
	 * 连接状态监听
	 */
	public class MyConnectionListener implements EMConnectionListener {

		/**
		 * If groups and contacts are both synced, it signals readiness on a new thread; otherwise
		 * it fetches whichever is missing. The blacklist is fetched only in that second case.
		 */
		@Override
		public void onConnected() {
			boolean groupSynced = HXSDKHelper.getInstance()
					.isGroupsSyncedWithServer();
			boolean contactSynced = HXSDKHelper.getInstance()
					.isContactsSyncedWithServer();
			// in case group and contact were already synced, we supposed to
			// notify sdk we are ready to receive the events
			if (groupSynced && contactSynced) {
				new Thread() {
					@Override
					public void run() {
						HXSDKHelper.getInstance().notifyForRecevingEvents();
					}
				}.start();
			} else {
				if (!groupSynced) {
					asyncFetchGroupsFromServer();
				}

				if (!contactSynced) {
					asyncFetchContactsFromServer();
				}

				if (!HXSDKHelper.getInstance().isBlackListSyncedWithServer()) {
					asyncFetchBlackListFromServer();
				}
			}

			// Hides the chat list's error bar once the connection is back.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (chatHistoryFragment != null
							&& chatHistoryFragment.errorItem != null) {
						chatHistoryFragment.errorItem.setVisibility(View.GONE);
					}
				}
			});
		}

		@Override
		public void onDisconnected(final int error) {
			// Strings are read before posting so the runnable only touches views.
			final String st1 = getResources().getString(
					R.string.can_not_connect_chat_server_connection);
			final String st2 = getResources().getString(
					R.string.the_current_network);
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// Error -1023 opens the removal dialog and -1014 the conflict dialog. Any
					// other error shows the error bar, whose text depends on whether a network
					// exists.
					if (error == -1023) {
						// 显示帐号已经被移除
						showAccountRemovedDialog();
					} else if (error == -1014) {
						// 显示帐号在其他设备登陆dialog
						showConflictDialog();
					} else if (chatHistoryFragment != null
							& chatHistoryFragment.errorItem != null) {
						chatHistoryFragment.errorItem.setVisibility(View.VISIBLE);
						if (NetUtils.hasNetwork(MainActivity.this))
							chatHistoryFragment.errorText.setText(st1);
						else
							chatHistoryFragment.errorText.setText(st2);
					}
				}
			});
		}
	}

	/**
	 * 联系人变化监听
	 */
	public class MyContactListener implements EMContactListener {

		/**
		 * Passes the list to `handler` as code 5, so the server lookups start from the handler.
		 */
		@Override
		public void onContactAdded(List<String> usernameList) {
			Logger.e(MainActivity.class, "保存增加的联系人接口回调!");
			HXContacts contactContactAdded = new HXContacts();
			contactContactAdded.usernameList = usernameList;
			Message contactAddedMessage = new Message();
			contactAddedMessage.obj = contactContactAdded;
			contactAddedMessage.what = GET_ADDED_USERINFO;
			handler.sendMessage(contactAddedMessage);
		}

		@Override
		public void onContactDeleted(final List<String> usernameList) {
			Logger.e(MainActivity.class, "好友关系被删除的回调监听!");
			Map<String, User> localUsers = CommunicateApplication.getInstance()
					.getContactList();
			for (String username : usernameList) {
				Logger.e(MainActivity.class, "被删除的人是: " + username);
				localUsers.remove(username);
				userDao.deleteContact(username);
				inviteMessgeDao.deleteMessage(username);
			}
			runOnUiThread(new Runnable() {
				public void run() {
					// 如果正在与此用户的聊天页面
					String st10 = getResources().getString(
							R.string.have_you_removed);
					if (ChatActivity.activityInstance != null
							&& usernameList.contains(ChatActivity.activityInstance
									.getToChatUsername())) {
						ToastUtil.showLong(MainActivity.this,
								ChatActivity.activityInstance.getToChatNickName()
										+ st10);
						ChatActivity.activityInstance.finish();
					}
					updateUnreadLabel();
					// 刷新ui
					contactListFragment.refresh();
					chatHistoryFragment.refresh();
				}
			});
		}

		@Override
		public void onContactInvited(String username, String reason) {
			// Known users are ignored. For others, earlier single-chat invites from the same
			// sender (group id null) are deleted before code 3 is posted, so only the latest
			// invite stays.
			Logger.e(MainActivity.class, "接到朋友邀请的消息");
			boolean existUserInfo = userDao.existUserInfo(username);
			if (!existUserInfo) {
				// 删除此用户之前的单聊邀请消息
				List<InviteMessage> msgs = inviteMessgeDao.getMessagesList();
				for (InviteMessage inviteMessage : msgs) {
					if (inviteMessage.getGroupId() == null
							&& inviteMessage.getFrom().equals(username)) {
						inviteMessgeDao.deleteMessage(username);
						Logger.e(MainActivity.class, "删除的数据:" + username);
					}
				}
				HXContacts contactInvitedHXContacts = new HXContacts();
				contactInvitedHXContacts.username = username;
				contactInvitedHXContacts.reason = reason;
				Message contactInvitedMessage = new Message();
				contactInvitedMessage.obj = contactInvitedHXContacts;
				contactInvitedMessage.what = GET_INVITED_USERINFO;
				handler.sendMessage(contactInvitedMessage);
				return;
			}
			Logger.e(MainActivity.class, "已经存在好友关系,不需要重新添加!");
		}

		@Override
		public void onContactAgreed(String username) {
			Logger.e(MainActivity.class, "接收到同意好友请求");
			// Any stored invite from that user ends the call without posting; otherwise code 2
			// starts the lookup.
			List<InviteMessage> msgs = inviteMessgeDao.getMessagesList();
			for (InviteMessage inviteMessage : msgs) {
				if (inviteMessage.getFrom().equals(username)) {
					return;
				}
			}
			HXContacts contactContactAgreed = new HXContacts();
			contactContactAgreed.username = username;
			Message contactAgreedMessage = new Message();
			contactAgreedMessage.obj = contactContactAgreed;
			contactAgreedMessage.what = GET_AGREED_USERINFO;
			handler.sendMessage(contactAgreedMessage);
		}

		@Override
		public void onContactRefused(String username) {
			Logger.e(MainActivity.class, "接收到拒绝了你的好友请求");
		}
	}

	/**
	 * groupa change listener一般放在activity中处理
	 */
	public class MyGroupChangeListener implements EMGroupChangeListener {

		@Override
		public void onInvitationReceived(String groupId, String groupName,
				String inviter, String reason) {
			Logger.e(MainActivity.class, "收到加入群聊的邀请");
			// An invite is handled only if the group is already in the local group list; otherwise
			// it is dropped.
			boolean hasGroup = false;
			for (EMGroup group : EMGroupManager.getInstance().getAllGroups()) {
				if (group.getGroupId().equals(groupId)) {
					hasGroup = true;
					break;
				}
			}
			if (!hasGroup)
				return;

			HXContacts contactsInvitationReceived = new HXContacts();
			contactsInvitationReceived.groupId = groupId;
			contactsInvitationReceived.groupName = groupName;
			contactsInvitationReceived.username = inviter;
			contactsInvitationReceived.reason = reason;
			Message invitationReceivedMessage = new Message();
			invitationReceivedMessage.obj = contactsInvitationReceived;
			invitationReceivedMessage.what = GET_GROUP_RECEIVED_USERINFO;
			handler.sendMessage(invitationReceivedMessage);
		}

		/**
		 * Accepted and declined invitations are only logged.
		 */
		@Override
		public void onInvitationAccpted(String groupId, String inviter,
				String reason) {
			Logger.e(MainActivity.class, "群聊邀请被接受");
		}

		@Override
		public void onInvitationDeclined(String groupId, String invitee,
				String reason) {
			Logger.e(MainActivity.class, "群聊邀请被拒绝");
		}

		@Override
		public void onUserRemoved(String groupId, String groupName) {
			// 提示用户被T了，demo省略此步骤
			Logger.e(MainActivity.class, "管理员移除出群聊");
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					try {
						updateUnreadLabel();
						if (currentTabIndex == 1) {
							// 当前页面如果为聊天历史页面，刷新此页面
							chatHistoryFragment.refresh();
						}
						if (CommonUtils.getTopActivity(MainActivity.this)
								.equals(GroupsActivity.class.getName())) {
							GroupsActivity.instance.onResume();
						}
					} catch (Exception e) {
						EMLog.e("MainActivity", "refresh exception "
								+ e.getMessage());
					}

				}
			});
			// 当退群时候指定学生的显示信息
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (myFragment != null) {
						myFragment.tv_class.setText("");
					}
				}
			});
		}

		@Override
		public void onGroupDestroy(String groupId, String groupName) {
			// 群被解散
			// 提示用户群被解散,demo省略
			Logger.e(MainActivity.class, "群聊被创建者解散 ");
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					updateUnreadLabel();
					if (currentTabIndex == 1) {
						// 当前页面如果为聊天历史页面，刷新此页面
						chatHistoryFragment.refresh();
					}
					if (CommonUtils.getTopActivity(MainActivity.this).equals(
							GroupsActivity.class.getName())) {
						GroupsActivity.instance.onResume();
					}
				}
			});
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (myFragment != null) {
						myFragment.tv_class.setText("");
					}
				}
			});
		}

		@Override
		public void onApplicationReceived(String groupId, String groupName,
				String applyer, String reason) {
			// 用户申请加入群聊
			Logger.e(MainActivity.class, "用户申请加入群聊 ");
			HXContacts contactsApplicationReceived = new HXContacts();
			contactsApplicationReceived.groupId = groupId;
			contactsApplicationReceived.groupName = groupName;
			contactsApplicationReceived.username = applyer;
			contactsApplicationReceived.reason = reason;
			Message applicationReceivedMessage = new Message();
			applicationReceivedMessage.obj = contactsApplicationReceived;
			applicationReceivedMessage.what = GET_GROUP_APPLICATION_USERINFO;
			handler.sendMessage(applicationReceivedMessage);
		}

		@Override
		public void onApplicationAccept(String groupId, String groupName,
				String accepter) {
			// 加群申请被创建者同意
			HXContacts contactsApplicationAccept = new HXContacts();
			contactsApplicationAccept.groupId = groupId;
			contactsApplicationAccept.groupName = groupName;
			contactsApplicationAccept.username = accepter;
			Message applicationAcceptMessage = new Message();
			applicationAcceptMessage.obj = contactsApplicationAccept;
			applicationAcceptMessage.what = GET_GROUP_ACCEPT_USERINFO;
			handler.sendMessage(applicationAcceptMessage);
		}

		@Override
		public void onApplicationDeclined(String groupId, String groupName,
				String decliner, String reason) {
			// 加群申请被拒绝，demo未实现
			Logger.e(MainActivity.class, "加群申请被拒绝 ");
		}

	}

	/**
	 * 处理新的intent, 显示冲突或被移除的对话框
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		// Handles the same conflict and removal extras as initView, for intents sent to the
		// running instance.
		super.onNewIntent(intent);

		if (intent.getBooleanExtra("conflict", false)
				&& !isConflictDialogShow) {
			showConflictDialog();
		} else if (intent.getBooleanExtra("account_removed", false)
				&& !isAccountRemovedDialogShow) {
			showAccountRemovedDialog();
		}
	}

	/**
	 * 广播接收者，收到内部调试广播时退出登录
	 */
	private void registerInternalDebugReceiver() {
		// On the broadcast it logs out, and only on success finishes and opens login on the UI
		// thread; errors and progress are ignored.
		internalDebugReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				CommunicateApplication.getInstance().logout(
						new EMCallBack() {

							@Override
							public void onSuccess() {
								runOnUiThread(new Runnable() {
									public void run() {
										finish();
										startActivity(new Intent(
												MainActivity.this,
												LoginActivity2.class));
									}
								});
							}

							@Override
							public void onProgress(int progress, String status) {

							}

							@Override
							public void onError(int code, String message) {

							}
						});
			}
		};
		// The action is the package name plus ".em_internal_debug", so it is specific to this app.
		IntentFilter filter = new IntentFilter(getPackageName()
				+ ".em_internal_debug");
		registerReceiver(internalDebugReceiver, filter);
	}

	/**
	 * 从服务器获取群组
	 */
	public static void asyncFetchGroupsFromServer() {
		// Reports group sync to listeners; event delivery starts here only when contacts are
		// synced too, so it waits for both.
		HXSDKHelper.getInstance().asyncFetchGroupsFromServer(
				new EMCallBack() {

					@Override
					public void onSuccess() {
						HXSDKHelper.getInstance().noitifyGroupSyncListeners(
								true);

						if (HXSDKHelper.getInstance()
								.isContactsSyncedWithServer()) {
							HXSDKHelper.getInstance()
									.notifyForRecevingEvents();
						}
					}

					@Override
					public void onError(int code, String message) {
						HXSDKHelper.getInstance().noitifyGroupSyncListeners(
								false);
					}

					@Override
					public void onProgress(int progress, String status) {

					}

				});
	}

	/**
	 * Static so onConnected can call it; it saves the usernames, then asks the server for details
	 * under FIND_FRIENDINFO.
	 */
	static void asyncFetchContactsFromServer() {
		HXSDKHelper.getInstance().asyncFetchContactsFromServer(
				new EMValueCallBack<List<String>>() {

					@Override
					public void onSuccess(List<String> usernames) {
						Logger.e(MainActivity.class, "我刷新了好友关系!");
						userNameList = usernames;
						Context context = HXSDKHelper.getInstance()
								.getAppContext();
						// Offline it only shows a toast, so no contact-sync result is reported for
						// this fetch.
						if (!CommonUtils.isNetWorkConnected(context)) {
							ToastUtil.showShort(context, "当前网络不可用");
						} else {
							String userName = EMChatManager.getInstance()
									.getCurrentUser();
							// A 12-character current user name gives user type 0 and any other
							// length gives 1; for example "abcdefghijkl" sends "0".
							if (userName.length() == 12) {
								userType = 0;
							} else {
								userType = 1;
							}
							if (preference == null) {
								preference = new CommucatePreference(context);
							}
							RequestParams params = new RequestParams();
							params.put("schoolId",
									String.valueOf(preference.getSchoolId()));
							params.put("userName", String.valueOf(userName));
							params.put("userType", String.valueOf(userType));
							HttpUtil.post(HttpApi.findFriend(), params,
									new AHandler(FIND_FRIENDINFO,
											new MyStaticAsyncHttpListener()));
						}
					}

					@Override
					public void onError(int error, String errorMsg) {
						HXSDKHelper.getInstance()
								.notifyContactsSyncListener(false);
					}
				});
	}

	/**
	 * Saves the fetched blacklist through the contact manager and reports the sync result either
	 * way.
	 */
	static void asyncFetchBlackListFromServer() {
		HXSDKHelper.getInstance().asyncFetchBlackListFromServer(
				new EMValueCallBack<List<String>>() {

					@Override
					public void onSuccess(List<String> value) {
						EMContactManager.getInstance().saveBlackList(value);
						HXSDKHelper.getInstance()
								.notifyBlackListSyncListener(true);
					}

					@Override
					public void onError(int error, String errorMsg) {
						HXSDKHelper.getInstance().notifyBlackListSyncListener(
								false);
					}
				});
	}

	/**
	 * 请求服务器交互数据,用于保存
	 */
	public static class MyStaticAsyncHttpListener implements AsyncHttpListener {
		/**
		 * Static because asyncFetchContactsFromServer is static and has no activity to hold;
		 * everything it uses comes from the helper's app context and static fields.
		 */
		@Override
		public void onRequestSuccess(int statusCode, Header[] headers,
				byte[] response, int TAG) {
			switch (TAG) {
			case FIND_FRIENDINFO:
				Context context = HXSDKHelper.getInstance().getAppContext();
				String userName = CommunicateApplication.getInstance()
						.getUserName();
				if (userName == null || userName.equals("")) {
					File file = context.getDatabasePath(userName
							+ "_communicate.db");
					if (!file.exists()) {
						Logger.e(MainActivity.class, "数据异常删除,请重新登录");
						context.startActivity(new Intent(context,
								SplashActivity.class));

					}
				}
				// Parses the friend list and builds a User per matched name, then always adds the
				// two pseudo-entries, stores the map and reports the sync.
				try {
					String resoultData = StringTool.getString(response);
					FriendUserInfo friendUserInfo = GsonParser.getJsonToBean(
							resoultData, FriendUserInfo.class);
					System.out.println("----------------"
							+ userNameList.toString());
					EMLog.d("roster", "contacts size: " + userNameList.size());
					Map<String, User> userlist = new HashMap<String, User>();
					List<FriendUserInfo.UserRela> userRelas = friendUserInfo.userRelaArray;
					String username;
					if (null != userRelas) {
						// Equal counts trigger matching by friendName. For SDK ["a","b"] and
						// server ["b","a"] both get users; a name with no matching relation gets
						// none.
						if (userNameList.size() == userRelas.size()) {
							// 服务器与本地好友同步
							Logger.e(MainActivity.class, "服务器和环信好友一致!");
							for (int i = 0; i < userNameList.size(); i++) {
								username = userNameList.get(i);
								for (int j = 0; j < userRelas.size(); j++) {
									FriendUserInfo.UserRela userRela = userRelas.get(j);
									if (userRela.friendName.equals(username)) {
										User user = new User();
										user.setUsername(username);
										user.setUserName(username);
										user.setChildName(userRela.childName);
										user.setClassId(userRela.classId);
										user.setClassName(userRela.className);
										user.setFriendType(userRela.friendType);
										user.setNum(userRela.num);
										// The nickname falls back to the original nickname only
										// when null, while the header call below also falls back
										// when it is empty.
										if (userRela.nickName != null) {
											user.setNickName(userRela.nickName);
										} else {
											user.setNickName(userRela.origNickName);
										}
										user.setOrigNickName(userRela.origNickName);
										user.setPicAddr(userRela.picAddr);
										user.setSchoolId(userRela.schoolId);
										user.setSchoolName(userRela.schoolName);
										user.setSex(userRela.sex);
										user.setUserId(userRela.userId);
										user.setId(userRela.id);
										user.setUserType(userRela.userType);
										user.setPhone(userRela.phone);
										if (userRela.nickName != null
												&& !userRela.nickName.equals("")) {
											MainActivity.setUserHearder(
													userRela.nickName, user);
										} else {
											MainActivity
													.setUserHearder(
															userRela.origNickName,
															user);
										}
										userlist.put(username, user);
									}
								}
							}

						} else if (CommunicateApplication.getInstance()
								.getContactList().size() != userNameList.size() + 2) {
							// 如果服务器没有数据,保存环信数据到本地
							Logger.e(MainActivity.class, "服务器和环信好友不同步!");
							for (String str : userNameList) {
								User user = new User();
								user.setUsername(str);
								MainActivity.setUserHearder(str, user);
								userlist.put(str, user);
							}
						}
					} else if (CommunicateApplication.getInstance()
							.getContactList().size() != userNameList.size() + 2) {
						// 如果服务器没有数据,保存环信数据到本地
						Logger.e(MainActivity.class, "服务器和环信好友不同步!");
						for (String str : userNameList) {
							User user = new User();
							user.setUsername(str);
							MainActivity.setUserHearder(str, user);
							userlist.put(str, user);
						}
					}
					// 添加user"申请与通知"
					User newFriends = new User();
					newFriends.setUsername("item_new_friends");
					String strChat = context.getString(R.string.Application_and_notify);
					newFriends.setNick(strChat);

					userlist.put("item_new_friends", newFriends);
					// 添加"群聊"
					User groupUser = new User();
					String strGroup = context.getString(R.string.group_chat);
					groupUser.setUsername("item_groups");
					groupUser.setNick(strGroup);
					groupUser.setHeader("");
					userlist.put("item_groups", groupUser);
					// 存入内存
					CommunicateApplication.getInstance().setContactList(userlist);
					// 存入db
					UserDao dao = new UserDao(context);
					List<User> users = new ArrayList<User>(
							userlist.values());
					dao.saveContactList(users);
					HXSDKHelper.getInstance().notifyContactsSyncListener(true);

					if (HXSDKHelper.getInstance()
							.isGroupsSyncedWithServer()) {
						HXSDKHelper.getInstance().notifyForRecevingEvents();
					}
				} catch (Exception e) {
					e.printStackTrace();
					// A parse failure falls back to onRequestFailure, which builds the list from
					// SDK names alone.
					onRequestFailure(statusCode, headers, response, e);
				}
				break;
			}
		}

		@Override
		public void onRequestFailure(int statusCode, Header[] headers,
				byte[] errorResponse, Throwable throwable) {
			// Builds contacts from the SDK usernames with headers only. It still reports contacts
			// as synced, so event delivery can start without server details.
			Context context = HXSDKHelper.getInstance().getAppContext();
			// 请求失败,保存环信数据到本地
			Map<String, User> userlist = new HashMap<String, User>();
			for (String str : userNameList) {
				User user = new User();
				user.setUsername(str);
				MainActivity.setUserHearder(str, user);
				userlist.put(str, user);
			}
			// 添加user"申请与通知"
			User newFriends = new User();
			newFriends.setUsername("item_new_friends");
			String strChat = context.getString(R.string.Application_and_notify);
			newFriends.setNick(strChat);

			userlist.put("item_new_friends", newFriends);
			// 添加"群聊"
			User groupUser = new User();
			String strGroup = context.getString(R.string.group_chat);
			groupUser.setUsername("item_groups");
			groupUser.setNick(strGroup);
			groupUser.setHeader("");
			userlist.put("item_groups", groupUser);
			// 存入内存
			CommunicateApplication.getInstance().setContactList(userlist);
			// 存入db
			UserDao dao = new UserDao(context);
			List<User> users = new ArrayList<User>(userlist.values());
			dao.saveContactList(users);
			HXSDKHelper.getInstance().notifyContactsSyncListener(true);

			if (HXSDKHelper.getInstance().isGroupsSyncedWithServer()) {
				HXSDKHelper.getInstance().notifyForRecevingEvents();
			}
		}
	}

	@SuppressLint("InflateParams")
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		// Adds nothing beyond the default menu.
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	/**
	 * 检查更新版本
	 */
	public void updateApkInfo(Version apkInfo) {
		// Prompts only when the server's version is above the installed versionCode: 5 against 4
		// prompts, 4 against 4 does not. Any exception ends the method with no dialog.
		downLoad = apkInfo.downLoad;
		try {
			// 获取当前版本
			PackageInfo packageInfo = getPackageManager().getPackageInfo(
					getPackageName(), 0);
			int currentVersion = packageInfo.versionCode;
			if (downLoad.version > currentVersion) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("更新提示");
				builder.setMessage(downLoad.message);
				builder.setNegativeButton("稍后",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						});
				builder.setPositiveButton("更新",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								downloadApk();
							}
						});
				builder.show();
			}
		} catch (Exception e) {
		}
	}

	protected void downloadApk() {
		// The dialog cannot be cancelled. Its negative button stops the manager, while its
		// positive button closes the dialog and leaves the download running.
		final ProgressDialog dialog = new ProgressDialog(this);
		dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		dialog.setCancelable(false);
		dialog.setButton(ProgressDialog.BUTTON_NEGATIVE, "取消下载",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface di, int i) {
						manager.setDownload(false);// 取消下载
					}
				});

		dialog.setButton(ProgressDialog.BUTTON_POSITIVE, "后台下载",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface di, int i) {
						dialog.cancel();
						// 转到后台
					}
				});
		dialog.show();
		// getServerApk blocks, so it runs on its own thread; on success apkFile is set and code 31
		// asks `handler` to install.
		new Thread(new Runnable() {
			@Override
			public void run() {
				manager = new DownloadApkManager(MainActivity.this,
						downLoad.url, dialog);
				try {
					apkFile = manager.getServerApk();
					handler.sendEmptyMessage(DOWNLOAD_APK_SUCCESS);
				} catch (Exception e) {
					e.printStackTrace();
					ToastUtil.showShort(mContext, "下载apk网络异常!");
				}
			}
		}) {
		}.start();
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		// Syncing after onRestoreInstanceState keeps the toggle icon matching a restored drawer.
		super.onPostCreate(savedInstanceState);
		drawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Passes the change to the toggle so its icon matches the new configuration.
		drawerToggle.onConfigurationChanged(newConfig);
	}

	/**
	 * 处理返回结果
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Switches on resultCode, not requestCode. Code 48 online calls RefreshData and falls into
		// default; offline it breaks first. In default, code 30 goes to login and requestCode 127
		// is passed to myFragment.
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
		case 48:
			if (!CommonUtils.isNetWorkConnected(getApplicationContext())) {
				ToastUtil.showShort(getApplicationContext(), "当前网络不可用");
				break;
			}
			RefreshData();
		default:
			if (resultCode == 30) {
				finish();
				startActivity(new Intent(this, LoginActivity2.class));
			}
			if (null != myFragment && requestCode == 127) {
				myFragment.receptData(requestCode, resultCode, data);
			}
			break;
		}
	}

	/**
	 * Asks the server for the binding of loginId; the MY_WATCH_DATA_TAG answer saves or clears the
	 * stored watch.
	 */
	private void RefreshData() {
		progressDialog = new ProgressDialog(mContext);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setMessage("正在加载...");
		progressDialog.show();
		RequestParams params = new RequestParams();
		params.put("bindInfo.loginId", loginId);
		System.out.println("@@" + params);
		HttpUtil.post(HttpApi.findBindSn(), params, new AHandler(MY_WATCH_DATA_TAG,
				new MyWatchAsyncHttpListener()));
	}

	/**
	 * 监听手表.
	 */
	public void sendphon() {
		// Starts remote listening on the bound watch; the TO_MONITORWATCH_TAG answer judges
		// success by status "1".
		if (!CommonUtils.isNetWorkConnected(getApplicationContext())) {
			ToastUtil.showShort(getApplicationContext(), "当前网络不可用");
		} else {
			progressDialog = new ProgressDialog(mContext);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setMessage("正在加载...");
			progressDialog.show();
			RequestParams params = new RequestParams();
			params.put("watch.equipmentSn", preference.getEquipment());

			System.out.println("======远程监听能得到吗=============="
					+ HttpApi.monitorwatch() + "?" + params);
			HttpUtil.post(HttpApi.monitorwatch(), params, new AHandler(
					TO_MONITORWATCH_TAG, new MyWatchAsyncHttpListener()));
		}
	}

	/**
	 * 创建列表.
	 */
	private void createDialog() {
		// Choice 0 starts the scanner with SCAN_WATCH_TAG, choice 1 the manual entry with
		// INPUT_TEXT_TAG; their results come back through onActivityResult.
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("列表选择框");
		builder.setItems(Items, new DialogInterface.OnClickListener() {
			// 所选择的item传入的参数which
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0) {
					// 扫描条形码
					Intent intent = new Intent(mContext, ScanActivity.class);
					startActivityForResult(intent, SCAN_WATCH_TAG);
					dialog.cancel();
				} else if (which == 1) {
					// 手动输入
					dialog.cancel();
					Intent intent = new Intent(mContext, InputTextActivity.class);
					startActivityForResult(intent, INPUT_TEXT_TAG);
				}
			}
		});
		builder.create().show();
	}

	/**
	 * 手表关机.
	 */
	public void sendorder() {
		// Sends the power-off command for the bound watch; failures go to the shared
		// onRequestFailure.
		if (!CommonUtils.isNetWorkConnected(getApplicationContext())) {
			ToastUtil.showShort(getApplicationContext(), "当前网络不可用");
		} else {
			progressDialog = new ProgressDialog(mContext);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setMessage("正在加载...");
			progressDialog.show();
			RequestParams params = new RequestParams();
			params.put("watch.equipmentSn", preference.getEquipment());

			HttpUtil.post(HttpApi.PowerOff(), params, new AHandler(POWEROFF_COMMIT_TAG,
					new MyWatchAsyncHttpListener()));
		}
	}

	/**
	 * 向服务器请求sos
	 */
	private void createSosDialog() {
		// Fetches the SOS numbers by loginId; the listener gets CREATE_GET_SOS_TAG so a 504
		// failure shows the failure message instead of the success toast.
		if (!CommonUtils.isNetWorkConnected(getApplicationContext())) {
			ToastUtil.showShort(getApplicationContext(), "当前网络不可用");
		} else {
			progressDialog = new ProgressDialog(mContext);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setMessage("正在加载...");
			progressDialog.show();
			RequestParams params = new RequestParams();
			params.put("watch.loginId", loginId);

			System.out.println(HttpApi.getWatchNumber() + "?" + params);
			HttpUtil.post(HttpApi.getWatchNumber(), params, new AHandler(
					CREATE_GET_SOS_TAG, new MyWatchAsyncHttpListener(CREATE_GET_SOS_TAG)));
		}
	};

	/**
	 * Click事件
	 */
	@Override
	public void onClick(View v) {
		// Handles views from several dialogs; each dialog sets this activity as the listener, so
		// ids from all of them meet here.
		switch (v.getId()) {
		// 关闭Dialog弹出框
		case R.id.iv_close:
			// Dismisses whatever the shared `dialog` field holds, which is the switch dialog once
			// getnotice has run.
			dialog.dismiss();
			break;
		// Starts SolutionWatch for UNDO_CODE and closes the watch edit dialog.
		case R.id.bt_undo_watch:
			Intent intent = new Intent(mContext, SolutionWatch.class);
			startActivityForResult(intent, UNDO_CODE);
			dialog.dismiss();
			break;
		// 事件监听
		case R.id.bt_alter_watch:
			// Sends the edited name and number, then closes the edit dialog.
			sendUrl();
			dialog.dismiss();
			break;

		// Tapping the "open" icon sends switch "0", shows the "close" icon and saves "0" locally.
		// The preference changes before the server replies, and the GET_SOS_TAG answer only shows
		// a toast.
		case R.id.iv_low_battery_open: // 电池低电量
			RequestParams paramscloselow = new RequestParams();
			paramscloselow.put("watch.equipmentSn", preference.getEquipment());
			paramscloselow.put("watch.powerSwitch", "0");
			HttpUtil.post(HttpApi.sendlowUrl(), paramscloselow,
					new AHandler(GET_SOS_TAG, new MyWatchAsyncHttpListener()));
			if (iv_low_battery_open.getVisibility() == View.VISIBLE) {
				iv_low_battery_open.setVisibility(View.GONE);
				iv_low_battery_close.setVisibility(View.VISIBLE);
				preference.setlowmsm("0");
			}
			break;
		// Reverse of the case above: sends "1", shows the open icon and saves "1".
		case R.id.iv_low_battery_close: // 低电量
			RequestParams paramsopenlow = new RequestParams();
			paramsopenlow.put("watch.equipmentSn", preference.getEquipment());
			paramsopenlow.put("watch.powerSwitch", "1");
			HttpUtil.post(HttpApi.sendlowUrl(), paramsopenlow,
					new AHandler(GET_SOS_TAG, new MyWatchAsyncHttpListener()));
			if (iv_low_battery_close.getVisibility() == View.VISIBLE) {
				iv_low_battery_close.setVisibility(View.GONE);
				iv_low_battery_open.setVisibility(View.VISIBLE);
				preference.setlowmsm("1");
			}
			break;
		// The tamper switch is stored through setbatterymsm, the same key the TO_MSM_TAG answer
		// fills from removeSwitch.
		case R.id.iv_demolish_open: // 防拆打开
			RequestParams paramsclosedemolish = new RequestParams();
			paramsclosedemolish.put("watch.equipmentSn", preference.getEquipment());
			paramsclosedemolish.put("watch.removeSwitch", "0");
			HttpUtil.post(HttpApi.senddemolishurl(),
					paramsclosedemolish,
					new AHandler(GET_SOS_TAG, new MyWatchAsyncHttpListener()));
			if (iv_demolish_open.getVisibility() == View.VISIBLE) {
				iv_demolish_open.setVisibility(View.GONE);
				iv_demolish_close.setVisibility(View.VISIBLE);
				preference.setbatterymsm("0");
			}
			break;
		case R.id.iv_demolish_close: // 防拆关闭
			RequestParams paramsopendemolish = new RequestParams();
			paramsopendemolish.put("watch.equipmentSn", preference.getEquipment());
			paramsopendemolish.put("watch.removeSwitch", "1");
			HttpUtil.post(HttpApi.senddemolishurl(),
					paramsopendemolish,
					new AHandler(GET_SOS_TAG, new MyWatchAsyncHttpListener()));
			if (iv_demolish_close.getVisibility() == View.VISIBLE) {
				iv_demolish_close.setVisibility(View.GONE);
				iv_demolish_open.setVisibility(View.VISIBLE);
				preference.setbatterymsm("1");
			}
			break;
		// SOS text switch; same open/close pattern with sosSwitch and setsosmsm.
		case R.id.iv_sossms_open: // sos打开
			RequestParams paramsclosesos = new RequestParams();
			paramsclosesos.put("watch.equipmentSn", preference.getEquipment());
			paramsclosesos.put("watch.sosSwitch", "0");
			HttpUtil.post(HttpApi.sendsosUrl(), paramsclosesos,
					new AHandler(GET_SOS_TAG, new MyWatchAsyncHttpListener()));
			if (iv_sossms_open.getVisibility() == View.VISIBLE) {
				iv_sossms_open.setVisibility(View.GONE);
				iv_sossms_close.setVisibility(View.VISIBLE);
				preference.setsosmsm("0");
			}
			break;
		case R.id.iv_sossms_close: // sos关闭
			RequestParams paramsopensos = new RequestParams();
			paramsopensos.put("watch.equipmentSn", preference.getEquipment());
			paramsopensos.put("watch.sosSwitch", "1");
			HttpUtil.post(HttpApi.sendsosUrl(), paramsopensos,
					new AHandler(GET_SOS_TAG, new MyWatchAsyncHttpListener()));
			if (iv_sossms_close.getVisibility() == View.VISIBLE) {
				iv_sossms_close.setVisibility(View.GONE);
				iv_sossms_open.setVisibility(View.VISIBLE);
				preference.setsosmsm("1");
			}
			break;

		// All four trimmed numbers must be non-empty. They are posted with loginId to the same
		// endpoint used to fetch them, under SEND_PHONE_TAG.
		case R.id.btn_confirm:
			numDetail1 = et_num1.getText().toString().trim();
			numDetail2 = et_num2.getText().toString().trim();
			numDetail3 = et_num3.getText().toString().trim();
			String centerPhone = et_center.getText().toString().trim();
			if (!CommonUtils.isNetWorkConnected(getApplicationContext())) {
				ToastUtil.showShort(getApplicationContext(), "当前网络不可用");
			} else {
				if (numDetail1.equals("")) {
					ToastUtil.showShort(mContext, "所填信息不能为空");
				} else if (numDetail2.equals("")) {
					ToastUtil.showShort(mContext, "所填信息不能为空");
				} else if (numDetail3.equals("")) {
					ToastUtil.showShort(mContext, "所填信息不能为空");
				} else if (centerPhone.equals("")) {
					ToastUtil.showShort(mContext, "所填信息不能为空");
				} else {
					progressDialog = new ProgressDialog(mContext);
					progressDialog.setCanceledOnTouchOutside(false);
					progressDialog.setMessage("正在加载...");
					progressDialog.show();
					RequestParams params = new RequestParams();
					params.put("watch.loginId", loginId);
					params.put("watch.phoneNo1", numDetail1);
					params.put("watch.phoneNo2", numDetail2);
					params.put("watch.phoneNo3", numDetail3);
					params.put("watch.phoneNo", centerPhone);

					System.out
							.println(HttpApi.getWatchNumber() + "?" + params);
					HttpUtil.post(HttpApi.getWatchNumber(), params,
							new AHandler(SEND_PHONE_TAG,
									new MyWatchAsyncHttpListener()));
				}
			}
			break;
		// Only closes the SOS dialog; nothing is sent.
		case R.id.btn_no:
			sosDialog.dismiss();
			break;
		default:
			break;
		}

	}

	/**
	 * 获取手表信息.
	 */
	private void getWatchInfo() {
		// 绑定手表，先获取手表信息
		dialog = new Dialog(mContext, R.style.MyDialogStyle);
		// requestWindowFeature must come before setContentView, or Android throws.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 设置它的ContentView
		dialog.setContentView(R.layout.dialog_alter_sn);
		et_child_name = (EditText) dialog.findViewById(R.id.et_et_child_name);
		et_child_watch_phone = (EditText) dialog.findViewById(R.id.et_phonenum);
		// Pre-filled from preference so the user edits the stored child name and number.
		et_child_name.setText(preference.getWatchchildname());
		et_child_watch_phone.setText(preference.getWatchNum());
		bt_alter = (Button) dialog.findViewById(R.id.bt_alter_watch);
		bt_alter.setOnClickListener(this);
		bt_undo_watch = (Button) dialog.findViewById(R.id.bt_undo_watch);
		bt_undo_watch.setOnClickListener(this);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	/**
	 * 发送请求
	 */
	private void sendUrl() {
		// Sends the bound serial with the edited phone and name; a successful DEVICE_COMMIT_TAG
		// answer re-reads the binding through RefreshData.
		progressDialog = new ProgressDialog(mContext);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setMessage("正在加载...");
		progressDialog.show();
		RequestParams params = new RequestParams();
		params.put("bindInfo.loginId", loginId);
		params.put("bindInfo.equipmentSn", preference.getEquipment());
		params.put("bindInfo.watchPhoneNo", et_child_watch_phone.getText()
				.toString());
		params.put("bindInfo.nickName", et_child_name.getText().toString());

		HttpUtil.post(HttpApi.devicenumber(), params,
				new AHandler(DEVICE_COMMIT_TAG, new MyWatchAsyncHttpListener()));
	}

	/**
	 * 好友、群组及版本信息请求回调
	 */
	public class MyHXAsyncHttpListener implements HXAsyncHttpListener {
		/**
		 * `obj` is the HXContacts given to AHandler, so each branch knows which user or group the
		 * answer belongs to.
		 */
		@Override
		public void onRequestSuccess(int statusCode, Header[] headers,
				byte[] response, int TAG, Object obj) {
			switch (TAG) {
			case INVITED_USERINFO_DATA: // 单聊被邀请
				HXContacts contactInvitedHXContacts = (HXContacts) obj;
				try {
					String resoultData = StringTool.getString(response);
					UserInfoData userInfoData = GsonParser.getJsonToBean(
							resoultData, UserInfoData.class);
					// Only status 1 saves a record: a BEINVITEED invite with a null group id,
					// whose nickname falls back to the original one when null or empty.
					if (userInfoData.status == 1) {
						UserInfoData.UserRela userRela = userInfoData.userRelaObj;
						// 保存数据到model.
						InviteMessage msg = new InviteMessage();
						msg.setFrom(contactInvitedHXContacts.username);
						Logger.e(ApplyAdapter.class, "单聊被邀请:userName ---"
								+ contactInvitedHXContacts.username);
						msg.setTime(System.currentTimeMillis());
						msg.setReason(contactInvitedHXContacts.reason);
						Logger.d(MainActivity.class,
								contactInvitedHXContacts.username + "请求加你为好友,reason: "
										+ contactInvitedHXContacts.reason);
						// 设置相应status
						msg.setStatus(InviteMessage.InviteMesageStatus.BEINVITEED);
						msg.setSchoolId(userRela.schoolId);
						msg.setUserType(userRela.userType);
						msg.setFriendName(userRela.friendName);
						msg.setFriendType(userRela.friendType);
						if (userRela.nickName != null
								&& !userRela.nickName.equals("")) {
							msg.setNickName(userRela.nickName);
						} else {
							msg.setNickName(userRela.origNickName);
						}
						msg.setOperator(userRela.operator);
						msg.setUpdateDate(userRela.updateDate);
						msg.setCreateDate(userRela.createDate);
						msg.setDescription(userRela.description);
						msg.setUserId(userRela.userId);
						msg.setPicAddr(userRela.picAddr);
						msg.setChildName(userRela.childName);
						msg.setSex(userRela.sex);
						msg.setNum(userRela.num);
						msg.setPhone(userRela.phone);
						msg.setSchoolName(userRela.schoolName);
						msg.setClassId(userRela.classId);
						msg.setClassName(userRela.className);
						msg.setGroupId(null);
						msg.setOrigNickName(userRela.origNickName);
						notifyNewIviteMessage(msg);
						Logger.e(MainActivity.class, "单聊被邀请时,信息保存成功!");
					} else {
						Logger.e(MainActivity.class,
								"单聊被邀请时,自己服务器数据查询异常!");
					}
				} catch (Exception e) {
					e.printStackTrace();
					ToastUtil.showShort(mContext, "解析被邀请时获取用户详细信息数据错误");
				}
				break;
			// Same mapping as the invited branch, with status BEAGREED and no reason.
			case AGREED_USERINFO_DATA: // 单聊已同意
				HXContacts contactContactAgreed = (HXContacts) obj;
				try {
					String resoultData = StringTool.getString(response);
					UserInfoData userInfoData = GsonParser.getJsonToBean(
							resoultData, UserInfoData.class);
					UserInfoData.UserRela userRela = userInfoData.userRelaObj;
					if (userInfoData.status == 1) {
						// 保存数据到model.
						InviteMessage msg = new InviteMessage();
						msg.setFrom(contactContactAgreed.username);
						Logger.e(ApplyAdapter.class, "单聊被同意:userName ---"
								+ contactContactAgreed.username);
						msg.setTime(System.currentTimeMillis());
						Logger.d(MainActivity.class, contactContactAgreed.username
								+ "同意了你的好友请求");
						// 设置相应status
						msg.setStatus(InviteMessage.InviteMesageStatus.BEAGREED);
						msg.setSchoolId(userRela.schoolId);
						msg.setUserType(userRela.userType);
						msg.setFriendName(userRela.friendName);
						msg.setFriendType(userRela.friendType);
						if (userRela.nickName != null
								&& !userRela.nickName.equals("")) {
							msg.setNickName(userRela.nickName);
						} else {
							msg.setNickName(userRela.origNickName);
						}
						msg.setOperator(userRela.operator);
						msg.setUpdateDate(userRela.updateDate);
						msg.setCreateDate(userRela.createDate);
						msg.setDescription(userRela.description);
						msg.setUserId(userRela.userId);
						msg.setPicAddr(userRela.picAddr);
						msg.setChildName(userRela.childName);
						msg.setSex(userRela.sex);
						msg.setNum(userRela.num);
						msg.setPhone(userRela.phone);
						msg.setSchoolName(userRela.schoolName);
						msg.setClassId(userRela.classId);
						msg.setClassName(userRela.className);
						msg.setGroupId(null);
						msg.setOrigNickName(userRela.origNickName);
						notifyNewIviteMessage(msg);
						Logger.e(ApplyAdapter.class, "单聊被同意成功!");
					} else {
						Logger.e(MainActivity.class,
								"单聊被同意时,自己服务器数据查询异常!");
					}
				} catch (Exception e) {
					ToastUtil.showShort(mContext, "解析好友同意获取用户详细信息数据错误");
				}
				break;
			// Saves the user only if the store lacks it; the header comes from the nickname and
			// the username is then set to the SDK name.
			case ADDED_USERINFO_DATA:
				// 单聊已添加
				HXContacts contactContactAdded = (HXContacts) obj;
				try {
					// 保存服务器数据本地
					String resoultData = StringTool.getString(response);
					UserInfoData userInfoData = GsonParser.getJsonToBean(
							resoultData, UserInfoData.class);
					UserInfoData.UserRela userRela = userInfoData.userRelaObj;
					Logger.e(MainActivity.class, "获取服务器好友信息成功"
							+ "userName:" + userRela.origNickName);
					if (userInfoData.status == 1) {
						// 添加通讯录数据,进行本地存储!
						boolean existUserInfo = userDao
								.existUserInfo(contactContactAdded.username);
						if (!existUserInfo) {
							User user = null;
							if (userRela.nickName != null
									&& !userRela.nickName.equals("")) {
								user = setUserHead(userRela.nickName);
							} else {
								user = setUserHead(userRela.origNickName);
							}
							user.setUsername(contactContactAdded.username);
							Logger.e(ApplyAdapter.class, "单聊添加:userName ---"
									+ contactContactAdded.username);
							user.setSchoolId(userRela.schoolId);
							user.setUserType(userRela.userType);
							user.setFriendName(userRela.friendName);
							user.setFriendType(userRela.friendType);
							if (userRela.nickName != null
									&& !userRela.nickName.equals("")) {
								user.setNickName(userRela.nickName);
							} else {
								user.setNickName(userRela.origNickName);
							}
							user.setUserId(userRela.userId);
							user.setPicAddr(userRela.picAddr);
							user.setChildName(userRela.childName);
							user.setSex(userRela.sex);
							user.setNum(userRela.num);
							user.setPhone(userRela.phone);
							user.setSchoolName(userRela.schoolName);
							user.setClassId(userRela.classId);
							user.setClassName(userRela.className);
							user.setOrigNickName(userRela.origNickName);
							// A save result of -1 is logged, but the user is still added to memory
							// and the list refreshed.
							if (userDao.saveContact(user) == -1) {
								Logger.e(MainActivity.class,
										"添加好友保存数据库失败!");
							}
							Logger.e(MainActivity.class, "点击同意时, 用户保存成功!");
							// 保存于内存
							if (toAddUsers == null) {
								toAddUsers = new HashMap<String, User>();
							}
							toAddUsers.put(contactContactAdded.username, user);
							if (localUsers == null) {
								localUsers = CommunicateApplication.getInstance()
										.getContactList();
							}
							localUsers.putAll(toAddUsers);
							// 刷新UI
							if (currentTabIndex == 2) {
								contactListFragment.refresh();
							}
							Logger.e(MainActivity.class, "添加好友成功刷新界面!");
						}
					} else {
						Logger.e(MainActivity.class,
								"单聊添加时,自己服务器数据查询异常!");
					}
				} catch (Exception e) {
					e.printStackTrace();
					ToastUtil.showShort(mContext, "解析好友同意获取用户详细信息数据错误");
				}
				break;
			// Writes a received text message into the group conversation, so the invite counts in
			// the chat badge; then it asks for group info to set the class label.
			case GROUP_RECEIVED_USERINFO_DATA:
				// 群邀请B
				HXContacts contactsInvitationReceived = (HXContacts) obj;
				try {
					String resoultData = StringTool.getString(response);
					UserInfoData userInfoData = GsonParser.getJsonToBean(
							resoultData, UserInfoData.class);
					UserInfoData.UserRela userRela = userInfoData.userRelaObj;
					String st3 = getResources().getString(
							R.string.Invite_you_to_join_a_group_chat);
					EMMessage msg = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
					msg.setChatType(EMMessage.ChatType.GroupChat);
					msg.setFrom(contactsInvitationReceived.username);
					msg.setTo(contactsInvitationReceived.groupId);

					// Each local message gets a random UUID as its id.
					msg.setMsgId(UUID.randomUUID().toString());
					if (userRela.nickName != null && !userRela.nickName.equals("")) {
						msg.addBody(new TextMessageBody(userRela.nickName + st3));
					} else {
						msg.addBody(new TextMessageBody(userRela.origNickName
								+ st3));
					}

					// "header" and "nickName" attributes carry the inviter's picture and display
					// name with the message.
					msg.setAttribute("header", userRela.picAddr);
					if (userRela.nickName != null && !userRela.nickName.equals("")) {
						msg.setAttribute("nickName", userRela.nickName);
					} else {
						msg.setAttribute("nickName", userRela.origNickName);
					}
					// 保存邀请消息
					EMChatManager.getInstance().saveMessage(msg);
					// 提醒新消息
					HXSDKHelper.getInstance().getNotifier()
							.viberateAndPlayTone(msg);
					runOnUiThread(new Runnable() {
						public void run() {
							// 刷新bottom bar消息未读数
							updateUnreadLabel();
							if (currentTabIndex == 1) {
								// 当前页面如果为聊天历史页面，刷新此页面
								chatHistoryFragment.refresh();
							}
							if (CommonUtils.getTopActivity(MainActivity.this)
									.equals(GroupsActivity.class.getName())) {
								GroupsActivity.instance.onResume();
							}
						}
					});
					RequestParams params = new RequestParams();
					params.put("schoolId",
							String.valueOf(preference.getSchoolId()));
					params.put("groupId", contactsInvitationReceived.groupId);
					HttpUtil.post(HttpApi.getGroupInfo(), params,
							new AHandler(TO_NETINFO_TAG, null,
									new MyHXAsyncHttpListener()));
				} catch (Exception e) {
					Logger.e(MainActivity.class, "接收到群邀请异常!");
				}
				break;
			// Stores a BEAPPLYED invite with the group id; here the nickname is copied as is, with
			// no fallback.
			case GROUP_APPLICATION_USERINFO_DATA:
				// 群申请A
				HXContacts contactsApplicationReceived = (HXContacts) obj;
				try {
					String resoultData = StringTool.getString(response);
					UserInfoData userInfoData = GsonParser.getJsonToBean(
							resoultData, UserInfoData.class);
					UserInfoData.UserRela userRela = userInfoData.userRelaObj;
					// 创建者收到加群申请的消息
					InviteMessage msg = new InviteMessage();
					msg.setFrom(contactsApplicationReceived.username);
					msg.setTime(System.currentTimeMillis());
					msg.setGroupId(contactsApplicationReceived.groupId);
					msg.setGroupName(contactsApplicationReceived.groupName);
					msg.setReason(contactsApplicationReceived.reason);
					msg.setStatus(InviteMessage.InviteMesageStatus.BEAPPLYED);
					msg.setSchoolId(userRela.schoolId);
					msg.setUserType(userRela.userType);
					msg.setFriendName(userRela.friendName);
					msg.setFriendType(userRela.friendType);
					msg.setNickName(userRela.nickName);
					msg.setOperator(userRela.operator);
					msg.setUpdateDate(userRela.updateDate);
					msg.setCreateDate(userRela.createDate);
					msg.setDescription(userRela.description);
					msg.setUserId(userRela.userId);
					msg.setPicAddr(userRela.picAddr);
					msg.setChildName(userRela.childName);
					msg.setSex(userRela.sex);
					msg.setNum(userRela.num);
					msg.setPhone(userRela.phone);
					msg.setSchoolName(userRela.schoolName);
					msg.setClassId(userRela.classId);
					msg.setClassName(userRela.className);
					msg.setOrigNickName(userRela.origNickName);
					notifyNewIviteMessage(msg, contactsApplicationReceived.groupId);
					Logger.e(MainActivity.class, "保存成功");
				} catch (Exception e) {
					Logger.e(MainActivity.class, "群聊被邀请异常!");
				}
				break;
			// Same steps as the group-invite branch, with the "agreed" text, followed by the
			// group-info lookup.
			case GROUP_ACCEPT_USERINFO_DATA:
				// 群申请同意B
				HXContacts contactsApplicationAccept = (HXContacts) obj;
				try {
					String resoultData = StringTool.getString(response);
					UserInfoData userInfoData = GsonParser.getJsonToBean(
							resoultData, UserInfoData.class);
					UserInfoData.UserRela userRela = userInfoData.userRelaObj;
					String st4 = getResources().getString(
							R.string.Agreed_to_your_group_chat_application);

					// 加群申请被同意
					EMMessage msg = EMMessage
							.createReceiveMessage(EMMessage.Type.TXT);
					msg.setChatType(EMMessage.ChatType.GroupChat);
					msg.setFrom(contactsApplicationAccept.username);
					msg.setTo(contactsApplicationAccept.groupId);

					msg.setMsgId(UUID.randomUUID().toString());
					if (userRela.nickName != null && !userRela.nickName.equals("")) {
						msg.addBody(new TextMessageBody(userRela.nickName + st4));
					} else {
						msg.addBody(new TextMessageBody(userRela.origNickName
								+ st4));
					}

					msg.setAttribute("header", userRela.picAddr);
					if (userRela.nickName != null && !userRela.nickName.equals("")) {
						msg.setAttribute("nickName", userRela.nickName);
					} else {
						msg.setAttribute("nickName", userRela.origNickName);
					}
					// 保存同意消息
					EMChatManager.getInstance().saveMessage(msg);
					// 提醒新消息
					HXSDKHelper.getInstance().getNotifier()
							.viberateAndPlayTone(msg);

					runOnUiThread(new Runnable() {
						public void run() {
							// 刷新bottom bar消息未读数
							updateUnreadLabel();
							if (currentTabIndex == 1) {
								// 当前页面如果为聊天历史页面，刷新此页面
								chatHistoryFragment.refresh();
							}
							if (CommonUtils.getTopActivity(MainActivity.this)
									.equals(GroupsActivity.class.getName())) {
								GroupsActivity.instance.onResume();
							}
						}
					});
					// 查询群班级信息
					RequestParams params = new RequestParams();
					params.put("schoolId",
							String.valueOf(preference.getSchoolId()));
					params.put("groupId", contactsApplicationAccept.groupId);
					HttpUtil.post(HttpApi.getGroupInfo(), params,
							new AHandler(TO_NETINFO_TAG, null,
									new MyHXAsyncHttpListener()));
				} catch (Exception e) {
					Logger.e(MainActivity.class, "群同意时异常!");
				}
				break;
			// On status 1 the first group's name goes into myFragment's class label; an empty
			// array throws and is only logged.
			case TO_NETINFO_TAG:
				try {
					// 显示班级名称
					String resoultData = StringTool.getString(response);
					GroupInfoData groupInfoData = GsonParser.getJsonToBean(
							resoultData, GroupInfoData.class);
					if (groupInfoData.status == 1) {
						List<GroupInfoData.GroupInfo> groupArray = groupInfoData.groupArray;
						GroupClassInfo groupClassInfo = new GroupClassInfo();
						GroupInfoData.GroupInfo groupInfo = groupArray.get(0);
						if (null != myFragment) {
							myFragment.tv_class.setText(groupInfo.groupName);
						}
					}
				} catch (Exception e) {
					Logger.e(GroupsActivity.class, "查询群班级出现异常");
				}
				break;
			// A parse error shows a toast; otherwise updateApkInfo decides whether to prompt.
			case CHECK_VERSION:
				try {
					String resultData = StringTool.getString(response);
					apkInfo = GsonParser.getJsonToBean(resultData, Version.class);
					updateApkInfo(apkInfo);
				} catch (Exception e) {
					ToastUtil.showShort(mContext, "版本信息解析错误!");
				}
				break;
			default:
				break;
			}
		}

		@Override
		public void onRequestFailure(int statusCode, Header[] headers,
				byte[] errorResponse, Throwable throwable) {
			// A failed user-info, group-info or version request only prints a line; the event that
			// started it is not stored.
			System.out.println("aaaaaaaaaaaaaaaaaaaaa");
		}
	}

	/**
	 * 手表相关请求回调
	 */
	public class MyWatchAsyncHttpListener implements AsyncHttpListener {
		// The tag given to AHandler where onRequestFailure needs it, as it receives none.
		private int tag;

		/**
		 * Leaves `tag` at 0, which is not CREATE_GET_SOS_TAG, so a 504 failure shows the success
		 * toast.
		 */
		public MyWatchAsyncHttpListener() {
		}

		/**
		 * Only createSosDialog uses this constructor.
		 */
		public MyWatchAsyncHttpListener(int tag) {
			this.tag = tag;
		}

		@Override
		public void onRequestSuccess(int statusCode, Header[] headers,
				byte[] response, int TAG) {
			switch (TAG) {
			// An empty saved serial marks the phone as unbound, which blocks most drawer actions
			// until a watch is bound.
			case MY_WATCH_DATA_TAG:
				progressDialog.dismiss();
				try {
					String resoultData = StringTool.getString(response);
					System.out.println("@@" + resoultData);
					WatchInfo.WatchInfoMsg msg = GsonParser.getJsonToBean(resoultData,
							WatchInfo.WatchInfoMsg.class);
					if (msg.successFlag) {
						WatchInfo info = msg.data;
						// 获取到了保存信息
						String equipment = info.equipmentSn;
						// Saves the serial, child name and watch number, then refreshes the map
						// when the locate fragment exists.
						preference.saveEquipment(equipment);
						preference.savaWatchchildname(info.nickName
								.toString());
						preference.savaWatchNum(info.watchPhoneNo.toString());
						// 刷新定位gps
						if (null != findChildFragment) {
							findChildFragment.renovate();
						}
						drawer_layout.closeDrawer(fl_left_menu);
					} else {
						// 未获取到信息
						// 清空本地保存的数值
						preference.saveEquipment("");
						ToastUtil.showShort(mContext, "您的手机还位绑定手表，请绑定");

					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case DEVICE_COMMIT_TAG:
				// Success is the boolean "successFlag"; a success reloads the binding through
				// RefreshData.
				progressDialog.dismiss();
				if (progressDialog != null)
					progressDialog.dismiss();
				try {
					String resoultData = StringTool.getString(response);
					System.out.println("!!!" + resoultData);
					JSONObject request = new JSONObject(resoultData);
					boolean infoStatu = request.getBoolean("successFlag");
					if (infoStatu) {
						ToastUtil.showShort(mContext, "操作成功！");
						// 更新数据
						RefreshData();
					} else {
						ToastUtil.showShort(mContext, "操作失败！");
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			// Unlike the bind answer, success here is the string "status" equal to "1".
			case POWEROFF_COMMIT_TAG:
				progressDialog.dismiss();
				try {
					String resoultData = StringTool.getString(response);
					System.out.println("!!!" + resoultData);
					JSONObject request = new JSONObject(resoultData);
					String infoStatu = request.getString("status");
					if (infoStatu.equals("1")) {
						ToastUtil.showShort(mContext, "操作成功！");
					} else {
						ToastUtil.showShort(mContext, "操作失败！");
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case TO_MONITORWATCH_TAG:
				progressDialog.dismiss();
				try {
					String resoultData = StringTool.getString(response);
					System.out.println("!!!" + resoultData);
					JSONObject request = new JSONObject(resoultData);
					String infoStatu = request.getString("status");
					if (infoStatu.equals("1")) {
						ToastUtil.showShort(mContext, "操作成功！");
					} else {
						ToastUtil.showShort(mContext, "操作失败！");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// Builds the SOS dialog filled with the four stored numbers; its buttons route to this
			// activity's onClick.
			case CREATE_GET_SOS_TAG: // 获取sos信息
				progressDialog.dismiss();
				try {
					String resoultData = StringTool.getString(response);
					System.out.println("获取sos对话框数据:" + resoultData);
					WatchInfo.WatchInfoMsg msg = GsonParser.getJsonToBean(
							resoultData, WatchInfo.WatchInfoMsg.class);
					if (msg.successFlag) {
						WatchInfo info = msg.data;
						sosDialog = new Dialog(mContext);
						sosDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						// 设置它的ContentView
						View view = View.inflate(mContext, R.layout.sos_dialog,
								null);
						sosDialog.setContentView(view);
						et_num1 = (ClearEditText) view.findViewById(R.id.et_num1);
						et_num2 = (ClearEditText) view.findViewById(R.id.et_num2);
						et_num3 = (ClearEditText) view.findViewById(R.id.et_num3);
						et_center = (ClearEditText) view
								.findViewById(R.id.et_center);
						Button btn_no = (Button) view.findViewById(R.id.btn_no);
						Button btn_confirm = (Button) view
								.findViewById(R.id.btn_confirm);
						et_num1.setText(info.phoneNo1);
						et_num2.setText(info.phoneNo2);
						et_num3.setText(info.phoneNo3);
						et_center.setText(info.phoneNo);
						btn_no.setOnClickListener(MainActivity.this);
						btn_confirm.setOnClickListener(MainActivity.this);
						sosDialog.show();
					} else {
						// 未获取到信息
						ToastUtil.showShort(mContext, "获取数据失败");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// No progress dialog is shown for switch posts, so this branch only shows a toast.
			case GET_SOS_TAG: // 低电量，防拆，sos短信
				try {
					String resoultData = StringTool.getString(response);
					System.out.println("!!!" + resoultData);
					JSONObject request = new JSONObject(resoultData);
					boolean infoStatu = request.getBoolean("successFlag");
					if (infoStatu) {
						ToastUtil.showShort(mContext, "操作成功！");
					} else {
						ToastUtil.showShort(mContext, "操作失败！");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// The switch states are saved before getnotice, which reads them back to set the
			// icons.
			case TO_MSM_TAG:
				try {
					String resoultData = StringTool.getString(response);
					System.out.println("!!!" + resoultData);
					MessageInfo.MessageInfoMsg msg = GsonParser.getJsonToBean(
							resoultData, MessageInfo.MessageInfoMsg.class);
					if (msg.successFlag) {
						MessageInfo info = msg.data;
						// 获取到了保存信息
						preference.setsosmsm(info.sosSwitch);
						preference.setbatterymsm(info.removeSwitch);
						preference.setlowmsm(info.powerSwitch);
						ToastUtil.showShort(mContext, "获取数据成功！");
						getnotice();
					} else {
						ToastUtil.showShort(mContext, "获取数据失败！");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// Success closes the SOS dialog; failure leaves it open for another try.
			case SEND_PHONE_TAG:
				progressDialog.dismiss();
				try {
					String resoultData = StringTool.getString(response);
					System.out.println("设置sos对话框数据:" + resoultData);
					WatchInfo.WatchInfoMsg msg = GsonParser.getJsonToBean(
							resoultData, WatchInfo.WatchInfoMsg.class);
					if (msg.successFlag) {
						ToastUtil.showShort(mContext, "操作成功！");
						sosDialog.cancel();
					} else {
						// 未获取到信息
						ToastUtil.showShort(mContext, "操作失败！");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}

		/**
		 * 通知开关
		 */
		private void getnotice() {
			// 监听对象
			dialog = new Dialog(mContext, R.style.MyDialogStyle);
			// 设置它的ContentView
			dialog.setContentView(R.layout.dialog_notice);
			// 点击留作监听使用
			iv_close = (ImageView) dialog.findViewById(R.id.iv_close);
			// Every icon is wired to the activity's onClick, where each tap posts a switch change.
			iv_demolish_close = (ImageView) dialog
					.findViewById(R.id.iv_demolish_close);
			iv_demolish_open = (ImageView) dialog
					.findViewById(R.id.iv_demolish_open);
			iv_sossms_close = (ImageView) dialog.findViewById(R.id.iv_sossms_close);
			iv_sossms_open = (ImageView) dialog.findViewById(R.id.iv_sossms_open);
			iv_low_battery_close = (ImageView) dialog
					.findViewById(R.id.iv_low_battery_close);
			iv_low_battery_open = (ImageView) dialog
					.findViewById(R.id.iv_low_battery_open);
			iv_demolish_close.setOnClickListener(MainActivity.this);
			iv_demolish_open.setOnClickListener(MainActivity.this);
			iv_sossms_close.setOnClickListener(MainActivity.this);
			iv_sossms_open.setOnClickListener(MainActivity.this);
			iv_low_battery_close.setOnClickListener(MainActivity.this);
			iv_low_battery_open.setOnClickListener(MainActivity.this);
			iv_close.setOnClickListener(MainActivity.this);
			// 设置图片初始化状态
			if ("1".equals(preference.getsosmsm())) {
				iv_sossms_open.setVisibility(View.VISIBLE);
				iv_sossms_close.setVisibility(View.GONE);
			}
			if ("1".equals(preference.getlowmsm())) {
				iv_low_battery_open.setVisibility(View.VISIBLE);
				iv_low_battery_close.setVisibility(View.GONE);
			}
			if ("1".equals(preference.getbatterymsm())) {
				iv_demolish_open.setVisibility(View.VISIBLE);
				iv_demolish_close.setVisibility(View.GONE);
			}

			dialog.show();
		}

		/**
		 * 失败的向服务器传递请求方法异常
		 */
		@Override
		public void onRequestFailure(int statusCode, Header[] headers,
				byte[] errorResponse, Throwable throwable) {
			// Closes any progress or SOS dialog. A 504 shows the success toast unless the SOS
			// fetch failed, as in a power-off that times out; every other failure shows the
			// watch-off or network message.
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			if (null != sosDialog) {
				sosDialog.cancel();
			}
			if (504 == statusCode && tag != CREATE_GET_SOS_TAG) {
				ToastUtil.showShort(mContext, "操作成功！");
			} else {
				ToastUtil.showShort(mContext, "手表以关机或网络连接有问题");
			}
		}
	}
}
