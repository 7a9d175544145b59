/*
 * A FrameLayout whose first child is placed against the right edge and whose last child slides
 * over it through translationX. The slide is clamped between minus the first child's width and 0.
 * track() runs one gesture for both interception and onTouchEvent. Once movement passes touchSlop
 * and is more horizontal than vertical, it claims the gesture and drags; on release it opens if
 * more than half is revealed and closes otherwise. A tap while open closes the layout. A tap while
 * closed goes to normal clicking or, for a non-clickable layout, to a clickable ancestor or the
 * enclosing AdapterView's item click.
 */
package com.lormetra.view.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.FrameLayout;

/**
 * 左滑显示底层视图（如删除按钮）的布局：第一个子视图是底层，靠右摆放；最后一个子视图是表层，随手指左右移动。
 */
public class SwipeLayout extends FrameLayout {
	private final int touchSlop;
	private float downX, downY, startOffset;
	private float offset; // 表层的水平偏移，0 关闭，-底层宽度 打开
	private boolean dragging;

	public SwipeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	private View getBottomView() {
		return getChildAt(0);
	}

	private View getSurfaceView() {
		return getChildAt(getChildCount() - 1);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		View bottomView = getBottomView();
		if (getChildCount() > 1) { // 底层贴右边
			int w = bottomView.getMeasuredWidth();
			// right − left is the layout's own width. For example, a width of 400 and a bottom
			// view 120px wide place it from 280 to 400.
			bottomView.layout(right - left - w, 0, right - left, bottom - top);
		}
	}

	public boolean isOpen() {
		return offset != 0;
	}

	public void open() {
		setOffset(-getBottomView().getWidth(), true);
	}

	public void close() {
		setOffset(0, true);
	}

	private void setOffset(float value, boolean animate) {
		if (getChildCount() < 2) return;
		// Clamps to [−bottom width, 0]: with a 120px bottom view, −150 becomes −120 and 20 becomes
		// 0.
		offset = Math.max(-getBottomView().getWidth(), Math.min(0, value));
		View surface = getSurfaceView();
		// Cancels a running open or close animation so it does not overwrite a direct drag
		// position.
		surface.animate().cancel();
		if (animate) {
			surface.animate().translationX(offset).setDuration(200).start();
		} else {
			surface.setTranslationX(offset);
		}
	}

	/** 处理横向拖动；返回这次事件是否属于拖动 */
	private boolean track(MotionEvent ev) {
		// dx is only read for MOVE and UP, after DOWN has stored downX.
		float dx = ev.getX() - downX;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			startOffset = offset;
			dragging = false;
			return false;
		case MotionEvent.ACTION_MOVE:
			// Once dragging starts, the parent is told not to intercept, so a scrolling list does
			// not take the sideways drag.
			if (!dragging && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
				dragging = true;
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			if (dragging) setOffset(startOffset + dx, false);
			return dragging;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (!dragging) return false;
			dragging = false;
			// Opens past half: with a 120px bottom view, −70 opens and −50 closes.
			if (offset < -getBottomView().getWidth() / 2f) open(); else close();
			return true;
		}
		return dragging;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean drag = track(ev);
		// 打开时按在表层上：拦下来，用于关闭
		return drag || (ev.getActionMasked() == MotionEvent.ACTION_DOWN && isOpen() && ev.getX() < getWidth() + offset);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Used to detect the first event that turns into a drag, so the pressed state is cancelled
		// once.
		boolean was = dragging;
		if (track(ev)) {
			if (!was && isClickable()) { // 开始拖动，取消按下状态
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(cancel);
				cancel.recycle();
			}
			return true;
		}
		// While open, non-drag events are consumed and UP closes the layout, so the row does not
		// click.
		if (isOpen()) {
			if (ev.getActionMasked() == MotionEvent.ACTION_UP) close();
			return true;
		}
		if (isClickable()) return super.onTouchEvent(ev);
		if (ev.getActionMasked() == MotionEvent.ACTION_UP) performItemClick();
		return true;
	}

	/** 点一下：交给可点击的上层视图，或当作点击列表的这一行 */
	private void performItemClick() {
		View row = this;
		ViewParent p = getParent();
		// Walks up to the enclosing AdapterView, stopping early at the first clickable ancestor.
		// row ends as the child directly under the AdapterView.
		while (p instanceof View && !(p instanceof AdapterView)) {
			row = (View) p;
			if (row.isClickable()) {
				row.performClick();
				return;
			}
			p = p.getParent();
		}
		if (p instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) p;
			int position = list.getPositionForView(row);
			// Views that are not part of the list's data give INVALID_POSITION and produce no
			// click.
			if (position != AdapterView.INVALID_POSITION) {
				list.performItemClick(row, position, list.getItemIdAtPosition(position));
			}
		}
	}
}
