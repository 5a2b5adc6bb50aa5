/*
 * Supplies an AdapterView with one row per ClassLevelInfo, showing its dicName in the tv_year view
 * of the same item layout the year and classes adapters use. The list is kept by reference, so
 * later changes to it show once the widget asks for rows again.
 */
package com.dorderex.communicate.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorderex.communicate.R;
import com.dorderex.communicate.domain.classes.ClassLevelInfo;

import java.util.List;

public class AddClassInfoLevelAdapter extends BaseAdapter{

	private Context context;
	private List<ClassLevelInfo> classLevelInfos;
	
	public AddClassInfoLevelAdapter(Context context, List<ClassLevelInfo> classLevelInfos) {
		super();
		this.context = context;
		this.classLevelInfos = classLevelInfos;
	}

	@Override
	public int getCount() {
		return classLevelInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return classLevelInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Every call inflates a fresh row and ignores convertView, so scrolling creates a new view
		// for each row bound.
		View view = View.inflate(context, R.layout.add_classinfo_activity_year_layout_item, null);
		TextView tv_year = (TextView) view.findViewById(R.id.tv_year);
		tv_year.setText(classLevelInfos.get(position).dicName);
		return view;
	}

}
