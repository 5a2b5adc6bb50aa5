/*
 * Holds a title, a description and a drawable resource id; the no-argument constructor leaves them
 * null and zero.
 */
package com.dorderex.communicate.domain;

public class HomeBean {
    public String moTitle;//String		模块标题
    public String moDescrip;//String		模块描述
    public int drawableId;//int		图片资源id

    public HomeBean(String moTitle, String moDescrip, int drawableId) {
        this.moTitle = moTitle;
        this.moDescrip = moDescrip;
        this.drawableId = drawableId;
    }
    public HomeBean(){
    }
}
