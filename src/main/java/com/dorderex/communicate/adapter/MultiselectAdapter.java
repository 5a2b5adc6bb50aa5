package com.dorderex.communicate.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dorderex.communicate.R;
import com.dorderex.communicate.customview.QuickAlphabeticBar;
import com.dorderex.communicate.domain.classes.ClassInfoData;

import java.util.HashMap;
import java.util.List;

/**
 * A-Z class list with a check box per row. The check states are kept in a static map keyed by row
 * position, which the screen updates on each click.
 */
public class MultiselectAdapter extends BaseAdapter {

	private static HashMap<Integer, Boolean> isSelected = new HashMap<Integer, Boolean>();
	private Context context;
	private List<ClassInfoData.ClassInfo> list;

	/**
	 * The A-Z bar needs nothing from here: it finds the rows by their sort letters through the list
	 * it is given.
	 */
	public MultiselectAdapter(Context context, List<ClassInfoData.ClassInfo> list, QuickAlphabeticBar alphabeticBar) {
		this.context = context;
		this.list = list;
		initSelected();
	}

	public static HashMap<Integer, Boolean> getIsSelected() {
		return isSelected;
	}

	/**
	 * Shows a new (e.g. filtered) list. Positions change, so every row starts unchecked.
	 */
	public void updateListView(List<ClassInfoData.ClassInfo> list) {
		this.list = list;
		initSelected();
		notifyDataSetChanged();
	}

	private void initSelected() {
		isSelected.clear();
		for (int i = 0; i < list.size(); i++) {
			isSelected.put(i, false);
		}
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
		CheckViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new CheckViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.multiselect_class_item, null);
			viewHolder.tv_alpha = (TextView) convertView.findViewById(R.id.tv_alpha);
			viewHolder.tv_className = (TextView) convertView.findViewById(R.id.tv_className);
			viewHolder.ck_box = (CheckBox) convertView.findViewById(R.id.ck_box);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (CheckViewHolder) convertView.getTag();
		}
		// The letter is shown above the first class of each letter only.
		String letter = getLetter(position);
		if (position == 0 || !letter.equals(getLetter(position - 1))) {
			viewHolder.tv_alpha.setVisibility(View.VISIBLE);
			viewHolder.tv_alpha.setText(letter);
		} else {
			viewHolder.tv_alpha.setVisibility(View.GONE);
		}
		viewHolder.tv_className.setText(list.get(position).cName);
		Boolean checked = isSelected.get(position);
		viewHolder.ck_box.setChecked(checked != null && checked);
		return convertView;
	}

	/**
	 * The first sort letter of a row, "#" when none is set.
	 */
	private String getLetter(int position) {
		String letters = list.get(position).getSchoolSortLetters();
		return (letters == null || letters.length() == 0) ? "#" : letters.substring(0, 1).toUpperCase();
	}

	public static class CheckViewHolder {
		public TextView tv_alpha;
		public TextView tv_className;
		public CheckBox ck_box;
	}
}
