// Stand-in for the Hyphenate chat SDK (its served builds need native libraries that don't load under Robolectric).
package com.hyphenate.chat;

import android.content.Context;
import android.content.SharedPreferences;

import com.hyphenate.EMCallBack;

public class EMClient {
    private static final EMClient instance = new EMClient();
    private final EMChatManager chatManager = new EMChatManager();
    private final EMContactManager contactManager = new EMContactManager();
    private SharedPreferences prefs;
    private String currentUser;

    public static EMClient getInstance() {
        return instance;
    }

    /** 自动登录: 恢复上次登录 (未退出) 的用户 */
    public void init(Context context) {
        prefs = context.getSharedPreferences("em_client", Context.MODE_PRIVATE);
        currentUser = prefs.getString("user", null);
    }

    public void login(String user, String pwd, EMCallBack callBack) {
        // Any user name and password succeed at once, with none of the server check the Hyphenate
        // SDK makes.
        setCurrentUser(user);
        callBack.onSuccess();
    }

    public void logout(boolean unbindToken, EMCallBack callBack) {
        setCurrentUser(null);
        if (callBack != null) callBack.onSuccess();
    }

    private void setCurrentUser(String user) {
        currentUser = user;
        if (prefs != null) prefs.edit().putString("user", user).apply();
    }

    public String getCurrentUser() {
        return currentUser;
    }

    public EMChatManager chatManager() {
        return chatManager;
    }

    public EMContactManager contactManager() {
        return contactManager;
    }
}
