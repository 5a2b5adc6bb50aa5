/*
 * Shows the signed-in user's profile page and lets the user change the avatar, the display name,
 * the father or mother role and the child's name, and opens the password, phone, recharge, QR code
 * and settings screens. initView inflates the layout, configures the shared OSS upload service and
 * wires every clickable view to onClick; initData then fills the views from CommucatePreference
 * and, for select type 0, asks the server for the user's classes. Each edit either starts a
 * sub-activity whose answer comes back through onActivityResult, or posts directly with HttpUtil.
 * Every reply to those posts lands in MyAsyncHttpListener, keyed by the integer tag given at
 * request time, which writes the result to the preferences and the views. The avatar runs through
 * createDialog, CropHelper, onPhotoCropped, resumableUpload to OSS, the handler and a final post
 * whose reply stores the new picture address.
 */
package com.dorderex.communicate.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.dorderex.communicate.R;
import com.dorderex.communicate.activity.ReChargeActivity;
import com.dorderex.communicate.activity.SettingActivity;
import com.dorderex.communicate.activity.UpdatePWDActivity;
import com.dorderex.communicate.activity.UpdatePhoneActivity;
import com.dorderex.communicate.activity.message.QRActivity;
import com.dorderex.communicate.activity.system.AlterTeacherNickNameActivity;
import com.dorderex.communicate.base.BaseFragment;
import com.dorderex.communicate.domain.User;
import com.dorderex.communicate.domain.classes.ClassInfoData;
import com.dorderex.communicate.domain.user.LoginUserInfo;
import com.dorderex.communicate.lib.hybridsquad.CropHandler;
import com.dorderex.communicate.lib.hybridsquad.CropHelper;
import com.dorderex.communicate.lib.hybridsquad.CropParams;
import com.dorderex.communicate.net.HttpApi;
import com.dorderex.communicate.net.HttpUtil;
import com.dorderex.communicate.parser.GsonParser;
import com.dorderex.communicate.utils.CircleTransform;
import com.dorderex.communicate.utils.CommonUtils;
import com.dorderex.communicate.utils.CommucatePreference;
import com.dorderex.communicate.utils.RoundBitmapUtil;
import com.dorderex.communicate.utils.StringTool;
import com.dorderex.communicate.utils.ToastUtil;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

/**
 * 我這一塊的布局
 *
 */
