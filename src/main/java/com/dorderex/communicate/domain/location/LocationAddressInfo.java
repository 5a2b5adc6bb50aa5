package com.dorderex.communicate.domain.location;

/**
 * @Description:定位地址信息
 */
public class LocationAddressInfo {

	/**
	 * Plain public fields with no checks; any of them may be null when the source omits it.
	 */
	public String provinceName;  // 省
	public String cityName;  // 市   
	public String districtName; // 区
	public String districtCode; // 当前位置行政区域的编码
	
}
