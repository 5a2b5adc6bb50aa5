/*
 * Creates a class together with its public chat group. The user picks an intake year, a grade
 * level and an optional parallel class from drop-down popups, and each popup dismissal rebuilds
 * the read-only class name from those picks. A teacher is chosen from an alphabetically indexed
 * dialog. Pressing create validates the form and starts a chain run through the Handler: log out,
 * log in as the teacher, create the group on a worker thread, log back in as the school manager,
 * then post the class and group data to the server. The shared isSuccess flag lets only the first
 * pass of the login callbacks advance the chain.
 */
package com.dorderex.communicate.activity.system;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.exceptions.EaseMobException;
import com.emilsjolander.components.stickylistheaders.StickyListHeadersListView;
import com.loopj.android.http.RequestParams;
import com.dorderex.communicate.CommunicateApplication;
import com.dorderex.communicate.R;
import com.dorderex.communicate.adapter.AddClassInfoClassesAdapter;
import com.dorderex.communicate.adapter.AddClassInfoLevelAdapter;
import com.dorderex.communicate.adapter.AddClassInfoYearAdapter;
import com.dorderex.communicate.adapter.TeacherInfoAdapter;
import com.dorderex.communicate.base.BaseActivity;
import com.dorderex.communicate.customview.ClearEditText;
import com.dorderex.communicate.customview.LocationCitySideBar;
import com.dorderex.communicate.domain.ParallelClassesInfo;
import com.dorderex.communicate.domain.YearInfo;
import com.dorderex.communicate.domain.classes.ClassInfoData;
import com.dorderex.communicate.domain.classes.ClassLevelInfo;
import com.dorderex.communicate.domain.classes.ClassResponsInfo;
import com.dorderex.communicate.domain.user.LoginUserInfo;
import com.dorderex.communicate.net.HttpApi;
import com.dorderex.communicate.net.HttpUtil;
import com.dorderex.communicate.parser.GsonParser;
import com.dorderex.communicate.utils.ClassSwitch;
import com.dorderex.communicate.utils.CommonUtils;
import com.dorderex.communicate.utils.StringTool;
import com.dorderex.communicate.utils.ToastUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.Header;

/***
 * 
 *@Desc  班级的增加页面
 * 
 */
public class AddClassInfoActivity extends BaseActivity implements View.OnClickListener,PopupWindow.OnDismissListener {
	private TextView tv_year,tv_level,tv_class,teacherDialog,tv_teacherList;
	/**
	 * Read-only display of the composed class name; onDismiss writes it and the create step
	 * requires it to be non-empty.
	 */
	private TextView cet_className;
	private ClearEditText tv_classNickName,cet_summary,cet_groupName;
	/**
	 * Form values captured when create is pressed and read later by the Handler and worker thread,
	 * so they hold the validated values, with nickname and group name already defaulted to the
	 * class name.
	 */
	private String classSystemName,classNickName,summary,manager,groupName; 
	private Button bt_create;
	private ImageView iv_back;
	private List<YearInfo> yearInfos;
	private PopupWindow yearPopupWindow;
	/**
	 * Slot 0 holds the chosen year name, slot 1 the level name and slot 2 the parallel class name
	 * or null; onDismiss joins the non-null slots in that order, and create requires slots 0 and
	 * 1.
	 */
	private String [] systemClassName=new String[3];
	private List<ClassLevelInfo> classLevelInfos;
	private List<ParallelClassesInfo> classesInfos;
	/**
	 * Numeric year and level code sent to the server; both stay 0 until the year and level popups
	 * are used.
	 */
	private int createYear=0,gradename=0;
	private StickyListHeadersListView teacherList;
	private Dialog teacherListDialog = null;
	/**
	 * Teacher picked in the dialog; its credentials drive the teacher login and its id, user name
	 * and nickname fill the owner fields of the request. It stays null until a row is picked.
	 */
	private LoginUserInfo.UserObj.Teacher teacherInfo;
	private LocationCitySideBar teacherSidrbar;
	private TeacherInfoAdapter teacherInfoAdapter;
	/**
	 * Message codes for the Handler: LOGOUT_SUCCESS and LOGIN_SUCCESS advance the chain,
	 * CREATE_SUCCESS triggers the server request and CREATE_ERROR ends the attempt with a toast.
	 */
	protected final static int CREATE_SUCCESS = 0x001;
	protected static final int CREATE_ERROR = 0x002;
	protected static final int LOGOUT_SUCCESS = 0x004;
	protected static final int LOGIN_SUCCESS = 0x005;
	/**
	 * Cleared before the chain starts and set once group creation finishes or the teacher login
	 * fails; after that, login and logout callbacks send nothing, so the manager re-login cannot
	 * restart the chain.
	 */
	private boolean isSuccess; // 表名是否创建成功,防止多次登陆
	private ProgressDialog lodingDialog;
	/**
	 * Written on the worker thread after the group is created and read by the Handler when it
	 * builds the request.
	 */
	private String groupId;

