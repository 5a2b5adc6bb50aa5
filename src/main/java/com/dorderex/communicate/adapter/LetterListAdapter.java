package com.dorderex.communicate.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorderex.communicate.R;
import com.dorderex.communicate.utils.CircleTransform;
import com.emilsjolander.components.stickylistheaders.StickyListHeadersAdapter;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * An A-Z list with a header per sort letter: the rows of the school, class, teacher and person lists.
 * The list is expected to be sorted by its sort letters already.
 */
public abstract class LetterListAdapter<T> extends BaseAdapter implements StickyListHeadersAdapter {

	protected Context context;
	protected List<T> list;
	private int rowLayout;

	protected LetterListAdapter(Context context, List<T> list, int rowLayout) {
		this.context = context;
		this.list = list;
		this.rowLayout = rowLayout;
	}

	/** The row's sort letters, e.g. "Z" or "zhang". */
	protected abstract String getSortLetters(T item);

	/** Shows the item in the row's views. */
	protected abstract void bind(ViewHolder viewHolder, T item);

	/**
	 * Shows a new (e.g. filtered) list.
	 */
	public void updateListView(List<T> list) {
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
			convertView = LayoutInflater.from(context).inflate(rowLayout, null);
			viewHolder.iv_avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
			viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			viewHolder.tv_detail = (TextView) convertView.findViewById(R.id.tv_detail);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		bind(viewHolder, list.get(position));
		return convertView;
	}

	/**
	 * A round avatar; a row without a picture shows the default one, not the one of a recycled row.
	 */
	protected void showAvatar(ViewHolder viewHolder, String picAddr) {
		if (picAddr != null && !picAddr.equals("")) {
			Picasso.with(context).load(picAddr).placeholder(R.drawable.gfh).error(R.drawable.gfh).transform(new CircleTransform()).into(viewHolder.iv_avatar);
		} else {
			Picasso.with(context).cancelRequest(viewHolder.iv_avatar);
			viewHolder.iv_avatar.setImageResource(R.drawable.gfh);
		}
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
		String letters = getSortLetters(list.get(position));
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

	public static class ViewHolder {
		public ImageView iv_avatar;
		public TextView tv_name;
		public TextView tv_detail;
	}
}
