/*
 * Wraps the message text in a SpannableString with no spans added, so it is shown exactly as
 * received.
 */
package com.lormetra.adapter.EaseUI;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;

/**
 * 消息文字转 Spannable (表情按原文字显示)。
 */
public class EaseSmileUtils {
    public static Spannable getSmiledText(Context context, CharSequence text) {
        return new SpannableString(text);
    }
}
