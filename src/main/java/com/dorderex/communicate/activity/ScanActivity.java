/*
 * Has no layout of its own. It opens the barcode scanner at once, posts the scanned serial to the
 * SN endpoint, and on a true successFlag forwards to RegWatchCentent when "SCNCODE" is 1 or to
 * PhoNetInfoActivity otherwise. Results from those screens are translated, 47 to 48 and 66 to 68,
 * and every other outcome just closes this screen.
 */
package com.dorderex.communicate.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;

import com.loopj.android.http.RequestParams;
import com.dorderex.communicate.base.BaseActivity;
import com.dorderex.communicate.lib.zbar.CaptureActivity;
import com.dorderex.communicate.net.HttpApi;
import com.dorderex.communicate.net.HttpUtil;
import com.dorderex.communicate.utils.StringTool;
import com.dorderex.communicate.utils.ToastUtil;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 扫描手表条码后绑定: 与 InputTextActivity 同样先查询SN, 再进入绑定界面.
 * 家长(MainActivity)绑定成功返回48; "SCNCODE"为1时(手表用户, ScanIndex)返回68.
 */
public class ScanActivity extends BaseActivity {
	private static final int CAPTURE_TAG = 1;
	private static final int TO_NETINFO_TAG = 2;
	private static final int TO_REGWATCH_TAG = 3;
	/**
	 * Tag handed to the HTTP handler. The listener does not use it.
	 */
	private static final int DEVICE_COMMIT_TAG = 0;
	private ProgressDialog dialog;
	private String scan;
	private int scnCode;

	@Override
	public void initView(Bundle savedInstanceState) {
		scnCode = getIntent().getIntExtra("SCNCODE", 0);
	}

	@Override
	public void initData() {
		// Started from initData, so the scanner opens as soon as the screen is created.
		startActivityForResult(new Intent(mContext, CaptureActivity.class), CAPTURE_TAG);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == CAPTURE_TAG) {
			// Only result 34 with data continues. A back press or any other code closes this
			// screen.
			if (resultCode == 34 && data != null) {
				scan = data.getStringExtra("result");
				sendUrl();
			} else {
				finish();
			}
		} else if (resultCode == 47) {
			// PhoNetInfoActivity 绑定成功
			setResult(48, new Intent());
			finish();
		} else if (resultCode == 66) {
			// RegWatchCentent 绑定成功
			setResult(68, new Intent());
			finish();
		} else {
			// Reached when a forwarded screen returns without a known bind result, e.g. after a
			// back press, so this screen never stays visible after a bind attempt.
			finish();
		}
	}

	private void sendUrl() {
		dialog = new ProgressDialog(mContext);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setMessage("正在加载...");
		dialog.show();
		RequestParams params = new RequestParams();
		params.put("watch.equipmentSn", scan);
		// The request is asynchronous. The dialog is closed in whichever callback arrives.
		HttpUtil.post(HttpApi.savesnurl(), params, new HttpUtil.AHandler(DEVICE_COMMIT_TAG, new MyAsyncHttpListener()));
	}

	public class MyAsyncHttpListener implements HttpUtil.AHandler.AsyncHttpListener {

		@Override
		public void onRequestSuccess(int statusCode, Header[] headers, byte[] response, int TAG) {
			dialog.dismiss();
			try {
				JSONObject jsonObject = new JSONObject(StringTool.getString(response));
				if (jsonObject.getBoolean("successFlag")) {
					Intent intent;
					if (scnCode == 1) {
						intent = new Intent(mContext, RegWatchCentent.class);
						intent.putExtra("wid", scan);
						startActivityForResult(intent, TO_REGWATCH_TAG);
					} else {
						intent = new Intent(mContext, PhoNetInfoActivity.class);
						intent.putExtra("result", scan);
						startActivityForResult(intent, TO_NETINFO_TAG);
					}
					// Returns before finish so this screen stays underneath the forwarded one and
					// receives its result.
					return;
				}
				ToastUtil.showShort(mContext, "发送失败");
			} catch (Exception e) {
				e.printStackTrace();
				ToastUtil.showShort(mContext, "发送失败");
			}
			// A false flag, or an unparseable body, reaches here after its toast and closes the
			// screen.
			finish();
		}

		@Override
		public void onRequestFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable throwable) {
			dialog.dismiss();
			ToastUtil.showShort(mContext, "网络不稳定，请稍候再试!");
			finish();
		}
	}
}
