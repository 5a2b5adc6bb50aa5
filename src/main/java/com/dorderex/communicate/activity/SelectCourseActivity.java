/*
 * Lists courses fetched from the server and opens DailyWorkActivity for the tapped course, passing
 * its dicCode. initData posts dicType "courses" when the network is up. The listener parses the
 * response as a list of TeacherCoursesInfo and builds a fresh AloneCourseAdapter on each success.
 * Until the first successful response the ListView has no adapter and shows no rows.
 */
package com.dorderex.communicate.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;

import com.loopj.android.http.RequestParams;
import com.dorderex.communicate.R;
import com.dorderex.communicate.adapter.AloneCourseAdapter;
import com.dorderex.communicate.base.BaseActivity;
import com.dorderex.communicate.domain.user.TeacherCoursesInfo;
import com.dorderex.communicate.net.HttpApi;
import com.dorderex.communicate.net.HttpUtil;
import com.dorderex.communicate.net.HttpUtil.AHandler;
import com.dorderex.communicate.net.HttpUtil.AHandler.AsyncHttpListener;
import com.dorderex.communicate.parser.GsonParser;
import com.dorderex.communicate.utils.CommonUtils;
import com.dorderex.communicate.utils.StringTool;
import com.dorderex.communicate.utils.ToastUtil;

import java.util.List;

import org.apache.http.Header;

/**
 * 
 * 
 * @Description:选择课程，打开该课程的日常作业界面
 */
public class SelectCourseActivity extends BaseActivity implements OnClickListener {
	private ImageView iv_back;
	private ListView accountList;
	private List<TeacherCoursesInfo> teacherCourses;
	/**
	 * Assigned only by the listener; the item-click handler reads rows from it.
	 */
	private AloneCourseAdapter adaper;
	private final static int COURSE_SELECT_TAG = 1;//课程选择
	private ProgressDialog dialog;

	@Override
	public void initView(Bundle savedInstanceState) {
		setContentView(R.layout.select_course_activity);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		accountList = (ListView) findViewById(R.id.lv_account);

		iv_back.setOnClickListener(this);
		accountList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Rows exist only after the listener has set adaper, so a tap always finds an
				// adapter here.
				String dicCode = ((TeacherCoursesInfo) adaper.getItem(position)).dicCode;
				Intent intent = new Intent(mContext, DailyWorkActivity.class);
				intent.putExtra("dicCode", dicCode);
				startActivity(intent);
			}
		});
	}

	@Override
	public void initData() {
		// The old dialog is dismissed before the network check, so when offline only the toast
		// appears and no dialog stays up.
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
			// The request carries only the dictionary type; no user or school value is sent.
			params.put("dicType", "courses");
			HttpUtil.post(HttpApi.getCourseInfo(), params, new AHandler(COURSE_SELECT_TAG, new MyAsyncHttpListener()));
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

	public class MyAsyncHttpListener implements AsyncHttpListener {

		@Override
		public void onRequestSuccess(int statusCode, Header[] headers, byte[] response, int TAG) {
			switch (TAG) {
			case COURSE_SELECT_TAG:
				if (dialog != null) {
					dialog.dismiss();
				}
				try {
					String resoultData = StringTool.getString(response);
					System.out.println("!!!" + resoultData);
					// If parsing throws, the catch shows a server-data error toast and the
					// previous adapter, if any, stays in place.
					teacherCourses = GsonParser.getJsonToList(resoultData, TeacherCoursesInfo.class);
					adaper = new AloneCourseAdapter(mContext, teacherCourses);
					accountList.setAdapter(adaper);
				} catch (Exception e) {
					e.printStackTrace();
					ToastUtil.showShort(mContext, "服务器加载数据异常");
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
}
