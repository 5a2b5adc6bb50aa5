/*
 * Shows one teacher's profile, taken from the launching Intent, and lets the operator change its
 * avatar, sex and taught courses, open the nickname and QR screens, or delete the teacher. Each
 * edit is a form post through HttpUtil tagged with an int constant; MyAsyncHttpListener routes the
 * reply by that tag, replaces the shared teacher field from the server's user object, and forwards
 * some outcomes to the handler. A new avatar goes through CropHelper: the cropped image is shown,
 * any object this screen uploaded earlier is deleted from the OSS bucket, the new file is
 * uploaded, and the handler then posts its address to the server on the main thread. Deleting
 * needs the group-owner reply requested in initData, because groupInfoData stays null until it
 * arrives.
 */
package com.dorderex.communicate.activity.system;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.oss.OSSService;
import com.alibaba.sdk.android.oss.OSSServiceProvider;
import com.alibaba.sdk.android.oss.callback.DeleteCallback;
import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.alibaba.sdk.android.oss.model.AccessControlList;
import com.alibaba.sdk.android.oss.model.ClientConfiguration;
import com.alibaba.sdk.android.oss.model.OSSException;
import com.alibaba.sdk.android.oss.model.TokenGenerator;
import com.alibaba.sdk.android.oss.storage.OSSBucket;
import com.alibaba.sdk.android.oss.storage.OSSFile;
import com.alibaba.sdk.android.oss.util.OSSToolKit;
import com.easemob.chat.EMChatManager;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.dorderex.communicate.CommunicateApplication;
import com.dorderex.communicate.R;
import com.dorderex.communicate.adapter.TeacherAccountAdapter;
import com.dorderex.communicate.base.BaseActivity;
import com.dorderex.communicate.domain.ServerMessage;
import com.dorderex.communicate.domain.group.GroupInfoData;
import com.dorderex.communicate.domain.user.LoginUserInfo;
import com.dorderex.communicate.domain.user.TeacherCoursesInfo;
import com.dorderex.communicate.lib.hybridsquad.CropHandler;
import com.dorderex.communicate.lib.hybridsquad.CropHelper;
import com.dorderex.communicate.lib.hybridsquad.CropParams;
import com.dorderex.communicate.net.HttpApi;
import com.dorderex.communicate.net.HttpUtil;
import com.dorderex.communicate.parser.GsonParser;
import com.dorderex.communicate.utils.CircleTransform;
import com.dorderex.communicate.utils.CommonUtils;
import com.dorderex.communicate.utils.Logger;
import com.dorderex.communicate.utils.RoundBitmapUtil;
import com.dorderex.communicate.utils.StringTool;
import com.dorderex.communicate.utils.TeacherSwitch;
import com.dorderex.communicate.utils.ToastUtil;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

