package com.lormetra.utils;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.lormetra.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

/**
 * 用 Universal Image Loader 显示网络地址或本地路径（本地路径补上 file://）
 */
public class ImageLoaderHelper {

	/**
	 * Each set is created on first use and then reused by all later calls.
	 */
	private static DisplayImageOptions defaultOptions, headerOptions;

	private static DisplayImageOptions options(int resId) {
		// One drawable serves the loading, empty-URI and failure states. RGB_565 uses 2 bytes per
		// pixel instead of 4 and drops alpha, and considerExifParams applies the EXIF orientation.
		return new DisplayImageOptions.Builder().showImageOnLoading(resId).showImageForEmptyUri(resId)
				.showImageOnFail(resId).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	private static DisplayImageOptions defaultOptions() {
		if (defaultOptions == null) {
			defaultOptions = options(R.drawable.defult);
		}
		return defaultOptions;
	}

	private static String toUri(String path) {
		return path != null && path.startsWith("/") ? "file://" + path : path;
	}

	public static void displayImage(ImageView imageView, String url) {
		ImageLoader.getInstance().displayImage(toUri(url), imageView, defaultOptions());
	}

	/** 按 200x200 解码的缩略图 */
	public static void displayImage200(ImageView imageView, String url) {
		// Passing an ImageViewAware with an explicit 200x200 target makes the loader downsample to
		// about that size, not to the view's measured size.
		ImageLoader.getInstance().displayImage(toUri(url), new ImageViewAware(imageView), defaultOptions(),
				new ImageSize(200, 200), null, null);
	}

	/** 头像，默认图 head_non */
	public static void displayNetHeaderImage(ImageView imageView, String url) {
		if (headerOptions == null) {
			headerOptions = options(R.drawable.head_non);
		}
		ImageLoader.getInstance().displayImage(toUri(url), imageView, headerOptions);
	}

	/** 心愿图片 */
	public static void displayNetWishImage(ImageView imageView, String url) {
		ImageLoader.getInstance().displayImage(toUri(url), imageView, defaultOptions());
	}
}
