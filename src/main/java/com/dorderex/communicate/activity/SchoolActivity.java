/*
 * Shows the school's notice list. initData fetches notices for the stored school id with a GET.
 * The listener parses the JSON into a NoticeBean and gives its noticeArray to the adapter. Tapping
 * a row opens NoticeDetailActivity with that notice's descript text. The adapter is created over
 * an empty list in initView, so the ListView is wired before any data arrives.
 */
package com.dorderex.communicate.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;

import com.loopj.android.http.RequestParams;
import com.dorderex.communicate.R;
import com.dorderex.communicate.adapter.NoticeAdapter;
import com.dorderex.communicate.base.BaseActivity;
import com.dorderex.communicate.domain.NoticeBean;
import com.dorderex.communicate.domain.NoticeBean.NoticeInfo;
import com.dorderex.communicate.net.HttpApi;
import com.dorderex.communicate.net.HttpUtil;
import com.dorderex.communicate.net.HttpUtil.AHandler;
import com.dorderex.communicate.net.HttpUtil.AHandler.AsyncHttpListener;
import com.dorderex.communicate.parser.GsonParser;
import com.dorderex.communicate.utils.StringTool;
import com.dorderex.communicate.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class SchoolActivity extends BaseActivity implements OnClickListener {
	private ListView lv_activity; //显示校园活动列表
	private static final int CHECK_NOTICE_TAG = 3;
	private ProgressDialog dialog;
	private NoticeAdapter noticeAdapter;
	private List<NoticeInfo> noticelist;
	/**
	 * Holds the parsed response. initData requests notices only while this is null.
	 */
	private NoticeBean noticeBean;
	private ImageView iv_back;

	@Override
	public void initView(Bundle savedInstanceState) {
		setContentView(R.layout.main_school_pager_fragment);
		lv_activity = (ListView) findViewById(R.id.lv_activity);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		noticelist = new ArrayList<NoticeInfo>();
		// Starts over the empty list; updateListView later hands it the fetched notices.
		noticeAdapter = new NoticeAdapter(mContext, noticelist);
		lv_activity.setAdapter(noticeAdapter);
		iv_back.setOnClickListener(this);
		lv_activity.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// arg2 is the tapped position. Reading the item through the adapter keeps it in
				// line with the row shown.
				String content = ((NoticeInfo) noticeAdapter.getItem(arg2)).descript;
				Intent intentDetail = new Intent();
				intentDetail.setClass(mContext, NoticeDetailActivity.class);
				intentDetail.putExtra("detail_content", content);
				startActivity(intentDetail);
			}
		});
	}

	@Override
	public void initData() {
		// Skips the request once a response has been parsed, so repeated calls do not refetch.
		if (noticeBean == null) {
			if (dialog != null) {
				dialog.dismiss();
			}
			dialog = new ProgressDialog(mContext);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setMessage("正在加载...");
			dialog.show();
			RequestParams params = new RequestParams();
			params.put("schoolId", preference.getStringSchoolId());
			Log.d("ppm", "!!" + params.toString());
			HttpUtil.get(HttpApi.checkNoticeInfo(), params, new AHandler(CHECK_NOTICE_TAG, new refreshAsyncHttpListener()));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		}
	}

	public class refreshAsyncHttpListener implements AsyncHttpListener {
		@Override
		public void onRequestSuccess(int statusCode, Header[] headers, byte[] response, int TAG) {
			switch (TAG) {
			case CHECK_NOTICE_TAG:
				if (dialog != null) {
					dialog.dismiss();
				}
				try {
					String resoultData = StringTool.getString(response);
					Log.d("ppm", "!!!" + resoultData);
					noticeBean = (NoticeBean) GsonParser.getJsonToBean(resoultData, NoticeBean.class);
					// A null bean or a missing array is turned into an exception, so the catch
					// shows the same toast as a parse error and the list keeps its earlier
					// contents.
					if (noticeBean == null || noticeBean.noticeArray == null) {
						throw new IllegalStateException("noticeArray missing");
					}
					noticelist = noticeBean.noticeArray;
					noticeAdapter.updateListView(noticelist);
				} catch (Exception e) {
					e.printStackTrace();
					ToastUtil.showShort(mContext, "网络不稳定，请稍候再试!");
				}
				break;
			}
		}

		@Override
		public void onRequestFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable throwable) {
			ToastUtil.showShort(mContext, "网络不稳定，请稍候再试!");
			if (dialog != null) {
				dialog.dismiss();
			}
		}
	}

}
