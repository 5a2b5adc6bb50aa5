/*
 * Binds NewsInfo entries to news_litem_content rows showing content and creation time as text. A
 * LayoutInflater is obtained once in the constructor and reused for every row; rows are recycled
 * through a ViewHolder tag, and updateList swaps the backing list and requests a redraw.
 */
package com.dorderex.communicate.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorderex.communicate.R;
import com.dorderex.communicate.domain.NewsInfo;

import java.util.List;

public class NewsBaseAdapter extends BaseAdapter {

	public List<NewsInfo> list;
	public Context context;
	public LayoutInflater minflater;



	public NewsBaseAdapter(List<NewsInfo> list, Context context) {
		this.list = list;
		this.minflater = LayoutInflater.from(context);
	}

	/**
	 * Keeps the given list by reference; notifyDataSetChanged makes the AdapterView re-read
	 * getCount and rebind the visible rows.
	 */
	public void updateList(List<NewsInfo> list) {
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
			convertView = minflater.inflate(R.layout.news_litem_content, null);
			mhHolder = new ViewHolder();
			mhHolder.tv_name = (TextView) convertView
					.findViewById(R.id.tv_name);
			mhHolder.tv_time = (TextView) convertView
					.findViewById(R.id.tv_time);
			convertView.setTag(mhHolder);
		} else {
			mhHolder = (ViewHolder) convertView.getTag();
		}
		NewsInfo info = list.get(position);
		// toString is called on content and on createtime, so a null in either field throws
		// NullPointerException while binding.
		mhHolder.tv_name.setText(info.content.toString());
		// After the texts are set, the row blocks focus for its children, so a tap is handled as
		// an item click on the row rather than taken by a focusable child.
		mhHolder.tv_time.setText(info.createtime.toString());
		((ViewGroup) convertView)
				.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

		return convertView;
	}

	private static class ViewHolder {
		TextView tv_name, tv_time;
	}

}
