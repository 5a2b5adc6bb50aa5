/*
 * Fetches alert rows over HTTP through JsonToPenListBen.getRows and maps each row to a NewsInfo.
 * Every field is read with JsonToPenListBen.text, so a missing or null field becomes an empty
 * string.
 */
package com.dorderex.communicate.net;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.dorderex.communicate.domain.NewsInfo;

/**
 * 取手表报警消息列表 (viewAlertList), 在子线程中调用
 */
public class JsonNewsToFromwebJson {

	/**
	 * @return 消息列表, 没有数据时为 null; 网络或解析出错时抛出异常
	 */
	public List<NewsInfo> GetToFromwebJson(String url) throws Exception {
		JSONArray rows = JsonToPenListBen.getRows(url);
		if (rows == null || rows.length() == 0) {
			return null;
		}
		List<NewsInfo> list = new ArrayList<NewsInfo>();
		for (int i = 0; i < rows.length(); i++) {
			JSONObject row = rows.getJSONObject(i);
			// Values are passed by position in this order: tableid, loginId, content, alertType,
			// createtime.
			list.add(new NewsInfo(JsonToPenListBen.text(row, "tableid"), JsonToPenListBen.text(row, "loginId"),
					JsonToPenListBen.text(row, "content"), JsonToPenListBen.text(row, "alertType"),
					JsonToPenListBen.text(row, "createtime")));
		}
		return list;
	}
}
