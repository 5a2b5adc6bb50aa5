/*
 * Data holder for a status code, a message and one string field named Num.
 */
package com.dorderex.communicate.domain.user;

/**
 * @Description:最后一个老师id信息bean
 */
public class LastTeacherIDInfo {

	public int status;
	public String msg;
	public String Num;
	
}
