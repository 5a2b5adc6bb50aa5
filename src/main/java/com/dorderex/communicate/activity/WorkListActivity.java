/*
 * Shows the current month and the homework entries for the user, class and course ids kept in the
 * preferences, and opens ReleaseWorkActivity to add or edit an entry. initData puts an empty
 * adapter on the list, shows a progress dialog and sends a GET whose single "vo" parameter carries
 * the three ids as JSON; the listener dismisses the dialog and swaps in the returned voList. An
 * edit passes title, text and id as extras and the entry's attachments through the static
 * ConstantUtil.attachlist, while an add clears that field and passes id 0. A result code of 0x2a
 * repeats the same request.
 */
package com.dorderex.communicate.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.dorderex.communicate.R;
import com.dorderex.communicate.adapter.DailyWorkAdapter;
import com.dorderex.communicate.base.BaseActivity;
import com.dorderex.communicate.domain.HomeWorkInfo;
import com.dorderex.communicate.net.HttpApi;
import com.dorderex.communicate.net.HttpUtil;
import com.dorderex.communicate.parser.GsonParser;
import com.dorderex.communicate.utils.ConstantUtil;
import com.dorderex.communicate.utils.StringTool;
import com.dorderex.communicate.utils.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

public class WorkListActivity extends BaseActivity implements View.OnClickListener {

	private TextView tv_workdate;
	private ImageView rl_back;
	private ImageView iv_add;
	private ListView lv_worklist;
	private List<HomeWorkInfo> homeWorklist;
	private ProgressDialog dialog;
	private DailyWorkAdapter adapter;
	/**
	 * Last parsed response; only its voList is used.
	 */
	private HomeWorkInfo.HomeWorkList homeWorkBean;
	private static final int WORKLIST_TAG = 1;

	@Override
	public void initView(Bundle savedInstanceState) {
		setContentView(R.layout.worklist_activity);
		rl_back = (ImageView) findViewById(R.id.rl_back);
		lv_worklist = (ListView) findViewById(R.id.lv_worklist);
		tv_workdate = (TextView) findViewById(R.id.tv_workdate);
		iv_add = (ImageView) findViewById(R.id.iv_add);
		rl_back.setOnClickListener(this);
		iv_add.setOnClickListener(this);
		lv_worklist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// All four values come from the item at the tapped position in the adapter's
				// current list.
				String title = ((HomeWorkInfo) adapter.getItem(position)).hTopic;
				String content = ((HomeWorkInfo) adapter.getItem(position)).hText;
				int workid = ((HomeWorkInfo) adapter.getItem(position)).id;
				// Attachments travel through a static field rather than the intent, so the value
				// stays set until the next launch overwrites it.
				ConstantUtil.attachlist = ((HomeWorkInfo) adapter.getItem(position)).attachmentInfo;
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(),
						ReleaseWorkActivity.class);
				intent.putExtra("update_title", title);
				intent.putExtra("update_content", content);
				intent.putExtra("update_id", workid);
				// Request code 0x2b marks an edit and 0x2a an add, but onActivityResult looks only
				// at the result code.
				startActivityForResult(intent, 0x2b);
			}
		});
	}

	@Override
	public void initData() {
		Date today = new Date();
		// "MM" pads the month to two digits, so month 5 shows as "05".
		SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月");
		tv_workdate.setText(format.format(today));
		homeWorklist = new ArrayList<HomeWorkInfo>();
		// The list starts empty so the ListView has an adapter before the response arrives;
		// updateList later replaces its data.
		adapter = new DailyWorkAdapter(getApplicationContext(), homeWorklist);
		lv_worklist.setAdapter(adapter);
		if (dialog != null) {
			dialog.dismiss();
		}
		dialog = new ProgressDialog(mContext);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setMessage("正在加载...");
		dialog.show();
		// A HashMap gives the JSON keys no fixed order; the server gets one object holding uId,
		// cId and dicCode.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("uId", preference.getUserId());
		map.put("cId", preference.getClassId());
		map.put("dicCode", preference.getCouseId());
		Gson gson = new Gson();
		String jsonParam = gson.toJson(map);
		com.loopj.android.http.RequestParams params = new RequestParams();
		params.put("vo", jsonParam);
		Log.d("ppm", "!!!" + params);
		HttpUtil.get(HttpApi.queryHomeWork(), params, new HttpUtil.AHandler(
				WORKLIST_TAG, new MyAsyncHttpListener()));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_add:
			ConstantUtil.attachlist = null;
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(),
					ReleaseWorkActivity.class);
			// An id of 0 and a null attachment list set this launch apart from an edit, which
			// passes the entry's own id.
			intent.putExtra("update_id", 0);
			startActivityForResult(intent, 0x2a);
			break;
		case R.id.rl_back:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Switches on resultCode, not requestCode: a returned 0x2a from either launch reloads with
		// initData's request into the same adapter.
		switch (resultCode) {
		case 0x2a:
			if (dialog != null) {
				dialog.dismiss();
			}
			dialog = new ProgressDialog(mContext);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setMessage("正在加载...");
			dialog.show();
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("uId", preference.getUserId());
			map.put("cId", preference.getClassId());
			map.put("dicCode", preference.getCouseId());
			Gson gson = new Gson();
			String jsonParam = gson.toJson(map);
			com.loopj.android.http.RequestParams params = new RequestParams();
			params.put("vo", jsonParam);
			Log.d("ppm", "!!!" + params);
			HttpUtil.get(HttpApi.queryHomeWork(), params, new HttpUtil.AHandler(
					WORKLIST_TAG, new MyAsyncHttpListener()));
			break;

		default:
			break;
		}
	}

	/**
	 * 作业列表 异步响应刷新页面
	 */
	public class MyAsyncHttpListener implements HttpUtil.AHandler.AsyncHttpListener {

		@Override
		public void onRequestSuccess(int statusCode, Header[] headers,
				byte[] response, int TAG) {
			switch (TAG) {
			case WORKLIST_TAG:
				// The dialog is dismissed before parsing so that a parse failure still closes it.
				if (dialog != null) {
					dialog.dismiss();
				}
				try {
					String resoultData = StringTool.getString(response);
					System.out.println("!!!" + resoultData);
					homeWorkBean = GsonParser.getJsonToBean(resoultData,
							HomeWorkInfo.HomeWorkList.class);
					homeWorklist = homeWorkBean.voList;
					// The adapter is handed the new list, and homeWorklist now points to it
					// instead of the empty list made in initData.
					adapter.updateList(homeWorklist);

				} catch (Exception e) {
					e.printStackTrace();
					ToastUtil.showShort(mContext, "服务器加载数据失败");
				}

				break;
			}
		}

		@Override
		public void onRequestFailure(int statusCode, Header[] headers,
				byte[] errorResponse, Throwable throwable) {
			// A failure also closes the dialog and leaves the list as it was.
			ToastUtil.showShort(mContext, "网络不稳定，请稍候再试!");

			if (dialog != null) {
				dialog.dismiss();
			}
		}

	}
}
