/*
 * Binds a watch to the logged-in watch account. The serial from the "wid" extra is shown
 * read-only, the user adds the watch's phone number and a nickname, and the account id, serial,
 * phone and nickname are posted as bindInfo fields to the device endpoint. A true successFlag
 * finishes with result 66; false shows a failure toast and keeps the screen.
 */
package com.dorderex.communicate.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.dorderex.communicate.R;
import com.dorderex.communicate.base.BaseActivity;
import com.dorderex.communicate.net.HttpApi;
import com.dorderex.communicate.net.HttpUtil;
import com.dorderex.communicate.utils.CommonUtils;
import com.dorderex.communicate.utils.StringTool;
import com.dorderex.communicate.utils.ToastUtil;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 手表用户绑定手表: "wid" 为手表SN, 绑定成功返回66
 */
public class RegWatchCentent extends BaseActivity implements View.OnClickListener {
	private ImageView iv_back;
	private TextView tv_sn;
	private EditText et_name;
	private EditText et_num;
	private Button bt_ok;
	private ProgressDialog dialog;
	private String wid;
	private static final int DEVICE_COMMIT_TAG = 1;

	@Override
	public void initView(Bundle savedInstanceState) {
		setContentView(R.layout.reg_watch_centent);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		tv_sn = (TextView) findViewById(R.id.tv_sn);
		et_name = (EditText) findViewById(R.id.et_name);
		et_num = (EditText) findViewById(R.id.et_num);
		bt_ok = (Button) findViewById(R.id.bt_ok);
		iv_back.setOnClickListener(this);
		bt_ok.setOnClickListener(this);
	}

	@Override
	public void initData() {
		// The serial comes only from the extra; the screen has no field to type it. A missing
		// extra makes the bind button show the empty-code toast.
		wid = getIntent().getStringExtra("wid");
		tv_sn.setText(wid);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.bt_ok:
			// Rejects a null or all-whitespace serial before any network use.
			if (wid == null || "".equals(wid.trim())) {
				ToastUtil.showShort(mContext, "输入的条码不能为空");
			} else if (!CommonUtils.isNetWorkConnected(getApplicationContext())) {
				ToastUtil.showShort(getApplicationContext(), "当前网络不可用");
			} else {
				dialog = new ProgressDialog(mContext);
				dialog.setCanceledOnTouchOutside(false);
				dialog.setMessage("正在加载...");
				dialog.show();
				RequestParams params = new RequestParams();
				// The account id comes from the stored watch login, not from the intent.
				params.put("bindInfo.loginId", preference.getWatchLogin());
				// Only the serial is trimmed. The phone and nickname are sent as typed, and either
				// may be empty.
				params.put("bindInfo.equipmentSn", wid.trim());
				params.put("bindInfo.watchPhoneNo", et_num.getText().toString());
				params.put("bindInfo.nickName", et_name.getText().toString());
				HttpUtil.post(HttpApi.devicenumber(), params,
						new HttpUtil.AHandler(DEVICE_COMMIT_TAG, new MyAsyncHttpListener()));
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
				JSONObject object = new JSONObject(StringTool.getString(response));
				// A missing flag or an unparseable body throws, is only logged, and leaves the
				// screen open with no toast.
				if (object.getBoolean("successFlag")) {
					ToastUtil.showShort(mContext, "绑定成功");
					setResult(66, new Intent());
					finish();
				} else {
					ToastUtil.showShort(mContext, "绑定失败");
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
			// A transport failure keeps the entered values so the user can retry.
			ToastUtil.showShort(mContext, "网络不稳定，请稍候再试!");
		}
	}
}
