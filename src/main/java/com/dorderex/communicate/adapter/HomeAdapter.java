/*
 * Binds HomeBean entries to main_home_pager_list_item rows, each showing an image resource, a
 * title and a description. Row views are recycled through a ViewHolder tag, and the title's text
 * colour is chosen by the row position rather than by anything in the entry.
 */
package com.dorderex.communicate.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorderex.communicate.R;
import com.dorderex.communicate.domain.HomeBean;

import java.util.List;

public class HomeAdapter extends BaseAdapter {

	private Context context;
	private List<HomeBean> lists;
	private ViewHolder viewHolder;
	private HomeBean info;

	public HomeAdapter(Context context, List<HomeBean> lists) {
		this.lists = lists;
		this.context = context;
	}

	public void updateList(List<HomeBean> lists) {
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
	public View getView(int position, View convertView, ViewGroup parent) {
		viewHolder = null;

		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.main_home_pager_list_item, null);
			viewHolder.iv_firstImg = (ImageView) convertView.findViewById(R.id.iv_firstImg);
			viewHolder.tv_classify = (TextView) convertView.findViewById(R.id.tv_classify);
			viewHolder.tv_descrip = (TextView) convertView.findViewById(R.id.tv_descrip);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		info = lists.get(position);
		// Positions 0 to 3 get RGB colours (86,193,139), (252,135,22), (255,158,193) and
		// (104,195,247) in that order; from position 4 on no colour is set, so a recycled view
		// keeps whichever colour it last received.
		if (position == 0)
			viewHolder.tv_classify.setTextColor(Color.rgb(86, 193, 139));
		else if (position == 1)
			viewHolder.tv_classify.setTextColor(Color.rgb(252, 135, 22));
		else if (position == 2)
			viewHolder.tv_classify.setTextColor(Color.rgb(255, 158, 193));
		else if (position == 3)
			viewHolder.tv_classify.setTextColor(Color.rgb(104, 195, 247));

		viewHolder.tv_descrip.setText(info.moDescrip);

		// drawableId is applied as the background, not the image content, so it fills the view's
		// bounds behind any src the layout sets.
		viewHolder.iv_firstImg.setBackgroundResource(info.drawableId);
	
		viewHolder.tv_classify.setText(info.moTitle);
		return convertView;
	}

	public class ViewHolder {
		ImageView iv_firstImg;
		TextView tv_classify;
		TextView tv_descrip;
	}
}
