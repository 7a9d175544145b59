/*
 * Picks the app's private storage root, preferring the external files directory and falling back
 * to the internal one. It also builds paths under an "images" or "files" subfolder of that root,
 * named by the current time in milliseconds.
 */
package com.lormetra.utils;

import android.content.Context;

import java.io.File;

public class FileUtils {

	/** 拍照文件 */
	private static final int TYPE_IMAGE = 1;

	/** 应用的根目录（外部私有目录，没有时用内部 files 目录），数据库也放在这里 */
	public static String getRootDir(Context context) {
		File dir = context.getExternalFilesDir(null);
		if (dir == null) {
			dir = context.getFilesDir();
		}
		dir.mkdirs();
		return dir.getAbsolutePath();
	}

	/** 新文件的路径（只建目录，文件由相机写入），type 1 为 jpg 图片 */
	public static String createFile(Context context, int type) {
		File dir = new File(getRootDir(context), type == TYPE_IMAGE ? "images" : "files");
		dir.mkdirs();
		// Two calls in the same millisecond with the same type return the same path. Types other
		// than 1 get no file extension.
		return new File(dir, System.currentTimeMillis() + (type == TYPE_IMAGE ? ".jpg" : "")).getAbsolutePath();
	}
}
