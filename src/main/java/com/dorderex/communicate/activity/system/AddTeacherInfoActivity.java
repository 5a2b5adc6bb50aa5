/*
 * Screen for adding a teacher. On start it asks the server for the school's last teacher number
 * and derives the next one. On submit it registers the teacher with the app server, using that
 * number as the user name. On success it creates the matching chat account on a background thread.
 * Chat results come back through the main-thread handler, which sends a friend request, returns
 * the teacher to the caller with result code 12 and closes. Courses are picked in a multi-choice
 * dialog whose checked state lives in isSelected; on confirm it becomes a comma-separated list of
 * course codes.
 */
package com.dorderex.communicate.activity.system;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;
import com.easemob.exceptions.EaseMobException;
import com.loopj.android.http.RequestParams;
import com.dorderex.communicate.CommunicateApplication;
import com.dorderex.communicate.R;
import com.dorderex.communicate.activity.LoginActivity2;
import com.dorderex.communicate.adapter.TeacherAccountAdapter;
import com.dorderex.communicate.base.BaseActivity;
import com.dorderex.communicate.customview.ClearEditText;
import com.dorderex.communicate.domain.user.LastTeacherIDInfo;
import com.dorderex.communicate.domain.user.LoginUserInfo;
import com.dorderex.communicate.domain.user.TeacherCoursesInfo;
import com.dorderex.communicate.net.HttpApi;
import com.dorderex.communicate.net.HttpUtil;
import com.dorderex.communicate.parser.GsonParser;
import com.dorderex.communicate.utils.CommonUtils;
import com.dorderex.communicate.utils.StringTool;
import com.dorderex.communicate.utils.TeacherSwitch;
import com.dorderex.communicate.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;

/**
 * 添加教师信息
 */
public class AddTeacherInfoActivity extends BaseActivity implements View.OnClickListener {

	private static final int LOAD_COURSESINFO_DATA = 5;
	/**
	 * TEACHER_REGIST_TAG and LAST_TEACHER_ID tag the two HTTP requests, and onRequestSuccess
	 * switches on the tag to choose how to parse the reply.
	 */
	private static final int TEACHER_REGIST_TAG = 3;
	protected static final int LAST_TEACHER_ID = 4;
	private ProgressDialog lodingDialog;
	private Button bt_add;
	private ClearEditText cet_teacherName,cet_teacherPhone,cet_pwd;
	private String schoolNum;
	private String teacherName;
	private String passWord;
	/**
	 * Values of what for messages the chat thread posts to handler; REGISTER_ERROR also carries
	 * the chat error code in arg1 and the error text in obj.
	 */
	protected static final int REGISTER_SUCCESS = 1;
	protected static final int REGISTER_ERROR = 2;
	/**
	 * Teacher number fixed at submit time; it is the user name on both the app server and the chat
	 * server, and the target of the friend request.
	 */
	private String registerNum;
	/**
	 * Teacher built from the server's registration reply and handed back to the caller in the
	 * result intent.
	 */
	public LoginUserInfo.UserObj.Teacher userInfo;
	private ListView accountList;

    private List<TeacherCoursesInfo> teacherCourses;// 课程信息列表

    private ArrayAdapter<String> accountAdapter;
	private List<String> currentAccount;
	private Dialog accountDialog;

	private List<String> currentAccountId;
	private ImageView iv_back;
	private String coursesId;
	/**
	 * Next teacher number, made of the school number plus a three-digit suffix; it stays null
	 * until the last-number lookup succeeds, and while it is null submit is refused.
	 */
	private String createTeacherId;

	@Override
	public void initView(Bundle savedInstanceState) {
		setContentView(R.layout.addteacherinfo_activity);
		schoolNum = preference.getSchoolNum();
		bt_add = (Button) findViewById(R.id.bt_add);
		cet_teacherName = (ClearEditText) findViewById(R.id.cet_teacherName);
		cet_pwd = (ClearEditText) findViewById(R.id.cet_pwd);
		cet_teacherPhone = (ClearEditText) findViewById(R.id.cet_teacherPhone);
		iv_back = (ImageView) findViewById(R.id.iv_back);

		bt_add.setOnClickListener(this);
		iv_back.setOnClickListener(this);
		findViewById(R.id.account).setOnClickListener(this);

        // Keyed by course index; showAccountDialog fills it and the course adapter reads the same
        // map.
        isSelected=new HashMap<Integer, Boolean>();

        currentAccount = new ArrayList<String>();
        currentAccountId = new ArrayList<String>();
	}

