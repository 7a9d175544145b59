/*
 * Thin wrappers over startActivity and startActivityForResult, taking either a target class or a
 * ready Intent. The result variant sends the reply back to activity's onActivityResult together
 * with requestCode.
 */
package com.lormetra.utils;

import android.app.Activity;
import android.content.Intent;

/**
 * 页面跳转
 */
public class ActivityUtils {

	public static void switchTo(Activity activity, Class<? extends Activity> target) {
		activity.startActivity(new Intent(activity, target));
	}

	public static void switchTo(Activity activity, Intent intent) {
		activity.startActivity(intent);
	}

	public static void switchToForResult(Activity activity, Intent intent, int requestCode) {
		activity.startActivityForResult(intent, requestCode);
	}
}
