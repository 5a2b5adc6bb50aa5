/*
 * Wraps a list of nested school entries, each carrying a subset of school fields plus a
 * sort-letter string used to order the list.
 */
package com.dorderex.communicate.domain;

import java.io.Serializable;
import java.util.List;

public class SchoolInfoData implements Serializable {

	public List<SchoolInfo> data;

	/**
	 * Separate from the top-level SchoolInfo; int fields default to 0 when not set.
	 */
	public static class SchoolInfo implements Serializable {
		public int id;
		public String schooleAddr;
		public String areacode;
		public int type;
		public int status;
		public String schoolNum;
		public String schoolName;
		public String telephone;
		public String provinceCode;
		
		/**
		 * Null until setSchoolSortLetters is called.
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
