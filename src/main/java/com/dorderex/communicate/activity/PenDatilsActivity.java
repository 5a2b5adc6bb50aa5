/*
 * Displays the page whose address arrives in the "url" intent extra, inside a WebView with
 * JavaScript and file access enabled. Links clicked in the page load in the same view through
 * HelloWebViewClient. The back image returns result code 55, which PenListActivity's
 * onActivityResult treats as the signal to reload its list.
 */
package com.dorderex.communicate.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.dorderex.communicate.R;
import com.dorderex.communicate.base.BaseActivity;

@SuppressLint("SetJavaScriptEnabled")
public class PenDatilsActivity extends BaseActivity implements OnClickListener{

	private WebView webview; 
	String url;
	private ImageView iv_img;
	private static final int NEW_CODE = 2;
	private WebSettings setting;
	@Override
	public void initView(Bundle savedInstanceState) {
		setContentView(R.layout.pendetails);
	}
	@Override
	public void initData() {
		url=getIntent().getStringExtra("url");
		webview=(WebView)findViewById(R.id.penwebview);
		webview.loadUrl(url);
		System.out.println(url+"====详情");
		webview.setWebViewClient(new HelloWebViewClient());
		setting= webview.getSettings();  
        setting.setJavaScriptEnabled(true);
        setting.setAllowFileAccess(true);
        setting.setLoadWithOverviewMode(true);  
        iv_img=(ImageView)findViewById(R.id.pen_back);
        iv_img.setOnClickListener(this);
	}
	private class HelloWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loading the link here and returning true keeps navigation inside this WebView
			// instead of passing it to another app.
			view.loadUrl(url);
			return true;
		}

	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.pen_back:
			Intent intent = new Intent();		
			// The code 55 is what the caller matches on. Leaving through the system back key
			// instead sends the default RESULT_CANCELED, so the caller does not reload.
			setResult(55,intent);
			finish();
			break;
	}
}
}
