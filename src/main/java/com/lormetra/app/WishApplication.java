/*
 * Application subclass that runs one-time setup in onCreate: the main-thread Handler, HTTP client,
 * database, image loader, push SDK and chat SDK.
 */
package com.lormetra.app;

import android.os.Handler;
import android.os.Looper;

import com.lormetra.adapter.EaseUI.EaseUI;
import com.lormetra.db.DBHelper;
import com.lormetra.http.BaseAsyncHttpClient;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import cn.jpush.android.api.JPushInterface;

/**
 * 清单中的Application：依次初始化网络、数据库、图片加载和各SDK
 */
public class WishApplication extends BaseApplication {

	/** 主线程Handler，CommonUtil.runOnUIThread 使用 */
	public static Handler mainHandler;

	public static WishApplication getApplication() {
		return (WishApplication) application;
	}

	@Override
	public void onCreate() {
		super.onCreate(); // 先设置实例
		// Bound to the main looper, so anything posted to it runs on the UI thread.
		mainHandler = new Handler(Looper.getMainLooper());
		BaseAsyncHttpClient.initAsyncHttpClientInstance();
		DBHelper.createInstance(); // 须在任何DAO类加载之前
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		JPushInterface.init(this);
		EaseUI.getInstance().init(this);
	}
}
