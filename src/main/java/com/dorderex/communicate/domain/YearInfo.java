package com.dorderex.communicate.domain;

public class YearInfo {
    
    /**
     * Pairs a numeric year with the text shown for it.
     */
    public int year;
    public String yearName;
}
