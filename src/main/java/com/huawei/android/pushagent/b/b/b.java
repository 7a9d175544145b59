/*
 * Worker thread that gets an e object from f.a using the owner's d and b(), and passes it with the
 * owner to a.access$9600 only when its V() check passes.
 */
package com.huawei.android.pushagent.b.b;

import com.huawei.android.pushagent.a.e;
import com.huawei.android.pushagent.c.c.f;

class b extends Thread {
    final a owner;

    b(a outer, String name) {
        super(name);
        this.owner = outer;
    }

    @Override
    public void run() {
        try {
            e trs = f.a(this.owner.d, this.owner.b());
            // A null result falls back to a new e built from the same d, so V() is always called
            // on an object.
            if (trs == null) {
                trs = new e(this.owner.d);
            }
            if (trs.V()) {
                a.access$9600(this.owner, trs);
            } else {
                com.huawei.android.pushagent.c.a.e.b("PushLogSC2705", "query trs error:" + this.owner.a());
            }
        } catch (Exception e) {
            // Any exception ends the thread after logging, so the owner receives nothing on
            // failure.
            com.huawei.android.pushagent.c.a.e.c("PushLogSC2705", e.toString(), e);
        }
    }
}
