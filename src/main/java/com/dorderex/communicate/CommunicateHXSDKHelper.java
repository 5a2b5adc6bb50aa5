package com.dorderex.communicate;

import android.app.Activity;

import com.dorderex.communicate.applib.controller.HXSDKHelper;
import com.dorderex.communicate.db.DBManager;
import com.dorderex.communicate.db.UserDao;
import com.dorderex.communicate.domain.User;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The app's chat helper: keeps the contacts in memory (read from the local table user of the logged-in
 * account, including the rows "item_new_friends" and "item_groups"), and the stack of screens in the
 * foreground.
 */
public class CommunicateHXSDKHelper extends HXSDKHelper {

	/**
	 * The same map getContactList returns; null until the contacts are loaded or set.
	 */
	public static Map<String, User> contactList;

	private final List<Activity> activityList = new ArrayList<Activity>();

	public Map<String, User> getContactList() {
		if (contactList == null && getHXId() != null && appContext != null) {
			contactList = new UserDao(appContext).getContactList();
		}
		return contactList;
	}

	public void setContactList(Map<String, User> contactList) {
		CommunicateHXSDKHelper.contactList = contactList;
	}

	/**
	 * Rereads the contacts from the local table after one changed; unread counts kept in memory stay.
	 */
	public void updateContactList(String userName) {
		Map<String, User> fresh = new UserDao(appContext).getContactList();
		if (contactList != null) {
			for (User user : fresh.values()) {
				User old = contactList.get(user.getUsername());
				if (old != null) {
					user.setUnreadMsgCount(old.getUnreadMsgCount());
				}
			}
		}
		setContactList(fresh);
	}

	public User getCurrentUserInfo(String userName) {
		return new UserDao(appContext).getCurrentUserInfo(userName);
	}

	public void pushActivity(Activity activity) {
		if (!activityList.contains(activity)) {
			activityList.add(0, activity);
		}
	}

	public void popActivity(Activity activity) {
		activityList.remove(activity);
	}

	@Override
	public boolean hasForegroundActivities() {
		return !activityList.isEmpty();
	}

	@Override
	protected void onLogout() {
		setContactList(null);
		DBManager.getInstance().closeDB();
	}
}
