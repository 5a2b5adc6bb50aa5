/*
 * Holds the area, school number and teacher number used to log in to a section account.
 */
package com.dorderex.communicate.domain;

/**
 * 登录教区帐号
 *
 */
public class SectionAccountInfo {
    
    public String area;
    public String schoolNumber;
    public String teacherNumber;
}
