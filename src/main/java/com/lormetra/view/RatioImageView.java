/*
 * An ImageView that lets the parent measure the width, then sets the height to width times RATIO;
 * with RATIO 1, a width of 300 gives a 300x300 square.
 */
package com.lormetra.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 按宽度定高的图片（宽高比 1:1），用于九宫格图片。
 */
public class RatioImageView extends ImageView {
	private static final float RATIO = 1f; // 高 / 宽

	public RatioImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = getMeasuredWidth();
		// The height from the parent's measure spec is ignored.
		setMeasuredDimension(width, (int) (width * RATIO));
	}
}