	@Override
	public void initView(Bundle savedInstanceState) {
		setContentView( R.layout.addclassinfo_activity);
		tv_year=(TextView)findViewById(R.id.tv_year);
		iv_back=(ImageView)findViewById(R.id.iv_back);
		tv_level=(TextView)findViewById(R.id.tv_level);
		tv_class=(TextView)findViewById(R.id.tv_class);
		cet_className=(TextView)findViewById(R.id.cet_className);
		tv_classNickName=(ClearEditText)findViewById(R.id.tv_classNickName);
		cet_summary=(ClearEditText)findViewById(R.id.cet_summary);
		bt_create=(Button)findViewById(R.id.bt_create);
		cet_groupName=(ClearEditText)findViewById(R.id.cet_groupName);
		tv_teacherList=(TextView)findViewById(R.id.tv_teacherList);
		// The six fields and buttons route to onClick; the close icon of the teacher dialog is
		// wired there later, when the dialog is built.
		tv_class.setOnClickListener(this);
		tv_level.setOnClickListener(this);
		tv_year.setOnClickListener(this);
		iv_back.setOnClickListener(this);
		bt_create.setOnClickListener(this);
		tv_teacherList.setOnClickListener(this);
	}

	@Override
	public void initData() {
		// The pick lists are built once here; the level list comes from the application and is
		// shown as it is.
		yearInfos = initYearData();
		classLevelInfos = CommunicateApplication.getInstance().getClassLevelInfo();
		classesInfos = initClassesData();
	}
	
	/**
	 * Returns ten entries counting down from the current calendar year, e.g. for year N the first
	 * is N届 and the last (N-9)届; the numeric year is what gets sent, the name is what gets shown
	 * and joined into the class name.
	 */
	private List<YearInfo> initYearData() {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		int year = calendar.get(Calendar.YEAR);
		List<YearInfo> yearInfos = new ArrayList<YearInfo>();
		for (int i =0; i <10; i++) {
			YearInfo yearInfo = new YearInfo();
			yearInfo.year =year;
			yearInfo.yearName = year+"届";
			yearInfos.add(yearInfo);
			year--;
		}
		return yearInfos;
	}
	
