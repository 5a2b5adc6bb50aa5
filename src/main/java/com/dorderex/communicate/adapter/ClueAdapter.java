/*
 * Binds MissingClueInfo entries to clue_fragment_item rows showing the content, the creation date
 * and the operator. getView reuses row views through a ViewHolder tag and formats createDate, read
 * as epoch milliseconds, as year, month and day. The holder and the current entry live in fields
 * that each getView call overwrites.
 */
package com.dorderex.communicate.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorderex.communicate.R;
import com.dorderex.communicate.domain.MissingClueInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class ClueAdapter extends BaseAdapter {

	private Context context;
	private List<MissingClueInfo> lists;
	/**
	 * Only meaningful during a single getView call, which resets it and then fills it from a new
	 * or recycled row.
	 */
	private ViewHolder viewHolder;
	private MissingClueInfo info;

	public ClueAdapter(Context context, List<MissingClueInfo> lists) {
		this.lists = lists;
		this.context = context;
	}

	public void updateList(List<MissingClueInfo> lists) {
		this.lists = lists;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return lists.size();
	}

	@Override
	public Object getItem(int position) {
		return lists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}


	@Override
	public View getView(int poisition, View convertView, ViewGroup parent) {
		viewHolder = null;

		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.clue_fragment_item, null);
			viewHolder.tv_descrip = (TextView) convertView.findViewById(R.id.tv_descrip);
			viewHolder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
			viewHolder.tv_operator = (TextView) convertView.findViewById(R.id.tv_operator);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		info = lists.get(poisition);
		// A null entry leaves the row's texts untouched, so a recycled row keeps the values of the
		// entry it showed last.
		if (info != null) {

			// createDate is taken as milliseconds since the epoch and formatted in the default
			// time zone; for example 0 formats as 1970年01月01日 in a UTC time zone.
			Date dat = new Date(info.createDate);
			GregorianCalendar gc = new GregorianCalendar();
			gc.setTime(dat);
			SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日");
			String sb = format.format(gc.getTime());

			viewHolder.tv_descrip.setText(info.content);
			viewHolder.tv_date.setText(sb);
			viewHolder.tv_operator.setText(info.operator);

		}
		return convertView;
	}

	public class ViewHolder {
		TextView tv_descrip;
		TextView tv_date;
		TextView tv_operator;
		ImageView iv_pic;
	}
}
