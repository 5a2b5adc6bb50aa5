/*
 * Fills a grid with one icon-and-label cell per WatchFunctionInfo and reuses cells through a
 * holder kept in the tag. The constructor takes a LayoutInflater from the given context, and
 * getView uses it for every new cell.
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
import com.dorderex.communicate.domain.WatchFunctionInfo;

import java.util.List;

/**
 * 手表功能列表适配器
 *
 */
public class WatchFunctionAdapter extends BaseAdapter {
    public Context context;
    public List<WatchFunctionInfo> list;
    public LayoutInflater minflater;

	public WatchFunctionAdapter(List<WatchFunctionInfo> list,Context context) {
		this.list = list;
		minflater = LayoutInflater.from(context);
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
		// The two child views are looked up only when a cell is new. A recycled cell gets its
		// holder back from the tag.
		if (convertView == null) {
			convertView = minflater.inflate(R.layout.gv_list_litem, null);
			mhHolder = new ViewHolder();
			mhHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_pic_name);
			mhHolder.iv_pic = (ImageView) convertView.findViewById(R.id.iv_pic_id);
			convertView.setTag(mhHolder);
			
		} else
			mhHolder = (ViewHolder) convertView.getTag();
				
		WatchFunctionInfo info = list.get(position);
		// watch_name must be non-null, since toString is called on it.
		mhHolder.tv_name.setText(info.watch_name.toString());
		// The icon resource pic_id is set as the background, not the image source. The next call
		// then stops the cell's children from taking focus, which leaves focus to the cell as a
		// whole.
		mhHolder.iv_pic.setBackgroundResource(info.pic_id);
		((ViewGroup) convertView).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
	    return convertView;

	}

	private static class ViewHolder {
		ImageView iv_pic;
		TextView tv_name;
		}
}
