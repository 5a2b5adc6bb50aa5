/*
 * Supplies the school-year heading for the shared class grouping adapter; rows, ids and view
 * recycling are all inherited.
 */
package com.dorderex.communicate.adapter;

import android.content.Context;

import com.dorderex.communicate.domain.classes.ClassInfoData;
import com.dorderex.communicate.domain.classes.ClassYearSortFather;

import java.util.List;

/**
 * Classes grouped by school year, e.g. "2015届".
 */
public class ClassYearExpandableListAdapter extends ClassSortExpandableListAdapter<ClassYearSortFather> {

	public ClassYearExpandableListAdapter(Context context, List<ClassYearSortFather> fatherList,
			List<List<ClassInfoData.ClassInfo>> childList) {
		super(context, fatherList, childList);
	}

	@Override
	protected String getGroupTitle(ClassYearSortFather father) {
		// The group title is the father's title field, shown as given.
		return father.title;
	}
}
