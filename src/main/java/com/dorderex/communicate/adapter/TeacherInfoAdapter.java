package com.dorderex.communicate.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorderex.communicate.R;
import com.dorderex.communicate.domain.user.LoginUserInfo;
import com.dorderex.communicate.utils.CircleTransform;
import com.emilsjolander.components.stickylistheaders.StickyListHeadersAdapter;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * A-Z list of the school's teachers (round avatar, nickname, mobile phone), with a header per sort
 * letter. The list is expected to be sorted by its sort letters already.
 */
public class TeacherInfoAdapter extends BaseAdapter implements StickyListHeadersAdapter {

	private Context context;
	private List<LoginUserInfo.UserObj.Teacher> list;
	/** The full list the adapter was made with; the fragment looks a tapped row up in it by the row id. */
	private List<LoginUserInfo.UserObj.Teacher> all;

	public TeacherInfoAdapter(Context context, List<LoginUserInfo.UserObj.Teacher> list) {
		this.context = context;
		this.list = list;
		this.all = list;
	}

	public void setList(List<LoginUserInfo.UserObj.Teacher> list) {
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
		return all.indexOf(list.get(position));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.letter_contact_item, null);
			viewHolder.iv_avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
			viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			viewHolder.tv_detail = (TextView) convertView.findViewById(R.id.tv_detail);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		LoginUserInfo.UserObj.Teacher teacher = list.get(position);
		viewHolder.tv_name.setText(teacher.nickName);
		viewHolder.tv_detail.setText(teacher.mobilePhone);
		// A row without a picture shows the default avatar, not the one of a recycled row.
		if (teacher.picAddr != null && !teacher.picAddr.equals("")) {
			Picasso.with(context).load(teacher.picAddr).placeholder(R.drawable.gfh).error(R.drawable.gfh).transform(new CircleTransform()).into(viewHolder.iv_avatar);
		} else {
			viewHolder.iv_avatar.setImageResource(R.drawable.gfh);
		}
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
		String letters = list.get(position).getTeacherSortLetters();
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
		ImageView iv_avatar;
		TextView tv_name;
		TextView tv_detail;
	}
}
