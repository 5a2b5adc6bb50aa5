/*
 * Shows the school's teachers in a list grouped under pinyin initials, with a letter side bar, a
 * search box, pull-to-refresh and a header button that opens the add-teacher screen. initView
 * builds the views, takes the teacher list from the hosting SchoolManagerActivity and starts a
 * spinner that a Timer re-triggers every second through the handler. initData then stops the
 * spinner, fills the adapter and requests the course dictionary. One teachers list is shared by
 * the adapter, the search filter, the refresh reply and the activity-result handler. After each
 * edit to it, sort letters are rebuilt, the list is re-sorted and handed back to the adapter.
 */
package com.dorderex.communicate.fragment.schoolmanager;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMChatManager;
import com.emilsjolander.components.stickylistheaders.StickyListHeadersListView;
import com.loopj.android.http.RequestParams;
import com.dorderex.communicate.CommunicateApplication;
import com.dorderex.communicate.R;
import com.dorderex.communicate.activity.system.AddTeacherInfoActivity;
import com.dorderex.communicate.activity.system.SchoolManagerActivity;
import com.dorderex.communicate.activity.system.TeacherInfoActivity;
import com.dorderex.communicate.adapter.TeacherInfoAdapter;
import com.dorderex.communicate.base.BaseFragment;
import com.dorderex.communicate.customview.ClearEditText;
import com.dorderex.communicate.customview.LocationCitySideBar;
import com.dorderex.communicate.domain.message.FindFriendResponsInfo;
import com.dorderex.communicate.domain.user.LoginUserInfo;
import com.dorderex.communicate.domain.user.TeacherCoursesInfo;
import com.dorderex.communicate.domain.user.TeacherPinyinComparator;
import com.dorderex.communicate.fragment.FindPersonFragment;
import com.dorderex.communicate.net.HttpApi;
import com.dorderex.communicate.net.HttpUtil;
import com.dorderex.communicate.parser.GsonParser;
import com.dorderex.communicate.utils.CharacterParser;
import com.dorderex.communicate.utils.CommonUtils;
import com.dorderex.communicate.utils.Logger;
import com.dorderex.communicate.utils.StringTool;
import com.dorderex.communicate.utils.SystemTeacherSwitch;
import com.dorderex.communicate.utils.ToastUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;

/**
 * @Description:教师管理
 */
public class TeacherManagerFragment extends BaseFragment implements View.OnClickListener,AdapterView.OnItemClickListener {

	private FrameLayout fl_loding;
	private StickyListHeadersListView teacherList;
	private ClearEditText et_inputTeacherName;
	private TeacherInfoAdapter teacherInfoAdapter;
	/**
	 * LOAD_CONTACTS_DATA (5) and LOAD_COURSESINFO_DATA (4) are passed to HttpUtil.AHandler and
	 * come back as the TAG in MyAsyncHttpListener; the others are what the handler switches on.
	 */
	protected static final int LOAD_CONTACTS_DATA = 5;
	protected static final int LODING_SUCCESS = 1;
	protected static final int LODING_ANIMATION = 2;
	
	private Button bt_register;
	
	private TextView tv_hint;
	private boolean isEmpty=true;
	
	
	private Timer timer;
	
	private CharacterParser characterParser;
	private TeacherPinyinComparator userInfoPinyinComparator;
	/**
	 * Course dictionary parsed from the tag 4 reply and also pushed to CommunicateApplication.
	 */
	private List<TeacherCoursesInfo> teacherCourses;
	
	private FrameLayout fl_teacherList;
	private ImageView location_loding;
	
	private Animation animation;
	
	private TextView teacherDialog;
	private LocationCitySideBar teacherSidrbar;
	
	/**
	 * The list every part of this screen works on; null when the host activity has no user object,
	 * then replaced by an empty list in initTeacherData.
	 */
	private List<LoginUserInfo.UserObj.Teacher> teachers;
	
