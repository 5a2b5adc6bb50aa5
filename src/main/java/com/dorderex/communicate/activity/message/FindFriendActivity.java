/*
 * Finder screen with a two-page pager for people and groups, a tab strip bound to the pager, and a
 * back button that closes the screen. initView must run before initData, because initData fills
 * the views that initView looks up. The int extra "index" picks the page shown first.
 */
package com.dorderex.communicate.activity.message;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import com.dorderex.communicate.R;
import com.dorderex.communicate.adapter.message.FindAdapter;
import com.dorderex.communicate.base.BaseActivity;
import com.dorderex.communicate.fragment.FindGroupFragment;
import com.dorderex.communicate.fragment.FindPersonFragment;
import com.dorderex.communicate.lib.pagerslidingtabstrip.MessageSlidingTabStrip;
import com.dorderex.communicate.utils.ConstantUtil;

import java.util.ArrayList;
import java.util.List;

public class FindFriendActivity extends BaseActivity implements OnClickListener {

	private MessageSlidingTabStrip titleTabs;
	private ViewPager andFriendPager;
	private ImageView iv_back;

	@Override
	public void initView(Bundle savedInstanceState) {
		setContentView(R.layout.findfriend_activity);
		titleTabs = (MessageSlidingTabStrip) findViewById(R.id.titleTabs);
		andFriendPager = (ViewPager) findViewById(R.id.andFriendPager);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		titleTabs.setDoubleSize(ConstantUtil.screenWidth);
		iv_back.setOnClickListener(this);
	}

	@Override
	public void initData() {
		Intent intent = getIntent();
		// Index 0 opens the person page and 1 opens the group page; the default is 0 when the
		// extra is missing.
		int index = intent.getIntExtra("index", 0);

		List<Fragment> list = initPagerData();
		FindAdapter andFriendAdapter = new FindAdapter(getSupportFragmentManager(), list);
		andFriendPager.setAdapter(andFriendAdapter);
		// Converts 4dp to pixels for the gap between pages; for example, a display density of 3.0
		// gives 12px.
		int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4f, getResources().getDisplayMetrics());
		andFriendPager.setPageMargin(pageMargin);
		andFriendPager.setCurrentItem(index);
		// The tab strip is bound only after the adapter and starting page are set on the pager.
		titleTabs.setViewPager(andFriendPager);
	}

	/***
	 * 初始化页面适配器数据
	 * 
	 * @return
	 */
	private List<Fragment> initPagerData() {
		// The order of this list sets the page positions: person fragment at 0, group fragment at
		// 1.
		List<Fragment> list = new ArrayList<Fragment>();
		FindPersonFragment findPersonFragment = new FindPersonFragment();
		list.add(findPersonFragment);

		FindGroupFragment findGroupFragment = new FindGroupFragment();
		list.add(findGroupFragment);

		return list;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_back:
				this.finish();
				break;

			default:
				break;
		}
	}

}
