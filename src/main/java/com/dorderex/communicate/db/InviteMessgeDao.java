/*
 * Names the columns of the invite-message table and passes every read and write on to the
 * DBManager singleton. DbOpenHelper builds that table from these constants. Each method here hands
 * its arguments straight through and returns what DBManager returns, adding no logic of its own.
 */
package com.dorderex.communicate.db;

import android.content.ContentValues;
import android.content.Context;

import com.dorderex.communicate.domain.InviteMessage;

import java.util.List;

public class InviteMessgeDao {

    /**
     * Renaming this or any column constant below changes only databases created afterwards,
     * because onUpgrade has no step for this table and existing files keep their first names.
     */
    public static final String TABLE_NAME = "new_friends_msgs";

    /**
     * 编号
     */
    public static final String COLUMN_NAME_ID = "id";
    /**
     * 用户名
     */
    public static final String COLUMN_NAME_FROM = "username";
    /**
     * 群组id
     */
    public static final String COLUMN_NAME_GROUP_ID = "groupid";
    /**
     * 群组名称
     */
    public static final String COLUMN_NAME_GROUP_Name = "groupname";
    /**
     * 原因
     */
    public static final String COLUMN_NAME_REASON = "reason";
    /**
     * 状态
     */
    public static final String COLUMN_NAME_STATUS = "status";
    /**
     * 是否为邀请发送者
     */
    public static final String COLUMN_NAME_ISINVITEFROMME = "isInviteFromMe";

    /**
     * 学校编号
     */
    public static final String COLUMN_NAME_SCHOOLID = "schoolId";
    /**
     * 用户类型
     */
    public static final String COLUMN_NAME_USERTYPE = "userType";
    /**
     * 朋友名称
     */
    public static final String COLUMN_NAME_FRIENDNAME = "friendName";
    /**
     * 朋友类型
     */
    public static final String COLUMN_NAME_FRIENDTYPE = "friendType";
    /**
     * 用户昵称
     */
    public static final String COLUMN_NAME_NICKNAME = "nickName";
    /**
     * 操作人
     */
    public static final String COLUMN_NAME_OPERATOR = "operator";
    /**
     * 修改时间
     */
    public static final String COLUMN_NAME_UPDATEDATE = "updateDate";
    /**
     * 创建时间
     */
    public static final String COLUMN_NAME_CREATEDATE = "createDate";
    /**
     * 描述
     */
    public static final String COLUMN_NAME_DESCRIPTION = "description";
    /**
     * 用户编号
     */
    public static final String COLUMN_NAME_USERID = "userId";
    /**
     * 图片地址
     */
    public static final String COLUMN_NAME_PICADDR = "picAddr";
    /**
     * 孩子的名称
     */
    public static final String COLUMN_NAME_CHILDNAME = "childName";
    /**
     * 性别
     */
    public static final String COLUMN_NAME_SEX = "sex";
    /**
     * 微信号
     */
    public static final String COLUMN_NAME_NUM = "num";
    /**
     * 电话
     */
    public static final String COLUMN_NAME_PHONE = "phone";
    /**
     * 学校的名称
     */
    public static final String COLUMN_NAME_SCHOOLNAME = "schoolName";
    /**
     * 班级编号
     */
    public static final String COLUMN_NAME_CLASSID = "classId";
    /**
     * 班级的名称
     */
    public static final String COLUMN_NAME_CLASSNAME = "className";
    /**
     * 用户的昵称
     */
    public static final String COLUMN_NAME_ORIGNICKNAME = "origNickName";
    /**
     * 获取系统的时间
     */
    public static final String COLUMN_NAME_TIME = "time";

    public InviteMessgeDao(Context context) {
        // onInit runs again on each construction, before any method here can reach DBManager.
        DBManager.getInstance().onInit(context);
    }


    /**
     * 保存好友message
     *
     * @param message
     */
    public Integer saveMessage(InviteMessage message) {
        // The boxed Integer is DBManager's result, passed back as is.
        return DBManager.getInstance().saveMessage(message);
    }

    /**
     * 保存群组相关的message
     *
     * @param message
     * @param groupId
     * @return
     */
    public Integer saveMessage(InviteMessage message, String groupId) {
        // The group id is handed on beside the message; how it is stored is left to DBManager.
        return DBManager.getInstance().saveMessage(message, groupId);
    }

    /**
     * 判断好友message是否存在
     *
     * @param userName
     */
    public boolean existMessage(String userName) {
        // Lookup passes only the user name; the two-argument form also passes a group index.
        return DBManager.getInstance().existMessage(userName);
    }

    /**
     * 判断好友message是否存在
     *
     * @param userName
     * @param groupIndex
     * @return
     */
    public boolean existMessage(String userName, String groupIndex) {
        // groupIndex goes to DBManager as the second key beside the user name.
        return DBManager.getInstance().existMessage(userName, groupIndex);
    }

    /**
     * 更新message内容
     *
     * @param msgId
     * @param values
     */
    public void updateMessage(int msgId, ContentValues values) {
        // values is the caller's own ContentValues object, passed on by reference without copying.
        DBManager.getInstance().updateMessage(msgId, values);
    }

    /**
     * 获取message集合
     *
     * @return
     */
    public List<InviteMessage> getMessagesList() {
        // The list comes straight from DBManager; this class neither sorts nor filters it.
        return DBManager.getInstance().getMessagesList();
    }

    /**
     * 删除好友请求信息
     *
     * @param from
     */
    public void deleteMessage(String from) {
        // Deletes by the sender name alone; the overload below also hands on a group index.
        DBManager.getInstance().deleteMessage(from);
    }

    /**
     * 删除一条用户请求信息
     *
     * @param userName
     * @param groupIndex
     */
    public void deleteMessage(String userName, String groupIndex) {
        DBManager.getInstance().deleteMessage(userName, groupIndex);
    }


}
