// Stand-in for the Umeng social share / sign-in SDK (com.umeng.socialize), which can't be had here.
package com.umeng.socialize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.util.ArrayList;
import java.util.List;

/** share() 不连任何平台：把分享内容记入 {@link #shared}，然后在主线程回调 onResult。 */
public class ShareAction {

    public static class Shared {
        public final SHARE_MEDIA platform;
        public final String title, text, url;
        public final UMImage image;

        Shared(SHARE_MEDIA platform, String title, String text, String url, UMImage image) {
            this.platform = platform;
            this.title = title;
            this.text = text;
            this.url = url;
            this.image = image;
        }
    }

    public static final List<Shared> shared = new ArrayList<Shared>();

    private SHARE_MEDIA platform;
    private String title, text, url;
    private UMImage image;
    private UMShareListener listener;

    public ShareAction(Activity activity) {
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public ShareAction withTitle(String title) {
        this.title = title;
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction withTargetUrl(String url) {
        this.url = url;
        return this;
    }

    public ShareAction withMedia(UMImage image) {
        this.image = image;
        return this;
    }

    public void share() {
        // Unlike the Umeng SDK, no platform app or share screen opens: the share is only recorded
        // in shared, and the callback always gets onResult, never onError or onCancel.
        shared.add(new Shared(platform, title, text, url, image));
        final UMShareListener l = listener;
        final SHARE_MEDIA p = platform;
        if (l == null) return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                l.onResult(p);
            }
        });
    }
}
