/*
 * Shows the user's chat groups, each labeled with a class name fetched from the server, and adds
 * friends or class groups from a scanned code. Each onResume or refresh call replaces
 * groupClassInfos with a new list and sends one group-info POST per local group. Each response
 * adds one labeled entry, re-sorts by className and hands the list to the adapter. Every HTTP
 * request gets its own MyAsyncHttpListener and a tag that picks the response branch. Adding a
 * friend goes from a user-info lookup to a confirmation dialog to a background addContact call,
 * whose result returns through mhandler. Adding a group goes from a school and membership check to
 * fetching the group and then joining or applying on background threads.
 */
package com.dorderex.communicate.activity.message;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.exceptions.EaseMobException;
import com.easemob.util.EMLog;
import com.loopj.android.http.RequestParams;
import com.dorderex.communicate.CommunicateApplication;
import com.dorderex.communicate.R;
import com.dorderex.communicate.activity.MainActivity;
import com.dorderex.communicate.adapter.message.GroupAdapter;
import com.dorderex.communicate.applib.controller.HXSDKHelper;
import com.dorderex.communicate.base.BaseActivity;
import com.dorderex.communicate.customview.ClearEditText;
import com.dorderex.communicate.domain.group.GroupClassInfo;
import com.dorderex.communicate.domain.group.GroupInfoData;
import com.dorderex.communicate.domain.group.JoinGroup;
import com.dorderex.communicate.domain.user.UserInfoData;
import com.dorderex.communicate.fragment.ContactlistFragment;
import com.dorderex.communicate.lib.zbar.CaptureActivity;
import com.dorderex.communicate.net.HttpApi;
import com.dorderex.communicate.net.HttpUtil;
import com.dorderex.communicate.parser.GsonParser;
import com.dorderex.communicate.utils.CharacterParser;
import com.dorderex.communicate.utils.CommonUtils;
import com.dorderex.communicate.utils.ConstantUtil;
import com.dorderex.communicate.utils.Logger;
import com.dorderex.communicate.utils.StringTool;
import com.dorderex.communicate.utils.ToastUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.http.Header;

/**
 * The screen also listens for group sync completion through SyncListener, so pull-to-refresh and
 * the first sync both end in refresh().
 */
public class GroupsActivity extends BaseActivity implements View.OnClickListener {
	public static final String TAG = "GroupsActivity";
	/**
	 * What codes mhandler receives from the background addContact threads; they never reach
	 * MyAsyncHttpListener.
	 */
	protected static final int SEND_SUCCESS = 3;
	protected static final int SEND_ERROR = 4;
	
	private ListView groupListView;
	protected List<EMGroup> grouplist;
	private ImageView iv_new_contact;
	private Intent intent;
	/**
	 * Request code for the capture screen started from the popup; its result comes back in
	 * onActivityResult.
	 */
	private static final int SAOYISAO_REQUEST = 1;
	/**
	 * Tags 2, 5 and 6 go to HttpUtil.AHandler and come back as the TAG argument of
	 * onRequestSuccess, so they must stay distinct from each other.
	 */
	private static final int LOAD_GROUP_DATA = 2;
	private static final int GET_GROUP_CLASSES = 5;
	private static final int LOAD_USERINFO_DATA = 6;

	private GroupAdapter groupAdapter;
	public EMGroup searchedGroup;
	private String addGroupId;
	private ProgressDialog dialog;
	private PopupWindow addPopupWindow;
	private String addFriendName;
	private ProgressDialog addFrindDialog;
	private String confirmationMessage;
	private ClearEditText message;
	private Dialog confirmationInfoDialog;
	/**
	 * Set in initView and cleared in onDestroy, so it is null once the screen is destroyed.
	 */
	public static GroupsActivity instance;
	private InputMethodManager inputMethodManager;

	/** Swipe刷新控件 **/
	private SwipeRefreshLayout swipeRefreshLayout;

	private View progressBar;
	private SyncListener syncListener;
	
