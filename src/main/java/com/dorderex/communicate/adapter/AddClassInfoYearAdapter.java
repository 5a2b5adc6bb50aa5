/*
 * Supplies an AdapterView with one row per YearInfo, showing its yearName in the tv_year view of
 * the year item layout. The list is held by reference, and the count and rows are read from it
 * whenever the widget asks.
 */
package com.dorderex.communicate.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorderex.communicate.R;
import com.dorderex.communicate.domain.YearInfo;

import java.util.List;

public class AddClassInfoYearAdapter extends BaseAdapter{

	private Context context;
	private List<YearInfo> yearInfos;
	
	public AddClassInfoYearAdapter(Context context, List<YearInfo> yearInfos) {
		super();
		this.context = context;
		this.yearInfos = yearInfos;
	}

	@Override
	public int getCount() {
		return yearInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return yearInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on each call and convertView is never used, so no row view is
		// recycled.
		View view = View.inflate(context, R.layout.add_classinfo_activity_year_layout_item, null);
		TextView tv_year = (TextView) view.findViewById(R.id.tv_year);
		tv_year.setText(yearInfos.get(position).yearName);
		return view;
	}

}
