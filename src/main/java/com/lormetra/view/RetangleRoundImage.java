/*
 * A RoundImageView that clips to a rounded rectangle covering the whole view. The corner radius is
 * in pixels, and the default 0 gives square corners.
 */
package com.lormetra.view;

import android.content.Context;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

/**
 * 圆角矩形图片。
 */
public class RetangleRoundImage extends RoundImageView {
	private int radius;

	public RetangleRoundImage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 圆角半径，像素 */
	public void setRadius(int radius) {
		this.radius = radius;
		// invalidate makes the next onDraw rebuild the clip path with the new radius.
		invalidate();
	}

	@Override
	protected void buildClipPath(int w, int h) {
		clipPath.addRoundRect(new RectF(0, 0, w, h), radius, radius, Path.Direction.CW);
	}
}
