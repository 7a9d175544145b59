/*
 * A list that adds a second pull gesture on top of XListView's header refresh. When the list is at
 * its top and the finger moves down, the whole view shifts down by half the drag, showing what
 * lies behind it. Releasing with at least eggHeight of shift on the user's own wish opens
 * WishDetailActivity's egg dialog, and the view then animates back to zero. Events the pull does
 * not consume go on to XListView.
 */
package com.lormetra.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.lormetra.controller.wish.WishDetailActivity;
import com.lormetra.view.XListVIew.XListView;

/**
 * 愿望详情列表：在顶部下拉时整个列表下移，露出后面的彩蛋区（ll_bg_pull / tv_top_show）；
 * 愿望主人拉过一定距离松手，弹出彩蛋输入框。
 */
public class WishDetailListView extends XListView {
	/** 是否是自己的愿望 */
	public boolean isMine;

	private final int eggHeight;
	private float downY = -1;
	private boolean pulling;

	public WishDetailListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 80dp, which is 160px at density 2. Because the shift is half the drag, that needs 320px
		// of finger travel.
		eggHeight = (int) (80 * getResources().getDisplayMetrics().density);
		if (getBackground() == null) setBackgroundColor(0xFFF5F5F5); // 不透明，彩蛋区只在下拉时露出
	}

	private boolean atTop() {
		View first = getChildAt(0);
		// The list is at its top when position 0 is first and its top edge is not above the
		// padding. An empty list counts as at the top.
		return getFirstVisiblePosition() == 0 && (first == null || first.getTop() >= getPaddingTop());
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (downY < 0) downY = ev.getRawY();
			float dy = ev.getRawY() - downY;
			if (pulling || (dy > 0 && atTop())) {
				if (!pulling) downY = ev.getRawY(); // 从这里开始计算下拉距离
				// The pull stays active while any shift remains, even if the finger moves back up,
				// until the shift returns to zero.
				pulling = dy > 0 || getTranslationY() > 0;
				setTranslationY(Math.max(0, ev.getRawY() - downY) / 2);
				if (pulling) return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			downY = -1;
			if (pulling) {
				pulling = false;
				if (isMine && ev.getActionMasked() == MotionEvent.ACTION_UP && getTranslationY() >= eggHeight) {
					WishDetailActivity.showWishEggDialog();
				}
				animate().translationY(0).setDuration(200).start();
				// 下拉已消费了这次触摸，不让列表把它当成点击
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(cancel);
				cancel.recycle();
				return true;
			}
			break;
		}
		return super.onTouchEvent(ev);
	}
}
