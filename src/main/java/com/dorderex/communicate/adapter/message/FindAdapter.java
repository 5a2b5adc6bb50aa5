package com.dorderex.communicate.adapter.message;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

/**
 * The two pages of the find-friend screen: person search, then class-group search.
 */
public class FindAdapter extends FragmentStatePagerAdapter {

	private List<Fragment> functionFragments;

	public FindAdapter(FragmentManager fm, List<Fragment> functionFragments) {
		super(fm);
		this.functionFragments = functionFragments;
	}

	/**
	 * Titles are indexed by page position, in the order FindFriendActivity adds the pages.
	 */
	private String[] titles = new String[] { "找人", "找群" };

	@Override
	public Fragment getItem(int position) {
		return functionFragments.get(position);
	}

	@Override
	public int getCount() {
		return functionFragments.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return titles[position];
	}
}
