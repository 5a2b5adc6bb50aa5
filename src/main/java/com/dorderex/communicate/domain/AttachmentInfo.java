package com.dorderex.communicate.domain;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * 作业信息 相关附件
 */
public class AttachmentInfo implements Serializable {
    /**
     * No serialVersionUID is declared, so the default UID is computed from the class. Changing
     * fields breaks reading older serialized copies.
     */
    public int id;//		aceId int		附件编号
    public String aceAddr;        //String    aceAddr        附件地址
    public int aceType;    //int    aceType        附件类型01 95 02 图片 03音乐 04视频
    public String aceName;//        String    aceName    附件名称
    public long createDate;//        String    createDate        创建时间
    public String operator;//String    operator        用户编号
    public String description;//String    description        备注
    public int sId;//int    sId        学校编号
    public int cId;//int    cId        班级编号
    public int rId;//int    rId        关系编号
    public int tSort;//int    tSort        排列序
    public long updateDate;// String    updateDate        修改时间
    public int status;//int    status        状态编号
    public int useType;//int		useType               使用功能（1：课堂重点，2：作业，3：满意度，4：小测试，5：校园活动（主题）通知(学校通知)，6：班级活动通知（班级通知）
    /**
     * Bitmap does not implement Serializable, so bm must be null whenever this object is
     * serialized.
     */
    public Bitmap bm;
}
