package com.dorderex.communicate.applib.controller;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorderex.communicate.applib.model.HXNotifier;
import com.easemob.EMCallBack;
import com.easemob.EMValueCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;
import com.easemob.chat.EMGroupManager;
import com.easemob.exceptions.EaseMobException;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Joins the chat SDK to the app: the one instance (the subclass made by the Application) keeps the chat id and
 * password (also in SharedPreferences), the notifier, and whether groups, contacts and blacklist were fetched
 * from the chat server since login.
 */
public abstract class HXSDKHelper {

	/**
	 * Told when fetching the groups from the chat server has ended.
	 */
	public interface HXSyncListener {
		void onSyncSucess(boolean success);
	}

	private static final String PREF_NAME = "hx_session";
	private static final String PREF_HXID = "hxId";
	private static final String PREF_PASSWORD = "password";

	private static HXSDKHelper me;

	protected Context appContext;
	private String hxId;
	private String password;
	private HXNotifier notifier;
	private boolean groupsSynced;
	private boolean contactsSynced;
	private boolean blackListSynced;
	private final List<HXSyncListener> syncGroupsListeners = new CopyOnWriteArrayList<HXSyncListener>();

	/**
	 * Needs no Context: the Application makes the instance in a static field, before onCreate.
	 */
	protected HXSDKHelper() {
		me = this;
	}

	public static HXSDKHelper getInstance() {
		return me;
	}

	/**
	 * Called from Application.onCreate.
	 */
	public boolean onInit(Context context) {
		appContext = context;
		notifier = new HXNotifier(context);
		return true;
	}

	public Context getAppContext() {
		return appContext;
	}

	public HXNotifier getNotifier() {
		return notifier;
	}

	public String getHXId() {
		if (hxId == null && appContext != null) {
			hxId = prefs().getString(PREF_HXID, null);
		}
		return hxId;
	}

	public void setHXId(String hxId) {
		this.hxId = hxId;
		if (appContext != null) {
			prefs().edit().putString(PREF_HXID, hxId).commit();
		}
	}

	public String getPassword() {
		if (password == null && appContext != null) {
			password = prefs().getString(PREF_PASSWORD, null);
		}
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
		if (appContext != null) {
			prefs().edit().putString(PREF_PASSWORD, password).commit();
		}
	}

	private SharedPreferences prefs() {
		return appContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * True while a user is logged in to the chat service.
	 */
	public boolean isLogined() {
		return EMChatManager.getInstance().getCurrentUser() != null;
	}

	/**
	 * Logs out of the chat service and forgets the password and the fetched state; callback may be null.
	 */
	public void logout(final EMCallBack callback) {
		setPassword(null);
		groupsSynced = false;
		contactsSynced = false;
		blackListSynced = false;
		onLogout();
		EMChatManager.getInstance().logout(callback);
	}

	/**
	 * Lets the app drop what belongs to the session that ends.
	 */
	protected void onLogout() {
	}

	/**
	 * Whether one of the app's screens is in the foreground (the notifier then only rings).
	 */
	public boolean hasForegroundActivities() {
		return false;
	}

	public boolean isGroupsSyncedWithServer() {
		return groupsSynced;
	}

	public boolean isContactsSyncedWithServer() {
		return contactsSynced;
	}

	public boolean isBlackListSyncedWithServer() {
		return blackListSynced;
	}

	public void addSyncGroupListener(HXSyncListener listener) {
		if (listener != null && !syncGroupsListeners.contains(listener)) {
			syncGroupsListeners.add(listener);
		}
	}

	public void removeSyncGroupListener(HXSyncListener listener) {
		syncGroupsListeners.remove(listener);
	}

	public void noitifyGroupSyncListeners(boolean success) {
		if (success) {
			groupsSynced = true;
		}
		for (HXSyncListener listener : syncGroupsListeners) {
			listener.onSyncSucess(success);
		}
	}

	public void notifyContactsSyncListener(boolean success) {
		if (success) {
			contactsSynced = true;
		}
	}

	public void notifyBlackListSyncListener(boolean success) {
		if (success) {
			blackListSynced = true;
		}
	}

	/**
	 * The app is ready for the chat events. The chat SDK hands them over as soon as the listeners are
	 * registered, so there is nothing to tell it.
	 */
	public void notifyForRecevingEvents() {
	}

	/**
	 * Fetches the user's groups on a worker thread.
	 */
	public void asyncFetchGroupsFromServer(final EMCallBack callback) {
		new Thread() {
			@Override
			public void run() {
				try {
					EMGroupManager.getInstance().getGroupsFromServer();
					callback.onSuccess();
				} catch (EaseMobException e) {
					callback.onError(e.getErrorCode(), e.getMessage());
				}
			}
		}.start();
	}

	/**
	 * Fetches the user's contact names on a worker thread.
	 */
	public void asyncFetchContactsFromServer(final EMValueCallBack<List<String>> callback) {
		new Thread() {
			@Override
			public void run() {
				try {
					callback.onSuccess(EMContactManager.getInstance().getContactUserNames());
				} catch (EaseMobException e) {
					callback.onError(e.getErrorCode(), e.getMessage());
				}
			}
		}.start();
	}

	/**
	 * Fetches the user's blacklist on a worker thread.
	 */
	public void asyncFetchBlackListFromServer(final EMValueCallBack<List<String>> callback) {
		new Thread() {
			@Override
			public void run() {
				try {
					callback.onSuccess(EMContactManager.getInstance().getBlackListUsernamesFromServer());
				} catch (EaseMobException e) {
					callback.onError(e.getErrorCode(), e.getMessage());
				}
			}
		}.start();
	}
}
