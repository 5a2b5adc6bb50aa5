/*
 * Lets a teacher pick courses, attach classes to each and save the whole selection in one request.
 * initData posts for the course list under COURSE_SELECT_TAG; its callback binds the list and
 * makes each row open MultiselectActivity with a request code derived from the row. When that
 * screen returns, onActivityResult removes a row from teacherCourses, refreshes the adapter and
 * appends a TeacherCoursesInfo holding the clicked row's dicCode and ConstantUtil.linklist to
 * biglist. The send button serializes biglist with the school and user ids into JSON and posts it
 * under SEND_COURES_TAG; on success the screen either returns result 39 and finishes or opens
 * WorkClassActivity.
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

public class LonelyCourseActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * One progress dialog shared by both requests; an earlier one is dismissed before a new one
	 * replaces it, and the callbacks dismiss it.
	 */
	private ProgressDialog dialog;
	private ImageView iv_back;
	private ImageView iv_send;
	private ListView accountList;
	/**
	 * Rows still shown in the list; rows are removed as their classes are chosen, so later rows
	 * shift down one index after each removal.
	 */
	private List<TeacherCoursesInfo> teacherCourses;
	private AloneCourseAdapter adaper;
	/**
	 * Selections gathered so far and sent as courseArray; it is reset only when initData runs.
	 */
	private List<TeacherCoursesInfo> biglist;
	/**
	 * Set on row click and read by onActivityResult when MultiselectActivity returns, since the
	 * returned Intent is not used.
	 */
	private String dicCode;
	private int selectedPosition;
	/**
	 * The tags route the shared listener's onRequestSuccess to the list-loading branch or the save
	 * branch.
	 */
	private static final int COURSE_SELECT_TAG = 1;
	private static final int SEND_COURES_TAG = 2;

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
			 // dicType is sent only when HttpApi.isTest is set; otherwise the list request carries
			 // no parameters.
			 if(HttpApi.isTest){
				 params.put("dicType", "courses");
			 }
			HttpUtil.post(HttpApi.getCourseInfo(), params, new HttpUtil.AHandler(
					COURSE_SELECT_TAG, new MyAsyncHttpListener()));
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.iv_send:
			if (!CommonUtils.isNetWorkConnected(getApplicationContext())) {
				ToastUtil.showShort(getApplicationContext(), "当前网络不可用");
			} else {
				if (dialog != null) {
					dialog.dismiss();
				}
				dialog = new ProgressDialog(mContext);
				dialog.setCanceledOnTouchOutside(false);
				dialog.setMessage("正在加载...");
				dialog.show();
				RequestParams params = new RequestParams();
				// The body is a single JSON string in the courseInfo form field, built from a map
				// of courseArray, schoolId and userId; one selection yields a courseArray with one
				// entry carrying its dicCode and classArray.
				Map<String, Object> bigMap = new HashMap<String, Object>();
				bigMap.put("courseArray", biglist);
				bigMap.put("schoolId", preference.getStringSchoolId());
				bigMap.put("userId", preference.getUserId());
				Gson gson=new Gson();
				String paramJson=gson.toJson(bigMap);
				params.put("courseInfo", paramJson);
				System.out.println("diyige" + params);
				HttpUtil.post(HttpApi.saveCourse(), params, new HttpUtil.AHandler(
						SEND_COURES_TAG, new MyAsyncHttpListener()));
			}
			break;

		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		TeacherCoursesInfo info = new TeacherCoursesInfo();
		// Dispatches on resultCode. Codes 1 to 12, and codes above 12 that match the clicked row,
		// remove the row at that index, and 32 removes the clicked row (0 or 32). Each handled
		// code records dicCode from the last clicked row, together with
		// ConstantUtil.linklist as read at this moment. Any other code is ignored.
		switch (resultCode) {
		case 1:
			// A worked case: after row 3 is clicked and code 3 returns, index 3 is removed and old
			// row 4 becomes index 3, so clicking it next returns code 3 again.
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
		case 32:
			teacherCourses.remove(selectedPosition);
			adaper.updateListView(teacherCourses);
			info.dicCode = dicCode;
			info.classArray = ConstantUtil.linklist;
			biglist.add(info);
			break;
		default:
			if (resultCode > 12 && resultCode == selectedPosition) {
				teacherCourses.remove(resultCode);
				adaper.updateListView(teacherCourses);
				info.dicCode = dicCode;
				info.classArray = ConstantUtil.linklist;
				biglist.add(info);
			}
			break;
		}
	}

	/**
	 * 
	 * {@link #onRequestSuccess} {@link #onRequestFailure}
	 */
	public class MyAsyncHttpListener implements HttpUtil.AHandler.AsyncHttpListener {

		/**
		 * 
		 * @param statusCode
		 *            http返回状态码
		 * @param headers
		 *            请求的Header,是一个数组
		 * @param response
		 *            返回的内容,一般是JSON格式
		 * @param tag
		 *            标志符,由外面设置传入
		 */
		@Override
		public void onRequestSuccess(int statusCode, Header[] headers,
				byte[] response, int tag) {

			switch (tag) {

			// The dialog is dismissed before parsing, so it closes even when the response cannot
			// be parsed.
			case COURSE_SELECT_TAG:
				if (dialog != null) {
					dialog.dismiss();
				}
				try {
					String resoultData = StringTool.getString(response);
					System.out.println("!!!" + resoultData);
					// teacherCourses becomes the list the adapter shows and onActivityResult
					// removes from; on a parse failure the exception is only printed and the list
					// keeps no adapter or click handling.
					teacherCourses = GsonParser.getJsonToList(resoultData,
							TeacherCoursesInfo.class);
					adaper = new AloneCourseAdapter(mContext, teacherCourses);
					accountList.setAdapter(adaper);
					accountList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							// The clicked row's dicCode and index are saved before launching,
							// because onActivityResult reads them from these fields rather than
							// from the result.
							dicCode = ((TeacherCoursesInfo) adaper.getItem(position)).dicCode;
							selectedPosition = position;
							Intent intent = new Intent(mContext,
									MultiselectActivity.class);
							// Row 0 is passed as 32 rather than 0, because a code of 0 would equal
							// RESULT_CANCELED. Case 32 in onActivityResult maps it back to the
							// clicked row.
							if (position == 0) {
								intent.putExtra("position", 32);
								startActivityForResult(intent, 32);
							} else {
								intent.putExtra("position", position);
								startActivityForResult(intent, position);
							}
						}
					});
				} catch (Exception e) {
					// 课程信息解析错误
					e.printStackTrace();
				}
				break;
			case SEND_COURES_TAG:
				if (dialog != null) {
					dialog.dismiss();
				}
				try {
					String resoultData = null;
					resoultData = StringTool.getString(response);
					System.out.println("!!!" + resoultData);
					JSONObject json = new JSONObject(resoultData);
					int status_S = json.getInt("status");
					// Status 1 means saved. With recodeCourse set to "toUpdate" the screen returns
					// result 39, finishes and clears the flag, so a later save takes the other
					// branch; otherwise it opens WorkClassActivity and this screen stays open
					// beneath it.
					if (status_S == 1) {
						if(ConstantUtil.recodeCourse.equals("toUpdate")){
							ToastUtil.showShort(getApplicationContext(), "修改成功");
							Intent intent=new Intent();
							setResult(39, intent);
							finish();
							ConstantUtil.recodeCourse="";
						}else{
							ToastUtil.showShort(getApplicationContext(), "保存成功");
							Intent intent = new Intent();
							intent.setClass(getApplicationContext(), 
									WorkClassActivity.class);
							startActivity(intent);
						}

					} else {
						// 服务器返回失败
						ToastUtil.showShort(getApplicationContext(),
								"服务器加载数据异常");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				break;
			}

		}

		/**
		 * 
		 * @param statusCode
		 *            http返回状态码
		 * @param headers
		 *            请求的Header,是一个数组
		 * @param response
		 *            返回的内容,一般是JSON格式
		 * @param throwable
		 *            异常信息
		 */
		@Override
		public void onRequestFailure(int statusCode, Header[] headers,
				byte[] response, Throwable throwable) {
			// Any transport failure, for either tag, shows the same toast and closes the dialog;
			// biglist is kept, so pressing send again resends the same selections.
			ToastUtil.showShort(mContext, "网络不稳定，请稍候再试!");
			if (dialog != null) {
				dialog.dismiss();
			}
		}

	}

}
