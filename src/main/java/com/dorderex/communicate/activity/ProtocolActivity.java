/*
 * Shows the bundled Index.html asset in a WebView, with a back icon that closes the screen; all
 * setup happens in initView, so initData is left empty.
 */
package com.dorderex.communicate.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.dorderex.communicate.R;
import com.dorderex.communicate.base.BaseActivity;

public class ProtocolActivity extends BaseActivity {

	private WebView mWebview;
	private ImageView rl_back;

	@Override
	public void initView(Bundle savedInstanceState) {
		setContentView(R.layout.protocol);
		mWebview = (WebView) findViewById(R.id.mWebview);
		rl_back = (ImageView) findViewById(R.id.rl_back);
		mWebview.loadUrl("file:///android_asset/Index.html");
		rl_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void initData() {

	}
}