public class MyFragment extends BaseFragment implements
		CropHandler,OnClickListener {
	/**
	 * These tags are handed to HttpUtil.AHandler with each post and come back as the tag argument
	 * of onRequestSuccess, which switches on them.
	 */
	private static final int UPDATE_PICADDR_TAG = 6;//上傳頭像圖片
	private static final int UPDATE_MOM_CODE = 11;//修改媽媽信息接口
	private static final int UPDATE_FATHER_CODE = 12;//修改爸爸的信息接口
	/**
	 * UPDATE_CHILD_TAG, SETTING_REQUEST and UPDATE_TEACHER_NIKCENAME_CODE are request codes for
	 * startActivityForResult; onActivityResult switches on the result code (31 or 32), not on
	 * these values.
	 */
	private static final int UPDATE_CHILD_TAG = 5;//修改小孩姓名
	private static final int HOME_FAMILY_TAG = 17;//所在班級的接口
	private static final int ALTERCORE_COMMIT_TAG = 22;
	private static final int SETTING_REQUEST = 16;//設置界面
	private static final int UPDATE_TEACHER_NIKCENAME_CODE = 14;//修改老師的昵稱接口
	private CommucatePreference preference;
	private RelativeLayout  rl_toUpdatePwd,rl_dimension_Code,rl_toUpdatePhone,rl_toRecharge,rl_child,
			rl_class,rl_sexMan,rl_sexWoman,rl_toSetting;
	private ImageView iv_head,iv_men,iv_woman,iv_sexMan,iv_sexFemal,iv_update;
	private TextView tv_myName,tv_school,tv_child,tv_fateher,tv_mother;
	public TextView tv_class;
	/**
	 * Father or mother picker; a fresh one is built on each open, and any one still showing is
	 * dismissed first.
	 */
	private Dialog sexDialog;
	private View viewSex,view;
	private String nickName;
	private List<ClassInfoData.ClassInfo> classInfos;
	/**
	 * One progress dialog shared by all requests: each new request dismisses the old one before
	 * showing its own, and success and failure replies dismiss it.
	 */
	private ProgressDialog dialog;
	private static final int UPDATE_USER_DATA = 15;//用於更改用戶的昵稱字段
	private static final int UPDATE_CLASS_CODE = 10;
	private static final int LOCATION_CLASS_CODE = 9;
	/**
	 * Set in onPhotoCropped just before resumableUpload reads it, so an upload only ever starts
	 * after a crop.
	 */
	private OSSBucket bucket;
	/**
	 * Index 0 opens the gallery and index 1 the camera, matching the which checks in createDialog.
	 */
	final String[] mItems = new String[] { "从相册选择", "拍照" };
	/**
	 * The cropped image file; clearFile deletes it once the server confirms the new avatar.
	 */
	private File imageFile;
	/**
	 * Public address of the last object uploaded by this instance; the next crop deletes that
	 * object before uploading a new one.
	 */
	private String url;
    private Button bt_ok,bt_no_two;
    private EditText et_phonum;
    private int rate = 0;
    /**
     * Shared with CropHelper through getCropParams; its uri is where the captured or cropped image
     * is written and later read back.
     */
    CropParams mCropParams = new CropParams();
    /**
     * Static, so every instance shares one service, and each initView call configures it again.
     */
    public static OSSService ossService = OSSServiceProvider.getService();		
	@Override
	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public View initView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.main_my_pager_fragment, null);
		 // Swaps the current thread's StrictMode policy for one that permits everything, so disk
		 // or network work on this thread raises no StrictMode penalty.
		 StrictMode.ThreadPolicy policy = new
		 StrictMode.ThreadPolicy.Builder().permitAll().build();
		 StrictMode.setThreadPolicy(policy);
		ossService.setApplicationContext(getActivity());
		ossService.setGlobalDefaultTokenGenerator(new TokenGenerator() {
			@Override
			public String generateToken(String httpMethod, String md5,
					String type, String date, String ossHeaders,
					String resource) {
				// Builds the string to sign: method, md5, type and date each end with a newline,
				// while ossHeaders and resource are joined with no separator;
				// OSSToolKit.generateToken then signs it with the key pair.
				String content = new StringBuilder().append(httpMethod)
						.append("\n").append(md5).append("\n").append(type)
						.append("\n").append(date).append("\n")
						.append(ossHeaders).append(resource).toString();

				return OSSToolKit.generateToken("YOUR_ACCESS_KEY_ID",
						"YOUR_ACCESS_KEY_SECRET", content);
			}
		});
		ossService.setGlobalDefaultHostId("oss-cn-hangzhou.aliyuncs.com");
		// Gives the service the device clock in epoch seconds (milliseconds divided by 1000) for
		// request dates.
		ossService.setCustomStandardTimeWithEpochSec(System
				.currentTimeMillis() / 1000);
		// Uploaded objects default to public read, which lets the address built in resumableUpload
		// be opened without signing.
		ossService.setGlobalDefaultACL(AccessControlList.PUBLIC_READ);

		// Connect and socket timeouts are 15 000 ms each, with at most 50 pooled connections.
		ClientConfiguration conf = new ClientConfiguration();
		conf.setConnectTimeout(15 * 1000); // 连接超时15秒
		conf.setSocketTimeout(15 * 1000); // socket超时15秒
		conf.setMaxConnections(50);
		ossService.setClientConfiguration(conf);
		preference = new CommucatePreference(getActivity());
		rl_toUpdatePwd = (RelativeLayout) view.findViewById(R.id.rl_toUpdatePwd);
		rl_dimension_Code = (RelativeLayout) view.findViewById(R.id.rl_dimension_Code);
		rl_toUpdatePhone = (RelativeLayout) view.findViewById(R.id.rl_toUpdatePhone);
		rl_toRecharge = (RelativeLayout)view.findViewById(R.id.rl_toRecharge);
		rl_child = (RelativeLayout)view.findViewById(R.id.rl_child);
		rl_class = (RelativeLayout)view.findViewById(R.id.rl_class);
		iv_head = (ImageView) view.findViewById(R.id.iv_head);
		iv_sexMan = (ImageView)view.findViewById(R.id.iv_sexMan);
		iv_sexFemal = (ImageView)view.findViewById(R.id.iv_sexFemal);
		iv_update = (ImageView)view.findViewById(R.id.iv_update);
		tv_myName = (TextView)view.findViewById(R.id.tv_myName);
		tv_school = (TextView)view.findViewById(R.id.tv_school);
		tv_class = (TextView)view.findViewById(R.id.tv_class);
		tv_child = (TextView)view.findViewById(R.id.tv_child);
		rl_toSetting = (RelativeLayout)view.findViewById(R.id.rl_toSetting);
		// All of these clicks go to onClick, which branches on the view id.
		rl_dimension_Code.setOnClickListener(this);
		rl_toUpdatePwd.setOnClickListener(this);
		rl_toUpdatePhone.setOnClickListener(this);
		rl_toRecharge.setOnClickListener(this);
		iv_head.setOnClickListener(this);
		rl_child.setOnClickListener(this);
		rl_class.setOnClickListener(this);
		tv_myName.setOnClickListener(this);
		rl_toSetting.setOnClickListener(this);
		iv_sexMan.setOnClickListener(this);
		iv_sexFemal.setOnClickListener(this);
		iv_update.setOnClickListener(this);
		return view;
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		// The avatar loads only for a non-empty stored address; the gfh drawable shows while
		// loading and on error, and CircleTransform crops it round.
		if(preference.getPicAddr() != null && !preference.getPicAddr().equals("")){//圖片的地址不為空的話,顯示圖片
			Picasso.with(mContext).load(preference.getPicAddr()).placeholder(R.drawable.gfh).error(R.drawable.gfh).transform(new CircleTransform()).into(iv_head);
		}

		// Type 0 is the parent layout (child and class rows, role icon) and type 1 the teacher
		// layout (name edit icon); any other value changes none of these views.
		if(preference.getSelectType() == 0){
			tv_child.setText(preference.getChildName());
			//顯示小孩的名字
			rl_child.setVisibility(View.VISIBLE);
			//顯示班級
			rl_class.setVisibility(View.VISIBLE);
			//充值佈局隱藏
			rl_toRecharge.setVisibility(View.GONE);
			//老師修改自己名字的圖標不可見
			iv_update.setVisibility(View.GONE);

			// Stored ship "0" shows the father icon; any other value shows the mother icon.
			if(preference.getUserShip().equals("0")){//爸爸
				iv_sexMan.setVisibility(View.VISIBLE);
				iv_sexFemal.setVisibility(View.GONE);	
			}else {//媽媽
				iv_sexMan.setVisibility(View.GONE);
				iv_sexFemal.setVisibility(View.VISIBLE);	
			}
			
			tv_myName.setText(preference.getNickName());
			//獲取班級的信息
			if(dialog != null){
				dialog.dismiss();
			}
			// The reply comes back under HOME_FAMILY_TAG, which fills tv_class and stores the
			// first class.
			RequestParams params = new RequestParams();
			params.put("schoolId", preference.getStringSchoolId());
			params.put("userName", preference.getUserName());
			System.out.println("所在班级:" + params);
			HttpUtil.post(HttpApi.getClassesByUser(), params, new HttpUtil.AHandler(HOME_FAMILY_TAG,new MyAsyncHttpListener()));	

		}else if(preference.getSelectType() == 1){
			rl_child.setVisibility(View.GONE);
			rl_class.setVisibility(View.GONE);
			rl_toRecharge.setVisibility(View.GONE);
			iv_update.setVisibility(View.VISIBLE);
			iv_sexMan.setVisibility(View.GONE);
			iv_sexFemal.setVisibility(View.GONE);
			tv_myName.setText(preference.getNickName());
		}
		// The school name is set for every select type.
		tv_school.setText(preference.getSchoolName());
	}

	/**
	 * Walks a directory tree depth first, deleting each file but leaving the directories; a plain
	 * file is deleted directly.
	 */
	public void clearFile(File file) {
		if (file.isDirectory()) {
			File[] files = file.listFiles();
			for (int i = 0; i < files.length; i++)
				clearFile(files[i]);
		} else {
			file.delete();
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_head://用戶的頭像
			createDialog();//修改頭像的dialog
			break;
		case R.id.tv_myName://修改名稱
			// Parents get the father or mother picker; any other type opens the name editor, as
			// iv_update does.
			if(preference.getSelectType() == 0){//家長修改身份
				//顯示對話框
				if ((sexDialog != null) && sexDialog.isShowing()) {
					sexDialog.dismiss();
				}
				sexDialog = new Dialog(mContext);
				sexDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				viewSex = View.inflate(mContext,R.layout.teacherinfo_activity_alert_layout, null);
				sexDialog.setContentView(viewSex);
				rl_sexMan = (RelativeLayout) viewSex.findViewById(R.id.rl_sexMan);
				rl_sexWoman = (RelativeLayout)viewSex.findViewById(R.id.rl_sexWoman);
				iv_woman = (ImageView)viewSex.findViewById(R.id.iv_woman);
				iv_men = (ImageView)viewSex.findViewById(R.id.iv_men);
				tv_fateher = (TextView) viewSex.findViewById(R.id.tv_fateher);
				tv_mother = (TextView) viewSex.findViewById(R.id.tv_mother);
				tv_fateher.setText("爸爸");
				tv_mother.setText("妈妈");
				// Marks the role currently stored so the user sees which one is selected.
				if(preference.getUserShip().equals("0")){
					iv_men.setVisibility(View.VISIBLE);
					iv_woman.setVisibility(View.GONE);
				}else {
					iv_men.setVisibility(View.GONE);
					iv_woman.setVisibility(View.VISIBLE);
				}
				// The two rows route back into this method under the rl_sexMan and rl_sexWoman
				// cases.
				rl_sexMan.setOnClickListener(this);
				rl_sexWoman.setOnClickListener(this);
				sexDialog.show();
			}else{
				//跳轉到修改老師昵稱界面
				Intent teacherIntent = new Intent();
				teacherIntent.setClass(mContext, AlterTeacherNickNameActivity.class);
				teacherIntent.putExtra("teacherNick", preference.getNickName());
				startActivityForResult(teacherIntent, UPDATE_TEACHER_NIKCENAME_CODE);		
			
			}
			break;
		// The role icons open the same picker as the name does for parents.
		case R.id.iv_sexMan:
			if ((sexDialog != null) && sexDialog.isShowing()) {
				sexDialog.dismiss();
			}
			sexDialog = new Dialog(mContext);
			sexDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			viewSex = View.inflate(mContext,R.layout.teacherinfo_activity_alert_layout, null);
			sexDialog.setContentView(viewSex);
			rl_sexMan = (RelativeLayout) viewSex.findViewById(R.id.rl_sexMan);
			rl_sexWoman = (RelativeLayout)viewSex.findViewById(R.id.rl_sexWoman);
			iv_woman = (ImageView)viewSex.findViewById(R.id.iv_woman);
			iv_men = (ImageView)viewSex.findViewById(R.id.iv_men);
			tv_fateher = (TextView) viewSex.findViewById(R.id.tv_fateher);
			tv_mother = (TextView) viewSex.findViewById(R.id.tv_mother);
			tv_fateher.setText("爸爸");
			tv_mother.setText("妈妈");
			if(preference.getUserShip().equals("0")){
				iv_men.setVisibility(View.VISIBLE);
				iv_woman.setVisibility(View.GONE);
			}else {
				iv_men.setVisibility(View.GONE);
				iv_woman.setVisibility(View.VISIBLE);
			}
			rl_sexMan.setOnClickListener(this);
			rl_sexWoman.setOnClickListener(this);
			sexDialog.show();
			break;
		case R.id.iv_sexFemal:
			if ((sexDialog != null) && sexDialog.isShowing()) {
				sexDialog.dismiss();
			}
			sexDialog = new Dialog(mContext);
			sexDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			viewSex = View.inflate(mContext,R.layout.teacherinfo_activity_alert_layout, null);
			sexDialog.setContentView(viewSex);
			rl_sexMan = (RelativeLayout) viewSex.findViewById(R.id.rl_sexMan);
			rl_sexWoman = (RelativeLayout)viewSex.findViewById(R.id.rl_sexWoman);
			iv_woman = (ImageView)viewSex.findViewById(R.id.iv_woman);
			iv_men = (ImageView)viewSex.findViewById(R.id.iv_men);
			tv_fateher = (TextView) viewSex.findViewById(R.id.tv_fateher);
			tv_mother = (TextView) viewSex.findViewById(R.id.tv_mother);
			tv_fateher.setText("爸爸");
			tv_mother.setText("妈妈");
			if(preference.getUserShip().equals("0")){
				iv_men.setVisibility(View.VISIBLE);
				iv_woman.setVisibility(View.GONE);
			}else {
				iv_men.setVisibility(View.GONE);
				iv_woman.setVisibility(View.VISIBLE);
			}
			rl_sexMan.setOnClickListener(this);
			rl_sexWoman.setOnClickListener(this);
			sexDialog.show();
			break;
		case R.id.iv_update:
			//跳轉到修改老師昵稱界面
			Intent teacherIntent = new Intent();
			teacherIntent.setClass(mContext, AlterTeacherNickNameActivity.class);
			teacherIntent.putExtra("teacherNick", preference.getNickName());
			startActivityForResult(teacherIntent, UPDATE_TEACHER_NIKCENAME_CODE);
			break;
		case R.id.rl_dimension_Code:
			Intent intentCode = new Intent();
			// The QR screen gets a User built from preferences: the user name fills num, username
			// and userName, and the nickname fills both nickname fields.
			User user = new User();
			user.setNum(preference.getUserName());
			user.setNickName(preference.getNickName());
			user.setOrigNickName(preference.getNickName());
			user.setUsername(preference.getUserName());
			user.setUserName(preference.getUserName());
			user.setPicAddr(preference.getPicAddr());
			intentCode.putExtra("user", user);
			intentCode.setClass(getActivity(), QRActivity.class);
			startActivity(intentCode);
			break;
		case R.id.rl_toUpdatePwd://點擊修改密碼的佈局
			Intent intent = new Intent();
			intent.setClass(getActivity(), UpdatePWDActivity.class);
			startActivity(intent);
			break;
		case R.id.rl_toUpdatePhone://點擊修改手機號的佈局
			Intent intentPhone = new Intent();
			intentPhone.setClass(getActivity(), UpdatePhoneActivity.class);
			startActivity(intentPhone);
			break;
		case R.id.rl_child://如果是家長的話進入修改孩子昵稱界面
			Intent alterIntent = new Intent();
			alterIntent.setClass(mContext, AlterTeacherNickNameActivity.class);
			alterIntent.putExtra("child", preference.getChildName());
			// The edited child name is expected back with result code 31 in onActivityResult.
			startActivityForResult(alterIntent, UPDATE_CHILD_TAG);
			break;
		case R.id.rl_class:
			// The class row only shows a toast; the class is changed elsewhere.
			ToastUtil.showShort(mContext, "请加入或退出群组，再更改班级信息");
			break;
		case R.id.rl_toRecharge:
			//跳轉到充值界面
			Intent intentRecharge = new Intent();
			intentRecharge.setClass(getActivity(), ReChargeActivity.class);
			startActivity(intentRecharge);
			break;
		case R.id.rl_toSetting:
			Intent settingIntent = new Intent(mContext, SettingActivity.class);
			startActivityForResult(settingIntent, SETTING_REQUEST);
			break;
		case R.id.rl_sexMan://爸爸
			// No progress dialog or request is started without a network connection.
			if (!CommonUtils.isNetWorkConnected(getActivity())) {
				Toast.makeText(getActivity(), R.string.network_isnot_available, Toast.LENGTH_SHORT).show();
				return;
			}
			if ((sexDialog != null) && sexDialog.isShowing()) {
				sexDialog.dismiss();	
			}
			if(dialog != null){
				dialog.dismiss();
			}
			dialog = new ProgressDialog(mContext);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setMessage("正在加载...");
			dialog.show();
			RequestParams params = new RequestParams();
			params.put("isTeacher", preference.getIsTeacher());
			params.put("userId", preference.getUserId());
			params.put("isSuperAdmin", "false");
			params.put("schoolId", preference.getStringSchoolId());
			// The nickname is the stored child name plus the father suffix, for example child 小明
			// gives 小明的爸爸; sex "0" pairs with the father icon in the reply handler.
			params.put("nickName", preference.getChildName() + "的爸爸");
			params.put("sex", "0");
			System.out.println("@@" + params);
			// The reply arrives under UPDATE_FATHER_CODE.
			HttpUtil.post(HttpApi.updateTeacherInfo(), params, new HttpUtil.AHandler(UPDATE_FATHER_CODE, new MyAsyncHttpListener()));	
			break;
		case R.id.rl_sexWoman://妈妈
			if (!CommonUtils.isNetWorkConnected(getActivity())) {
				Toast.makeText(getActivity(), R.string.network_isnot_available, Toast.LENGTH_SHORT).show();
				return;
			}
			if(dialog != null){
				dialog.dismiss();
			}
			dialog = new ProgressDialog(mContext);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setMessage("正在加载...");
			dialog.show();
			if ((sexDialog != null) && sexDialog.isShowing()) {
				sexDialog.dismiss();	
			}
			RequestParams params_mom = new RequestParams();
			params_mom.put("isTeacher", preference.getIsTeacher());
			params_mom.put("userId", preference.getUserId());
			params_mom.put("isSuperAdmin", "false");
			params_mom.put("schoolId", preference.getStringSchoolId());
			// Same request as the father case, with the mother suffix and sex "1"; the reply
			// arrives under UPDATE_MOM_CODE.
			params_mom.put("nickName", preference.getChildName() + "的妈妈");
			params_mom.put("sex", "1");
			System.out.println("@@" + params_mom);
			HttpUtil.post(HttpApi.updateTeacherInfo(), params_mom, new HttpUtil.AHandler(UPDATE_MOM_CODE, new MyAsyncHttpListener()));	
			break;
		default:
			break;
		}
	}	
	private void createDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("列表选择框");
		builder.setCancelable(true);
		builder.setItems(mItems, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The gallery choice first clears any cached crop file at mCropParams.uri, then
				// asks for a cropped pick; the camera choice captures straight to that uri.
				if (which == 0) {
					CropHelper.clearCachedCropFile(mCropParams.uri);
					Intent intent = CropHelper.buildCropFromGalleryIntent(mCropParams);
					startActivityForResult(intent, 127);
					dialog.cancel();
				} else if (which == 1) {
					Intent intent = CropHelper.buildCaptureIntent(mCropParams.uri);
					startActivityForResult(intent, 128);
					dialog.cancel();
				}
			}
		});
		builder.create().show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result is first offered to CropHelper with this fragment as the handler, whose
		// callbacks below receive the crop outcome; the switch then handles the name editors.
		CropHelper.handleResult(this, requestCode, resultCode, data);
		switch (resultCode) {
		case 31:
			// 接收用户更改的孩子信息
			if(data.getSerializableExtra("newChild") != null ){
				String newChild = (String) data.getSerializableExtra("newChild");
				if(preference.getUserShip().equals("0")){//爸爸
					nickName = newChild +"的爸爸";
				}else {
					nickName = newChild +"的妈妈";
				}
				if (!CommonUtils.isNetWorkConnected(getActivity())) {
					Toast.makeText(getActivity(), R.string.network_isnot_available, Toast.LENGTH_SHORT).show();
					return;
				}
				if(dialog != null){
					dialog.dismiss();
				}
				dialog = new ProgressDialog(mContext);
				dialog.setCanceledOnTouchOutside(false);
				dialog.setMessage("正在加载...");
				dialog.show();
				RequestParams params = new RequestParams();
				// isTeacher is always sent as "false" here, and the reply comes back under
				// UPDATE_USER_DATA.
				params.put("isTeacher", "false");
				params.put("userId", preference.getUserId());
				params.put("isSuperAdmin", "false");
				params.put("schoolId", preference.getStringSchoolId());
				params.put("nickName", nickName);
				params.put("childName", newChild);
				System.out.println("@@" + params);
				HttpUtil.post(HttpApi.updateTeacherInfo(), params, new HttpUtil.AHandler(UPDATE_USER_DATA, new MyAsyncHttpListener()));	
			}
			break;
		case 32:
			// 接收返回的老师名称
			if(data.getSerializableExtra("newNickName") != null ){
				LoginUserInfo userInfo = (LoginUserInfo)data.getSerializableExtra("newNickName");
				String nickName = userInfo.userObj.nickName;
				tv_myName.setText(nickName);
				preference.setNickName(nickName);	
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Returns the text after the last slash, for example "/a/b/crop.jpg" gives "crop.jpg"; a path
	 * without a slash gives null and one ending in a slash gives "".
	 */
	public String getFileName(String pathandname) {
		int start = pathandname.lastIndexOf("/");
		if (start != -1) {
			return pathandname.substring(start + 1, pathandname.length());
		} else {
			return null;
		}
	}

	/**
	 * Runs on the looper of the thread that built the fragment, which moves the post-upload
	 * request out of the OSS callback; message 0 needs params_pic set first, which onSuccess does
	 * just before sending.
	 */
	private Handler handler = new Handler() {

		@Override
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (!CommonUtils.isNetWorkConnected(getActivity())) {
					Toast.makeText(getActivity(), R.string.network_isnot_available, Toast.LENGTH_SHORT).show();
					return;
				}
				if(dialog != null){
					dialog.dismiss();
				}
				dialog = new ProgressDialog(mContext);
				dialog.setCanceledOnTouchOutside(false);
				dialog.setMessage("正在加载...");
				dialog.show();
				HttpUtil.post(HttpApi.updateUserPic(), params_pic, new HttpUtil.AHandler(UPDATE_PICADDR_TAG,new MyAsyncHttpListener()));
				break;
			default:
				break;
			}
		}
	};
	private RequestParams params_pic;

	@SuppressLint("SdCardPath")
	public void resumableUpload(String path) {
		String path_file = getFileName(path);
		Date today = new Date();
		SimpleDateFormat formatDate = new SimpleDateFormat("yyyyMMddHHmmss");
		String date = formatDate.format(today);
		// Object key is "headImg/", a 14-digit yyyyMMddHHmmss time, the user id and the file name,
		// for example headImg/<time>_42_crop.jpg for user 42.
		OSSFile bigfFile = ossService.getOssFile(bucket, "headImg/" + date + "_" +  preference.getUserId() + "_" + path_file);
		try {
			// A missing file throws here and is only printed, so no upload and no server update
			// happen.
			bigfFile.setUploadFilePath(path,"image/jpg");
			bigfFile.ResumableUploadInBackground(new SaveCallback() {
				@Override
				public void onSuccess(String objectKey) {
					Log.d("ppm", "[onSuccess] - " + objectKey + " upload success!");
					// The address is a fixed bucket prefix plus the key; keeping it in url lets
					// the next crop delete this object.
					url = "http://xlx.oss-cn-hangzhou.aliyuncs.com/" + objectKey;
					params_pic = new RequestParams();
					// The server takes these fields as one JSON string under "vo"; the attachment
					// id comes from the previous successful avatar reply.
					Map<String,String> map = new HashMap<String, String>();
					map.put("isTeacher", preference.getIsTeacher());
					map.put("userId", preference.getUserId());
					map.put("aceName", objectKey);
					map.put("aceAddr", url);
					map.put("attachmentId", preference.getAttachmentId());
					map.put("schoolId", preference.getStringSchoolId());

					Gson gson = new Gson();  
					String param = "";  
					param = gson.toJson(map);  
					params_pic.put("vo", param);
					System.out.println("@@" + params_pic);	
					handler.sendEmptyMessage(0);
				}

				@Override
				public void onProgress(String objectKey, int byteCount,
						int totalSize) {
					Log.d("ppm", "[onProgress] - current upload " + objectKey + " bytes: " + byteCount + " in total: " + totalSize);
				}

				@Override
				public void onFailure(String objectKey, OSSException ossException) {
					Log.e("ppm", "[onFailure] - upload " + objectKey + " failed!\n" + ossException.toString());
					// Runs back on the UI thread so the toast and the default avatar can touch
					// views.
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ToastUtil.showShort(mContext, "上传图片失败");
							iv_head.setImageResource(R.drawable.gfh);
						}
					});
					ossException.printStackTrace();
				}

			});
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

	}

	@Override
	public CropParams getCropParams() {
		// CropHelper reads the target uri and crop options through this.
		return mCropParams;
	}

	@Override
	public void onPhotoCropped(Uri uri) {
		Log.d("ppm", "Crop Uri in path: " + uri.getPath());
		// Decodes the image at mCropParams.uri rather than the uri argument and shows it rounded
		// at once, before the upload finishes.
		Bitmap bm = CropHelper.decodeUriAsBitmap(mContext, mCropParams.uri);
		Bitmap bitMap = RoundBitmapUtil.toRoundBitmap(bm); 
		iv_head.setImageBitmap(bitMap);
		imageFile = new File(uri.getPath());
		bucket = ossService.getOssBucket("xlx");
		if (url != null && !url.equals("")) {
			// The old key is the part of url from "headImg/" on; the delete runs alongside the new
			// upload and its failure is only logged.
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
		// Shows CropHelper's message in a long toast; no upload starts.
		Toast.makeText(mContext, "Crop failed:" + message, Toast.LENGTH_LONG).show();
	}

	@Override
	public Activity getContext() {

		// Hands CropHelper the host activity to start intents and resolve files.
		return getActivity();
	}

	public void receptData(int requestCode, int resultCode, Intent data) {
		// Lets a caller holding this fragment pass results to CropHelper without the name-editor
		// handling in onActivityResult.
		CropHelper.handleResult(this, requestCode, resultCode, data);


	}
	/**
	 * 成功失败的回调
	 * 
	 *
	 */
	public class MyAsyncHttpListener implements
	HttpUtil.AHandler.AsyncHttpListener {
		/**
		 * 成功的回调
		 */
		@Override
		public void onRequestSuccess(int statusCode, Header[] headers,
				byte[] response, int tag) {
			// Branches on the tag given to AHandler when the request was posted.
			switch (tag) {
			// Dismisses the progress dialog before parsing, so a parse error still removes it;
			// only status 1 changes the stored role and nickname, any other status just shows msg.
			case UPDATE_MOM_CODE:
				//修改小孩爸爸或妈妈昵称接口
				if(dialog != null){
					dialog.dismiss();
				}
				try {
					String resoultData = StringTool.getString(response);
					System.out.println("!!!" + resoultData);
					LoginUserInfo loginUserInfo = GsonParser.getJsonToBean(resoultData,
							LoginUserInfo.class);
					if (loginUserInfo.status==1) {
						ToastUtil.showShort(mContext, loginUserInfo.msg);
						preference.saveUserShip(loginUserInfo.userObj.sex);
						if(loginUserInfo.userObj.sex.equals("0")){//爸爸
							iv_sexMan.setVisibility(View.VISIBLE);
							iv_sexFemal.setVisibility(View.GONE);
						}else {//媽媽
							iv_sexMan.setVisibility(View.GONE);
							iv_sexFemal.setVisibility(View.VISIBLE);
						}
						preference.setNickName(loginUserInfo.userObj.nickName);
						tv_myName.setText(loginUserInfo.userObj.nickName);
					}else{
						ToastUtil.showShort(mContext, loginUserInfo.msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				break;
			// Handled the same way as the mother reply: the returned sex picks the icon and the
			// nickname is saved.
			case UPDATE_FATHER_CODE:
				//修改小孩爸爸或妈妈昵称接口
				if(dialog != null){
					dialog.dismiss();
				}
				try {
					String resoultData = StringTool.getString(response);
					System.out.println("!!!" + resoultData);
					LoginUserInfo loginUserInfo = GsonParser.getJsonToBean(resoultData,
							LoginUserInfo.class);
					if (loginUserInfo.status==1) {
						ToastUtil.showShort(mContext, loginUserInfo.msg);
						preference.saveUserShip(loginUserInfo.userObj.sex);
						if(loginUserInfo.userObj.sex.equals("0")){//爸爸
							iv_sexMan.setVisibility(View.VISIBLE);
							iv_sexFemal.setVisibility(View.GONE);
						}else {//媽媽
							iv_sexMan.setVisibility(View.GONE);
							iv_sexFemal.setVisibility(View.VISIBLE);
						}
						preference.setNickName(loginUserInfo.userObj.nickName);
						tv_myName.setText(loginUserInfo.userObj.nickName);
					}else{
						ToastUtil.showShort(mContext, loginUserInfo.msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case UPDATE_USER_DATA:
				//修改小孩的昵称
				if(dialog != null){
					dialog.dismiss();
				}
				try {
					String resoultData = StringTool.getString(response);
					System.out.println("@@" + resoultData);
					LoginUserInfo loginUserInfo = GsonParser.getJsonToBean(resoultData,
							LoginUserInfo.class);
					// The server message is shown whatever the status; only status 1 saves the
					// child name and nickname.
					ToastUtil.showShort(mContext, loginUserInfo.msg);
					if (loginUserInfo.status==1) {
						tv_child.setText(loginUserInfo.userObj.childName);
						tv_myName.setText(loginUserInfo.userObj.nickName);
						preference.setNickName(loginUserInfo.userObj.nickName);
						preference.saveChildName(loginUserInfo.userObj.childName);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case HOME_FAMILY_TAG:
				//獲取班級接口
				try {
					String resoultData = StringTool.getString(response);
					System.out.println("多选所在学校返回数据:" + resoultData);
					ClassInfoData classInfo = GsonParser.getJsonToBean(resoultData,
							ClassInfoData.class);
					
					// Only the first class becomes the current one, saving its name and id; an
					// empty or missing list clears the text but keeps the stored class.
					classInfos = classInfo.classObj;
					if(classInfos != null && classInfos.size() > 0){
						tv_class.setText(classInfos.get(0).cName);
						preference.saveClassName(classInfos.get(0).cName);
						preference.saveClassId(String.valueOf(classInfos.get(0).id));
					}else {
						tv_class.setText("");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case UPDATE_PICADDR_TAG:
				//上傳圖片(上傳後台成功)
				if(dialog != null){
					dialog.dismiss();
				}
				try {
					String resoultData = StringTool.getString(response);
					System.out.println("!!!" + resoultData);
					LoginUserInfo loginUserInfo = GsonParser.getJsonToBean(resoultData,
							LoginUserInfo.class);
					// On status 1 the cropped file is deleted and the returned address and
					// attachment id are saved for initData and the next upload.
					if (loginUserInfo.status==1) {
						ToastUtil.showShort(mContext, loginUserInfo.msg);
						clearFile(imageFile);
						preference.savePicAddr(loginUserInfo.userObj.picAddr);
						preference.saveAttachmentId(loginUserInfo.userObj.attachmentId);
					}else{
						ToastUtil.showShort(mContext, loginUserInfo.msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			default:
				break;
			}
		}

		/**
		 * 请求失败
		 */
		@Override
		public void onRequestFailure(int statusCode, Header[] headers,
				byte[] errorResponse, Throwable throwable) {
			// Every failed request, whatever its tag, shows the same toast and dismisses the
			// progress dialog.
			ToastUtil.showShort(
					mContext,
					"网络不稳定，请稍候再试!");
			if(dialog != null){
				dialog.dismiss();
			}
		}

	}

}
