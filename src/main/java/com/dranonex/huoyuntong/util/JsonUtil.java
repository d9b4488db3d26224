/*
 * Wraps org.json parsing and one shared Gson instance for converting between JSON text and plain
 * objects.
 */
package com.dranonex.huoyuntong.util;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON 与对象的转换
 */
public class JsonUtil {
	private static Gson gson = new Gson();

	/**
	 * 字符串转成 JSONObject，不是 JSON 时返回空对象
	 */
	public static JSONObject stringToJson(String str) {
		try {
			return new JSONObject(str);
		} catch (JSONException e) {
			e.printStackTrace();
			// Returning an empty object moves the failure to the first getString call, which
			// throws JSONException; LoginActivity relies on that.
			return new JSONObject();
		}
	}

	/**
	 * JSON 转成对象，键名即字段名
	 */
	public static <T> T jsonToBean(String json, Class<T> cls)
			throws InstantiationException, IllegalAccessException {
		// Gson reports malformed input with its unchecked JsonSyntaxException, not with the
		// declared checked exceptions.
		return gson.fromJson(json, cls);
	}

	/**
	 * 对象转成 JSON
	 */
	public static String beanToJson(Object bean) {
		return gson.toJson(bean);
	}
}
