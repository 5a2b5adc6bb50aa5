/*
 * Pairs a class id with its class name; both fields are public and unchecked.
 */
package com.dorderex.communicate.domain;

/**
 * 平行班级信息(某用户同一时期在班级学习)
 */
public class ParallelClassesInfo {
    public int classesId;//班级编号
    public String classesName;//班级名称
}
