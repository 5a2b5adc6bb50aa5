/*
 * Pages a fixed list of ready-made views. instantiateItem attaches the listed view to the pager
 * and returns the view itself as the page key, which isViewFromObject then compares by identity.
 */
package com.dorderex.communicate.base;

import java.util.List;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * 以 View 列表为页面的 PagerAdapter (广告轮播)
 */
public class BasePagerAdapter extends PagerAdapter {

	private List<View> views;

	public BasePagerAdapter(List<View> views) {
		this.views = views;
	}

	@Override
	public int getCount() {
		return views == null ? 0 : views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = views.get(position);
		// Detaching from the old parent first avoids the exception addView throws for a view that
		// already has a parent.
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
