/*
 * Shows the text passed in the "detail_content" intent extra in a single TextView; the back image
 * closes the screen.
 */
package com.dorderex.communicate.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorderex.communicate.R;
import com.dorderex.communicate.base.BaseActivity;

public class NoticeDetailActivity extends BaseActivity {

	private ImageView rl_back;
	private TextView tv_deatils;
	
	@Override
	public void initView(Bundle savedInstanceState) {
		setContentView(R.layout.notice_detail);
		rl_back = (ImageView) findViewById(R.id.rl_back);
		tv_deatils = (TextView) findViewById(R.id.tv_deatils);
		rl_back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void initData() {
		// The extra is cast to String, so an extra of any other Serializable type throws
		// ClassCastException here.
		String content=(String) getIntent().getSerializableExtra("detail_content");
		tv_deatils.setText(content);

	}

}
