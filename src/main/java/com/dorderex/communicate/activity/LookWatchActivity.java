/*
 * Posts the bound watch's equipment serial to HttpApi.findWatch and reports the outcome in a
 * toast. A tap on bt_watchlook reads the serial from preferences, shows a progress dialog and
 * sends the request under FIND_WATCH_TAG. The listener closes the dialog and picks the message
 * from the response's successFlag, or from the HTTP status when the request fails.
 */
package com.dorderex.communicate.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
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

public class LookWatchActivity extends BaseActivity implements View.OnClickListener {
	private ProgressDialog dialog;
	public ImageView track_back;
	public Button bt_watchlook;
	public TextView textview;
	/**
	 * Serial read from preferences on each tap; an empty value means no watch is bound, and no
	 * request is made.
	 */
	private String equipment;
	

	@Override
	public void initView(Bundle savedInstanceState) {
		setContentView(R.layout.lookwatchlayout);
		track_back = (ImageView) findViewById(R.id.track_back);
		track_back.setOnClickListener(this);
		bt_watchlook = (Button) findViewById(R.id.bt_watchlook);
		bt_watchlook.setOnClickListener(this);
	}

	@Override
	public void initData() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.track_back:
			finish();
			break;
		case R.id.bt_watchlook:
			// An empty stored serial ends here with 未绑定手表, before any network check or dialog.
			if(preference.getEquipment().equals("")){
				ToastUtil.showShort(mContext, "未绑定手表");
			}else{
				equipment=preference.getEquipment();
				// A dialog left from an earlier tap is dismissed first, so repeated taps never
				// stack two dialogs.
				if(dialog!=null){
					dialog.dismiss();
				}
				if(!CommonUtils.isNetWorkConnected(getApplicationContext())){
					ToastUtil.showShort(getApplicationContext(), "当前网络不可用");
				}else{
					dialog=new ProgressDialog(mContext);
					dialog.setCanceledOnTouchOutside(false);
					dialog.setMessage("正在加载...");
					dialog.show();
					RequestParams params=new RequestParams();
					params.put("watch.equipmentSn", equipment);
					System.out.println("照手表"+params);
					HttpUtil.post(HttpApi.findWatch(), params, new HttpUtil.AHandler(FIND_WATCH_TAG, new MyAsyncHttpListener()));
				}
			}
			break;
		}
	}

	/**
	 * Tag the listener switches on; this screen sends only this one request type.
	 */
	private static final int FIND_WATCH_TAG = 1;

	/**
	 *{@link #onRequestSuccess} {@link #onRequestFailure}
	 *
	 */
	public class MyAsyncHttpListener implements HttpUtil.AHandler.AsyncHttpListener {

		/**
		 * 
		 * @param statusCode http返回状态码
		 * @param headers 请求的Header,是一个数组
		 * @param response 返回的内容,一般是JSON格式
		 * @param tag 标志符,由外面设置传入
		 */
		@Override
		public void onRequestSuccess(int statusCode, Header[] headers,
				byte[] response, int tag) {

			switch (tag) {

			case FIND_WATCH_TAG:		
				if (dialog != null) {
					dialog.dismiss();
				}

				try {
					String resoultData = null;
					resoultData = StringTool.getString(response);
					System.out.println("!!!" + resoultData);				
					JSONObject json=new JSONObject(resoultData);
					// getBoolean throws when successFlag is missing or not a boolean; the catch
					// only prints, so no toast appears then.
					boolean boo=json.getBoolean("successFlag");	
					if(boo){
						ToastUtil.showShort(mContext, "操作成功！");
					}else{
						ToastUtil.showShort(mContext, "操作失败！");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			}
		}

		/**
		 * 
		 * @param statusCode http返回状态码
		 * @param headers 请求的Header,是一个数组
		 * @param response 返回的内容,一般是JSON格式
		 * @param throwable 异常信息
		 */
		@Override
		public void onRequestFailure(int statusCode, Header[] headers,
				byte[] response, Throwable throwable) {
			if(dialog!=null){
				dialog.dismiss();
			}
			// Status 504 is reported with the same success toast as a true successFlag; every
			// other failure status shows the retry message.
			if(statusCode==504){
				ToastUtil.showShort(mContext, "操作成功！");
			}else{
				ToastUtil.showShort(mContext, "网络不稳定，请稍候再试!");
			}
		}

	}

}
