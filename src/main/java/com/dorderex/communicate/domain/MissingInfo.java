package com.dorderex.communicate.domain;

import java.io.Serializable;
import java.util.List;

/**
 * 走失儿童信息
 */
public class MissingInfo implements Serializable {
    /**
     * No serialVersionUID is declared, so the UID is computed from the class.
     */
    public int id;//   编号
    public String userName;//被走失 孩子的姓名
    public int sex;//  被走失 孩子的性别 (以身份证信息为准)
    public long birthday;//出生日期 (以身份证信息为准)
    /**
     * Stored separately from birthday and never derived here, so the two can disagree.
     */
    public int age;//年龄 (以身份证信息为准)
    public String provinceCode;//	 省份编码
    public String cityCode;//	城市编码
    public String areaCode;//	区域编码
    public String areaName;//	走失的地址
    public int aceId;//	附件编号
    public String missLocation;//	走失的地址的详细数据
    public long missDate;//	走失的时间
    public String missReason;//	走失的原因
    /**
     * The codes 01 and 02 are held as ints 1 and 2. 0 means unset.
     */
    public int publisherType;//	创建的用户类型:01:匿名用户 02:已注册用户
    public int publisherId;//	创建的用户Id(用户Id)
    public String contactPerson;//	联系人
    public String contactPhone;//	联系电话
    public int sort;//	置顶的编号
    public String description;//	用户描述
    public int status;//	状态编号
    public long createDate;//创建时间
   public long updateDate;//修改时间
    public String operator;//操作人的编号，用户编号
    /**
     * Each AttachmentInfo must have bm null before this object is serialized.
     */
    public List<AttachmentInfo> attachmentInfo;//附件列表

    public static class MissingListInfo {
        public int status;
        public String msg;
        public List<MissingInfo> missingInfo;
    }
}
