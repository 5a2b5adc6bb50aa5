package com.dorderex.communicate.domain;

/**
 * 礼物数据信息
 */
public class GiftBean {
    //钻石数量
    public String des;
}
