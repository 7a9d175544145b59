/*
 * Stores settings in one private SharedPreferences file: the logged-in user as fastjson JSON, the
 * pull-to-refresh texts as a JSON array, and plain strings by key.
 */
package com.lormetra.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.lormetra.app.WishApplication;
import com.lormetra.model.User;

import java.util.List;

/**
 * 本地配置(SharedPreferences)和当前登录用户
 */
public class WishsConfig {

	private static final String PREFS_NAME = "wishs_config";
	private static final String KEY_USER = "user";
	private static final String KEY_REFRESH_TEXT = "refresh_text"; // 下拉刷新文案

	private static SharedPreferences getPrefs() {
		return WishApplication.getApplication().getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
	}

	/**
	 * @return 当前用户，未登录时为null
	 */
	public static User getUser() {
		// Parses afresh on each call, so edits to the returned User are not stored until the User
		// is passed to setUser.
		String json = getPrefs().getString(KEY_USER, null);
		return json == null ? null : JSON.parseObject(json, User.class);
	}

	/**
	 * @param user 为null时表示退出登录
	 */
	public static void setUser(User user) {
		if (user == null) {
			// commit writes synchronously, so the change is on disk when this returns.
			getPrefs().edit().remove(KEY_USER).commit();
		} else {
			getPrefs().edit().putString(KEY_USER, JSON.toJSONString(user)).commit();
		}
	}

	/**
	 * Login state is only whether user JSON is stored; this parses it on every call.
	 */
	public static boolean isLogin() {
		return getUser() != null;
	}

	public static String getString(String key) {
		return getPrefs().getString(key, null);
	}

	public static String getString(String key, String defValue) {
		return getPrefs().getString(key, defValue);
	}

	public static void putString(String key, String value) {
		getPrefs().edit().putString(key, value).commit();
	}

	/**
	 * 保存下拉刷新文案
	 */
	public static boolean saveStringArray(List<String> list) {
		return getPrefs().edit().putString(KEY_REFRESH_TEXT, JSON.toJSONString(list)).commit();
	}

	/**
	 * @return 保存的下拉刷新文案，没有时为空列表
	 */
	public static List<String> getStringArray() {
		// The default "[]" makes the result an empty list when nothing was saved.
		return JSON.parseArray(getPrefs().getString(KEY_REFRESH_TEXT, "[]"), String.class);
	}
}
