/*
 * Lets a user pick one of their courses, then one of that course's classes, then opens the
 * homework list for that class. On start a loading image spins and the user's courses are
 * requested. A successful, non-empty reply opens a course dialog, and tapping a row there stores
 * the course id and requests that course's classes. The classes get sort letters, are sorted and
 * are shown in a sticky-header list that the side letter bar can jump through and the search box
 * can filter. Picking a class saves its id in the preferences and starts WorkListActivity, which
 * reads the stored user, class and course ids.
 */
package com.dorderex.communicate.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.emilsjolander.components.stickylistheaders.StickyListHeadersListView;
import com.loopj.android.http.RequestParams;
import com.dorderex.communicate.CommunicateApplication;
import com.dorderex.communicate.R;
import com.dorderex.communicate.adapter.LocationClassAdapter;
import com.dorderex.communicate.adapter.TeacherAccountAdapter;
import com.dorderex.communicate.base.BaseActivity;
import com.dorderex.communicate.customview.ClearEditText;
import com.dorderex.communicate.customview.LocationCitySideBar;
import com.dorderex.communicate.domain.classes.ClassInfoData;
import com.dorderex.communicate.domain.classes.ClassPinyinComparator;
import com.dorderex.communicate.domain.user.TeacherCoursesInfo;
import com.dorderex.communicate.net.HttpApi;
import com.dorderex.communicate.net.HttpUtil;
import com.dorderex.communicate.parser.GsonParser;
import com.dorderex.communicate.utils.CharacterParser;
import com.dorderex.communicate.utils.CommonUtils;
import com.dorderex.communicate.utils.ConstantUtil;
import com.dorderex.communicate.utils.StringTool;
import com.dorderex.communicate.utils.ToastUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;

