/*
 * Parses a JSON object and converts one of its top-level properties to the given type with
 * fastjson.
 */
package com.quavolix.antispam.utils;

import com.alibaba.fastjson.JSONObject;

/**
 * json工具类
 */
public class QuavoLixJsonUtil {

	/**
	 * 获取json字符串中顶层属性name的值
	 */
	public static <T> T getProperty(String json, String name, Class<T> type) {
		return JSONObject.parseObject(json).getObject(name, type);
	}
}
