/*
 * Verifies ownership of a phone number by SMS code before a password reset, and for teacher
 * accounts also lets the user pick a province, city and district to look up a school. A click on
 * the send button starts a 60-second countdown and posts the code request; the next button
 * validates the inputs, posts a check request and opens ResetPWDActivity on success. A background
 * Timer drives the countdown through the main-thread handler. Baidu location fixes fill
 * currentProvince, currentCity and currentDistrict, which preselect the three address wheels until
 * the user touches a wheel.
 */
package com.dorderex.communicate.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.loopj.android.http.RequestParams;
import com.dorderex.communicate.R;
import com.dorderex.communicate.base.BaseActivity;
import com.dorderex.communicate.customview.CliearEditText;
import com.dorderex.communicate.domain.location.LocationAddressInfo;
import com.dorderex.communicate.lib.wheel.ArrayWheelAdapter;
import com.dorderex.communicate.lib.wheel.OnWheelChangedListener;
import com.dorderex.communicate.lib.wheel.WheelView;
import com.dorderex.communicate.net.HttpApi;
import com.dorderex.communicate.net.HttpUtil;
import com.dorderex.communicate.utils.StringTool;
import com.dorderex.communicate.utils.ToastUtil;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;

/**
 * Acts as its own click, wheel-change and touch listener, so each dispatch method switches on the
 * source view or wheel.
 */
