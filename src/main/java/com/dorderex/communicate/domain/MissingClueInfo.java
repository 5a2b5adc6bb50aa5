package com.dorderex.communicate.domain;

import java.io.Serializable;
import java.util.List;

public class MissingClueInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    public int id;//编号
    public int missId;//关联编号 accidentGPSLocation 编号
    public String content;//线索内容
    /**
     * The codes 01 and 02 are held as ints 1 and 2. 0 means unset.
     */
    public int providerType;//线索提供者类型 01:匿名用户 02:已注册用户
    public int providerId;//提供者编号，根据提供者类型关联用户或操作者编号
    public int sort;//排列序
    public String description;//备注
    public int status;//状态编号
    public long createDate;//创建时间
    public long updateDate;//修改时间
    public String operator;//操作人编号

    /**
     * List wrapper. Unlike its element type, it is not Serializable.
     */
    public static class MissingClueListInfo {
        public int status;
        public String msg;
        public List<MissingClueInfo> missingInfo;
    }
}
