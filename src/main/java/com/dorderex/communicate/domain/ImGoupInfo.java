package com.dorderex.communicate.domain;

/**
 * IM 环信群信息
 */
public class ImGoupInfo {

    public String groupnickname;// 群昵称
    public boolean allowinvites;// 邀请
    public String description; // 描述
    public String ownername;//群主名称
    public int maxusers;// 群最大人数
    public String goupname;// 群名
    public String ownerId; // 组群主 id
    public int id;// 群id
    public int status;// 群状态
    public String goupid;// 群编号
    public String operator;//操作人
    public long updateDate;// 修改时间戳
    public long createDate;// 创建时间戳
    public int classesid;// 班级id
    public int schoolid;// 学校id
    public String goupnum;//群文号

    /**
     * gName and gId are independent of goupname and goupid above. Nothing here keeps the two pairs
     * in step.
     */
    public String gName;// 群名称
    public String gId;// 群编号
    public int affiliationsCount;// 群人数
    public boolean membersonly;//是否仅限成员
    public boolean ispublic;//是否是公共群
}
