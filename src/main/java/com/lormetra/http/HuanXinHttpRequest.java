/*
 * Logs the given user in and out of the EMClient chat service, with callbacks that mostly log the
 * outcome. A successful login loads all conversations into the chat manager and sets isSuccess.
 * Login progress and login errors clear isSuccess.
 */
package com.lormetra.http;

import android.util.Log;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;

public class HuanXinHttpRequest extends HttpClient {

	private static final String TAG = "HuanXinHttpRequest";
	/**
	 * Static, so it holds the state from the most recent login callback across all calls.
	 */
	private static boolean isSuccess = false;

	/**
	 * 登陆环信服务器
	 */
	public static void loginHuanXinServer(String userName, String password) {
		// 登录
		EMClient.getInstance().login(userName, password, new EMCallBack() {// 回调
					@Override
					public void onSuccess() {
						Log.d(TAG, "loginHuanXinServer success");

						// Loaded only after a successful login, when the chat manager is serving
						// that account.
						EMClient.getInstance().chatManager().loadAllConversations();

						
						isSuccess = true;
					}

					@Override
					public void onProgress(int progress, String status) {
						
						Log.d(TAG, "loginHuanXinServer progress...");
						isSuccess = false;
					}

					@Override
					public void onError(final int code, final String message) {
						
						Log.d(TAG, "loginHuanXinServer error ,error code:" + code
								+ "****************************" + message);
						isSuccess = false;
					}
				});
	}

	/**
	 * 退出登陆环信服务器
	 */
	public static void logoutHuanXinServer() {
		// Only logging happens here, so isSuccess keeps whatever value the last login callback
		// left.
		EMClient.getInstance().logout(true, new EMCallBack() {

			@Override
			public void onSuccess() {
				Log.d(TAG, "logoutHuanXinServer success");
			}

			@Override
			public void onProgress(int progress, String status) {
				Log.d(TAG, "logoutHuanXinServer progress...");
			}

			@Override
			public void onError(final int code, final String message) {
				Log.d(TAG, "logoutHuanXinServer error ,error code:" + code
						+ "****************************" + message);
			}
		});
	}

}
