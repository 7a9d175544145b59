/*
 * Shrinks an image file in place before upload. The original is replaced only when a JPEG
 * re-encode succeeds and produces a non-empty file.
 */
package com.lormetra.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;

public class BitmapUtils {

	private static final int MAX_SIDE = 1280;
	private static final long MAX_BYTES = 300 * 1024;

	/**
	 * 上传前压缩图片：长边超过 1280 或文件超过 300KB 时缩放并以 JPEG 80 写回原路径，
	 * 失败时原文件不变。
	 */
	public static void compressBitmap(String path, Context context) {
		File file = new File(path);
		if (!file.isFile()) {
			return;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		// Bounds-only decode: fills outWidth and outHeight without loading pixels. If the file
		// cannot be read, the sizes are non-positive and the side <= 0 check returns.
		BitmapFactory.decodeFile(path, opts);
		int side = Math.max(opts.outWidth, opts.outHeight);
		if (side <= 0 || (side <= MAX_SIDE && file.length() <= MAX_BYTES)) {
			return;
		}
		int sample = 1;
		// Finds the largest power of two that keeps the long side at least 1280. For side 5000:
		// 5000/2 = 2500 passes, 5000/4 = 1250 fails, so sample is 2 and the long side becomes
		// 2500. Sides from 1281 to 2559 keep sample 1.
		while (side / (sample * 2) >= MAX_SIDE) {
			sample *= 2;
		}
		opts = new BitmapFactory.Options();
		opts.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
		if (bitmap == null) {
			return;
		}
		File tmp = new File(path + ".tmp");
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(tmp);
			boolean ok = bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
			out.close();
			out = null;
			if (ok && tmp.length() > 0) {
				// The image is written to path.tmp first, so a failed write never touches the
				// original. The delete in finally removes tmp whenever the rename did not happen.
				tmp.renameTo(file);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (out != null) {
					out.close();
				}
			} catch (Exception ignored) {
			}
			tmp.delete();
			// recycle runs in finally, so the decoded pixels are freed on every path after a
			// successful decode.
			bitmap.recycle();
		}
	}
}
