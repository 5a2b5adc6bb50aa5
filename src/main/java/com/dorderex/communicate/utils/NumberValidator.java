/*
 * Regex check on one stored string: "123" passes, while "", "-1", "1.5" and null fail.
 */
package com.dorderex.communicate.utils;

/**
 * 有效: 全是数字
 */
public class NumberValidator {

	private String text;

	public NumberValidator(String text) {
		this.text = text;
	}

	public boolean isValid() {
		return text != null && text.matches("[0-9]+");
	}
}
