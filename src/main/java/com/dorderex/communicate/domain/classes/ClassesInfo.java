/*
 * Serializable class record with the same fields as ClassInfoData.ClassInfo but no sort letters.
 */
package com.dorderex.communicate.domain.classes;

import java.io.Serializable;

public class ClassesInfo implements Serializable {
    
    private static final long serialVersionUID = 1L;

    public int id;
    public String cNum;
    public String cName;
    public String cNickName;
    public int cGradename;
    public int cTId;
    public String operator;
    public long createDate;
    public long updateDate;
    public int cSort;
    public int status;
    public int cYear;
    public String description;
    public int tId;
}
