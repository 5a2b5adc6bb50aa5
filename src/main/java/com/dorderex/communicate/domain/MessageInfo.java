/*
 * Keeps three group switch settings as raw, unparsed strings; the nested MessageInfoMsg wraps one
 * MessageInfo with success and failure texts, a flag, a total and a rows string.
 */
package com.dorderex.communicate.domain;

import java.io.Serializable;

public class MessageInfo implements Serializable {

//"powerSwitch":"群解散权限：群主、管理员|允许申请加群：是|群报名权限：群主、管理员|群邀请权限：群主、管理员"
//"removeSwitch":"否"
//"sosSwitch":"否"

    public String powerSwitch;
    public String removeSwitch;
    public String sosSwitch;

    public static class MessageInfoMsg {
        public MessageInfo data;
        public String successInfo; //成功的信息
        public String failInfo;//失败的信息
        public boolean successFlag;
        public int total;
        public String rows;
    }
}
