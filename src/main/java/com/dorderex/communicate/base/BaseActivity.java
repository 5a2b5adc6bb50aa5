/*
 * Template for screens. onCreate sets the shared context and the preference wrapper before calling
 * the subclass hooks, so initView and initData can use both. initProvinceDatas runs only when a
 * subclass calls it, and copies a freshly loaded AreaData into public fields that picker code
 * reads and updates.
 */
package com.dorderex.communicate.base;

import java.util.Map;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.dorderex.communicate.utils.CommucatePreference;

/**
 * 所有界面的基类: onCreate 里先设置 mContext 和 preference, 再调用 initView(savedInstanceState) 和 initData()
 */
public abstract class BaseActivity extends FragmentActivity {

	public Context mContext;
	public CommucatePreference preference;

	/** 省市区选择器数据, initProvinceDatas() 填充 */
	public String[] mProvinceDatas;
	public Map<String, String[]> mCitisDatasMap;
	public Map<String, String[]> mDistrictDatasMap;
	public Map<String, String> mAreacodeDatasMap;
	public String mCurrentProviceName;
	public String mCurrentCityName;
	public String mCurrentDistrictName;
	public String mCurrentAreacode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		preference = new CommucatePreference(this);
		// initView runs before initData, so data loading finds the views it fills.
		initView(savedInstanceState);
		initData();
	}

	/** 设置布局, 找控件 */
	public abstract void initView(Bundle savedInstanceState);

	/** 加载数据 */
	public abstract void initData();

	/** 布局中 android:onClick="back" */
	public void back(View view) {
		finish();
	}

	/**
	 * 读取省市区数据, 当前选择为第一个省、市、区县
	 */
	public void initProvinceDatas() {
		// Reads the asset on the calling thread each time; nothing is kept between calls.
		AreaData data = AreaData.load(this);
		mProvinceDatas = data.provinces;
		mCitisDatasMap = data.cities;
		mDistrictDatasMap = data.districts;
		mAreacodeDatasMap = data.areacodes;
		mCurrentProviceName = data.firstProvince();
		mCurrentCityName = data.firstCity();
		mCurrentDistrictName = data.firstDistrict();
		// Uses the same city-plus-district key that AreaData builds, so this is the code of the
		// preselected district.
		mCurrentAreacode = mAreacodeDatasMap.get(mCurrentCityName + mCurrentDistrictName);
	}
}
