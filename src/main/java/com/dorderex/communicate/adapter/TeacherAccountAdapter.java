/*
 * Shows each TeacherCoursesInfo's dicName as a checkable row. A row is checked when the selection
 * map holds true for its position. The caller owns that map, and setSelected swaps it and
 * refreshes the list.
 */
package com.dorderex.communicate.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.dorderex.communicate.R;
import com.dorderex.communicate.domain.user.TeacherCoursesInfo;

import java.util.HashMap;
import java.util.List;

/**
 * 老师添加：账户list适配器
 *
 */
public class TeacherAccountAdapter extends BaseAdapter{
	private Context context;
	private List<TeacherCoursesInfo> teacherCourses;
	/**
	 * Keys are row positions, and a missing key counts as unchecked. The field is public, so
	 * callers may edit entries, but rows redraw only after notifyDataSetChanged.
	 */
	public HashMap<Integer,Boolean> isSelected;

	public TeacherAccountAdapter(Context context,
			List<TeacherCoursesInfo> teacherCourses,HashMap<Integer,Boolean> isSelected) {
		this.context = context;
		this.teacherCourses = teacherCourses;
		this.isSelected = isSelected;
	}
	public void setSelected(HashMap<Integer,Boolean> isSelected){
		this.isSelected = isSelected;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return teacherCourses.size();
	}

	@Override
	public Object getItem(int position) {
		return teacherCourses.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated on every call and convertView is ignored, so no recycled view
		// can carry over another row's checked state.
		View view = View.inflate(context, R.layout.addteacherinfo_account_list_item, null);
		CheckedTextView ctv_account = (CheckedTextView) view.findViewById(R.id.ctv_account);
		ctv_account.setText(teacherCourses.get(position).dicName);
		 // The null check guards unboxing. get returns null for an absent key, and unboxing that
		 // null would throw NullPointerException.
		 if (isSelected.get(position) != null && isSelected.get(position) ) {
			 ctv_account.setChecked(true);
		 }else {
			 ctv_account.setChecked(false);
		 }
		return view;
	}

}
