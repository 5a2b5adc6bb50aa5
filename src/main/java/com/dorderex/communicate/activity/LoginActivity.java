/*
 * Runs the login screen for parents, who enter an 11-digit phone number, and teachers, who enter a
 * 3-character code. A valid login first opens a province/city/district wheel dialog, preselected
 * from Baidu location fixes, and then LocationSchoolActivity; the school it returns starts the
 * server login. A successful server response is saved to preferences, and then the Easemob chat
 * login runs. Its success posts SUCCESS_JUMP to the handler, which opens SchoolManagerActivity or
 * MainActivity. The steps share the fields phone, pwd, loginUserInfo, dialog and progressShow, so
 * each step depends on what the step before it left there.
 */
package com.dorderex.communicate.activity;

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
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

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
import com.dorderex.communicate.activity.system.SchoolManagerActivity;
import com.dorderex.communicate.activity.system.TeacherRegActivity;
import com.dorderex.communicate.base.BaseActivity;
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

public class LoginActivity extends BaseActivity implements View.OnClickListener, OnWheelChangedListener, View.OnTouchListener{
	private static final int CONSUMMATE_REQUEST_DATA = 0x06;
	private static final String TAG = "LoginActivity";
	protected static final int LOAD_FRIEND_ERROR = 0x05;
	private static final int LOCATION_REQUEST_CODE = 0x07;
	protected static final int LOGIN_ERROR = 0x02;
	/**
	 * SUCCESS_JUMP is the only message code the handler acts on; any other message is ignored.
	 */
	protected static final int SUCCESS_JUMP = 0x03;
	protected static final int LOGIN_SUCCESS = 0x01;