	/**
	 * Used only to delay refresh() by one second after a successful group sync.
	 */
	Handler handler = new Handler();
	/**
	 * Pairs of class name and chat group backing the list; reloads swap in a new list instead of
	 * clearing this one, which lets older listeners detect that they are stale.
	 */
	private List<GroupClassInfo> groupClassInfos = new ArrayList<GroupClassInfo>();
	private ClearEditText query;
	private CharacterParser characterParser;
	@SuppressLint("HandlerLeak")
	private Handler mhandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case SEND_SUCCESS:
				addFrindDialog.dismiss();
				confirmationInfoDialog.dismiss();
				ToastUtil.showShort(GroupsActivity.this, "发送请求成功,等待对方验证");
				break;
			case SEND_ERROR:
				addFrindDialog.dismiss();
				confirmationInfoDialog.dismiss();
				String errorMessage = (String) msg.obj;
				ToastUtil.showShort(GroupsActivity.this, "请求添加好友失败:"
						+ errorMessage);
				break;

			default:
				break;
			}

		}
	};
	@Override
	public void initView(Bundle savedInstanceState) {
		setContentView(R.layout.groups_activity);
		instance = this;
		inputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Locally known groups; onResume and refresh read this again before asking the server for
		// class names.
		grouplist = EMGroupManager.getInstance().getAllGroups();
		groupListView = (ListView) findViewById(R.id.list);
		iv_new_contact = (ImageView) findViewById(R.id.iv_new_contact);
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_layout);
		swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
		// 设置下拉刷新监听
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// The spinner is stopped in SyncListener once the sync reports back, not here.
				MainActivity.asyncFetchGroupsFromServer();
			}
		});
		query = (ClearEditText) findViewById(R.id.query);
		query.setHint(R.string.search);
		characterParser = new CharacterParser();
		
		query.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Re-filters on every keystroke, rebuilding the adapter each time.
				filterData(s.toString());
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		groupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes the adapter's current list, which may be filtered, so the
				// group id comes from the shown item and not from grouplist.
				Intent intent = new Intent(GroupsActivity.this,
						ChatActivity.class);
				intent.putExtra("chatType", 2);
				intent.putExtra("groupId",
						((GroupClassInfo) groupAdapter.getItem(position)).emGroup
								.getGroupId());
				startActivityForResult(intent, 0);
			}
		});
		groupListView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Hides the keyboard when the list is touched; returning false lets the list still
				// scroll and receive clicks.
				if(getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN){
					if(getCurrentFocus()!=null){
						inputMethodManager.hideSoftInputFromWindow(GroupsActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					}
				}
				return false;
			}
		});

		iv_new_contact.setOnClickListener(this);

		progressBar = findViewById(R.id.progress_bar);

		syncListener = new SyncListener();
		HXSDKHelper.getInstance().addSyncGroupListener(syncListener);
		// The progress bar stays visible until SyncListener reports the first group sync.
		if (!HXSDKHelper.getInstance().isGroupsSyncedWithServer()) {
			progressBar.setVisibility(View.VISIBLE);
		} else {
			progressBar.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Empty text shows the full list itself, sorted in place, so later server responses land in
	 * the shown list. Other text builds a separate list of copies whose className contains the
	 * text, or whose characterParser.getSelling result starts with it. For example, with names
	 * "Class 3" and "Class 4", the text "s 4" keeps only "Class 4" through the contains check.
	 */
	protected void filterData(String filterStr) {
		
		List<GroupClassInfo> filterDateList = new ArrayList<GroupClassInfo>();
		if(TextUtils.isEmpty(filterStr)){
			filterDateList = groupClassInfos;
			Collections.sort(filterDateList, new Comparator<GroupClassInfo> (){
				@Override
				public int compare(GroupClassInfo lhs, GroupClassInfo rhs) {
					return lhs.className.compareTo(rhs.className);
				}
			});
			groupAdapter = new GroupAdapter(this, 1, filterDateList);
			groupListView.setAdapter(groupAdapter);
		}else{
			// The list was just created, so this clear has nothing to remove.
			filterDateList.clear();
			for(int i=0;i<groupClassInfos.size();i++){
				
				EMGroup emGroup = groupClassInfos.get(i).emGroup;
				String className = groupClassInfos.get(i).className;
				GroupClassInfo groupClassInfo = new GroupClassInfo();
				if(className.indexOf(filterStr.toString()) != -1 || characterParser.getSelling(className).startsWith(filterStr.toString())){
					groupClassInfo.className = className;
					groupClassInfo.emGroup = emGroup;
					filterDateList.add(groupClassInfo);
				}
			}
			Collections.sort(filterDateList, new Comparator<GroupClassInfo> (){
				@Override
				public int compare(GroupClassInfo lhs, GroupClassInfo rhs) {
					return lhs.className.compareTo(rhs.className);
				}
			});
			groupAdapter = new GroupAdapter(this, 1, filterDateList);
			groupListView.setAdapter(groupAdapter);
		}
	}
	
	@Override
	public void initData() {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 34 is handled, and its "result" extra is split on colons.
		// "friend:<name>" adds a friend, and "group:<id>:<schoolId>" with at least three parts
		// joins a group; for example "group:123:7" calls addClassGroup("123", "7").
		if (resultCode == 34)
		{
			String data_str = data.getStringExtra("result");
			String[] data_strs = data_str.split(":");
			if (data_strs[0].equals("friend")) {
				Logger.e(ContactlistFragment.class, "二维码加好友");
				addFriend(data_strs[1]);
			} else if (data_strs[0].equals("group") && data_strs.length > 2) {
				Logger.e(ContactlistFragment.class, "二维码加群");
				addClassGroup(data_strs[1], data_strs[2]);
			}
		}
	}
	
	/**
	 * 添加好友
	 * 
	 * @param userName
	 */
	private void addFriend(String userName) {
		// Stored because the later confirmation step sends addContact to this name after the
		// user-info response arrives.
		addFriendName = userName;
		if (CommunicateApplication.getInstance().getUserName()
				.equals(userName)) {
			ToastUtil.showShort(this, "不能添加自己");
			return;
		}

		// A contact already in the list is refused; the blacklist check only picks which message
		// is shown.
		if (CommunicateApplication.getInstance().getContactList()
				.containsKey(userName)) {
			// 提示已在好友列表中(在黑名单列表里)，不可以添加
			if (EMContactManager.getInstance().getBlackListUsernames()
					.contains(userName)) {
				ToastUtil.showShort(this, "此用户已是你好友(被拉黑状态)，从黑名单列表中移出即可");
				return;
			}
			ToastUtil.showShort(this, "此用户已是你的好友");
			return;
		}

		// Any earlier loading dialog is dismissed before being replaced, so only one stays on
		// screen; the LOAD_USERINFO_DATA response or a failure dismisses this one.
		if (dialog != null)
			dialog.dismiss();
		dialog = new ProgressDialog(GroupsActivity.this);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setMessage(getString(R.string.Is_landing));
		dialog.show();

		RequestParams params = new RequestParams();
		params.put("schoolId", String.valueOf(preference.getSchoolId()));
		params.put("userName", String.valueOf(userName));
		// The response, tagged LOAD_USERINFO_DATA, decides on status == 1 whether the confirmation
		// dialog opens.
		HttpUtil.get(HttpApi.getUserInfo(), params, new HttpUtil.AHandler(
				LOAD_USERINFO_DATA, null, new MyAsyncHttpListener()));

	}
	
	private void addClassGroup(String groupId,String schoolId){
		// Kept for addToGroup and joinGroup, which run later and read the id from this field.
		addGroupId = groupId;
		// The own school id becomes a string for comparison with the scanned one; for example,
		// school 7 matches only a scanned "7".
		String qrCodeSchoolId = preference.getSchoolId()+"";
		if (!qrCodeSchoolId.equals(schoolId)) {
			ToastUtil.showLong(GroupsActivity.this, "不是同一个学校, 请核对后再发送!");
		} else {
			final String userName = preference.getUserName();
			// A user name of length 12 skips the membership query and goes straight to addToGroup;
			// other names first ask the server and continue only from the LOAD_GROUP_DATA
			// response.
			if(userName.length()==12){
				addToGroup();
			}else{
				if (!CommonUtils.isNetWorkConnected(getApplicationContext())) {
					Toast.makeText(getApplicationContext(), R.string.network_isnot_available, 0).show();
					return;
				}
				RequestParams params = new RequestParams();
				params.put("sId", String.valueOf(preference.getSchoolId()));
				params.put("member", String.valueOf(preference.getUserName()));
				HttpUtil.post(HttpApi.isJoinGroup(), params, new HttpUtil.AHandler(LOAD_GROUP_DATA, null, new MyAsyncHttpListener()));
			}
		}
	}

	/**
	 * Fetches the group on a worker thread, then checks membership on the UI thread. joinGroup
	 * runs only when the current user is not yet a member, and it relies on searchedGroup being
	 * set here.
	 */
	public void addToGroup() {

		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// 从服务器获取群信息
					searchedGroup = EMChatManager.getInstance().fetchGroupFromServer(addGroupId);
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							if (searchedGroup.getMembers().contains(
									EMChatManager.getInstance().getCurrentUser())) {
								ToastUtil.showLong(GroupsActivity.this, "您已经是该群的成员,不能重复添加.");
							} else {
								joinGroup();
							}
						}
					});

				} catch (final EaseMobException e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							searchedGroup = null;
							// Error code -1017 shows a nonexistent-group toast; other codes only
							// clear searchedGroup without a message.
							if (e.getErrorCode() == -1017) {
								Toast.makeText(GroupsActivity.this, "不存在的群组", 0).show();
							}
						}
					});
				}
			}
		}).start();
	}
	
	/**
	 * The strings are read on the UI thread before the worker starts. Members-only groups get an
	 * application carrying st2 as its reason, while open groups are joined directly. The progress
	 * dialog is dismissed on both the success path and the error path.
	 */
	private void joinGroup() {
		final String st1 = getResources().getString(R.string.Is_sending_a_request);
		final String st2 = getResources().getString(R.string.Request_to_join);
		final String st3 = getResources().getString(R.string.send_the_request_is);
		final String st4 = getResources().getString(R.string.Join_the_group_chat);
		final String st5 = getResources().getString(R.string.Failed_to_join_the_group_chat);
		final ProgressDialog pd = new ProgressDialog(this);
		pd.setMessage(st1);
		pd.setCanceledOnTouchOutside(false);
		pd.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// 如果是membersOnly的群，需要申请加入，不能直接join
					if (searchedGroup.isMembersOnly()) {
						EMChatManager.getInstance().applyJoinToGroup(addGroupId, st2);
					} else {
						EMChatManager.getInstance().joinGroup(addGroupId);
					}
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							pd.dismiss();
							if (searchedGroup.isMembersOnly())
								Toast.makeText(GroupsActivity.this, st3, 0).show();
							else {
								Toast.makeText(GroupsActivity.this, st4, 0).show();
							}
						}
					});
				} catch (final EaseMobException e) {
					e.printStackTrace();
					if (GroupsActivity.this != null) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								pd.dismiss();
								Toast.makeText(GroupsActivity.this, st5 + e.getMessage(), 0).show();
							}
						});
					}
				}
			}
		}).start();
	}
	

	@Override
	public void onResume() {
		super.onResume();
		// The local group list is read again on every resume; without a network connection the
		// method returns early, leaving the previous list and adapter in place.
		grouplist = EMGroupManager.getInstance().getAllGroups();

		if (!CommonUtils.isNetWorkConnected(getApplicationContext())) {
			Toast.makeText(getApplicationContext(), R.string.network_isnot_available, 0).show();
			return;
		}
		// A new list makes listeners from earlier loads stale, because each listener compares the
		// list it captured with this field.
		groupClassInfos = new ArrayList<GroupClassInfo>();
		if (grouplist != null) {
			for (int i = 0; i < grouplist.size(); i++) {
				EMGroup emGroup = grouplist.get(i);
				RequestParams params = new RequestParams();
				params.put("schoolId", String.valueOf(preference.getSchoolId()));
				params.put("groupId", emGroup.getGroupId());
				// The group is passed as the handler's object so the response can pair the
				// returned class name with it.
				HttpUtil.post(HttpApi.getGroupInfo(), params, new HttpUtil.AHandler(GET_GROUP_CLASSES, emGroup, new MyAsyncHttpListener()));
			}
		}
		// Entries arrive later through GET_GROUP_CLASSES responses, which add and re-sort one at a
		// time.
		Collections.sort(groupClassInfos, new Comparator<GroupClassInfo> (){
			@Override
			public int compare(GroupClassInfo lhs, GroupClassInfo rhs) {
				return lhs.className.compareTo(rhs.className);
			}
		});
		groupAdapter = new GroupAdapter(this, 1, groupClassInfos);
		groupListView.setAdapter(groupAdapter);
		groupAdapter.notifyDataSetChanged();
	}

	@Override
	public void back(View view) {
		finish();
	}

	@Override
	protected void onDestroy() {
		// Unregistering keeps sync callbacks from touching the views of a destroyed screen.
		if (syncListener != null) {
			HXSDKHelper.getInstance().removeSyncGroupListener(syncListener);
			syncListener = null;
		}
		super.onDestroy();
		instance = null;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_close:
			if (confirmationInfoDialog != null) {
				confirmationInfoDialog.dismiss();
			}
			break;
		case R.id.bt_confirmation:
			// An empty message, or one equal to "我是", is replaced with a default greeting before
			// addContact is sent on a worker thread. The outcome reaches mhandler as SEND_SUCCESS
			// or as SEND_ERROR carrying the exception message.
			if (confirmationInfoDialog != null && confirmationInfoDialog.isShowing()) {
				confirmationInfoDialog.dismiss();
				confirmationMessage = message.getText().toString().trim();
				if (TextUtils.isEmpty(confirmationMessage)) {
					confirmationMessage = "加个好友呗";
				}else if (confirmationMessage.equals("我是")) {
					confirmationMessage = "加个好友呗";
				}

				if (addFrindDialog != null)
					addFrindDialog.dismiss();
				addFrindDialog = new ProgressDialog(GroupsActivity.this);
				addFrindDialog.setMessage("正在发送请求...");
				addFrindDialog.setCanceledOnTouchOutside(false);
				addFrindDialog.show();

				new Thread(new Runnable() {
					public void run() {

						try {
							EMContactManager.getInstance().addContact(
									addFriendName, confirmationMessage);
							mhandler.sendEmptyMessage(SEND_SUCCESS);
						} catch (Exception e) {
							android.os.Message message = new android.os.Message();
							message.what = SEND_ERROR;
							message.obj = e.getMessage();
							mhandler.sendMessage(message);
						}
					}

				}).start();
			}
			break;
		
		case R.id.iv_new_contact:
			showPopupWindow();
			break;

		// This entry and ll_add come from the popup built in showPopupWindow, which registers this
		// activity as their click listener.
		case R.id.ll_sao:
			if (addPopupWindow != null) {
				addPopupWindow.dismiss();
			}
			intent = new Intent(mContext, CaptureActivity.class);
			startActivityForResult(intent, SAOYISAO_REQUEST);
			break;
		case R.id.ll_add:
			if (addPopupWindow != null) {
				addPopupWindow.dismiss();
			}
			intent = new Intent(mContext, FindFriendActivity.class);
			intent.putExtra("index", 1);
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	/**
	 * Does the same reload as onResume but without the initial sort, and does nothing until both
	 * the list view and an adapter exist.
	 */
	public void refresh() {
		if (groupListView != null && groupAdapter != null) {
			if (!CommonUtils.isNetWorkConnected(getApplicationContext())) {
				Toast.makeText(getApplicationContext(), R.string.network_isnot_available, 0).show();
				return;
			}
			grouplist = EMGroupManager.getInstance().getAllGroups();
			groupClassInfos = new ArrayList<GroupClassInfo>();
			if (grouplist != null) {
				for (int i = 0; i < grouplist.size(); i++) {
					EMGroup emGroup = grouplist.get(i);
					RequestParams params = new RequestParams();
					params.put("schoolId", String.valueOf(preference.getSchoolId()));
					params.put("groupId", emGroup.getGroupId());
					HttpUtil.post(HttpApi.getGroupInfo(), params, new HttpUtil.AHandler(GET_GROUP_CLASSES, emGroup, new MyAsyncHttpListener()));
				}
			}
			groupAdapter = new GroupAdapter(this, 1, groupClassInfos);
			groupListView.setAdapter(groupAdapter);
			groupAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Sync results may arrive off the UI thread, so all view work is posted with runOnUiThread.
	 */
	class SyncListener implements HXSDKHelper.HXSyncListener {
		@Override
		public void onSyncSucess(final boolean success) {
			EMLog.d(TAG, "onSyncGroupsFinish success:" + success);
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					swipeRefreshLayout.setRefreshing(false);
					if (success) {
						// On success the reload waits one second, then refreshes and hides the
						// progress bar; on failure the toast is skipped while the screen is
						// finishing.
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								refresh();
								progressBar.setVisibility(View.GONE);
							}
						}, 1000);
					} else {
						if (!isFinishing()) {
							String s1 = getResources().getString(R.string.Failed_to_get_group_chat_information);
							Toast.makeText(GroupsActivity.this, s1, Toast.LENGTH_LONG).show();
							progressBar.setVisibility(View.GONE);
						}
					}
				}
			});
		}
	}
	
	/**
	 * A new popup is built on every call and anchored below the add icon.
	 */
	private void showPopupWindow() {
		if (addPopupWindow != null && addPopupWindow.isShowing()) {
			addPopupWindow = null;
		}
		addPopupWindow = new PopupWindow(mContext);
		View view = View.inflate(mContext, R.layout.messat_add_classes, null);
		LinearLayout ll_sao = (LinearLayout) view.findViewById(R.id.ll_sao);
		LinearLayout ll_add = (LinearLayout) view.findViewById(R.id.ll_add);

		addPopupWindow.setContentView(view);

		// 需要设置一下此参数，点击外边可消失
		addPopupWindow.setFocusable(true);
		// 设置点击窗口外边窗口消失
		addPopupWindow.setOutsideTouchable(true);
		// 设置一个背景，不然无法实现点击弹框外，弹框消失
		addPopupWindow.setBackgroundDrawable(new PaintDrawable(Color.WHITE));
		// 设置弹窗的宽和高
		addPopupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		addPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

		ll_sao.setOnClickListener(this);
		ll_add.setOnClickListener(this);
		// 设置弹窗位置
		addPopupWindow.showAsDropDown(iv_new_contact);
	}
	
	/**
	 * One instance per request. requestList captures the groupClassInfos reference current at
	 * construction, so GET_GROUP_CLASSES responses from an older load can be dropped.
	 */
	public class MyAsyncHttpListener implements HttpUtil.AHandler.HXAsyncHttpListener {
		private final List<GroupClassInfo> requestList = groupClassInfos;

		@Override
		public void onRequestSuccess(int statusCode, Header[] headers, byte[] response, int TAG, Object obj) {
			String resoultData = null;
			switch (TAG) {
			case LOAD_USERINFO_DATA:
				if (dialog != null)
					dialog.dismiss();
				try {
					resoultData = StringTool.getString(response);
					UserInfoData userInfoData = GsonParser.getJsonToBean(resoultData, UserInfoData.class);
					// Status 1 opens the confirmation dialog; any other status shows the
					// different-school message instead.
					if (userInfoData.status == 1) {
						if (confirmationInfoDialog != null) {
							confirmationInfoDialog.dismiss();
						}
						confirmationInfoDialog = new Dialog(GroupsActivity.this);
						View view = View.inflate(GroupsActivity.this, R.layout.confirmation_info_dialog, null);
						confirmationInfoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE); // 无标题
						confirmationInfoDialog.setContentView(view);
						Button bt_confirmation = (Button) view.findViewById(R.id.bt_confirmation);
						message = (ClearEditText) view.findViewById(R.id.message);
						ImageView iv_close = (ImageView) view.findViewById(R.id.iv_close);
						CharSequence text = message.getText();
						if (text instanceof Spannable) {
							Spannable spanText = (Spannable) text;
							// Places the cursor at the end of any text already in the message
							// field.
							Selection.setSelection(spanText, text.length());
						}

						// The dialog's own button listener performs the same send as the
						// bt_confirmation case in onClick.
						bt_confirmation.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								if (confirmationInfoDialog != null && confirmationInfoDialog.isShowing()) {
									confirmationInfoDialog.dismiss();
									confirmationMessage = message.getText().toString().trim();
									if (TextUtils.isEmpty(confirmationMessage)) {
										confirmationMessage = "加个好友呗";
									}else if (confirmationMessage.equals("我是")) {
										confirmationMessage = "加个好友呗";
									}

									if (addFrindDialog != null)
										addFrindDialog.dismiss();
									addFrindDialog = new ProgressDialog(GroupsActivity.this);
									addFrindDialog.setMessage("正在发送请求...");
									addFrindDialog.setCanceledOnTouchOutside(false);
									addFrindDialog.show();

									new Thread(new Runnable() {
										public void run() {

											try {
												EMContactManager.getInstance().addContact(addFriendName, confirmationMessage);
												mhandler.sendEmptyMessage(SEND_SUCCESS);
											} catch (Exception e) {
												android.os.Message message = new android.os.Message();
												message.what = SEND_ERROR;
												message.obj = e.getMessage();
												mhandler.sendMessage(message);
											}
										}

									}).start();
								}
							}
						});
						iv_close.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								if (confirmationInfoDialog != null) {
									confirmationInfoDialog.dismiss();
								}
							}
						});
						confirmationInfoDialog.show();
						// The width is set after show() so the change applies to the dialog's
						// window; for example, a 1080-pixel screen gives a dialog 980 pixels wide.
						WindowManager.LayoutParams layoutParams = confirmationInfoDialog.getWindow().getAttributes();
						int tempWidth = ConstantUtil.screenWidth - 100;
						layoutParams.width = tempWidth;
						confirmationInfoDialog.getWindow().setAttributes(layoutParams);
					} else {
						ToastUtil.showShort(GroupsActivity.this, "您所添加的好友不在同一所学校!");
					}
				} catch (Exception e) {
					ToastUtil.showShort(GroupsActivity.this, "当前手机网络不稳定,请稍后重试!");
				}
				break;
			case LOAD_GROUP_DATA:
				try {
					resoultData = StringTool.getString(response);
					JoinGroup joinGroup = GsonParser.getJsonToBean(resoultData, JoinGroup.class);
					// A null or empty member array means the user is in no class group yet, so
					// joining continues; otherwise it is refused.
					if (joinGroup.groupMemberArray == null || joinGroup.groupMemberArray.size() == 0) {
						addToGroup();
					} else {
						ToastUtil.showLong(GroupsActivity.this, "您当前已经加入过班级群,请勿重复添加!");
					}
				} catch (Exception e) {
					ToastUtil.showShort(GroupsActivity.this, "当前手机网络不稳定,请稍后重试!");
				}
				break;
			case GET_GROUP_CLASSES:
				// Compares references, not contents: a response for a list that has since been
				// replaced is ignored.
				if (requestList != groupClassInfos) {
					break;
				}
				EMGroup emGroup = (EMGroup) obj;
				try {
					resoultData = StringTool.getString(response);
					GroupInfoData groupInfoData = GsonParser.getJsonToBean(resoultData, GroupInfoData.class);
					if (groupInfoData.status == 1) {
						List<GroupInfoData.GroupInfo> groupArray = groupInfoData.groupArray;
						GroupClassInfo groupClassInfo = new GroupClassInfo();
						// Only the first group info is used; an empty array throws, and the
						// exception is caught below and only logged.
						GroupInfoData.GroupInfo groupInfo = groupArray.get(0);
						groupClassInfo.className = groupInfo.groupName;
						groupClassInfo.emGroup = emGroup;
						groupClassInfos.add(groupClassInfo);
						Collections.sort(groupClassInfos, new Comparator<GroupClassInfo> (){
							@Override
							public int compare(GroupClassInfo lhs, GroupClassInfo rhs) {
								return lhs.className.compareTo(rhs.className);
							}
						});
						if (groupAdapter != null) {
							// Passes the full updated list to whichever adapter is current.
							groupAdapter.setGroupClassInfos(groupClassInfos);
						}
					}
				} catch (Exception e) {
					Logger.e(GroupsActivity.class, "查询群班级出现异常");
				}
				break;
			default:
				break;
			}
		}

		@Override
		public void onRequestFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable throwable) {
			if (dialog != null)
				dialog.dismiss();
			ToastUtil.showShort(GroupsActivity.this, "当前手机网络不稳定,请稍后重试!");
		}
	};
}
