/*
 * Loads fence rows from a URL and turns each one into a Peninfo. The package-private helpers
 * getRows and text are also used by JsonNewsToFromwebJson. getRows does a blocking GET with
 * 10-second connect and read timeouts and throws IOException for a status outside 200 to 299. It
 * then reads the body as UTF-8 and accepts either a bare JSON array or an object holding "rows".
 */
package com.dorderex.communicate.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.dorderex.communicate.domain.Peninfo;

/**
 * 取电子围栏列表 (viewRulerList), 在子线程中调用
 */
public class JsonToPenListBen {

	/**
	 * @return 围栏列表, 没有数据时为 null; 网络或解析出错时抛出异常
	 */
	public List<Peninfo> getPersonsFromWebJson(String url) throws Exception {
		JSONArray rows = getRows(url);
		if (rows == null || rows.length() == 0) {
			return null;
		}
		List<Peninfo> list = new ArrayList<Peninfo>();
		for (int i = 0; i < rows.length(); i++) {
			JSONObject row = rows.getJSONObject(i);
			list.add(new Peninfo(text(row, "equipmentSn"), text(row, "tableid"), text(row, "loginId"),
					text(row, "nickName"), text(row, "sortNo")));
		}
		return list;
	}

	/**
	 * GET url, 返回数据行: 响应是数组时即为数据行, 是对象时取其 "rows"
	 */
	static JSONArray getRows(String url) throws IOException, org.json.JSONException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		try {
			int code = conn.getResponseCode();
			if (code < 200 || code >= 300) {
				throw new IOException("HTTP " + code + " " + url);
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			in.close();
			// The body is trimmed first so that leading whitespace does not hide the "[" of a bare
			// array.
			String json = new String(out.toByteArray(), "UTF-8").trim();
			if (json.startsWith("[")) {
				return new JSONArray(json);
			}
			// optJSONArray gives null when "rows" is absent or is not an array, and callers treat
			// that as no data.
			return new JSONObject(json).optJSONArray("rows");
		} finally {
			// The finally block disconnects even when the status check, the read or the parsing
			// throws.
			conn.disconnect();
		}
	}

	/** 字段值, 没有或为 null 时为 "" */
	static String text(JSONObject row, String key) {
		return row.isNull(key) ? "" : row.optString(key);
	}
}
