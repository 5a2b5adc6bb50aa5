/*
 * Lists Peninfo entries in lv_item_pen rows, each showing only the value from getNickName. The
 * constructor builds the LayoutInflater and a CommucatePreference from the context; rows are
 * recycled through a ViewHolder tag, and updateList replaces the list and triggers a redraw.
 */
package com.dorderex.communicate.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorderex.communicate.R;
import com.dorderex.communicate.domain.Peninfo;
import com.dorderex.communicate.utils.CommucatePreference;

import java.util.HashMap;
import java.util.List;

public class PenBaseadapter extends BaseAdapter {
	public List<Peninfo> list;
	HashMap<String, String> map;

	public Context context;
	public LayoutInflater minflater;
	CommucatePreference preference;

	public PenBaseadapter(List<Peninfo> list, Context context) {
		this.list = list;
		this.minflater = LayoutInflater.from(context);
		preference = new CommucatePreference(context);
	}

	/**
	 * Stores the list by reference; notifyDataSetChanged makes the AdapterView call getCount and
	 * getView again on it.
	 */
	public void updateList(List<Peninfo> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {

		return list.size();
	}

	@Override
	public Object getItem(int position) {

		return list.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mhHolder;
		if (convertView == null) {
			convertView = minflater.inflate(R.layout.lv_item_pen, null);
			mhHolder = new ViewHolder();
			mhHolder.tv_name = (TextView) convertView
					.findViewById(R.id.tv_name);
			convertView.setTag(mhHolder);
		} else {
			mhHolder = (ViewHolder) convertView.getTag();
		}
		Peninfo info = list.get(position);
		// Once the name is set, the row blocks focus for its descendants so that taps reach the
		// list's item click handling rather than a focusable child.
		mhHolder.tv_name.setText(info.getNickName());
		((ViewGroup) convertView)
				.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

		return convertView;
	}

	private static class ViewHolder {
		TextView tv_name;
	}

}
