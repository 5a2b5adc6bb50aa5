package com.dorderex.communicate.adapter;

import android.content.Context;

import com.dorderex.communicate.R;
import com.dorderex.communicate.domain.school.SchoolInfoData;

import java.util.List;

/**
 * A-Z list of the schools of an area (name and address), with a header per sort letter.
 */
public class LocationSchoolAdapter extends LetterListAdapter<SchoolInfoData.SchoolInfo> {

	public LocationSchoolAdapter(Context context, List<SchoolInfoData.SchoolInfo> list) {
		super(context, list, R.layout.letter_name_item);
	}

	@Override
	protected String getSortLetters(SchoolInfoData.SchoolInfo school) {
		return school.getSchoolSortLetters();
	}

	@Override
	protected void bind(ViewHolder viewHolder, SchoolInfoData.SchoolInfo school) {
		viewHolder.tv_name.setText(school.schoolName);
		viewHolder.tv_detail.setText(school.schooleAddr);
	}
}
