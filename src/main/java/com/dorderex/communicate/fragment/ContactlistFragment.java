/*
 * Shows the contact map held by the application as a list: refresh copies the map, puts the two
 * fixed rows (new friends, then groups, picked out by their usernames in Constant) first and the
 * remaining users after them, sorted by header letter and then by shown name. The adapter reads
 * the same contacts list that refresh rebuilds, and a click looks at the username to open the
 * friend requests, the groups or the user's details. refresh runs when data is first set up, when
 * the fragment is shown again, on resume while visible, and when the details screen returns with
 * result 29 or 50.
 */
package com.dorderex.communicate.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dorderex.communicate.CommunicateApplication;
import com.dorderex.communicate.Constant;
import com.dorderex.communicate.R;
import com.dorderex.communicate.activity.message.GroupsActivity;
import com.dorderex.communicate.activity.message.NewFriendsMsgActivity;
import com.dorderex.communicate.activity.message.UserInfoActivity1;
import com.dorderex.communicate.base.BaseFragment;
import com.dorderex.communicate.domain.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * 通讯录: "申请与通知"和"群聊"两行, 然后是按首字母排列的好友
 */
public class ContactlistFragment extends BaseFragment {
	private static final int TO_USERINFO = 1;
	private ListView lv_contact;
	private List<User> contacts = new ArrayList<User>();
	private ContactAdapter adapter;

	@Override
	public View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_contact_list, null);
		lv_contact = (ListView) view.findViewById(R.id.lv_contact);
		adapter = new ContactAdapter();
		lv_contact.setAdapter(adapter);
		lv_contact.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes contacts directly, which matches what is drawn because getCount
				// and getItem read the same list.
				User user = contacts.get(position);
				if (Constant.NEW_FRIENDS_USERNAME.equals(user.getUsername())) {
					startActivity(new Intent(mContext, NewFriendsMsgActivity.class));
				} else if (Constant.GROUP_USERNAME.equals(user.getUsername())) {
					startActivity(new Intent(mContext, GroupsActivity.class));
				} else {
					// User is Parcelable, so the whole record goes into the extra; the result
					// comes back to onActivityResult under TO_USERINFO.
					Intent intent = new Intent(mContext, UserInfoActivity1.class);
					intent.putExtra("user", user);
					startActivityForResult(intent, TO_USERINFO);
				}
			}
		});
		return view;
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		refresh();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			refresh();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Skips the reload while another tab covers this one; onHiddenChanged reloads when it is
		// shown again.
		if (!isHidden()) {
			refresh();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 29: 好友已删除, 50: 返回(备注可能已修改)
		if (resultCode == 29 || resultCode == 50) {
			refresh();
		}
	}

	/**
	 * 重新读取内存中的好友列表
	 */
	public void refresh() {
		// The adapter is only made in initView, so a call before the view exists returns here
		// instead of reaching notifyDataSetChanged on null.
		if (adapter == null) {
			return;
		}
		// Cleared before the null check, so a missing map leaves an empty list rather than the
		// previous rows.
		contacts.clear();
		Map<String, User> contactList = CommunicateApplication.getInstance().getContactList();
		if (contactList != null) {
			List<User> friends = new ArrayList<User>();
			// The fixed rows are kept out of the sort and added at the top afterwards, so they
			// stay first whatever their header.
			for (User user : contactList.values()) {
				if (!Constant.NEW_FRIENDS_USERNAME.equals(user.getUsername())
						&& !Constant.GROUP_USERNAME.equals(user.getUsername())) {
					friends.add(user);
				}
			}
			Collections.sort(friends, new Comparator<User>() {
				@Override
				public int compare(User lhs, User rhs) {
					// Ties on the header fall to the shown name; String.compareTo compares char
					// codes, so case and non-Latin names order by code value.
					int result = headerOf(lhs).compareTo(headerOf(rhs));
					return result != 0 ? result : getShowName(lhs).compareTo(getShowName(rhs));
				}
			});
			// Each fixed row is added only when the map holds it, new friends before groups.
			if (contactList.get(Constant.NEW_FRIENDS_USERNAME) != null) {
				contacts.add(contactList.get(Constant.NEW_FRIENDS_USERNAME));
			}
			if (contactList.get(Constant.GROUP_USERNAME) != null) {
				contacts.add(contactList.get(Constant.GROUP_USERNAME));
			}
			contacts.addAll(friends);
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * 首字母, "#"排在A-Z之后
	 */
	private static String headerOf(User user) {
		String header = user.getHeader();
		// '{' follows both 'Z' and 'z' in char code order, so mapping '#' and empty headers to it
		// sorts those friends after every letter: headers B, #, A come out as A, B, #.
		return TextUtils.isEmpty(header) || "#".equals(header) ? "{" : header;
	}

	/**
	 * 好友显示的名字: 备注, 昵称, 环信昵称, 用户名
	 */
	public static String getShowName(User user) {
		// Each fallback is taken only when the previous name is null or empty, which
		// TextUtils.isEmpty covers; the last step returns userName when username is empty, and
		// userName may itself be null.
		if (!TextUtils.isEmpty(user.getNickName())) {
			return user.getNickName();
		} else if (!TextUtils.isEmpty(user.getOrigNickName())) {
			return user.getOrigNickName();
		} else if (!TextUtils.isEmpty(user.getNick())) {
			return user.getNick();
		}
		return TextUtils.isEmpty(user.getUsername()) ? user.userName : user.getUsername();
	}

	private class ContactAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return contacts.size();
		}

		@Override
		public Object getItem(int position) {
			return contacts.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// The message line is hidden once, when a row is inflated; recycled rows keep that
				// setting.
				convertView = View.inflate(mContext, R.layout.chat_row_item, null);
				convertView.findViewById(R.id.tv_message).setVisibility(View.GONE);
			}
			User user = contacts.get(position);
			TextView tv_header = (TextView) convertView.findViewById(R.id.tv_header);
			TextView tv_unread = (TextView) convertView.findViewById(R.id.tv_unread);
			// The letter shows only on the first row of a run of equal raw headers (A, A, B label
			// rows 0 and 2); it compares the raw header, not headerOf, so an empty header never
			// gets a label.
			String header = user.getHeader();
			// 每个字母的第一个好友上显示字母
			if (!TextUtils.isEmpty(header)
					&& (position == 0 || !header.equals(contacts.get(position - 1).getHeader()))) {
				tv_header.setText(header);
				tv_header.setVisibility(View.VISIBLE);
			} else {
				tv_header.setVisibility(View.GONE);
			}
			// Both branches set visibility because convertView is reused; without the else a
			// recycled row would keep an earlier row's badge.
			if (user.getUnreadMsgCount() > 0) {
				tv_unread.setText(String.valueOf(user.getUnreadMsgCount()));
				tv_unread.setVisibility(View.VISIBLE);
			} else {
				tv_unread.setVisibility(View.GONE);
			}
			((TextView) convertView.findViewById(R.id.tv_name)).setText(getShowName(user));
			return convertView;
		}
	}
}