public class WorkClassActivity extends BaseActivity implements
		View.OnClickListener {

	private FrameLayout fl_schoolList;
	private StickyListHeadersListView schoolList;
	private LocationCitySideBar schoolSidrbar;
	private TextView schoolDialog;
	private ClearEditText et_inputCityName;
	private LocationClassAdapter locationClassAdapter;
	/**
	 * Message code the timer posts every second; the handler restarts the rotate animation on each
	 * one.
	 */
	protected static final int LODING_ANIMATION = 1;
	private Animation animation;
	private ImageView location_loding;
	private ImageView iv_back;
	// 课程信息tag
	private static final int LOAD_COURSESINFO_DATA = 4;
	private static final int UPDATE_COURSE_TAG = 3;
	private String schoolId;
	private LinearLayout ll_loding;
	private CharacterParser characterParser;// 中文转拼音
	private ClassPinyinComparator classPinyinComparator;
	
	/**
	 * Full class list from the last class response, sorted in place by sort letter; filterData
	 * always filters from this list, not from the adapter's current rows.
	 */
	private List<ClassInfoData.ClassInfo> classInfos;
	private Dialog accountDialog;
	private ListView accountList;
	private List<TeacherCoursesInfo> teacherCourses;
	/**
	 * Checked state by dialog row position, handed to TeacherAccountAdapter; showAccountDialog
	 * sets each position of the current course list to false before showing.
	 */
	public HashMap<Integer, Boolean> isSelected;
	/**
	 * Course code picked in the dialog; loadClassInfo sends it as courseId, so it must be set
	 * before that call.
	 */
	private String coursesId;
	private TextView tv_update;
	private static final int LOCATION_CLASS_ADDRESS_TAG = 2;
	private Timer timer = null;

	/**
	 * Created on the main thread, so the timer thread reaches the views only by posting messages
	 * here.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LODING_ANIMATION:
				// The 1000 ms duration matches the 1000 ms timer period, so each restart begins as
				// the previous turn ends and the spinner turns without a gap.
				animation.setDuration(1000);
				location_loding.startAnimation(animation);
			}
		};
	};
	@Override
	public void initView(Bundle savedInstanceState) {
		setContentView(R.layout.workclass_list);
		et_inputCityName = (ClearEditText) findViewById(R.id.et_inputCityName);
		location_loding = (ImageView) findViewById(R.id.location_loding);
		ll_loding = (LinearLayout) findViewById(R.id.ll_loding);
		fl_schoolList = (FrameLayout) findViewById(R.id.fl_schoolList);
		schoolList = (StickyListHeadersListView) findViewById(R.id.schoolList);
		schoolDialog = (TextView) findViewById(R.id.schoolDialog);
		schoolSidrbar = (LocationCitySideBar) findViewById(R.id.schoolSidrbar);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		tv_update = (TextView) findViewById(R.id.tv_update);
		schoolSidrbar.setTextView(schoolDialog);
		animation = AnimationUtils.loadAnimation(this,
				R.anim.common_loading_rotate);
		location_loding.startAnimation(animation);
		// This fires every 1000 ms from the start. It is cancelled in initSchoolData, after a
		// class list has been parsed, and in onDestroy.
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				handler.sendEmptyMessage(LODING_ANIMATION);
			}
		}, 0, 1000);
		schoolSidrbar
				.setOnTouchingLetterChangedListener(new LocationCitySideBar.OnTouchingLetterChangedListener() {

					// Only the first character of the touched letter is looked up. A result of -1
					// means no class has that letter, so the list stays put. Before the first
					// class response the adapter is null and touches are ignored.
					public void onTouchingLetterChanged(String s) {
						if (locationClassAdapter == null) {
							return;
						}
						// 该字母首次出现的位置
						int position = locationClassAdapter
								.getPositionForSection(s.charAt(0));
						if (position != -1) {
							schoolList.setSelection(position);
						}
					}

					public void onTouchUp() {

					}
				});
		et_inputCityName.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// 当输入框里面的值为空，更新为原来的列表，否则为过滤数据列表
				filterData(s.toString());
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		});
		schoolList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions come from the adapter, so after filtering they index the filtered,
				// sorted rows rather than classInfos.
				ClassInfoData.ClassInfo locationClass = (ClassInfoData.ClassInfo)locationClassAdapter
						.getItem(position);
				// The id is stored as a string; WorkListActivity later reads it back as cId for
				// its query.
				preference.saveClassId(locationClass.id+"");
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(),
						WorkListActivity.class);
				startActivity(intent);
			}
		});
		iv_back.setOnClickListener(this);
		tv_update.setOnClickListener(this);
		
	}

	@Override
	public void initData() {
		// Created before any request, since showAccountDialog fills it when the course response
		// arrives.
		isSelected = new HashMap<Integer, Boolean>();
		loadCourseInfoData();
	}
	
	/**
	 * 获取课程
	 */
	private void loadCourseInfoData() {
		// Without a network only a toast is shown; no request is made and the spinner keeps
		// running.
		if (!CommonUtils.isNetWorkConnected(getApplicationContext())) {
			ToastUtil.showShort(getApplicationContext(), "当前网络不可用");
		} else {
			// The reply comes back with tag LOAD_COURSESINFO_DATA, the only tag
			// MyTeacherAsyncHttpListener acts on.
			com.loopj.android.http.RequestParams params = new RequestParams();
			params.put("schoolId", preference.getStringSchoolId());
			params.put("userId", preference.getUserId());
			HttpUtil.post(HttpApi.getCourseByUser(), params,
					new HttpUtil.AHandler(LOAD_COURSESINFO_DATA,
							new MyTeacherAsyncHttpListener()));
		}
	}
	/**
	 * 根据输入框中的值来过滤数据并更新listView
	 * 
	 * @param filterStr
	 */
	protected void filterData(String filterStr) {
		// Until the first class response has been shown there is nothing to filter, so typing is
		// ignored.
		if (classInfos == null || locationClassAdapter == null) {
			return;
		}
		List<ClassInfoData.ClassInfo> filterDateList = new ArrayList<ClassInfoData.ClassInfo>();
		// An empty query reuses classInfos itself, so the sort below reorders the full list in
		// place.
		if (TextUtils.isEmpty(filterStr)) {
			filterDateList = classInfos;
		} else {
			filterDateList.clear();
			for (ClassInfoData.ClassInfo sortModel : classInfos) {
				String name = sortModel.cName;
				// A class passes if its name contains the query or the string getSelling returns
				// for its name starts with it; both tests are case sensitive. For example, query
				// "ma" keeps a class whose getSelling result begins with "ma", even if its name
				// has no Latin letters.
				if (name.indexOf(filterStr.toString()) != -1
						|| characterParser.getSelling(name).startsWith(
								filterStr.toString())) {
					filterDateList.add(sortModel);
				}
			}
		}
		// 根据a-z进行排序
		Collections.sort(filterDateList, classPinyinComparator);
		locationClassAdapter.updateListView(filterDateList);
	}
	/**
	 * Runs inside MyAsyncHttpListener's try block, so a null classObj or a name with empty pinyin
	 * ends in a printed stack trace and a toast, with the spinner left running.
	 */
	public void initSchoolData(ClassInfoData classInfo) {
		// The parser and comparator are set before the adapter, and filterData runs only once the
		// adapter exists, so it never finds them null.
		characterParser = CharacterParser.getInstance(); // 汉字转拼音
		classPinyinComparator = new ClassPinyinComparator();
		classInfos = classInfo.classObj;
			String[] classNames = new String[classInfos.size()];
			// Names are copied first; index i still matches classInfos because the list is not
			// sorted until the letters are set.
			for (int i = 0; i < classInfos.size(); i++) {
				classNames[i] = classInfos.get(i).cName;
			}
			// 为每个班级设置排序字母
			for (int i = 0; i < classNames.length; i++) {
				ClassInfoData.ClassInfo sSortModel = classInfos.get(i);
				// 获取班级名称拼音的第一个字母
				String pinyin = characterParser.getSelling(classNames[i])
						.substring(0, 1).toUpperCase();
				if (pinyin.matches("[A-Z]")) {
					sSortModel.setSchoolSortLetters(pinyin.toUpperCase());
				} else {
					sSortModel.setSchoolSortLetters("#");
				}
			}
			// 根据a-z进行排序源数据
			Collections.sort(classInfos, classPinyinComparator);
			locationClassAdapter = new LocationClassAdapter(mContext, classInfos);
			schoolList.setAdapter(locationClassAdapter);
			schoolList.setVisibility(View.VISIBLE);
			ll_loding.setVisibility(View.GONE);
			location_loding.clearAnimation();
			// Stops further animation messages. Cancelling an already cancelled Timer has no
			// effect, so a later reload that reaches here again does no harm.
			timer.cancel();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.tv_update:
			// A shared static flag is set before launching. The request code is not checked in
			// onActivityResult, which acts on the result code alone.
			ConstantUtil.recodeCourse = "toUpdate";
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(),
					LonelyCourseActivity.class);
			startActivityForResult(intent, UPDATE_COURSE_TAG);
			break;
		default:
			break;
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (timer != null) {
			timer.cancel();
		}
		// Messages the timer has already queued are dropped so the handler does not animate a view
		// of a destroyed activity.
		handler.removeMessages(LODING_ANIMATION);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 39 reloads the course list, which reopens the course dialog if courses
		// come back; any other code does nothing.
		switch (resultCode) {
		case 39:
			loadCourseInfoData();
			break;

		default:
			break;
		}
	}

	private void showAccountDialog() {
		// A dialog left from an earlier course response is dismissed before it is replaced, so
		// only one is showing.
		if (accountDialog != null) {
			accountDialog.dismiss();
		}
		accountDialog = new Dialog(mContext);
		accountDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The dialog can't be cancelled and its submit button is hidden, so it closes only when a
		// course row is tapped.
		accountDialog.setCancelable(false);
		View view = View.inflate(mContext,
				R.layout.addteacherinfo_account_layout, null);
		accountList = (ListView) view.findViewById(R.id.lv_account);
		TextView bt_submit = (TextView) view.findViewById(R.id.bt_submit);
		bt_submit.setVisibility(View.GONE);
		// Reads back the list that MyTeacherAsyncHttpListener just stored in the application
		// object.
		teacherCourses = CommunicateApplication.getInstance().getTeacherCourses();
		for (int i = 0; i < teacherCourses.size(); i++) {
			isSelected.put(i, false);
		}
		TeacherAccountAdapter accountAdapter = new TeacherAccountAdapter(
				mContext, teacherCourses, isSelected);
		accountList.setAdapter(accountAdapter);
		accountDialog.setContentView(view);
		accountDialog.show();
		accountList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// coursesId is saved for WorkListActivity's later query and must be set before
				// loadClassInfo, which sends it.
				coursesId = teacherCourses.get(position).dicCode;
				System.out.println("###" + coursesId);
				preference.saveCouseId(coursesId);
				loadClassInfo();
				if (accountDialog != null) {
					accountDialog.dismiss();
				}
			}
		});
	}
	private void loadClassInfo() {
		if (!CommonUtils.isNetWorkConnected(getApplicationContext())) {
			ToastUtil.showShort(getApplicationContext(), "当前网络不可用");
		} else {
			// Same parameters as the course request plus courseId; the reply arrives with tag
			// LOCATION_CLASS_ADDRESS_TAG.
			com.loopj.android.http.RequestParams params = new RequestParams();
			params.put("schoolId", preference.getStringSchoolId());
			params.put("courseId", coursesId);
			params.put("userId", preference.getUserId());
			Log.d("ppm", "@@"+params);
			HttpUtil.post(HttpApi.getClassesByCourse(), params,
					new HttpUtil.AHandler(LOCATION_CLASS_ADDRESS_TAG,
							new MyAsyncHttpListener()));
		}
	}
	/**
	 * 课程 异步响应，成功时弹出课程选择框
	 */
	public class MyTeacherAsyncHttpListener implements HttpUtil.AHandler.AsyncHttpListener {

		@Override
		public void onRequestSuccess(int statusCode, Header[] headers,
				byte[] response, int TAG) {
			switch (TAG) {
			case LOAD_COURSESINFO_DATA:
				try {
					String resoultData = StringTool.getString(response);
					Log.e("!!", "!!!" + resoultData);
					teacherCourses = GsonParser.getJsonToList(resoultData,
							TeacherCoursesInfo.class);
					CommunicateApplication.getInstance().setTeacherCourses(
							teacherCourses);
					// A null or empty course list opens no dialog, so no class request follows and
					// the loading view stays up.
					if (teacherCourses != null && teacherCourses.size() > 0) {
						showAccountDialog();
					}
				} catch (Exception e) {
					// Any parse error ends in this toast and no dialog is shown.
					ToastUtil.showShort(mContext, "解析课程集合失败!");
				}
				break;
			default:
				break;
			}
		}

		@Override
		public void onRequestFailure(int statusCode, Header[] headers,
				byte[] errorResponse, Throwable throwable) {
			ToastUtil.showShort(mContext, "TeacherManagerFragment 获取服务器数据失败!");
		}

	}
	/**
	 * 根据课程获取班级 异步响应刷新页面
	 */
	public class MyAsyncHttpListener implements HttpUtil.AHandler.AsyncHttpListener {

		@Override
		public void onRequestSuccess(int statusCode, Header[] headers,
				byte[] response, int TAG) {
			// Tags other than LOCATION_CLASS_ADDRESS_TAG fall through with nothing done.
			switch (TAG) {
			case LOCATION_CLASS_ADDRESS_TAG:
				try {
					String resoultData = StringTool.getString(response);
					System.out.println("@@@" + resoultData);
					ClassInfoData classInfo = GsonParser.getJsonToBean(
							resoultData, ClassInfoData.class);
					initSchoolData(classInfo);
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
			ToastUtil.showShort(mContext, "网络不稳定，请稍候再试!");
		}

	}
}