/** 教师信息 */
@SuppressLint("NewApi")
@TargetApi(9)
public class TeacherInfoActivity extends BaseActivity implements CropHandler,View.OnClickListener {
	private ImageView iv_delete,iv_back;
	private RelativeLayout rl_dimensionCode,rl_nickName,rl_header,rl_account;
	/**
	 * Maps each course list position to its checked state. It is shared with
	 * TeacherAccountAdapter, reset to false for every course each time the course dialog opens,
	 * and read by the submit button.
	 */
	public HashMap<Integer, Boolean> isSelected;
	private Dialog accountDialog;
	private ListView accountList;
	private File imageFile;
	private ImageView iv_imagePic;
	/**
	 * Scratch string that initData reuses for each label value in turn.
	 */
	private String teacherInfoString;
	private TextView tv_userName,tv_nickName,tv_schoolName,tv_account;
	private Dialog alertDialog;
	/**
	 * Course names collected on submit, kept index-aligned with currentAccountId.
	 */
	private List<String> currentAccount;
	private RelativeLayout rl_sex;
	private Dialog sexDialog;
	/**
	 * Parsed sex value; initData uses 0 when the stored text is missing or not a number.
	 */
	private Integer formatSex;
	private TextView tv_sex;
	private RelativeLayout rl_schoolName;
	private RelativeLayout rl_userName;
	/**
	 * The part of the user name shown in tv_userName.
	 */
	private String suffix;
	/**
	 * The profile being shown and edited. It is replaced by successful server replies and by the
	 * nickname screen's result, and it is handed back to the caller on exit.
	 */
	private LoginUserInfo.UserObj.Teacher teacher;
	/** 查询选中的个数 */
	private int accountCount = 0;
	/**
	 * Application-wide course list read when the course dialog opens; its positions are the keys
	 * of isSelected.
	 */
	private List<TeacherCoursesInfo> teacherCourses;
	/** 修改教师昵称的请求码 */
	private static final int ALERT_TEACHER_NICKNAME = 1;
	/** 修改教师性别成功 */
	private static final int UPDATE_TEACHER_NICKNAME_SUCCESS = 3;
	/** 修改教师性别 */
	private static final int UPDATE_TEACHER_SEX_DATA = 2;
	/** 删除教师 */
	private static final int DELETE_TEACHER_DATA = 4;
	/** 删除成功 */
	private static final int DELETE_SUCCESS = 5;
	/**修改教师课程*/
	private static final int UPDATE_TEACHER_COURSES_DATA = 6;
	/**
	 * Handler message sent after the server accepts a course change; it is only logged.
	 */
	private static final int UPDATE_TEACHER_COURSES_SUCCESS = 7;
	/**
	 * Course codes collected on submit, in the same order as currentAccount.
	 */
	private List<String> currentAccountId;
	/**
	 * Comma-joined course codes sent as "coursesId".
	 */
	private String coursesId;
	/**
	 * One progress dialog field shared by every request. Each new request overwrites it, and the
	 * listener dismisses whichever dialog is current.
	 */
	private ProgressDialog dialog;
	/**修改图片地址*/
	private static final int UPDATE_PICADDR_TAG = 11;
	/**
	 * Built in the OSS upload callback and posted later by handler case 0.
	 */
	private RequestParams params_pic;
	/**
	 * Public address of the last avatar uploaded from this screen. It stays null until the first
	 * upload, and onPhotoCropped uses it to delete that object before uploading the next one.
	 */
	private String url;
	/**加载群组数据标识*/
	private static final int LOAD_GROUP_OWNER_DATA = 12;
	/**
	 * Stays null until the owner query reply is parsed; the delete action waits on it.
	 */
	private GroupInfoData groupInfoData;
	/**
	 * Assigned in onPhotoCropped before resumableUpload builds its OSSFile from it.
	 */
	private OSSBucket bucket;
	/**
	 * Request parameters, rebuilt for each request.
	 */
	private RequestParams params;
	/**
	 * Today's date as yyyyMMdd, set in initData.
	 */
	private String changeDate;
	/**
	 * Static service shared across instances; initView configures it on each creation.
	 */
	public static OSSService ossService = OSSServiceProvider.getService();
	/**
	 * Index 0 opens the gallery and index 1 the camera, matching the which checks in createDialog.
	 */
	final String[] mItems = { "从相册选择", "拍照" };
	/**
	 * Sample size chosen by load; it keeps its previous value when neither image side exceeds
	 * twice the screen.
	 */
	private int rate = 0;
	/**
	 * Its uri is both the camera output target and the file that onPhotoCropped decodes.
	 */
	CropParams mCropParams = new CropParams();
	/**
	 * Reused Intent field for launches and for results.
	 */
	private Intent intent;
	private static final int REQUEST_CODE_IMAGE_CAPTURE = 9;
	private static final int REQUEST_CODE_IMAGE_PICK = 10;
	/**
	 * Sets the layout, configures the OSS service (request signing, region host, clock,
	 * public-read default, timeouts, connection pool), binds the views with this activity as their
	 * click listener, and creates the empty selection collections that later dialogs fill.
	 */
	@Override
	@SuppressLint("NewApi")
	@TargetApi(9)
	public void initView(Bundle savedInstanceState) {
		setContentView(R.layout.teacherinfo_activity);
		// permitAll turns off StrictMode's main-thread checks, so blocking disk or network calls
		// on this thread are not flagged.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
		
		ossService.setApplicationContext(mContext);
		ossService.setGlobalDefaultTokenGenerator(new TokenGenerator(){

			@Override
			public String generateToken(String httpMethod, String md5,
					                      String type, String date, String ossHeaders, String resource) {
				// The string to sign is method, MD5, content type and date, each followed by a
				// newline, then the OSS headers and the resource joined with no separator.
				String content = httpMethod + "\n" + md5 + "\n" + type + "\n" + date + 
						"\n" + ossHeaders + resource;
				return OSSToolKit.generateToken("YOUR_ACCESS_KEY_ID", "YOUR_ACCESS_KEY_SECRET", content);	
			}
		});
		ossService.setGlobalDefaultHostId("oss-cn-hangzhou.aliyuncs.com");
		// The service's reference time is the device clock in epoch seconds.
		ossService.setCustomStandardTimeWithEpochSec(System.currentTimeMillis()/1000);
		// Uploaded objects default to public-read, so the plain address built after an upload can
		// be loaded directly.
		ossService.setGlobalDefaultACL(AccessControlList.PUBLIC_READ);
		
		ClientConfiguration conf = new ClientConfiguration();
		conf.setConnectTimeout(15 * 1000); // 连接超时，15秒
		conf.setSocketTimeout(15 * 1000); // socket超时，15秒
		conf.setMaxConnections(50); // 最大的连接数
		ossService.setClientConfiguration(conf); // 设置网络conf
		 
		rl_header = (RelativeLayout) findViewById(R.id.rl_header);
		rl_nickName = (RelativeLayout) findViewById(R.id.rl_nickName);
		rl_dimensionCode = (RelativeLayout) findViewById(R.id.rl_dimensionCode);
		rl_userName =(RelativeLayout) findViewById(R.id.rl_userName);
		rl_sex = (RelativeLayout) findViewById(R.id.rl_sex);
		rl_schoolName = (RelativeLayout) findViewById(R.id.rl_schoolName);
		rl_account= (RelativeLayout) findViewById(R.id.rl_account);
		iv_delete = (ImageView) findViewById(R.id.iv_delete);
		iv_back= (ImageView) findViewById(R.id.iv_back);
		tv_nickName = (TextView) findViewById(R.id.tv_nickName);;
		tv_sex=(TextView) findViewById(R.id.tv_sex);
		tv_schoolName = (TextView) findViewById(R.id.tv_schoolName);
		tv_userName = (TextView) findViewById(R.id.tv_userName);
		tv_account=(TextView) findViewById(R.id.tv_account);
		
		iv_imagePic=(ImageView) findViewById(R.id.iv_imagePic);
		rl_header.setOnClickListener(this);
		rl_nickName.setOnClickListener(this);
		rl_dimensionCode.setOnClickListener(this);
		rl_sex.setOnClickListener(this);
		rl_schoolName.setOnClickListener(this);
		rl_account.setOnClickListener(this);
		iv_delete.setOnClickListener(this);
		iv_back.setOnClickListener(this);
		isSelected = new HashMap<Integer, Boolean>();
		currentAccount = new ArrayList<String>();
		currentAccountId = new ArrayList<String>();
	}

