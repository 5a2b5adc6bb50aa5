/*
 * Screen that shows the web page whose address arrives in the intent extra "url", with JavaScript
 * and file access turned on. Links are opened inside the same WebView. The back icon starts
 * PenListActivity for a result and then finishes this screen.
 */
package com.dorderex.communicate.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.dorderex.communicate.R;
import com.dorderex.communicate.base.BaseActivity;

/**
 * 加载作业笔记本网页
 * 
 */
@SuppressLint("SetJavaScriptEnabled")
public class AddPenAcivity extends BaseActivity {
	/** 返回 */
	private ImageView track_back;
	/** 网页对象 */
	private WebView webview;
	/** 网页地址 */
	String url;
	/** 网页设置 */
	private WebSettings setting;
	/**
	 * Request code used when the back icon starts PenListActivity.
	 */
	public final static int NEW_CODE = 2;

	@Override
	public void initView(Bundle savedInstanceState) {
		setContentView(R.layout.add_pen_activity);
		track_back = (ImageView) findViewById(R.id.track_back);
		track_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, PenListActivity.class);
				startActivityForResult(intent, NEW_CODE);
				AddPenAcivity.this.finish();
			}
		});
		webview = (WebView) findViewById(R.id.web_add_pen);
		// If the starting intent carries no "url" extra, getStringExtra returns null and that null
		// is passed to loadUrl.
		url = getIntent().getStringExtra("url");
		webview.loadUrl(url);
		System.out.println(url + "==============URL");
		webview.setWebViewClient(new HelloWebViewClient());
		setting = webview.getSettings();
		setting.setJavaScriptEnabled(true);
		setting.setAllowFileAccess(true);
		setting.setLoadWithOverviewMode(true);
	}

	// 重写webview显示机制
	private class HelloWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loading the link here and returning true keeps navigation inside this WebView
			// instead of handing the URL to another app.
			view.loadUrl(url);
			return true;
		}
	}

	@Override
	public void initData() {
	}
	
}
