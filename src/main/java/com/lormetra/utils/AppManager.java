/*
 * Process-wide singleton holding a stack of BaseActivity references. addActivity pushes,
 * removeActivity pops the newest, and currentActivity peeks at it. All three work on one shared
 * stack.
 */
package com.lormetra.utils;

import com.lormetra.controller.base.BaseActivity;

import java.util.Stack;

/**
 * 记录跳转到登录页之前的页面，登录成功后回到最后加入的那个
 */
public class AppManager {

	private static AppManager instance;
	private final Stack<BaseActivity> activityStack = new Stack<BaseActivity>();

	private AppManager() {
	}

	/**
	 * synchronized so that two concurrent first calls still create only one instance.
	 */
	public static synchronized AppManager getAppManager() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	public void addActivity(BaseActivity activity) {
		activityStack.add(activity);
	}

	/** 移除最后加入的页面（登录被取消） */
	public void removeActivity() {
		if (!activityStack.isEmpty()) {
			activityStack.pop();
		}
	}

	/** 最后加入的页面，没有时为 null */
	public BaseActivity currentActivity() {
		return activityStack.isEmpty() ? null : activityStack.lastElement();
	}
}