	/**
	 * Takes the teacher from the "teacherInfo" extra, or else from "managerInfo"; one of them must
	 * be present, since every step below reads teacher.
	 */
	@Override
	public void initData() {
		if(getIntent().getSerializableExtra("teacherInfo")!=null){
			teacher = (LoginUserInfo.UserObj.Teacher) getIntent().getSerializableExtra("teacherInfo");
		}else if(getIntent().getSerializableExtra("managerInfo")!=null){
			teacher = (LoginUserInfo.UserObj.Teacher) getIntent().getSerializableExtra("managerInfo");
		}
	 
	   // Loads the avatar cropped to a circle, with gfh shown while loading and on error.
	   Picasso.with(this).load(teacher.picAddr)
		 .placeholder(R.drawable.gfh)
		 .error(R.drawable.gfh)
		 .transform(new CircleTransform())
		 .into(iv_imagePic);
		 
	   Date today = new Date();// 定义当前时间
	   SimpleDateFormat formatDate = new SimpleDateFormat("yyyyMMdd");
	   changeDate=formatDate.format(today);
		teacherInfoString=teacher.userName;
		// A 12-character user name shows only its last 3 characters; any other length shows its
		// last 11. A name shorter than 11 characters shows in full.
		if(teacherInfoString.length()==12){
			suffix = teacherInfoString.substring(teacherInfoString.length()-3, teacherInfoString.length());
		}else{
			// Worked example: a 13-character name starts at index 2, so its first two characters
			// are dropped.
			suffix = teacherInfoString.substring(Math.max(0, teacherInfoString.length()-11), teacherInfoString.length());
		}
		setTextData(suffix, tv_userName);
		teacherInfoString=teacher.nickName;
		setTextData(teacherInfoString, tv_nickName);
		try {
			// Integer.valueOf throws on null or non-numeric text, and the catch turns either case
			// into 0.
			formatSex = Integer.valueOf(teacher.sex);
		} catch (Exception e) {
			formatSex = 0;
		}
		// 0 shows 男; any other number shows 女.
		if(formatSex==0){
			teacherInfoString="男";
		}else{
			teacherInfoString="女";
		}
		//获取老师信息并显示
		setTextData(teacherInfoString, tv_sex);
		teacherInfoString=teacher.schoolName;
		setTextData(teacherInfoString, tv_schoolName);
		
		//管理员账号不允许删除
		String currentUser=teacher.userName;
		// A user name ending in "000" marks an administrator, so the delete icon is hidden. The
		// name needs at least three characters here.
		if(currentUser.substring(currentUser.length()-3).equals("000")){
			iv_delete.setVisibility(View.GONE);
		}
		// Starts the async owner query; its reply fills groupInfoData.
		isOwner();
	}

