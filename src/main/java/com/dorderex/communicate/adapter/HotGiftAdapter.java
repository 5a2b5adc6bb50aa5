/*
 * A plain list adapter: the row count and items come straight from the list, and each row shows
 * the des text of its GiftBean.
 */
package com.dorderex.communicate.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorderex.communicate.R;
import com.dorderex.communicate.domain.GiftBean;

import java.util.List;

/**
 * Gift offers, one description per row.
 */
public class HotGiftAdapter extends BaseAdapter {

	private Context context;
	private List<GiftBean> list;

	public HotGiftAdapter(Context context, List<GiftBean> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// The list must not be null, and it is used as given, so changes to it show only after the
		// adapter is told the data changed.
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
		ViewHolder viewHolder;
		// A new row is inflated only when no view is offered for reuse; otherwise the holder
		// stored in its tag gives the text view without another lookup.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.hot_gift_list_item, null);
			viewHolder.tv_des = (TextView) convertView.findViewById(R.id.tv_des);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.tv_des.setText(list.get(position).des);
		return convertView;
	}

	class ViewHolder {
		TextView tv_des;
	}
}
