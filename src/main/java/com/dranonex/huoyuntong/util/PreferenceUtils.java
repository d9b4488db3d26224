/*
 * Keeps string values in a single private SharedPreferences file named by NAME, which every caller
 * shares.
 */
package com.dranonex.huoyuntong.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地保存的用户信息（username、password、sh、Atype 等）
 */
public class PreferenceUtils {
	private static final String NAME = "huoyuntong";

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	/**
	 * 没有保存过时返回 ""
	 */
	public static String getString(Context context, String key) {
		// Never returns null, so callers test saved values with isEmpty.
		return getPreferences(context).getString(key, "");
	}

	/**
	 * value 为 null 时删除该项
	 */
	public static void setString(Context context, String key, String value) {
		// Example: setString(ctx, "sh", null) deletes the key, so a later getString returns "".
		if (value == null) {
			// commit writes synchronously and blocks the calling thread until the data is on disk.
			getPreferences(context).edit().remove(key).commit();
		} else {
			getPreferences(context).edit().putString(key, value).commit();
		}
	}
}