	/**
	 * 联网验证是否是群主方法
	 */
	private void isOwner() {
		// When offline, only a toast is shown and groupInfoData stays null; a later delete tap
		// retries the query.
		if (!CommonUtils.isNetWorkConnected(getApplicationContext())) {
			Toast.makeText(getApplicationContext(), R.string.network_isnot_available, Toast.LENGTH_SHORT).show();
		} else {
			params = new RequestParams();
			params.put("ownerId", String.valueOf(teacher.userId));
			params.put("ownerName", teacher.userName);
			params.put("classesId", teacher.classId);
			params.put("schoolId", String.valueOf(preference.getSchoolId()));
			// The reply arrives in MyAsyncHttpListener under LOAD_GROUP_OWNER_DATA.
			HttpUtil.post(HttpApi.isGroupOwner(), params, new HttpUtil.AHandler(LOAD_GROUP_OWNER_DATA, new MyAsyncHttpListener()));
		}
	}
	/**
	 * A null or empty value shows "未设置" instead of blank text.
	 */
	private void setTextData(String teacherInfoString, TextView textView) {
		if(TextUtils.isEmpty(teacherInfoString)){
			textView.setText("未设置");
		}else{
			textView.setText(teacherInfoString);
		}
	}
	/**
	 * One listener serves the main rows, the rows of the sex dialog and the course dialog's submit
	 * button.
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			//返回
			case R.id.iv_back:
				// Result code 19 when opened with "teacherInfo" and 54 with "managerInfo"; with
				// neither extra, the tap does nothing.
				if(getIntent().getSerializableExtra("teacherInfo")!=null){
					intent = new Intent();
					intent.putExtra("teacher", teacher);
					setResult(19, intent);
					finish();
				}else if(getIntent().getSerializableExtra("managerInfo")!=null){
					intent = new Intent();
					intent.putExtra("teacher", teacher);
					setResult(54, intent);
					finish();
				}
				break;
			//进入修改教师头像
			case R.id.rl_header:
				createDialog();
				break;
			//进入修改教师昵称
			case R.id.rl_nickName:
					intent = new Intent(mContext, AlterTeacherNickNameActivity.class);
					intent.putExtra("teacher", teacher);
					// The nickname screen's answer is read in onActivityResult when resultCode is
					// 18.
					startActivityForResult(intent, ALERT_TEACHER_NICKNAME);
				break;
			//查看教师二维码
			case R.id.rl_dimensionCode:
					intent = new Intent();
					intent.putExtra("user", teacher);
					intent.setClass(getApplicationContext(), TeacherQRActivity.class);
					startActivity(intent);
				break;
		    //点击出现修改性别的对话框
			case R.id.rl_sex:
				// The sex dialog is rebuilt on each tap; its two rows route back to this listener.
				sexDialog = new Dialog(mContext);
				sexDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

				View view = View.inflate(mContext, R.layout.teacherinfo_activity_alert_layout, null);
				sexDialog.setContentView(view);
				RelativeLayout rl_sexMan = (RelativeLayout) view.findViewById(R.id.rl_sexMan);
				RelativeLayout rl_sexWoman = (RelativeLayout) view.findViewById(R.id.rl_sexWoman);
				ImageView iv_woman = (ImageView) view.findViewById(R.id.iv_woman);
				ImageView iv_men = (ImageView) view.findViewById(R.id.iv_men);
				String sex = "0";
				// If the teacher has no sex value, "0" is copied onto the teacher, matching the
				// displayed default. Only "0" marks the male row; anything else marks the female row.
				if(teacher.sex==null){
					teacher.sex=sex;
				}else{
					sex=teacher.sex;
				}
				if(sex.equals("0")){
					iv_men.setVisibility(View.VISIBLE);
					iv_woman.setVisibility(View.GONE);
				}else{
					iv_men.setVisibility(View.GONE);
					iv_woman.setVisibility(View.VISIBLE);
				}
				rl_sexMan.setOnClickListener(this);
				rl_sexWoman.setOnClickListener(this);
				sexDialog.show();
				
				break;
				//进入所教科目设置
			case R.id.rl_account:
					showAccountDialog();
				break;
			//设置教师性别为男
			case R.id.rl_sexMan:				
				// When the edited teacher is the logged-in user, the stored preference is updated
				// as well.
				if(String.valueOf(teacher.userId).equals(String.valueOf(preference.getUserId()))){
					preference.setUserInfoSex("0");
				}
				if(sexDialog != null&&sexDialog.isShowing()){
					sexDialog.dismiss();
				}
				// The label changes before the server answers; the reply only replaces the teacher
				// object.
				tv_sex.setText("男");
				
				dialog= new ProgressDialog(mContext);
				dialog.setCanceledOnTouchOutside(false);
				dialog.setMessage("正在加载...");
				dialog.show();
				params = new RequestParams(); 
				params.put("isTeacher", "true");
				params.put("userId", teacher.userId);
				params.put("isSuperAdmin", "false");
				params.put("operator", "管理员");
				params.put("schoolId", String.valueOf(preference.getSchoolId()));
				params.put("sex", String.valueOf("0"));
				
				// The reply is handled under UPDATE_TEACHER_SEX_DATA.
				HttpUtil.post(HttpApi.updateTeacherInfo(), params,new HttpUtil.AHandler(UPDATE_TEACHER_SEX_DATA, new MyAsyncHttpListener()));
				break;
			//设置教师性别为女
			case R.id.rl_sexWoman:
				if(String.valueOf(teacher.userId).equals(String.valueOf(preference.getUserId()))){
					preference.setUserInfoSex("1");
				}
				if(sexDialog != null&&sexDialog.isShowing()){
					sexDialog.dismiss();
				}
				tv_sex.setText("女");
				
				dialog= new ProgressDialog(mContext);
				dialog.setCanceledOnTouchOutside(false);
				dialog.setMessage("正在加载...");
				dialog.show();
				params = new RequestParams(); 
				params.put("isTeacher","true");
				params.put("userId", String.valueOf(teacher.userId));
				params.put("isSuperAdmin", "false");
				params.put("operator", "管理员");
				params.put("schoolId", String.valueOf(preference.getSchoolId()));
				params.put("sex", String.valueOf("1"));
				
				HttpUtil.post(HttpApi.updateTeacherInfo(), params,new HttpUtil.AHandler(UPDATE_TEACHER_SEX_DATA, new MyAsyncHttpListener()));
					break;
			//完成所教科目的设置
			case R.id.bt_submit:
					// Walks positions 0 to size-1, adding the name and code of each checked
					// course, so the two lists stay index-aligned. Example: courses A, B, C with B
					// and C checked give "B/C" and coursesId "codeB,codeC".
					for(int i=0;i<isSelected.size();i++)
					{
					if(isSelected.get(i))
					{
					accountCount++;
					currentAccount.add(teacherCourses.get(i).dicName);
					currentAccountId.add(teacherCourses.get(i).dicCode);
					}
					}
					// Returning here leaves the course dialog open so a choice can still be made.
					if (accountCount == 0) {
					ToastUtil.showShort(mContext, "您还没有选择所教科目");
					return;
					}
					StringBuffer buffer=new StringBuffer();
					for(int i=0;i<currentAccount.size();i++){
						buffer.append(currentAccount.get(i)+"/");
					}
					StringBuffer bufferId=new StringBuffer();
					for(int i=0;i<currentAccountId.size();i++){
						bufferId.append(currentAccountId.get(i)+",");
					}
					// Cuts at the last separator to drop the trailing one: "x,y," becomes "x,y".
					coursesId=bufferId.substring(0, bufferId.lastIndexOf(","));
					tv_account.setText("");
					 String account =buffer.substring(0, buffer.lastIndexOf("/"));
					 tv_account.setText(account);
					 accountDialog.dismiss();
					 dialog= new ProgressDialog(mContext);
					 dialog.setCanceledOnTouchOutside(false);
					 dialog.setMessage("正在加载...");
					 dialog.show();
					 params= new RequestParams();
					 params.put("isTeacher", "true");
					 params.put("userId",teacher.userId);
					 params.put("isSuperAdmin", "false");
					 params.put("operator", "管理员");
					 params.put("schoolId", String.valueOf(preference.getSchoolId()));
					 params.put("coursesId", coursesId);
					 // The reply is handled under UPDATE_TEACHER_COURSES_DATA.
					 HttpUtil.post(HttpApi.updateTeacherInfo(), params, new HttpUtil.AHandler(UPDATE_TEACHER_COURSES_DATA, new MyAsyncHttpListener()));
				break;
				//删除该教师
			case R.id.iv_delete:
					String userName = teacher.userName;
					// The last three characters of the user name; "000" marks the administrator
					// account, which cannot be deleted.
					String teacherNo=userName.substring(userName.length()-3, userName.length());
					if(teacherNo.equals("000")){
						ToastUtil.showShort(mContext,"管理员账号不能删除!");
					}else{
						// A null groupInfoData means the owner reply has not arrived; the user is
						// asked to wait and the query is sent again.
						if (groupInfoData != null){
							// A non-empty group list means this teacher owns groups, so deletion
							// is refused until those classes are dissolved.
							if (groupInfoData.groupArray != null && groupInfoData.groupArray.size() > 0) {
								ToastUtil.showLong(mContext, "此教师是群主角色,暂时不能解散,请先解散班级后再操作!");
							} else {
								// Any earlier confirm dialog is closed so only one is on screen.
								if(alertDialog != null){
									alertDialog.dismiss();
								}
								alertDialog = new Dialog(mContext);
								alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
								
								View dialogBiew = View.inflate(mContext, R.layout.alert_delete_classes_dialog_layout, null);
								
								Button bt_cancle = (Button) dialogBiew.findViewById(R.id.bt_cancle);
								final Button bt_ok = (Button) dialogBiew.findViewById(R.id.bt_ok);
								TextView tv_message = (TextView) dialogBiew.findViewById(R.id.tv_message);
								tv_message.setText("        确定删除该教师么,删除之后无法撤销!");
								alertDialog.setContentView(dialogBiew);
								alertDialog.setCancelable(true);
								alertDialog.setCanceledOnTouchOutside(true);
							
								bt_cancle.setOnClickListener(new android.view.View.OnClickListener() {
									@Override
									public void onClick(View v) {
										alertDialog.dismiss();
									}
								});
								bt_ok.setOnClickListener(new android.view.View.OnClickListener() {
									@Override
									public void onClick(View v) {
										// Disabling the button on the first tap keeps a double tap
										// from sending two delete requests.
										bt_ok.setClickable(false);
										alertDialog.dismiss();
										deleteTeacherInfo();
									}
								});
								
								alertDialog.show();
								bt_ok.setClickable(true);
							}
						}else{
							ToastUtil.showShort(mContext, "正在加载教师信息,请稍后!");
							isOwner();
						}
					}
				break;
				default:
					break;
		}
	}
	
	/**
	 * Marks the local teacher as status 0 before the network check, then, when online, posts
	 * status "0" to the delete endpoint; the reply is handled under DELETE_TEACHER_DATA.
	 */
	private void deleteTeacherInfo() {
		teacher.status=0;
		if (!CommonUtils.isNetWorkConnected(getApplicationContext())) {
			Toast.makeText(getApplicationContext(), R.string.network_isnot_available, Toast.LENGTH_SHORT).show();
		}else{	
			dialog= new ProgressDialog(mContext);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setMessage("正在加载...");
			dialog.show();
			
			params = new RequestParams();
			params.put("isTeacher","true");
			params.put("userId", String.valueOf(teacher.userId));
			params.put("isSuperAdmin", "false");
			params.put("operator", "管理员");
			params.put("schoolId", String.valueOf(preference.getSchoolId()));
			params.put("status", String.valueOf("0"));
			
			HttpUtil.post(HttpApi.deleteTeacherInfo(),params, new HttpUtil.AHandler(DELETE_TEACHER_DATA, new MyAsyncHttpListener()));
		}
		
	}

