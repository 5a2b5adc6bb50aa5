/*
 * Shows a staggered grid of missing-person entries from the missChild endpoint and lets the user
 * narrow it to one district through a dialog with province, city and district wheels. initData
 * issues the first unfiltered load. The dialog can reload everything, reuse the district stored in
 * preference, or store the wheel selection and request with its area code. The wheels share the
 * current province, city, district and area code fields, which updateCities and updateAreas keep
 * in step. Each request gets its own MyAsyncHttpListener, and only the newest one's success
 * response updates the list and adapter.
 */
package com.dorderex.communicate.fragment.pubwelfare;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.dorderex.communicate.R;
import com.dorderex.communicate.activity.PubWelfareDetailActivity;
import com.dorderex.communicate.adapter.StaggeredAdapter;
import com.dorderex.communicate.base.BaseFragment;
import com.dorderex.communicate.domain.MissingInfo;
import com.dorderex.communicate.domain.location.LocationAddressInfo;
import com.dorderex.communicate.lib.wheel.ArrayWheelAdapter;
import com.dorderex.communicate.lib.wheel.OnWheelChangedListener;
import com.dorderex.communicate.lib.wheel.WheelView;
import com.dorderex.communicate.net.HttpApi;
import com.dorderex.communicate.net.HttpUtil;
import com.dorderex.communicate.parser.GsonParser;
import com.dorderex.communicate.staggeredgridview.views.StaggeredGridView;
import com.dorderex.communicate.utils.CommonUtils;
import com.dorderex.communicate.utils.StringTool;
import com.dorderex.communicate.utils.ToastUtil;

import java.util.List;

import org.apache.http.Header;

/**
 * 地区Fragment
 */
