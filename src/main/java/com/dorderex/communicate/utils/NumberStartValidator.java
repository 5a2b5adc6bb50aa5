/*
 * Regex check on one stored string: "a1" and "" pass, while "1a", ".a" and null fail.
 */
package com.dorderex.communicate.utils;

/**
 * 有效: 不以数字或 "." 开头
 */
public class NumberStartValidator {

	private String text;

	public NumberStartValidator(String text) {
		this.text = text;
	}

	public boolean isValid() {
		return text != null && !text.matches("^[0-9.].*");
	}
}
