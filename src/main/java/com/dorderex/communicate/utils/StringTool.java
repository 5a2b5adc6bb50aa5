/*
 * Malformed UTF-8 byte sequences decode to the replacement character instead of throwing.
 */
package com.dorderex.communicate.utils;

import java.nio.charset.Charset;

public class StringTool {

	/**
	 * 把响应内容转成字符串 (UTF-8), null 得到 ""
	 */
	public static String getString(byte[] bytes) {
		if (bytes == null) {
			return "";
		}
		return new String(bytes, Charset.forName("UTF-8"));
	}
}
