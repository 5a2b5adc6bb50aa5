/*
 * Fragment template matching BaseActivity. onAttach stores the host activity and a preference
 * wrapper, onCreateView delegates to initView, and onActivityCreated calls initData once the host
 * activity has finished onCreate. initProvinceDatas fills the same picker fields as in
 * BaseActivity. It reads mContext, so it works only after onAttach.
 */
package com.dorderex.communicate.base;

import java.util.Map;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorderex.communicate.utils.CommucatePreference;

/**
 * Fragment 基类: 依附时设置 mContext (所在界面) 和 preference; onCreateView 返回 initView(..),
 * 界面创建好后调用 initData(savedInstanceState)
 */
public abstract class BaseFragment extends Fragment {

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
	public void onAttach(Context context) {
		super.onAttach(context);
		// getActivity() is already set once super.onAttach returns, so this is the host activity.
		mContext = getActivity();
		preference = new CommucatePreference(mContext);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return initView(inflater, container, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initData runs after the view exists and after the host's onCreate, so it may touch both
		// the views and activity state.
		initData(savedInstanceState);
	}

	/** 生成界面 */
	public abstract View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

	/** 加载数据 */
	public abstract void initData(Bundle savedInstanceState);

	/**
	 * 读取省市区数据, 当前选择为第一个省、市、区县
	 */
	public void initProvinceDatas() {
		// Before onAttach mContext is null, and loading the asset fails.
		AreaData data = AreaData.load(mContext);
		mProvinceDatas = data.provinces;
		mCitisDatasMap = data.cities;
		mDistrictDatasMap = data.districts;
		mAreacodeDatasMap = data.areacodes;
		mCurrentProviceName = data.firstProvince();
		mCurrentCityName = data.firstCity();
		mCurrentDistrictName = data.firstDistrict();
		mCurrentAreacode = mAreacodeDatasMap.get(mCurrentCityName + mCurrentDistrictName);
	}
}
