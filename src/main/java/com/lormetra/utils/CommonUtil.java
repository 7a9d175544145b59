/*
 * Static helpers used across the app. Resource lookups and runOnUIThread go through the
 * WishApplication singleton and its main handler, so they need the application to be created
 * first. The time helpers share one formatter and turn stored timestamps into "yyyy-MM-dd
 * HH:mm:ss" text, and isAllowRollBack compares that text field by field. The rest check running
 * processes, convert dp to pixels and write bitmaps to storage.
 */
package com.lormetra.utils;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import com.lormetra.app.WishApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class CommonUtil {

	private static final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

	public CommonUtil() {
		super();
	}

	public static void runOnUIThread(Runnable r) {
		// Posting to the main handler means the runnable runs later on the UI thread, even when
		// the caller is already on it.
		WishApplication.mainHandler.post(r);
	}

	public static String getString(int id) {
		return WishApplication.getApplication().getResources().getString(id);
	}

	public static String[] getStringArray(int id) {
		return WishApplication.getApplication().getResources().getStringArray(id);
	}

	public static Drawable getDrawable(int id) {
		return WishApplication.getApplication().getResources().getDrawable(id);
	}

	public static int getColor(int id) {
		return WishApplication.getApplication().getResources().getColor(id);
	}

	/**
	 * A single formatter is shared by every caller of getCurrentTime, so its pattern has to be
	 * applied again before each use.
	 */
	@SuppressLint("SimpleDateFormat")
	private static SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat();

	/**
	 * 返回当前的时间 例 2004-03-10 12:00:00
	 * 
	 * @return
	 */
	public static String getCurrentTime() {
		mSimpleDateFormat.applyPattern(DATE_TIME_FORMAT);
		return mSimpleDateFormat.format(System.currentTimeMillis());
	}

	/**
	 * 将缺的格式化日期时间转换为字符串
	 * 
	 * @param strDate
	 *            long型值
	 * @param dataformat
	 *            格式化类型
	 * @return 返回字符串的日期时间
	 */
	public static String convertTimeToDate(String strDate, String dataformat) {
		// A null input is turned into an empty string so the contains checks below cannot throw.
		if (strDate == null) {
			strDate = "";
		}

		// Input with no '-' or ':' is treated as epoch milliseconds and formatted, so
		// "1078891200000" becomes a date string. Input that already looks formatted, such as
		// "2004-03-10 12:00:00", is returned unchanged whatever dataformat asks for.
		if (!strDate.contains("-") && !strDate.contains(":")) {
			strDate = DateUtils.getFormatDateTime(new Date(StringUtils.toLong(strDate)), dataformat);
		}

		return strDate;
	}

	/**
	 * 两分钟内判断是否可撤回消息
	 * 
	 * @param strDate
	 * @return
	 */
	public static boolean isAllowRollBack(String strDate) {
		// The substring offsets below assume both strings follow the "yyyy-MM-dd HH:mm:ss" layout:
		// year 0-4, month 5-7, day 8-10, hour 11-13, minute 14-16.
		String date = CommonUtil.convertTimeToDate(strDate, DATE_TIME_FORMAT);
		String dateNow = getCurrentTime();
		int year = Integer.parseInt(date.substring(0, 4));
		int yearNow = Integer.parseInt(dateNow.substring(0, 4));
		int month = Integer.parseInt(date.substring(5, 7));
		int monthNow = Integer.parseInt(dateNow.substring(5, 7));
		int day = Integer.parseInt(date.substring(8, 10));
		int dayNow = Integer.parseInt(dateNow.substring(8, 10));
		int hour = Integer.parseInt(date.substring(11, 13));
		int hourNow = Integer.parseInt(dateNow.substring(11, 13));
		int minute = Integer.parseInt(date.substring(14, 16));
		int minuteNow = Integer.parseInt(dateNow.substring(14, 16));

		boolean res = false;
		// Year, month, day and hour must match, and the minutes may differ by less than 2. A
		// message sent at 12:00 is allowed at 12:01, but one sent at 12:59 is refused at 13:00
		// because the hour changed.
		if (year == yearNow && month == monthNow && day == dayNow && hour == hourNow && minuteNow - minute < 2) {
			res = true;
		}
		return res;
	}

	/**
	 * 判断本应用的进程是否正在运行.
	 */
	public static boolean isRunningProcess(Context context) {
		ActivityManager actManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningAppProcessInfo> runningAppProcesses = actManager.getRunningAppProcesses();
		for (RunningAppProcessInfo runningAppProcessInfo : runningAppProcesses) {
			// The process is found by comparing each running process name with this app's package
			// name.
			if (runningAppProcessInfo.processName.equals(context.getPackageName()))
				return true;
		}
		return false;
	}

	/* 判断某个进程是否正在运行 */
	public static boolean isProcessRunning(Context mContext, String processName) {
		boolean isRunning = false;
		ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningAppProcessInfo> lists = am.getRunningAppProcesses();
		for (RunningAppProcessInfo info : lists) {
			if (info.processName.equals(processName)) {
				isRunning = true;
				break;
			}
		}
		return isRunning;
	}

	public static int getDimens(int id) {
		return WishApplication.getApplication().getResources().getDimensionPixelSize(id);
	}
	
	/**
	 * @param dp
	 * @return int
	 */
	public static int dp2px(int dp, Context mContext) {
		float density = mContext.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5 +
		// 0.5 = 5.
		return (int) (dp * density + 0.5f);
	}

	/**
	 * 保存图片到SD卡根目录
	 * 
	 * @param bitmap
	 */
	public static void savePic(Context context, Bitmap bitmap) {
		try {
			// The file goes in the external storage root and is named after the current time in
			// milliseconds.
			File file = new File(Environment.getExternalStorageDirectory() + "/" + System.currentTimeMillis() + ".png");
			FileOutputStream fileOutputStream = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
			fileOutputStream.close();

			// An ACTION_MEDIA_SCANNER_SCAN_FILE broadcast on the new file prompts the media scanner
			// to pick it up (ACTION_MEDIA_MOUNTED is for the system alone).
			Intent intent = new Intent();
			// 指定intent的action
			intent.setAction(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			// 设置intent的data
			intent.setData(Uri.fromFile(file));
			System.out.println("uri : " + Uri.fromFile(Environment.getExternalStorageDirectory()).toString());
			// 发送广播
			context.sendBroadcast(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * @category 写预览图
	 */
	public static void writeImage(File previewTempFile, View v) {
		try {
			// The bitmap takes the view's current size, so the view must already be laid out. A
			// zero width or height makes createBitmap throw, and the outer catch absorbs that.
			Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			v.draw(canvas);

			// Any existing file is deleted and created again before the new image is written into
			// it.
			if (previewTempFile.exists()) {
				previewTempFile.delete();
			}

			try {
				previewTempFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}

			FileOutputStream out = new FileOutputStream(previewTempFile);
			// PNG is lossless, so the quality value of 90 has no effect on the output.
			bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 通知图片管理器刷新数据
	 * @param context
	 */
	public static void noticePicShow(Context context){
		// Sends a media-scan broadcast for the storage root but writes no file.
		Intent intent = new Intent();
		// 指定intent的action
		intent.setAction(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		// 设置intent的data
		intent.setData(Uri.fromFile(Environment.getExternalStorageDirectory()));
		// 发送广播
		context.sendBroadcast(intent);
	}
}
