// Stand-in for the Huawei push agent SDK (com.huawei.android.pushagent), which can't be had here.
package com.huawei.android.pushagent.a;

import android.content.Context;

public class e {
    public e(Context context) {
    }

    public boolean V() {
        return false;
    }
}
