package com.dorderex.communicate.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorderex.communicate.R;
import com.dorderex.communicate.domain.classes.ClassInfoData;
import com.emilsjolander.components.stickylistheaders.StickyListHeadersAdapter;

import java.util.List;

/**
 * A-Z list of classes (name and nickname), with a header per sort letter. The list is expected
 * to be sorted by its sort letters already.
 */
public class LocationClassAdapter extends BaseAdapter implements StickyListHeadersAdapter {

	private Context context;
	private List<ClassInfoData.ClassInfo> list;

	public LocationClassAdapter(Context context, List<ClassInfoData.ClassInfo> list) {
		this.context = context;
		this.list = list;
	}

	/**
	 * Shows a new (e.g. filtered) list.
	 */
	public void updateListView(List<ClassInfoData.ClassInfo> list) {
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
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.letter_name_item, null);
			viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			viewHolder.tv_detail = (TextView) convertView.findViewById(R.id.tv_detail);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		ClassInfoData.ClassInfo classInfo = list.get(position);
		viewHolder.tv_name.setText(classInfo.cName);
		viewHolder.tv_detail.setText(classInfo.cNickName);
		return convertView;
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.letter_header, null);
		}
		((TextView) convertView.findViewById(R.id.tv_letter)).setText(String.valueOf((char) getHeaderId(position)));
		return convertView;
	}

	/**
	 * The first sort letter; "#" when none is set.
	 */
	@Override
	public long getHeaderId(int position) {
		String letters = list.get(position).getSchoolSortLetters();
		return (letters == null || letters.length() == 0) ? '#' : Character.toUpperCase(letters.charAt(0));
	}

	/**
	 * The first position whose sort letter is the given letter, -1 if there is none.
	 */
	public int getPositionForSection(int section) {
		for (int i = 0; i < getCount(); i++) {
			if (getHeaderId(i) == section) {
				return i;
			}
		}
		return -1;
	}

	class ViewHolder {
		TextView tv_name;
		TextView tv_detail;
	}
}
