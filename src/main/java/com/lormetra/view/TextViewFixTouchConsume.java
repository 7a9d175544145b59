/*
 * A TextView that works with LocalLinkMovementMethod so that a ClickableSpan can be tapped while
 * touches elsewhere go to the parent. onTouchEvent clears linkHit, lets super hand the event to
 * the movement method, and returns the flag, which the method sets only when a span was under the
 * touch. Without LocalLinkMovementMethod as the movement method, the flag is never set.
 */
package com.lormetra.view;

import android.content.Context;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.Touch;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * 文字里的 ClickableSpan 可以点击，点在其它地方时不消费触摸，让列表行照常响应点击。
 */
public class TextViewFixTouchConsume extends TextView {
	/**
	 * Written by LocalLinkMovementMethod during super.onTouchEvent and read right after it
	 * returns.
	 */
	boolean linkHit;

	public TextViewFixTouchConsume(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		linkHit = false;
		super.onTouchEvent(event);
		return linkHit;
	}

	// setMovementMethod 会让 TextView 可获取焦点，列表因此不再处理行点击；这里对外声明不可聚焦
	@Override
	public boolean hasFocusable() {
		return false;
	}

	@Override
	public boolean hasExplicitFocusable() {
		// The same rule as hasFocusable, for the explicit-focus check.
		return false;
	}

	public static class LocalLinkMovementMethod extends LinkMovementMethod {
		private static LocalLinkMovementMethod sInstance;

		public static LocalLinkMovementMethod getInstance() {
			// One shared instance, created on the first request.
			if (sInstance == null) sInstance = new LocalLinkMovementMethod();
			return sInstance;
		}

		@Override
		public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
			int action = event.getAction();
			if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_DOWN) {
				// Other actions such as MOVE go only to Touch, for scrolling, with no span
				// handling.
				return Touch.onTouchEvent(widget, buffer, event);
			}
			// The touch point is converted to layout coordinates by removing the padding and
			// adding the scroll offset.
			int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
			int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
			Layout layout = widget.getLayout();
			int line = layout.getLineForVertical(y);
			int off = layout.getOffsetForHorizontal(line, x);
			ClickableSpan[] links = buffer.getSpans(off, off, ClickableSpan.class);
			if (links.length == 0) {
				// Clearing the selection removes any highlight from an earlier press, and
				// returning false lets the parent handle the touch.
				Selection.removeSelection(buffer);
				Touch.onTouchEvent(widget, buffer, event);
				return false;
			}
			if (action == MotionEvent.ACTION_UP) {
				// The click fires on UP; DOWN only highlights the span's text as a selection.
				links[0].onClick(widget);
			} else {
				Selection.setSelection(buffer, buffer.getSpanStart(links[0]), buffer.getSpanEnd(links[0]));
			}
			if (widget instanceof TextViewFixTouchConsume) {
				((TextViewFixTouchConsume) widget).linkHit = true;
			}
			return true;
		}
	}
}
