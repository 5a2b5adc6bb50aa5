/*
 * Serializable record of one watch device: clocks, phone numbers, creator and modifier details,
 * and ids, all as strings except flowerLevel.
 */
package com.dorderex.communicate.domain;

import java.io.Serializable;

public class WatchInfo implements Serializable {

	public String bussyUnit;
	public String clockOne;
	public String clockThree;
	public String clockTwo;

	public String createperson;
	public String createtime;
	public String deleteFlag;
	public String equipmentId;
	public String equipmentSn;

	public int flowerLevel;
	public String loginId;
	public String modifyperson;
	public String modifytime;
	public String nickName;

	/**
	 * Four phone number fields are kept side by side rather than in a list.
	 */
	public String phoneNo;
	public String phoneNo1;
	public String phoneNo2;
	public String phoneNo3;
	public String referenceid;

	public String tableid;
	public String watchPhoneNo;

	/**
	 * Response wrapper around a single WatchInfo, with a total, a rows string, a success flag and
	 * separate success and failure texts.
	 */
	public static class WatchInfoMsg {
		public int total;
		public String rows;
		public WatchInfo data;
		public boolean successFlag;
		public String successInfo;
		public String failInfo;
	}

}
