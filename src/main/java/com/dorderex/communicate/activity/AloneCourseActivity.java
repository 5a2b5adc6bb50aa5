/*
 * Screen where a teacher picks classes for each course and then saves them. initData requests the
 * course list (tag 1), and the adapter shows it. Tapping a row records its dicCode and position,
 * then opens MultiselectActivity. onActivityResult removes a row and adds a TeacherCoursesInfo,
 * holding that dicCode and the shared ConstantUtil.linklist, to biglist. The send icon serializes
 * biglist together with the school and user ids and posts it (tag 2). One ProgressDialog is reused
 * by both requests, and both responses and the failure callback dismiss it.
 */
package com.dorderex.communicate.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.dorderex.communicate.R;
import com.dorderex.communicate.adapter.AloneCourseAdapter;
import com.dorderex.communicate.base.BaseActivity;
import com.dorderex.communicate.domain.user.TeacherCoursesInfo;
import com.dorderex.communicate.net.HttpApi;
import com.dorderex.communicate.net.HttpUtil;
import com.dorderex.communicate.parser.GsonParser;
import com.dorderex.communicate.utils.CommonUtils;
import com.dorderex.communicate.utils.ConstantUtil;
import com.dorderex.communicate.utils.StringTool;
import com.dorderex.communicate.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

