/*
 * Changes the signed-in user's password. A click on the commit button checks the three inputs in a
 * fixed order, then posts the old and new passwords with the user id and teacher flag read from
 * preference. The reply is parsed as JSON and its msg is shown; the screen closes only when status
 * is "1". A phone row opens the dialer with a fixed number filled in, and the back icon finishes
 * the activity.
 */
package com.dorderex.communicate.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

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

public class UpdatePWDActivity extends BaseActivity implements View.OnClickListener {
	private ImageView iv_back;
	private CliearEditText et_old_pwd;
	private CliearEditText et_new_pwd;
	private CliearEditText et_commit_pwd;
	private Button bt_commitPwd;
	private ProgressDialog dialog;
	/**
	 * Tag passed back by AHandler so onRequestSuccess can pick out the password reply.
	 */
	private static final int UPDATE_PWD_TAG = 1;
	private RelativeLayout ll_btn_phone;

	@Override
	public void initView(Bundle savedInstanceState) {
		setContentView(R.layout.update_pwd);

		iv_back = (ImageView) findViewById(R.id.iv_back);
		et_old_pwd = (CliearEditText) findViewById(R.id.et_old_pwd);
		et_new_pwd = (CliearEditText) findViewById(R.id.et_new_pwd);
		et_commit_pwd = (CliearEditText) findViewById(R.id.et_commit_pwd);
		bt_commitPwd = (Button) findViewById(R.id.bt_commitPwd);
		ll_btn_phone = (RelativeLayout) findViewById(R.id.ll_btn_phone);

		bt_commitPwd.setOnClickListener(this);
		iv_back.setOnClickListener(this);
		ll_btn_phone.setOnClickListener(this);
	}

	@Override
	public void initData() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.bt_commitPwd:
			String oldPwd = et_old_pwd.getText().toString().trim();
			String newPwd = et_new_pwd.getText().toString().trim();
			String commitPwd = et_commit_pwd.getText().toString().trim();

			// Checks stop at the first failure, so each click shows at most one toast; lengths are
			// measured after trim, e.g. "  abc12 " becomes 5 characters and is rejected.
			if ("".equals(oldPwd)) {
				ToastUtil.showShort(getApplicationContext(), "请输入旧密码");
				return;
			}
			if (oldPwd.length() < 6 || oldPwd.length() > 16) {
				ToastUtil.showShort(getApplicationContext(), "密码6-16位");
				return;
			}
			if ("".equals(newPwd)) {
				ToastUtil.showShort(getApplicationContext(), "请输入新密码");
				return;
			}
			if (newPwd.length() < 6 || newPwd.length() > 16) {
				ToastUtil.showShort(getApplicationContext(), "密码6-16位");
				return;
			}
			if ("".equals(commitPwd)) {
				ToastUtil.showShort(getApplicationContext(), "请输入确认密码");
				return;
			}
			// The confirmation needs no length check of its own: it must equal newPwd, which has
			// already passed the 6 to 16 range.
			if (!newPwd.equals(commitPwd)) {
				ToastUtil.showShort(getApplicationContext(), "密码不一致");
				return;
			}
			// Without a connection only a toast appears; the old dialog is replaced only when a
			// request is actually sent.
			if (CommonUtils.isNetWorkConnected(this)) {
				if (dialog != null) {
					dialog.dismiss();
				}
				dialog = new ProgressDialog(mContext);
				dialog.setCanceledOnTouchOutside(false);
				dialog.setMessage("请等候...");
				dialog.show();
				RequestParams params = new RequestParams();
				// isTeacher and userId come from the inherited preference store, so the request
				// applies to whichever user it currently holds.
				params.put("isTeacher", preference.getIsTeacher());
				params.put("userId", preference.getUserId());
				params.put("userPwd", oldPwd);
				params.put("newPwd", newPwd);

				HttpUtil.post(HttpApi.updatePWD(), params, new HttpUtil.AHandler(UPDATE_PWD_TAG, new MyAsyncHttpListener()));

			} else {
				ToastUtil.showShort(getApplicationContext(), "当前网络不可用");
			}

			break;
		case R.id.ll_btn_phone:
			// ACTION_DIAL only opens the dialer with the number filled in; the user still places
			// the call, so no call permission is needed.
			Intent localIntent = new Intent("android.intent.action.DIAL", Uri.parse("tel:4000000000"));
			startActivity(localIntent);
			break;
		default:
			break;
		}
	}

	public class MyAsyncHttpListener implements HttpUtil.AHandler.AsyncHttpListener {
		@Override
		public void onRequestSuccess(int statusCode, Header[] headers, byte[] response, int TAG) {
			switch (TAG) {
			case UPDATE_PWD_TAG:
				// The dialog is closed before parsing, so it also goes away when the reply cannot
				// be parsed.
				if (dialog != null) {
					dialog.dismiss();
				}
				try {
					String resoultData = StringTool.getString(response);
					Log.d("ppm", "!!!" + resoultData);
					JSONObject jsonObject = new JSONObject(resoultData);
					// getString throws if msg or status is missing; the catch only logs, which
					// leaves the screen open with no toast.
					String message = jsonObject.getString("msg");
					ToastUtil.showLong(mContext, message);
					// 成功返回值1
					if (jsonObject.getString("status").equals("1")) {
						finish();
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

				break;
			}

		}

		@Override
		public void onRequestFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable throwable) {
			// Closes the dialog on any HTTP failure; the inputs are kept, so the user can retry.
			if (dialog != null) {
				dialog.dismiss();
			}
			ToastUtil.showShort(mContext, "网络不稳定，请稍后再试");
		}
	}
}