	private ImageView iv_parent;// 家长按钮
	private ImageView iv_teacher;// 教师按钮
	private CliearEditText et_phone;
	private CliearEditText et_pwd;
	private Button bt_login;// 登录
	private TextView tv_toReg;// 去注册
	private TextView tv_toLocation;
	private TextView tv_toUpdatePwd;// 忘记密码
	private FrameLayout fl_parent;
	private FrameLayout fl_teacher;
	/**
	 * Set true whenever a login progress dialog is shown, and false when the user cancels that
	 * dialog; both Easemob callbacks check it, so cancelling the dialog makes a pending chat login
	 * end silently.
	 */
	private boolean progressShow;
	/**
	 * phone and pwd first hold the trimmed input, then the server's userName and userPwd (set in
	 * onRequestSuccess), which are the credentials loginHXUserInfo passes to Easemob.
	 */
	private String phone;
	private String pwd;
	private ProgressDialog dialog;
	private LoginUserInfo loginUserInfo;//登入用户基本信息
	private boolean autoLogin=false;
	private String currentUser;
	/**
	 * Both are taken from the school returned with result code 9; schoolNum is put in front of a
	 * teacher's code to build the login name.
	 */
	private String areaCode=null;//解析返回的地址
	private String schoolNum=null;//解析返回的学校
	/**
	 * Filled only by MyLocationListener from network fixes; while isFirst is true they choose the
	 * initial wheel items by substring match.
	 */
	private String currentProvince;//当前定位省
	private String currentCity;//当前定位市
	private String currentDistrict;//当前定位县
	private WheelView mViewProvince;
	private WheelView mViewCity;
	private WheelView mViewDistrict;
	private Button mBtnConfirm;
	private Button mCancle;
	private static final int LOGIN_REQUEST_TAG = 0x04;
	private Dialog locationDialog;
	public LocationClient mLocationClient = null;
	public BDLocationListener myListener = new MyLocationListener();
	/**
	 * True until the user touches the province or city wheel; while true the wheels follow the
	 * located names, and once false a cascade resets the lower wheels to their first item.
	 */
	private boolean isFirst=true;
	/**
	 * The no-argument Handler binds to the looper of the thread that builds the activity, so the
	 * navigation below runs on the UI thread even when triggered from the chat callback.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SUCCESS_JUMP:
				Intent intent = new Intent();

				// Select type 1 is teacher mode; inside it, an Easemob user whose last three
				// characters are "000" is routed to the school manager screen, with the manager
				// credentials saved and userObj passed along, while every other user goes to
				// MainActivity.
				if (preference.getSelectType() == 1) {//判断登入身份
					currentUser = EMChatManager.getInstance().getCurrentUser();
					if (currentUser
							.substring(currentUser.length() - 3).equals("000")) {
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
					intent.setClass(mContext, MainActivity.class);
				}

				ToastUtil.showShort(getApplicationContext(), "登陆成功!");
				if (dialog != null) {
					dialog.dismiss();// 关闭对话框
				}
				// Finishing before the next screen starts removes the login screen from the back
				// stack.
				finish();
				startActivity(intent);

				break;

			default:
				break;
			}
		}
	};

	@Override
	public void initView(Bundle savedInstanceState) {
		// With a live Easemob session and a 12-character user id, a non-"000" user is forwarded
		// straight to MainActivity; a "000" user only gets a toast and stays to log in again; ids
		// of any other length, such as 11-digit phones, fall through to the login form.
		try {
			currentUser = EMChatManager.getInstance().getCurrentUser();
			if (currentUser != null && currentUser.length() == 12) {// 如果为管理员登录
				String teacherCode = currentUser
						.substring(currentUser.length() - 3);
				if (CommunicateHXSDKHelper.getInstance().isLogined() && teacherCode.equals("000")) {
					ToastUtil.showLong(mContext,"您管理员的登陆已经失效!,请重新登陆!");
				} else if (CommunicateHXSDKHelper.getInstance().isLogined()) {
					autoLogin = true;
					Intent intent = new Intent();
					intent.setClass(mContext, MainActivity.class);
					startActivity(intent);

					finish();
					// Returning here skips setContentView and every findViewById call, because the
					// activity is already finishing.
					return;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		setContentView(R.layout.xxt_fragment);
		//屏幕宽高
		DisplayMetrics outMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
		// Screen size is stored in static ConstantUtil fields for other screens to read.
		ConstantUtil.screenWidth = outMetrics.widthPixels;
		ConstantUtil.screenHeight=outMetrics.heightPixels;
		et_phone = (CliearEditText) findViewById(R.id.et_phone);
		et_pwd = (CliearEditText) findViewById(R.id.et_pwd);
		fl_parent = (FrameLayout) findViewById(R.id.fl_parent);
		fl_teacher = (FrameLayout) findViewById(R.id.fl_teacher);
		iv_parent = (ImageView) findViewById(R.id.iv_parent);
		iv_teacher = (ImageView) findViewById(R.id.iv_teacher);
		bt_login = (Button) findViewById(R.id.bt_login);
		tv_toReg = (TextView) findViewById(R.id.tv_toReg);
		tv_toLocation=(TextView)findViewById(R.id.tv_toLocation);
		tv_toUpdatePwd = (TextView) findViewById(R.id.tv_toUpdatePwd);
		// Configured for high-accuracy fixes in bd09ll coordinates every 5000 ms, with address
		// details enabled, because the listener reads the province, city and district names from
		// each fix.
		mLocationClient = new LocationClient(getApplicationContext());   //声明LocationClient类
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//可选，默认高精度，设置定位模式，高精度，低功耗，仅设备
		option.setCoorType("bd09ll");	
		option.setScanSpan(5000);    
		option.setIsNeedAddress(true); //可选，设置是否需要地址信息，默认不需要
		option.setNeedDeviceDirect(true); //可选，设置是否需要设备方向结果
		mLocationClient.setLocOption(option); 
		mLocationClient.registerLocationListener(myListener);//注册监听函数   
		fl_parent.setOnClickListener(this);
		fl_teacher.setOnClickListener(this);
		bt_login.setOnClickListener(this);
		tv_toReg.setOnClickListener(this);
		tv_toUpdatePwd.setOnClickListener(this);
		tv_toLocation.setOnClickListener(this);
		// Prefills the input from the saved user name: a 12-character name keeps its last 3
		// characters (the teacher code), and any other name keeps its last 11 (the phone).
		if (CommunicateApplication.getInstance().getUserName() != null) {
			String userName1 = CommunicateApplication.getInstance()
					.getUserName();
			if (userName1.length() == 12) {
				userName1 = userName1.substring(userName1.length() - 3,
						userName1.length());
			} else {
				userName1 = userName1.substring(userName1.length() - 11,
						userName1.length());
			}
			et_phone.setText(userName1);
			et_pwd.requestFocus();
		}
	}

	@Override
	public void initData() {

		// Typing switches the mode by length alone: 11 characters selects parent mode and 3
		// selects teacher mode; any other length leaves the current mode and icons unchanged.
		et_phone.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                if (s.toString().length() == 11) {

                    preference.saveSelectType(0);
                    preference.saveIsTeacher("false");// 用户类型为普通家长用户
                    iv_parent.setVisibility(View.VISIBLE);
                    iv_teacher.setVisibility(View.INVISIBLE);
                    tv_toReg.setVisibility(View.VISIBLE);
                    tv_toLocation.setVisibility(View.GONE);
                } else if (s.toString().length() == 3) {

                    preference.saveSelectType(1);
                    preference.saveIsTeacher("true");// 用户类型为教师用户
                    iv_parent.setVisibility(View.INVISIBLE);
                    iv_teacher.setVisibility(View.VISIBLE);
                    tv_toReg.setVisibility(View.GONE);
                    tv_toLocation.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
		// Restores the icons from the saved select type; any value other than 0 is shown as
		// teacher mode.
		if (preference.getSelectType() == 0) {
			iv_parent.setVisibility(View.VISIBLE);
			iv_teacher.setVisibility(View.INVISIBLE);
			preference.saveIsTeacher("false");// 用户类型为普通家长用户
			tv_toReg.setVisibility(View.VISIBLE);
			tv_toLocation.setVisibility(View.GONE);
		} else {
			iv_parent.setVisibility(View.INVISIBLE);
			iv_teacher.setVisibility(View.VISIBLE);
			preference.saveIsTeacher("true");// 用户类型为教师用户
			tv_toReg.setVisibility(View.GONE);
			tv_toLocation.setVisibility(View.GONE);
		}
		// Loads the province, city, district and area-code data that setUpData and the wheel
		// updates read.
		initProvinceDatas();

	}
	/**
	 * 初始化环信通讯录
	 */
	private void initializeContacts() {

		CommunicateApplication.getInstance()
		.setLoginUserRelas(loginUserInfo.userObj.userRelaArray);

		Map<String, User> userlist = new HashMap<String, User>();
		User item = new User();
		item.setUsername("item_new_friends");
		String strChat = getResources().getString(
				R.string.Application_and_notify);
		item.setNick(strChat);

		userlist.put("item_new_friends", item);

		User group = new User();
		String strGroup = getResources().getString(R.string.group_chat);
		group.setUsername("item_groups");
		group.setNick(strGroup);
		group.setHeader("");
		userlist.put("item_groups", group);
		CommunicateApplication.getInstance().setContactList(userlist);
		// 储存通讯列表数据
		UserDao dao = new UserDao(this);
		List<User> users = new ArrayList<User>(userlist.values());
		dao.saveContactList(users);
	}

