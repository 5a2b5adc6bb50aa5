/*
 * Supplies an AdapterView with one row per ParallelClassesInfo, showing its classesName in the
 * tv_year view of the shared year item layout. The list is kept by reference, so the count and
 * rows follow what the caller's list holds each time the widget asks again.
 */
package com.dorderex.communicate.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorderex.communicate.R;
import com.dorderex.communicate.domain.ParallelClassesInfo;

import java.util.List;

public class AddClassInfoClassesAdapter extends BaseAdapter{

	private Context context;
	private List<ParallelClassesInfo> classesInfos;
	
	public AddClassInfoClassesAdapter(Context context, List<ParallelClassesInfo> classesInfos) {
		super();
		this.context = context;
		this.classesInfos = classesInfos;
	}

	@Override
	public int getCount() {
		return classesInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return classesInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is ignored, so no row view is
		// reused.
		View view = View.inflate(context, R.layout.add_classinfo_activity_year_layout_item, null);
		TextView tv_year = (TextView) view.findViewById(R.id.tv_year);
		tv_year.setText(classesInfos.get(position).classesName);
		return view;
	}

}
