/*
 * Wraps a list of school records, each with address, name, phone, area and province codes, status
 * and type, plus a privately held sort-letter string.
 */
package com.dorderex.communicate.domain.school;

import java.io.Serializable;
import java.util.List;

/**
 * @Description:学校信息数据bean
 */
public class SchoolInfoData implements Serializable {
	
	public List<SchoolInfo> data;
	
	public static class SchoolInfo implements Serializable {
		public int id;
		public String schooleAddr;  // 学校地址
		public String schoolName;
		public String telephone;  // 电话
		public String areacode;     // 地址编码
		public String schoolNum;
		public String provinceCode;
		public int status;
		public int type;  
		
		// 拼音字母
		private String schoolSortLetters;

		/**
		 * The sort letters sit behind this getter and setter, and nothing here sets them, so they
		 * stay null until a caller does.
		 */
		public String getSchoolSortLetters() {
			return schoolSortLetters;
		}

		public void setSchoolSortLetters(String schoolSortLetters) {
			this.schoolSortLetters = schoolSortLetters;
		}
	}
	
}
