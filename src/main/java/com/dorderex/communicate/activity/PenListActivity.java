/*
 * Lists Peninfo entries for the watch login and opens, adds or deletes them. getPenListUrl builds
 * the list URL, and getPen fetches on a worker thread and hands the result to mHandler inside the
 * message. Tapping a row opens PenDatilsActivity on a URL carrying the login id and that row's
 * tableid. The add icon opens AddPenAcivity on a URL carrying the login id, the stored map
 * coordinates and tableid "null". A long press followed by the context menu's delete posts the
 * row's tableid, and a successful reply rebuilds the URL and refetches, as does result code 55
 * from a child screen.
 */
package com.dorderex.communicate.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ImageView;
import android.widget.ListView;

import com.loopj.android.http.RequestParams;
import com.dorderex.communicate.R;
import com.dorderex.communicate.adapter.PenBaseadapter;
import com.dorderex.communicate.base.BaseActivity;
import com.dorderex.communicate.domain.Peninfo;
import com.dorderex.communicate.net.HttpApi;
import com.dorderex.communicate.net.HttpUtil;
import com.dorderex.communicate.net.HttpUtil.AHandler;
import com.dorderex.communicate.net.HttpUtil.AHandler.AsyncHttpListener;
import com.dorderex.communicate.net.JsonToPenListBen;
import com.dorderex.communicate.utils.CommonUtils;
import com.dorderex.communicate.utils.CommucatePreference;
import com.dorderex.communicate.utils.StringTool;
import com.dorderex.communicate.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map.Entry;

import org.apache.http.Header;
import org.json.JSONObject;

public class PenListActivity extends BaseActivity implements OnClickListener, OnItemClickListener {
	public List<Peninfo> list;
	private ListView lv_lsit;
	private PenBaseadapter penadapter;
	HashMap<String, String> map;
	String loginId;
	private String PENLISTURL;
	private String ADDPENURL;
	private String PENCENTENT;
	ImageView track_back, lv_add_pen;
	private static final int NEW_CODE_SE = 2;
	private static final int DEL_PEN_TAG = 1;
	ProgressDialog dialog;
	/** 地图信息的X坐标 **/
	String map_x;
	/** 地图信息Y坐标 **/
	String map_y;
	/**
	 * Position of the last long-pressed row; -1 until the first long press, and read by
	 * onContextItemSelected.
	 */
	int index =-1;
	/**
	 * This activity's own instance, created in initView; getPenListUrl and the URL builders below
	 * read the login and coordinates through it.
	 */
	CommucatePreference preference;

