// Stand-in for the GalleryFinal picture picker (cn.finalteam.galleryfinal), which can't be had here.
package cn.finalteam.galleryfinal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import cn.finalteam.galleryfinal.model.PhotoInfo;

/**
 * 拍照：在应用的图片目录写一张小 JPEG 作为"拍到"的照片；相册单选：取公共 Pictures 目录里最新的图片。
 * 结果都在主线程回调。
 */
public class GalleryFinal {

    public interface OnHanlderResultCallback {
        void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList);

        void onHanlderFailure(int requestCode, String errorMsg);
    }

    /**
     * The config is ignored here, while the real GalleryFinal applies its camera, crop and edit
     * options before answering.
     */
    public static void openCamera(int requestCode, FunctionConfig config, OnHanlderResultCallback callback) {
        Context context = appContext();
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) dir = context.getCacheDir();
        dir.mkdirs();
        File file = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(127, 167, 135));
        try {
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
        } catch (Exception e) {
            answer(requestCode, null, e.toString(), callback);
            return;
        }
        answer(requestCode, file, null, callback);
    }

    public static void openGallerySingle(int requestCode, FunctionConfig config, OnHanlderResultCallback callback) {
        File newest = null;
        File[] files = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
        if (files != null) {
            for (File f : files) {
                String name = f.getName().toLowerCase();
                boolean image = name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png");
                if (f.isFile() && image && (newest == null || f.lastModified() > newest.lastModified())) newest = f;
            }
        }
        answer(requestCode, newest, "没有可选的图片", callback);
    }

    private static void answer(final int requestCode, final File file, final String error, final OnHanlderResultCallback callback) {
        if (callback == null) return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (file == null) {
                    callback.onHanlderFailure(requestCode, error);
                    return;
                }
                PhotoInfo info = new PhotoInfo();
                info.setPhotoPath(file.getAbsolutePath());
                List<PhotoInfo> list = new ArrayList<PhotoInfo>();
                list.add(info);
                callback.onHanlderSuccess(requestCode, list);
            }
        });
    }

    // 真实库由 Application 调 init 传入 Context；本应用不调，这里取当前进程的 Application
    private static Context appContext() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
