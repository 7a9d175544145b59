/*
 * Shows a short or long Toast from text or a string resource. Callers must be on a thread with a
 * Looper, usually the main thread.
 */
package com.lormetra.view;

import android.content.Context;
import android.widget.Toast;

public class ToastHelper {

	public static void shortShow(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public static void shortShow(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	public static void longShow(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_LONG).show();
	}
}
