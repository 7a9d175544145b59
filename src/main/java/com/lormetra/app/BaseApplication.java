/*
 * Keeps a static reference to the running Application; it is null until onCreate has run.
 */
package com.lormetra.app;

import android.app.Application;

/**
 * 保存应用实例，供没有Context的地方使用（如网络错误提示）
 */
public class BaseApplication extends Application {

	protected static BaseApplication application;

	public static BaseApplication getApplication() {
		return application;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		application = this;
	}
}
