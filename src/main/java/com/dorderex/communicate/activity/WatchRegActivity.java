/*
 * Collects an 11-character phone number and the user's agreement to the terms, then asks the
 * server whether the number may register. On approval it opens WatchCodeActivity for a result.
 * When that screen returns result 51 with phone and password, this activity passes them to its own
 * caller as result 52 and closes. The progress dialog field is shared between the click handler
 * and the reply listener.
 */
package com.dorderex.communicate.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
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
 * 手表注册界面
 */
public class WatchRegActivity extends BaseActivity implements View.OnClickListener {

	private Button bt_next;
	private String phone;
	private ProgressDialog dialog;
	private CliearEditText et_phonenum;
	private CheckBox checkbox;
	private TextView tv_protocol;
	private ImageView rl_back;
	private static final int WATCH_REG_TAG = 1;
	/**
	 * Tag for the number check; MyAsyncHttpListener only acts on replies that carry it.
	 */
	private static final int WATCH_JUDGE_CHECK_TAG = 2;

	@Override
	public void initView(Bundle savedInstanceState) {
		setContentView(R.layout.reg);

		rl_back = (ImageView) findViewById(R.id.rl_back);
		et_phonenum = (CliearEditText) findViewById(R.id.et_phonenum);
		bt_next = (Button) findViewById(R.id.bt_next);
		checkbox = (CheckBox) findViewById(R.id.checkbox);
		tv_protocol = (TextView) findViewById(R.id.tv_protocol);

		rl_back.setOnClickListener(this);
		bt_next.setOnClickListener(this);
		tv_protocol.setOnClickListener(this);
	}

	@Override
	public void initData() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.rl_back:
			finish();
			break;

		case R.id.bt_next:
			// Checks run in this order: non-empty, exactly 11 characters (length only), terms
			// accepted, then network; the first failure shows a toast and stops.
			phone = et_phonenum.getText().toString().trim();
			if ("".equals(phone)) {
				ToastUtil.showShort(getApplicationContext(), "请输入手机号");
				return;
			}
			if (phone.length() != 11) {
				ToastUtil.showShort(getApplicationContext(), "手机位数不正确");
				return;
			}
			if (!checkbox.isChecked()) {
				ToastUtil.showShort(getApplicationContext(), "亲，你没有同意相关协议");
				return;
			}
			// Cancels any dialog left from an earlier attempt before a new one is created.
			if (dialog != null) {
				dialog.cancel();
			}
			if (!CommonUtils.isNetWorkConnected(getApplicationContext())) {
				ToastUtil.showShort(getApplicationContext(), "当前网络不可用");
				return;
			}
			dialog = new ProgressDialog(mContext);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setMessage("请等候...");
			dialog.show();

			RequestParams params = new RequestParams();
			params.put("mobilePhone", phone);

			HttpUtil.post(HttpApi.JudgeNumber(), params, new HttpUtil.AHandler(
					WATCH_JUDGE_CHECK_TAG, new MyAsyncHttpListener()));
			break;

		case R.id.tv_protocol:
			Intent intent = new Intent(mContext, ProtocolActivity.class);
			startActivity(intent);
			break;
		}
	}

	/**
	 * Only the result code is read; 51 is what WatchCodeActivity sets after registration, and any
	 * other code, such as a back press giving RESULT_CANCELED, leaves this screen open.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// 验证码页面接收的数据
		switch (resultCode) {
		case 51:
			String  passWord = data.getStringExtra("watchPwd");
			String watchId = data.getStringExtra("watchPhone");
			Intent intent = new Intent();
			intent.putExtra("watchPhone",watchId);
			intent.putExtra("watchPwd",passWord);
			// Result 52 forwards the same phone and password extras to whoever started this
			// activity.
			setResult(52,intent);
			finish();

			break;
		}
	}

	public class MyAsyncHttpListener implements HttpUtil.AHandler.AsyncHttpListener {

		@Override
		public void onRequestSuccess(int statusCode, Header[] headers,
				byte[] response, int TAG) {

			switch (TAG) {

			case WATCH_JUDGE_CHECK_TAG:

				if (dialog != null) {
					dialog.cancel();
				}

				try {
					String resoultData = StringTool.getString(response);
					Log.e("@@@", "@@@" + resoultData);
					// The reply must be JSON with "msg" and "status"; status "1" opens the code
					// screen with request code 1, and any other status shows msg.
					JSONObject jsonObject = new JSONObject(resoultData);
					String msg = (String) jsonObject.getString("msg");
					if (jsonObject.getString("status").equals("1")) {

						Intent intent = new Intent(mContext,
								WatchCodeActivity.class);
						intent.putExtra("phoneNum", phone);
						startActivityForResult(intent, 1);

					}else{
						ToastUtil.showShort(getApplicationContext(), msg);
					}
				} catch (Exception e) {
					// A reply that is not valid JSON, or that lacks "msg" or "status", ends up
					// here and is reported like a network error.
					e.printStackTrace();
					ToastUtil.showShort(mContext, "网络不稳定，请稍候再试!");
				}
				break;
			}
		}

		@Override
		public void onRequestFailure(int statusCode, Header[] headers,
				byte[] errorResponse, Throwable throwable) {
			ToastUtil.showShort(mContext, "网络不稳定，请稍候再试!");
			if (dialog != null) {
				dialog.cancel();
			}
		}
	}
}
