/*
 * Verifies the SMS code sent to the number passed in as "phoneNum", then registers the watch
 * account with a chosen password and returns phone and password to the caller. Opening the screen
 * requests a code at once and starts a 60-second countdown that disables the resend link; the
 * Timer thread only posts messages, and the Handler updates the link on the main thread. Pressing
 * next validates the inputs and posts a code check. When that reply passes, resgistWatch posts the
 * registration, and both replies go through CheckAsyncHttpResponseHandler, which branches on the
 * request tag. The one dialog field is shared by every request.
 */
package com.dorderex.communicate.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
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

import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 手表验证码界面
 */
public class WatchCodeActivity extends BaseActivity implements
		View.OnClickListener {

	private TextView tv_codetext;
	private CliearEditText et_code, et_password,et_password_comit;
	private TextView tv_sendcode;
	private Button bt_next;

	private ImageView rl_back;
	/**
	 * Seconds left in the resend countdown; display sets it to 60 and each Handler message lowers
	 * it by one.
	 */
	private int time;
	private ProgressDialog dialog;
	private String userName;
	private String code;
	/**
	 * Kept in a field because resgistWatch and the registration reply read it after onClick has
	 * returned.
	 */
	private String pwd;
	private String commit_pwd;
	/**
	 * Request tags; each reply listener switches on the TAG it receives, so one listener can serve
	 * both the code check and the registration.
	 */
	private static final int GET_CODE_TAG = 2;
	private static final int CHECK_CODE_TAG = 3;
	private static final int WATCH_REG_TAG = 4;
	/**
	 * Countdown timer; a new one is made on each display call, and it is cancelled when the count
	 * ends, when a code request fails, or on destroy.
	 */
	private Timer timer;

	@Override
	public void initView(Bundle savedInstanceState) {
		setContentView(R.layout.watch_reg_checkcode);

		rl_back = (ImageView) findViewById(R.id.rl_back);
		tv_codetext = (TextView) findViewById(R.id.tv_codetext);
		et_code = (CliearEditText) findViewById(R.id.et_code);
		et_password = (CliearEditText) findViewById(R.id.et_password);
		et_password_comit = (CliearEditText) findViewById(R.id.et_password_comit);

		tv_sendcode = (TextView) findViewById(R.id.tv_sendcode);
		bt_next = (Button) findViewById(R.id.bt_next);

		rl_back.setOnClickListener(this);
		tv_sendcode.setOnClickListener(this);
		bt_next.setOnClickListener(this);
	}

	@Override
	public void initData() {
		Bundle bundle = getIntent().getExtras();

		if (bundle != null) {
			if (bundle.containsKey("phoneNum")) {
				userName = bundle.getString("phoneNum");
				tv_codetext.setText("我们已向你的手机号码"+bundle.getString("phoneNum")+"发送了一条验证短信");
			}
		}
		// The first code is requested as soon as the screen opens, using userName read just above;
		// with no "phoneNum" extra, userName stays null.
		getCodeInfo();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_back:
			finish();
			break;

		case R.id.bt_next:
			code = et_code.getText().toString().trim();
			pwd = et_password.getText().toString().trim();
			commit_pwd = et_password_comit.getText().toString().trim();

			// Password rules are checked before the code: non-empty, 6 to 20 characters after trim
			// (5 is rejected, 20 accepted), and equal to the repeat entry.
			if (TextUtils.isEmpty(pwd)) {
				ToastUtil.showShort(mContext, "密码不能为空!");
				return;
			}
			if (!(pwd.length() >= 6 && pwd.length() <= 20)) {
				ToastUtil.showShort(mContext, "密码长度必须是范围6~20个字符");
				return;
			}
			if (TextUtils.isEmpty(commit_pwd)) {
				ToastUtil.showShort(mContext, "请重复输入密码");
				return;
			}
			if (!commit_pwd.equals(pwd)) {
				ToastUtil.showShort(mContext, "两次输入的密码不一致");
				return;
			}

			if ("".equals(code)) {
				ToastUtil.showShort(getApplicationContext(), "请输入验证码");
				return;
			}
			// Only the length of the code is checked, so any 6 characters pass this step.
			if (code.length() != 6) {
				ToastUtil.showShort(getApplicationContext(), "验证码为6位数");
				return;
			}
			if (!CommonUtils.isNetWorkConnected(this)) {
				ToastUtil.showShort(getApplicationContext(), "当前网络不可用");
				return;
			}
			// This dialog stays open through the code check and, if it passes, the registration
			// call; the registration reply or any failure dismisses it.
			dialog = new ProgressDialog(mContext);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setMessage("请等候...");
			dialog.show();

			RequestParams params = new RequestParams();
			params.put("sendPhone", userName);
			params.put("sendCode", code);

			HttpUtil.post(HttpApi.checkCode(), params, new HttpUtil.AHandler(
					CHECK_CODE_TAG, new CheckAsyncHttpResponseHandler()));
			break;

		case R.id.tv_sendcode:
			getCodeInfo();

			break;
		}
	}

	public class CheckAsyncHttpResponseHandler implements
			HttpUtil.AHandler.AsyncHttpListener {

		@Override
		public void onRequestSuccess(int statusCode, Header[] headers,
				byte[] response, int TAG) {

			switch (TAG) {
			case CHECK_CODE_TAG:
				try {
					String resoultData = StringTool.getString(response);
					Log.e("!!!", "!!!" + resoultData);

					// Success is taken as any reply whose text contains the character "0";
					// registration then starts while the dialog stays shown.
					if (resoultData.contains("0")) {
						resgistWatch();

					} else {
						if (dialog != null) {
							dialog.dismiss();
						}
						ToastUtil.showShort(getApplicationContext(), "验证失败");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
				
				
			case WATCH_REG_TAG:
				if (dialog != null) {
					dialog.dismiss();
				}

				try {
					String resoultData = StringTool.getString(response);

					JSONObject jsonObject = new JSONObject(resoultData);
					// Status "1" means registered; result code 51 hands phone and password back to
					// WatchRegActivity, which matches 51 in onActivityResult.
					if (jsonObject.getString("status").equals("1")) {
						
						Intent intent = new Intent();
						intent.putExtra("watchPhone", userName);
						intent.putExtra("watchPwd", pwd);
						setResult(51, intent);
						finish();

						
					} else {
						// Otherwise the server's "msg" text is shown and the screen stays open for
						// another try.
						String msg = (String) jsonObject.getString("msg");
						ToastUtil.showShort(getApplicationContext(), msg);
					}
				} catch (Exception e) {
					e.printStackTrace();

				}

				break;
			}

		}

		@Override
		public void onRequestFailure(int statusCode, Header[] headers,
				byte[] errorResponse, Throwable throwable) {
			// Transport failures of both the code check and the registration land here with one
			// generic toast.
			ToastUtil.showShort(mContext, "网络不稳定，请稍候再试!");
			if (dialog != null) {
				dialog.dismiss();
			}
		}

	}
	
	
	/**
	 * Posts the registration with the phone from the intent and the password validated in onClick;
	 * it is called only from the passing branch of the code-check reply.
	 */
	private void resgistWatch(){

		RequestParams params = new RequestParams();
		params.put("mobilePhone", userName);
		params.put("userPwd", pwd);

		System.out.println("传给服务器的数据:" + userName);
		HttpUtil.post(HttpApi.registerWatch(), params, new HttpUtil.AHandler(
				WATCH_REG_TAG, new CheckAsyncHttpResponseHandler()));
	}

	/**
	 * Starts a countdown from 60 that ticks every 1000 ms with no initial delay. The Timer runs
	 * off the main thread, so each tick only posts message 0 to handler.
	 */
	public void display() {
		time = 60;
		timer = new Timer();
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				handler.sendEmptyMessage(0);
			}
		}, 0, 1000);
	}

	/**
	 * Created on the activity's thread, so view updates are allowed here; because it overrides
	 * dispatchMessage, every message goes straight to this switch.
	 */
	private Handler handler = new Handler() {
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case 0:
				String repeatSend = "重新发送";

				// Shows the count, then decrements it; below 0 the timer stops and the link is
				// re-enabled, otherwise it stays disabled. Example: at time 0 the text shows 0
				// seconds, time becomes -1, and on that same tick the link reverts to "重发验证码",
				// giving 61 ticks in all.
				tv_sendcode.setText(repeatSend + time + "秒");
				time--;
				if (time < 0) {
					timer.cancel();
					tv_sendcode.setText("重发验证码");
					tv_sendcode.setFocusable(true);
					tv_sendcode.setEnabled(true);
				} else {
					tv_sendcode.setFocusable(false);
					tv_sendcode.setEnabled(false);
				}
			}
		};
	};

	@Override
	protected void onDestroy() {
		// Stopping the timer and clearing queued messages keeps late ticks from touching views
		// after the activity is gone.
		if (timer != null) {
			timer.cancel();
		}
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/**
	 * 获取验证码字符串
	 */
	private void getCodeInfo() {
		if (!CommonUtils.isNetWorkConnected(this)) {
			ToastUtil.showShort(getApplicationContext(), "当前网络不可用");
			return;
		}
		// The field is reused, so an earlier dialog is dismissed first rather than left showing.
		if (dialog != null) {
			dialog.dismiss();
		}
		dialog = new ProgressDialog(mContext);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setMessage("请等候...");
		dialog.show();

		RequestParams params = new RequestParams();
		params.put("sendPhone", userName);
		params.put("sendType", "1");

		// The countdown starts before the reply arrives, so the resend link is disabled at once; a
		// failed send reverts it in MyCodeAsyncHttpListener.
		display();

		HttpUtil.post(HttpApi.getCode(), params, new HttpUtil.AHandler(
				GET_CODE_TAG, new MyCodeAsyncHttpListener()));

	}

	public class MyCodeAsyncHttpListener implements HttpUtil.AHandler.AsyncHttpListener {

		@Override
		public void onRequestSuccess(int statusCode, Header[] headers,
				byte[] response, int TAG) {
			switch (TAG) {

			case GET_CODE_TAG:
				if (dialog != null) {
					dialog.dismiss();
				}
				try {
					String resoultData = StringTool.getString(response);
					Log.e("@@@", "@@@" + resoultData);
					// Uses the same contains-"0" success test as the code check; on failure the
					// countdown is stopped and the link re-enabled so the user can retry right
					// away.
					if (resoultData.contains("0")) {
						ToastUtil.showShort(getApplicationContext(), "发送成功");
					} else {
						ToastUtil.showShort(getApplicationContext(), "发送失败");
						timer.cancel();
						tv_sendcode.setText("重发验证码");
						tv_sendcode.setFocusable(true);
						tv_sendcode.setEnabled(true);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

				break;

			}
		}

		@Override
		public void onRequestFailure(int statusCode, Header[] headers,
				byte[] errorResponse, Throwable throwable) {
			// timer is set here because getCodeInfo calls display before it posts the request.
			timer.cancel();
			tv_sendcode.setText("重发验证码");
			tv_sendcode.setFocusable(true);
			tv_sendcode.setEnabled(true);
			if (dialog != null) {
				dialog.dismiss();
			}

		}

	}

}
