/*
 * Holds a status code and message returned by a server request.
 */
package com.dorderex.communicate.domain;

/**
 * 获取url服务器反馈信息
 *
 */
public class ServerMessage {
    
    public int status;
    public String message;
}
