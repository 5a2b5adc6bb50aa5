/*
 * Shows a screen with a back image and a buy button. Back closes the activity, while buy only
 * shows a short toast and starts no request or screen.
 */
package com.dorderex.communicate.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;

import com.dorderex.communicate.R;
import com.dorderex.communicate.base.BaseActivity;
import com.dorderex.communicate.utils.ToastUtil;

public class PanicBuyActivity extends BaseActivity implements OnClickListener{
	
	private ImageView iv_back;
	private Button bt_buy;

	@Override
	public void initView(Bundle savedInstanceState) {
		setContentView(R.layout.panic_buy_activity);
		iv_back=(ImageView)findViewById(R.id.iv_back);
		bt_buy=(Button)findViewById(R.id.bt_buy);
		iv_back.setOnClickListener(this);
		bt_buy.setOnClickListener(this);

	}

	/**
	 * Left empty because initView already binds every view and listener.
	 */
	@Override
	public void initData() {
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.bt_buy:
			ToastUtil.showShort(mContext, "敬请期待");
			break;
		}
		
	}

}
