/*
 * Binds classes into the shared A-Z letter list: headers come from the first letter of
 * getSchoolSortLetters, and each row shows cName with cNickName as the detail line.
 */
package com.dorderex.communicate.adapter;

import android.content.Context;

import com.dorderex.communicate.R;
import com.dorderex.communicate.domain.classes.ClassInfoData;

import java.util.List;

/**
 * A-Z list of classes (name and nickname), with a header per sort letter.
 */
public class LocationClassAdapter extends LetterListAdapter<ClassInfoData.ClassInfo> {

	public LocationClassAdapter(Context context, List<ClassInfoData.ClassInfo> list) {
		super(context, list, R.layout.letter_name_item);
	}

	@Override
	protected String getSortLetters(ClassInfoData.ClassInfo classInfo) {
		// A null or empty value puts the class under the "#" header.
		return classInfo.getSchoolSortLetters();
	}

	@Override
	protected void bind(ViewHolder viewHolder, ClassInfoData.ClassInfo classInfo) {
		viewHolder.tv_name.setText(classInfo.cName);
		viewHolder.tv_detail.setText(classInfo.cNickName);
	}
}
