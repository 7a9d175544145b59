/*
 * Reports whether the device has an active network that is connected, using the application
 * context from BaseApplication.
 */
package com.lormetra.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lormetra.app.BaseApplication;

/**
 * 检查本地网络是否可用
 */
public class CheckLocalNetwork {

	public static boolean isLocalNetworkAvailable() {
		ConnectivityManager manager = (ConnectivityManager) BaseApplication.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing ConnectivityManager and a missing active network both count as unavailable.
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
