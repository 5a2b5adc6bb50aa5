/*
 * Feeds a grid with one scaling image per MissingInfo record and uses Picasso to load the image
 * named by the record's first attachment. Row views are reused through a holder kept in each
 * view's tag. setList swaps the backing list and redraws.
 */
package com.dorderex.communicate.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dorderex.communicate.R;
import com.dorderex.communicate.domain.MissingInfo;
import com.dorderex.communicate.staggeredgridview.views.ScaleImageView;
import com.squareup.picasso.Picasso;

import java.util.List;

public class StaggeredAdapter extends BaseAdapter  {

	private List<MissingInfo> missinglist;
	private Context context;
	
	public StaggeredAdapter(Context context, List<MissingInfo> missinglist) {
		this.missinglist = missinglist;
		this.context = context;
	}
	
	/**
	 * Replaces the list reference and then calls notifyDataSetChanged, so getCount and getView
	 * read the new entries on the next layout.
	 */
	public void setList(List<MissingInfo> missinglist){
		this.missinglist = missinglist;
		this.notifyDataSetChanged();
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		
		// A row is inflated only when no recycled view is passed in. Its holder caches the image
		// view so later binds skip findViewById.
		if(convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.staggered_item, null);
			holder = new ViewHolder();                                		
			holder.imageView = (ScaleImageView) convertView.findViewById(R.id.imageView1);
			convertView.setTag(holder);
		}
		
		// The holder is read back from the tag in both cases, so a fresh view and a recycled one
		// take the same path below.
		holder = (ViewHolder) convertView.getTag();
		
		// Only the first attachment's address is loaded. A null or empty attachment list cancels any
		// pending load and shows the placeholder as image and background instead.
		if (missinglist.get(position).attachmentInfo != null && missinglist.get(position).attachmentInfo.size() > 0) {
			Picasso.with(context).load(missinglist.get(position).attachmentInfo.get(0).aceAddr)
					.placeholder(R.drawable.gfh)  
					.error(R.drawable.gfh)
					.into(holder.imageView);
		} else {
			Picasso.with(context).cancelRequest(holder.imageView);
			holder.imageView.setImageResource(R.drawable.gfh);
			holder.imageView.setBackgroundResource(R.drawable.gfh);
		}
		return convertView;
	}
	
	static class ViewHolder {
		ScaleImageView imageView;
	}

	@Override
	public int getCount() {
		return missinglist.size();
	}

	@Override
	public Object getItem(int position) {
		return missinglist.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so an id names a slot, not a record, and it changes
		// meaning after setList.
		return position;
	}
}
