package com.dorderex.communicate.domain;

/**
 * message 消息的地址类
 */
public class LocationAddressInfo {
    /**
     * Only the district carries a code. City and province are names only.
     */
    public String districtCode;//String		区编码
    public String cityName;//	String		市
    public String provinceName;//	String		省
    public String districtName;//	String		区
}
