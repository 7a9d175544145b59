/*
 * An EditText that shows a clear icon in its right compound-drawable slot while it has focus and
 * non-empty text, and empties the text when a touch ends over that icon. Visibility is recomputed
 * on every focus change and text change. The touch test only fires while the slot holds a
 * drawable.
 */
package com.lormetra.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * 带清除按钮的输入框：有内容且获得焦点时右侧显示清除图标，点它清空内容。
 */
public class ClearEditText extends EditText {
	private Drawable clearDrawable;

	public ClearEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Index 2 is the right drawable, so a drawableRight from XML becomes the clear icon.
		// Otherwise a system icon is used, sized to 1.2 times the text size (40 px text gives
		// 48x48), because setCompoundDrawables needs the bounds set.
		clearDrawable = getCompoundDrawables()[2];
		if (clearDrawable == null) {
			clearDrawable = context.getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
			int size = (int) (getTextSize() * 1.2f);
			clearDrawable.setBounds(0, 0, size, size);
		}
		// The icon starts hidden. setClearIconVisible keeps the left, top and bottom drawables.
		setClearIconVisible(false);
	}

	private void setClearIconVisible(boolean visible) {
		Drawable[] d = getCompoundDrawables();
		setCompoundDrawables(d[0], d[1], visible ? clearDrawable : null, d[3]);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
				&& event.getX() > getWidth() - getPaddingRight() - clearDrawable.getBounds().width()) {
			setText("");
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		setClearIconVisible(focused && length() > 0);
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		if (clearDrawable != null) setClearIconVisible(hasFocus() && text.length() > 0); // 构造中回调时为 null
	}
}
