/*
 * Parses the area asset on each call into the three-level lists the province, city and district
 * pickers need. load streams the lines, skips blank lines and # comments, and builds
 * insertion-ordered lists so every level keeps the file's order, then turns them into arrays. The
 * first* helpers read the first entry of each level and need a non-empty file.
 */
package com.dorderex.communicate.base;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import android.content.Context;

/**
 * 省市区选择器的数据, 读自 assets/area.txt (每行: 区县代码,省,市,区县).
 * BaseActivity 和 BaseFragment 的 initProvinceDatas() 共用.
 */
class AreaData {

	static final String FILE = "area.txt";

	String[] provinces;
	/** 省 -> 市 */
	Map<String, String[]> cities = new HashMap<String, String[]>();
	/** 市 -> 区县 */
	Map<String, String[]> districts = new HashMap<String, String[]>();
	/** 市+区县 -> 区县代码 (不同市的区县可以同名) */
	Map<String, String> areacodes = new HashMap<String, String>();

	static AreaData load(Context context) {
		// LinkedHashMap keeps the file order, and the final arrays inherit it.
		Map<String, List<String>> cityLists = new LinkedHashMap<String, List<String>>();
		Map<String, List<String>> districtLists = new LinkedHashMap<String, List<String>>();
		AreaData data = new AreaData();
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					context.getAssets().open(FILE), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				if (line.length() == 0 || line.startsWith("#")) {
					continue;
				}
				// A line with fewer than four comma fields throws ArrayIndexOutOfBoundsException;
				// fields after the fourth are ignored.
				String[] parts = line.split(",");
				add(cityLists, parts[1], parts[2]);
				add(districtLists, parts[2], parts[3]);
				// The key is the city name followed by the district name, so city "X" and district
				// "Y" give "XY". A later line with the same pair overwrites the code.
				data.areacodes.put(parts[2] + parts[3], parts[0]);
			}
			reader.close();
		} catch (IOException e) {
			throw new IllegalStateException("cannot read assets/" + FILE, e);
		}
		// An empty file leaves provinces with length zero, and firstProvince then throws.
		data.provinces = cityLists.keySet().toArray(new String[0]);
		for (Map.Entry<String, List<String>> e : cityLists.entrySet()) {
			data.cities.put(e.getKey(), e.getValue().toArray(new String[0]));
		}
		for (Map.Entry<String, List<String>> e : districtLists.entrySet()) {
			data.districts.put(e.getKey(), e.getValue().toArray(new String[0]));
		}
		return data;
	}

	private static void add(Map<String, List<String>> map, String key, String value) {
		List<String> list = map.get(key);
		if (list == null) {
			list = new ArrayList<String>();
			map.put(key, list);
		}
		// Duplicates are dropped, so a city repeated on each of its district lines is listed once.
		if (!list.contains(value)) {
			list.add(value);
		}
	}

	String firstProvince() {
		return provinces[0];
	}

	String firstCity() {
		return cities.get(firstProvince())[0];
	}

	String firstDistrict() {
		return districts.get(firstCity())[0];
	}
}
