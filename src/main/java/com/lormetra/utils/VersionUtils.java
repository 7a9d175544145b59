/*
 * Reads this app's versionName from the PackageManager, returning "" when it is null or the lookup
 * throws.
 */
package com.lormetra.utils;

import android.content.Context;

public class VersionUtils {

	/** 当前版本名，取不到时为 "" */
	public static String getCurrentVersionName(Context context) {
		try {
			String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			return name == null ? "" : name;
		} catch (Exception e) {
			return "";
		}
	}
}
