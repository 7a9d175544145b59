/*
 * Writes a Bitmap as a quality-100 JPEG into the app's external Pictures directory, or a Pictures
 * folder under the root directory when that is unavailable, then broadcasts a media-scan request
 * for the file. A file with the same name is overwritten, and every failure reaches the caller as
 * IOException.
 */
package com.lormetra.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class SaveImageUtils {

	/** 把图片保存为 JPEG 到图片目录，并通知媒体库 */
	public static void saveFile(Context context, Bitmap bitmap, String fileName) throws IOException {
		File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		if (dir == null) {
			dir = new File(FileUtils.getRootDir(context), Environment.DIRECTORY_PICTURES);
		}
		// exists() is checked first because mkdirs() also returns false when the directory is
		// already there.
		if (!dir.exists() && !dir.mkdirs()) {
			throw new IOException("cannot create " + dir);
		}
		File file = new File(dir, fileName);
		FileOutputStream out = new FileOutputStream(file);
		try {
			if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
				throw new IOException("compress failed");
			}
			out.flush();
		} finally {
			// The stream is closed even when compress fails, and the scan broadcast is sent only
			// after a successful write.
			out.close();
		}
		context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
	}
}
