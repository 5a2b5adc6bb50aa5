/*
 * Data holder for an integer type, a content string and a length.
 */
package com.dorderex.communicate.domain.message;

/**
 * @Description:语音信息bean
 */
public class VoiceInfo {

	public int type;
	public String content;
	public String length;
	
}
