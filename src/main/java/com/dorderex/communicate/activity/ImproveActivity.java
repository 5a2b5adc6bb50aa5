/*
 * Collects the rest of a registration (password twice, child name, parent role, and a school
 * picked through a province/city/district wheel dialog and a school-list screen), then posts it to
 * the register endpoint. A Baidu LocationClient runs between onStart and onStop, and its listener
 * writes currentProvince, currentCity and currentDistrict. showLocationAddressDialog reloads these
 * three from preferences before building the wheels, and while isFirst is true the wheels
 * preselect matching entries. Wheel changes cascade from province to city to district through
 * onChanged, updateCities and updateAreas, which keep mCurrentProviceName, mCurrentCityName,
 * mCurrentDistrictName and mCurrentAreacode in step. The chosen school comes back in
 * onActivityResult. A successful server reply saves the credentials, sets result 40 and finishes
 * after a two-second delay.
 */
package com.dorderex.communicate.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.loopj.android.http.RequestParams;
import com.dorderex.communicate.CommunicateApplication;
import com.dorderex.communicate.R;
import com.dorderex.communicate.base.BaseActivity;
import com.dorderex.communicate.customview.CliearEditText;
import com.dorderex.communicate.domain.location.LocationAddressInfo;
import com.dorderex.communicate.domain.school.SchoolInfoData;
import com.dorderex.communicate.lib.wheel.ArrayWheelAdapter;
import com.dorderex.communicate.lib.wheel.OnWheelChangedListener;
import com.dorderex.communicate.lib.wheel.WheelView;
import com.dorderex.communicate.net.HttpApi;
import com.dorderex.communicate.net.HttpUtil;
import com.dorderex.communicate.utils.CommonUtils;
import com.dorderex.communicate.utils.Logger;
import com.dorderex.communicate.utils.NumberStartValidator;
import com.dorderex.communicate.utils.NumberValidator;
import com.dorderex.communicate.utils.SpecialCharacterValidator;
import com.dorderex.communicate.utils.StringTool;
import com.dorderex.communicate.utils.ToastUtil;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 完善资料注册
 */
