/*
 * Holds one eager singleton that initialises the chat SDK and hands out a shared Notifier.
 */
package com.lormetra.adapter.EaseUI;

import android.content.Context;

import com.hyphenate.chat.EMClient;

/**
 * 聊天界面的入口: 初始化聊天 SDK, 提供通知栏提醒器。
 */
public class EaseUI {
    private static final EaseUI instance = new EaseUI();
    private final Notifier notifier = new Notifier();

    public static EaseUI getInstance() {
        return instance;
    }

    public void init(Context context) {
        // Passing the application context keeps the SDK from holding on to an Activity.
        EMClient.getInstance().init(context.getApplicationContext());
    }

    public Notifier getNotifier() {
        return notifier;
    }

    /** 新消息提醒; 进入任一界面时清零 */
    public static class Notifier {
        public void reset() {
            // 内存聊天不发通知栏消息, 没有需要清除的提醒
        }
    }
}
