// Stand-in for the Hyphenate chat SDK (its served builds need native libraries that don't load under Robolectric).
package com.hyphenate;

public interface EMCallBack {
    void onSuccess();

    void onError(int code, String error);

    void onProgress(int progress, String status);
}
