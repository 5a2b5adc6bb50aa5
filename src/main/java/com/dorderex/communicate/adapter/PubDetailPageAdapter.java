/*
 * Pages a caller-supplied list of fragments in a ViewPager through FragmentStatePagerAdapter, with
 * tab titles from a fixed two-entry array. The page count comes from the fragment list, while each
 * title is looked up by position.
 */
package com.dorderex.communicate.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

public class PubDetailPageAdapter extends FragmentStatePagerAdapter {

	private List<Fragment> functionFragments;

	public PubDetailPageAdapter(FragmentManager fm, List<Fragment> functionFragments) {
		super(fm);
		this.functionFragments = functionFragments;
	}

	private String[] titles = new String[] { "详细信息", "线索" };

	@Override
	public Fragment getItem(int position) {
		return functionFragments.get(position);
	}

	@Override
	public int getCount() {
		return functionFragments.size();
	}

	/**
	 * 获得title
	 */
	@Override
	public CharSequence getPageTitle(int position) {
		// A position of 2 or more throws ArrayIndexOutOfBoundsException, so a third fragment in
		// the list fails once its title is requested.
		return titles[position];
	}
}