	// 班级数据
	private List<ParallelClassesInfo> initClassesData() {

		// Index 0 is the entry meaning no parallel class, followed by 1班 to 10班, so a list
		// position equals its classesId.
		List<ParallelClassesInfo> classesInfos = new ArrayList<ParallelClassesInfo>();

		ParallelClassesInfo def = new ParallelClassesInfo();
		def.classesId = 0;
		def.classesName = "不填写";
		classesInfos.add(def);

		// 循环从1到10班
		for (int i = 1; i <= 10; i++) {
			ParallelClassesInfo classesInfo = new ParallelClassesInfo();
			classesInfo.classesId = i;
			classesInfo.classesName = i + "班";
			classesInfos.add(classesInfo);
		}
		return classesInfos;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.tv_year:
			showYearMenu(yearInfos); //将可以选择的年份列表传进去
			break;
		// The close icon belongs to the teacher dialog, which registers this activity as its
		// listener.
		case R.id.iv_close:
			if (teacherListDialog != null) {
				teacherListDialog.dismiss();
			}
			break;
		case R.id.tv_level:
			showClassLevelMenu(classLevelInfos); //显示班级的级别
			break;
		case R.id.tv_class:
			showClassesMenu(classesInfos); 
			break;
		case R.id.tv_teacherList:
			// Focus is turned off while the dialog is open and turned back on only when a teacher
			// row is chosen.
			tv_teacherList.setFocusable(false);
			showTeacherListDialog();
			break;
		case R.id.bt_create:
			// Year and level must both be chosen; the parallel class may be left out.
			if(systemClassName[0]==null){
				ToastUtil.showShort(mContext, "请先选择入学年份!");
				break;
			}
			if(systemClassName[1]==null){
				ToastUtil.showShort(mContext, "请先选择班级所在的年纪!");
				break;
			}
			// This is the name composed by onDismiss from the popup picks, not free text.
			classSystemName=cet_className.getText().toString().trim(); //系统名称，不要填写
			classNickName=tv_classNickName.getText().toString().trim();
			summary=cet_summary.getText().toString().trim();
			manager=tv_teacherList.getText().toString().trim(); //必须指定班主任
			groupName=cet_groupName.getText().toString().trim(); //群名称
			if(TextUtils.isEmpty(classSystemName)){
				ToastUtil.showShort(mContext, "班级名称必须填写!");
				break;
			}
			// An empty nickname or group name falls back to the class name, e.g. a blank group
			// name field gives a group titled with the composed name.
			if(TextUtils.isEmpty(classNickName)){
				classNickName=classSystemName;
			}
			if(TextUtils.isEmpty(groupName)){
				groupName=classSystemName;
			}
			// The teacher's nickname shown in this field stands for the manager; an empty field
			// means no teacher was picked.
			if(TextUtils.isEmpty(manager)){
				ToastUtil.showShort(mContext, "必须指定班主任");
				break;
			}
			if(TextUtils.isEmpty(summary)){
				ToastUtil.showShort(mContext, "班级简介必须填写!");
				break;
			}
			// The dialog cannot be cancelled, so the screen stays blocked until CREATE_ERROR, the
			// network check or the server reply dismisses it.
			lodingDialog = new ProgressDialog(mContext);
			lodingDialog.setMessage("正在创建班级群...");
			lodingDialog.setCanceledOnTouchOutside(false);
			lodingDialog.setCancelable(false);
			lodingDialog.show();
			// Resetting the flag lets the logout and teacher login callbacks advance the chain for
			// this attempt.
			isSuccess = false;
			logout();
			break;
		}
	}
	
	// 点击弹出所有老师的列表
	private void showTeacherListDialog() {
		// An earlier dialog is dismissed first so only one teacher list is on screen.
		if (teacherListDialog != null) {
			teacherListDialog.dismiss();
		}
		teacherListDialog = new Dialog(mContext);
		teacherListDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		View view = View.inflate(mContext, R.layout.addclassinfo_layout, null);
		ImageView iv_close = (ImageView) view.findViewById(R.id.iv_close);
		iv_close.setOnClickListener(this); // 关闭老师列表
		teacherListDialog.setContentView(view);
		teacherList = (StickyListHeadersListView) view.findViewById(R.id.teacherList);
		teacherDialog = (TextView) view.findViewById(R.id.teacherDialog);
		teacherSidrbar = (LocationCitySideBar) view.findViewById(R.id.teacherSidrbar);
		teacherSidrbar.setTextView(teacherDialog); //这个teacherDialog就是你点击滑动屏幕然后显示的背景变黑
		// The adapter wraps the application's teacher list; row positions index into it.
		List<LoginUserInfo.UserObj.Teacher> teacherInfos = CommunicateApplication.getInstance().getTeacherInfos();
		teacherInfoAdapter = new TeacherInfoAdapter(mContext,teacherInfos);
		teacherList.setAdapter(teacherInfoAdapter);
		teacherSidrbar.setOnTouchingLetterChangedListener(new LocationCitySideBar.OnTouchingLetterChangedListener() {
					@Override
					public void onTouchUp() {
					}
					@Override
					public void onTouchingLetterChanged(String s) {
						// Only the first character of the touched letter is used; -1 means no
						// teacher is filed under it, so the list stays where it is.
						int position = teacherInfoAdapter.getPositionForSection(s.charAt(0));
						if (position != -1) {
							teacherList.setSelection(position);
						}
					}
				});
		teacherList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
						// The picked teacher is kept for the login and request steps, and its
						// nickname goes into the field that the create check reads.
						teacherInfo = (LoginUserInfo.UserObj.Teacher) teacherInfoAdapter.getItem(position);
						String nickName = teacherInfo.nickName;
						tv_teacherList.setText(nickName);
						teacherListDialog.cancel();
						tv_teacherList.setFocusable(true); //恢复可获取焦点
					}
				});
		teacherListDialog.show();
	}

	/***
	 * 
	 *<b>Title:</b>showYearMenu(显示近十年的年份列表)
	 *@param list 将传递进去的数据参数传进去
	 */
	private void showYearMenu(List<YearInfo> list) {		
		// 不让加载多个窗口
		if (yearPopupWindow != null && yearPopupWindow.isShowing()) {
			yearPopupWindow = null;
		}
		// One PopupWindow field serves all three menus; each call builds a new window as wide as
		// the field it drops below, and outside touches close it.
		yearPopupWindow = new PopupWindow(mContext);
		View view = View.inflate(mContext,R.layout.add_classinfo_activity_year_layout, null);
		yearPopupWindow.setContentView(view);
		ListView lv_yearList = (ListView) view.findViewById(R.id.lv_yearList);
		yearPopupWindow.setFocusable(true);
		yearPopupWindow.setOutsideTouchable(true);
		yearPopupWindow.setBackgroundDrawable(new PaintDrawable(Color.WHITE));
		yearPopupWindow.setWidth(tv_year.getWidth());
		yearPopupWindow.setHeight(LayoutParams.WRAP_CONTENT); // 自适应
		// 加载年份数据
		final List<YearInfo> yearInfos = list;
		AddClassInfoYearAdapter classInfoYearAdapter = new AddClassInfoYearAdapter(mContext, yearInfos);
		lv_yearList.setAdapter(classInfoYearAdapter);
		lv_yearList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
						// Choosing a year fills slot 0 with the shown name and keeps the numeric
						// year for the request; the dismiss that follows makes onDismiss rebuild
						// the class name.
						YearInfo yearInfo = yearInfos.get(position);
						tv_year.setText(yearInfo.yearName);
						systemClassName[0]=yearInfo.yearName; //系统班级名称
						createYear=yearInfo.year; //创建的年份,传进后台的
						// 取消弹窗
						yearPopupWindow.dismiss();
					}
				});
		// onDismiss also runs when the popup closes by an outside touch with nothing picked; the
		// name is then rebuilt from unchanged slots.
		yearPopupWindow.setOnDismissListener(this);
		yearPopupWindow.showAsDropDown(tv_year);

	}
	
	/***
	 * 
	 *<b>Title:</b>showClassLevelMenu(显示班级级别)
	 *@param list
	 * 
	 */
	private void showClassLevelMenu(List<ClassLevelInfo> list) {		
		// 不让加载多个窗口
		if (yearPopupWindow != null && yearPopupWindow.isShowing()) {
			yearPopupWindow = null;
		}
		yearPopupWindow = new PopupWindow(mContext);
		View view = View.inflate(mContext,R.layout.add_classinfo_activity_year_layout, null);
		yearPopupWindow.setContentView(view);
		ListView lv_yearList = (ListView) view.findViewById(R.id.lv_yearList);
		yearPopupWindow.setFocusable(true);
		yearPopupWindow.setOutsideTouchable(true);
		yearPopupWindow.setBackgroundDrawable(new PaintDrawable(Color.WHITE));
		yearPopupWindow.setWidth(tv_level.getWidth());
		yearPopupWindow.setHeight(LayoutParams.WRAP_CONTENT); // 自适应
		// 加载班级级别数据
		final List<ClassLevelInfo> classLevelInfos = list;
		AddClassInfoLevelAdapter classInfoLevelAdapter = new AddClassInfoLevelAdapter(mContext, classLevelInfos);
		lv_yearList.setAdapter(classInfoLevelAdapter);
		lv_yearList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
						ClassLevelInfo classLevelInfo = classLevelInfos.get(position);
						tv_level.setText(classLevelInfo.dicName);
						systemClassName[1]=classLevelInfo.dicName; //系统班级名称
						// The level's dicCode must parse as an integer; Integer.valueOf throws
						// NumberFormatException otherwise.
						gradename=Integer.valueOf(classLevelInfo.dicCode);
						// 取消弹窗
						yearPopupWindow.dismiss();
					}
				});
		yearPopupWindow.setOnDismissListener(this);
		yearPopupWindow.showAsDropDown(tv_level);
	}
	
	/**
	 * 显示具体班级的数据
	 * 
	 * @param list
	 */
	private void showClassesMenu(List<ParallelClassesInfo> list) {
		if (yearPopupWindow != null && yearPopupWindow.isShowing()) {
			yearPopupWindow = null;
		}
		yearPopupWindow = new PopupWindow(mContext);
		View view = View.inflate(mContext,R.layout.add_classinfo_activity_year_layout, null);
		yearPopupWindow.setContentView(view);
		ListView lv_yearList = (ListView) view.findViewById(R.id.lv_yearList);
		yearPopupWindow.setFocusable(true);
		yearPopupWindow.setOutsideTouchable(true);
		yearPopupWindow.setBackgroundDrawable(new PaintDrawable(Color.WHITE));
		yearPopupWindow.setWidth(tv_class.getWidth());
		yearPopupWindow.setHeight(LayoutParams.WRAP_CONTENT); // 自适应
		final List<ParallelClassesInfo> classesInfos = list; // 班级级别子类
		AddClassInfoClassesAdapter addClassInfoClassesAdapter = new AddClassInfoClassesAdapter(mContext, classesInfos);
		lv_yearList.setAdapter(addClassInfoClassesAdapter);
		lv_yearList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
						ParallelClassesInfo classesInfo = classesInfos.get(position); //所有班级都在里面
						tv_class.setText(classesInfo.classesName); //显示选中的班级
						// The no-class entry clears slot 2, so the composed name then ends with
						// the level name and has no class suffix.
						if(classesInfo.classesName.equals("不填写")){
							systemClassName[2]=null; //系统班级名称
						}
						else{
							systemClassName[2]=classesInfo.classesName; //系统班级名称
						}
						// 取消弹窗
						yearPopupWindow.dismiss();
					}
				});
		yearPopupWindow.setOnDismissListener(this);
		yearPopupWindow.showAsDropDown(tv_class);
	}
	
	
	/****
	 * 
	 *<b>Title:</b>createClassesGroupInfo(创建班级群,完成后重新登陆管理员)
	 *@param className
	 *@param summary
	 *@param manager
	 * 
	 */
	private void createClassesGroupInfo(final String className,final String summary,final String manager){
		new Thread(new Runnable() {
			public void run() {
				try {
					// Runs on its own thread since the group call blocks; the group takes the
					// group name and summary and starts with no extra members.
					EMGroup emGroup= EMGroupManager.getInstance().createPublicGroup(className, summary, null, true);
					groupId=emGroup.getGroupId();
					handler.sendEmptyMessage(CREATE_SUCCESS); 
				} catch (EaseMobException e) {
					e.printStackTrace();
					Message msg = new Message();
					msg.what = CREATE_ERROR;
					msg.obj = e.getLocalizedMessage();
					handler.sendMessage(msg);
				}finally{
					// The finally block runs whether creation worked or not: it sets the flag
					// first so the following manager login sends no message, then restores the
					// manager session.
					isSuccess=true; // 表明群已经被创建
					loginUser(preference.getSchoolManagerName(),preference.getSchoolManagerPassword());
				}
			}
		}).start();
	}
	
	// 退出当前用户进入教师用户
	private void logout() {
		// Logout success moves the chain on only while isSuccess is false; a logout error ends the
		// attempt with CREATE_ERROR.
		CommunicateApplication.getInstance().logout(new EMCallBack() {
			@Override
			public void onSuccess() {
				if (!isSuccess) {
					handler.sendEmptyMessage(LOGOUT_SUCCESS);
					System.out.println("退出管理员成功!");
				}
			}
			@Override
			public void onProgress(int arg0, String arg1) {
			}
			@Override
			public void onError(int arg0, String arg1) {
				handler.sendEmptyMessage(CREATE_ERROR);
			}
		});
	}
	
	
	/**
	 * Serves both logins in the chain: while isSuccess is false, success posts LOGIN_SUCCESS to
	 * start group creation; once it is true, success sends nothing.
	 */
	private void loginUser(String userName,String passWord){
		EMChatManager.getInstance().login(userName, passWord,
				new EMCallBack() {
					@Override
					public void onSuccess() {
						if (!isSuccess) {
							handler.sendEmptyMessage(LOGIN_SUCCESS);
							System.out.println("登陆教师成功!");
						}
					}
					@Override
					public void onError(int arg0, String arg1) {
						// A failed teacher login ends the attempt, sets the flag so nothing more
						// is sent, and signs the manager back in; a failure of that manager login
						// is then passed over by this same check.
						if (!isSuccess) {
							handler.sendEmptyMessage(CREATE_ERROR);
							isSuccess = true;
							loginUser(preference.getSchoolManagerName(),preference.getSchoolManagerPassword());
						}
					}
					@Override
					public void onProgress(int arg0, String arg1) {
					}
				});
	}
	
	
	
	
	// 当popupWindow隐藏,当前事件
	@Override
	public void onDismiss() {
		// Joins the filled slots in year, level, class order, e.g. a year name, a level name and
		// 3班 give one string in that order; the last slot is skipped if it holds the no-class
		// text.
		StringBuffer stringBuffer=new StringBuffer();
		for(int x=0;x<systemClassName.length;x++){
			if(systemClassName[x]!=null){
				if(x==systemClassName.length-1&&systemClassName[x].equals("不填写")){
					continue;
				}
				else{
					stringBuffer.append(systemClassName[x]);
				}
			}
		}
		cet_className.setText(stringBuffer.toString());
		cet_className.invalidate();
	}
	
	/***********************************网络请求函数************************************************/
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case LOGIN_SUCCESS:
				ToastUtil.showShort(mContext, "正在创建班级群,请稍等...");
				// The group is created with the defaulted group name and the summary.
				createClassesGroupInfo(groupName,summary,manager);
				break;
			case LOGOUT_SUCCESS:
				// Logs in as the picked teacher, so the group is created while that teacher's
				// account is signed in.
				loginUser(teacherInfo.userName,teacherInfo.userPwd);
				break;
			case CREATE_ERROR:
				if(lodingDialog!=null){
					lodingDialog.dismiss();
				}
				ToastUtil.showShort(mContext, "创建班级群失败!");
				break;
			case CREATE_SUCCESS:
				// With no network the request is skipped and the dialog closed, although the chat
				// group was already created by this point.
				if (!CommonUtils.isNetWorkConnected(getApplicationContext())){
					if(lodingDialog!=null){
						lodingDialog.dismiss();
					}
					Toast.makeText(getApplicationContext(), R.string.network_isnot_available, Toast.LENGTH_SHORT).show();
				} 
				else {
					// The request carries both the class fields and the group fields, with groupId
					// from the worker thread and the owner fields from the picked teacher.
					RequestParams params = new RequestParams();
					params.put("cName", classSystemName); //保存班级的系统名称
					params.put("cNickName", classNickName); //班级昵称呢
					params.put("cYear", String.valueOf(createYear)); //创建年份
					params.put("description", summary);
					params.put("cGradename", String.valueOf(gradename));
					params.put("operator", "管理员");
					params.put("cTId",String.valueOf(preference.getSchoolId())); //学校ID
					params.put("tId",String.valueOf(teacherInfo.userId)); //老师的ID userid
					params.put("groupName",classSystemName); //群名称
					params.put("groupNickName", classNickName);
					params.put("description", summary);
					params.put("maxusers","200");
					params.put("ispublic",String.valueOf(true)); //群的权限一直是接受别人加入
					params.put("groupId", String.valueOf(groupId));
					params.put("ownerId",String.valueOf(teacherInfo.userId));
					params.put("ownerName", teacherInfo.userName);
					params.put("userNickName", teacherInfo.nickName);
					// The reply comes back to MyAsyncHttpListener tagged ADD_CLASSES_DATA.
					HttpUtil.post(HttpApi.addClassInfoAndGroupInfo(),params, new HttpUtil.AHandler(ADD_CLASSES_DATA,new MyAsyncHttpListener()));
				}
				break;
			}
		};
	};
	
	
	
	/**
	 * Tag matched in MyAsyncHttpListener to recognise the add-class reply.
	 */
	private static final int ADD_CLASSES_DATA = 0x003;
	/**
	 * Handles the add-class reply; the loading dialog is closed on both the success and failure
	 * paths.
	 */
	public class MyAsyncHttpListener implements HttpUtil.AHandler.AsyncHttpListener{
		@Override
		public void onRequestSuccess(int statusCode, Header[] headers,
				byte[] response, int TAG) {
			switch (TAG) {
			case ADD_CLASSES_DATA:  //增加班级的数据
				if(lodingDialog!=null){
					lodingDialog.dismiss();
				}
				try {
					// Any failure while decoding or converting the reply, including a null parsed
					// object, lands in the catch and shows the parse error toast.
					String resoultData=StringTool.getString(response);
					ClassResponsInfo classResponsInfo=GsonParser.getJsonToBean(resoultData, ClassResponsInfo.class);
					ToastUtil.showShort(mContext, classResponsInfo.msg);
					// Only status 1 counts as success: the new class is returned under the key
					// classInfo with result code 0x00011 and the screen closes; otherwise the
					// server's message toast is all the user sees.
					if(classResponsInfo.status==1){
						Intent intent=new Intent();
						ClassInfoData.ClassInfo classInfo=ClassSwitch.getClassInfo(classResponsInfo.classObj);
						intent.putExtra("classInfo", classInfo);
						setResult(0x00011, intent); // 返回增加班级的信息  ,将信息回传过去
						finish();
					}
				} catch (Exception e) {
					ToastUtil.showShort(mContext, "添加班级解析失败!");
				}
				break;
			}
		}
		@Override
		public void onRequestFailure(int statusCode, Header[] headers,
				byte[] errorResponse, Throwable throwable) {
			// The dialog field is set on every create press before the chain that reaches this
			// request begins.
			lodingDialog.dismiss();
			ToastUtil.showShort(mContext, "服务器连接失败!");
		}
	}
	
	
	
	
}
