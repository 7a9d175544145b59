/*
 * Loads downsampled thumbnails from file paths on a shared pool of three threads and posts each
 * result to the main thread. imgExecute records the latest path per ImageView, and a result is
 * delivered only if it is non-null and still matches that record.
 */
package com.lormetra.controller.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 在后台线程解码图片缩略图，解码完在主线程回调
 */
public class AlbumImages {

    public interface ImgCallBack {
        void resultImgCall(ImageView imageView, Bitmap bitmap);
    }

    private static final ExecutorService POOL = Executors.newFixedThreadPool(3);
    private final Handler handler = new Handler(Looper.getMainLooper());
    // 每个 ImageView 最后请求的路径：列表复用 View 时丢弃过期的结果
    private final Map<ImageView, String> requests = new WeakHashMap<ImageView, String>();
    private final int thumbSize;

    public AlbumImages(Context context) {
        // The target edge is a third of the screen width; for example, 360 px on a 1080 px wide
        // screen.
        thumbSize = context.getResources().getDisplayMetrics().widthPixels / 3;
    }

    public void imgExecute(final ImageView imageView, final ImgCallBack callBack, final String path) {
        requests.put(imageView, path);
        POOL.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = decode(path);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (bitmap != null && path.equals(requests.get(imageView))) {
                            callBack.resultImgCall(imageView, bitmap);
                        }
                    }
                });
            }
        });
    }

    private Bitmap decode(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the size, without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Doubles the sample while both halved sides stay at or above thumbSize. A 4000x3000 image
        // with thumbSize 360 ends at 8, which decodes to about 500x375.
        while (options.outWidth / (sample * 2) >= thumbSize && options.outHeight / (sample * 2) >= thumbSize) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }
}
