/*
 * Supplies the grade-level heading for the shared class grouping adapter; rows, ids and view
 * recycling are all inherited.
 */
package com.dorderex.communicate.adapter;

import android.content.Context;

import com.dorderex.communicate.domain.classes.ClassInfoData;
import com.dorderex.communicate.domain.classes.ClassLevelSortFather;

import java.util.List;

/**
 * Classes grouped by grade level, e.g. "一年级".
 */
public class ClassLevelExpandableListAdapter extends ClassSortExpandableListAdapter<ClassLevelSortFather> {

	public ClassLevelExpandableListAdapter(Context context, List<ClassLevelSortFather> fatherList,
			List<List<ClassInfoData.ClassInfo>> childList) {
		super(context, fatherList, childList);
	}

	@Override
	protected String getGroupTitle(ClassLevelSortFather father) {
		// The group title is the father's dicName field, shown as given.
		return father.dicName;
	}
}
