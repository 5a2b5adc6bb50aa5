/*
 * Rows are filled from a list that can be swapped through updateListView, which triggers a redraw.
 * Each row shows the notice topic, its creation date formatted as yyyy-MM-dd, and its text.
 */
package com.dorderex.communicate.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorderex.communicate.R;
import com.dorderex.communicate.domain.NoticeBean;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * School notices: topic, date and text. A null list (a response without noticeArray) shows no
 * rows.
 */
public class NoticeAdapter extends BaseAdapter {

	private Context context;
	private List<NoticeBean.NoticeInfo> list;

	public NoticeAdapter(Context context, List<NoticeBean.NoticeInfo> list) {
		this.context = context;
		this.list = list;
	}

	/**
	 * Null is accepted here too and gives an empty list.
	 */
	public void updateListView(List<NoticeBean.NoticeInfo> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// The null check lives only here; getItem and getView index the list directly.
		return list == null ? 0 : list.size();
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
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.notice_list_item, null);
			viewHolder.tv_topic = (TextView) convertView.findViewById(R.id.tv_topic);
			viewHolder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
			viewHolder.tv_descript = (TextView) convertView.findViewById(R.id.tv_descript);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		NoticeBean.NoticeInfo info = list.get(position);
		viewHolder.tv_topic.setText(info.topic);
		// createDate is epoch milliseconds. A notice added on this device has none (0) and shows
		// no date.
		if (info.createDate > 0) {
			// The date uses the device's default time zone, so 86400000 ms is 1970-01-02 in UTC
			// but can be 1970-01-01 in a zone behind UTC. A new formatter is made for each row.
			viewHolder.tv_date.setText(new SimpleDateFormat("yyyy-MM-dd").format(new Date(info.createDate)));
		} else {
			// Cleared explicitly so a recycled row does not keep the previous notice's date.
			viewHolder.tv_date.setText("");
		}
		viewHolder.tv_descript.setText(info.descript);
		return convertView;
	}

	class ViewHolder {
		TextView tv_topic;
		TextView tv_date;
		TextView tv_descript;
	}
}
