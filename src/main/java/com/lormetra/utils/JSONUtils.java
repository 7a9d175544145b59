/*
 * Creates an instance of a bean class with its no-arg constructor and copies JSON values into
 * fields whose names match keys. It walks from the class up through its superclasses, and setField
 * chooses the JSON getter from each field's declared type. jsonArrayToListBean repeats this for
 * every object element of an array. getJSONString reads one key with "" as the default.
 */
package com.lormetra.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * 按同名字段把 JSON 填入实体（String、int、long、boolean、double 及 JSONObject/JSONArray 字段），
 * 缺少的键与 JSON null 保持默认值。
 */
public class JSONUtils {

	public static <T> T jsonObjectToBean(Class<T> clazz, JSONObject json) {
		if (json == null) {
			return null;
		}
		try {
			T bean = clazz.newInstance();
			// The walk stops before Object. Subclass fields come first, but a same-named field in
			// a superclass is a separate field and is filled as well.
			for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
				for (Field field : c.getDeclaredFields()) {
					int mod = field.getModifiers();
					String key = field.getName();
					// Static and final fields are never written. A missing key or a JSON null
					// leaves the field at the value the constructor gave it.
					if (Modifier.isStatic(mod) || Modifier.isFinal(mod) || !json.has(key) || json.isNull(key)) {
						continue;
					}
					field.setAccessible(true);
					try {
						// A mismatch such as "abc" for an int field throws JSONException, which is
						// caught here, so only that one field keeps its default.
						setField(bean, field, json, key);
					} catch (JSONException ignored) {
						// 类型不符时保持默认值
					}
				}
			}
			return bean;
		} catch (Exception e) {
			// Reflection failures, such as an abstract class or a missing no-arg constructor,
			// reach the caller as RuntimeException.
			throw new RuntimeException(e);
		}
	}

	private static void setField(Object bean, Field field, JSONObject json, String key)
			throws IllegalAccessException, JSONException {
		Class<?> type = field.getType();
		// org.json coerces values, so a string "12" fills an int field and the number 5 fills a
		// String field as "5". Field types not listed, such as float, List or nested beans, are
		// left untouched.
		if (type == String.class) {
			field.set(bean, json.getString(key));
		} else if (type == int.class || type == Integer.class) {
			field.set(bean, json.getInt(key));
		} else if (type == long.class || type == Long.class) {
			field.set(bean, json.getLong(key));
		} else if (type == boolean.class || type == Boolean.class) {
			field.set(bean, json.getBoolean(key));
		} else if (type == double.class || type == Double.class) {
			field.set(bean, json.getDouble(key));
		} else if (type == JSONObject.class) {
			field.set(bean, json.optJSONObject(key));
		} else if (type == JSONArray.class) {
			field.set(bean, json.optJSONArray(key));
		}
	}

	/** 返回可修改的 ArrayList */
	public static <T> List<T> jsonArrayToListBean(Class<T> clazz, JSONArray array) {
		List<T> list = new ArrayList<T>();
		if (array == null) {
			return list;
		}
		for (int i = 0; i < array.length(); i++) {
			// optJSONObject gives null for elements that are not objects. Those are skipped, so
			// the list can be shorter than the array.
			JSONObject item = array.optJSONObject(i);
			if (item != null) {
				list.add(jsonObjectToBean(clazz, item));
			}
		}
		return list;
	}

	/** 键不存在或为 null 时返回 "" */
	public static String getJSONString(JSONObject json, String key) {
		// isNull is true for a missing key and for JSON null. Without it, optString would return
		// the text "null" for a JSON null.
		if (json == null || json.isNull(key)) {
			return "";
		}
		return json.optString(key, "");
	}
}