	@Override
	protected void onStart() {
		// Paired with onStop, so location fixes are only collected while the screen is visible.
		super.onStart();
		mLocationClient.registerLocationListener(myListener);
		mLocationClient.start();//开始定位
	}
	@Override
	protected void onResume() {
		super.onResume();
		if (autoLogin) {

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Tapping the located-city label skips the wheels and opens the school list for the
		// district code saved in preferences.
		case R.id.tv_cityName:
			if (locationDialog!=null) {
				locationDialog.cancel();
			}
			String locationDistrictCode = preference.getLocationDistrictCode();
			Intent intent_jump=new Intent(mContext,LocationSchoolActivity.class);
			intent_jump.putExtra("areaCode", locationDistrictCode);
			startActivityForResult(intent_jump, LOCATION_REQUEST_CODE);
			break;
		case R.id.btn_cancle:
			if (locationDialog!=null) {
				locationDialog.cancel();
			}
			break;
		case R.id.btn_confirm:
			showSelectedResult();
			break;
		// Closing an open dialog through this view sets isFirst back to true, so the next dialog
		// again preselects the located region.
		case R.id.tv_toLocation:
			if (locationDialog!=null&&locationDialog.isShowing()) {
				isFirst=true;
				locationDialog.cancel();
			}
			break;
		// The login button only validates input and opens the region dialog; the server request is
		// sent later, after a school comes back with result code 9.
		case R.id.bt_login:// 登录
			if (!CommonUtils.isNetWorkConnected(this)) {
				ToastUtil.showShort(this, "当前网络不可用");
				return;
			}
			phone = et_phone.getText()
					.toString().trim();
			pwd = et_pwd.getText()
					.toString().trim();
			// An empty phone or code stops here with a mode-specific message.
			if ("".equals(phone)) {
				if (preference.getSelectType() == 1) {
					ToastUtil.showShort(getApplicationContext(), "请输入教师编号");
				} else {
					if (phone.length()!=0) {
						ToastUtil.showShort(getApplicationContext(), "手机位数不正确");
					}else {
						ToastUtil.showShort(getApplicationContext(), "请输入手机号");
					}
				}
				return;
			}
			if ("".equals(pwd)) {
				ToastUtil.showShort(this, "请输入密码");
			}
			// The accepted password length is 6 to 16 characters inclusive: 5 characters shows the
			// toast, and 16 opens the dialog.
			if (pwd.length() < 6 || pwd.length() > 16) {
				ToastUtil.showShort(this, "密码6-16位");
			} else {
				showLocationAddressDialog();//获取地址
				
			}
			break;
		case R.id.tv_toUpdatePwd:
			Intent intent_test = new Intent(mContext,TestCodeActivity.class);
			startActivityForResult(intent_test, 1);
			break;
		case R.id.tv_toReg:
			Intent intent = new Intent(mContext, RegActivity.class);
			startActivityForResult(intent, 0);
			break;
		case R.id.fl_parent:

			// Switching from teacher to parent clears the typed text, because a teacher code is
			// not a phone number; tapping the mode that is already active keeps it.
			if (preference.getSelectType() != 0) {
				et_phone.setText("");
			}
			preference.saveSelectType(0);
			preference.saveIsTeacher("false");// 用户类型为普通家长用户
			iv_parent.setVisibility(View.VISIBLE);
			iv_teacher.setVisibility(View.INVISIBLE);
			et_phone.setHint("请输入手机号码");
			tv_toReg.setVisibility(View.VISIBLE);
			tv_toLocation.setVisibility(View.GONE);
			break;
		case R.id.fl_teacher:

			if (preference.getSelectType() != 1) {
				et_phone.setText("");
			}
			preference.saveSelectType(1);
			preference.saveIsTeacher("true");// 用户类型为教师用户
			iv_parent.setVisibility(View.INVISIBLE);
			iv_teacher.setVisibility(View.VISIBLE);
			et_phone.setHint("请输入后三位编号");
			tv_toReg.setVisibility(View.GONE);
			tv_toLocation.setVisibility(View.GONE);
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The switch is on resultCode, not requestCode, so any started activity that returns 9, 37
		// or 46 starts the matching login.
		switch (resultCode) {
		case 9:
			if (data!=null) {
				SchoolInfoData.SchoolInfo locationSchool = (SchoolInfoData.SchoolInfo) data.getSerializableExtra("locationSchool");
				areaCode=locationSchool.areacode;
				schoolNum=locationSchool.schoolNum;

				// Any earlier progress dialog is dismissed and replaced, so the dialog field
				// always refers to the dialog of the newest request.
				progressShow = true;
				if (dialog!=null) {
					dialog.dismiss();
				}
				if (!CommonUtils.isNetWorkConnected(this)) {
					ToastUtil.showShort(this, "当前网络不可用");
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
				RequestParams params = new RequestParams();
				if (preference.getSelectType() == 1) {
					// For teachers the login name is schoolNum followed by the typed code; with a
					// 9-character schoolNum and the code "001", the name has 12 characters, the
					// length that the later checks treat as a teacher account.
					phone=schoolNum+phone;
					params.put("isTeacher", preference.getIsTeacher());
					params.put("userName",phone);
					params.put("userPwd", pwd);
					params.put("schoolId",
							String.valueOf(preference.getSchoolId()));
				} else {
					params.put("isTeacher", preference.getIsTeacher());
					params.put("mobilePhone", phone);
					params.put("userPwd", pwd);
					params.put("schoolId",
							String.valueOf(preference.getSchoolId()));
				}
				// The response comes back to MyAsyncHttpListener tagged LOGIN_REQUEST_TAG.
				HttpUtil.post(HttpApi.getLogin(), params, new HttpUtil.AHandler(
						LOGIN_REQUEST_TAG, new MyAsyncHttpListener()));
			}
			break;
		case 37:
			// Result 37 carries a password in the "pwd" extra and repeats the login with the
			// current phone; an empty or null password only cancels the progress dialog.
			pwd = data.getStringExtra("pwd");
			if (pwd != null && !pwd.equals("")) {
				if (dialog!=null) {
					dialog.dismiss();
				}
				if (!CommonUtils.isNetWorkConnected(this)) {
					ToastUtil.showShort(this, "当前网络不可用");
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
				RequestParams params = new RequestParams();
				if (preference.getSelectType() == 1) {
					params.put("isTeacher", preference.getIsTeacher());
					params.put("userName", phone);
					params.put("userPwd", pwd);
					params.put("schoolId",
							String.valueOf(preference.getSchoolId()));
				} else {
					params.put("isTeacher", preference.getIsTeacher());
					params.put("mobilePhone", phone);
					params.put("userPwd", pwd);
					params.put("schoolId",
							String.valueOf(preference.getSchoolId()));
				}
				HttpUtil.post(HttpApi.getLogin(), params, new HttpUtil.AHandler(
						LOGIN_REQUEST_TAG, new MyAsyncHttpListener()));
			} else {
				if (dialog != null) {
					dialog.cancel();
				}
			}
			break;
			// Result 46 logs in as a parent using the registration name and password stored in
			// preferences, not the text fields.
			case 46:
				if (dialog!=null) {
					dialog.dismiss();
				}
				if (!CommonUtils.isNetWorkConnected(this)) {
					ToastUtil.showShort(this, "当前网络不可用");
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
				RequestParams params = new RequestParams();
				params.put("isTeacher", "false");
				params.put("mobilePhone", preference.getRegName());
				params.put("userPwd", preference.getRegPassword());
				params.put("schoolId",
						String.valueOf(preference.getSchoolId()));
				HttpUtil.post(HttpApi.getLogin(), params, new HttpUtil.AHandler(
						LOGIN_REQUEST_TAG, new MyAsyncHttpListener()));
			break;

		default:
			break;
		}

	}
	/**
	 * Starts the school list for the district chosen on the wheels and saves that province, city,
	 * district and code as the location address before closing the dialog.
	 */
	private void showSelectedResult() {
		Intent intent =new Intent(mContext,LocationSchoolActivity.class);
		intent.putExtra("areaCode", mCurrentAreacode);
		startActivityForResult(intent, LOCATION_REQUEST_CODE);
		LocationAddressInfo addressInfo=new LocationAddressInfo();
		addressInfo.provinceName=mCurrentProviceName;
		addressInfo.cityName=mCurrentCityName;
		addressInfo.districtName=mCurrentDistrictName;
		addressInfo.districtCode=mCurrentAreacode;
		preference.setLocaionAddress(addressInfo);
		if(locationDialog!=null){
			locationDialog.cancel();
		}

	}
	/**
	 * 显示用户地址选择对话框
	 */
	private void showLocationAddressDialog() {
		if (locationDialog!=null) {
			locationDialog.cancel();
		}
		locationDialog = new Dialog(mContext);
		locationDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		View view=View.inflate(mContext, R.layout.location_dialog_layout, null);
		locationDialog.setContentView(view);
		mViewProvince=(WheelView)view.findViewById(R.id.id_province);
		mViewCity=(WheelView)view.findViewById(R.id.id_city);
		mViewDistrict=(WheelView)view.findViewById(R.id.id_district);
		mBtnConfirm=(Button)view.findViewById(R.id.btn_confirm);
		mCancle=(Button)view.findViewById(R.id.btn_cancle);
		TextView tv_cityName=(TextView)view.findViewById(R.id.tv_cityName);
		tv_cityName.setText(preference.getLocationProvinceName()+"-"+preference.getLocaiontCityName()+"-"+preference.getLocationDistrictName());
		//add changing listener
		mViewProvince.addChangingListener(this);
		mViewProvince.setOnTouchListener(this);	
		mViewCity.addChangingListener(this);
		mViewCity.setOnTouchListener(this);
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
		isFirst=false;
		return false;
	}
	/**
	 * 设置地址选择数据
	 */
	private void setUpData() {
		// The loop does not break, so when several provinces contain the located name, the last
		// match is selected.
		mViewProvince.setViewAdapter(new ArrayWheelAdapter<String>(this, mProvinceDatas));
		mViewProvince.setVisibleItems(7);
		mViewCity.setVisibleItems(7);
		mViewDistrict.setVisibleItems(7);
		if (isFirst) {
			// 第一次进入
			if (mProvinceDatas!=null&&mProvinceDatas.length>0&&currentProvince!=null) {
				for (int i = 0; i <mProvinceDatas.length; i++) {
					if (mProvinceDatas[i].contains(currentProvince)) {
						mViewProvince.setCurrentItem(i);
					}
				}
			}
		}
		updateCities();
		// updateCities already ends with updateAreas, so the district wheel is rebuilt a second
		// time here.
		updateAreas();
	}
	/**
	 * 监听Wheel选择结果
	 */
	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		// A province change cascades through updateCities to the districts; a district change only
		// updates the name and the area code, which is looked up under the key city name plus
		// district name.
		if (wheel == mViewProvince) {
			updateCities();
		} else if (wheel == mViewCity) {
			updateAreas();
		} else if (wheel == mViewDistrict) {
			mCurrentDistrictName = mDistrictDatasMap.get(mCurrentCityName)[newValue];
			mCurrentAreacode=mAreacodeDatasMap.get(mCurrentCityName + mCurrentDistrictName);
		}
	}
	/**
	 * 刷新市
	 */
	private void updateCities() {
		// A province with no city list gets a single empty entry, so the wheel and the later index
		// lookups still have one item to use.
		int pCurrent = mViewProvince.getCurrentItem();
		mCurrentProviceName = mProvinceDatas[pCurrent];
		String[] cities = mCitisDatasMap.get(mCurrentProviceName);
		if (cities == null) {
			cities = new String[] { "" };
		}
		mViewCity.setViewAdapter(new ArrayWheelAdapter<String>(this, cities));
		if (isFirst) {
			if (cities!=null&&cities.length>0&&currentCity!=null) {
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
	 * 刷新县区
	 */
	private void updateAreas() {
		// If no district matches the located name while isFirst is true, mCurrentDistrictName and
		// mCurrentAreacode keep their previous values; otherwise the first district and its code
		// are chosen.
		int pCurrent = mViewCity.getCurrentItem();
		String[] cities = mCitisDatasMap.get(mCurrentProviceName);
		mCurrentCityName = cities == null ? "" : cities[pCurrent];
		String[] areas = mDistrictDatasMap.get(mCurrentCityName);

		if (areas == null) {
			areas = new String[] { "" };
		}
		mViewDistrict.setViewAdapter(new ArrayWheelAdapter<String>(this, areas));
		if (isFirst) {
			if (areas != null && areas.length > 0&& currentDistrict!=null) {
				for (int i = 0; i < areas.length; i++) {
					if (areas[i].contains(currentDistrict)) {
						mViewDistrict.setCurrentItem(i);
						mCurrentDistrictName = areas[i];
						mCurrentAreacode=mAreacodeDatasMap.get(mCurrentCityName + mCurrentDistrictName);
					}
				}
			}
		}else {
			mViewDistrict.setCurrentItem(0);
			mCurrentDistrictName = areas[0];
			mCurrentAreacode=mAreacodeDatasMap.get(mCurrentCityName + mCurrentDistrictName);
		}
	}
	
	/**
	 * 异步回调监听
	 **/
	public class MyAsyncHttpListener implements HttpUtil.AHandler.AsyncHttpListener {

		@Override
		public void onRequestSuccess(int statusCode, Header[] headers,
				byte[] response, int TAG) {

			switch (TAG) {
			case LOGIN_REQUEST_TAG:
				try {
					String resoultData = StringTool.getString(response);
					loginUserInfo = GsonParser
							.getJsonToBean(resoultData,
									LoginUserInfo.class);
					
					if (loginUserInfo.status == 1) {
					
						String userId = loginUserInfo.userObj.userId;
						CommunicateApplication.currentUserNick = loginUserInfo.userObj.nickName;
						preference.saveUserId(userId);
						preference.saveChildName(
								loginUserInfo.userObj.childName);
						preference.saveSchoolName(
								loginUserInfo.userObj.schoolName);
						preference.saveClassName(
								loginUserInfo.userObj.className);
						preference.setNickName(
								loginUserInfo.userObj.nickName);
						preference.saveStringSchoolId(String.valueOf(
								loginUserInfo.userObj.schoolId));
						preference.savePicAddr(
								loginUserInfo.userObj.picAddr);
						preference.saveAttachmentId(
								loginUserInfo.userObj.attachmentId);
						preference.saveUserShip(
								loginUserInfo.userObj.sex);
						preference.saveClassId(loginUserInfo.userObj.classId);
						preference.saveMobiphone(
								loginUserInfo.userObj.mobilePhone);
						String userName = loginUserInfo.userObj.userName;
						preference.setUserName(userName);
						preference.setPassWord(
								loginUserInfo.userObj.userPwd);
						// The server's name and password replace the input here, so the chat login
						// and the 12-character teacher check below use the account name, not the
						// typed code.
						pwd = loginUserInfo.userObj.userPwd;
						phone = loginUserInfo.userObj.userName;
						CommunicateApplication.getInstance()
						.setPassword(loginUserInfo.userObj.userPwd);
						
						if (phone.length() == 12) {// 如果为教师登陆
							if (!userName
									.substring(userName.length() - 3)
									.equals("000")) {

								String telePhone = loginUserInfo.userObj.mobilePhone;
								// A teacher account not ending in "000" that has a null phone, or
								// an empty phone while not in parent mode, goes to
								// TeacherRegActivity before any chat login.
								if (telePhone == null
										|| (telePhone.equals("") && preference
										.getSelectType() != 0)) {// 教师手机号为空
									Intent intent = new Intent(
											mContext,
											TeacherRegActivity.class);
									startActivityForResult(intent,
											CONSUMMATE_REQUEST_DATA);

								} else {
									loginHXUserInfo();
								}
							} else {// 管理员登陆到这里
								loginHXUserInfo();
							}
						} else {
							loginHXUserInfo();
						}
					} else {
						if (dialog!=null) {
							dialog.dismiss();
						}
						ToastUtil.showShort(getApplicationContext(),
								"登录失败,密码或用户名错误!");
					}

				} catch (Exception e) {
					e.printStackTrace();
					if (dialog!=null) {
						dialog.dismiss();
					}
					ToastUtil.makeText(getApplicationContext(),
							R.string.login_failure_failed, 1);
				}
				break;

			default:
				break;
			}

		}

		@Override
		public void onRequestFailure(int statusCode, Header[] headers,
				byte[] errorResponse, Throwable throwable) {

			ToastUtil.showShort(mContext, "服务器连接失败!");

			if (dialog!=null) {
				dialog.dismiss();
			}
		}

	}
	/**
	 * 调用环信登陆接口
	 */
	private void loginHXUserInfo() {
		final long start = System.currentTimeMillis();
		EMChatManager.getInstance().login(phone, pwd, new EMCallBack() {

			@Override
			public void onSuccess() {
				if (progressShow) {
					CommunicateApplication.getInstance().setUserName(phone);
					CommunicateApplication.getInstance().setPassword(pwd);
					try {
						EMGroupManager.getInstance().loadAllGroups();
						EMChatManager.getInstance().loadAllConversations();
						initializeContacts();// 保存好友列表
					} catch (Exception e) {
						e.printStackTrace();
						runOnUiThread(new Runnable() {
							public void run() {
								if (dialog != null) {
									dialog.dismiss();
								}
								CommunicateApplication.getInstance().logout(null);

								ToastUtil.makeText(
										getApplicationContext(),
										R.string.login_failure_failed, 1);
							}
						});
						return;
					}
					// A null nickname counts as success; otherwise the result of the Easemob
					// nickname update is used, and a false result is only logged.
					boolean updatenick = CommunicateApplication.currentUserNick == null
							|| EMChatManager.getInstance()
							.updateCurrentUserNick(
									CommunicateApplication.currentUserNick
											.trim());
					if (!updatenick) {
						Log.e("LoginActivity", "update current user nick fail");
					}
					if (!LoginActivity.this.isFinishing()
							&& dialog.isShowing()&&dialog!=null) {
						dialog.dismiss();
					}

					// 进入主页面
					handler.sendEmptyMessage(SUCCESS_JUMP);
				}

			}

			@Override
			public void onProgress(int progress, String status) {

			}

			@Override
			public void onError(int code, final String message) {
				// Errors are shown only while the progress dialog is still active.
				if (progressShow) {
					runOnUiThread(new Runnable() {
						public void run() {
							if (dialog != null) {
								dialog.dismiss();
							}
							ToastUtil.showShort(getApplicationContext(),
									"登录失败:" + message);
						}
					});
				}
			}
		});
	}
	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListener implements BDLocationListener {
	    @Override
	    public void onReceiveLocation(BDLocation location) {
	         // Only network-based fixes are used; fixes of other types, and null locations, leave
	         // the stored names unchanged, and each later network fix overwrites them.
	         if (location != null &&location.getLocType() == BDLocation.TypeNetWorkLocation) {// 网络定位结果
	        	 currentProvince=location.getProvince();
	        	 currentCity=location.getCity();
	        	 currentDistrict=location.getDistrict();
	         }
	    }
	}
	
	@Override
	protected void onStop() {
		// Unregisters and stops the client that onStart started, so no location updates arrive
		// while the screen is hidden.
		super.onStop();
		if(mLocationClient!=null&&myListener!=null){//释放定位监听函数
			mLocationClient.unRegisterLocationListener(myListener);
			mLocationClient.stop();
		}
	}
	
	
}
