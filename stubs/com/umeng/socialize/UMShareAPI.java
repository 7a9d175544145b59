// Stand-in for the Umeng social share / sign-in SDK (com.umeng.socialize), which can't be had here.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

/**
 * 授权与取用户资料：账号来自系统属性 "umeng.account.<平台>"，形如 "openid123,昵称,http://头像"；
 * 未设置时回调 onCancel。回调都在主线程。
 */
public class UMShareAPI {
    private static final UMShareAPI INSTANCE = new UMShareAPI();

    public static UMShareAPI get(Context context) {
        return INSTANCE;
    }

    public void doOauthVerify(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        answer(platform, 0, listener);
    }

    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        answer(platform, 2, listener);
    }

    /**
     * Empty here, whereas the Umeng SDK uses this call to pass the platform's result to the
     * pending listener.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    private void answer(final SHARE_MEDIA platform, final int action, final UMAuthListener listener) {
        // Unlike the Umeng SDK, no platform login screen opens; the account comes from a system
        // property instead.
        String account = System.getProperty("umeng.account." + platform.name());
        final Map<String, String> map = account == null ? null : accountMap(account.split(",", 3));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (map == null) listener.onCancel(platform, action);
                else listener.onComplete(platform, action, map);
            }
        });
    }

    // 各平台读取的键：QQ openid/screen_name/profile_image_url，微信 openid/nickname/headimgurl，微博 result(JSON: id/screen_name/profile_image_url)
    private static Map<String, String> accountMap(String[] a) {
        String id = a[0], name = a.length > 1 ? a[1] : "", avatar = a.length > 2 ? a[2] : "";
        Map<String, String> map = new HashMap<String, String>();
        map.put("uid", id);
        map.put("openid", id);
        map.put("screen_name", name);
        map.put("nickname", name);
        map.put("profile_image_url", avatar);
        map.put("headimgurl", avatar);
        JSONObject result = new JSONObject();
        result.put("id", id);
        result.put("screen_name", name);
        result.put("profile_image_url", avatar);
        map.put("result", result.toJSONString());
        return map;
    }
}