	private SwipeRefreshLayout swipe_layout;
	 protected static final int STOP_REFRESH = 6;
	 
	 
	 
	 
	 /**
	  * REQUESTCODE opens the add screen and UPDATE_TEACHERINFO the detail screen, but
	  * onActivityResult tells outcomes apart only by resultCode.
	  */
	 private static final int REQUESTCODE=1;
	 private  static final int LOAD_COURSESINFO_DATA=4;
	 private static final int UPDATE_TEACHERINFO=3;
	 /**
	  * userId of the teacher last opened from the list; stays "-1" until a row is clicked.
	  */
	 private String tempTeacherId="-1";
	 /**处理加载动画和刷新状态*/
	 private Handler handler=new Handler(){
		
		

		@Override
		public void handleMessage(Message msg) {
			// Runs on the thread that created the handler, so the Timer thread reaches the views
			// only by posting LODING_ANIMATION here.
			switch (msg.what) {
				case LODING_SUCCESS:
					/**清除动画View*/
					location_loding.clearAnimation();
					/**停止任务*/
					timer.cancel();
					/**显示成功*/
					fl_loding.setVisibility(View.GONE);
					fl_teacherList.setVisibility(View.VISIBLE);
					initTeacherData();
					break;
				// Restarting the one-second rotation on every one-second timer tick keeps the
				// spinner turning while loading.
				case LODING_ANIMATION://加载动画
					animation.setDuration(1000);
					location_loding.startAnimation(animation);
					break;
				case STOP_REFRESH://取消刷新效果
					if(swipe_layout!=null){
						swipe_layout.setRefreshing(false);
					}
					break;
				default:
					break;
			}
		
			
		
		}
	};
	
