/*
 * Changes the user's mobile number in two steps. The code button checks for an 11-character
 * number, shows a progress dialog, starts a 60-second countdown on that button and requests a
 * verification code. The commit button posts the number and the entered code to checkCode. When
 * that reply contains "0", newCheckAsyncHttpResponseHandler chains a second post that writes the
 * number to the user record, and MyAsyncHttpListener then saves the returned number to preference
 * and finishes. A Timer drives the countdown through the main-thread Handler, and onDestroy stops
 * both.
 */
package com.dorderex.communicate.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.loopj.android.http.RequestParams;
import com.dorderex.communicate.R;
import com.dorderex.communicate.base.BaseActivity;
import com.dorderex.communicate.customview.CliearEditText;
import com.dorderex.communicate.domain.user.LoginUserInfo;
import com.dorderex.communicate.net.HttpApi;
import com.dorderex.communicate.net.HttpUtil;
import com.dorderex.communicate.parser.GsonParser;
import com.dorderex.communicate.utils.StringTool;
import com.dorderex.communicate.utils.ToastUtil;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;

public class UpdatePhoneActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Tag for the code-request reply; together with NEW_PHONE_CODE_TAG and UPDATE_MOBIPHONE_TAG,
	 * it tells the listeners which step answered.
	 */
	private static final int OLD_PHONE_TAG = 1;
	private ImageView rl_back;
	private CliearEditText et_new_phone;
	private CliearEditText et_twoCode;
	private Button bt_newCode;
	private Button bt_commitPhone;
	private ProgressDialog dialog;
	private static final int CHECK_PHONE_CODE_TAG = 2;
	private static final int NEW_PHONE_CODE_TAG = 3;
	private static final int UPDATE_MOBIPHONE_TAG = 4;
	/**
	 * Number used by getnewCodeInfo, set again on each click of the code button.
	 */
	private String newPhone;
	/**
	 * Number captured at commit time and reused by the chained update request, so editing the
	 * field afterwards does not change what gets saved.
	 */
	private String checkPhone;
	/**
	 * Seconds left in the countdown; it drops below 0 on the last tick, which ends the timer.
	 */
	private int oldTime;
	private String oldPhone;

	@Override
	public void initView(Bundle savedInstanceState) {

		setContentView(R.layout.update_phone);

		rl_back = (ImageView) findViewById(R.id.rl_back);
		et_new_phone = (CliearEditText) findViewById(R.id.et_new_phone);
		et_twoCode = (CliearEditText) findViewById(R.id.et_twoCode);
		bt_newCode = (Button) findViewById(R.id.bt_newCode);
		bt_commitPhone = (Button) findViewById(R.id.bt_commitPhone);

		rl_back.setOnClickListener(this);
		bt_newCode.setOnClickListener(this);
		bt_commitPhone.setOnClickListener(this);
	}

	@Override
	public void initData() {

	}

	/**
	 * A delay of 0 makes the first tick fire at once, with one every 1000 ms after that. Ticks go
	 * through the Handler because the TimerTask runs on the Timer's own thread, and views may only
	 * be changed on the main thread.
	 */
	public void newDisplay() {
		// 倒计时秒数
		oldTime = 60;
		// 每秒刷新一次按钮
		timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				handler.sendEmptyMessage(1);
			}
		}, 0, 1000);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_back:
			finish();
			break;
		case R.id.bt_newCode:
			newPhone = et_new_phone.getText().toString().trim();
			if (newPhone.equals("")) {
				ToastUtil.showShort(getApplicationContext(), "新号码不能为空");
				return;
			}
			// Only the length is checked, so any 11 characters pass, whether or not they are
			// digits.
			if (newPhone.length() != 11) {
				ToastUtil.showShort(getApplicationContext(), "手机格式不正确");
				return;
			}
			if (dialog != null) {
				dialog.dismiss();
			}
			dialog = new ProgressDialog(mContext);
			dialog.setCanceledOnTouchOutside(false);
			// Back can still cancel the dialog, since only outside touches are blocked; the empty
			// listener leaves the request and the countdown running.
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
				}
			});
			dialog.setMessage("请等候...");
			dialog.show();
			// getnewCodeInfo starts the countdown before posting, so the button locks even if the
			// code request later fails.
			getnewCodeInfo();
			break;
		case R.id.bt_commitPhone:
			String newPhone_again = et_new_phone.getText().toString().trim();
			String twoCode = et_twoCode.getText().toString().trim();

			if (newPhone_again.equals("")) {
				ToastUtil.showShort(getApplicationContext(), "新号码不能为空");
				return;
			}
			if (twoCode.equals("")) {
				ToastUtil.showShort(getApplicationContext(), "新号码验证码不能为空");
				return;
			}
			if (newPhone_again.length() != 11) {
				ToastUtil.showShort(getApplicationContext(), "手机格式不正确");
				return;
			}
			if (dialog != null) {
				dialog.dismiss();
			}
			dialog = new ProgressDialog(mContext);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setMessage("请等候...");
			dialog.show();
			// The dialog stays up across both posts and is closed by the update reply, by a failed
			// check or by onRequestFailure.
			checkPhone = newPhone_again;
			RequestParams params = new RequestParams();
			params.put("sendPhone", newPhone_again);
			params.put("sendCode", twoCode);
			HttpUtil.post(HttpApi.checkCode(), params, new HttpUtil.AHandler(NEW_PHONE_CODE_TAG,
					new newCheckAsyncHttpResponseHandler()));

			break;
		default:
			break;
		}

	}

	/**
	 * sendType is fixed at "2" for this request; the reply goes to MyAsyncHttpListener under
	 * OLD_PHONE_TAG.
	 */
	private void getnewCodeInfo() {
		RequestParams params = new RequestParams();
		params.put("sendPhone", newPhone);
		params.put("sendType", "2");

		newDisplay();
		HttpUtil.post(HttpApi.getCode(), params, new HttpUtil.AHandler(OLD_PHONE_TAG, new MyAsyncHttpListener()));
	}

	@Override
	protected void onDestroy() {
		if (timer != null) {
			timer.cancel();
		}
		handler.removeMessages(1);
		super.onDestroy();
	}

	private Timer timer;
	private Handler handler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			// Trace from 60: the first tick shows 60 and leaves 59; the 61st tick shows 0, drops
			// the count to -1, cancels the Timer and restores and re-enables the button, about 60
			// s after the click.
			switch (msg.what) {
			case 1:
				bt_newCode.setText(oldTime + "秒");
				oldTime--;
				if (oldTime < 0) {
					timer.cancel();
					bt_newCode.setText("验证");
					bt_newCode.setFocusable(true);
					bt_newCode.setEnabled(true);
					return;
				}
				// Every tick disables the button again, which keeps it locked until the count
				// ends.
				bt_newCode.setFocusable(false);
				bt_newCode.setEnabled(false);
				break;
			}
		}
	};

	public class MyAsyncHttpListener implements HttpUtil.AHandler.AsyncHttpListener {
		@Override
		public void onRequestSuccess(int statusCode, Header[] headers, byte[] response, int TAG) {
			switch (TAG) {
			case OLD_PHONE_TAG:
				if (dialog != null) {
					dialog.dismiss();
				}
				try {
					String resoultData = StringTool.getString(response);
					Log.e("@@@", "@@@" + resoultData);
					// The reply text counts as sent if it contains a '0' anywhere; the body is not
					// parsed.
					if (resoultData.contains("0")) {
						ToastUtil.showShort(getApplicationContext(), "发送成功");
					} else {
						ToastUtil.showShort(getApplicationContext(), "发送失败");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case UPDATE_MOBIPHONE_TAG: {
				if (dialog != null) {
					dialog.dismiss();
				}

				try {
					String resoultData = StringTool.getString(response);
					System.out.println("!!!" + resoultData);
					LoginUserInfo loginUserInfo = GsonParser.getJsonToBean(resoultData, LoginUserInfo.class);

					// On status 1 the stored number is replaced with userObj.mobilePhone from the
					// reply, not with checkPhone; the server's msg is shown in both branches.
					if (loginUserInfo.status == 1) {
						preference.saveMobiphone(loginUserInfo.userObj.mobilePhone);
						ToastUtil.showShort(mContext, loginUserInfo.msg);
						finish();
					} else {
						ToastUtil.showShort(mContext, loginUserInfo.msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					// An exception here, including one from a missing userObj, happens before
					// saveMobiphone, so the stored number stays unchanged.
					ToastUtil.showShort(mContext, "修改手机号失败");
				}

			}
				break;
			}
		}

		@Override
		public void onRequestFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable throwable) {
			ToastUtil.showShort(mContext, "网络不稳定，请稍候再试!");
			if (dialog != null) {
				dialog.dismiss();
			}
		}
	}

	public class newCheckAsyncHttpResponseHandler implements HttpUtil.AHandler.AsyncHttpListener {
		@Override
		public void onRequestSuccess(int statusCode, Header[] headers, byte[] response, int TAG) {
			switch (TAG) {
			case NEW_PHONE_CODE_TAG:
				try {
					String resoultData = StringTool.getString(response);
					Log.e("!!!", "!!!" + resoultData);
					// A '0' anywhere in the check reply lets the update go ahead, and the dialog
					// is left open for the second request.
					if (resoultData.contains("0")) {
						RequestParams params = new RequestParams();
						params.put("isTeacher", preference.getIsTeacher());
						params.put("userId", preference.getUserId());
						params.put("mobilePhone", checkPhone);
						System.out.println("@@" + params);
						// The second reply goes to MyAsyncHttpListener, which handles
						// UPDATE_MOBIPHONE_TAG.
						HttpUtil.post(HttpApi.updateTeacherInfo(), params, new HttpUtil.AHandler(UPDATE_MOBIPHONE_TAG,
								new MyAsyncHttpListener()));
					} else {
						if (dialog != null) {
							dialog.dismiss();
						}
						ToastUtil.showShort(getApplicationContext(), "修改手机号失败");
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

				break;

			}

		}

		@Override
		public void onRequestFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable throwable) {
			// 网关超时时也按失败处理，不提交新号码
			if (dialog != null) {
				dialog.dismiss();
			}

			ToastUtil.showShort(mContext, "网络不稳定，请稍候再试!");
		}
	}
}
