/*
 * Plain holder for a class group's name, picture and date as three strings with getters and
 * setters; nothing is validated, so any field is null until set.
 */
package com.dorderex.communicate.domain;

public class ClassGroupBean {

    private String claz;
    private String groupClazPic;
    private String groupDate;

    public String getClaz() {
        return claz;
    }

    public void setClaz(String claz) {
        this.claz = claz;
    }

    public String getGroupClazPic() {
        return groupClazPic;
    }

    public void setGroupClazPic(String groupClazPic) {
        this.groupClazPic = groupClazPic;
    }

    public String getGroupDate() {
        return groupDate;
    }

    public void setGroupDate(String groupDate) {
        this.groupDate = groupDate;
    }
}
