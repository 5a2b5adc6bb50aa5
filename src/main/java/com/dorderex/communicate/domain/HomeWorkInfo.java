package com.dorderex.communicate.domain;

import java.util.List;

/**
 * 作业信息
 */
public class HomeWorkInfo {
    /*
                "id":2
	    		"dicCode":1 【作业类型  1学业类  2技能类
	    		"description":null
	    		"hText":"内容测试"
	    		"hGroupId":"2s11"	学期Id
	    		"uId":1	老师用户编号
	    		"cId":1
	    		"status":1  【状态编号】 0:置顶 1:正常 2:删除
	    		"operator":"1"
	    		"hTopic":"主题类型的名称"
                          "attachmentInfo":[--AttachmentInfoDTO{id:附件编号,aceAddr:附件地址,aceType:附件类型}]
	     */
    public int id;//	int		作业编号
    /**
     * picAddr does not appear in the sample above, so it stays null unless set.
     */
    public String picAddr;//String		图片地址
    public int dicCode;//	int	is	作业类型编号
    public String description;//	String	is	作业类型描述
    public String hText;//	String	is	作业内容
    public String hGroupId;//	String	is	学期ID
    public int uId;//	int		教师编号
    public int cId;//	int		班级编号
    /**
     * int defaults to 0, so an unset status reads the same as the first code in the sample.
     */
    public int status;//	int		状态编号
    public long createDate;//long		创建时间
    public String operator;//	String		用户编号
    public long updateDate;//	long		修改时间
    public String hTopic;//	String		作业类型及科目名称
    /**
     * Null until set. Check before iterating.
     */
    public List<AttachmentInfo> attachmentInfo;//	List<AttachmentInfo>		附件列表
    public String teacherName;

    /**
     * Wrapper for a response whose list sits under voList.
     */
    public static class HomeWorkList {
        public List<HomeWorkInfo> voList;
    }
}
