/*
 * Wraps one private SharedPreferences file as typed getters and setters for the signed-in user,
 * role, school, class, chosen area, map position and watch settings. Every setter saves at once
 * with commit(). setSchoolInfo and setLocaionAddress write several keys in one edit; each other
 * setter writes one key. Strings go through the get and put helpers and ints through putInt and
 * sp.getInt, so each key keeps one type.
 */
package com.dorderex.communicate.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorderex.communicate.domain.location.LocationAddressInfo;
import com.dorderex.communicate.domain.school.SchoolInfoData;

/**
 * 本地保存的登录用户、身份、学校、定位和手表设置。
 * Unset Strings read as "", getSchoolId() as -1, getSelectType() as 0 (家长) and getIsTeacher() as "false".
 */
public class CommucatePreference {

	/**
	 * Every instance opens this same file name, so all of them read and write the same stored
	 * values.
	 */
	private static final String NAME = "communicate";

	private SharedPreferences sp;

	public CommucatePreference(Context context) {
		// With MODE_PRIVATE, the file is only readable by this app's own user ID.
		sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	private String get(String key) {
		return sp.getString(key, "");
	}

	private void put(String key, String value) {
		// commit() writes synchronously and blocks the calling thread until the file is saved.
		sp.edit().putString(key, value).commit();
	}

	/**
	 * An int key must be read with getInt; reading it through get makes SharedPreferences throw
	 * ClassCastException.
	 */
	private void putInt(String key, int value) {
		sp.edit().putInt(key, value).commit();
	}

	// 用户
	public void setUserName(String userName) { put("userName", userName); }
	public String getUserName() { return get("userName"); }
	public void setPassWord(String passWord) { put("passWord", passWord); }
	public void saveUserId(String userId) { put("userId", userId); }
	public String getUserId() { return get("userId"); }
	public void setNickName(String nickName) { put("nickName", nickName); }
	public String getNickName() { return get("nickName"); }
	public void saveChildName(String childName) { put("childName", childName); }
	public String getChildName() { return get("childName"); }
	public void saveUserShip(String userShip) { put("userShip", userShip); }
	public String getUserShip() { return get("userShip"); }
	public void saveMobiphone(String mobiphone) { put("mobiphone", mobiphone); }
	public String getMobiphone() { return get("mobiphone"); }
	public void savePicAddr(String picAddr) { put("picAddr", picAddr); }
	public String getPicAddr() { return get("picAddr"); }
	public void saveAttachmentId(String attachmentId) { put("attachmentId", attachmentId); }
	public String getAttachmentId() { return get("attachmentId"); }
	public void setUserInfoSex(String sex) { put("userInfoSex", sex); }
	public String getUserInfoSex() { return get("userInfoSex"); }
	public void saveRegName(String regName) { put("regName", regName); }
	public String getRegName() { return get("regName"); }
	public void saveRegPassword(String regPassword) { put("regPassword", regPassword); }
	public String getRegPassword() { return get("regPassword"); }

	// 身份: 0 家长, 1 老师
	public void saveSelectType(int selectType) { putInt("selectType", selectType); }
	public int getSelectType() { return sp.getInt("selectType", 0); }
	public void saveIsTeacher(String isTeacher) { put("isTeacher", isTeacher); }
	/**
	 * The role is also kept here as a String under its own key. It is written by a different
	 * setter from the int selectType, and nothing here keeps the two in step.
	 */
	public String getIsTeacher() { return sp.getString("isTeacher", "false"); }

	// 学校、班级、课程
	public void setSchoolInfo(SchoolInfoData.SchoolInfo schoolInfo) {
		// Id, number and name go in one edit, so they are saved together. schoolId is stored as an
		// int and is the value getSchoolId reads.
		sp.edit().putInt("schoolId", schoolInfo.id).putString("schoolNum", schoolInfo.schoolNum)
				.putString("schoolName", schoolInfo.schoolName).commit();
	}
	/**
	 * Only the int id is overwritten; schoolNum and schoolName keep their last saved values.
	 */
	public void setSchoolId(int schoolId) { putInt("schoolId", schoolId); }
	public int getSchoolId() { return sp.getInt("schoolId", -1); }
	/**
	 * This is a separate String key. It is not derived from, or kept in step with, the int
	 * schoolId.
	 */
	public void saveStringSchoolId(String schoolId) { put("stringSchoolId", schoolId); }
	public String getStringSchoolId() { return get("stringSchoolId"); }
	public String getSchoolNum() { return get("schoolNum"); }
	public void saveSchoolName(String schoolName) { put("schoolName", schoolName); }
	public String getSchoolName() { return get("schoolName"); }
	public void setSchoolManagerName(String name) { put("schoolManagerName", name); }
	public String getSchoolManagerName() { return get("schoolManagerName"); }
	public void setSchoolManagerPassword(String password) { put("schoolManagerPassword", password); }
	public String getSchoolManagerPassword() { return get("schoolManagerPassword"); }
	public void saveClassId(String classId) { put("classId", classId); }
	public String getClassId() { return get("classId"); }
	public void saveClassName(String className) { put("className", className); }
	public void saveCouseId(String couseId) { put("couseId", couseId); }
	public String getCouseId() { return get("couseId"); }

	// 定位选择的区域
	public void setLocaionAddress(LocationAddressInfo info) {
		// All four area fields are written in one edit. A null field removes its key, so that key
		// then reads back as "" through get.
		sp.edit().putString("provinceName", info.provinceName).putString("cityName", info.cityName)
				.putString("districtName", info.districtName).putString("districtCode", info.districtCode).commit();
	}
	public String getLocationProvinceName() { return get("provinceName"); }
	public String getLocaiontCityName() { return get("cityName"); }
	public String getLocationDistrictName() { return get("districtName"); }
	public String getLocationDistrictCode() { return get("districtCode"); }
	/**
	 * Map coordinates are stored as strings, so an unset one reads as "" and needs a check before
	 * any numeric parsing.
	 */
	public void saveMap_x(String x) { put("map_x", x); }
	public String getMap_x() { return get("map_x"); }
	public void saveMap_y(String y) { put("map_y", y); }
	public String getMap_y() { return get("map_y"); }

	// 手表
	public void saveWatchLogin(String watchLogin) { put("watchLogin", watchLogin); }
	public String getWatchLogin() { return get("watchLogin"); }
	public void saveEquipment(String equipment) { put("equipment", equipment); }
	public String getEquipment() { return get("equipment"); }
	public void savaWatchNum(String watchNum) { put("watchNum", watchNum); }
	public String getWatchNum() { return get("watchNum"); }
	public void savaWatchchildname(String name) { put("watchchildname", name); }
	public String getWatchchildname() { return get("watchchildname"); }
	/**
	 * loverNum is the only int among the watch settings and is written through putInt.
	 */
	public void saveLoverNum(int loverNum) { putInt("loverNum", loverNum); }
	public void setcode(String code) { put("code", code); }
	public void setcode1(String code) { put("code1", code); }
	public void setcode2(String code) { put("code2", code); }
	// 开关: "1" 为开
	public void setsosmsm(String value) { put("sosmsm", value); }
	/**
	 * An unset switch reads as "", which is not "1", so it counts as off.
	 */
	public String getsosmsm() { return get("sosmsm"); }
	public void setlowmsm(String value) { put("lowmsm", value); }
	public String getlowmsm() { return get("lowmsm"); }
	public void setbatterymsm(String value) { put("batterymsm", value); }
	public String getbatterymsm() { return get("batterymsm"); }
}
