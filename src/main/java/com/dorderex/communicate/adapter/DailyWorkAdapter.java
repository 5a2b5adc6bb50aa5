/*
 * Binds HomeWorkInfo entries to dailywork_list_item rows showing the teacher name, creation date,
 * topic, text, a circular Picasso-loaded avatar and a nested MyListView of attachments backed by
 * MyImgAdapter. Tapping an attachment collects the aceAddr of every attachment of that homework
 * into an array and opens ImagePagerActivity at the tapped index. Row views are recycled through a
 * ViewHolder tag, so each bind sets all view state again, including the nested list's visibility.
 */
package com.dorderex.communicate.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorderex.communicate.R;
import com.dorderex.communicate.activity.ImagePagerActivity;
import com.dorderex.communicate.customview.MyListView;
import com.dorderex.communicate.domain.AttachmentInfo;
import com.dorderex.communicate.domain.HomeWorkInfo;
import com.dorderex.communicate.utils.CircleTransform;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class DailyWorkAdapter extends BaseAdapter {

	private Context context;
	private List<HomeWorkInfo> lists;
	private ViewHolder viewHolder;
	private HomeWorkInfo info;
	/**
	 * Filled only inside the attachment click listener, from the clicked row's entry, just before
	 * urls is built from it.
	 */
	private List<AttachmentInfo> attachlist;
	private String[] urls;

	public DailyWorkAdapter(Context context, List<HomeWorkInfo> lists) {
		this.lists = lists;
		this.context = context;
	}

	public void updateList(List<HomeWorkInfo> lists) {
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
	public View getView(final int poisition, View convertView, ViewGroup parent) {
		viewHolder = null;

		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.dailywork_list_item, null);
			viewHolder.iv_pic = (ImageView) convertView.findViewById(R.id.iv_pic);
			viewHolder.tv_teacher = (TextView) convertView.findViewById(R.id.tv_teacher);
			viewHolder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
			viewHolder.tv_workQ = (TextView) convertView.findViewById(R.id.tv_workQ);
			viewHolder.lv_imglist = (MyListView) convertView.findViewById(R.id.lv_imglist);
			viewHolder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		info = lists.get(poisition);

		// createDate is read as epoch milliseconds and shown as yyyy-MM-dd in the default time
		// zone; for example 86400000 gives 1970-01-02 in a UTC time zone.
		Date dat = new Date(info.createDate);
		GregorianCalendar gc = new GregorianCalendar();
		gc.setTime(dat);
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		String sb = format.format(gc.getTime());

		viewHolder.tv_teacher.setText(info.teacherName);
		viewHolder.tv_date.setText(sb);
		viewHolder.tv_workQ.setText(info.hTopic);
		viewHolder.tv_content.setText(info.hText);

		String url = info.picAddr;
		// The avatar is loaded only for a non-null, non-empty URL. Otherwise any pending load is
		// cancelled and the ImageView shows gfh.
		if (url != null && !url.equals("") && viewHolder.iv_pic != null) {
			Picasso.with(context).load(url).placeholder(R.drawable.gfh).error(R.drawable.gfh).transform(new CircleTransform()).into(viewHolder.iv_pic);
		} else if (viewHolder.iv_pic != null) {
			Picasso.with(context).cancelRequest(viewHolder.iv_pic);
			viewHolder.iv_pic.setImageResource(R.drawable.gfh);
		}

		// Both branches set visibility because a recycled row may have shown an entry with
		// attachments; without the GONE branch a row with none would keep showing the list set for
		// its previous entry.
		if (info.attachmentInfo != null && info.attachmentInfo.size() > 0) {
			viewHolder.lv_imglist.setVisibility(View.VISIBLE);
			viewHolder.lv_imglist.setAdapter(new MyImgAdapter(info.attachmentInfo,context));
			
			// A new adapter and listener are set on each bind; the listener captures the final
			// poisition, so on a tap it reads the attachments of the entry this row was bound to,
			// not the shared info field that later binds overwrite.
			viewHolder.lv_imglist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					attachlist = lists.get(poisition).attachmentInfo;
					System.out.println("attachlist:" + attachlist.size());
					// The array length equals the attachment count and the tapped position indexes
					// it directly; with three attachments, tapping the second opens the pager with
					// three URLs at index 1.
					urls = new String[attachlist.size()];
					for (int i = 0; i < attachlist.size(); i++) {
						urls[i] = attachlist.get(i).aceAddr;
					}
					imageBrower(position, urls);
				}
			});
		
		}else{
			viewHolder.lv_imglist.setVisibility(View.GONE);
		}
		
		return convertView;
	}

	public class ViewHolder {
		
		TextView tv_teacher;
		TextView tv_date;
		TextView tv_workQ;
		TextView tv_content;
		ImageView iv_dailypic;
		ImageView iv_pic;
		MyListView lv_imglist;
	}

	/**
	 * Passes the URL array and starting index to ImagePagerActivity as the image_urls and
	 * image_index extras.
	 */
	private void imageBrower(int position, String[] urls2) {
		// 图片浏览器
		Intent intent = new Intent(context, ImagePagerActivity.class);
		intent.putExtra("image_urls", urls2);
		intent.putExtra("image_index", position);
		// FLAG_ACTIVITY_NEW_TASK lets startActivity succeed when context is not an Activity, such
		// as an application context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
