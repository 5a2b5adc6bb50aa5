package com.dorderex.communicate.activity;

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
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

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
 * Screen where the user enters the SMS code sent to the phone number passed in as "phoneNum", with
 * a 60 second wait before a resend.
 */
public class CheckCodeActivity extends BaseActivity implements View.OnClickListener {

	private ImageView rl_back;
	private TextView tv_codetext;
	private CliearEditText et_code;
	private TextView tv_sendcode;
	private Button bt_next;
	private String userName;
	private ProgressDialog dialog;
	private String code;

	private SmsContent smsContent;
	private int time;
	private static final int GET_CODE_TAG = 2;
	private static final int CHECK_CODE_TAG = 3;
	private static final int IMPROVE_CODE_TAG = 4;
	private Handler handler = new Handler() {
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case 0:
				tv_sendcode.setText("重新发送" + time + "秒");
				// the countdown ends once the value shown has reached zero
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
	private Timer timer;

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
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			if (bundle.containsKey("phoneNum")) {
				userName = bundle.getString("phoneNum");
				tv_codetext.setText("我们已向你的手机号码"
						+ bundle.getString("phoneNum") + "发送了一条验证短信");
			}
		}

		// Requests a code as soon as the screen opens, without waiting for a tap.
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
			if ("".equals(code)) {
				ToastUtil.showShort(getApplicationContext(), "请输入验证码");
				return;
			}
			// The code must be exactly 6 characters after trimming, matching the length the SMS
			// parser accepts.
			if (code.length() != 6) {
				ToastUtil.showShort(getApplicationContext(), "验证码为6位数");
				return;
			}
			if (!CommonUtils.isNetWorkConnected(this)) {
				ToastUtil.showShort(getApplicationContext(), "当前网络不可用");
			} else {
				// The phone number is stored on the application before the check, so later screens
				// can read it.
				CommunicateApplication.getInstance().setUserName(userName);
				// A dialog still showing is dismissed first, so only one progress dialog is ever
				// on screen.
				if (dialog != null) {
					dialog.dismiss();
				}
				dialog = new ProgressDialog(mContext);
				dialog.setCanceledOnTouchOutside(false);
				dialog.setMessage("请等候...");
				dialog.show();
				RequestParams params = new RequestParams();
				params.put("sendPhone", userName);
				params.put("sendCode", code);
				
				HttpUtil.post(HttpApi.checkCode(), params, new HttpUtil.AHandler(CHECK_CODE_TAG, new CheckAsyncHttpResponseHandler()));
			}
			break;
		case R.id.tv_sendcode:
			getCodeInfo();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
		// Result code 40 from the started screen is passed on to this screen's caller as 41, and
		// this screen closes with it.
		case 40:
			Intent dataIntent = new Intent();
			setResult(41, dataIntent);
			finish();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		if (timer != null) {
			timer.cancel();
		}
		handler.removeMessages(0);
		super.onDestroy();
	}

	/**
	 * Restarts the countdown at 60 and ticks at once, then every 1000 ms. The timer thread only
	 * posts message 0, so the label is changed on the handler's thread; the label runs 60 down to
	 * 0 over 61 ticks.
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

	private void getCodeInfo() {
		if (!CommonUtils.isNetWorkConnected(this)) {
			ToastUtil.showShort(getApplicationContext(), "当前网络不可用");
		} else {
			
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

			// The countdown starts before the request goes out, so the resend label is already
			// counting while the request is pending.
			display();
			HttpUtil.post(HttpApi.getCode(), params, new HttpUtil.AHandler(GET_CODE_TAG, new MyCodeAsyncHttpListener()));
		}
	}

	public class CheckAsyncHttpResponseHandler implements
			HttpUtil.AHandler.AsyncHttpListener {

		@Override
		public void onRequestSuccess(int statusCode, Header[] headers,
				byte[] response, int TAG) {
			switch (TAG) {
			case CHECK_CODE_TAG:
				if (dialog != null) {
					dialog.dismiss();
				}
				try {
					String resoultData = StringTool.getString(response);
					Log.e("!!!", "!!!" + resoultData);
					// Any response text holding the character "0" is taken as a passed check.
					if (resoultData.contains("0")) {
						ToastUtil.showShort(
								getApplicationContext(), "验证成功");
						Intent intent = new Intent();
						intent.setClass(mContext,
								ImproveActivity.class);
						// Request code 4; the result comes back through onActivityResult.
						startActivityForResult(intent, 4);
					} else {
						ToastUtil.showShort(
								getApplicationContext(), "验证失败");
						}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}

		@Override
		public void onRequestFailure(int statusCode, Header[] headers,
				byte[] errorResponse, Throwable throwable) {
			
			ToastUtil.showShort(mContext, "网络不稳定，请稍候再试!");
			if (dialog != null) {
				dialog.dismiss();
			}
		}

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
			default:
				break;
			}
		}

		@Override
		public void onRequestFailure(int statusCode, Header[] headers,
				byte[] errorResponse, Throwable throwable) {
			if (dialog != null) {
				dialog.dismiss();
			}
			// A 504 on the send request is reported as sent and the countdown keeps running; any
			// other failure stops it and lets the user resend at once.
			if(statusCode==504) {
				ToastUtil.showShort(mContext, "发送成功!");
			}else {
				ToastUtil.showShort(mContext, "网络不稳定，请稍候再试!");
				timer.cancel();
				tv_sendcode.setText("重发验证码");
				tv_sendcode.setFocusable(true);
				tv_sendcode.setEnabled(true);
			}
		}
	
	}

	/** 获取数字验证码 */
	public static String getDynamicPassword(String str) {
		// 6是验证码的位数
		Pattern p = Pattern.compile("[0-9\\.]+");
		Matcher m = p.matcher(str);
		String dynamicPassword = "";
		// Each run of digits and dots is checked; only a run of exactly 6 characters counts, and a
		// later one replaces an earlier one, so "123456 or 654321" gives "654321". With no such
		// run the result stays "".
		while (m.find()) {
			if (m.group().length() == 6) {
				System.out.print(m.group());
				dynamicPassword = m.group();
			}
		}
		return dynamicPassword;
	}

	class SmsContent extends ContentObserver {
		private Cursor cursor = null;

		public SmsContent(Handler handler) {
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			// 读取收件箱中的未读短信
			cursor = managedQuery(Uri.parse("content://sms/inbox"),
					new String[] { "_id", "address", "read", "body" },
					"read=?", new String[] { "0" },// "0"是未读
					"_id desc");
			if (cursor != null && cursor.getCount() > 0) {
				if (cursor != null) {
					if (cursor.moveToFirst()) {
						ContentValues values = new ContentValues();
						values.put("read", "1");
						int smsbodyColumn = cursor.getColumnIndex("body");
						String smsbody = cursor.getString(smsbodyColumn);
						String dynamicPasswordStr = getDynamicPassword(smsbody);
						et_code.setText(dynamicPasswordStr);
					}
				}
			}
			int sdkInt = Build.VERSION.SDK_INT;
		}
	}

}
