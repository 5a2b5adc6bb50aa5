/*
 * Carries a status and a message with a single NoticeInfo, a list of them, or both; nothing ties
 * the two, and either may be null.
 */
package com.dorderex.communicate.domain;

import java.util.List;

//"msg":"查询方法执行完毕！","status":0
public class NoticeBean {
    public int status;
    public String msg;
    public NoticeInfo noticeObj;
    public List<NoticeInfo> noticeArray;

    public static class NoticeInfo {

        public int id; //序号
        public int sort; //排序
        public int status; //状态
        public long createDate;
        public String operator;
        public int schoolId;//学校编号
        public long updateDate;
        public int classId;//如果是单次通知传递班级编号
        public int aceRelaId;//通知附件关联编号
        public String noticeType; //通知类型
        public String noticeName; //通知名称
        public String topic; //任务/通知主题
        /**
         * descript and description are separate fields; neither is filled from the other.
         */
        public String descript; //描述
        public String description;
    }
}
