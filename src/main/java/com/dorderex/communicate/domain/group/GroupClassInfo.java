/*
 * Pairs an EMGroup chat group with a class name.
 */
package com.dorderex.communicate.domain.group;

import com.easemob.chat.EMGroup;

/**
 * 聊天界面，群信息列表，新建群时，班级与群名对应
 *
 */
public class GroupClassInfo {
    
    public EMGroup emGroup;
    public String className;
}
