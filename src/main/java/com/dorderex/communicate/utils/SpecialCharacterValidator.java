/*
 * Unicode letter and number classes let non-Latin text pass: "ab_1.c" passes, while "a b", "a-b",
 * "" and null fail.
 */
package com.dorderex.communicate.utils;

/**
 * 有效: 只含文字、字母、数字、"_" 和 ".", 没有特殊字符和空格
 */
public class SpecialCharacterValidator {

	private String text;

	public SpecialCharacterValidator(String text) {
		this.text = text;
	}

	public boolean isValid() {
		return text != null && text.matches("[\\p{L}\\p{N}_.]+");
	}
}