public class ImproveActivity extends BaseActivity implements
        OnWheelChangedListener, View.OnTouchListener, View.OnClickListener {
    /**
     * Tag given to HttpUtil.AHandler and passed back to onRequestSuccess, which acts only on this
     * tag.
     */
    private static final int SERVER_REGIST_TAG = 3;
    /**
     * Request code for both launches of LocationSchoolActivity; onActivityResult switches on the
     * result code, not on this value.
     */
    private static final int LOCATION_REQUEST_CODE = 4;
    protected static final int REGISTER_SUCCESS = 1;
    protected static final int REGISTER_ERROR = 2;
    /**
     * Starts true, and only onTouch assigns it here. While it is true, the wheels preselect the
     * entries whose text contains the current province, city and district.
     */
    private boolean isFirst = true;
    private CliearEditText et_pwd;
    private CliearEditText et_pwd_agian;
    private CliearEditText et_childname;
    private TextView tv_school;
    private Button bt_commit;
    private RadioGroup rg_genearchStatus;
    /**
     * passWord and userName are read later by the delayed success callback, which saves them as
     * the stored registration name and password.
     */
    private String passWord;
    private String childName;
    /**
     * genearchStatus holds the checked radio button's text and forms the nickname; sexShip is the
     * matching "0" or "1" sent as sex. initData sets them to 爸爸 and "0", so an untouched group
     * still submits values.
     */
    private String genearchStatus;
    private String sexShip;
    private String userName;
    /**
     * Progress dialog for the register request, created anew on each submit and dismissed by the
     * success, parse-error and failure paths.
     */
    private ProgressDialog dialog;
    /**
     * Names used to preselect the wheels. The location listener writes them, and each dialog
     * opening replaces them with the names stored in preferences.
     */
    private String currentProvince;
    private String currentCity;
    private String currentDistrict;
    public LocationClient mLocationClient = null;
    public BDLocationListener myListener = new MyLocationListener();
    private String nickName;
    private Button mBtnConfirm;
    private WheelView mViewProvince;
    private WheelView mViewCity;
    private WheelView mViewDistrict;
    /**
     * Null until the school field is first tapped. Each tap builds a new Dialog and replaces this
     * reference, so the click handlers cancel the one shown last.
     */
    private Dialog locationDialog;
    private Button btn_cancle;

    @Override
    public void initView(Bundle savedInstanceState) {
        setContentView(R.layout.improve_activity);
        et_pwd = (CliearEditText) findViewById(R.id.et_pwd);
        et_pwd_agian = (CliearEditText) findViewById(R.id.et_pwd_agian);
        et_childname = (CliearEditText) findViewById(R.id.et_childname);
        tv_school = (TextView) findViewById(R.id.tv_school);
        bt_commit = (Button) findViewById(R.id.bt_commit);
        rg_genearchStatus = (RadioGroup) findViewById(R.id.rg_genearchStatus);
        // 百度地图
        mLocationClient = new LocationClient(getApplicationContext());
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 可选，默认高精度，设置定位模式，高精度，低功耗，仅设备
        option.setCoorType("bd09ll");// 可选，默认gcj02，设置返回的定位结果坐标系
        // Asks for a fix every 5000 ms rather than once, so the listener keeps refreshing
        // province, city and district while the client runs.
        int span = 5000;
        option.setScanSpan(span);// 可选，默认0，即仅定位一次，设置发起定位请求的间隔需要大于等于1000ms才是有效的
        // Address details are needed because the listener reads province, city and district from
        // each result.
        option.setIsNeedAddress(true);// 可选，设置是否需要地址信息，默认不需要
        option.setNeedDeviceDirect(true);// 可选，设置是否需要设备方向结果
        mLocationClient.setLocOption(option);
        // The listener is registered only here, in initView. It stays attached while onStop stops
        // the client and a later onStart starts it again.
        mLocationClient.registerLocationListener(myListener);

        bt_commit.setOnClickListener(this);
        tv_school.setOnClickListener(this);
        rg_genearchStatus
                .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        // checkedId is the id of the button now checked, and its label sets
                        // sexShip. A label other than 爸爸 or 妈妈 leaves sexShip at its previous
                        // value.
                        RadioButton checkButton = (RadioButton) ImproveActivity.this
                                .findViewById(checkedId);
                        genearchStatus = checkButton.getText().toString().trim();
                        if (genearchStatus.equals("爸爸")) {
                            sexShip = "0";
                        } else if (genearchStatus.equals("妈妈")) {
                            sexShip = "1";
                        }
                    }
                });
    }


    /**
     * 定位区域的View显示的方法
     */
    private void showLocationAddressDialog() {
        // A new dialog and new wheel views are inflated on every call, so listeners and adapters
        // are attached afresh each time.
        locationDialog = new Dialog(mContext);
        locationDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = View.inflate(mContext, R.layout.location_dialog_layout, null);
        locationDialog.setContentView(view);

        mViewProvince = (WheelView) view.findViewById(R.id.id_province);
        mViewCity = (WheelView) view.findViewById(R.id.id_city);
        mViewDistrict = (WheelView) view.findViewById(R.id.id_district);
        mBtnConfirm = (Button) view.findViewById(R.id.btn_confirm);
        btn_cancle = (Button) view.findViewById(R.id.btn_cancle);
        TextView tv_cityName = (TextView) view.findViewById(R.id.tv_cityName);
        /**
         * 定位获得省市区
         */
        currentProvince = preference.getLocationProvinceName();
        currentCity = preference.getLocaiontCityName();
        currentDistrict = preference.getLocationDistrictName();

        // The header shows the stored location as province-city-district. Tapping it skips the
        // wheels and opens the school list for the stored district code.
        tv_cityName.setText(new StringBuilder(String.valueOf(preference.getLocationProvinceName())).append("-")
                .append(preference.getLocaiontCityName()).append("-").append(preference.getLocationDistrictName()).toString());

        // The province and city wheels get both a change listener and a touch listener. The
        // district wheel gets only a change listener, so touching it does not clear isFirst.
        mViewProvince.addChangingListener(this);
        mViewProvince.setOnTouchListener(this);
        // 添加change事件
        mViewCity.addChangingListener(this);
        // 添加onTouch事件
        mViewCity.setOnTouchListener(this);
        // 添加change事件
        mViewDistrict.addChangingListener(this);
        mBtnConfirm.setOnClickListener(this);
        btn_cancle.setOnClickListener(this);
        tv_cityName.setOnClickListener(this);
        locationDialog.show();
        // Fills the wheels and, through updateCities and updateAreas, sets the current names and
        // area code that the confirm button sends on.
        setUpData();
    }

    @Override
    public void initData() {
        genearchStatus = "爸爸";
        sexShip = "0";
        // Fills mProvinceDatas and the city, district and area-code maps that setUpData,
        // updateCities and updateAreas read; the dialog cannot be built before this has run.
        initProvinceDatas();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with the stop in onStop, so location requests run only while the activity is
        // started.
        mLocationClient.start();// 启动定位
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_commit:
                commintData();
                break;
            case R.id.tv_school:
                showLocationAddressDialog();
                break;
            case R.id.tv_cityName://选择的是区域，跳转到动态获取学校Activity
                if (locationDialog != null) {
                    locationDialog.cancel();
                }
                // Uses the stored district code, not the wheel selection, and leaves the stored
                // location unchanged.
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
            case R.id.btn_confirm://区域选择结果的确定
                showSelectedResult();
                break;
            default:
                break;
        }
    }

    /**
     * Checks run in a fixed order and stop at the first failure, each with its own toast: password
     * present and 6 to 20 characters, repeat present and equal, child name present and 2 to 24
     * characters, the name validators, a school chosen, the network connected. Only after all of
     * them pass is the request sent.
     */
    private void commintData() {
        passWord = et_pwd.getText().toString().trim();
        String rePassWord = et_pwd_agian.getText().toString().trim();
        childName = et_childname.getText().toString().trim();

        if (TextUtils.isEmpty(passWord)) {
            ToastUtil.showShort(mContext, "密码不能为空!");
        } else if ((passWord.length() < 6) || (passWord.length() > 20)) {
            ToastUtil.showShort(mContext, "密码长度必须是范围6~20个字符");
        } else {
            if (TextUtils.isEmpty(rePassWord)) {
                ToastUtil.showShort(mContext, "请重复输入密码");
            } else {
                if (!rePassWord.equals(passWord)) {
                    ToastUtil.showShort(mContext, "两次输入的密码不一致");
                } else {
                    if (TextUtils.isEmpty(childName)) {
                        ToastUtil.showShort(mContext, "小孩名不能为空");
                    } else {
                        if ((childName.length() < 2) || (childName.length() > 24)) {
                            ToastUtil.showShort(mContext,
                                    "小孩名字长度必须是范围4~24个字符");
                        } else {
                            // The validators apply in order: NumberStartValidator and
                            // SpecialCharacterValidator must report valid, while NumberValidator
                            // must report not valid, so a name that is all digits is refused.
                            if (!new NumberStartValidator(childName)
                                    .isValid()) {// 验证开头是字符还是数字
                                ToastUtil
                                        .showShort(
                                                mContext,
                                                "小孩名不能是特殊字符\n用户名不能以数字和.开头");
                            } else if (!new SpecialCharacterValidator(
                                    childName).isValid()) {// 验证是否包含特殊字符或空格
                                ToastUtil
                                        .showShort(mContext,
                                                "用户名不能是特殊字符\n长度必须是6~16个字符");
                            } else if (new NumberValidator(childName).isValid()) {
                                ToastUtil
                                        .showShort(mContext, "小孩名字不能是纯数字");
                            } else {
                                // A school text containing 请选择学校 counts as no school chosen.
                                // onActivityResult replaces the text with the picked school's
                                // name.
                                if (tv_school.getText().toString().contains("请选择学校")) {
                                    ToastUtil.showShort(mContext, "请选择学校");
                                } else {
                                    // The mobile number comes from the application singleton, not
                                    // from this screen; it is sent as both mobilePhone and
                                    // remoteUserName.
                                    userName = CommunicateApplication
                                            .getInstance().getUserName();
                                    // 号码,爸妈姓名,性别,小孩姓名
                                    if (!CommonUtils
                                            .isNetWorkConnected(this)) {
                                        ToastUtil.showShort(this,
                                                "当前网络不可用");
                                    } else {
                                        // Dismisses any dialog left from an earlier submit before
                                        // the reference is replaced, so the old one is not left
                                        // showing.
                                        if (dialog != null) {
                                            dialog.dismiss();
                                        }
                                        dialog = new ProgressDialog(
                                                mContext);
                                        dialog.setMessage("正在注册...");
                                        dialog.show();
                                        // Example: child name 小明 with 妈妈 checked gives the
                                        // nickname 小明的妈妈.
                                        nickName = childName + '的' + genearchStatus;
                                        RequestParams params = new RequestParams();
                                        params.put("isTeacher", "false");
                                                // 是否是教师

                                        params.put("remoteNickName",
                                                nickName);// 服务器注册昵称
                                        params.put("nickName", nickName);

                                        params.put("mobilePhone", userName);
                                        // The same password goes out as userPwd and remotePwd, and
                                        // the same nickname as nickName and remoteNickName.
                                        params.put("userPwd", passWord);

                                        params.put("remotePwd", passWord);

                                        params.put("remoteUserName", userName);
                                        // School id and name are read from preferences, not from
                                        // the text shown in tv_school.
                                        params.put("schoolId", String
                                                .valueOf(preference.getSchoolId()));
                                        params.put("schoolName", preference
                                                .getSchoolName());
                                        params.put("sex", sexShip);// 0是爸爸1是妈妈
                                        params.put("isSuperAdmin", "false");
                                        params.put("childName", childName);// 小孩名字
                                        // The reply reaches MyAsyncHttpListener with
                                        // SERVER_REGIST_TAG; the progress dialog stays up until
                                        // then.
                                        HttpUtil.post(HttpApi.register(), params, new HttpUtil.AHandler(SERVER_REGIST_TAG,
                                                new MyAsyncHttpListener()));
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

    }


    /**
     * 根据选择的区域跳转选择学校，并保存选择的区域
     */
    private void showSelectedResult() {
        // Opens the school list for the wheel's area code, then stores the wheel selection as the
        // location. The next dialog's header and the header shortcut's district code then come
        // from this selection.
        Intent intent = new Intent(mContext, LocationSchoolActivity.class);
        intent.putExtra("areaCode", mCurrentAreacode);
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Switches on resultCode, not requestCode. Only result 9 with non-null data is handled,
        // and its locationSchool extra supplies the school name shown.
        switch (resultCode) {
            case 9:
                if (data != null) {
                    SchoolInfoData.SchoolInfo locationSchool = (SchoolInfoData.SchoolInfo) data.getSerializableExtra("locationSchool");
                    String areacode = locationSchool.areacode;
                    String schoolName = locationSchool.schoolName;
                    schoolName = locationSchool.schoolName;
                    tv_school.setText(schoolName);
                }
                break;

            default:
                break;
        }

    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        // A province change rebuilds the cities, and updateCities also rebuilds the districts. A
        // city change rebuilds the districts. A district change only looks up the new name and its
        // area code.
        if (wheel == mViewProvince) {

            updateCities();

        } else if (wheel == mViewCity) {

            updateAreas();

        } else if (wheel == mViewDistrict) {

            mCurrentDistrictName = mDistrictDatasMap.get(mCurrentCityName)[newValue];
            // Area codes are keyed by the city name and district name joined; for example, city
            // "A" and district "B" look up the key "AB".
            mCurrentAreacode = mAreacodeDatasMap.get(mCurrentCityName + mCurrentDistrictName);

        }
    }

    /**
     * 初始化省市区WheelView的数据
     */
    private void setUpData() {
        // Only the province adapter is set here; updateCities and updateAreas set the city and
        // district adapters.
        mViewProvince.setViewAdapter((new ArrayWheelAdapter<String>(
                mContext, mProvinceDatas)));
        // 设置可见条目数量
        mViewProvince.setVisibleItems(7);
        mViewCity.setVisibleItems(7);
        mViewDistrict.setVisibleItems(7);

        // Matching uses contains, so a located name that is part of a list entry still matches. If
        // several entries match, the last one is selected, because the loop does not stop at the
        // first.
        if (isFirst && currentProvince != null) {
            for (int i = 0; i < mProvinceDatas.length; i++) {
                if (mProvinceDatas[i].contains(currentProvince)) {
                    mViewProvince.setCurrentItem(i);
                }
            }
        }

        // Rebuilds cities, then districts, from the selected province, which sets the current
        // names and area code.
        updateCities();
        updateAreas();
    }

    /**
     * 根据当前的省，更新市WheelView的信息
     */
    private void updateCities() {
        // A province with no city list gets a single empty entry, so the city wheel still has an
        // item 0 for updateAreas to read.
        int pCurrent = mViewProvince.getCurrentItem();
        mCurrentProviceName = mProvinceDatas[pCurrent];
        String[] cities = mCitisDatasMap.get(mCurrentProviceName);
        if (cities == null) {
            cities = new String[]{""};
        }
        mViewCity
                .setViewAdapter(new ArrayWheelAdapter<String>(
                        this, cities));
        // While isFirst is true the matching city is preselected. Once a wheel has been touched, a
        // province change resets the city to item 0.
        if (isFirst && currentCity != null) {
            for (int i = 0; i < cities.length; i++) {
                if (cities[i].contains(currentCity)) {
                    mViewCity.setCurrentItem(i);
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
        int pCurrent = mViewCity.getCurrentItem();
        // The city name is read from the stored province's list. With no list it is an empty
        // string, which finds no districts and falls back to a single empty entry.
        String[] cities = mCitisDatasMap.get(mCurrentProviceName);
        mCurrentCityName = cities == null ? "" : cities[pCurrent];
        String[] areas = mDistrictDatasMap.get(mCurrentCityName);

        if (areas == null) {
            areas = new String[]{""};
        }
        mViewDistrict.setViewAdapter(new ArrayWheelAdapter<String>(
                this, areas));

        // In this branch only a matching district sets mCurrentDistrictName and mCurrentAreacode;
        // with no match both keep their earlier values.
        if (isFirst && currentDistrict != null) {
            for (int i = 0; i < areas.length; i++) {
                if (areas[i].contains(currentDistrict)) {
                    mViewDistrict.setCurrentItem(i);
                    mCurrentDistrictName = areas[i];
                    System.out.println("mCurrentDistrictName" + mCurrentDistrictName);
                    mCurrentAreacode = mAreacodeDatasMap.get(mCurrentCityName + mCurrentDistrictName);
                    System.out.println("mCurrentAreacode" + mCurrentAreacode);
                }
            }
        } else {
            mViewDistrict.setCurrentItem(0);
            // Otherwise the first district is taken and its code looked up. For a city with no
            // districts this is the empty entry, so the key is the city name alone.
            mCurrentDistrictName = areas[0];
            mCurrentAreacode = mAreacodeDatasMap.get(mCurrentCityName + mCurrentDistrictName);
            System.out.println("mCurrentDistrictName" + mCurrentDistrictName);
            System.out.println("mCurrentAreacode" + mCurrentAreacode);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Any touch on the province or city wheel ends preselection for the rest of this activity
        // instance. Returning false lets the wheel still handle the gesture.
        isFirst = false;
        return false;
    }


    @Override
    protected void onStop() {
        super.onStop();
        // The client is stopped here and started again in onStart; the listener stays registered.
        if (mLocationClient != null) {
            mLocationClient.stop();
        }

    }

    // 处理服务器响应数据的回调
    public class MyAsyncHttpListener implements HttpUtil.AHandler.AsyncHttpListener {

        @Override
        public void onRequestSuccess(int statusCode, Header[] headers, byte[] response, int TAG) {
            String resoultData;
            switch (TAG) {

                case SERVER_REGIST_TAG:
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    try {
                        resoultData = StringTool.getString(response);
                        JSONObject jsonObject = new JSONObject(resoultData);
                        if (jsonObject.getString("status").equals("1")) {
                            // 启动一个线程，休眠两秒
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    SystemClock.sleep(2000L);
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ToastUtil.showShort(
                                                    getApplicationContext(),
                                                    "注册成功");
                                            Intent intent = new Intent();
                                            preference.saveRegName(userName);
                                            preference.saveRegPassword(passWord);
                                            // Result 40 with an empty intent reports success to
                                            // the caller; the name and password are already saved
                                            // in preferences.
                                            ImproveActivity.this.setResult(40, intent);
                                            ImproveActivity.this.finish();
                                        }
                                    });
                                }
                            }).start();
                        } else {
                            String msg = jsonObject.getString("msg");
                            ToastUtil.showShort(
                                    getApplicationContext(), msg);
                        }

                    } catch (Exception e) {
                        Logger.e(ImproveActivity.class, "解析注册家长异常!");
                        e.printStackTrace();
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }

                    break;
                default:
                    break;
            }
        }


        @Override
        public void onRequestFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable throwable) {
            // Any transport failure closes the progress dialog and shows one generic retry
            // message, whatever the status code.
            if (dialog != null) {
                dialog.dismiss();
            }
            ToastUtil.showShort(mContext, "网络不稳定，请稍候再试!");
        }
    }


    /**
     * 定位SDK监听函数
     */
    public class MyLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // Only a non-null result whose type equals 161 updates the three names; every other
            // result is ignored.
            if (location != null && location.getLocType() == 161) {
                currentProvince = location.getProvince();
                currentCity = location.getCity();
                currentDistrict = location.getDistrict();

            }
        }

    }
}
