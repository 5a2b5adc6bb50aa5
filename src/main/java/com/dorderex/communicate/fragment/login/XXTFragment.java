/*
 * Runs the login screen for parents and teachers, where the length of the account text picks the
 * role: 11 characters selects parent and 3 selects teacher, and the choice is saved in preference
 * and switches which icon and links are visible. An 11-character phone is posted to the login
 * endpoint at once; any other account opens a province/city/district wheel dialog, then
 * LocationSchoolActivity, and the login is posted from onActivityResult when a result comes back.
 * MyAsyncHttpListener parses the reply into loginUserInfo, stores profile fields in preference,
 * and then either opens a completion screen or calls loginHXUserInfo to sign in to the chat
 * server. A successful chat login posts SUCCESS_JUMP to handler, which chooses the next activity.
 * phone, pwd, dialog and progressShow are shared by all these steps, and a location listener that
 * runs between onStart and onStop records the place used to preselect the wheels.
 */
package com.dorderex.communicate.fragment.login;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.loopj.android.http.RequestParams;
import com.dorderex.communicate.CommunicateApplication;
import com.dorderex.communicate.CommunicateHXSDKHelper;
import com.dorderex.communicate.R;
import com.dorderex.communicate.activity.ConsummateWatchInfiActivity;
import com.dorderex.communicate.activity.LocationSchoolActivity;
import com.dorderex.communicate.activity.MainActivity;
import com.dorderex.communicate.activity.RegActivity;
import com.dorderex.communicate.activity.TestCodeActivity;
import com.dorderex.communicate.activity.system.SchoolManagerActivity;
import com.dorderex.communicate.activity.system.TeacherRegActivity;
import com.dorderex.communicate.base.BaseFragment;
import com.dorderex.communicate.customview.CliearEditText;
import com.dorderex.communicate.db.UserDao;
import com.dorderex.communicate.domain.User;
import com.dorderex.communicate.domain.location.LocationAddressInfo;
import com.dorderex.communicate.domain.school.SchoolInfoData;
import com.dorderex.communicate.domain.user.LoginUserInfo;
import com.dorderex.communicate.lib.wheel.ArrayWheelAdapter;
import com.dorderex.communicate.lib.wheel.OnWheelChangedListener;
import com.dorderex.communicate.lib.wheel.WheelView;
import com.dorderex.communicate.net.HttpApi;
import com.dorderex.communicate.net.HttpUtil;
import com.dorderex.communicate.parser.GsonParser;
import com.dorderex.communicate.utils.CommonUtils;
import com.dorderex.communicate.utils.ConstantUtil;
import com.dorderex.communicate.utils.StringTool;
import com.dorderex.communicate.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

/**
 * One listener object serves clicks on both the screen and the wheel dialog, wheel value changes,
 * and touches on the province and city wheels.
 */
public class XXTFragment extends BaseFragment implements View.OnClickListener, OnWheelChangedListener, View.OnTouchListener {

	private CliearEditText et_phone;
	private CliearEditText et_pwd;
	private ImageView iv_parent;
	private ImageView iv_teacher;
	private TextView tv_toReg;
	private TextView tv_toLocation;
	private TextView tv_toUpdatePwd;
	/**
	 * Message and request tags: handler acts only on SUCCESS_JUMP, and onRequestSuccess handles
	 * only replies tagged LOGIN_REQUEST_TAG.
	 */
	protected static final int LOGIN_SUCCESS = 1;
	protected static final int LOGIN_ERROR = 2;
	protected static final int SUCCESS_JUMP = 3;
	protected static final int LOAD_FRIEND_ERROR = 5;
	private static final int JUMP_CONNSUMMATEWATCHINFO = 7;
	private static final int LOGIN_REQUEST_TAG = 4;
	private static final int CONSUMMATE_REQUEST_DATA = 6;

	private LoginUserInfo loginUserInfo;
	private Button bt_login;
	private FrameLayout fl_parent;
	private FrameLayout fl_teacher;
	/**
	 * Set in initView when an existing chat session sends the user straight to MainActivity.
	 */
	private boolean autoLogin = false;
	private String currentUser;
	/**
	 * True while a login attempt is live; cancelling the progress dialog clears it, and the chat
	 * login callbacks then do nothing.
	 */
	private boolean progressShow;
	private String phone;
	private String pwd;

	/**
	 * Filled from the school returned with result code 9; schoolNum is prefixed to a teacher's
	 * typed code to build the login user name.
	 */
	private String areaCode = null;
	private String schoolNum = null;
	private ProgressDialog dialog;
	private String originalPhone;
	private String originalPwd;
	// 选择地址的提示框
	private Dialog locationDialog;
	private static final int LOCATION_REQUEST_CODE = 7;
	private WheelView mViewProvince;
	private WheelView mViewCity;
	private WheelView mViewDistrict;

	private static final String TAG = "XXT";

