/*
 * Binds MissingInfo entries to mylost_item rows showing the name, the missing date and location, a
 * sex label, the age and a photo from the first attachment. Row views are recycled through a
 * ViewHolder tag, and the holder and current entry live in fields that each getView call
 * overwrites.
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
import com.dorderex.communicate.domain.MissingInfo;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class MyLostAdapter extends BaseAdapter {

	private Context context;
	private List<MissingInfo> lists;
	private ViewHolder viewHolder;
	private MissingInfo info;

	public MyLostAdapter(Context context, List<MissingInfo> lists) {
		this.lists = lists;
		this.context = context;
	}

	public void updateList(List<MissingInfo> lists) {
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
			convertView = LayoutInflater.from(context).inflate(R.layout.mylost_item, null);
			viewHolder.iv_pic = (ImageView) convertView.findViewById(R.id.iv_pic);
			viewHolder.tv_chilname = (TextView) convertView.findViewById(R.id.tv_chilname);
			viewHolder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
			viewHolder.tv_city = (TextView) convertView.findViewById(R.id.tv_city);
			viewHolder.tv_sex = (TextView) convertView.findViewById(R.id.tv_sex);
			viewHolder.tv_age = (TextView) convertView.findViewById(R.id.tv_age);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		info = lists.get(poisition);
		if (info != null) {
			// missDate is read as epoch milliseconds and formatted as year, month and day with
			// Chinese unit characters in the default time zone.
			Date dat = new Date(info.missDate);
			GregorianCalendar gc = new GregorianCalendar(); 
			gc.setTime(dat); 
			SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日");
			String sb = format.format(gc.getTime());

			viewHolder.tv_chilname.setText(info.userName);
			viewHolder.tv_date.setText(sb);
			viewHolder.tv_city.setText(info.missLocation);
			
		}

		// A sex value of 1 selects 女孩; every other value, including 0, selects 男孩.
		if (info.sex==1) {
			viewHolder.tv_sex.setText("女孩");
		} else {
			viewHolder.tv_sex.setText("男孩");
		}
		// The age is followed by 岁, so an age of 7 shows as 7岁.
		viewHolder.tv_age.setText(String.valueOf(info.age)+"岁");
		
		// Only the first attachment is loaded, with gfh shown while loading and on failure. With
		// no attachments, any pending load is cancelled and gfh is set as image and background.
		if (info.attachmentInfo != null && info.attachmentInfo.size() > 0) {
			// Picasso binds the request to this ImageView, so a later load or cancelRequest on the
			// same recycled view supersedes it.
			Picasso.with(context).load(info.attachmentInfo.get(0).aceAddr).placeholder(R.drawable.gfh).error(R.drawable.gfh).into(viewHolder.iv_pic);

		} else {
			Picasso.with(context).cancelRequest(viewHolder.iv_pic);
			viewHolder.iv_pic.setImageResource(R.drawable.gfh);
			viewHolder.iv_pic.setBackgroundResource(R.drawable.gfh);
		}

		return convertView;
	}

	public class ViewHolder {
		TextView tv_age;
		TextView tv_chilname;
		TextView tv_date;
		TextView tv_city;
		TextView tv_sex;
		ImageView iv_pic;
	}
}
