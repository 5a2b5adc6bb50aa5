/*
 * Names the columns of the user and preference tables and forwards each contact, profile and
 * disabled-list call to the DBManager singleton, returning its result unchanged. Constructing one
 * runs DBManager's onInit with the given context first.
 */
package com.dorderex.communicate.db;

import android.content.Context;

import com.dorderex.communicate.domain.User;

import java.util.List;
import java.util.Map;

public class UserDao {

    public static final String TABLE_NAME = "user";
    public static final String COLUMN_NAME_NICK = "nick";
    /**
     * This username column is the primary key of the user table that DbOpenHelper creates.
     */
    public static final String COLUMN_NAME_ID = "username";

    /**
     * SQLite matches column names without regard to case, so in the user table this names the same
     * column as COLUMN_NAME_ID.
     */
    public static final String COLUMN_USERNAME = "userName";
    public static final String COLUMN_NICKNAME = "nickName";
    /**
     * DbOpenHelper adds this column when upgrading files older than version 2, so it exists in
     * every opened database.
     */
    public static final String COLUMN_NAME_AVATAR = "avatar";
    public static final String COLUMN_USERID = "userId";
    public static final String COLUMN_SCHOOLID = "schoolId";
    public static final String COLUMN_SCHOOLNAME = "schoolName";
    public static final String COLUMN_PICADDR = "picAddr";
    public static final String COLUMN_CLASSID = "classId";
    public static final String COLUMN_CLASSNAME = "className";
    public static final String COLUMN_CHILD_NAME = "childName";
    public static final String COLUMN_FRIENDNAME = "friendName";
    public static final String COLUMN_FRIENDTYPE = "friendType";
    public static final String COLUMN_USERTYPE = "userType";
    public static final String COLUMN_ORIGNICKNAME = "origNickName";
    public static final String COLUMN_SEX = "sex";
    public static final String COLUMN_NUM = "num";
    public static final String COLUMN_PHONE = "phone";
    public static final String COLUMN_ID = "id";

    /**
     * The pref table holds the disabled group and id lists in two text columns and exists in every
     * file from version 3 on.
     */
    public static final String PREF_TABLE_NAME = "pref";
    public static final String COLUMN_NAME_DISABLED_GROUPS = "disabled_groups";
    public static final String COLUMN_NAME_DISABLED_IDS = "disabled_ids";

    public UserDao(Context context) {
        // Runs on every construction, before any forwarded call.
        DBManager.getInstance().onInit(context);


    }

    /**
     * 保存好友list
     *
     * @param contactList
     */
    public void saveContactList(List<User> contactList) {
        DBManager.getInstance().saveContactList(contactList);
    }

    public boolean existUserInfo(String userName) {
        return DBManager.getInstance().existUserInfo(userName);
    }

    /**
     * 获取好友list
     *
     * @return
     */
    public Map<String, User> getContactList() {
        // Keys and values of the map are whatever DBManager builds; nothing is filtered here.
        return DBManager.getInstance().getContactList();


    }

    /**
     * 获取好友信息
     *
     * @param userName
     * @return
     */
    public User getCurrentUserInfo(String userName) {
        return DBManager.getInstance().getCurrentUserInfo(userName);
    }

    /**
     * 删除一个联系人
     *
     * @param username
     */
    public void deleteContact(String username) {
        DBManager.getInstance().deleteContact(username);
    }

    /**
     * 更新联系人昵称
     *
     * @param nickName
     * @param username
     */
    public void updateUserNickName(String nickName, String username) {
        DBManager.getInstance().updateUserNickName(nickName, username);
    }

    public void updateUserInfo(User user) {
        DBManager.getInstance().updateUserInfo(user);
    }


    public long saveContact(User user) {
        // The long is DBManager's return value, passed back as is.
        return DBManager.getInstance().saveContact(user);
    }

    public void setDisabledGroups(List<String> groups) {
        // The list is handed on as the same object; how it fits into the text column is left to
        // DBManager.
        DBManager.getInstance().setDisabledGroups(groups);
    }

    public List<String> getDisabledGroups() {
        return DBManager.getInstance().getDisabledGroups();
    }

    public void setDisabledIds(List<String> ids) {
        DBManager.getInstance().setDisabledIds(ids);
    }

    public List<String> getDisabledIds() {
        return DBManager.getInstance().getDisabledIds();
    }
}
