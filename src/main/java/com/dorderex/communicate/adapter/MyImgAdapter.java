/*
 * Each row picks its picture in a fixed order: an in-memory bitmap first, then a non-empty address
 * loaded through Picasso, then the default drawable.
 */
package com.dorderex.communicate.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dorderex.communicate.R;
import com.dorderex.communicate.domain.AttachmentInfo;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * The attachment pictures of one homework entry, one picture per row (nested in a
 * DailyWorkAdapter row). A picture held in memory (bm) is shown as is, otherwise it is loaded from
 * its address.
 */
public class MyImgAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Protected so that ReleaseImgAdapter can replace it in setList before notifying.
	 */
	protected List<AttachmentInfo> list;

	public MyImgAdapter(List<AttachmentInfo> list, Context context) {
		this.list = list;
		this.context = context;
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
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.attachment_img_item, null);
			viewHolder.iv_img = (ImageView) convertView.findViewById(R.id.iv_img);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		AttachmentInfo info = list.get(position);
		// Any load still pending for this recycled view is cancelled first; otherwise a slow load
		// started for an earlier row could replace the picture set below.
		Picasso.with(context).cancelRequest(viewHolder.iv_img);
		if (info.bm != null) {
			viewHolder.iv_img.setImageBitmap(info.bm);
		} else if (info.aceAddr != null && !info.aceAddr.equals("")) {
			// The default drawable shows while loading and also when the load fails.
			Picasso.with(context).load(info.aceAddr).placeholder(R.drawable.gfh).error(R.drawable.gfh).into(viewHolder.iv_img);
		} else {
			// Without a bitmap or an address the row falls back to the default picture, so no
			// earlier row's picture remains.
			viewHolder.iv_img.setImageResource(R.drawable.gfh);
		}
		return convertView;
	}

	class ViewHolder {
		ImageView iv_img;
	}
}
