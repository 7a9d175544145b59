// Stand-in for the Huawei push agent SDK (com.huawei.android.pushagent), which can't be had here.
package com.huawei.android.pushagent.c.c;

import android.content.Context;

import com.huawei.android.pushagent.a.e;

public class f {
    public static e a(Context context, String key) {
        return null;
    }
}
