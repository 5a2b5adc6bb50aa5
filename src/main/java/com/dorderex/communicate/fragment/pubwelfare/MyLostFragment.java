/*
 * Lists the user's own missing-person posts and opens the detail screen for a tapped row. initData
 * attaches an adapter on an empty list. backFragmentResult then posts the stored type and user id
 * to getMyMissingInfo, and MyAsyncHttpListener swaps the parsed list into that adapter. The first
 * load happens when the fragment becomes visible before any response has parsed, and
 * pull-to-refresh reloads on demand.
 */
package com.dorderex.communicate.fragment.pubwelfare;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.dorderex.communicate.R;
import com.dorderex.communicate.activity.PubWelfareDetailActivity;
import com.dorderex.communicate.adapter.MyLostAdapter;
import com.dorderex.communicate.base.BaseFragment;
import com.dorderex.communicate.domain.MissingInfo;
import com.dorderex.communicate.net.HttpApi;
import com.dorderex.communicate.net.HttpUtil;
import com.dorderex.communicate.parser.GsonParser;
import com.dorderex.communicate.utils.CommonUtils;
import com.dorderex.communicate.utils.StringTool;
import com.dorderex.communicate.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class MyLostFragment extends BaseFragment {
	private ProgressDialog dialog;
	private ListView lv_mylost;
	/**
	 * Shared by the click handler and the success callback; each successful response replaces it,
	 * so positions match the rows shown.
	 */
	private List<MissingInfo> cluslist;
	private MyLostAdapter myLostAdapter;
	/**
	 * Last parsed response; it stays null until a response parses, which is what limits
	 * setUserVisibleHint to a single automatic load.
	 */
	private MissingInfo.MissingListInfo missInfo;

	private String ship;
	private static final int LOAD_MYMISS_TAG = 1;
	private SwipeRefreshLayout swipe_layout;

	@Override
	public View initView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.my_lost_fragment, null);
		lv_mylost = (ListView) view.findViewById(R.id.lv_mylost);
		swipe_layout = (SwipeRefreshLayout) view
				.findViewById(R.id.swipe_layout);
		lv_mylost.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long id) {
				// position indexes cluslist, the same list last handed to the adapter.
				MissingInfo missingInfo = cluslist.get(position);
				Intent intent = new Intent();
				intent.setClass(mContext, PubWelfareDetailActivity.class);
				intent.putExtra("missingInfo", missingInfo);
				startActivity(intent);
			}

		});
		swipe_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// 刷新时执行的任务
				backFragmentResult();
				// The swipe spinner is stopped straight away; the ProgressDialog opened by
				// backFragmentResult shows loading instead.
				swipe_layout.setRefreshing(false);
			}
		});
		return view;
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		// An empty list and adapter are attached before any data, so the ListView and click
		// handler are usable before the first response.
		cluslist = new ArrayList<MissingInfo>();
		myLostAdapter = new MyLostAdapter(mContext, cluslist);
		lv_mylost.setAdapter(myLostAdapter);
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			// If the request was never sent (offline) or its parse threw, missInfo stays null and
			// the next time the fragment becomes visible the load is retried.
			if (missInfo == null) {
				backFragmentResult();
			}
		}
	}
	
	/**
	 * 加载我发布的走失信息列表
	 */

	public void backFragmentResult() {
		if (dialog != null) {
			// Any dialog left from a previous load is cancelled first, so repeated refreshes do
			// not stack dialogs.
			dialog.cancel();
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
			// The server is asked for posts matching the type and the user id stored in
			// preference.
			params.put("type", String.valueOf(preference.getSelectType()));
			params.put("id", preference.getUserId());
			System.out.println("getMyMissingInfo"+params);
			HttpUtil.post(HttpApi.getMyMissingInfo(), params, new HttpUtil.AHandler(
					LOAD_MYMISS_TAG, new MyAsyncHttpListener()));
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	public class MyAsyncHttpListener implements HttpUtil.AHandler.AsyncHttpListener {
		@Override
		public void onRequestSuccess(int statusCode, Header[] headers,
				byte[] response, int TAG) {
			switch (TAG) {
			case LOAD_MYMISS_TAG:
				if (dialog != null) {
					dialog.dismiss();
				}
				try {
					String resoultData = StringTool.getString(response);
					Log.d("ppm", "!!!" + resoultData);
					missInfo = GsonParser.getJsonToBean(resoultData,
							MissingInfo.MissingListInfo.class);
					// Only status 1 replaces the rows; any other status shows the server's msg and
					// leaves the list as it was.
					if (missInfo.status == 1) {
						cluslist = missInfo.missingInfo;
						myLostAdapter.updateList(cluslist);
					} else {
						ToastUtil.showShort(mContext, missInfo.msg);
					}
				} catch (Exception e) {
					// A parse failure or a null result ends here and shows the same toast as a
					// network failure.
					e.printStackTrace();
					ToastUtil.showShort(mContext, "网络不稳定，请稍候再试!");
				}
				break;
			default:
				break;
			}
		}

		@Override
		public void onRequestFailure(int statusCode, Header[] headers,
				byte[] errorResponse, Throwable throwable) {
			ToastUtil.showShort(mContext, "网络不稳定，请稍候再试!");
			if (dialog != null) {
				dialog.dismiss();
			}
		}
	}
}
