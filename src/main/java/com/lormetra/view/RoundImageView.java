/*
 * An ImageView that draws its content clipped to a path rebuilt on every onDraw. The default path
 * is a centred circle whose diameter is the shorter side, and subclasses replace the shape by
 * overriding buildClipPath.
 */
package com.lormetra.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形图片（头像）。
 */
public class RoundImageView extends ImageView {
	protected final Path clipPath = new Path();

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 裁剪区域：以短边为直径的圆 */
	protected void buildClipPath(int w, int h) {
		clipPath.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Path.add* appends, so without reset each frame would add one more shape to the path.
		clipPath.reset();
		buildClipPath(getWidth(), getHeight());
		int save = canvas.save();
		canvas.clipPath(clipPath);
		super.onDraw(canvas);
		// Restoring the saved state keeps the clip from affecting anything drawn after this view.
		canvas.restoreToCount(save);
	}
}
