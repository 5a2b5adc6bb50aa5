/*
 * Feeds found persons into the shared letter-list row layout. The base class groups rows under
 * headers by the sort letter this adapter supplies, and bind fills each reused row holder with the
 * person's nickname, school name and avatar address.
 */
package com.dorderex.communicate.adapter.message;

import android.content.Context;

import com.dorderex.communicate.R;
import com.dorderex.communicate.adapter.LetterListAdapter;
import com.dorderex.communicate.domain.message.FindFriendResponsInfo;

import java.util.List;

/**
 * A-Z list of found persons (round avatar, nickname, school name), with a header per sort letter.
 */
public class PersonInfoAdapter extends LetterListAdapter<FindFriendResponsInfo.PersonInfo> {

	public PersonInfoAdapter(Context context, List<FindFriendResponsInfo.PersonInfo> list) {
		super(context, list, R.layout.letter_contact_item);
	}

	@Override
	protected String getSortLetters(FindFriendResponsInfo.PersonInfo person) {
		return person.getPersonSortLetters();
	}

	@Override
	protected void bind(ViewHolder viewHolder, FindFriendResponsInfo.PersonInfo person) {
		viewHolder.tv_name.setText(person.nickName);
		viewHolder.tv_detail.setText(person.schoolName);
		// Loading the picture is left to the base class's showAvatar, which gets the stored
		// address as it is.
		showAvatar(viewHolder, person.picAddr);
	}
}
