/*
 * Shows a list of TeacherCoursesInfo, one alone_course_item row per course with its dicName as
 * text. The caller can swap in a new list through updateListView, which triggers a redraw, and row
 * views are recycled through a ViewHolder kept as the view's tag.
 */
package com.dorderex.communicate.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorderex.communicate.R;
import com.dorderex.communicate.domain.user.TeacherCoursesInfo;

import java.util.List;

public class AloneCourseAdapter extends BaseAdapter {

	private Context context;
	private List<TeacherCoursesInfo> teacherCourses;
	
	
	public AloneCourseAdapter(Context context,
			List<TeacherCoursesInfo> teacherCourses) {
		super();
		this.context = context;
		this.teacherCourses = teacherCourses;
	}

	
	/**
	 * Stores the new list by reference rather than copying it; notifyDataSetChanged makes the
	 * AdapterView call getCount and getView again against it.
	 */
	public void updateListView(List<TeacherCoursesInfo> teacherCourses){
		this.teacherCourses = teacherCourses;
		notifyDataSetChanged();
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
		ViewHolder viewHolder;
		// A recycled convertView already carries the ViewHolder set in this branch, so
		// findViewById runs once per row view rather than once per bind.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.alone_course_item, null);
			viewHolder = new ViewHolder();
			viewHolder.tv_course = (TextView) convertView.findViewById(R.id.tv_course);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.tv_course.setText(teacherCourses.get(position).dicName);
		return convertView;
	}

	public class ViewHolder {
		TextView tv_course;
	}
	
}
