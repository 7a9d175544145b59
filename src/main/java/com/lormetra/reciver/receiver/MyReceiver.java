/*
 * Handles push broadcasts and acts only on a custom message equal to
 * Constant.account_login_in_other_device. In that case it sets the static
 * account_login_device_push_state to 0 and rebroadcasts the message and its extras under
 * BaseActivity.MESSAGE_RECEIVED_ACTION. All other actions and messages are ignored.
 */
package com.lormetra.reciver.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import com.lormetra.Constant.Constant;
import com.lormetra.controller.base.BaseActivity;

/**
 * 极光推送接收器：自定义消息 "8" 表示账号已在其他设备登录。
 */
public class MyReceiver extends BroadcastReceiver {

    /** 1 正常，0 账号已在其他设备登录（重新登录后由 LoginActivity 置回 1） */
    public static int account_login_device_push_state = 1;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            return;
        }
        String message = intent.getStringExtra(JPushInterface.EXTRA_MESSAGE);
        // Calling equals on the constant means a null message simply does not match.
        if (Constant.account_login_in_other_device.equals(message)) {
            account_login_device_push_state = 0;
            // 交给前台界面（BaseActivity.MessageReceiver）弹出提示框
            Intent msgIntent = new Intent(BaseActivity.MESSAGE_RECEIVED_ACTION);
            msgIntent.putExtra(BaseActivity.KEY_MESSAGE, message);
            msgIntent.putExtra(BaseActivity.KEY_EXTRAS, intent.getStringExtra(JPushInterface.EXTRA_EXTRA));
            // Only receivers holding the permission named by the package name plus
            // ".permission.JPUSH_MESSAGE" get the rebroadcast.
            context.sendBroadcast(msgIntent, context.getPackageName() + ".permission.JPUSH_MESSAGE");
        }
    }
}