public class AloneCourseActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * HttpUtil.AHandler passes these tags back as TAG, so one listener class can tell the two
	 * responses apart. initData passes the literal 1, which equals COURSE_SELECT_TAG.
	 */
	private final static int COURSE_SELECT_TAG = 1;
	private final static int SEND_COURES_TAG = 2;
	private ImageView iv_back;
	private ImageView iv_send;
	private ListView accountList;
	private AloneCourseAdapter adaper;
	private ProgressDialog dialog;
	/**
	 * Holds the rows parsed from the course response and loses rows as results come back. It is
	 * null until a course response parses.
	 */
	private List<TeacherCoursesInfo>  teacherCourses;
	/**
	 * dicCode and selectedPosition are written on a row tap and read later in onActivityResult, so
	 * they always describe the last row tapped.
	 */
	private String dicCode;
	private int selectedPosition;
	/**
	 * Collects one TeacherCoursesInfo per result that was handled, and is sent as courseArray.
	 */
	private List<TeacherCoursesInfo> biglist ;
	@Override
	public void initView(Bundle savedInstanceState) {
		setContentView(R.layout.course_activity);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_send = (ImageView) findViewById(R.id.iv_send);
		accountList = (ListView) findViewById(R.id.lv_account);
		iv_back.setOnClickListener(this);
		iv_send.setOnClickListener(this);
	}

	@Override
	public void initData() {
		// Calling initData again starts a new empty list, so any picks collected earlier are
		// dropped.
		biglist = new ArrayList<TeacherCoursesInfo>();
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
			// In test mode the request also carries dicType=courses.
			if (HttpApi.isTest) {
				params.put("dicType", "courses"); // 测试阶段使用
			}
			HttpUtil.post(HttpApi.getCourseInfo(), params,
					new HttpUtil.AHandler(1, new MyAsyncHttpListener()));
		}
	}

	public class MyAsyncHttpListener implements HttpUtil.AHandler.AsyncHttpListener {

		@Override
		public void onRequestSuccess(int statusCode, Header[] headers,
				byte[] response, int TAG) {
			switch (TAG) {
			case COURSE_SELECT_TAG:
				if (dialog != null) {
					dialog.dismiss();
				}
				// Any parse failure is printed and a toast is shown. In that case no adapter or click
				// listener is set, and the list stays empty.
				try {
					String resoultData = StringTool.getString(response);
					System.out.println("!!!"+resoultData);
					teacherCourses = GsonParser.getJsonToList(resoultData,
							TeacherCoursesInfo.class);
					adaper = new AloneCourseAdapter(mContext,teacherCourses);
					accountList.setAdapter(adaper);
					accountList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							// The course code comes from the adapter's item at the tapped
							// position, which follows any rows already removed.
							dicCode =  ((TeacherCoursesInfo) adaper.getItem(position)).dicCode;
							selectedPosition = position;
							Intent intent = new Intent(mContext,MultiselectActivity.class);
							// A result code of 0 equals RESULT_CANCELED, so the first item travels
							// as 32. onActivityResult maps 32 back to the clicked row.
							if(position ==0){
								intent.putExtra("position", 32);
								startActivityForResult(intent, 32);
							}else{
								// Other rows use their position as both extra and request code.
								// onActivityResult maps each code back to its index.
								intent.putExtra("position", position);
								startActivityForResult(intent, position); // 多人选择activity
							}
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
					ToastUtil.showShort(getApplicationContext(), "服务器加载数据异常");
				}
				break;
			case SEND_COURES_TAG:
				if (dialog != null) {
					dialog.dismiss();
				}
				try {
					String resoultData = StringTool.getString(response);
					System.out.println("!!!"+resoultData);
					// The save response must be a JSON object with an integer "status", and 1
					// means success. A missing key or bad JSON throws, and the catch only prints
					// the trace, so no toast is shown.
					JSONObject json = new JSONObject(resoultData);
					int status = json.getInt("status");
					if (status == 1) {
						// In "toUpdate" mode the screen returns result 39 and closes, and the flag
						// is then cleared. In any other mode it opens WorkClassActivity without
						// finishing, and biglist keeps its entries.
						if(ConstantUtil.recodeCourse.equals("toUpdate")){
							ToastUtil.showShort(getApplicationContext(),"修改成功");
						Intent intent = new Intent();
						AloneCourseActivity.this.setResult(39, intent);  // 分科界面更新请求
						AloneCourseActivity.this.finish();
						ConstantUtil.recodeCourse ="";
						}else{
							ToastUtil.showShort(getApplicationContext(),"保存成功");
							Intent intent = new Intent();
							intent.setClass(getApplicationContext(), WorkClassActivity.class);
							AloneCourseActivity.this.startActivity(intent);
						}
					} else {
						ToastUtil.showShort(getApplicationContext(), "服务器加载数据异常");
					}
				} catch (Exception e){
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
			// Failures of either request end here, whatever the tag.
			ToastUtil.showShort(mContext, "网络不稳定，请稍候再试!");
			if (dialog != null) {
				dialog.dismiss();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.iv_send:
			// When offline it shows a toast and breaks out before any dialog is shown or request
			// sent.
			if (!CommonUtils.isNetWorkConnected(getApplicationContext())) {
				ToastUtil.showShort(getApplicationContext(),
						"当前网络不可用");
				break;
			}
			if (dialog != null) {
				dialog.dismiss();
			}
			dialog = new ProgressDialog(mContext);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setMessage("正在加载...");
			dialog.show();
			// The posted JSON has the form {"courseArray":[...],"schoolId":...,"userId":...}, and
			// Gson writes each TeacherCoursesInfo by its fields.
			Map<String, Object> bigMap = new HashMap<String, Object>();
			bigMap.put("courseArray", biglist);
			bigMap.put("schoolId", preference.getStringSchoolId());
			bigMap.put("userId", preference.getUserId());
			Gson gson = new Gson();
			String paramJson = gson.toJson(bigMap);
			RequestParams params = new RequestParams();
			params.put("courseInfo", paramJson);
			System.out.println("diyige"+params);
			HttpUtil.post(HttpApi.saveCourse(), params, new HttpUtil.AHandler(
					SEND_COURES_TAG, new MyAsyncHttpListener()));
			break;
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The switch uses the resultCode sent back by MultiselectActivity, not the requestCode.
		TeacherCoursesInfo info = new  TeacherCoursesInfo();
		// resultCode 对应所选课程在列表中的位置，32 表示第一项
		switch (resultCode) {
		// Only code 32 removes the row at selectedPosition. Cases 1 to 12 remove the row whose
		// index equals the code. For example, result 3 removes teacherCourses item 3 and stores
		// the dicCode of the last row tapped.
		case 32:
			teacherCourses.remove(selectedPosition);
			adaper.updateListView(teacherCourses);
			info.dicCode = dicCode;
			// classArray is given the same list object as ConstantUtil.linklist, not a copy, so a
			// later change to that list shows up in entries already in biglist.
			info.classArray = ConstantUtil.linklist;
			biglist.add(info);
			break;
		case 1:
			// List.remove(int) here needs resultCode to be below the list's current size and
			// teacherCourses to be loaded.
			teacherCourses.remove(1);
			adaper.updateListView(teacherCourses);
			info.dicCode = dicCode;
			info.classArray = ConstantUtil.linklist;
			biglist.add(info);
			break;
		case 2:
			teacherCourses.remove(2);
			adaper.updateListView(teacherCourses);
			info.dicCode = dicCode;
			info.classArray = ConstantUtil.linklist;
			biglist.add(info);
			System.out.println("dierge");
			break;
		case 3:
			teacherCourses.remove(3);
			adaper.updateListView(teacherCourses);
			info.dicCode = dicCode;
			info.classArray = ConstantUtil.linklist;
			biglist.add(info);
			System.out.println("dierge");
			break;
		case 4:
			teacherCourses.remove(4);
			adaper.updateListView(teacherCourses);
			info.dicCode = dicCode;
			info.classArray = ConstantUtil.linklist;
			biglist.add(info);
			break;
		case 5:
			teacherCourses.remove(5);
			adaper.updateListView(teacherCourses);
			info.dicCode = dicCode;
			info.classArray = ConstantUtil.linklist;
			biglist.add(info);
			break;
		case 6:
			teacherCourses.remove(6);
			adaper.updateListView(teacherCourses);
			info.dicCode = dicCode;
			info.classArray = ConstantUtil.linklist;
			biglist.add(info);
			break;
		case 7:
			teacherCourses.remove(7);
			adaper.updateListView(teacherCourses);
			info.dicCode = dicCode;
			info.classArray = ConstantUtil.linklist;
			biglist.add(info);
			break;
		case 8:
			teacherCourses.remove(8);
			adaper.updateListView(teacherCourses);
			info.dicCode = dicCode;
			info.classArray = ConstantUtil.linklist;
			biglist.add(info);
			break;
		case 9:
			teacherCourses.remove(9);
			adaper.updateListView(teacherCourses);
			info.dicCode = dicCode;
			info.classArray = ConstantUtil.linklist;
			biglist.add(info);
			break;
		case 10:
			teacherCourses.remove(10);
			adaper.updateListView(teacherCourses);
			info.dicCode = dicCode;
			info.classArray = ConstantUtil.linklist;
			biglist.add(info);
			break;
		case 11:
			teacherCourses.remove(11);
			adaper.updateListView(teacherCourses);
			info.dicCode = dicCode;
			info.classArray = ConstantUtil.linklist;
			biglist.add(info);
			break;
		case 12:
			teacherCourses.remove(12);
			adaper.updateListView(teacherCourses);
			info.dicCode = dicCode;
			info.classArray = ConstantUtil.linklist;
			biglist.add(info);
			break;
		default:
			// Codes above 12 are handled only while they are below the current size. For example,
			// with 15 rows, code 14 removes item 14 and code 15 changes nothing. RESULT_CANCELED
			// (0) and RESULT_OK (-1) also end up here and leave the state unchanged.
			if (resultCode > 12 && resultCode < teacherCourses.size()) {
				teacherCourses.remove(resultCode);
				adaper.updateListView(teacherCourses);
				info.dicCode = dicCode;
				info.classArray = ConstantUtil.linklist;
				biglist.add(info);
			}
			break;
		}
	}
}
