/*
 * A vertical index strip that draws 27 labels, A to Z and "#", each in an equal slice of the
 * view's height. A touch maps its y position to a slice, highlights that slice, and notifies the
 * listener only when the slice changes. Up or cancel clears the highlight without a callback.
 */
package com.lormetra.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 通讯录右侧的字母索引条 A-Z、#，按住或滑动时回调当前字母。
 */
public class SideBar extends View {
	private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
			"N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * -1 means no letter is pressed.
	 */
	private int choose = -1;
	private OnTouchingLetterChangedListener listener;

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
	}

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener l) {
		listener = l;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float itemHeight = getHeight() / (float) LETTERS.length;
		for (int i = 0; i < LETTERS.length; i++) {
			paint.setColor(i == choose ? 0xFF7FA787 : 0xFF666666);
			// Each label is centred in its slice: subtracting half of (descent + ascent), which is
			// negative, moves the baseline down by half the glyph height.
			canvas.drawText(LETTERS[i], getWidth() / 2f, itemHeight * i + itemHeight / 2 - (paint.descent() + paint.ascent()) / 2, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			choose = -1;
		} else {
			// Example: with height 540, each slice is 20 px, and y = 250 gives 250 / 540 * 27 =
			// 12.5, truncated to 12, which is "M". The clamp covers fingers dragged above or below
			// the view.
			int index = (int) (event.getY() / getHeight() * LETTERS.length);
			index = Math.max(0, Math.min(LETTERS.length - 1, index));
			if (index != choose) {
				choose = index;
				if (listener != null) listener.onTouchingLetterChanged(LETTERS[index]);
			}
		}
		invalidate();
		// Returning true keeps the MOVE and UP events of the gesture coming to this view.
		return true;
	}
}
