/*
 * Maps entity classes to SQLite by reflection, with one column per non-static, non-synthetic
 * declared field, named after the field. int, Integer, long and Long fields become INTEGER columns
 * and are written as long. Every other type becomes TEXT and is written as String.valueOf. Reading
 * back fills only int, long and String fields from the columns of the same name.
 */
package com.lormetra.db;

import android.content.ContentValues;
import android.database.Cursor;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * 实体与数据库的转换：字段名即列名，静态字段忽略
 */
public class DBUtils {

	/** 参与存储的字段 */
	private static List<Field> getFields(Class<?> clazz) {
		List<Field> fields = new ArrayList<Field>();
		// getDeclaredFields returns only the class's own fields, not a superclass's, and its order
		// also sets the column order in appendSqlByClassField.
		for (Field field : clazz.getDeclaredFields()) {
			if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic()) {
				continue;
			}
			field.setAccessible(true);
			fields.add(field);
		}
		return fields;
	}

	private static boolean isInteger(Class<?> type) {
		return type == int.class || type == Integer.class || type == long.class
				|| type == Long.class;
	}

	/**
	 * @return 转换失败时返回null
	 */
	public static <T> ContentValues beanConvertToContentValue(T bean) {
		ContentValues values = new ContentValues();
		try {
			for (Field field : getFields(bean.getClass())) {
				Object value = field.get(bean);
				if (value == null) {
					values.putNull(field.getName());
				} else if (isInteger(field.getType())) {
					// int and long both widen to long; an int 7 is stored as 7L.
					values.put(field.getName(), ((Number) value).longValue());
				} else {
					// Any other type is stored as text; a boolean true, for example, becomes
					// "true".
					values.put(field.getName(), String.valueOf(value));
				}
			}
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			return null;
		}
		return values;
	}

	/**
	 * 把游标的每一行转成 clazz 实例加入 list
	 */
	@SuppressWarnings("unchecked")
	public static <T> void cursorConvertToBeanList(List<T> list, Cursor cursor, Class<?> clazz) {
		List<Field> fields = getFields(clazz);
		try {
			while (cursor.moveToNext()) {
				// newInstance needs a no-argument constructor. If it or any set throws, the outer
				// catch stops the loop, and rows already added stay in list.
				T bean = (T) clazz.newInstance();
				for (Field field : fields) {
					int index = cursor.getColumnIndex(field.getName());
					// A field with no matching column, or whose value is NULL, keeps its value
					// from construction.
					if (index < 0 || cursor.isNull(index)) {
						continue;
					}
					Class<?> type = field.getType();
					// Field types other than int/Integer, long/Long and String are left unset on
					// read.
					if (type == int.class || type == Integer.class) {
						field.set(bean, cursor.getInt(index));
					} else if (type == long.class || type == Long.class) {
						field.set(bean, cursor.getLong(index));
					} else if (type == String.class) {
						field.set(bean, cursor.getString(index));
					}
				}
				list.add(bean);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 拼接建表语句：String 为 TEXT 列，整数为 INTEGER 列
	 */
	public static String appendSqlByClassField(String sqlHeader, Class<?> clazz) {
		// sqlHeader must end just before the first column. For example, "CREATE TABLE t (" with
		// fields a:String and b:int gives "CREATE TABLE t (a TEXT, b INTEGER)"; with no fields it
		// gives "CREATE TABLE t ()".
		StringBuilder sql = new StringBuilder(sqlHeader);
		List<Field> fields = getFields(clazz);
		for (int i = 0; i < fields.size(); i++) {
			Field field = fields.get(i);
			sql.append(i == 0 ? "" : ", ").append(field.getName())
					.append(isInteger(field.getType()) ? " INTEGER" : " TEXT");
		}
		return sql.append(")").toString();
	}
}