	@Override
	public void initData() {
	   getLastTeacherId();
	}
	
	/*
	 * 获取学校的最后一个教师工号,生成新教师的id
	 */
	private void getLastTeacherId() {
		// A school id of -1 means none is stored, so the user is sent back to log in and this
		// screen closes.
		int schoolId = preference.getSchoolId();
		if (schoolId == -1) {
			ToastUtil.showShort(mContext, "您定位的学校出现异常,请重新登录!");
			Intent intent = new Intent(mContext,LoginActivity2.class);
			startActivity(intent);
			finish();
			return;
		}
		if (!CommonUtils
				.isNetWorkConnected(getApplicationContext())) {
			Toast.makeText(getApplicationContext(),
					R.string.network_isnot_available, Toast.LENGTH_SHORT)
					.show();
		} else {
			RequestParams params = new RequestParams();
			params.put("schoolId",String.valueOf(schoolId));
			HttpUtil
			.post(HttpApi.getLastTeacherId(), params,
					new HttpUtil.AHandler(LAST_TEACHER_ID, new MyAsyncHttpListener()));
       }
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
        case R.id.account:
        	showAccountDialog();
            break;
        case R.id.bt_submit:
        	// Names and codes are rebuilt from scratch so unchecked courses drop out; unboxing
        	// isSelected.get(i) relies on showAccountDialog having put an entry for every index.
        	currentAccount.clear();
        	currentAccountId.clear();
        	for (int i = 0; i < teacherCourses.size(); i++) {
        		if (isSelected.get(i)) {
        			currentAccount.add(teacherCourses.get(i).dicName);
        			currentAccountId.add(teacherCourses.get(i).dicCode);
        		}
        	}
        	// With codes 3 and 7 checked, coursesId becomes "3,7"; with nothing checked it is
        	// null.
        	coursesId = currentAccountId.isEmpty() ? null : TextUtils.join(",", currentAccountId);
        	((TextView) findViewById(R.id.account)).setText(TextUtils.join("/", currentAccount));
        	accountDialog.dismiss();
            break;
		case R.id.bt_add:
			teacherName = cet_teacherName.getText().toString().trim();
			passWord = cet_pwd.getText().toString().trim();
			if(TextUtils.isEmpty(teacherName)){
				ToastUtil.showShort(mContext, "教师昵称必须填写");
    			return;
			}
			if(TextUtils.isEmpty(passWord)){
				// A blank password falls back to a fixed default; a typed one must be 6 to 20
				// characters after trimming.
				passWord = "88888888";
			}else{
	    		if(passWord.length()<6 || passWord.length()>20){
	    			ToastUtil.showShort(mContext, "密码长度在6~20范围之内!");
	    			return;
	    		}
			}

    		// If no number has been derived yet, the lookup is retried and the user has to press
    		// add again; the submit itself is not queued.
    		if(createTeacherId != null){
    			registerNum = createTeacherId;
    		}else{
    			ToastUtil.showShort(mContext,"正在获取服务器数据,请稍后提交");
    			getLastTeacherId();
    			return;
    		}

    		if (!CommonUtils
    				.isNetWorkConnected(this)) {
    			Toast.makeText(this,
    					R.string.network_isnot_available,
    					Toast.LENGTH_SHORT).show();
    		} else {
    			RequestParams params = new RequestParams();
    			params.put("isTeacher",String.valueOf(true));
    			params.put("remoteNickName",teacherName);
    			params.put("nickName",teacherName);
    			// registerNum is sent as both the local and the remote user name, and the password
    			// is sent for both as well.
    			params.put("userName",registerNum);
    			params.put("userPwd",passWord);
    			params.put("remotePwd",passWord);
    			params.put("remoteUserName",registerNum);
    			params.put("schoolId",preference.getSchoolId()+"");
    			params.put("schoolName",preference.getSchoolName());
    			params.put("isSuperAdmin",String.valueOf(false));
    			params.put("coursesId",coursesId);
    			params.put("mobilePhone",cet_teacherPhone.getText().toString().trim());
    			
    			HttpUtil.post(HttpApi.register(), params,
    					new HttpUtil.AHandler(TEACHER_REGIST_TAG, new MyAsyncHttpListener()));
    		}
			break;

		default:
			break;
		}
	}

	/**
	 * Runs only after the app server has accepted the teacher. The blocking chat-account call runs
	 * off the main thread, and its outcome is posted to handler, which dismisses the dialog shown
	 * here.
	 */
	private void registerHX() {
		lodingDialog = new ProgressDialog(mContext);
		lodingDialog.setMessage("正在注册教师账号,请稍等...");
		lodingDialog.show();
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// passWord now holds the value the server returned, so both accounts get the
					// same password.
					EMChatManager.getInstance().createAccountOnServer(registerNum, passWord);
					handler.sendEmptyMessage(REGISTER_SUCCESS);
				} catch (final EaseMobException e) {// 服务器端抛出的异常可能有很多，此处需要通过e.getErrorCode()来获取具体的错误原因
					e.printStackTrace();
					Message message = new Message();
					message.arg1 = e.getErrorCode();
					message.obj = e.getMessage();
					message.what = REGISTER_ERROR;
					handler.sendMessage(message);

				}

			}
		}).start();
	}
	/**
	 * Created on the main thread, so handleMessage runs there and can touch views and finish the
	 * activity.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REGISTER_SUCCESS:
				// The friend request is sent either way. The activity may have closed while the
				// thread ran. In that case the result is left alone and onDestroy closes the dialog.
				addFriendMessage();
				if(!isFinishing()){
					lodingDialog.dismiss();
					ToastUtil.showShort(getApplicationContext(),"注册成功!");
					Intent intent = new Intent();
					intent.putExtra("userInfo", userInfo);
					setResult(12,intent);
					finish();
				}
				break;
			case REGISTER_ERROR:
				if(!isFinishing()){
					lodingDialog.dismiss();
				}
				// Three chat error codes get fixed messages; any other code shows the exception
				// text carried in obj.
				int errorCode=msg.arg1;
				switch (errorCode) {
				case -1001:
					ToastUtil.showShort(getApplicationContext(),"网络异常，请检查网络！");
					break;
				case -1015:
					ToastUtil.showShort(getApplicationContext(),"用户已存在！");
					break;
				case -1021:
					ToastUtil.showShort(getApplicationContext(),"注册失败，无权限！");
					break;
				default:
					String messageError=(String) msg.obj;
					ToastUtil.showShort(getApplicationContext(),messageError);
					break;
				}
			}
		}
	};
    @Override
    protected void onDestroy() {
        // Covers a chat result that arrives after the activity has started finishing, when handler
        // skips its own dismiss.
        if (lodingDialog != null && lodingDialog.isShowing()) {
            lodingDialog.dismiss();
        }
        super.onDestroy();
    }
    public HashMap<Integer,Boolean> isSelected;
    private int accountCount = 0;
    /**
     * Each call builds a new dialog and resets every course to unchecked, so earlier picks are not
     * shown again. isSelected is shared with the adapter, and bt_submit's click goes to this
     * activity's onClick.
     */
    private void showAccountDialog() {
		accountDialog = new Dialog(mContext);
		accountDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		View view = View.inflate(mContext, R.layout.addteacherinfo_account_layout, null);
		accountList = (ListView) view.findViewById(R.id.lv_account);
		TextView bt_submit = (TextView) view.findViewById(R.id.bt_submit);
		accountList.setItemsCanFocus(false);
		accountList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		// Kept in a field so the bt_submit branch can map checked indexes back to course names and
		// codes.
		teacherCourses = CommunicateApplication.getInstance().getTeacherCourses();

        for (int i = 0; i < teacherCourses.size(); i++) {
            isSelected.put(i, false);
            currentAccount.clear();
            accountCount = 0;
        }
        final TeacherAccountAdapter accountAdapter = new TeacherAccountAdapter(mContext,teacherCourses,isSelected);
        accountList.setAdapter(accountAdapter);
		accountDialog.setContentView(view);
		accountDialog.show();
		accountList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,final int position, long id) {
                        //设置显示效果
                        boolean b=accountList.isItemChecked(position);
                        // The ListView's checked state for the row is copied into the map and then
                        // pushed to the adapter so it redraws the check marks.
                        isSelected.put(position,b);
                        accountAdapter.setSelected(isSelected);
                    }
        });
		bt_submit.setOnClickListener(this);
	}
    /**
     * Sends a contact request to the new teacher's chat account on a background thread; success or
     * failure is only printed to the console.
     */
    protected void addFriendMessage() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				String message = teacherName + ":您好,我是" + preference.getSchoolName() + "的系统管理员,请加我为好友!";
				try {
					EMContactManager.getInstance().addContact(registerNum, message);
					System.out.println("请求添加好友发送成功!");
				} catch (EaseMobException e) {
					System.out.println("请求添加好友失败!");
					e.printStackTrace();
				}
			}
		}).start();
	}
    
    public class MyAsyncHttpListener implements HttpUtil.AHandler.AsyncHttpListener{

		@Override
		public void onRequestSuccess(int statusCode, Header[] headers,
				byte[] response,int TAG) {
			switch (TAG) {
			case TEACHER_REGIST_TAG:
				try {
					String resoultData = StringTool.getString(response);
					LoginUserInfo loginUserInfo = GsonParser.getJsonToBean(resoultData, LoginUserInfo.class);
					ToastUtil.showShort(mContext, loginUserInfo.msg);
					// Status 1 means the teacher was created, and the server's password replaces
					// the local one before the chat account is made; any other status stops after
					// the toast.
					if(loginUserInfo.status==1){
						userInfo = TeacherSwitch.getTeacherInfo(loginUserInfo.userObj);
						passWord = userInfo.userPwd;
						registerHX();
					}
				} catch (Exception e) {
					e.printStackTrace();
					ToastUtil.showShort(mContext, "添加教师解析json错误!");
				}
				break;
			case LAST_TEACHER_ID:
				try {
					String resoultData = StringTool.getString(response);
					LastTeacherIDInfo lastTeacherIDInfo = GsonParser.getJsonToBean(resoultData, LastTeacherIDInfo.class);
					// Status 0 leaves createTeacherId null, so the next submit retries the lookup.
					if(lastTeacherIDInfo.status==0){
						ToastUtil.showShort(mContext, lastTeacherIDInfo.msg);
						return;
					}
					String lastTeacherId = lastTeacherIDInfo.Num;
					// Only the last three characters of the last number are parsed. The local
					// Integer hides the field, which is why the assignment below names the field
					// explicitly.
					Integer createTeacherId = Integer.valueOf(lastTeacherId.substring(lastTeacherId.length()-3,lastTeacherIDInfo.Num.length()));
					createTeacherId = createTeacherId+1;
					String tempTeacherId;
					//将新教师编号补齐为3位数
					if(createTeacherId>99){
						tempTeacherId=String.valueOf(createTeacherId);
					}else if(createTeacherId>9){
						tempTeacherId= "0"+ createTeacherId;
					}else{
						tempTeacherId= "00"+ createTeacherId;
					}
					AddTeacherInfoActivity.this.createTeacherId = schoolNum + tempTeacherId;
				} catch (Exception e) {
					e.printStackTrace();
					ToastUtil.showShort(mContext, "获取教师最后id服务器异常!");
				}
				break;
			default:
				break;
			}
		}

		@Override
		public void onRequestFailure(int statusCode, Header[] headers,
				byte[] errorResponse, Throwable throwable) {
			// A transport failure on either request ends here with the same message, and
			// createTeacherId keeps whatever value it had.
			ToastUtil.showLong(mContext, "当前手机网络不稳定,请稍后重试!");
		}
		
	}


}
