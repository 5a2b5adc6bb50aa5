/*
 * Response holding a status, a message and one class object.
 */
package com.dorderex.communicate.domain.classes;

/**
 *	班级信息，响应
 *
 */
public class ClassResponsInfo {
    
    public int status;
    public String msg;
    public ClassObj classObj;
    
    /**
     * Inner, not static, so each ClassObj needs an enclosing ClassResponsInfo instance when
     * created.
     */
    public class ClassObj {
        
        public int id;
        public String cNum;
	    public String cName;
	    public String cNickName;
	    public int cGradename;
        public int cTId;
        public String operator;
        public long createDate;
        public long updateDate;
        public int cYear;
        public String description;
        public int status;
    }
}