	@Override
	public View initView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.teacher_manager_fragment, null);
		fl_loding=(FrameLayout)view.findViewById(R.id.fl_loding);
		teacherList=(StickyListHeadersListView)view.findViewById(R.id.teacherList);
		tv_hint=(TextView)view.findViewById(R.id.tv_hint);
		et_inputTeacherName=(ClearEditText)view.findViewById(R.id.et_inputTeacherName);
		fl_teacherList=(FrameLayout)view.findViewById(R.id.fl_teacherList);
		/**加载中的view对象*/
		location_loding=(ImageView)view.findViewById(R.id.location_loding);
		/**字母提示视图*/
		teacherDialog=(TextView)view.findViewById(R.id.teacherDialog);
		/**字母索引条*/
		teacherSidrbar=(LocationCitySideBar)view.findViewById(R.id.teacherSidrbar);
		teacherSidrbar.setTextView(teacherDialog);
		swipe_layout=(SwipeRefreshLayout)view.findViewById(R.id.swipe_layout);
		swipe_layout.setColorSchemeResources(android.R.color.holo_blue_bright, 
                android.R.color.holo_green_light, 
                android.R.color.holo_orange_light, 
                android.R.color.holo_red_light);
		/**加载动画*/
		animation=AnimationUtils.loadAnimation(mContext,R.anim.common_loading_rotate);
		// The cast requires the host to be SchoolManagerActivity; without a user object teachers
		// stays null here.
		LoginUserInfo.UserObj userObj= ((SchoolManagerActivity)getActivity()).userObj;
		if(userObj!=null){
			teachers= userObj.teacherList;
		}
		// The timer fires at delay 0 and then every 1000 ms until initData cancels it, so initData
		// needs initView to have run first.
		location_loding.startAnimation(animation);
		 timer = new Timer();
			/**间隔1秒启动一次*/
			timer.schedule(new TimerTask()
			{
				@Override
				public void run()
				{
					 handler.sendEmptyMessage(LODING_ANIMATION);
				}
			}, 0, 1000);
		 teacherSidrbar.setOnTouchingLetterChangedListener(new LocationCitySideBar.OnTouchingLetterChangedListener()
		    {
				@Override
				public void onTouchingLetterChanged(String s)
				{
					// Uses the adapter made in initTeacherData; -1 means no teacher has that
					// letter, and the list then stays where it is.
					int position = teacherInfoAdapter.getPositionForSection(s.charAt(0));
					if (position != -1)
					{
						teacherList.setSelection(position);
					}
				}

				@Override
				public void onTouchUp()
				{
					
				}
			});
		 /**搜索框输入数据之后展示显示的数据*/
		 et_inputTeacherName.addTextChangedListener(new TextWatcher()
		    {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after)
			{

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count)
			{
				// Filters on every keystroke; filterData needs characterParser, the comparator and
				// the adapter, all created in initTeacherData.
				filterData(s.toString());
			}

			@Override
			public void afterTextChanged(Editable s)
			{

			}
		});
		 /**
		     *设置刷新接口
		     */
	    swipe_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {//刷新列表
			@Override
			public void onRefresh() {
				if(!CommonUtils.isNetWorkConnected(getActivity())){
					ToastUtil.showShort(getActivity(), "当前网络不可用");
					/**取消刷新效果*/
					swipe_layout.setRefreshing(false);
				}else{
					// Asks for all teachers of the current school; the reply arrives tagged
					// LOAD_CONTACTS_DATA.
					RequestParams params=new RequestParams();
					params.put("schoolId",String.valueOf(preference.getSchoolId()));
					params.put("isTeacher","true");
					params.put("userName","0");
					HttpUtil.post(HttpApi.queryUserInfo(),params,new HttpUtil.AHandler(LOAD_CONTACTS_DATA, new MyAsyncHttpListener()));
					// Queued 5 seconds ahead so the spinner stops even if no reply ever arrives; a
					// reply that comes sooner stops it too.
					Message msg=new Message();
					msg.what=STOP_REFRESH;
					handler.sendMessageDelayed(msg, 5000);
				}
			}});
		 teacherList.setOnItemClickListener(this);
		return view;
	}
	/**
	 * 更新界面显示数据
	 * @param filterStr
	 */
	protected void filterData(String filterStr)
	  {	
		  List<LoginUserInfo.UserObj.Teacher>filterDateList=new ArrayList<LoginUserInfo.UserObj.Teacher>();
		  // An empty query shows the full list: filterDateList then is the teachers list itself,
		  // so the sort below reorders teachers in place.
		  if(TextUtils.isEmpty(filterStr)){
			  filterDateList=teachers;
		  }else{
			  filterDateList.clear();
			  for(LoginUserInfo.UserObj.Teacher sortModel:teachers){
				  String name=sortModel.nickName;
				  // A teacher matches if the query appears anywhere in the nickname or is a prefix
				  // of the nickname's pinyin, so typing the start of the spelling finds a teacher
				  // without typing the name itself.
				  if(name.indexOf(filterStr.toString())!=-1||characterParser.getSelling(name).startsWith(filterStr.toString())){
					  filterDateList.add(sortModel);
				  }	
			}
		  }
		/** 根据a-z进行排序*/
		Collections.sort(filterDateList,userInfoPinyinComparator);
		teacherInfoAdapter.setList(filterDateList);	
	}
	/**
	 * Creates the parser, comparator and adapter that filterData, the side bar and the result
	 * handlers rely on, so it must run before any of them.
	 */
	protected void initTeacherData() {
		characterParser=CharacterParser.getInstance();
		userInfoPinyinComparator=new TeacherPinyinComparator();
		if(teachers==null){
			teachers=new ArrayList<LoginUserInfo.UserObj.Teacher>();
		}else{
			initTeacherAdapterDataInfo(teachers);	
			
		}
		// The header holding the register button is added before setAdapter and shows as a row
		// ahead of the teacher rows.
		View listHeaderView=View.inflate(mContext, R.layout.teacher_manager_list_header, null);
		bt_register=(Button)listHeaderView.findViewById(R.id.bt_register);
		teacherList.addHeaderView(listHeaderView);
		bt_register.setOnClickListener(this);
		teacherInfoAdapter=new TeacherInfoAdapter(mContext,teachers); 
		teacherList.setAdapter(teacherInfoAdapter);	
		
	}
	/**
	 * Gives each teacher a sort letter from the first character of its nickname's pinyin, sorts
	 * the given list in place and publishes it to CommunicateApplication.
	 */
	private void initTeacherAdapterDataInfo(List<LoginUserInfo.UserObj.Teacher>teachers){
		String[] teacherNames=new String[teachers.size()];
		for (int i=0;i<teachers.size();i++) {
			teacherNames[i]=teachers.get(i).nickName;
		}
		for (int i = 0; i < teacherNames.length; i++) {
			LoginUserInfo.UserObj.Teacher userInfo =teachers.get(i);
			String pinyin = characterParser.getSelling(teacherNames[i]);
			// Needs a non-empty pinyin, since substring(0, 1) throws on an empty string.
			String sortString =pinyin.substring(0, 1).toUpperCase();
			// For example, pinyin starting with "l" gives "L", while a digit or other symbol gives
			// "#".
			if(sortString.matches("[A-Z]")){
				userInfo.setTeacherSortLetters(sortString.toUpperCase());
			}else{
				userInfo.setTeacherSortLetters("#");
			}
		}
		
		/**根据ascii码来排序*/
		Collections.sort(teachers,new Comparator<LoginUserInfo.UserObj.Teacher>(){
			@Override
			public int compare(LoginUserInfo.UserObj.Teacher lhs,
					LoginUserInfo.UserObj.Teacher rhs) {
				return lhs.userName.compareTo(rhs.userName);
			}
		});
		/**根据A-Z进行排序*/
		Collections.sort(teachers,userInfoPinyinComparator);
		CommunicateApplication.getInstance().setTeacherInfos(teachers);
	}
	/**
	 * One listener class serves both requests; the TAG given to HttpUtil.AHandler picks the
	 * branch.
	 */
	public class MyAsyncHttpListener implements HttpUtil.AHandler.AsyncHttpListener{

		@Override
		public void onRequestSuccess(int statusCode, Header[] headers,
				byte[] response, int TAG) {
			switch (TAG) {
			// Tag 4 is LOAD_COURSESINFO_DATA; when parsing throws, teacherCourses keeps its old
			// value and only a toast is shown.
			case 4://加载课程数据
				try {
					String resoultData=StringTool.getString(response);
					teacherCourses=GsonParser.getJsonToList(resoultData, TeacherCoursesInfo.class);
					/**设置到全局中*/
					CommunicateApplication.getInstance().setTeacherCourses(teacherCourses);
				} catch (Exception e) {
					ToastUtil.showShort(mContext,"解析课程集合失败!");
				}
				
				break;
			case LOAD_CONTACTS_DATA://获取老师列表
				if(swipe_layout!=null){
					swipe_layout.setRefreshing(false);
				}
				try {
			    	 String resoultData = StringTool.getString(response);
			    	 FindFriendResponsInfo findFriendResponsInfo=GsonParser.getJsonToBean(resoultData, FindFriendResponsInfo.class);
			    	 // Only status 1 changes the list; any other status leaves teachers as it was.
			    	 // On status 1, teachers is cleared and refilled rather than replaced.
			    	 if(findFriendResponsInfo.status==1){
			    		  teachers.clear();
			    		 List<FindFriendResponsInfo.PersonInfo>userObjList=findFriendResponsInfo.userObj;
			    		 for (int i = 0; i < userObjList.size(); i++) {
			    			 FindFriendResponsInfo.PersonInfo personInfo=userObjList.get(i);
							    /**排除自身*/
					    		String currentUser=EMChatManager.getInstance().getCurrentUser();
								// Any entry whose userName equals the current chat user is left
								// out of the refreshed list.
								if(!personInfo.userName.equals(currentUser)){
									LoginUserInfo.UserObj.Teacher teacher= SystemTeacherSwitch.getUserInfo(personInfo);
							    	teachers.add(teacher);
								}
							}
			    		 /**生成排序字母并排序*/
			    		 initTeacherAdapterDataInfo(teachers);
			    		// With no adapter yet, one is created and attached here; otherwise the
			    		// re-sorted list is handed to the existing one.
			    		if (teacherInfoAdapter != null) {
							teacherInfoAdapter.setList(teachers);
						} else {
							teacherInfoAdapter = new TeacherInfoAdapter(mContext, teachers);
							teacherList.setAdapter(teacherInfoAdapter);
						}
			    	 }
				} catch (Exception e) {
					if(swipe_layout!=null){
						swipe_layout.setRefreshing(false);
					}
					Logger.e(FindPersonFragment.class, "解析服务器找好友的失败!");
				}
				break;
			default:
				break;
			}
		
		}

		@Override
		public void onRequestFailure(int statusCode, Header[] headers,
				byte[] errorResponse, Throwable throwable) {
			if(swipe_layout!=null){
				swipe_layout.setRefreshing(false);
			}
			ToastUtil.showShort(mContext,"当前手机网络不稳定,请稍后重试!");	
		}
		
	}
	/**
	 * Does what the LODING_SUCCESS message does, then requests the course dictionary; it uses the
	 * timer, spinner view and layouts made in initView.
	 */
	@Override
	public void initData(Bundle savedInstanceState) {
		/**清除动画View*/
		location_loding.clearAnimation();
		/**停止任务*/
		timer.cancel();
		/**显示成功*/
		fl_loding.setVisibility(View.GONE);
		fl_teacherList.setVisibility(View.VISIBLE);
		/**初始化老师数据*/
		initTeacherData();
		loadCourseInfoData();
	}
	private void loadCourseInfoData() {
		// Without a network only a toast is shown and no course list is loaded; with one, the
		// reply arrives tagged 4.
		if (!CommonUtils.isNetWorkConnected(getActivity())) {
			Toast.makeText(getActivity(),R.string.network_isnot_available,Toast.LENGTH_SHORT).show();
		} else {
			RequestParams params=new RequestParams();
			params.put("dicType","courses");
			HttpUtil.post(HttpApi.getCourseInfo(),params,new HttpUtil.AHandler(LOAD_COURSESINFO_DATA, new MyAsyncHttpListener()));
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// This button sits in the list header added by initTeacherData.
		case R.id.bt_register://注册教师
			Intent intent=new Intent(mContext,AddTeacherInfoActivity.class);
			startActivityForResult(intent, REQUESTCODE);	
			break;
		default:
			break;
		}	
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		System.out.println("teacher:" + resultCode);
		// The branch is chosen by resultCode alone, so it runs for whichever request returns that
		// code.
		switch (resultCode) {
		case 12:/**添加教师resultCode*/
			// Code 12 appends the returned teacher, rebuilds sort letters and order, and refreshes
			// the adapter.
			if(data!=null){
				LoginUserInfo.UserObj.Teacher teacher=(LoginUserInfo.UserObj.Teacher) data.getSerializableExtra("userInfo");
				teachers.add(teacher);
				initTeacherAdapterDataInfo(teachers);
				teacherInfoAdapter.setList(teachers);
			}	
			break;
		// Code 19 replaces by userId: every entry with the returned userId is removed, then the
		// new object is appended and the list re-sorted. For example, [A id 7, B id 9] with a
		// returned id 9 becomes [A, new B] before sorting.
		case 19:/**修改教师信息*/
			LoginUserInfo.UserObj.Teacher updateNewTeacher=(LoginUserInfo.UserObj.Teacher) data.getSerializableExtra("teacher");
			if(updateNewTeacher!=null){
				try {
					Iterator<LoginUserInfo.UserObj.Teacher> iteratorUpdate=teachers.iterator();
					while (iteratorUpdate.hasNext()) {
						 LoginUserInfo.UserObj.Teacher tempTeacher= iteratorUpdate.next();
						 if(tempTeacher.userId.equals(updateNewTeacher.userId)){
							 iteratorUpdate.remove();
						 }
					}
					teachers.add(updateNewTeacher);
					initTeacherAdapterDataInfo(teachers);
					teacherInfoAdapter.setList(teachers);
				} catch (Exception e) {	}
			}	
			break;
		// Code 20 removes every entry whose userId matches the returned teacher, then re-sorts and
		// refreshes the adapter.
		case 20:/**删除教师*/
		   LoginUserInfo.UserObj.Teacher deleteNewTeacher=(LoginUserInfo.UserObj.Teacher) data.getSerializableExtra("teacher");
			if(deleteNewTeacher!=null){
					Iterator<LoginUserInfo.UserObj.Teacher> iterator=teachers.iterator();
					while (iterator.hasNext()) {
						 LoginUserInfo.UserObj.Teacher tempTeacher= iterator.next();
						 if(tempTeacher.userId.equals(deleteNewTeacher.userId)){
							 iterator.remove();
						 }
					}
					initTeacherAdapterDataInfo(teachers);
					teacherInfoAdapter.setList(teachers);
			}	
			break;
		default:
			break;
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The row id, not the position, is used as the index into teachers. The adapter's item ids
		// must therefore be indexes into this list, or the wrong teacher opens. The header row has
		// id -1 and opens nothing.
		if(id<0){
			return;
		}
		LoginUserInfo.UserObj.Teacher teacher=teachers.get((int)id);
		Intent intent=new Intent(mContext,TeacherInfoActivity.class);
		intent.putExtra("teacherInfo",teacher);
		/**获取老师的id*/
		tempTeacherId=teacher.userId;
		System.out.println("tempTeacherId" + tempTeacherId);
		// The outcome is matched in onActivityResult only by resultCode, for example 19 to replace
		// or 20 to remove this teacher.
		startActivityForResult(intent, UPDATE_TEACHERINFO);	
	}
}
