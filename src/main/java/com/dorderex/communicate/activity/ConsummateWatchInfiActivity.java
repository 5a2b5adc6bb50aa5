/*
 * Collects the child's name, the parent's role and a new password for an account registered
 * through a watch, checks them on the device, then posts them to the watch-info endpoint. The
 * account's userId and mobilePhone come from the "user" extra read in initData. On a status of "1"
 * the phone and password go into preferences and the screen finishes with result 53. Any other
 * status shows the server's "msg" and keeps the form.
 */
package com.dorderex.communicate.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.loopj.android.http.RequestParams;
import com.dorderex.communicate.R;
import com.dorderex.communicate.base.BaseActivity;
import com.dorderex.communicate.customview.CliearEditText;
import com.dorderex.communicate.domain.user.LoginUserInfo;
import com.dorderex.communicate.net.HttpApi;
import com.dorderex.communicate.net.HttpUtil;
import com.dorderex.communicate.utils.CommonUtils;
import com.dorderex.communicate.utils.StringTool;
import com.dorderex.communicate.utils.ToastUtil;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 手表注册的家长完善资料: 孩子姓名、家长身份、密码, 保存后返回53由登录界面重新登录
 */
public class ConsummateWatchInfiActivity extends BaseActivity implements View.OnClickListener {
	private ImageView iv_back;
	private CliearEditText et_childname;
	private CliearEditText et_pwd;
	private CliearEditText et_pwd_agian;
	private RadioGroup rg_genearchStatus;
	private Button bt_commit;
	private ProgressDialog dialog;
	/**
	 * The account passed in through the "user" extra. Its userId and mobilePhone are sent with the
	 * update, and its phone is saved as the registration name on success.
	 */
	private LoginUserInfo.UserObj user;
	/**
	 * Kept in a field because the success callback saves this same password after the request
	 * returns.
	 */
	private String passWord;
	/**
	 * Tag handed to the HTTP handler. The listener receives it but does not branch on it.
	 */
	private static final int COMPLETE_WATCH_TAG = 1;

	@Override
	public void initView(Bundle savedInstanceState) {
		setContentView(R.layout.consummate_watchinfo_activity);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		et_childname = (CliearEditText) findViewById(R.id.et_childname);
		et_pwd = (CliearEditText) findViewById(R.id.et_pwd);
		et_pwd_agian = (CliearEditText) findViewById(R.id.et_pwd_agian);
		rg_genearchStatus = (RadioGroup) findViewById(R.id.rg_genearchStatus);
		bt_commit = (Button) findViewById(R.id.bt_commit);
		iv_back.setOnClickListener(this);
		bt_commit.setOnClickListener(this);
	}

	@Override
	public void initData() {
		user = (LoginUserInfo.UserObj) getIntent().getSerializableExtra("user");
		// Prefills the child's name when the account already has one, so the parent can keep it.
		if (user.childName != null) {
			et_childname.setText(user.childName);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.bt_commit:
			String childName = et_childname.getText().toString().trim();
			passWord = et_pwd.getText().toString().trim();
			// Any checked button other than rb_father, including none checked, counts as mother.
			boolean father = rg_genearchStatus.getCheckedRadioButtonId() == R.id.rb_father;
			// Checks run in order and stop at the first failure, so only one toast shows. Lengths
			// are measured after trim, e.g. " Li " has length 2 and passes.
			if (childName.length() < 2 || childName.length() > 24) {
				ToastUtil.showShort(getApplicationContext(), "孩子姓名2-24位");
			} else if (passWord.length() < 6 || passWord.length() > 16) {
				ToastUtil.showShort(getApplicationContext(), "密码6-16位");
			} else if (!passWord.equals(et_pwd_agian.getText().toString().trim())) {
				ToastUtil.showShort(getApplicationContext(), "密码不一致");
			} else if (!CommonUtils.isNetWorkConnected(this)) {
				ToastUtil.showShort(getApplicationContext(), "当前网络不可用");
			} else {
				dialog = new ProgressDialog(mContext);
				dialog.setCanceledOnTouchOutside(false);
				dialog.setMessage("请等候...");
				dialog.show();
				// Built from the child's name plus the role, e.g. "Xiaoming" with father checked
				// gives "Xiaoming的爸爸". It is sent as both nickName and remoteNickName, just as the
				// one password is sent as userPwd and remotePwd.
				String nickName = childName + (father ? "的爸爸" : "的妈妈");
				RequestParams params = new RequestParams();
				params.put("userId", user.userId);
				params.put("mobilePhone", user.mobilePhone);
				params.put("userPwd", passWord);
				params.put("remotePwd", passWord);
				params.put("nickName", nickName);
				params.put("remoteNickName", nickName);
				params.put("childName", childName);
				// Sex follows the role: "0" for father, "1" for mother.
				params.put("sex", father ? "0" : "1");
				HttpUtil.post(HttpApi.updateWatchInfo(), params,
						new HttpUtil.AHandler(COMPLETE_WATCH_TAG, new MyAsyncHttpListener()));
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
				// A missing status or an unparseable body throws and is only logged, leaving the
				// screen open with no toast.
				if (jsonObject.getString("status").equals("1")) {
					// The phone and the new password are stored as the registration name and
					// password before result 53 goes back to the caller.
					preference.saveRegName(user.mobilePhone);
					preference.saveRegPassword(passWord);
					setResult(53, new Intent());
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
			// A transport failure only closes the dialog and toasts; the inputs stay so the user
			// can retry.
			ToastUtil.showShort(mContext, "网络不稳定，请稍候再试!");
		}
	}
}
