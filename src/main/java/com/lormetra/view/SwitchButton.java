/*
 * A CompoundButton that paints its own rounded track and round thumb instead of a background. It
 * relies on CompoundButton's click handling to toggle the checked state, and asks for 50x30 dp by
 * default.
 */
package com.lormetra.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * 开关按钮：点击切换选中状态，画一条圆角轨道和一个圆形滑块。
 */
public class SwitchButton extends CompoundButton {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
		setBackgroundDrawable(null);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		// resolveSize keeps the wanted size unless the spec is EXACTLY or a smaller AT_MOST; at
		// density 2, the wanted size is 100x60 px.
		setMeasuredDimension(resolveSize((int) (50 * density), widthMeasureSpec),
				resolveSize((int) (30 * density), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float h = getHeight(), w = getWidth(), r = h / 2;
		rect.set(0, 0, w, h);
		paint.setColor(isChecked() ? 0xFF7FA787 : 0xFFDDDDDD); // 轨道
		canvas.drawRoundRect(rect, r, r, paint);
		paint.setColor(0xFFFFFFFF); // 滑块
		// The thumb's centre sits r from the left or right end, and its radius is 2 dp smaller so
		// a ring of track shows: with h = 60 and density 2, r is 30 and the thumb radius is 26.
		canvas.drawCircle(isChecked() ? w - r : r, r, r - 2 * getResources().getDisplayMetrics().density, paint);
	}
}