public class CityFragment extends BaseFragment implements View.OnClickListener,
		OnWheelChangedListener ,View.OnTouchListener{
	/**
	 * Progress dialog shared by every load; each request path dismisses the old one before showing
	 * a new one, so they do not pile up.
	 */
	private ProgressDialog dialog;
	private StaggeredGridView gridView;
	/**
	 * Backs both the grid adapter and the item click handler, and is replaced whole by each
	 * successful response, so a tapped position maps onto the latest result.
	 */
	private List<MissingInfo> missinglist;
	private StaggeredAdapter adapter;
	/**
	 * Counts issued requests; each listener keeps the value it incremented to, and success
	 * responses whose value is no longer the latest are ignored.
	 */
	private int mRequestSeq;

	private String ship;
	private static final int LOAD_INFO_TAG = 2;
	private static final int FILTER_INFO_TAG = 3;
	private TextView tv_selectCity;
	/*** 省、市、区滚轮控件 */
	private WheelView mViewProvince;
	private WheelView mViewCity;
	private WheelView mViewDistrict;
	private Button mBtnConfirm;
	private Button  mCancle;
	private Dialog locationDialog;
	/**
	 * Chooses between restoring the stored location in the wheels (true) and resetting the city
	 * and district wheels to their first row (false); touching the province or city wheel clears
	 * it.
	 */
	private boolean isFirst;
	/**
	 * Stored names read from preference each time the dialog opens; the isFirst branches match
	 * wheel rows against them by substring.
	 */
	private String currentProvince;
	private String currentCity;
	private String currentDistrict;
	private ImageView iv_close;
	
	@Override
	public View initView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.city_fragment, null);
		gridView = (StaggeredGridView) view
				.findViewById(R.id.staggeredGridView1);
		tv_selectCity=(TextView) view.findViewById(R.id.tv_selectCity);
		// The same dimension spaces the items apart and pads the left and right edges, so the
		// outer gaps match the inner ones.
		int margin = getResources().getDimensionPixelSize(R.dimen.margin);
		gridView.setItemMargin(margin); // set the GridView margin
		gridView.setPadding(margin, 0, margin, 0); // have the margin on the
													// sides as well
		tv_selectCity.setOnClickListener(this);
		return view;
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		// Runs before any dialog can open; the dialog's wheels read mProvinceDatas and the city,
		// district and area-code maps.
		initProvinceDatas();
		gridView.setOnItemClickListener(new StaggeredGridView.OnItemClickListener() {
			@Override
			public void onItemClick(StaggeredGridView parent, View view,
					int position, long id) {
				// position indexes missinglist, the list the adapter was built from, so the tapped
				// tile opens its own entry.
				MissingInfo missingInfo = missinglist.get(position);
				Intent intent = new Intent(mContext,
						PubWelfareDetailActivity.class);
				intent.putExtra("missingInfo", missingInfo);
				startActivity(intent);
			}
		});
		// When offline nothing is requested and the grid has no adapter until a later filter or
		// reload builds one.
		if (!CommonUtils.isNetWorkConnected(getActivity())) {
			Toast.makeText(getActivity(), R.string.network_isnot_available,
					Toast.LENGTH_SHORT).show(); // 网络连接出现异常
		} else {
			if (dialog != null) {
				dialog.dismiss();
			}
			dialog = new ProgressDialog(mContext);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setMessage("正在加载...");
			dialog.show();
			RequestParams params = new RequestParams();
			// LOAD_INFO_TAG builds the adapter. Every later request uses FILTER_INFO_TAG, which
			// builds it too when this first load did not.
			HttpUtil.get(HttpApi.missChild(), params, new HttpUtil.AHandler(
					LOAD_INFO_TAG, new MyAsyncHttpListener()));
		}
	}
	
	/**
	 * 返回所有地区列表
	 */
	public void backLoadResult() {
		// Reloads the full list with no areaCode parameter; FILTER_INFO_TAG means an existing
		// adapter gets the new list instead of being replaced.
		if (!CommonUtils.isNetWorkConnected(getActivity())) {
			Toast.makeText(getActivity(), R.string.network_isnot_available,
					Toast.LENGTH_SHORT).show(); // 网络连接出现异常
		} else {
			if (dialog != null) {
				dialog.dismiss();
			}
			dialog = new ProgressDialog(mContext);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setMessage("正在加载...");
			dialog.show();
			RequestParams params = new RequestParams();
			HttpUtil.get(HttpApi.missChild(), params, new HttpUtil.AHandler(
					FILTER_INFO_TAG, new MyAsyncHttpListener()));
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.iv_close:
			if (locationDialog != null)
			{
				locationDialog.cancel();
			}
			break;	

		case R.id.tv_selectCity:
			showLocationAddressDialog();
			break;
			
		// Reapplies the location already stored in preference without reading the wheels: the
		// label shows its names and the request filters by its district code.
		case R.id.tv_cityName:
			if (locationDialog != null)
			{
				locationDialog.cancel();
			}
			tv_selectCity.setText(preference.getLocationProvinceName()+"-"+ preference.getLocaiontCityName()+"-"+preference.getLocationDistrictName());
			String locationDistrictCode = preference.getLocationDistrictCode();
			if (dialog != null) {
				dialog.dismiss();
			}

			if (!CommonUtils.isNetWorkConnected(getActivity())) {
				Toast.makeText(getActivity(), R.string.network_isnot_available,
						Toast.LENGTH_SHORT).show(); // 网络连接出现异常
			} else {
				dialog = new ProgressDialog(mContext);
				dialog.setCanceledOnTouchOutside(false);
				dialog.setMessage("正在加载...");
				dialog.show();
				RequestParams params = new RequestParams();
				params.put("areaCode", locationDistrictCode);
				System.out.println("##" +params);
				HttpUtil.get(HttpApi.missChild(), params, new HttpUtil.AHandler(
						FILTER_INFO_TAG, new MyAsyncHttpListener()));

			}
			break;
			
		// Resets the label to the whole country, reloads without a filter, then closes the dialog.
		case R.id.btn_cancle:// 刷新
			tv_selectCity.setText("全国");
			backLoadResult();
			if (locationDialog != null)
			{
				locationDialog.cancel();
			}
			break;
			
		case R.id.btn_confirm:// 完成
			showSelectedResult();
			break;
		}
	}
	
	/**
	 * 显示选择结果
	 */
	private void showSelectedResult()
	{
		// The selection is saved to preference first, so the tv_cityName shortcut and the next
		// dialog open show this district.
		LocationAddressInfo addressInfo = new LocationAddressInfo();
		addressInfo.provinceName = mCurrentProviceName;
		addressInfo.cityName = mCurrentCityName;
		addressInfo.districtName = mCurrentDistrictName;
		addressInfo.districtCode = mCurrentAreacode;
		preference.setLocaionAddress(addressInfo);
		String locationDistrictCode =mCurrentAreacode;
		tv_selectCity.setText(mCurrentProviceName+"-"+ mCurrentCityName+"-"+mCurrentDistrictName);
		
		if (dialog != null) {
			dialog.dismiss();
		}

		// The location dialog is closed only when a request is actually sent; offline it stays
		// open.
		if (!CommonUtils.isNetWorkConnected(getActivity())) {
			Toast.makeText(getActivity(), R.string.network_isnot_available,
					Toast.LENGTH_SHORT).show(); // 网络连接出现异常
		} else {
			dialog = new ProgressDialog(mContext);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setMessage("正在加载...");
			dialog.show();
			RequestParams params = new RequestParams();
			params.put("areaCode", mCurrentAreacode);
			System.out.println("##" +params);
			HttpUtil.get(HttpApi.missChild(), params, new HttpUtil.AHandler(
					FILTER_INFO_TAG, new MyAsyncHttpListener()));
			if (locationDialog != null)
			{
				locationDialog.cancel();
			}
		}
		
	}
	private void showLocationAddressDialog() {
		if (locationDialog != null)
		{
			locationDialog.cancel();
		}
		// A new Dialog and new wheel views are built on every open, so the wheel fields always
		// refer to the views on screen.
		locationDialog = new Dialog(mContext);
		locationDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		View view = View.inflate(mContext, R.layout.location_dialog_layout, null);
		locationDialog.setContentView(view);
		
		mViewProvince = (WheelView) view.findViewById(R.id.id_province);
		mViewCity = (WheelView) view.findViewById(R.id.id_city);
		mViewDistrict = (WheelView) view.findViewById(R.id.id_district);
		mBtnConfirm = (Button) view.findViewById(R.id.btn_confirm);
		mCancle = (Button) view.findViewById(R.id.btn_cancle);
		TextView tv_cityName = (TextView)view.findViewById(R.id.tv_cityName);
		TextView tv_title = (TextView)view.findViewById(R.id.tv_title);
		iv_close = (ImageView)view.findViewById(R.id.iv_close);
		currentProvince = preference.getLocationProvinceName();
		currentCity = preference.getLocaiontCityName();
		currentDistrict = preference.getLocationDistrictName();
		tv_title.setText("所在区域");
		// The cancel button is relabelled here; onClick treats it as a reset to the unfiltered
		// list.
		mCancle.setText("刷新");
		
		iv_close.setVisibility(View.VISIBLE);
		tv_cityName.setText(preference.getLocationProvinceName()+"-"+ preference.getLocaiontCityName()+"-"+preference.getLocationDistrictName());
		// All three wheels report changes, but only province and city report touches, so only
		// touching those two clears isFirst.
		mViewProvince.addChangingListener(this);
		mViewProvince.setOnTouchListener(this);
		mViewCity.addChangingListener(this);
		mViewCity.setOnTouchListener(this);
		mViewDistrict.addChangingListener(this);
		mBtnConfirm.setOnClickListener(this);
		mCancle.setOnClickListener(this);
		iv_close.setOnClickListener(this);
		tv_cityName.setOnClickListener(this);
		locationDialog.show();
		setUpData();
	}
	
	

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		// Changes cascade downward: a province change rebuilds cities and then districts, a city
		// change rebuilds districts only.
		if (wheel == mViewProvince) {
			updateCities();
		} else if (wheel == mViewCity) {
			updateAreas();
		} else if (wheel == mViewDistrict) {

			// District names come from the current city's array, and the area code is looked up by
			// city and district, so two cities with a district of the same name keep their own codes.
			mCurrentDistrictName = mDistrictDatasMap
					.get(mCurrentCityName)[newValue];
			mCurrentAreacode = mAreacodeDatasMap.get(mCurrentCityName + mCurrentDistrictName);
		}
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		isFirst=false;
		// Returning false leaves the touch to the wheel's own scrolling; the handler only records
		// that the user has started choosing.
		return false;
	}

	/**
	 * 设置省市区滚轮控件数据源
	 */
	private void setUpData() 
	{
		
		mViewProvince
				.setViewAdapter(new ArrayWheelAdapter<String>(mContext, mProvinceDatas));
		// 设置可见条目数量
		mViewProvince.setVisibleItems(7);
		mViewCity.setVisibleItems(7);
		mViewDistrict.setVisibleItems(7);
		if (isFirst) {
			// The loop has no break, so the last matching row wins; for example, if the stored
			// name is found in rows 3 and 9, row 9 stays selected.
			for(int i=0;i<mProvinceDatas.length;i++)
			{
				if(mProvinceDatas[i].contains(currentProvince))
				{
					mViewProvince.setCurrentItem(i);
				} 
			}
		}
		updateCities();
		updateAreas();
	}

	/**
	 * 根据当前的省，更新城市列表
	 */
	private void updateCities() {
		// A province missing from the map gets a single empty row, so the city wheel still has one
		// selectable item.
		int pCurrent = mViewProvince.getCurrentItem();
		mCurrentProviceName = mProvinceDatas[pCurrent];
		String[] cities = mCitisDatasMap.get(mCurrentProviceName);
		if (cities == null) {
			cities = new String[] { "" };
		}
		mViewCity.setViewAdapter(new ArrayWheelAdapter<String>(mContext, cities));
		if (isFirst) {
			for(int i=0;i<cities.length;i++)
			{
				if(cities[i].contains(currentCity))
				{
					mViewCity.setCurrentItem(i);
				}
			}
		} else
		{
			// Every new province starts at its first city, which keeps the city index in range for
			// the lookup in updateAreas.
			mViewCity.setCurrentItem(0);
		}
		updateAreas();
	}

	/**
	 * 根据当前的市，更新区
	 */
	private void updateAreas() {
		// Index into the current province's city array; updateCities has already reset it to 0
		// after a province change, so it stays in bounds.
		int pCurrent = mViewCity.getCurrentItem();
		// A province with no map entry gets the same empty placeholder as in updateCities.
		String[] cities = mCitisDatasMap.get(mCurrentProviceName);
		mCurrentCityName = cities != null ? cities[pCurrent] : "";
		// An unknown city, including the empty placeholder, gets a one-row empty district list, so
		// areas[0] below always exists.
		String[] areas = mDistrictDatasMap.get(mCurrentCityName);
		if (areas == null) {
			areas = new String[] { "" };
		}
		mViewDistrict.setViewAdapter(new ArrayWheelAdapter<String>(
				mContext, areas));
		
		if (isFirst) {
			for(int i=0;i<areas.length;i++)
			{
				if(areas[i].contains(currentDistrict))
				{
					mViewDistrict.setCurrentItem(i);
					mCurrentDistrictName = areas[i];
					System.out.println("mCurrentDistrictName"+mCurrentDistrictName);
					// The key joins the city and district names; for example, city X with district
					// Y looks up XY, and a missing key leaves the area code null.
					mCurrentAreacode = mAreacodeDatasMap
							.get(mCurrentCityName + mCurrentDistrictName);
					System.out.println("mCurrentAreacode"+mCurrentAreacode);
				}
			}
		} else
		{
			// The first district becomes the selection, and its area code is the one
			// showSelectedResult sends.
			mViewDistrict.setCurrentItem(0);
			mCurrentDistrictName = areas[0];
			mCurrentAreacode = mAreacodeDatasMap.get(mCurrentCityName + mCurrentDistrictName);
			System.out.println("mCurrentDistrictName"+mCurrentDistrictName);
			System.out.println("mCurrentAreacode"+mCurrentAreacode);
		}
		
	}

	public class MyAsyncHttpListener implements HttpUtil.AHandler.AsyncHttpListener {
		/**
		 * Set when the listener is created, just before its request goes out, so it records that
		 * request's place in the order.
		 */
		private final int seq = ++mRequestSeq;

		@Override
		public void onRequestSuccess(int statusCode, Header[] headers,
				byte[] response, int TAG) {
			// Example: the first load takes seq 1, then the user confirms a district before it
			// returns and that request takes seq 2. The late response for 1 no longer equals
			// mRequestSeq and is dropped, so it cannot overwrite the filtered list.
			if (seq != mRequestSeq) {
				return;
			}
			switch (TAG) {
			case LOAD_INFO_TAG:
				if (dialog != null) {
					dialog.dismiss();
				}
				try {
					String resoultData = StringTool.getString(response);
					Log.d("ppm", "!!!" + resoultData);
					MissingInfo.MissingListInfo missInfo = GsonParser
							.getJsonToBean(resoultData,
									MissingInfo.MissingListInfo.class);
					// Only status 1 replaces the list; any other status shows the server's msg and
					// keeps the current grid. A parse failure or null result lands in the catch
					// and is only logged.
					if (missInfo.status == 1) {
						missinglist = missInfo.missingInfo;
						// This initial load always builds a new adapter around the list it
						// received.
						adapter = new StaggeredAdapter(mContext, missinglist);
						gridView.setAdapter(adapter);
						adapter.notifyDataSetChanged();
					} else {
						ToastUtil.showShort(mContext, missInfo.msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case FILTER_INFO_TAG:
				if (dialog != null) {
					dialog.dismiss();
				}
				try {
					String resoultData = StringTool.getString(response);
					Log.d("ppm", "!!!" + resoultData);
					MissingInfo.MissingListInfo missInfo = GsonParser
							.getJsonToBean(resoultData,
									MissingInfo.MissingListInfo.class);
					if (missInfo.status == 1) {
						missinglist = missInfo.missingInfo;
						// Builds the adapter if the first load never ran or failed; otherwise the
						// new list is swapped into the existing adapter.
						if (adapter == null) {
							adapter = new StaggeredAdapter(mContext, missinglist);
							gridView.setAdapter(adapter);
						}
						adapter.setList(missinglist);
					} else {
						ToastUtil.showShort(mContext, missInfo.msg);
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
		public void onRequestFailure(int statusCode, Header[] headers,
				byte[] errorResponse, Throwable throwable) {
			// Unlike success, failure does not compare seq: any failing request shows the toast
			// and dismisses whichever progress dialog is current.
			ToastUtil.showShort(mContext, "网络不稳定，请稍候再试!");
			if (dialog != null) {
				dialog.dismiss();
			}
		}
	}
}
