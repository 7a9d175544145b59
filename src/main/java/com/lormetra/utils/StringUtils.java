/*
 * Offers string checks (blank, phone, emoji), a weighted character count, comma-list splitting and
 * lenient long parsing. Two methods colour the leading "#...#" part of a TextView's text and make
 * it open an activity on tap. Both go through setLeadingSpan, which places the span, and start,
 * which adds NEW_TASK when the context is not an Activity.
 */
package com.lormetra.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.lormetra.controller.wish.LabelsWishesActivity;
import com.lormetra.controller.wish.OtherWishActivity;

import java.util.ArrayList;

public class StringUtils {

	/** 标签、被回复人的颜色 */
	private static final int LINK_COLOR = 0xFF26575C;

	/** null 或只有空白 */
	public static boolean isEmpty(String s) {
		return s == null || s.trim().length() == 0;
	}

	public static boolean isNotEmpty(String s) {
		return !isEmpty(s);
	}

	/** 11 位手机号 */
	public static boolean isPhone(String s) {
		// The pattern is a 1, then a digit from 3 to 9, then nine more digits, 11 in total:
		// "19000000000" passes and "12000000000" fails.
		return s != null && s.matches("^1[3-9]\\d{9}$");
	}

	public static boolean isContainsEmoji(String s) {
		if (s == null) {
			return false;
		}
		// The loop steps by code point, so a character outside the BMP is tested as one value and
		// not as two surrogates. 0x200D is the zero-width joiner and 0xFE0F is variation
		// selector-16.
		for (int i = 0; i < s.length(); ) {
			int cp = s.codePointAt(i);
			if ((cp >= 0x1F000 && cp <= 0x1FAFF) || (cp >= 0x2600 && cp <= 0x27BF) || (cp >= 0x2300 && cp <= 0x23FF)
					|| (cp >= 0x2B00 && cp <= 0x2BFF) || cp == 0x200D || cp == 0xFE0F) {
				return true;
			}
			i += Character.charCount(cp);
		}
		return false;
	}

	/** 字数：ASCII 字符算 1，其他（如汉字）算 2 */
	public static int getWordCount(String s) {
		int count = 0;
		// s must not be null. The count is per UTF-16 char, so "ab中" gives 1 + 1 + 2 = 4, and a
		// character outside the BMP (two chars, each >= 128) gives 4.
		for (int i = 0; i < s.length(); i++) {
			count += s.charAt(i) < 128 ? 1 : 2;
		}
		return count;
	}

	/** 逗号分隔的图片地址 -> 列表（空串得到空列表） */
	public static ArrayList<String> getList(String urls) {
		ArrayList<String> list = new ArrayList<String>();
		if (isEmpty(urls)) {
			return list;
		}
		// split drops trailing empty pieces, blank pieces are skipped, and the rest are trimmed:
		// "a.jpg, ,b.jpg" gives [a.jpg, b.jpg].
		for (String url : urls.split(",")) {
			if (isNotEmpty(url)) {
				list.add(url.trim());
			}
		}
		return list;
	}

	public static long toLong(String s) {
		try {
			// null, non-digit text and values that overflow long all return 0, the same as a real
			// "0".
			return Long.parseLong(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * "#标签#内容"：标签部分着色；type "1" 时可点击，打开该用户在这个标签下的心愿（LabelsWishesActivity），
	 * 其他 type 只着色。
	 */
	public static void setLabelText(String text, TextView tv, final Context context, final String labelName,
			final String labelId, final String userId, String type) {
		// The span is null, so the label is only coloured, when type is not "1" or labelId is
		// blank.
		setLeadingSpan(text, tv, !"1".equals(type) || isEmpty(labelId) ? null : new LinkSpan() {
			@Override
			public void onClick(View widget) {
				Intent intent = new Intent(context, LabelsWishesActivity.class);
				intent.putExtra("labelName", labelName);
				intent.putExtra("labelId", labelId);
				intent.putExtra("loginUserid", userId);
				start(context, intent);
			}
		});
	}

	/** "#昵称#内容"：昵称部分可点击，打开该用户的主页（OtherWishActivity） */
	public static void setBeCommentUserText(String text, final String userId, TextView tv, final Context context) {
		setLeadingSpan(text, tv, new LinkSpan() {
			@Override
			public void onClick(View widget) {
				Intent intent = new Intent(context, OtherWishActivity.class);
				intent.putExtra("otherUserId", userId);
				start(context, intent);
			}
		});
	}

	/**
	 * Every link span draws in LINK_COLOR without an underline, replacing the default link style.
	 */
	private static abstract class LinkSpan extends ClickableSpan {
		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setColor(LINK_COLOR);
			ds.setUnderlineText(false);
		}
	}

	/** 给开头的 "#...#" 加上 span（null 时只着色），其余为普通文字 */
	private static void setLeadingSpan(String text, TextView tv, ClickableSpan span) {
		// end is the index just past the second '#': for "#旅行#去海边", indexOf('#', 1) is 3 and end
		// is 4, which covers "#旅行#". With no closing '#', indexOf gives -1, end is 0, and no span
		// is set. text must not be null.
		int end = text.startsWith("#") ? text.indexOf('#', 1) + 1 : 0;
		SpannableString ss = new SpannableString(text);
		if (end > 0) {
			ss.setSpan(span != null ? span : new ForegroundColorSpan(LINK_COLOR), 0, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		tv.setText(ss);
		// A ClickableSpan receives taps only through a movement method. A movement method already
		// set on the view, such as LocalLinkMovementMethod, is kept.
		if (span != null && tv.getMovementMethod() == null) {
			tv.setMovementMethod(LinkMovementMethod.getInstance());
		}
	}

	private static void start(Context context, Intent intent) {
		// Starting an activity from a context that is not an Activity needs
		// FLAG_ACTIVITY_NEW_TASK.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
}