	/**
	 * The gallery choice clears any cached crop file at mCropParams.uri and starts with request
	 * code 127; the camera choice writes to that uri with code 128. Both results reach
	 * onActivityResult, which passes them to CropHelper.
	 */
	private void createDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("列表选择框");
		builder.setItems(mItems, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0) {
					//从相册选择，请求码由CropHelper处理
					CropHelper.clearCachedCropFile(mCropParams.uri);
					Intent intent = CropHelper.buildCropFromGalleryIntent(mCropParams);
					startActivityForResult(intent, 127);
					dialog.cancel();
				} else if (which == 1) {
					//拍照
					Intent intent = CropHelper.buildCaptureIntent(mCropParams.uri);
					startActivityForResult(intent, 128);
				}
			}

		});
		builder.create().show();
	}

	/** 显示所教科目对话框 */
	private void showAccountDialog() {
		accountDialog = new Dialog(mContext);
		accountDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		View view = View.inflate(mContext, R.layout.addteacherinfo_account_layout, null);
		accountList = (ListView) view.findViewById(R.id.lv_account);
		TextView bt_submit = (TextView) view.findViewById(R.id.bt_submit);
		
		accountList.setItemsCanFocus(false);
		accountList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		
		teacherCourses = CommunicateApplication.getInstance().getTeacherCourses();
		if (teacherCourses != null && teacherCourses.size() > 0) {
			
			for (int i = 0; i < teacherCourses.size(); i++) {
				isSelected.put(i, false);
			}
			currentAccount.clear();
			currentAccountId.clear();
			accountCount = 0;
			
			final TeacherAccountAdapter accountAdapter = new TeacherAccountAdapter(mContext,teacherCourses, isSelected);
			accountList.setAdapter(accountAdapter);
			accountDialog.setContentView(view);
			accountDialog.show();

			accountList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
					boolean itemChecked = accountList.isItemChecked(position);
					isSelected.put(position, itemChecked);
					accountAdapter.setSelected(isSelected);
				}
			});
			bt_submit.setOnClickListener(this);
		}
	}

	/**
	 * Result code 18 with "newTeacher" comes from the nickname screen. Every result is then passed
	 * to CropHelper, with this activity as its CropHandler.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode==18&&data!=null){
			teacher=(LoginUserInfo.UserObj.Teacher) data.getSerializableExtra("newTeacher");
			tv_nickName.setText(teacher.nickName);
		}
		CropHelper.handleResult(this, requestCode, resultCode, data);
		
	}
	
	/**
	 * Reads only the image bounds, then picks a whole-number sample size from the ratio to the
	 * screen. Example: a 3000x2000 image on a 1080x1920 screen gives dx 2 and dy 1, so rate is 2.
	 * Integer division truncates, so a ratio below 2 counts as 1, and a rate of 0 or 1 decodes at
	 * full size.
	 */
	public void load(String path){
        //创建出BitmapFactory.Options对象
        BitmapFactory.Options options = new BitmapFactory.Options();
        //设置为true,不把图片解码到内存中，因为内存是有限的，在这里我们只是获取图片的宽高
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        //获取宽高
        int bitmapWidth = options.outWidth;
        int bitmapHeight = options.outHeight;
        System.out.println("图片的宽:"+bitmapWidth);
        System.out.println("图片的高:"+bitmapHeight);
         
        DisplayMetrics outMetrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        int screenWidth = outMetrics.widthPixels;
        int screenHeight = outMetrics.heightPixels;
         
        int dx = bitmapWidth/screenWidth;
        int dy = bitmapHeight/screenHeight;
         
        if(dx > dy && dx > 1){
            rate = dx;
            System.out.println("按横向的来缩放");
        }else if(dy>1){
            rate = dy;
            System.out.println("按竖向来缩放");
        }
        options.inSampleSize = rate;
        //当inJustDecodeBounds设为false的时候才会把图片解码到内存中
        options.inJustDecodeBounds = false;
        Bitmap bm = BitmapFactory.decodeFile(path, options);
        //把获取到的Bitmap设置到ImageView上
        Bitmap bitMap = RoundBitmapUtil.toRoundBitmap(bm);
        iv_imagePic.setImageBitmap(bitMap);
    }
	/**
	 * Returns the text after the last '/': "a/b.jpg" gives "b.jpg", a path without '/' gives null,
	 * and a trailing '/' gives "".
	 */
	public String getFileName(String pathandname){  
			   
		       int start=pathandname.lastIndexOf("/");  
		       if(start!=-1){  
		           return pathandname.substring(start+1,pathandname.length());  
		       }else{  
		           return null;  
		       }  
		   
		   }  
	/**
	 * 上传头像
	 * @param path
	 */
	 @SuppressLint("SdCardPath") 
	 public void resumableUpload(String path) {
			String path_file=getFileName(path);
			Date today = new Date();// 定义当前时间 
	    	SimpleDateFormat formatDate = new SimpleDateFormat("yyyyMMddHHmmss");
			String date = formatDate.format(today);
		    OSSFile bigfFile = ossService.getOssFile(bucket,"headImg/"+date+"_"+preference.getUserId()+"_"+path_file);
		     
		    try {
			    bigfFile.setUploadFilePath(path, "image/jpg");
			    bigfFile.ResumableUploadInBackground(new SaveCallback() {
			            
					@Override
					public void onSuccess(String objectKey) {
						Log.d("ppm", "[onSuccess] - " + objectKey + " upload success!");
			        	// Kept so the next crop on this screen deletes this object first.
			        	url="http://xlx.oss-cn-hangzhou.aliyuncs.com/"+objectKey;
			        	params_pic= new RequestParams();
						// The fields are serialized to JSON and sent as the single form field
						// "vo".
						Map<String, String> map=new HashMap<String, String>();
						map.put("isTeacher", "true");
						map.put("userId", String.valueOf(teacher.userId));
						map.put("aceName", objectKey);
						map.put("aceAddr", url);
						map.put("schoolId",String.valueOf(preference.getSchoolId()));
						map.put("attachmentId", String.valueOf(teacher.attachmentId));
						Gson gson= new Gson();
						String param=gson.toJson(map);
						params_pic.put("vo",param);
						System.out.println("@@"+String.valueOf(params_pic));
						// Message 0 makes the handler post the new address to the server on the
						// main thread.
						handler.sendEmptyMessage(0);
					  }
					@Override
					public void onProgress(String objectKey, int byteCount, int totalSize) {
						Log.d("ppm", "[onProgress] - current upload " + objectKey + " bytes: " + byteCount + " in total: " + totalSize);
					}
					@Override
			        public void onFailure(String objectKey, OSSException ossException) {
							Log.e("ppm", "[onFailure] - upload " + objectKey + " failed!\n" + ossException.toString());
							// On failure the avatar goes back to the default image on the UI
							// thread.
							runOnUiThread(new Runnable() {
				                @Override
				                public void run() {
				                	ToastUtil.showShort(mContext, "上传图片失败");
				                	iv_imagePic.setImageResource(R.drawable.gfh);
				                }
				            });
							ossException.printStackTrace();
			        }
			    });
		    } catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
	  //监听返回键判断
	 @Override
	  public boolean onKeyDown(int keyCode, KeyEvent event) {

	     // Back key: result 49 when the logged-in chat user ends in "000", otherwise 19; super
	     // still performs the normal back handling.
	     if (keyCode == KeyEvent.KEYCODE_BACK) {
	    	 intent = new Intent();
	         String currentUser=EMChatManager.getInstance().getCurrentUser();
	         if(currentUser.substring(currentUser.length()-3).equals("000")){
	        	 intent.putExtra("teacher", teacher);
	        	 setResult(49, intent);
	         }else{
	        	 intent.putExtra("teacher", teacher);
	        	 setResult(19, intent);
	         }
	      }
	     return super.onKeyDown(keyCode, event);
	    }
	  /**
	   * 处理上传头像、修改及删除教师结果的handler
	   */
	  private Handler handler=new Handler(){
		 @Override
		 public void handleMessage(Message msg){
			 switch(msg.what){
				    case 0:
				    	if (!CommonUtils.isNetWorkConnected(getApplicationContext())) {
							Toast.makeText(getApplicationContext(), R.string.network_isnot_available,
									Toast.LENGTH_SHORT).show();
						} else {
							//开启加载框
							dialog= new ProgressDialog(mContext);
							dialog.setCanceledOnTouchOutside(false);
							dialog.setMessage("正在加载...");
							dialog.show();
							HttpUtil.post(HttpApi.updateUserPic(), params_pic,new HttpUtil.AHandler(UPDATE_PICADDR_TAG,
									new MyAsyncHttpListener()));
						}
				        break; 
					// This constant is what the sex-change reply sends, hence the sex message in
					// the log.
					case UPDATE_TEACHER_NICKNAME_SUCCESS:
						Logger.d(TeacherInfoActivity.class, "性别修改成功!");
						break;
					case DELETE_SUCCESS:
						Logger.d(TeacherInfoActivity.class, "教师删除成功!");
						intent = new Intent();
						intent.putExtra("teacher", teacher);
						setResult(20, intent);
						finish();
						break;
					case UPDATE_TEACHER_COURSES_SUCCESS:
						Logger.d(TeacherInfoActivity.class, "课程修改成功!");
						break;
					 default:
						 break;
			 }
		 }
	 };
	 /**
	  * The TAG passed to onRequestSuccess names the request. For sex, courses and avatar, status 1
	  * replaces teacher from the returned user object. A delete counts as successful for any
	  * status other than 0. A parsing failure leaves teacher unchanged.
	  */
	 public class MyAsyncHttpListener implements HttpUtil.AHandler.AsyncHttpListener {
		@Override
		public void onRequestSuccess(int statusCode, Header[] headers, byte[] response, int TAG) {
			switch (TAG) {
			//修改教师性别
			case UPDATE_TEACHER_SEX_DATA:
				// Dismisses the progress dialog that this request opened.
				dialog.dismiss();
				try {
					String resoultData = StringTool.getString(response);
					LoginUserInfo loginUserInfo=GsonParser.getJsonToBean(resoultData,LoginUserInfo.class);
					ToastUtil.showShort(mContext, loginUserInfo.msg);
					if(loginUserInfo.status==1){
						teacher=TeacherSwitch.getTeacherInfo(loginUserInfo.userObj);
						handler.sendEmptyMessage(UPDATE_TEACHER_NICKNAME_SUCCESS);
					}
				} catch (Exception e) {
					ToastUtil.showShort(mContext,"修改性别失败!");
				}	
				break;
			//删除该教师
			case DELETE_TEACHER_DATA:
				dialog.dismiss();
				try {
					String resoultData = StringTool.getString(response);
					ServerMessage serverMessage = GsonParser.getJsonToBean(resoultData, ServerMessage.class);
					// Status 0 means the server refused; its message is shown and the screen stays
					// open.
					if (serverMessage.status == 0) {
						ToastUtil.showLong(mContext, serverMessage.message);
					} else {
						handler.sendEmptyMessage(DELETE_SUCCESS);
					}
				} catch (Exception e) {
				}
				break;
			case UPDATE_TEACHER_COURSES_DATA:
				dialog.dismiss();
				try {
					String resoultData = StringTool.getString(response);
					LoginUserInfo loginUserInfo=GsonParser.getJsonToBean(resoultData,LoginUserInfo.class);
					ToastUtil.showShort(mContext, loginUserInfo.msg);
					if(loginUserInfo.status==1){
						teacher=TeacherSwitch.getTeacherInfo(loginUserInfo.userObj);
						handler.sendEmptyMessage(UPDATE_TEACHER_COURSES_SUCCESS);
					}	
				} catch (Exception e) {
					ToastUtil.showShort(mContext,"修改教师课程失败!");
				}	
				break;
			case UPDATE_PICADDR_TAG://上传头像
				 if(dialog!=null){
		            	dialog.dismiss();
		            }
				 try {
					 	String resoultData = StringTool.getString(response);
						System.out.println("!!!"+resoultData);
					 	LoginUserInfo loginUserInfo=GsonParser.getJsonToBean(resoultData,LoginUserInfo.class);
					 	if(loginUserInfo.status==1){
					 		ToastUtil.showShort(mContext,loginUserInfo.msg);
					 		// The local cropped file is deleted only after the server accepts the
					 		// new address.
					 		clearFile(imageFile);
					 		teacher=TeacherSwitch.getTeacherInfo(loginUserInfo.userObj);
					 	}else{
					 		ToastUtil.showShort(mContext,loginUserInfo.msg);
					 	}
				 	
				 } catch (Exception e) {
					e.printStackTrace();
				 }
				break;
			case LOAD_GROUP_OWNER_DATA:
				try{ 
					  String resoultData = StringTool.getString(response);
					  System.out.println("resoultData:"+resoultData);
					  // If parsing fails, groupInfoData stays null and the delete action keeps
					  // asking for it.
					  groupInfoData = GsonParser.getJsonToBean(resoultData, GroupInfoData.class);
				}catch(Exception e){
				}
			break;
		}
		
		}

		@Override
		public void onRequestFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable throwable) {
			ToastUtil.showShort(mContext, "当前手机网络不稳定,请稍后重试!");
			if(dialog != null)
				dialog.dismiss();
		}
	}

	@Override
	public void onPhotoCropped(Uri uri) {
		Log.d("ppm","Crop Uri in path: " + uri.getPath());
		Bitmap bm = CropHelper.decodeUriAsBitmap(mContext, mCropParams.uri);
		Bitmap bitMap = RoundBitmapUtil.toRoundBitmap(bm);
		iv_imagePic.setImageBitmap(bitMap);
		imageFile = new File(uri.getPath());
		bucket = ossService.getOssBucket("xlx");	
		if(url!=null&&!url.equals("")){
			// The key is the address from "headImg/" on; for example, ".../headImg/X_5_a.jpg"
			// deletes "headImg/X_5_a.jpg".
			OSSFile bigfFile = ossService.getOssFile(bucket, url.substring(url.indexOf("headImg/")));
		    bigfFile.deleteInBackground(new DeleteCallback() {
		    	
					@Override
					public void onSuccess(String objectKey) {
			            Log.d("ppm", "[onSuccess] - delete " + objectKey + " success!");
					}
					
					@Override
			        public void onFailure(String objectKey, OSSException ossException) {
						Log.e("ppm", "[onFailure] - delete " + objectKey + " failed!\n" + ossException.toString());
						ossException.printStackTrace();
			        }
			    });
		}
		resumableUpload(uri.getPath());
	}

	@Override
	public void onCropCancel() {
		
	}

	@Override
	public void onCropFailed(String message) {
		Toast.makeText(mContext,"Crop failed:" + message, Toast.LENGTH_LONG).show();
	}

	@Override
	public CropParams getCropParams() {
		return mCropParams;
	}

	@Override
	public Activity getContext() {
		return this;
	}
	/**
	 * Deletes a plain file, or every file under a directory through recursion; the directories
	 * themselves are kept.
	 */
	public void clearFile(File file){
        if(file.isDirectory()){
        	File[] files = file.listFiles();
            for(int i = 0;i < files.length;i++){
            	File thisFile = files[i];
            	clearFile(thisFile);
            }
        }
        else{
            file.delete();
        }
    }
}
