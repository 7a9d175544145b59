package com.lormetra.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择控件（视图项，数据来自 WheelViewAdapter），滚动行为同 WheelView，另可监听点击。
 */
public class WheelViews extends WheelView {
	private WheelViewAdapter viewAdapter;
	private final LinearLayout itemsParent; // 作为项视图的 parent（不显示）
	private final List<OnWheelClickedListener> clickingListeners = new ArrayList<OnWheelClickedListener>();
	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			dataChanged();
		}
	};

	public WheelViews(Context context, AttributeSet attrs) {
		super(context, attrs);
		itemsParent = new LinearLayout(context);
	}

	public void setViewAdapter(WheelViewAdapter adapter) {
		if (viewAdapter != null) viewAdapter.unregisterDataSetObserver(observer);
		viewAdapter = adapter;
		if (adapter != null) adapter.registerDataSetObserver(observer);
		observer.onChanged();
	}

	public void addClickingListener(OnWheelClickedListener listener) {
		clickingListeners.add(listener);
	}

	@Override
	protected int getItemsCount() {
		return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
	}

	@Override
	protected void notifyChanged(int oldValue, int newValue) {
		for (OnWheelChangedListener l : changingListeners) l.onChanged(this, oldValue, newValue);
	}

	@Override
	protected void notifyScrolling(boolean started) {
		for (OnWheelScrollListener l : scrollingListeners) {
			if (started) l.onScrollingStarted(this); else l.onScrollingFinished(this);
		}
	}

	@Override
	protected void onItemClicked(int index) {
		for (OnWheelClickedListener l : clickingListeners) l.onItemClicked(this, index);
	}

	@Override
	protected void drawItem(Canvas canvas, int index, float top, boolean selected) {
		View item = viewAdapter.getItem(index, null, itemsParent);
		if (item == null) return;
		item.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY));
		item.layout(0, 0, getWidth(), itemHeight);
		int save = canvas.save();
		canvas.translate(0, top);
		item.draw(canvas);
		canvas.restoreToCount(save);
	}
}
