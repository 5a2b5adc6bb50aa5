/*
 * Thin static wrappers over one shared Gson instance. They turn JSON into an object of a given
 * class, or into a List of that class built from a parameterized type.
 */
package com.dorderex.communicate.parser;

import java.util.List;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

/**
 * Json 解析; 格式不对时抛出异常, 由调用处处理
 */
public class GsonParser {

	private static final Gson gson = new Gson();

	public static <T> T getJsonToBean(String json, Class<T> cls) {
		return gson.fromJson(json, cls);
	}

	/**
	 * Json 数组转成列表
	 */
	@SuppressWarnings("unchecked")
	public static <T> List<T> getJsonToList(String json, Class<T> cls) {
		return (List<T>) gson.fromJson(json, TypeToken.getParameterized(List.class, cls).getType());
	}
}
