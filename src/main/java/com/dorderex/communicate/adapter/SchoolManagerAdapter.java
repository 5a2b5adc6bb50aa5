/*
 * Gives a fragment pager the pages from a list the caller supplies and keeps that list itself. The
 * page count follows the list size, and the titles come from a fixed pair.
 */
package com.dorderex.communicate.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

/**
 * 功能界面的适配器
 * 
 */
public class SchoolManagerAdapter extends FragmentStatePagerAdapter {

	/**
	 * The title index matches the page position. With two entries, getPageTitle needs a position
	 * of zero or one.
	 */
	private String[] titles = new String[] {
			"教师管理", "班级群管理"};
	private List<Fragment> functionFragments;

	public SchoolManagerAdapter(FragmentManager fm,List<Fragment> functionFragments) {
		super(fm);
		this.functionFragments = functionFragments;
	}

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
