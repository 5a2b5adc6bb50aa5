/*
 * Lets the user bind a device by posting its serial, nickname and phone number to the server. The
 * serial is prefilled from the launching intent's "result" extra. initView inflates the layout and
 * looks up the views, then initData wires the listeners and fills the serial field, so initData
 * depends on initView having run first. Pressing OK calls sendUrl, which shows a progress dialog
 * and hands the request to HttpUtil with a MyAsyncHttpListener. Either of that listener's
 * callbacks dismisses the dialog and reports the outcome, and a successful reply closes the screen
 * with result code 47.
 */
package com.dorderex.communicate.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.loopj.android.http.RequestParams;
import com.dorderex.communicate.R;
import com.dorderex.communicate.base.BaseActivity;
import com.dorderex.communicate.fragment.FindChildFragment;
import com.dorderex.communicate.net.HttpApi;
import com.dorderex.communicate.net.HttpUtil;
import com.dorderex.communicate.utils.CommonUtils;
import com.dorderex.communicate.utils.StringTool;
import com.dorderex.communicate.utils.ToastUtil;

import org.apache.http.Header;
import org.json.JSONObject;

public class PhoNetInfoActivity extends BaseActivity implements
		View.OnClickListener {

	ImageView track_back;

	String result_name;
	EditText et_sn;
	EditText et_name;
	EditText et_num;
	EditText et_num2;
	Button bt_ok;
	ProgressDialog dialog1;
	EditText et_family_num1, et_family_num2, et_family_num3;
	private static final int DEVICE_COMMIT_TAG = 1;
	FindChildFragment fragment;

	@Override
	public void initView(Bundle savedInstanceState) {
		setContentView(R.layout.phonetinfo_activity);
		// The launching intent must carry an extras bundle, because getExtras() is dereferenced
		// directly; the "result" value becomes the serial shown in et_sn.
		result_name = getIntent().getExtras().getString("result");
		track_back = (ImageView) findViewById(R.id.track_back);
		et_sn = (EditText) findViewById(R.id.et_sn);
		et_name = (EditText) findViewById(R.id.et_name);
		et_num = (EditText) findViewById(R.id.et_num);
		et_num2 = (EditText) findViewById(R.id.et_num2);
		bt_ok = (Button) findViewById(R.id.bt_ok);
		fragment = new FindChildFragment();
	}

	@Override
	public void initData() {
		track_back.setOnClickListener(this);
		et_sn.setText(result_name);
		bt_ok.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.track_back:
			finish();
			break;
		case R.id.bt_ok:
			sendUrl();
			break;
		default:
			break;
		}
	}

	private void sendUrl() {
		// Dismissing a dialog left over from an earlier tap keeps repeated presses of OK from
		// leaving stale progress dialogs on screen.
		if (dialog1 != null) {
			dialog1.dismiss();
		}
		if (!CommonUtils.isNetWorkConnected(getApplicationContext())) {
			ToastUtil.showShort(getApplicationContext(), "当前网络不可用");

		} else {
			dialog1 = new ProgressDialog(mContext);
			dialog1.setCanceledOnTouchOutside(false);
			dialog1.setMessage("正在加载...");
			dialog1.show();
			RequestParams params = new RequestParams();
			// The stored user name must be at least eight characters long; its first eight
			// characters are dropped and the remainder is sent as the login id.
			params.put("bindInfo.loginId", preference.getUserName().substring(8));
			params.put("bindInfo.equipmentSn", et_sn.getText().toString());
			params.put("bindInfo.watchPhoneNo", et_num.getText().toString());
			params.put("bindInfo.nickName", et_name.getText().toString());
			System.out.println(params + "================");
			// DEVICE_COMMIT_TAG travels with the handler and comes back as TAG in
			// onRequestSuccess, where it selects the branch that runs.
			HttpUtil.post(
					HttpApi.devicenumber(),
					params,
					new HttpUtil.AHandler(DEVICE_COMMIT_TAG, new MyAsyncHttpListener()));

		}

	}

	public class MyAsyncHttpListener implements HttpUtil.AHandler.AsyncHttpListener {

		@Override
		public void onRequestSuccess(int statusCode, Header[] headers,
				byte[] response, int TAG) {
			switch (TAG) {
			case DEVICE_COMMIT_TAG:
				if (dialog1 != null) {
					dialog1.dismiss();
				}

				try {
					String resoultData = StringTool.getString(response);
					System.out.println("!!!" + resoultData);
					JSONObject object = new JSONObject(resoultData);
					// A reply that is not JSON or lacks successFlag throws into the catch below,
					// so no toast appears and the screen stays open; the dialog has already been
					// dismissed above.
					if (object.getBoolean("successFlag")) {
						ToastUtil.showShort(mContext,"绑定成功");
						Intent intent = new Intent();
						// The calling screen receives result code 47 with an empty intent.
						setResult(47, intent);
						finish();
					} else {
						ToastUtil.showShort(mContext,"发送失败");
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
			ToastUtil.showShort(mContext, "网络不稳定，请稍候再试!");
			if (dialog1 != null) {
				dialog1.dismiss();
			}
		}

	}

}