	@Override
	public void initView(Bundle savedInstanceState) {
		setContentView(R.layout.activity_penlist);
		lv_lsit = (ListView) findViewById(R.id.lv_lsit);
		registerForContextMenu(lv_lsit);
		preference = new CommucatePreference(mContext);
		list = new ArrayList<Peninfo>();
		// Must run before getPen, because getPen reads the PENLISTURL field that this call fills
		// in.
		getPenListUrl();
		getPen();
		lv_lsit.setOnItemClickListener(this);
		lv_lsit.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				index = position;
				// Returning false lets the context menu registered above open after the long
				// press.
				return false;
			}
		});
	}

	/**
	 * Also caches the stored map coordinates for getAddPenUrl. A username longer than 11
	 * characters has everything after its first 8 characters saved as the watch login, so the read
	 * below returns it. The single-entry map adds no separator: login "1234567" gives penurlist()
	 * + "ruler.loginId=1234567".
	 */
	private void getPenListUrl() {
		
		map_x = preference.getMap_x();
		map_y = preference.getMap_y();
		String phone = preference.getUserName();
		if (phone.length() > 11) {
			loginId = phone.substring(8);
			preference.saveWatchLogin(loginId);
		}
		// Reset on every call, so a reload after a delete or a result of 55 does not append the
		// query a second time.
		PENLISTURL = "";
		map = new HashMap<String, String>();
		map.put("ruler.loginId=", preference.getWatchLogin());
		Iterator<Entry<String, String>> iter = map.entrySet().iterator();
		while (iter.hasNext()) {
			Entry<String, String> entry = iter.next();
			String key = entry.getKey();
			String val = entry.getValue();
			PENLISTURL += key + val;
		}
		PENLISTURL = HttpApi.penurlist() + PENLISTURL;
	}

	@Override
	public void initData() {
		lv_add_pen = (ImageView) findViewById(R.id.add_pen);
		track_back = (ImageView) findViewById(R.id.track_back);
		track_back.setOnClickListener(this);
		lv_add_pen.setOnClickListener(this);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Switches on the result code, not the request code; 55 is the code PenDatilsActivity sets
		// when its back image is pressed.
		switch (resultCode) {
		case 55:
			getPenListUrl();
			getPen();
			break;

		default:
			break;
		}
	}
	private void getPen() {
		final JsonToPenListBen jsonString = new JsonToPenListBen();
		new Thread() {
			public void run() {
				try {
					// The result is kept local and sent in msg.obj, so the handler takes the list
					// from the message rather than from a shared field.
					List<Peninfo> result = jsonString.getPersonsFromWebJson(PENLISTURL);
					if (result != null) {

						System.out.println(result+"====");
						Message msg = mHandler.obtainMessage();
						msg.what = 2;
						msg.obj = result;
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
	 * Runs on the main thread. Code 0 means no data, 1 means the fetch threw, and 2 carries the
	 * list in obj, which replaces both the list field and the adapter.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				ToastUtil.showShort(getApplicationContext(), "无数据");
				break;
			case 1:
				ToastUtil.showShort(getApplicationContext(), "连网失败");
				break;
			case 2:
				// An unchecked cast; only getPen sends code 2, and it always puts a List<Peninfo>
				// in obj.
				list = (List<Peninfo>) msg.obj;
				if (list != null) {
					penadapter = new PenBaseadapter(list, mContext);					
					lv_lsit.setAdapter(penadapter);
					}
				break;
			}
		}
	};

	/**
	 * With login L and coordinates X and Y, this builds addpenurl() +
	 * "ruler.loginId=L&ruler.locx=X&ruler.locy=Y&ruler.tableid=null&", with the literal text
	 * "null" as the tableid. The map coordinates come from the last getPenListUrl call.
	 */
	private void getAddPenUrl() {
		ADDPENURL = "";
		Intent intent =new Intent(mContext, AddPenAcivity.class);
		map = new LinkedHashMap<String, String>();
		// Trailing "&" separators ride on the values; the map keeps the pairs in the order put.
		map.put("ruler.loginId=", preference.getWatchLogin() + "&");
		map.put("ruler.locx=", map_x + "&");
		map.put("ruler.locy=", map_y + "" + "&");
		map.put("ruler.tableid=", "null" + "&");
		Iterator<Entry<String, String>> iter = map.entrySet().iterator();
		while (iter.hasNext()) {
			Entry<String, String> entry = iter.next();
			String key = entry.getKey();
			String val = entry.getValue();
			ADDPENURL += key + val;
		}
		ADDPENURL = HttpApi.addpenurl() + ADDPENURL;
		intent.putExtra("url", ADDPENURL);
		startActivityForResult(intent, NEW_CODE_SE);
	}

	/**
	 * The parameter is a list position. The URL uses the same endpoint as adding, but with that
	 * row's real tableid and no trailing "&": addpenurl() + "ruler.loginId=L&ruler.tableid=T".
	 */
	public void getPenContentUrl(int id) {
		PENCENTENT = "";
		map = new LinkedHashMap<String, String>();
		map.put("ruler.loginId=", preference.getWatchLogin() + "&");
		map.put("ruler.tableid=", list.get(id).getTableid());
		Iterator<Entry<String, String>> iter = map.entrySet().iterator();
		while (iter.hasNext()) {
			Entry<String, String> entry = iter.next();
			String key = entry.getKey();
			String val = entry.getValue();
			PENCENTENT += key + val;
		}
		PENCENTENT = HttpApi.addpenurl() + PENCENTENT;
		Intent intent = new Intent(mContext, PenDatilsActivity.class);
		intent.putExtra("url", PENCENTENT);
		startActivityForResult(intent, NEW_CODE_SE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.track_back:
			finish();
			break;
		case R.id.add_pen:
			getAddPenUrl();
			// This screen closes right after launching the add screen.
			finish();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		getPenContentUrl(position);
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {
		getMenuInflater().inflate(R.menu.contacts_context_menu, menu);
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Reads the long-pressed row from the current adapter, so a completed load and an earlier
		// long press are both needed.
		Peninfo info = (Peninfo) penadapter.getItem(index);
		String tableid = info.getTableid();
		switch (item.getItemId()) {
		case R.id.it_del:
			sendUrl(tableid);
			break;
		}
		return super.onContextItemSelected(item);
	}
	/**
	 * Dismisses any earlier dialog, and when offline shows a toast and returns without a request;
	 * otherwise posts ruler.tableid to the delete endpoint.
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
			params.put("ruler.tableid", id);
			HttpUtil.post(HttpApi.Delpenurl(), params, new AHandler(DEL_PEN_TAG,
					new MyAsyncHttpListener()));
		}
	}

	public class MyAsyncHttpListener implements AsyncHttpListener {

		@Override
		public void onRequestSuccess(int statusCode, Header[] headers,
				byte[] response, int TAG) {
			switch (TAG) {
			case DEL_PEN_TAG:// 删除请求标签,停止loading
				if (dialog != null) {
					dialog.dismiss();
				}
				try {
					String resoultData = StringTool.getString(response);
					System.out.println("!!!" + resoultData);
					JSONObject json_task = new JSONObject(resoultData);
					Boolean islogin = json_task.getBoolean("successFlag");
					// Only a true successFlag rebuilds the URL and refetches. A parse error just
					// prints the stack trace, with no toast, and the dialog is already closed by
					// then.
					if (islogin) {
						ToastUtil.showShort(mContext, "删除成功");
						getPenListUrl();
						getPen();
					} else {
						ToastUtil.showShort(mContext, "删除失败");
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}

		@Override
		public void onRequestFailure(int statusCode, Header[] headers,
				byte[] errorResponse, Throwable throwable) {
			// Any failed request shows the retry toast and closes the dialog; the list is not
			// reloaded.
			ToastUtil.showShort(mContext, "网络不稳定，请稍候再试!");
			if (dialog != null) {
				dialog.dismiss();
			}
		}
	}
}
