/*
 * Holds five strings, all set by the one constructor; the fields stay public, so they can still
 * change later.
 */
package com.dorderex.communicate.domain;

/**
 * 推送消息实体类
 */
public class NewsInfo {
    public String tableid; //addTime
    public String loginId;
    public String content;
    public String alertType;
    public String createtime;

    /**
     * Stored in parameter order, with no checks.
     */
    public NewsInfo(String tableid, String loginId, String content, String alertType, String createtime) {
        this.tableid = tableid;
        this.loginId = loginId;
        this.content = content;
        this.alertType = alertType;
        this.createtime = createtime;
    }
}
