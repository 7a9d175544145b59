// Stand-in for the Umeng social share / sign-in SDK (com.umeng.socialize), which can't be had here.
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

public class UMImage {
    /** 图片来源：Integer 资源 id、Bitmap 或 String URL。 */
    public final Object source;

    public UMImage(Context context, int resId) {
        source = resId;
    }

    public UMImage(Context context, Bitmap bitmap) {
        source = bitmap;
    }

    public UMImage(Context context, String url) {
        source = url;
    }
}
