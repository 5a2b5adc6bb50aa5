/*
 * Shows the warning messages for the logged-in user and lets the user delete them. getnewslist
 * fetches on a worker thread from a URL built in initView, stores the result in the shared field
 * list, and signals mHandler, which binds a new NewsBaseAdapter on the main thread. A long press
 * records the row position in index, and the context menu's delete item posts that row's tableid
 * to the delete endpoint. The progress dialog stays up until MyAsyncHttpListener gets the reply,
 * and a successful delete reloads the list. Pull-to-refresh goes through mHandlernews after a
 * 2-second delay.
 */
package com.dorderex.communicate.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.dorderex.communicate.R;
import com.dorderex.communicate.adapter.NewsBaseAdapter;
import com.dorderex.communicate.base.BaseActivity;
import com.dorderex.communicate.domain.NewsInfo;
import com.dorderex.communicate.net.HttpApi;
import com.dorderex.communicate.net.HttpUtil;
import com.dorderex.communicate.net.HttpUtil.AHandler;
import com.dorderex.communicate.net.HttpUtil.AHandler.AsyncHttpListener;
import com.dorderex.communicate.net.JsonNewsToFromwebJson;
import com.dorderex.communicate.utils.CommonUtils;
import com.dorderex.communicate.utils.StringTool;
import com.dorderex.communicate.utils.ToastUtil;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class NewsActivity extends BaseActivity implements OnClickListener,
		OnItemLongClickListener,OnRefreshListener {

	public ImageView track_back;
	public List<NewsInfo> list;
	public ListView lv_list;
	NewsBaseAdapter adapter;
	String loginId;
	String url;
	private SwipeRefreshLayout mSwipeLayout;	
	/**
	 * Message code used only on mHandlernews, so it cannot collide with the 0, 1 and 2 codes
	 * handled by mHandler.
	 */
	private static final int REFRESH_COMPLETE = 0X110;
	ProgressDialog dialog;
	/**
	 * Passed into AHandler with each delete request and matched again in onRequestSuccess to pick
	 * the branch for that reply.
	 */
	private static final int DEL_NEWS_TAG = 1;
	/**
	 * Adapter position of the last long-pressed row; it stays -1 until the first long press and is
	 * read by onContextItemSelected.
	 */
	int index = -1;
	@Override
	public void initView(Bundle savedInstanceState) {
		setContentView(R.layout.news_activity);
		url = "";
		mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.id_swipe_ly);
		mSwipeLayout.setColorScheme(android.R.color.holo_green_dark,
		android.R.color.holo_green_light, android.R.color.holo_orange_light,
		android.R.color.holo_red_light);
		mSwipeLayout.setOnRefreshListener(this);
		String phone = preference.getUserName();
		
		// A username longer than 11 characters supplies the id as everything after its first 8
		// characters, so a 15-character name yields its last 7. Any shorter name falls back to the
		// stored watch login.
		if(phone.length()>11){
			loginId=phone.substring(8);
		}else{
			loginId = preference.getWatchLogin();
		}		
		// The login id is appended directly to the endpoint string, with no separator added here.
		url = HttpApi.WarningMessageurl()+loginId;
		getnewslist();
	}

	@Override
	public void initData() {
		track_back = (ImageView) findViewById(R.id.track_back);
		lv_list = (ListView) findViewById(R.id.lv_lsit);
		registerForContextMenu(lv_list);
		lv_list.setOnItemLongClickListener(this);
		track_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.track_back:
			finish();
			break;
		}
	}

	/**
	 * The fetch runs off the main thread. The outcome reaches mHandler as a message code: 2 means
	 * a list came back, 0 means the parser returned null, and 1 means it threw.
	 */
	private void getnewslist() {
		final JsonNewsToFromwebJson jsonString = new JsonNewsToFromwebJson();
		new Thread() {
			public void run() {
				try {
					// Written on the worker thread and read later by mHandler; the message carries
					// no payload, so the handler uses whatever this field holds when it runs.
					list = jsonString.GetToFromwebJson(url);
					if (list != null) {
						Message msg = mHandler.obtainMessage();
						msg.what = 2;
						mHandler.sendMessage(msg);
					} else {
						mHandler.sendEmptyMessage(0);
					}

				} catch (Exception e) {
					mHandler.sendEmptyMessage(1);
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Created at field initialisation, so it handles messages on the activity's main thread, where
	 * toasts and setAdapter are allowed. Each success replaces the adapter rather than updating
	 * the old one.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Toast.makeText(mContext, "无数据", Toast.LENGTH_LONG).show();
				break;

			case 1:
				Toast.makeText(mContext, "连网失败", Toast.LENGTH_LONG).show();
				break;
			case 2:
				if (list != null) {
					adapter = new NewsBaseAdapter(list, mContext);
					lv_list.setAdapter(adapter);
				}
				break;
			}
		}
	};

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Returning false leaves the long press unconsumed, so the context menu registered in
		// initData still opens.
		index = position;
		return false;
	}
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {
		getMenuInflater().inflate(R.menu.contacts_context_menu, menu);
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Reads the row from the current adapter at the stored position, so both a completed load
		// and an earlier long press are needed here.
		NewsInfo info = (NewsInfo) adapter.getItem(index);
		String tableid = info.tableid.toString();
		switch (item.getItemId()) {
		case R.id.it_del:
			sendUrl(tableid);
			break;
		}
		return super.onContextItemSelected(item);
	}

	/**
	 * Any earlier dialog is dismissed first so that only one is ever shown. When the device is
	 * offline, a toast is shown and no request is sent.
	 */
	private void sendUrl(String id) {
		if (dialog != null) {
			dialog.dismiss();
		}
		if (!CommonUtils.isNetWorkConnected(getApplicationContext())) {
			ToastUtil.showShort(getApplicationContext(), "当前网络不可用");
		} else {
			dialog = new ProgressDialog(mContext);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setMessage("正在加载...");
			dialog.show();
			RequestParams params = new RequestParams();
			params.put("alert.tableid", id);
			HttpUtil.post(HttpApi.DelWarningurl(), params, new AHandler(DEL_NEWS_TAG,
					new MyAsyncHttpListener()));
			System.out.println(params+"================");
		}
	}

	/**
	 * A success reply is routed by its tag; a failure dismisses the dialog whatever request it
	 * came from.
	 */
	public class MyAsyncHttpListener implements AsyncHttpListener {

		@Override
		public void onRequestSuccess(int statusCode, Header[] headers,
				byte[] response, int TAG) {
			switch (TAG) {
			case DEL_NEWS_TAG://删除请求标签,停止loading
				if (dialog != null) {
					dialog.dismiss();
				}
				try {
						String resoultData = StringTool.getString(response);		
						System.out.println("!!!"+resoultData);
						JSONObject json_task = new JSONObject(resoultData);
						Boolean islogin = json_task.getBoolean("successFlag");
						// A true successFlag reloads the list; a parse error reports failure and
						// reloads it, and the dialog is already closed by then.
						if (islogin) {
							ToastUtil.showShort(mContext, "删除成功");
							getnewslist();
						} else {
							ToastUtil.showShort(mContext, "删除失败");
						}
					
				} catch (Exception e) {
					e.printStackTrace();
					ToastUtil.showShort(mContext, "删除失败");
					getnewslist();
				}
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
	@Override
	public void onRefresh() {
		// The spinner keeps turning until the delayed message is handled 2000 ms later.
		mHandlernews.sendEmptyMessageDelayed(REFRESH_COMPLETE, 2000);		
	}
	
	@SuppressLint("HandlerLeak")	
	private Handler mHandlernews = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case REFRESH_COMPLETE:
				// The fetch is asynchronous, so the next call refreshes the old adapter, and the
				// new data only shows once mHandler installs a new adapter. The spinner is cleared
				// before the fetch finishes.
				getnewslist();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				mSwipeLayout.setRefreshing(false);
				break;
			default:
				break;
			}
		};

	};
}
