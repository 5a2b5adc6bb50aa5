/*
 * Wraps a list of class entries, each with class fields plus a sort-letter string used when
 * ordering classes by pinyin initial.
 */
package com.dorderex.communicate.domain.classes;

import java.io.Serializable;
import java.util.List;

public class ClassInfoData implements Serializable{
	public List<ClassInfo> classObj;

	/**
	 * Long dates and int ids default to zero when not set.
	 */
	public static class ClassInfo implements Serializable{
		public int id;
		public String cNum;
		public String cName;
		public String cNickName;
		public int cGradename;
		public int cTId;
		public String operator;
		public long createDate;
		public long updateDate;
		public int cSort;
		public int status;
		public int cYear;
		public String description;
		public int tId;

		/**
		 * Null until setSchoolSortLetters is called; ClassPinyinComparator reads it through the
		 * getter.
		 */
		private String schoolSortLetters; // 显示数据拼音的首字母

		public String getSchoolSortLetters() {
			return schoolSortLetters;
		}

		public void setSchoolSortLetters(String sortLetters) {
			this.schoolSortLetters = sortLetters;
		}
	}
}
