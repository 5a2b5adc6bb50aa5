/*
 * Lets a teacher set a password. On commit it checks the two entries locally and posts them with
 * the phone number and the stored user and school ids. On a server status of "1" it finishes with
 * the password in the result intent. A progress dialog covers the request and is dismissed by
 * either callback. passWord is kept in a field because the success callback reads it after onClick
 * returns.
 */
package com.dorderex.communicate.activity.system;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.dorderex.communicate.R;
import com.dorderex.communicate.base.BaseActivity;
import com.dorderex.communicate.customview.CliearEditText;
import com.dorderex.communicate.net.HttpApi;
import com.dorderex.communicate.net.HttpUtil;
import com.dorderex.communicate.utils.CommonUtils;
import com.dorderex.communicate.utils.StringTool;
import com.dorderex.communicate.utils.ToastUtil;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 教师首次登录完善资料: 为验证过的手机号设置密码, 返回35和"pwd"
 */
public class ConsummateUserInfoActivity extends BaseActivity implements View.OnClickListener {
	private ImageView iv_back;
	private TextView tv_phone;
	private CliearEditText et_pwd;
	private CliearEditText et_pwd_agian;
	private Button bt_commit;
	private ProgressDialog dialog;
	private String phone;
	private String passWord;
	private static final int CONSUMMATE_TAG = 1;

	@Override
	public void initView(Bundle savedInstanceState) {
		setContentView(R.layout.consummate_userinfo_activity);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		et_pwd = (CliearEditText) findViewById(R.id.et_pwd);
		et_pwd_agian = (CliearEditText) findViewById(R.id.et_pwd_agian);
		bt_commit = (Button) findViewById(R.id.bt_commit);
		iv_back.setOnClickListener(this);
		bt_commit.setOnClickListener(this);
	}

	@Override
	public void initData() {
		// The phone number comes from the launching intent's "phone" extra and is sent back
		// unchanged as mobilePhone.
		phone = getIntent().getStringExtra("phone");
		tv_phone.setText(phone);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.bt_commit:
			passWord = et_pwd.getText().toString().trim();
			String again = et_pwd_agian.getText().toString().trim();
			// Checks run in order and stop at the first failure: both fields are trimmed first, so
			// "12345" is rejected for length even when the second entry matches, and the network
			// is only checked once the two entries are equal.
			if (passWord.length() < 6 || passWord.length() > 16) {
				ToastUtil.showShort(getApplicationContext(), "密码6-16位");
			} else if (!passWord.equals(again)) {
				ToastUtil.showShort(getApplicationContext(), "密码不一致");
			} else if (!CommonUtils.isNetWorkConnected(this)) {
				ToastUtil.showShort(getApplicationContext(), "当前网络不可用");
			} else {
				dialog = new ProgressDialog(mContext);
				// The dialog cannot be dismissed by an outside touch, so it stays until one of the
				// callbacks closes it.
				dialog.setCanceledOnTouchOutside(false);
				dialog.setMessage("请等候...");
				dialog.show();
				RequestParams params = new RequestParams();
				params.put("isTeacher", "true");
				params.put("userId", preference.getUserId());
				params.put("schoolId", preference.getStringSchoolId());
				params.put("mobilePhone", phone);
				params.put("userPwd", passWord);
				HttpUtil.post(HttpApi.updateTeacherInfo(), params,
						new HttpUtil.AHandler(CONSUMMATE_TAG, new MyAsyncHttpListener()));
			}
			break;
		}
	}

	public class MyAsyncHttpListener implements HttpUtil.AHandler.AsyncHttpListener {
		@Override
		public void onRequestSuccess(int statusCode, Header[] headers, byte[] response, int TAG) {
			if (dialog != null) {
				dialog.dismiss();
			}
			try {
				JSONObject jsonObject = new JSONObject(StringTool.getString(response));
				// A missing status or msg key makes getString throw, which the catch below only
				// logs, leaving the screen open with the dialog already gone.
				if (jsonObject.getString("status").equals("1")) {
					Intent intent = new Intent();
					intent.putExtra("pwd", passWord);
					// The result is set before finish so it reaches the launching screen.
					setResult(35, intent);
					finish();
				} else {
					ToastUtil.showShort(mContext, jsonObject.getString("msg"));
				}
			} catch (Exception e) {
				e.printStackTrace();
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
