/*
 * Lets the user set a new password twice, checks it on the device, and posts it with the phone
 * number from the launching intent to the reset-password endpoint. initData copies the "phone" and
 * "teacherNum" extras into fields that onClick reads when it builds the request. The shared dialog
 * field is shown before the request goes out and is dismissed by whichever listener callback runs.
 * On status "1" the screen returns result code 45 to its caller and closes.
 */
package com.dorderex.communicate.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;

import com.loopj.android.http.RequestParams;
import com.dorderex.communicate.R;
import com.dorderex.communicate.base.BaseActivity;
import com.dorderex.communicate.customview.CliearEditText;
import com.dorderex.communicate.net.HttpApi;
import com.dorderex.communicate.net.HttpUtil;
import com.dorderex.communicate.net.HttpUtil.AHandler;
import com.dorderex.communicate.net.HttpUtil.AHandler.AsyncHttpListener;
import com.dorderex.communicate.utils.CommonUtils;
import com.dorderex.communicate.utils.StringTool;
import com.dorderex.communicate.utils.ToastUtil;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 
 * @Description:重置密码界面
 */
public class ResetPWDActivity extends BaseActivity implements OnClickListener {
	/**
	 * Passed to AHandler and handed back as TAG in onRequestSuccess, so the listener only handles
	 * the response to this request.
	 */
	private final static int RESET_PWD_TAG = 1;
	private ImageView iv_back;
	private CliearEditText et_new_pwd, et_commit_pwd;
	private Button bt_commitPwd;
	private String mobilePhone, teacherNum;
	/**
	 * One progress dialog shared by onClick and the listener; each submit replaces it.
	 */
	private ProgressDialog dialog;

	@Override
	public void initView(Bundle savedInstanceState) {
		setContentView(R.layout.resetpwd_activity);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		et_new_pwd = (CliearEditText) findViewById(R.id.et_new_pwd);
		et_commit_pwd = (CliearEditText) findViewById(R.id.et_commit_pwd);
		bt_commitPwd = (Button) findViewById(R.id.bt_commitPwd);

		iv_back.setOnClickListener(this);
		bt_commitPwd.setOnClickListener(this);
	}

	@Override
	public void initData() {
		// If an extra is missing, its field stays null. The two checks are independent, so one
		// extra can be present without the other.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			if (extras.containsKey("phone")) {
				mobilePhone = extras.getString("phone");
			}
		}
		if (extras != null) {
			if (extras.containsKey("teacherNum")) {
				teacherNum = extras.getString("teacherNum");
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.bt_commitPwd:
			// Both inputs are trimmed, so outer spaces are neither counted nor sent: "  abc123 "
			// becomes "abc123", length 6, which passes.
			String pwd1 = et_new_pwd.getText().toString().trim();
			String pwd2 = et_commit_pwd.getText().toString().trim();
			// Checks run in this order, and the first failure shows a toast and breaks out of the
			// switch before any request. Length is limited to 6 through 16 inclusive, so 5
			// characters are rejected and 16 are accepted.
			if ("".equals(pwd1)) {
				ToastUtil.showShort(getApplicationContext(), "请输入新密码");
				break;
			} else if (pwd1.length() < 6 || pwd1.length() > 16) {
				ToastUtil.showShort(getApplicationContext(), "密码6-16位");
				break;
			} else if ("".equals(pwd2)) {
				ToastUtil.showShort(getApplicationContext(), "请输入确认密码");
				break;
			} else if (!pwd1.equals(pwd2)) {
				ToastUtil.showShort(getApplicationContext(), "密码不一致");
				break;
			}
			if (!CommonUtils.isNetWorkConnected(getApplicationContext())) {
				ToastUtil.showShort(getApplicationContext(), "当前网络不可用");
			} else {
				// Dismisses any dialog left from an earlier submit before the reference is
				// replaced, so the old one is not left on screen.
				if (dialog != null) {
					dialog.dismiss();
				}
				dialog = new ProgressDialog(mContext);
				dialog.setCanceledOnTouchOutside(false);
				dialog.setMessage("请等候...");
				dialog.show();
				// Type 0 identifies the user by phone only. Any other type also sends userName,
				// made by string concatenation: school number "12" and teacherNum "034" give
				// "12034".
				if (preference.getSelectType() == 0) {
					RequestParams params = new RequestParams();
					params.put("isTeacher", preference.getIsTeacher());// 老师
					params.put("mobilePhone", mobilePhone);
					params.put("userPwd", pwd1);
					HttpUtil.post(HttpApi.resetPwd(), params, new AHandler(RESET_PWD_TAG, new MyAsyncHttpListener()));
				} else {
					RequestParams params = new RequestParams();
					params.put("isTeacher", preference.getIsTeacher());// 老师
					params.put("mobilePhone", mobilePhone);
					params.put("userName", preference.getSchoolNum() + teacherNum);
					params.put("userPwd", pwd1);
					HttpUtil.post(HttpApi.resetPwd(), params, new AHandler(RESET_PWD_TAG, new MyAsyncHttpListener()));
				}
			}
			break;
		}
	}

	public class MyAsyncHttpListener implements AsyncHttpListener {

		@Override
		public void onRequestSuccess(int statusCode, Header[] headers, byte[] response, int TAG) {
			switch (TAG) {
			case RESET_PWD_TAG:
				if (dialog != null) {
					dialog.dismiss();
				}
				try {
					// A non-JSON body or a missing "status" key throws, which reaches the catch
					// and shows the same failure toast as a non-"1" status.
					String resoultData = StringTool.getString(response);
					Log.d("ppm", "!!!" + resoultData);
					JSONObject jsonObject = new JSONObject(resoultData);
					if (jsonObject.getString("status").equals("1")) {
						ToastUtil.showShort(getApplicationContext(), "重置成功");
						Intent intent = new Intent();
						// Result code 45 with an empty intent tells the calling screen that the
						// reset succeeded.
						setResult(45, intent);
						finish();
					} else {
						ToastUtil.showShort(getApplicationContext(), "重置失败");
					}
				} catch (Exception e) {
					e.printStackTrace();
					ToastUtil.showShort(getApplicationContext(), "重置失败");
				}
				break;
			}
		}

		@Override
		public void onRequestFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable throwable) {
			if (dialog != null) {
				dialog.dismiss();
			}
			ToastUtil.showShort(mContext, "网络不稳定，请稍候再试!");
		}
	}

}
