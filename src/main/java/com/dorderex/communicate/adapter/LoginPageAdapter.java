/*
 * Pages a caller-supplied list of fragments in a ViewPager through FragmentStatePagerAdapter, with
 * tab titles from a fixed two-entry array. The page count comes from the fragment list, while
 * titles are looked up by position in the array.
 */
package com.dorderex.communicate.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

public class LoginPageAdapter extends FragmentStatePagerAdapter {

	private List<Fragment> functionFragments;

	public LoginPageAdapter(FragmentManager fm, List<Fragment> functionFragments) {
		super(fm);
		this.functionFragments = functionFragments;
	}

	private String[] titles = new String[] { "校灵讯", "手表" };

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
		// A position of 2 or more throws ArrayIndexOutOfBoundsException, so a list with more than
		// two fragments fails when its titles are requested.
		return titles[position];
	}
}
