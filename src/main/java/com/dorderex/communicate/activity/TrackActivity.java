/*
 * Shows the page whose address arrives as the "url" intent extra inside a full-screen WebView,
 * with a back button that finishes the activity. The layout is set in initView, and initData wires
 * the views and loads the page, so initView must run first.
 */
package com.dorderex.communicate.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.dorderex.communicate.R;
import com.dorderex.communicate.base.BaseActivity;

@SuppressLint("SetJavaScriptEnabled")
public class TrackActivity extends BaseActivity implements View.OnClickListener {
	public WebView track_webview;
	public WebSettings setting;
	public ImageView track_back;
	private Bundle extras;
	private String url;


	@Override
	public void initView(Bundle savedInstanceState) {
		setContentView(R.layout.track_layout);
	}

	@Override
	public void initData() {

		track_back = (ImageView) findViewById(R.id.track_back);
		track_back.setOnClickListener(this);
		extras = getIntent().getExtras();
		// Reads the extras without checks, so the activity expects to be started with a bundle
		// carrying "url".
		url = extras.getString("url");
		System.out.println("====传入的======" + url);
		// 实例化
		track_webview = (WebView) findViewById(R.id.track_webview);
		// 加载链接
		track_webview.loadUrl(url);
		// 链接在当前WebView内打开
		track_webview.setWebViewClient(new HelloWebViewClient());
		// 得WebSettings,设置webView的属性
		setting = track_webview.getSettings();
		// 支持js
		setting.setJavaScriptEnabled(true);
		// 允许访问文件
		setting.setAllowFileAccess(true);
		// 自适应
		setting.setLoadWithOverviewMode(true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.track_back:
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * Keeps every navigated link inside this WebView: it loads the new address itself and returns
	 * true so the default handling is skipped.
	 */
	private class HelloWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}
	}
}
