package com.dorderex.communicate.adapter;

import android.content.Context;

import com.dorderex.communicate.R;
import com.dorderex.communicate.domain.user.LoginUserInfo;

import java.util.List;

/**
 * A-Z list of the school's teachers (round avatar, nickname, mobile phone), with a header per sort
 * letter.
 */
public class TeacherInfoAdapter extends LetterListAdapter<LoginUserInfo.UserObj.Teacher> {

	/** The full list the adapter was made with; the fragment looks a tapped row up in it by the row id. */
	private List<LoginUserInfo.UserObj.Teacher> all;

	public TeacherInfoAdapter(Context context, List<LoginUserInfo.UserObj.Teacher> list) {
		super(context, list, R.layout.letter_contact_item);
		this.all = list;
	}

	public void setList(List<LoginUserInfo.UserObj.Teacher> list) {
		updateListView(list);
	}

	@Override
	public long getItemId(int position) {
		return all.indexOf(list.get(position));
	}

	@Override
	protected String getSortLetters(LoginUserInfo.UserObj.Teacher teacher) {
		return teacher.getTeacherSortLetters();
	}

	@Override
	protected void bind(ViewHolder viewHolder, LoginUserInfo.UserObj.Teacher teacher) {
		viewHolder.tv_name.setText(teacher.nickName);
		viewHolder.tv_detail.setText(teacher.mobilePhone);
		showAvatar(viewHolder, teacher.picAddr);
	}
}
