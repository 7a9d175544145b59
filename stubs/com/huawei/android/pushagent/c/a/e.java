// Stand-in for the Huawei push agent SDK (com.huawei.android.pushagent), which can't be had here.
package com.huawei.android.pushagent.c.a;

import android.util.Log;

public class e {
    public static void b(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void c(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
    }
}
