/*
 * Drives the SMS verification step of teacher registration: it takes a phone number from the
 * calling screen, posts a code request, runs a 60-second countdown on the resend label, and posts
 * the entered six-character code for checking. A java.util.Timer ticks once a second and the
 * main-thread Handler turns each tick into label updates, so the countdown state (time, timer) is
 * shared between display(), the handler and the request callbacks, which cancel it when sending
 * fails. A passed check opens ConsummateUserInfoActivity; the password it returns with result code
 * 35 is forwarded to the caller under result code 36, while back navigation returns 36 with an
 * empty password.
 */
package com.dorderex.communicate.activity.system;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.dorderex.communicate.CommunicateApplication;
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;

/**
 *  验证码界面
 */
public class TeacherCheckCodeActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Request code for ConsummateUserInfoActivity; onActivityResult does not compare it, only the
	 * result code.
	 */
	private static final int CONSUMMATEUSERINFO_REQUESTCODE = 1;
	/**
	 * Tags passed to HttpUtil.AHandler and handed back as the TAG argument of onRequestSuccess,
	 * where each listener's switch acts only on its own tag.
	 */
	private static final int GET_CODE_TAG = 2;
	private static final int CHECK_CODE_TAG = 3;
	/**
	 * Phone number received as the "phoneNum" extra; sent as sendPhone in both the get-code and
	 * the check-code request.
	 */
	private String phoneNum;
	private ImageView rl_back;
	private TextView tv_codetext;
	private CliearEditText et_code;
	private TextView tv_sendcode;
	private Button bt_next;
	/**
	 * Trimmed text of et_code, read when "next" is pressed.
	 */
	private String code;
	/** 进度条 */
	private ProgressDialog dialog;
	/**
	 * Seconds left in the resend countdown; set to 60 by display() and decremented once per
	 * handler tick.
	 */
	private int time;
	/**
	 * Posts a tick message every second; replaced by each display() call and cancelled when the
	 * countdown reaches zero, when sending fails, or in onDestroy.
	 */
	private Timer timer;
	private SmsContent smsContent;

	private String userName;

	@Override
	public void initView(Bundle savedInstanceState) {
		setContentView(R.layout.reg_checkcode);
		rl_back = (ImageView) findViewById(R.id.rl_back);
		tv_codetext = (TextView) findViewById(R.id.tv_codetext);
		et_code = (CliearEditText) findViewById(R.id.et_code);
		tv_sendcode = (TextView) findViewById(R.id.tv_sendcode);
		bt_next = (Button) findViewById(R.id.bt_next);

		rl_back.setOnClickListener(this);
		tv_sendcode.setOnClickListener(this);
		bt_next.setOnClickListener(this);
	}

	@Override
	public void initData() {
		// Shown here and dismissed by the get-code callbacks.
		dialog = new ProgressDialog(mContext);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setMessage("请等候...");
		dialog.show();
		phoneNum = getIntent().getStringExtra("phoneNum");
		if (phoneNum != null)
			tv_codetext.setText("        我们已向你的手机号码" + phoneNum + "发送了一条验证短信");
		// Requests the first code at once, so opening the screen sends an SMS without user action.
		getCodeInfo();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.rl_back:
				Intent intent = new Intent();
				intent.putExtra("pwd", "");
				// 36 is the result code TeacherRegActivity checks for; an empty "pwd" tells it no
				// password was set.
				this.setResult(36, intent);
				finish();
				break;
			case R.id.bt_next://下一步验证码进行验证
				code = et_code.getText().toString().trim();
				// Only a non-empty six-character code is sent; the length is checked, not whether
				// the characters are digits.
				if ("".equals(code))
					ToastUtil.showShort(getApplicationContext(), "请输入验证码");
				else if (code.length() != 6)
					ToastUtil.showShort(getApplicationContext(), "验证码为6位数");
				else {
					if (CommonUtils.isNetWorkConnected(this)) {
						// userName is handed to the application singleton before the check request
						// is posted.
						CommunicateApplication.getInstance().setUserName(userName);
						dialog = new ProgressDialog(mContext);
						dialog.setCanceledOnTouchOutside(false);
						dialog.setMessage("请等候...");
						dialog.show();
						RequestParams params = new RequestParams();
						params.put("sendPhone", phoneNum);
						params.put("sendCode", code);
						// The CHECK_CODE_TAG given here comes back in
						// CheckAsyncHttpResponseHandler.onRequestSuccess, whose switch ignores
						// other tags.
						HttpUtil.post(HttpApi.checkCode(), params,
								new HttpUtil.AHandler(CHECK_CODE_TAG, new CheckAsyncHttpResponseHandler()));
					} else {
						Toast.makeText(this, R.string.network_isnot_available, 0).show();
					}
				}
				break;
			case R.id.tv_sendcode://重发验证码
				// A fresh dialog replaces the field so that the get-code callbacks dismiss this
				// one.
				dialog = new ProgressDialog(mContext);
				dialog.setCanceledOnTouchOutside(false);
				dialog.setMessage("请等候...");
				dialog.show();
				getCodeInfo();
				break;
		}
	}

	/* 接收完善资料界面返回的密码值，并传回上一界面 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 35 is what the user-info screen returns; requestCode is not checked, so any child
		// returning 35 with a "pwd" extra completes this screen.
		if (35 == resultCode) {
			// data is read without a null check, so a 35 result must carry an Intent.
			String passWord = data.getStringExtra("pwd");
			Intent intent = new Intent();
			intent.putExtra("pwd", passWord);
			this.setResult(36, intent);
			finish();
		}
	}

	// 返回键：返回空密码并关闭界面
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			// Back sets result 36 with an empty password and finishes before the key is passed to
			// super.
			case KeyEvent.KEYCODE_BACK:
				Intent intent = new Intent();
				intent.putExtra("pwd", "");
				this.setResult(36, intent);
				finish();
				break;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Created while the activity is constructed on the main thread, so ticks sent from the Timer's
	 * background thread are handled on the UI thread, where the label may be changed.
	 */
	private Handler handler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
				case 0:
					tv_sendcode.setText("重新发送" + time + "秒");
					// The test uses time before the decrement: with time 60 the label shows 60 and
					// stays disabled, then 59, and so on until the tick that shows 0 cancels the
					// timer and re-enables resending, which is 61 ticks over about 60 seconds.
					if (time-- <= 0) {
						timer.cancel();
						tv_sendcode.setText("重发验证码");
						tv_sendcode.setFocusable(true);
						tv_sendcode.setEnabled(true);
					} else {
						tv_sendcode.setFocusable(false);
						tv_sendcode.setEnabled(false);
					}
					break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		if (timer != null) {
			timer.cancel();
		}
		// Drops ticks already queued so the handler does not touch views after destruction.
		handler.removeMessages(0);
		super.onDestroy();
	}

	public void display() {
		time = 60;
		timer = new Timer();
		// The first tick runs at once (delay 0), disabling the resend label right away, then one
		// every 1000 ms.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				handler.sendEmptyMessage(0);
			}
		}, 0, 1000);
	}

	// 获取验证码 接口http
	private void getCodeInfo() {
		if (!CommonUtils.isNetWorkConnected(this)) {
			Toast.makeText(this, R.string.network_isnot_available, 0).show();
		} else {
			// 获取验证码
			RequestParams params = new RequestParams();
			params.put("sendPhone", phoneNum);
			params.put("sendType", "1");
			// The countdown starts before the request is sent; the get-code listener cancels it
			// again if the server reports failure or the request fails.
			display();
			HttpUtil.post(HttpApi.getCode(), params, new HttpUtil.AHandler(GET_CODE_TAG, new MyCodeAsyncHttpListener()));
		}
	}

	/**
	 * Scans str for runs of digits and dots and returns the last run that is exactly six
	 * characters long, or an empty string if there is none. For "code 123456, valid 10 min" the
	 * runs are "123456" and "10", so the result is "123456"; "3.1415" is also six characters and
	 * would match.
	 */
	public static String getDynamicPassword(String str) {
		Pattern continuousNumberPattern = Pattern.compile("[0-9\\.]+");
		Matcher m = continuousNumberPattern.matcher(str);
		String dynamicPassword = "";
		while (m.find()) {
			if (m.group().length() == 6) {
				System.out.print(m.group());
				dynamicPassword = m.group();
			}
		}
		return dynamicPassword;
	}

	/**
	 * Content observer that, on a change, reads the newest unread inbox SMS and puts the
	 * six-character number found in its body into et_code.
	 */
	class SmsContent extends ContentObserver {
		private Cursor cursor = null;

		public SmsContent(Handler handler) {
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			// 读取收件箱中的未读短信
			cursor = managedQuery(Uri.parse("content://sms/inbox"), new String[]{"_id", "address", "read", "body"}, "read=?", new String[]{"0"}, "_id desc");//"_id desc" desc是指倒排,sqlite中默认是升序

			if (cursor != null && cursor.getCount() > 0) {
				if (cursor != null && cursor.moveToFirst()) {
					ContentValues values = new ContentValues();
					values.put("read", "1");
					int smsbodyColumn = cursor.getColumnIndex("body");
					String smsBody = cursor.getString(smsbodyColumn);
					String dynamicPassword = getDynamicPassword(smsBody);
					et_code.setText(dynamicPassword);
				}
			}

			final int sdkVersion = Build.VERSION.SDK_INT;
		}
	}

	public class MyCodeAsyncHttpListener implements HttpUtil.AHandler.AsyncHttpListener {
		@Override
		public void onRequestSuccess(int statusCode, Header[] headers, byte[] response, int TAG) {
			switch (TAG) {
				case GET_CODE_TAG:
					if (dialog != null) {
						dialog.dismiss();
					}
					try {
						String reoultData = StringTool.getString(response);
						// Any response body containing the character "0" counts as sent; otherwise
						// the countdown is stopped and resending is enabled at once.
						if (reoultData.contains("0")) {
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
		public void onRequestFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable throwable) {
			if (dialog != null) {
				dialog.dismiss();
			}
			// A 504 status is reported to the user as sent and leaves the countdown running; any
			// other failure stops it and re-enables the resend label.
			if (statusCode == 504) {
				ToastUtil.showShort(mContext, "发送成功!");
			} else {
				ToastUtil.showShort(mContext, "网络不稳定，请稍候再试!");
				timer.cancel();
				tv_sendcode.setText("重发验证码");
				tv_sendcode.setFocusable(true);
				tv_sendcode.setEnabled(true);
			}
		}
	}

	// 验证码验证
	public class CheckAsyncHttpResponseHandler implements HttpUtil.AHandler.AsyncHttpListener {
		@Override
		public void onRequestSuccess(int statusCode, Header[] headers, byte[] response, int TAG) {
			switch (TAG) {
				case CHECK_CODE_TAG:
					// Dismissed without a null check, relying on the dialog created when "next"
					// was pressed.
					dialog.dismiss();
					try {
						String resoultData = StringTool.getString(response);
						Log.e("!!!", "!!!" + resoultData);
						// Same rule as for sending: a body without a "0" character means the code
						// was rejected.
						if (!resoultData.contains("0")) {
							ToastUtil.showShort(getApplicationContext(), "验证失败");
							return;
						}
						ToastUtil.showShort(getApplicationContext(), "验证成功");
						Intent intent = new Intent(mContext, ConsummateUserInfoActivity.class);
						intent.putExtra("phone", phoneNum);
						// The user-info screen's result arrives in onActivityResult, which
						// forwards its password upward.
						startActivityForResult(intent, CONSUMMATEUSERINFO_REQUESTCODE);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
			}
		}

		@Override
		public void onRequestFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable throwable) {
			ToastUtil.showShort(mContext, "网络连接失败!");
			dialog.dismiss();
		}
	}
}
