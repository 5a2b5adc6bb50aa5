/*
 * Converts text to pinyin one char at a time with pinyin4j. It uses one shared format: lowercase,
 * no tone marks, and "v" for ü. The static instance is created when the class loads.
 */
package com.dorderex.communicate.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音: "张三" -> "zhangsan"; 非汉字原样保留
 */
public class CharacterParser {

	private static CharacterParser instance = new CharacterParser();

	private HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

	public CharacterParser() {
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	public static CharacterParser getInstance() {
		return instance;
	}

	/**
	 * 整个字符串的拼音
	 */
	public String getSelling(String chs) {
		StringBuilder buffer = new StringBuilder();
		if (chs == null) {
			return "";
		}
		for (char c : chs.toCharArray()) {
			String[] pinyins = null;
			try {
				pinyins = PinyinHelper.toHanyuPinyinStringArray(c, format);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				// A bad format combination is treated as no reading, so the char is copied
				// unchanged.
				pinyins = null;
			}
			if (pinyins != null && pinyins.length > 0) {
				// When a character has several readings, only the first is used, so each Chinese
				// character gives one syllable.
				buffer.append(pinyins[0]);
			} else {
				buffer.append(c);
			}
		}
		return buffer.toString();
	}
}