public class TestCodeActivity extends BaseActivity implements View.OnClickListener,
		OnWheelChangedListener, View.OnTouchListener {
	private ImageView iv_back; // 头部返回
	private CliearEditText et_phonenum; // 输入手机号
	private CliearEditText et_code; // 输入验证码
	private TextView tv_sendcode; // 发送验证码
	private Button bt_next; // 下一步
	private LinearLayout ll_teacher; // 教师编号区域
	private CliearEditText et_number; // 教师编号
	/**
	 * Seconds left in the resend countdown; reset by display() and decremented once per handler
	 * tick.
	 */
	private int time;
	/**
	 * Created anew by each display() call and cancelled when the countdown ends, a send fails or
	 * the activity is destroyed.
	 */
	private Timer timer;

	/**
	 * Only one progress dialog is kept; each new request dismisses the previous one before showing
	 * its own.
	 */
	private ProgressDialog dialog;
	/**
	 * Passed to HttpUtil.AHandler and compared in each listener's onRequestSuccess, so a listener
	 * ignores responses carrying another tag.
	 */
	private static final int GET_CODE_TAG = 2;
	private static final int CHECK_CODE_TAG = 3;
	private static final int RESET_CODE_TAG = 4;

	/**
	 * Phone read when next is pressed; forwarded to ResetPWDActivity after a successful check,
	 * separately from inputPhone used for sending.
	 */
	private String phone;

	private String inputPhone;
	private String inputCode;
	private String teacherNum;

	private TextView tv_toLocation;

	// 地址选择相关、
	private WheelView mViewProvince;
	private WheelView mViewCity;
	private WheelView mViewDistrict;

	private Button mBtnConfirm;
	private Button mCancle;
	private Dialog locationDialog;

	/**
	 * 百度地图：获取定位信息
	 */
	public LocationClient mLocationClient = null;
	/**
	 * Network location fixes reported to this listener become the defaults for the address wheels.
	 */
	public BDLocationListener myListener = new MyLocationListener();
	private String currentProvince;
	private String currentCity;
	private String currentDistrict;
	/**
	 * True while the wheels should follow the located address; onTouch clears it so later changes
	 * reset the lower wheels to their first item.
	 */
	private boolean isFirst = true;
	private String areaCode = null;
	private String schoolNum = null;

	/**
	 * Request code for LocationSchoolActivity; onActivityResult does not check it.
	 */
	private static final int LOCATION_REQUEST_CODE = 5;
	private String currentUser;

	@Override
	public void initView(Bundle savedInstanceState) {
		setContentView(R.layout.test_code);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		et_phonenum = (CliearEditText) findViewById(R.id.et_phonenum);
		et_code = (CliearEditText) findViewById(R.id.et_code);
		tv_sendcode = (TextView) findViewById(R.id.tv_sendcode);
		bt_next = (Button) findViewById(R.id.bt_next);

		ll_teacher = (LinearLayout) findViewById(R.id.ll_teacher);
		et_number = (CliearEditText) findViewById(R.id.et_number);
		tv_toLocation = (TextView) findViewById(R.id.tv_toLocation);
		// Requests a fix every 5000 ms with address details; the client is started in onStart and
		// stopped in onStop, so updates arrive only while the activity is visible.
		mLocationClient = new LocationClient(getApplicationContext());
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式
		option.setCoorType("bd09ll");// 返回的定位结果是百度经纬度,默认值gcj02
		option.setScanSpan(5000);// 设置发起定位请求的间隔时间为5000ms
		option.setIsNeedAddress(true);// 返回的定位结果包含地址信息
		option.setNeedDeviceDirect(true);// 返回的定位结果包含手机机头的方向

		mLocationClient.setLocOption(option);
		mLocationClient.registerLocationListener(myListener);
		iv_back.setOnClickListener(this);
		tv_sendcode.setOnClickListener(this);
		bt_next.setOnClickListener(this);
		tv_toLocation.setOnClickListener(this);
	}

	/**
	 * Select type 0 hides the teacher number and location entry; type 1 shows them; any other
	 * value leaves the layout's own visibility.
	 */
	@Override
	public void initData() {
		if (preference.getSelectType() == 0) {
			ll_teacher.setVisibility(View.GONE);
			tv_toLocation.setVisibility(View.GONE);
		} else if (preference.getSelectType() == 1) {
			ll_teacher.setVisibility(View.VISIBLE);
			tv_toLocation.setVisibility(View.VISIBLE);
		}
		// Loads the province, city and district tables that the wheels read from mProvinceDatas
		// and the three maps.
		initProvinceDatas();
	}

	@Override
	public void onStart() {
		super.onStart();
		mLocationClient.start();
	}

	@Override
	public void onStop() {
		mLocationClient.stop();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		if (timer != null) {
			timer.cancel();
		}
		// Removes countdown ticks still queued so the handler does not update the view after
		// destruction.
		handler.removeMessages(0);
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Switches on the result code, not the request code, so any launched activity returning
		// 0x2d closes this screen too.
		switch (resultCode) {
		case 0x2d:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		// Click on the current-address line inside the location dialog: opens the school list for
		// the district code saved in preferences rather than the wheel selection.
		case R.id.tv_cityName:
			if(locationDialog!=null)locationDialog.cancel();
			String locationDistrictCode = preference.getLocationDistrictCode();
			Intent intent_jump=new Intent(mContext, LocationSchoolActivity.class);
			intent_jump.putExtra("areaCode", locationDistrictCode);
			startActivityForResult(intent_jump,LOCATION_REQUEST_CODE);
			break;
		case R.id.btn_cancle:
			if(locationDialog!=null)locationDialog.cancel();
			break;
		case R.id.btn_confirm:
			showSelectedResult();
			break;

		case R.id.bt_next:
			// Validation stops at the first failure with a toast: phone must be 11 characters,
			// code 6 characters, and for type 1 the teacher number 3 characters.
			phone = et_phonenum.getText().toString().trim();
			inputCode = et_code.getText().toString().trim();
			teacherNum = et_number.getText().toString().trim();
			if ("".equals(phone)) {
				ToastUtil.showShort(getApplicationContext(), "请输入手机号");
				return;
			}
			if (phone.length() != 11) {
				ToastUtil.showShort(getApplicationContext(), "手机位数不正确");
				return;
			}
			if ("".equals(inputCode)) {
				ToastUtil.showShort(getApplicationContext(), "请输入验证码");
				return;
			}
			if (inputCode.length() != 6) {
				ToastUtil.showShort(getApplicationContext(), "验证码为6位数");
				return;
			}

			// Both branches post the same check request; the teacher number is only forwarded
			// later, in the success handler.
			if (preference.getSelectType() == 1) {
				if ("".equals(teacherNum)) {
					ToastUtil.showShort(getApplicationContext(), "请输入教师编号");
					return;
				}
				if (teacherNum.length() != 3) {
					ToastUtil.showShort(getApplicationContext(), "教师编号位数不正确");
					return;
				}

				if (dialog != null) {
					dialog.dismiss();
				}
				dialog = new ProgressDialog(mContext);
				dialog.setCanceledOnTouchOutside(false);
				dialog.setMessage("请等候...");
				dialog.show();
				RequestParams params = new RequestParams();
				params.put("sendPhone", phone);
				params.put("sendCode", inputCode);
				HttpUtil.post(HttpApi.checkCode(), params, new HttpUtil.AHandler(
						CHECK_CODE_TAG, new CheckAsyncHttpResponseHandler()));
			} else {
				if (dialog != null) {
					dialog.dismiss();
				}
				dialog = new ProgressDialog(mContext);
				dialog.setCanceledOnTouchOutside(false);
				dialog.setMessage("请等候...");
				dialog.show();
				RequestParams params = new RequestParams();
				params.put("sendPhone", phone);
				params.put("sendCode", inputCode);
				HttpUtil.post(HttpApi.checkCode(), params, new HttpUtil.AHandler(
						CHECK_CODE_TAG, new CheckAsyncHttpResponseHandler()));
			}
			break;
		case R.id.tv_sendcode:
			inputPhone = et_phonenum.getText().toString().trim();
			if ("".equals(inputPhone)) {
				ToastUtil.showShort(getApplicationContext(), "请输入手机号");
				return;
			}
			if (inputPhone.length() != 11) {
				ToastUtil.showShort(getApplicationContext(), "手机位数不正确");
				return;
			}
			// Dismissing before creating keeps repeated taps from stacking dialogs; the listener
			// dismisses the newest one.
			if (dialog != null) {
				dialog.dismiss();
			}

			dialog = new ProgressDialog(mContext);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setMessage("请等候...");
			dialog.show();
			// Starts the countdown and posts the code request; the button is disabled by the first
			// handler tick.
			getCodeInfo();
			break;
		case R.id.tv_toLocation:// 跳转到位置路径
			if (locationDialog != null && locationDialog.isShowing()) {
				isFirst = true;
				locationDialog.cancel();
			}
			showLocationAddressDialog();
			break;
		default:
			break;
		}
	}

	/**
	 * Sends type "1" with the phone; display() runs before the post so the button locks
	 * immediately, and the listener restores it if the send fails.
	 */
	private void getCodeInfo() {
		RequestParams params = new RequestParams();
		params.put("sendPhone", inputPhone);
		params.put("sendType", "1");
		display();
		HttpUtil.post(HttpApi.getCode(), params, new HttpUtil.AHandler(GET_CODE_TAG,
				new MyCodeAsyncHttpListener()));

	}

	/**
	 * Handles the code-check response: any response body containing the character "0" counts as
	 * success and opens ResetPWDActivity.
	 */
	public class CheckAsyncHttpResponseHandler implements HttpUtil.AHandler.AsyncHttpListener {

		@Override
		public void onRequestSuccess(int statusCode, Header[] headers,
				byte[] response, int TAG) {
			switch (TAG) {
			case CHECK_CODE_TAG:
				if (dialog != null) {
					dialog.dismiss();
				}
				try {
					String resoultData = StringTool.getString(response);
					Log.e("!!!", "!!!" + resoultData);
					// Type 0 passes only the phone; every other type also passes the teacher
					// number.
					if (preference.getSelectType() == 0) {
						if (resoultData.contains("0")) {
							ToastUtil.showShort(getApplicationContext(), "验证成功");
							Intent intent = new Intent();
							intent.setClass(mContext, ResetPWDActivity.class);
							intent.putExtra("phone", phone);
							startActivityForResult(intent,RESET_CODE_TAG);
						} else {
							ToastUtil.showShort(getApplicationContext(), "验证失败");
						}
					} else {
						if (resoultData.contains("0")) {
							ToastUtil.showShort(getApplicationContext(), "验证成功");
							Intent intent = new Intent();
							intent.setClass(mContext, ResetPWDActivity.class);
							intent.putExtra("phone", phone);
							intent.putExtra("teacherNum", teacherNum);
							startActivityForResult(intent,RESET_CODE_TAG);
						} else {
							ToastUtil.showShort(getApplicationContext(), "验证失败");
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			default:
				break;
			}
		}

		@Override
		public void onRequestFailure(int statusCode, Header[] error,
				byte[] errorResponse, Throwable throwable) {
			ToastUtil
					.showShort(mContext, "网络不稳定，请稍候再试!");
			if (dialog != null) {
				dialog.dismiss();
			}

		}

	}

	/**
	 * Handles the send-code response; on failure it cancels the countdown and re-enables the
	 * button with the resend label.
	 */
	public class MyCodeAsyncHttpListener implements HttpUtil.AHandler.AsyncHttpListener {

		@Override
		public void onRequestSuccess(int statusCode, Header[] headers,
				byte[] response, int TAG) {
			switch (TAG) {
			case GET_CODE_TAG:
				if (dialog != null) {
					dialog.dismiss();
				}

				try {
					String resoultData = StringTool.getString(response);
					Log.e("@@@", "@@@" + resoultData);
					// Success is judged by the body containing "0"; otherwise the countdown is
					// stopped early so the user can retry at once.
					if (resoultData.contains("0")) {
						ToastUtil.showShort(getApplicationContext(), "发送成功");
					} else {
						ToastUtil.showShort(getApplicationContext(), "发送失败");
						timer.cancel();
						tv_sendcode.setText("重发验证码");
						tv_sendcode.setFocusable(true);
						tv_sendcode.setEnabled(true);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			default:
				break;
			}
		}

		@Override
		public void onRequestFailure(int statusCode, Header[] error,
				byte[] errorResponse, Throwable throwable) {
			if (dialog != null) {
				dialog.dismiss();
			}
			// A 504 timeout is reported as sent and the countdown keeps running; every other
			// failure unlocks the button.
			if (statusCode == 504) {
				ToastUtil.showShort(mContext, "发送成功!");
			} else {
				ToastUtil
						.showShort(mContext, "网络不稳定，请稍候再试!");
				timer.cancel();
				tv_sendcode.setText("重发验证码");
				tv_sendcode.setFocusable(true);
				tv_sendcode.setEnabled(true);
			}

		}

	}

	/**
	 * Ticks every 1000 ms starting at once. Example: time 60 shows "重新发送60秒"; after the tick
	 * showing 0, time becomes -1, the timer is cancelled and the button re-enabled, so there are
	 * 61 ticks.
	 */
	public void display() {
		time = 60;
		timer = new Timer();
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				handler.sendEmptyMessage(0);
			}
		}, 0, 1000);
	}

	/**
	 * Created on the main thread as the activity is built, so Timer-thread messages are handled
	 * where views may be touched.
	 */
	private Handler handler = new Handler() {

		@Override
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case 0:
				tv_sendcode.setText("重新发送" + time + "秒");
				time--;
				// The button is disabled on every tick while time stays non-negative, and only
				// re-enabled once it drops below zero.
				if (time < 0) {
					timer.cancel();
					tv_sendcode.setText("重发验证码");
					tv_sendcode.setFocusable(true);
					tv_sendcode.setEnabled(true);
				} else {

					tv_sendcode.setFocusable(false);
					tv_sendcode.setEnabled(false);

				}
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Opens the school list for the wheel-selected district code and stores the chosen names and
	 * code in preferences before closing the dialog.
	 */
	private void showSelectedResult() {
		Intent intent=new Intent(mContext, LocationSchoolActivity.class);
		intent.putExtra("areaCode", mCurrentAreacode);
		startActivityForResult(intent, LOCATION_REQUEST_CODE);
		LocationAddressInfo addressInfo=new LocationAddressInfo();
		addressInfo.provinceName=mCurrentProviceName;
		addressInfo.cityName=mCurrentCityName;
		addressInfo.districtName=mCurrentDistrictName;
		addressInfo.districtCode=mCurrentAreacode;
		preference.setLocaionAddress(addressInfo);
		if(locationDialog!=null)locationDialog.cancel();

	}

	/**
	 * Only network-based fixes update the stored address; other location types and null results
	 * are ignored.
	 */
	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location == null) {
				return;
			}
			int locType = location.getLocType();
			if (locType == BDLocation.TypeNetWorkLocation) {// 网络定位结果

				currentProvince = location.getProvince();
				currentCity = location.getCity();
				currentDistrict=location.getDistrict();
			}
		}

	}
	/**
	 * Rebuilds the dialog on every open; the header shows the address last saved in preferences,
	 * and only the province and city wheels get the touch listener that clears isFirst.
	 */
	private void showLocationAddressDialog() {
		if (locationDialog != null)
			locationDialog.cancel();
		locationDialog = new Dialog(mContext);
		locationDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		View view = View.inflate(mContext, R.layout.location_dialog_layout, null);
		locationDialog.setContentView(view);

		mViewProvince = (WheelView) view
				.findViewById(R.id.id_province);
		
		mViewCity = (WheelView) view.findViewById(R.id.id_city);
		mViewDistrict = (WheelView) view
				.findViewById(R.id.id_district);
		mBtnConfirm = (Button) view.findViewById(R.id.btn_confirm);
		mCancle = (Button) view.findViewById(R.id.btn_cancle);
		
		TextView tv_cityName = (TextView) view.findViewById(R.id.tv_cityName);
		tv_cityName.setText(preference.getLocationProvinceName()+"-"+preference.getLocaiontCityName()+"-"+preference.getLocationDistrictName());
		
		// 添加change事件
		mViewProvince.addChangingListener(this);
		// 添加touch事件
		mViewProvince.setOnTouchListener(this);
		mViewCity.addChangingListener(this);
		// 添加touch事件
		mViewCity.setOnTouchListener(this);
		mViewDistrict.addChangingListener(this);
		// 添加onclick事件
		mBtnConfirm.setOnClickListener(this);
		mCancle.setOnClickListener(this);
		tv_cityName.setOnClickListener(this);
		locationDialog.show();
		// Called after show() and after the listeners are attached, so the wheel setup below also
		// passes through onChanged.
		setUpData();

	}

	private void setUpData() {
		mViewProvince.setViewAdapter(new ArrayWheelAdapter<String>(mContext, mProvinceDatas));
		mViewProvince.setVisibleItems(7);
		mViewCity.setVisibleItems(7);
		mViewDistrict.setVisibleItems(7);

		// While isFirst holds, picks the province whose name contains the located province; with
		// several matches the last one wins.
		if (isFirst && mProvinceDatas != null && mProvinceDatas.length > 0) {
			if (currentProvince != null) {
				for (int i = 0; i < mProvinceDatas.length; i++) {
					if (mProvinceDatas[i].contains(currentProvince)) {
						mViewProvince.setCurrentItem(i);
					}
				}
			}
		}
		// updateCities already calls updateAreas, so the district wheel is refreshed twice here.
		updateCities();
		updateAreas();
	}

	/**
	 * Returns false so the wheel still gets the touch; it only marks that the user has taken over
	 * the selection.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		isFirst = false;
		return false;
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {

		if (wheel == mViewProvince) {
			updateCities();
		} else if (wheel == mViewCity) {
			updateAreas();
		} else if (wheel == mViewDistrict) {
			// District names are looked up by city, and area codes by city name concatenated with
			// district name.
			mCurrentDistrictName = mDistrictDatasMap.get(mCurrentCityName)[newValue];
            mCurrentAreacode=mAreacodeDatasMap.get(mCurrentCityName + mCurrentDistrictName);
		}
		
	}

	/**
	 * Loads the selected province's cities, falling back to a single empty entry so the wheel and
	 * index lookups have one item.
	 */
	private void updateCities() {
		int pCurrent = mViewProvince.getCurrentItem();
		mCurrentProviceName = mProvinceDatas[pCurrent];
		String[] cities = mCitisDatasMap.get(mCurrentProviceName);
		if (cities == null) {
			cities = new String[] { "" };
		}
		mViewCity.setViewAdapter(new ArrayWheelAdapter<String>(mContext, cities));
		// While following the location, the last city containing the located city name is
		// selected; otherwise the wheel returns to its first city.
		if (isFirst) {
			if (cities != null && cities.length > 0 && currentCity != null) {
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
		// Reads the city index before the district wheel changes, so it must run after
		// updateCities has set the new city adapter.
		int pCurrent = mViewCity.getCurrentItem();
		String[] cities = mCitisDatasMap.get(mCurrentProviceName);
		mCurrentCityName = cities == null ? "" : cities[pCurrent];
		String[] areas = mDistrictDatasMap.get(mCurrentCityName);

		if (areas == null) {
			areas = new String[] { "" };
		}
		mViewDistrict.setViewAdapter(new ArrayWheelAdapter<String>(mContext, areas));
		// When following the location, the district and area code are only set if a name matches;
		// with no match the previous values stay.
		if (isFirst) {
			if (areas != null && areas.length > 0 && currentDistrict != null) {
				for (int i = 0; i < areas.length; i++) {
					if (areas[i].contains(currentDistrict)) {
						mViewDistrict.setCurrentItem(i);
						mCurrentDistrictName = areas[i];
						mCurrentAreacode=mAreacodeDatasMap.get(mCurrentCityName + mCurrentDistrictName);
					}
				}
			}
		} else {
			// After user interaction the first district is selected and its area code looked up,
			// e.g. city "A" with district "B" uses key "AB".
			mViewDistrict.setCurrentItem(0);
			mCurrentDistrictName = areas[0];
            mCurrentAreacode=mAreacodeDatasMap.get(mCurrentCityName + mCurrentDistrictName);
		}
	}

}
