/*
 * Holds a device serial, a table id, a login id, a nickname and a sort number, all as Strings
 * behind getters and setters. There is no no-argument constructor, so each instance starts from
 * the five values passed in.
 */
package com.dorderex.communicate.domain;

public class Peninfo {

    private String equipmentSn;//String	是	设备标识
    private  String  tableid; //addTime 设置不能重复
    private  String  loginId;
    private String nickName; //用户昵称
    /**
     * As a String, sortNo compares as text unless parsed first, so "10" sorts before "9".
     */
    private String sortNo; //排列序

    public Peninfo(String equipmentSn, String tableid, String loginId, String nickName, String sortNo) {
        this.equipmentSn = equipmentSn;
        this.tableid = tableid;
        this.loginId = loginId;
        this.nickName = nickName;
        this.sortNo = sortNo;
    }

    public String getEquipmentSn() {
        return equipmentSn;
    }

    public void setEquipmentSn(String equipmentSn) {
        this.equipmentSn = equipmentSn;
    }

    public String getTableid() {
        return tableid;
    }

    public void setTableid(String tableid) {
        this.tableid = tableid;
    }

    public String getLoginId() {
        return loginId;
    }

    public void setLoginId(String loginId) {
        this.loginId = loginId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getSortNo() {
        return sortNo;
    }

    public void setSortNo(String sortNo) {
        this.sortNo = sortNo;
    }
}
