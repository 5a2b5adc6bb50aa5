/*
 * Shows a device's serial, nickname and phone number, loaded from stored preferences, and lets the
 * user edit them. The edited values are posted with the user's login id to HttpApi.devicenumber().
 * initView works out the login id, initData fills the fields and wires the clicks, and bt_ok
 * starts sendUrl. MyAsyncHttpListener closes the progress dialog and, when the response's
 * successFlag is true, returns result code 48 and finishes.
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
import com.dorderex.communicate.fragment.FindChildFragment;
import com.dorderex.communicate.net.HttpApi;
import com.dorderex.communicate.net.HttpUtil;
import com.dorderex.communicate.utils.StringTool;
import com.dorderex.communicate.utils.ToastUtil;

import org.apache.http.Header;
import org.json.JSONObject;

public class SolutionWatch extends BaseActivity implements View.OnClickListener{
	ImageView track_back;
	Button bt_ok;
	EditText et_sn,et_num,et_name;
	ProgressDialog dialog1;
	/**
	 * Sent with the request and handed back to onRequestSuccess, which acts only on this tag.
	 */
	private static final int DEVICE_COMMIT_TAG = 1;
	String result_name ;
	FindChildFragment fragment;
	String login ="";
	TextView tv_title;
	@Override
	public void initView(Bundle savedInstanceState) {
		setContentView(R.layout.phonetinfo_activity);
		track_back = (ImageView)findViewById(R.id.track_back);
		et_sn =(EditText)findViewById(R.id.et_sn);
		et_name =(EditText)findViewById(R.id.et_name);
		et_num = (EditText)findViewById(R.id.et_num);
		bt_ok=(Button)findViewById(R.id.bt_ok);
		tv_title = (TextView)findViewById(R.id.tv_title);
		
		String phone = preference.getUserName();
		// For a user name longer than 11 characters, everything from index 8 onward becomes the
		// login and is saved. A 19-character name gives its last 11 characters. Shorter names
		// reuse the last saved login.
		if(phone.length()>11){
			login = phone.substring(8);
			preference.saveWatchLogin(login);
		}else{
			
			login =preference.getWatchLogin();
		}
	}
	@Override
	public void initData() {
		track_back.setOnClickListener(this);
		et_sn.setText(preference.getEquipment());
		et_name.setText(preference.getWatchchildname());
		et_num.setText(preference.getWatchNum());
		tv_title.setText("解除绑定");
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
	private void sendUrl(){
		// Closing any earlier progress dialog stops repeated taps from stacking dialogs.
		if(null !=dialog1){
			dialog1.dismiss();
		}
		dialog1 = new ProgressDialog(mContext);
		dialog1.setCanceledOnTouchOutside(false);
		dialog1.setMessage("正在加载...");
		dialog1.show();
		RequestParams params = new RequestParams();
		params.put("bindInfo.loginId",login);
		params.put("bindInfo.equipmentSn",et_sn.getText().toString());
		params.put("bindInfo.watchPhoneNo", et_num.getText().toString());
		params.put("bindInfo.nickName",et_name.getText().toString());
        HttpUtil.post(HttpApi.devicenumber(), params,new HttpUtil.AHandler(DEVICE_COMMIT_TAG, new MyAsyncHttpListener()));
	}
	public class MyAsyncHttpListener implements HttpUtil.AHandler.AsyncHttpListener {
		@Override
		public void onRequestSuccess(int statusCode, Header[] headers,
				byte[] response, int TAG) {
			switch(TAG){		
			case DEVICE_COMMIT_TAG:
				if(null !=dialog1){
					dialog1.dismiss();
				}
				// A body that is not JSON or lacks successFlag lands in the catch. The progress
				// dialog is already closed by then, and the screen stays open without a toast.
				try {
					String resoultData = StringTool.getString(response);
					System.out.println("!!!"+resoultData);
					JSONObject jsonObject = new JSONObject(resoultData);
					if (jsonObject.getBoolean("successFlag")) {
						ToastUtil.showShort(mContext, "绑定成功");	
						Intent intent =new Intent();
						// Result code 48 tells the caller the request succeeded.
						setResult(48, intent);
						finish();
						
					} else {
						ToastUtil.showShort(mContext, "发送失败");	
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
			// On a network failure the user only sees a toast. The fields keep their values, so
			// tapping bt_ok sends them again.
			ToastUtil.showShort(mContext, "网络不稳定，请稍候再试!");
			if(null !=dialog1){
				dialog1.dismiss();
			}
		}
	}
}
