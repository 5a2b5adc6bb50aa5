/*
 * Hosts two fragment pages, a CityFragment and a MyLostFragment, in a ViewPager driven by a
 * sliding tab strip, and opens PublishAntiActivity from the send button. initFunctionFragment
 * stores both fragments in fields as it builds them. When the publish screen returns RESULT_OK for
 * request SEND_TAG, onActivityResult uses those fields to ask both fragments to reload. initData
 * uses the views found in initView, so it must run after it.
 */
package com.dorderex.communicate.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorderex.communicate.R;
import com.dorderex.communicate.adapter.PubWelfareAdapter;
import com.dorderex.communicate.base.BaseActivity;
import com.dorderex.communicate.fragment.pubwelfare.CityFragment;
import com.dorderex.communicate.fragment.pubwelfare.MyLostFragment;
import com.dorderex.communicate.lib.pagerslidingtabstrip.MessageSlidingTabStrip;
import com.dorderex.communicate.utils.ConstantUtil;

import java.util.ArrayList;
import java.util.List;

public class PubWelfareActivity extends BaseActivity implements View.OnClickListener {
	private CityFragment cityFragment;
	private MyLostFragment lostFragment;
	private MessageSlidingTabStrip titleTabs;
	private ViewPager functionPager;
	private ImageView rl_back;
	private TextView tv_send;
	private static final int SEND_TAG = 1;

	@Override
	public void initView(Bundle savedInstanceState) {
		setContentView(R.layout.pubwelfare_activity);
		titleTabs = (MessageSlidingTabStrip) findViewById(R.id.titleTabs);
		functionPager = (ViewPager) findViewById(R.id.functionPager);
		tv_send = (TextView) findViewById(R.id.tv_send);
		rl_back = (ImageView) findViewById(R.id.rl_back);
		titleTabs.setDoubleSize(ConstantUtil.screenWidth);
		tv_send.setOnClickListener(this);
		rl_back.setOnClickListener(this);

	}

	@Override
	public void initData() {
		List<Fragment> functionFragments = initFunctionFragment();
		PubWelfareAdapter managerAdapter = new PubWelfareAdapter(
				getSupportFragmentManager(), functionFragments);
		functionPager.setAdapter(managerAdapter);
		titleTabs.setViewPager(functionPager);
		// Converts 4dp into pixels for the gap between pages; for example, at a display density of
		// 2.0 this gives 8px.
		int pageMargin = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
						.getDisplayMetrics());
		functionPager.setPageMargin(pageMargin);
		// With only two pages, a limit of 2 keeps both pages alive rather than letting the pager
		// tear down the one out of sight.
		functionPager.setOffscreenPageLimit(2);
	}

	private List<Fragment> initFunctionFragment() {
		List<Fragment> fragments = new ArrayList<Fragment>();
		cityFragment = new CityFragment();
		fragments.add(cityFragment);
		lostFragment = new MyLostFragment();
		fragments.add(lostFragment);
		return fragments;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_back:
			finish();
			break;
		case R.id.tv_send:
			Intent intent = new Intent();
			intent.setClass(mContext, PublishAntiActivity.class);
			// SEND_TAG lets onActivityResult recognise the reply coming from this screen.
			startActivityForResult(intent, SEND_TAG);
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// If the user cancels publishing, both lists stay as they are; only RESULT_OK triggers the
		// reload.
		if (requestCode == SEND_TAG && resultCode == RESULT_OK) {
			cityFragment.backLoadResult();
			lostFragment.backFragmentResult();
		}
	}

}
