/*
 * Measures and empties the app's internal and external cache directories. The size is the
 * recursive sum of file lengths over both directories, formatted as KB, MB or GB. Clearing deletes
 * everything inside both directories but keeps the two directories themselves.
 */
package com.lormetra.utils;

import android.content.Context;

import java.io.File;
import java.util.Locale;

/**
 * 缓存大小与清除（内部和外部 cache 目录，图片的磁盘缓存也在其中）
 */
public class DataCleanManager {

	public static String getTotalCacheSize(Context context) throws Exception {
		// getExternalCacheDir can return null when external storage is unavailable, and
		// getFolderSize counts null as 0 bytes.
		long size = getFolderSize(context.getCacheDir()) + getFolderSize(context.getExternalCacheDir());
		return getFormatSize(size);
	}

	public static void clearAllCache(Context context) {
		deleteDir(context.getCacheDir());
		deleteDir(context.getExternalCacheDir());
	}

	/** 删除目录下的内容，目录本身保留 */
	private static void deleteDir(File dir) {
		File[] files = dir == null ? null : dir.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			// Children are emptied first because File.delete fails on a non-empty directory; for a
			// plain file, listFiles returns null and the recursive call returns at once.
			deleteDir(f);
			f.delete();
		}
	}

	private static long getFolderSize(File file) {
		if (file == null || !file.exists()) {
			return 0;
		}
		if (!file.isDirectory()) {
			return file.length();
		}
		long size = 0;
		File[] files = file.listFiles();
		if (files != null) {
			for (File f : files) {
				size += getFolderSize(f);
			}
		}
		return size;
	}

	/** 例：0 -> 0.0KB，1536 -> 1.5KB，3145728 -> 3.0MB */
	private static String getFormatSize(long size) {
		// The thresholds compare scaled values, so 1048575 bytes is 1023.999 KB, stays in the KB
		// branch, and %.1f rounds it to "1024.0KB".
		double kb = size / 1024.0;
		if (kb < 1024) {
			return String.format(Locale.US, "%.1fKB", kb);
		}
		double mb = kb / 1024;
		if (mb < 1024) {
			return String.format(Locale.US, "%.1fMB", mb);
		}
		return String.format(Locale.US, "%.1fGB", mb / 1024);
	}
}