	/**
	 * Place names written by MyLocationListener, used only to preselect wheel items while isFirst
	 * is true.
	 */
	private String currentProvince;

	private String currentCity;

	private String currentDistrict;
	// 获取定位服务
	public LocationClient mLocationClient = null;
	public BDLocationListener myListener = new MyLocationListener();
	private Button mBtnConfirm;
	private Button mCancle;
	/**
	 * Stays true until the user touches the province or city wheel; while true, the wheel updates
	 * select the located place instead of jumping to the first item.
	 */
	private boolean isFirst = true;

	@Override
	public View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		try {
			// Restores a saved chat session: a 12-character user name ending in "000" only gets an
			// expiry toast, any other 12-character name with a live session goes to MainActivity,
			// and all other names stay on this screen.
			currentUser = EMChatManager.getInstance().getCurrentUser();
			if (currentUser != null && currentUser.length() == 12) {
				String teacherCode = currentUser.substring(currentUser.length() - 3);
				if (teacherCode.equals("000")) {
					if (CommunicateHXSDKHelper.getInstance().isLogined()) {
						ToastUtil.showLong(mContext, "您管理员的登陆已经失效!,请重新登陆!");
					}
				} else {
					if (CommunicateHXSDKHelper.getInstance().isLogined()) {
						autoLogin = true;
						Intent intent = new Intent();
						intent.setClass(mContext, MainActivity.class);
						startActivity(intent);
						getActivity().finish();
						// 进入主页面
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The layout is still inflated and returned after an auto-login jump, because initView
		// must return a view.
		View view = inflater.inflate(R.layout.xxt_fragment, null);
		// 获取屏幕的宽度和高度
		DisplayMetrics outMetrics = new DisplayMetrics();
		WindowManager wm = getActivity().getWindowManager();
		wm.getDefaultDisplay().getMetrics(outMetrics);
		// Screen size is published through ConstantUtil for other code that reads it.
		ConstantUtil.screenWidth = outMetrics.widthPixels;
		ConstantUtil.screenHeight = outMetrics.heightPixels;

		et_phone = (CliearEditText) view.findViewById(R.id.et_phone);
		et_pwd = (CliearEditText) view.findViewById(R.id.et_pwd);
		fl_parent = (FrameLayout) view.findViewById(R.id.fl_parent);
		fl_teacher = (FrameLayout) view.findViewById(R.id.fl_teacher);
		iv_parent = (ImageView) view.findViewById(R.id.iv_parent);
		iv_teacher = (ImageView) view.findViewById(R.id.iv_teacher);
		bt_login = (Button) view.findViewById(R.id.bt_login);
		tv_toReg = (TextView) view.findViewById(R.id.tv_toReg);
		tv_toLocation = (TextView) view.findViewById(R.id.tv_toLocation);
		tv_toUpdatePwd = (TextView) view.findViewById(R.id.tv_toUpdatePwd);

		// 获取定位服务
		mLocationClient = new LocationClient(getActivity());
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式
		option.setCoorType("bd09ll");// 返回的定位结果是百度经纬度,默认值gcj02
		option.setScanSpan(5000);// 设置发起定位请求的间隔时间为5000ms
		option.setIsNeedAddress(true);// 返回的定位结果包含地址信息
		option.setNeedDeviceDirect(true);// 返回的定位结果包含手机机头的方向
		mLocationClient.setLocOption(option);
		mLocationClient.registerLocationListener(myListener);

		fl_parent.setOnClickListener(this);
		fl_teacher.setOnClickListener(this);
		bt_login.setOnClickListener(this);
		tv_toReg.setOnClickListener(this);
		tv_toUpdatePwd.setOnClickListener(this);
		tv_toLocation.setOnClickListener(this);

		// Prefills the account from the last user name: a 12-character name keeps its last three
		// characters as the teacher code, so "123456789015" becomes "015"; any other name keeps
		// its last 11 characters as the phone number.
		if (CommunicateApplication.getInstance().getUserName() != null) {
			String userName = CommunicateApplication.getInstance().getUserName();
			if (userName.length() == 12) {
				/* 登录的是教师 */
				userName = userName.substring(userName.length() - 3, userName.length());
				preference.saveSelectType(1);
				preference.saveIsTeacher("true");
				iv_parent.setVisibility(View.INVISIBLE);
				iv_teacher.setVisibility(View.VISIBLE);
				tv_toReg.setVisibility(View.GONE);
				tv_toLocation.setVisibility(View.GONE);
			} else {
				userName = userName.substring(userName.length() - 11, userName.length());
				preference.saveSelectType(0);
				preference.saveIsTeacher("false");
				iv_parent.setVisibility(View.VISIBLE);
				iv_teacher.setVisibility(View.INVISIBLE);
				tv_toReg.setVisibility(View.VISIBLE);
				tv_toLocation.setVisibility(View.GONE);
			}
			et_phone.setText(userName);
			et_pwd.requestFocus();
		}
		return view;
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		et_phone.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Only the exact lengths 11 and 3 switch the role, so typing "12" or pasting a
				// 12-character name leaves the current role unchanged.
				if (s.toString().length() == 11) {
					preference.saveSelectType(0);
					preference.saveIsTeacher("false");
					iv_parent.setVisibility(View.VISIBLE);
					iv_teacher.setVisibility(View.INVISIBLE);
					tv_toReg.setVisibility(View.VISIBLE);
					tv_toLocation.setVisibility(View.GONE);
				} else if (s.toString().length() == 3) {
					preference.saveSelectType(1);
					preference.saveIsTeacher("true");
					iv_parent.setVisibility(View.INVISIBLE);
					iv_teacher.setVisibility(View.VISIBLE);
					tv_toReg.setVisibility(View.GONE);
					tv_toLocation.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// Applies the role saved in preference when the screen opens: 0 means parent and any other
		// value means teacher, and the isTeacher string is rewritten to match.
		if (preference.getSelectType() == 0) {
			iv_parent.setVisibility(View.VISIBLE);
			iv_teacher.setVisibility(View.INVISIBLE);
			preference.saveIsTeacher("false");
			tv_toReg.setVisibility(View.VISIBLE);
			tv_toLocation.setVisibility(View.GONE);
		} else {
			iv_parent.setVisibility(View.INVISIBLE);
			iv_teacher.setVisibility(View.VISIBLE);
			preference.saveIsTeacher("true");
			tv_toReg.setVisibility(View.GONE);
			tv_toLocation.setVisibility(View.GONE);
		}
		initProvinceDatas();
	}

	// 处理消息
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SUCCESS_JUMP:
				// 登陆成功
				Intent intent = new Intent();
				// Teachers whose chat user name ends in "000" are managers: their credentials are
				// stored and they open SchoolManagerActivity with userObj attached. Other teachers
				// and all parents open MainActivity.
				if (preference.getSelectType() == 1) {
					currentUser = EMChatManager.getInstance().getCurrentUser();
					String teacherCode = currentUser.substring(currentUser.length() - 3);
					if (teacherCode.equals("000")) {
						// 管理员
						preference.setSchoolManagerName(loginUserInfo.userObj.userName);
						preference.setSchoolManagerPassword(loginUserInfo.userObj.userPwd);
						if (loginUserInfo != null) {
							LoginUserInfo.UserObj userObj = loginUserInfo.userObj;
							intent.putExtra("userObj", userObj);
							CommunicateApplication.getInstance().setSystemAsUsers(loginUserInfo.userObj);
						}
						intent.setClass(mContext, SchoolManagerActivity.class);
					} else {
						intent.setClass(mContext, MainActivity.class);
					}
				} else {
					// 家长
					intent.setClass(mContext, MainActivity.class);
				}
				ToastUtil.showShort(getActivity(), "登陆成功!");
				if (dialog != null) {
					dialog.dismiss();
				}
				// 进入主页面
				getActivity().finish();
				startActivity(intent);
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Initialize the contact list for use.
	 */
	private void initializeContacts() {
		// Needs loginUserInfo from a successful login reply. Besides storing the relation array,
		// it builds two fixed entries keyed "item_new_friends" and "item_groups" and writes them
		// to both the in-memory contact list and the database.
		CommunicateApplication.getInstance().setLoginUserRelas(this.loginUserInfo.userObj.userRelaArray);
		Map<String, User> userlist = new HashMap<String, User>();
		// 添加user"申请与通知"
		User newFriends = new User();
		newFriends.setUsername("item_new_friends");
		String strChat = getResources().getString(R.string.Application_and_notify);
		newFriends.setNick(strChat);

		userlist.put("item_new_friends", newFriends);
		// 添加"群聊"
		User groupUser = new User();
		String strGroup = getResources().getString(R.string.group_chat);
		groupUser.setUsername("item_groups");
		groupUser.setNick(strGroup);
		groupUser.setHeader("");
		userlist.put("item_groups", groupUser);

		// 存入内存
		CommunicateApplication.getInstance().setContactList(userlist);
		// 存入db
		UserDao dao = new UserDao(getActivity());
		List<User> users = new ArrayList<User>(userlist.values());
		dao.saveContactList(users);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The place label in the dialog skips the wheels and opens the school list for the
		// district code saved in preference, using the same request code as the confirm button.
		case R.id.tv_cityName:// 进入select界面
			if (locationDialog != null) {
				locationDialog.cancel();
			}
			String locationDistrictCode = preference.getLocationDistrictCode();
			Intent intent_jump = new Intent(mContext, LocationSchoolActivity.class);
			intent_jump.putExtra("areaCode", locationDistrictCode);
			startActivityForResult(intent_jump, LOCATION_REQUEST_CODE);
			break;
		case R.id.btn_cancle:
			if (locationDialog != null) {
				locationDialog.cancel();
			}
			break;
		case R.id.btn_confirm:
			showSelectedResult();
			break;
		// Closes an open area dialog and sets isFirst again, so the next dialog preselects the
		// located place.
		case R.id.tv_toLocation:
			if (locationDialog != null) {
				if (locationDialog.isShowing()) {
					isFirst = true;
					locationDialog.cancel();
				}
			}
			break;
		case R.id.bt_login:
			if (!CommonUtils.isNetWorkConnected(getActivity())) {
				ToastUtil.showShort(getActivity(), "当前网络不可用");
				return;
			}
			phone = et_phone.getText().toString().trim();
			pwd = et_pwd.getText().toString().trim();
			// 提交服务器,进行判断
			if ("".equals(phone)) {
				if (preference.getSelectType() == 1) {
					ToastUtil.showShort(getActivity(), "请输入教师编号");
				} else {
					if (phone.length() != 0) {
						ToastUtil.showShort(getActivity(), "手机位数不正确");
					} else {
						ToastUtil.showShort(getActivity(), "请输入手机号");
					}
				}
				return;
			}
			if ("".equals(pwd)) {
				ToastUtil.showShort(getActivity(), "请输入密码");
				return;
			}
			// The trimmed password must be 6 to 16 characters, so "12345" is rejected and a
			// 16-character password is accepted.
			if (pwd.length() < 6 || pwd.length() > 16) {
				ToastUtil.showShort(getActivity(), "密码6-16位");
				return;
			}
			// Only an 11-character account logs in directly, with no school. Every other length,
			// such as a 3-digit teacher code, opens the area dialog; the login then happens in
			// onActivityResult after a school is chosen.
			if (phone.length() == 11) {
				// 执行家长登陆操作
				// 创建要post的数据
				progressShow = true;
				if (dialog != null) {
					dialog.dismiss();
				}
				if (!CommonUtils.isNetWorkConnected(getActivity())) {
					ToastUtil.showShort(getActivity(), "当前网络不可用");
					return;
				}
				// A new progress dialog replaces the old one each time. Touching outside cannot
				// close it, but a cancel clears progressShow so a late chat login result is
				// ignored.
				dialog = new ProgressDialog(mContext);
				dialog.setCanceledOnTouchOutside(false);
				dialog.setMessage(getString(R.string.Is_landing));
				dialog.show();
				dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						progressShow = false;
					}
				});
				// The reply is routed to MyAsyncHttpListener under LOGIN_REQUEST_TAG.
				RequestParams params = new RequestParams();
				params.put("isTeacher", preference.getIsTeacher());
				params.put("mobilePhone", phone);
				params.put("userPwd", pwd);
				HttpUtil.post(HttpApi.getLogin(), params, new HttpUtil.AHandler(LOGIN_REQUEST_TAG,
						new MyAsyncHttpListener()));
				return;
			} else {
				// 显示选择地址的Dialog
				showLocationAddressDialog();
			}
			break;
		case R.id.tv_toUpdatePwd:
			// Password recovery uses request code 1 and registration uses 0, but onActivityResult
			// dispatches on the result code instead of these.
			Intent intent_test = new Intent(mContext, TestCodeActivity.class);
			startActivityForResult(intent_test, 1);
			break;
		case R.id.tv_toReg:
			// 跳转注册界面
			Intent intent1 = new Intent(mContext, RegActivity.class);
			startActivityForResult(intent1, 0);
			break;
		// The account text is cleared only when the role really changes, so tapping the already
		// selected role keeps what was typed.
		case R.id.fl_parent:
			if (preference.getSelectType() != 0) {
				et_phone.setText("");
			}
			preference.saveSelectType(0);
			preference.saveIsTeacher("false");
			iv_parent.setVisibility(View.VISIBLE);
			iv_teacher.setVisibility(View.INVISIBLE);
			et_phone.setHint("请输入手机号码");
			tv_toReg.setVisibility(View.VISIBLE);
			tv_toLocation.setVisibility(View.GONE);
			// 登陆的是家长
			break;
		case R.id.fl_teacher:
			if (preference.getSelectType() != 1) {
				et_phone.setText("");
			}
			preference.saveSelectType(1);
			preference.saveIsTeacher("true");
			iv_parent.setVisibility(View.INVISIBLE);
			iv_teacher.setVisibility(View.VISIBLE);
			et_phone.setHint("请输入后三位编号");
			tv_toReg.setVisibility(View.GONE);
			tv_toLocation.setVisibility(View.GONE);
			// 登陆的是教师
			break;
		default:
			break;
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Location updates run while the fragment is started and stop in onStop.
		mLocationClient.registerLocationListener(myListener);
		mLocationClient.start();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (autoLogin) {
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Dispatches on the result code, so any child activity that returns one of these codes
		// starts the matching login.
		switch (resultCode) {
		case 9:
			// 选择学校后登录
			if(data!=null){
				// Teachers send schoolNum plus their typed code as userName, so "123456789" and
				// "015" give "123456789015"; parents send mobilePhone. Both send the schoolId
				// stored in preference, not one taken from the returned school.
				SchoolInfoData.SchoolInfo locationSchool = (SchoolInfoData.SchoolInfo) data.getSerializableExtra("locationSchool");
				areaCode = locationSchool.areacode;
				schoolNum = locationSchool.schoolNum;
				progressShow = true;
				if (dialog != null) {
					dialog.dismiss();
				}
				if (!CommonUtils.isNetWorkConnected(getActivity())) {
					ToastUtil.showShort(getActivity(), "当前网络不可用");
					return;
				}
				dialog = new ProgressDialog(mContext);
				dialog.setCanceledOnTouchOutside(false);
				dialog.setMessage(getString(R.string.Is_landing));
				dialog.show();
				dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						progressShow = false;
					}
				});
				// 创建要post的数据
				RequestParams params = new RequestParams();
				if (preference.getSelectType() == 1) {
					// 老师选择完学校后
					phone = schoolNum + phone;
					params.put("isTeacher", preference.getIsTeacher());
					params.put("userName", phone);
					params.put("userPwd", pwd);
					params.put("schoolId", String.valueOf(preference.getSchoolId()));
					HttpUtil.post(HttpApi.getLogin(), params, new HttpUtil.AHandler(LOGIN_REQUEST_TAG,
							new MyAsyncHttpListener()));
					return;
				}
				params.put("isTeacher", preference.getIsTeacher());
				params.put("mobilePhone", phone);
				params.put("userPwd", pwd);
				params.put("schoolId", String.valueOf(preference.getSchoolId()));
				HttpUtil.post(HttpApi.getLogin(), params, new HttpUtil.AHandler(LOGIN_REQUEST_TAG,
						new MyAsyncHttpListener()));
			}
			break;
		case 37:
			// Logs in again with the returned "pwd" extra and the current phone. An empty or
			// missing password cancels the progress dialog and stops.
			pwd = data.getStringExtra("pwd");
			if (pwd == null || pwd.equals("")) {
				if (dialog != null) {
					dialog.cancel();
				}
				return;
			}
			if (dialog != null) {
				dialog.dismiss();
			}
			if (!CommonUtils.isNetWorkConnected(getActivity())) {
				ToastUtil.showShort(getActivity(), "当前网络不可用");
				return;
			}
			progressShow = true;
			dialog = new ProgressDialog(mContext);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setMessage(getString(R.string.Is_landing));
			dialog.show();
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					progressShow = false;
				}
			});
			// 创建要post的数据
			RequestParams params = new RequestParams();
			if (preference.getSelectType() == 1) {
				// 老师登录
				params.put("isTeacher", preference.getIsTeacher());
				params.put("userName", phone);
				params.put("userPwd", pwd);
				params.put("schoolId", String.valueOf(preference.getSchoolId()));
				HttpUtil.post(HttpApi.getLogin(), params, new HttpUtil.AHandler(LOGIN_REQUEST_TAG,
						new MyAsyncHttpListener()));
				return;
			}
			params.put("isTeacher", preference.getIsTeacher());
			params.put("mobilePhone", phone);
			params.put("userPwd", pwd);
			params.put("schoolId", String.valueOf(preference.getSchoolId()));
			HttpUtil.post(HttpApi.getLogin(), params, new HttpUtil.AHandler(LOGIN_REQUEST_TAG,
					new MyAsyncHttpListener()));
			break;
		// 注册完家长后直接登陆
		case 53:
			// Logs in as a parent with the registration name and password kept in preference,
			// sending no schoolId.
			if (dialog != null) {
				dialog.dismiss();
			}
			if (!CommonUtils.isNetWorkConnected(getActivity())) {
				ToastUtil.showShort(getActivity(), "当前网络不可用");
				return;
			}
			progressShow = true;
			dialog = new ProgressDialog(mContext);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setMessage(getString(R.string.Is_landing));
			dialog.show();
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					progressShow = false;
				}
			});
			// 创建要post的数据
			RequestParams params_2 = new RequestParams();
			params_2.put("isTeacher", "false");
			params_2.put("mobilePhone", preference.getRegName());
			params_2.put("userPwd", preference.getRegPassword());
			HttpUtil.post(HttpApi.getLogin(), params_2, new HttpUtil.AHandler(LOGIN_REQUEST_TAG,
					new MyAsyncHttpListener()));
			break;
		case 46:
			// Same login as result 53, but it also sends the stored schoolId.
			if (dialog != null) {
				dialog.dismiss();
			}
			if (!CommonUtils.isNetWorkConnected(getActivity())) {
				ToastUtil.showShort(getActivity(), "当前网络不可用");
				return;
			}
			progressShow = true;
			dialog = new ProgressDialog(mContext);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setMessage(getString(R.string.Is_landing));
			dialog.show();
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					progressShow = false;
				}
			});
			// 创建要post的数据
			RequestParams params_3 = new RequestParams();
			params_3.put("isTeacher", "false");
			params_3.put("mobilePhone", preference.getRegName());
			params_3.put("userPwd", preference.getRegPassword());
			params_3.put("schoolId", String.valueOf(preference.getSchoolId()));
			HttpUtil.post(HttpApi.getLogin(), params_3, new HttpUtil.AHandler(LOGIN_REQUEST_TAG,
					new MyAsyncHttpListener()));
			break;
		}
	}

	// 确认选择的地址,进入选择学校界面
	private void showSelectedResult() {
		// Opens the school list for the district chosen on the wheels, saves the chosen names and
		// code as the location address so the dialog label shows them next time, and then closes
		// the dialog.
		Intent intent = new Intent(mContext, LocationSchoolActivity.class);
		intent.putExtra("areaCode", this.mCurrentAreacode);
		System.out.println("区号：" + mCurrentAreacode);
		startActivityForResult(intent, LOCATION_REQUEST_CODE);
		LocationAddressInfo addressInfo = new LocationAddressInfo();
		addressInfo.provinceName = mCurrentProviceName;
		addressInfo.cityName = mCurrentCityName;
		addressInfo.districtName = mCurrentDistrictName;
		addressInfo.districtCode = mCurrentAreacode;
		preference.setLocaionAddress(addressInfo);
		if (locationDialog != null) {
			locationDialog.cancel();
		}
	}

	// 显示地址的Dialog
	private void showLocationAddressDialog() {
		// Builds a new dialog each time and cancels any earlier one. The login button stays
		// unclickable while the dialog is open, and the cancel listener makes it clickable again.
		if (locationDialog != null) {
			locationDialog.cancel();
		}
		locationDialog = new Dialog(mContext);
		locationDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		View view = View.inflate(mContext, R.layout.location_dialog_layout, null);
		locationDialog.setContentView(view);

		mViewProvince = (WheelView) view.findViewById(R.id.id_province);
		mViewCity = (WheelView) view.findViewById(R.id.id_city);
		mViewDistrict = (WheelView) view.findViewById(R.id.id_district);
		mBtnConfirm = (Button) view.findViewById(R.id.btn_confirm);
		mCancle = (Button) view.findViewById(R.id.btn_cancle);

		TextView tv_cityName = (TextView) view.findViewById(R.id.tv_cityName);
		tv_cityName.setText(preference.getLocationProvinceName()
				+ "-" + preference.getLocaiontCityName() + "-"
				+ preference.getLocationDistrictName());

		mViewProvince.addChangingListener(this);
		mViewProvince.setOnTouchListener(this);
		mViewCity.addChangingListener(this);
		mViewCity.setOnTouchListener(this);
		// The district wheel gets no touch listener, so only touches on the province or city wheel
		// clear isFirst.
		mViewDistrict.addChangingListener(this);

		mBtnConfirm.setOnClickListener(this);
		mCancle.setOnClickListener(this);
		tv_cityName.setOnClickListener(this);
		locationDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				bt_login.setClickable(true);
			}
		});
		locationDialog.show();
		bt_login.setClickable(false);
		setUpData();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returns false so the wheel still handles the touch and scrolls normally.
		isFirst = false;
		return false;
	}

	/**
	 * 设置数据
	 */
	private void setUpData() {
		// Shows seven rows per wheel. With isFirst set and a province located, the loop selects
		// each province whose name contains the located name, so the last match wins.
		mViewProvince.setViewAdapter(new ArrayWheelAdapter<String>(getActivity(), mProvinceDatas));
		// 设置可见条目数量
		mViewProvince.setVisibleItems(7);
		mViewCity.setVisibleItems(7);
		mViewDistrict.setVisibleItems(7);
		if (isFirst) {
			if (mProvinceDatas!=null&&mProvinceDatas.length>0&&currentProvince != null) {
				for (int i = 0; i < mProvinceDatas.length; i++) {
					if (mProvinceDatas[i].contains(currentProvince)) {
						mViewProvince.setCurrentItem(i);
					}
				}
			}
		}
		// updateCities already ends with updateAreas, so the district wheel is filled twice on
		// setup.
		updateCities();
		updateAreas();
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		// Changes cascade downward: a new province rebuilds the cities and districts, and a new
		// city rebuilds the districts. A district change recomputes the area code from the city
		// and district names joined together, so "A市" and "B区" give the key "A市B区".
		if (wheel == mViewProvince) {
			updateCities();
		} else if (wheel == mViewCity) {
			updateAreas();
		} else if (wheel == mViewDistrict) {
			mCurrentDistrictName = mDistrictDatasMap.get(mCurrentCityName)[newValue];
			mCurrentAreacode = mAreacodeDatasMap.get(mCurrentCityName + mCurrentDistrictName);
		}
	}

	/**
	 * 根据当前的省,更新市WheelView的信息
	 */
	private void updateCities() {
		// A province with no city list gets a single empty entry, so the city wheel is never left
		// without items. The first item is selected unless isFirst preselects the located city.
		int pCurrent = mViewProvince.getCurrentItem();
		mCurrentProviceName = mProvinceDatas[pCurrent];
		String[] cities = mCitisDatasMap.get(mCurrentProviceName);
		if (cities == null) {
			cities = new String[] { "" };
		}
		mViewCity.setViewAdapter(new ArrayWheelAdapter<String>(getActivity(), cities));
		if (isFirst) {
			if (cities != null&&cities.length>0&&currentCity != null) {
				for (int i = 0; i < cities.length; i++) {
					if (cities[i].contains(currentCity)) {
						mViewCity.setCurrentItem(i);
					}
				}
			}
		} else {
			mViewCity.setCurrentItem(0);
		}
		updateAreas();
	}

	/**
	 * 根据当前的市，更新区WheelView的信息
	 */
	private void updateAreas() {
		// The city name is read from the current province's list at the city wheel's index, or is
		// "" if the province has no list. That name is then the key for the district list and part
		// of the area-code key.
		int pCurrent = mViewCity.getCurrentItem();
		String[] cities = mCitisDatasMap.get(mCurrentProviceName);
		mCurrentCityName = cities == null ? "" : cities[pCurrent];
		String[] areas = mDistrictDatasMap.get(mCurrentCityName);
		if (areas == null) {
			areas = new String[] { "" };
		}
		mViewDistrict.setViewAdapter(new ArrayWheelAdapter<String>(getActivity(), areas));
		if (isFirst) {
			if (areas!=null&&areas.length>0&&currentDistrict != null) {
				for (int i = 0; i < areas.length; i++) {
					if (areas[i].contains(currentDistrict)) {
						mViewDistrict.setCurrentItem(i);
						mCurrentDistrictName = areas[i];
						mCurrentAreacode = mAreacodeDatasMap.get(mCurrentCityName + mCurrentDistrictName);
					}
				}
			}
		} else {
			// After the user has moved a wheel, the first district and its area code become the
			// current selection.
			mViewDistrict.setCurrentItem(0);
			mCurrentDistrictName = areas[0];
			mCurrentAreacode = mAreacodeDatasMap.get(mCurrentCityName + mCurrentDistrictName);
		}
	}

	public class MyAsyncHttpListener implements HttpUtil.AHandler.AsyncHttpListener {

		@Override
		public void onRequestSuccess(int statusCode, Header[] headers, byte[] response, int requestTag) {
			switch (requestTag) {
			case LOGIN_REQUEST_TAG:
				try {
					// A status of 1 means success, and any other status shows the server's msg.
					// Parse errors, a null reply or missing fields fall into the catch and show
					// the generic failure text.
					String resoultData = StringTool.getString(response);
					loginUserInfo = GsonParser.getJsonToBean(resoultData, LoginUserInfo.class);
					if (loginUserInfo.status == 1) {
						String userId = loginUserInfo.userObj.userId;
						CommunicateApplication.currentUserNick = loginUserInfo.userObj.nickName;
						preference.saveUserId(userId);
						preference.saveChildName(loginUserInfo.userObj.childName);
						preference.saveSchoolName(loginUserInfo.userObj.schoolName);
						// schoolId stays -1 when the server value is not a valid integer.
						int schoolId = -1;
						try {
							schoolId = Integer.valueOf(loginUserInfo.userObj.schoolId);
						} catch (Exception e) {
						}
						preference.setSchoolId(schoolId);
						preference.setNickName(loginUserInfo.userObj.nickName);
						preference.saveStringSchoolId(String.valueOf(loginUserInfo.userObj.schoolId));
						preference.savePicAddr(loginUserInfo.userObj.picAddr);
						preference.saveAttachmentId(loginUserInfo.userObj.attachmentId);
						preference.saveUserShip(loginUserInfo.userObj.sex);
						preference.saveMobiphone(loginUserInfo.userObj.mobilePhone);
						String userName = loginUserInfo.userObj.userName;
						preference.setUserName(userName);
						preference.setPassWord(loginUserInfo.userObj.userPwd);
						// The typed credentials are saved as the registration name and password
						// before phone and pwd are replaced by the server's userName and userPwd.
						// loginHXUserInfo then signs in with the server values.
						preference.saveRegName(phone);
						preference.saveRegPassword(pwd);
						pwd = loginUserInfo.userObj.userPwd;
						phone = loginUserInfo.userObj.userName;
						CommunicateApplication.getInstance().setPassword(loginUserInfo.userObj.userPwd);
						// A 12-character server name marks a teacher, and one ending in "000"
						// signs in to chat at once. Other teachers go to TeacherRegActivity when
						// telePhone is null, or when it is empty while the role is not parent.
						if (phone.length() == 12) {
							/* 登录的是教师 */
							if (userName.substring(userName.length() - 3).equals("000")) {
								// 管理员
								loginHXUserInfo();
							} else {
								String telePhone = loginUserInfo.userObj.mobilePhone;
								if (telePhone == null || telePhone.equals("")
										&& preference.getSelectType() != 0) {
									// 没有手机号码,需要先完善手机号,才能登陆
									Intent intent = new Intent(mContext, TeacherRegActivity.class);
									startActivityForResult(intent, CONSUMMATE_REQUEST_DATA);
									return;
								}
								loginHXUserInfo();
							}
						} else {
							// 普通家长登录的方法
							if (loginUserInfo.userObj.parentType.equals("watch")) {
								// wear登录
								if (dialog != null) {
									dialog.dismiss();
								}
								Intent intent = new Intent(mContext, ConsummateWatchInfiActivity.class);
								intent.putExtra("user", loginUserInfo.userObj);
								startActivityForResult(intent, JUMP_CONNSUMMATEWATCHINFO);
							} else {
								loginHXUserInfo();
							}
						}
					} else {
						if (dialog != null) {
							dialog.dismiss();
						}
						ToastUtil.showShort(mContext, loginUserInfo.msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (dialog != null) {
						dialog.dismiss();
					}
					ToastUtil.makeText(mContext, R.string.login_failure_failed, Toast.LENGTH_LONG);
				}
				break;
			default:
				break;
			}
		}

		@Override
		public void onRequestFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable throwable) {
			// Only the progress dialog is closed; progressShow stays as it was.
			ToastUtil.showShort(mContext, "服务器连接失败!");
			if (dialog != null) {
				dialog.dismiss();
			}
		}
	}

	// 登录环信的方法
	private void loginHXUserInfo() {
		final long start = System.currentTimeMillis();
		// Signs in to chat with the server-supplied phone and pwd. The callbacks change the UI
		// only through runOnUiThread or handler, and both return early when progressShow has been
		// cleared by a cancel.
		EMChatManager.getInstance().login(phone, pwd, new EMCallBack() {

			@Override
			public void onSuccess() {
				if (progressShow) {
					CommunicateApplication.getInstance().setUserName(phone);
					CommunicateApplication.getInstance().setPassword(pwd);
					// Groups, conversations and contacts must all load. If any step throws, the
					// user is logged out again, the dialog closes and a failure toast is shown.
					try {
						EMGroupManager.getInstance().loadAllGroups();
						EMChatManager.getInstance().loadAllConversations();
						initializeContacts();
					} catch (Exception e) {
						e.printStackTrace();
						getActivity().runOnUiThread(new Runnable() {
							public void run() {
								if (dialog != null) {
									dialog.dismiss();
								}
								CommunicateApplication.getInstance().logout(null);
								ToastUtil.makeText(mContext, R.string.login_failure_failed, Toast.LENGTH_LONG);
							}
						});
						return;
					}
					// A null nickname skips the nickname update, so a failed update is only logged
					// and does not stop the jump.
					boolean updatenick = CommunicateApplication.currentUserNick == null
							|| EMChatManager.getInstance().updateCurrentUserNick(
							CommunicateApplication.currentUserNick.trim());
					if (!updatenick) {
						Log.e("LoginActivity", "update current user nick fail");
					}
					if (!getActivity().isFinishing() && dialog.isShowing()) {
						if (dialog != null) {
							dialog.dismiss();
						}
					}
					handler.sendEmptyMessage(SUCCESS_JUMP);
				}
			}

			@Override
			public void onProgress(int progress, String status) {
			}

			@Override
			public void onError(int code, final String message) {
				if (progressShow) {
					getActivity().runOnUiThread(new Runnable() {
						public void run() {
							if (dialog != null) {
								dialog.dismiss();
							}
							ToastUtil.showShort(mContext, "登录失败:" + message);
						}
					});
				}
			}
		});
	}

	@Override
	public void onStop() {
		super.onStop();
		// 注销百度定位监听
		if (mLocationClient != null && myListener != null) {
			// Pairs with onStart, so location fixes stop arriving while the fragment is not
			// visible.
			mLocationClient.unRegisterLocationListener(myListener);
			mLocationClient.stop();
		}
	}

	// 定位的监听类
	public class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location != null) {
				// Names are stored only for location type 161; null locations and other type codes
				// leave the previous values unchanged.
				if (location.getLocType() == 161) {
					currentProvince = location.getProvince();
					currentCity = location.getCity();
					currentDistrict = location.getDistrict();
				}
				return;
			}
		}
	}

}
