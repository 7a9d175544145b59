// Stand-in for the Huawei push agent SDK (com.huawei.android.pushagent), which can't be had here.
package com.huawei.android.pushagent.b.b;

import android.content.Context;

import com.huawei.android.pushagent.a.e;

public class a {
    Context d;

    String a() {
        return "";
    }

    String b() {
        return "";
    }

    static void access$9600(a owner, e trs) {
    }
}
