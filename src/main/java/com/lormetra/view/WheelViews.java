/*
 * A WheelView subclass whose only override, notifyChanged, passes each listener this wheel with
 * the old and new indices, just as the parent does.
 */
package com.lormetra.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 滚轮选择控件，行为同 WheelView，变化时以 WheelViews 身份通知监听。
 */
public class WheelViews extends WheelView {

	public WheelViews(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void notifyChanged(int oldValue, int newValue) {
		for (OnWheelChangedListener l : changingListeners) l.onChanged(this, oldValue, newValue);
	}
}
