/*
 * Reads typed values from a JSONObject. Each getter falls back to "null", 0.0 or -1 when the
 * object or key is null, the key is absent, the value is the text "null", or Utils.isNameValid
 * accepts the value.
 */
package com.jalteno.auction.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 判定是否存在属性<br>
 * 存在,先将解析获得的string类型专成对象jsonobject,主任你存在key值没有,有则获取key值的value
 * 
 */
public class JsonObjectUtils {

	private JsonObjectUtils() {
	}

	/**
	 * 获取String类型值
	 */
	public static String getStringValue(JSONObject json, String key) {
		String value;
		try {
			// Reading the value as a string first makes a missing key throw JSONException, and the
			// catch turns that into the fallback; a JSON null reads as "null" and is rejected the
			// same way.
			String keyStr = (json != null && key != null) ? json.getString(key) : null;
			if (json != null && key != null && !Utils.isNameValid(keyStr)
					&& !keyStr.equals("null")) {

				value = json.getString(key);
			} else {
				value = "null";
			}
		} catch (JSONException e) {
			e.printStackTrace();
			value = "null";
		}
		return value;

	}

	/**
	 * 获取Double类型值
	 */
	public static Double getDoubleValue(JSONObject json, String key) {
		Double value;

		try {
			String keyStr = (json != null && key != null) ? json.getString(key) : null;
			if (json != null && key != null && !Utils.isNameValid(keyStr)
					&& !keyStr.equals("null")) {
				value = json.getDouble(key);
			} else {
				value = 0.0;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			value = 0.0;
		}
		return value;
	}

	/**
	 * 获取Int类型值
	 */
	public static int getIntValue(JSONObject json, String key) {
		// The -1 start doubles as the fallback, since no failure path reassigns it.
		int value = -1;
		try {
			String keyStr = (json != null && key != null) ? json.getString(key) : null;
			if (json != null && key != null && !Utils.isNameValid(keyStr)
					&& !keyStr.equals("null")) {
				value = json.getInt(key);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return value;
	}

}
