/*
 * Holds one dictionary entry of code, name and type, used for grade names.
 */
package com.dorderex.communicate.domain.classes;

import java.io.Serializable;

/**
 * 获取通讯录年级列名
 *
 */
public class ClassLevelInfo implements Serializable {
    
    /**
     * Fixed at 1 so serialized forms stay compatible while fields are unchanged.
     */
    private static final long serialVersionUID = 1L;
    
    public String dicCode;
    public String dicName;
    public String dicType;
}
