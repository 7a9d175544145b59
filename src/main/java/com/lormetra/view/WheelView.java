/*
 * Draws a vertical wheel of adapter strings around the current index plus a fractional pixel
 * offset, and moves that offset from touch gestures and Scroller animations. Touch events go to a
 * GestureDetector: drags call doScroll directly, while flings start the Scroller. computeScroll
 * then feeds each Scroller step into doScroll, using lastScrollY to turn absolute positions into
 * deltas. doScroll is the only place where the offset rolls over into a new currentItem and fires
 * listeners through changeCurrent. When a touch or an animation ends, justify animates the
 * leftover offset back to zero; non-cyclic wheels stop at both ends.
 */
package com.lormetra.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择控件（文字项，数据来自 WheelAdapter）。上下拖动或快速滑动选择，松手后对齐到最近的一项。
 */
public class WheelView extends View {
	/**
	 * Sets the measured height to five rows. onDraw draws 5/2+1 = 3 rows on each side of the
	 * centre, one more than fits, so a partly scrolled row still shows at the edges.
	 */
	private static final int VISIBLE_ITEMS = 5;

	private WheelAdapter adapter;
	private int currentItem;
	private boolean cyclic;
	private float offset; // 内容相对当前项的偏移，正值表示向后面的项滚动
	/**
	 * Row height is 2.2 times the text size in pixels. For example, 17sp at density 2 gives 34px
	 * text and (int) 74.8 = 74px rows.
	 */
	protected final int itemHeight;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Scroller scroller;
	private final GestureDetector gestureDetector;
	/**
	 * The last Scroller Y already handed to doScroll. It is reset to 0 before each fling or snap,
	 * because both start their scroll at y = 0.
	 */
	private int lastScrollY;
	protected final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 17, getResources().getDisplayMetrics()));
		itemHeight = (int) (paint.getTextSize() * 2.2f);
		scroller = new Scroller(context);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			// Stops a running fling or snap as soon as the finger lands, so the new drag continues
			// from the current offset.
			@Override
			public boolean onDown(MotionEvent e) {
				scroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// distanceY is the previous Y minus the current Y. Dragging the finger up
				// therefore gives a positive delta, which moves toward later items, matching the
				// sign of offset.
				doScroll(distanceY);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// The velocity is negated for the same sign rule: an upward fling (negative
				// velocityY) makes the Scroller's Y grow, and so does the offset.
				lastScrollY = 0;
				scroller.fling(0, 0, 0, (int) -velocityY, 0, 0, -0x7FFFFFF, 0x7FFFFFF);
				invalidate();
				return true;
			}
		});
		gestureDetector.setIsLongpressEnabled(false); // 慢慢拖动时不要被当成长按而停止滚动
	}

	/**
	 * dataChanged pulls the current index back inside the new item count.
	 */
	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		dataChanged();
	}

	/** 数据变了：当前项超出新的个数时取最后一项 */
	protected void dataChanged() {
		int count = getItemsCount();
		// With an empty adapter the index is left as it is. Otherwise an index past the end moves
		// to the last item: current 7 with a new count of 5 becomes 4, which resets the offset and
		// notifies listeners.
		if (currentItem >= count && count > 0) setCurrentItem(count - 1);
		invalidate();
	}

	public WheelAdapter getAdapter() {
		return adapter;
	}

	protected int getItemsCount() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/** 选中某项：循环时超出范围的下标绕回，否则取边界 */
	public void setCurrentItem(int index) {
		int count = getItemsCount();
		if (count == 0) return;
		// Cyclic example with count 5: index -1 gives (-1 % 5 + 5) % 5 = 4. Non-cyclic: -1 clamps
		// to 0 and 9 clamps to 4. Zeroing the offset lands the wheel exactly on the row.
		index = cyclic ? (index % count + count) % count : Math.max(0, Math.min(count - 1, index));
		offset = 0;
		changeCurrent(index);
		invalidate();
	}

	private void changeCurrent(int index) {
		// Listeners hear only real changes; the old value is captured before currentItem is
		// overwritten.
		if (index == currentItem) return;
		int old = currentItem;
		currentItem = index;
		notifyChanged(old, index);
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	protected void notifyChanged(int oldValue, int newValue) {
		for (OnWheelChangedListener l : changingListeners) l.onChanged(this, oldValue, newValue);
	}

	/** 滚动 delta 像素，跨过半项即换当前项 */
	private void doScroll(float delta) {
		int count = getItemsCount();
		if (count == 0) return;
		offset += delta;
		// Rounding switches the item once the offset passes half a row. With 74px rows, an offset
		// of 40 gives steps = 1 and leaves an offset of 40 − 74 = −34, so the text stays at the
		// same pixel.
		int steps = Math.round(offset / itemHeight);
		if (steps != 0) {
			offset -= steps * itemHeight;
			int index = currentItem + steps;
			if (cyclic) {
				index = (index % count + count) % count;
			} else if (index < 0 || index >= count) {
				index = Math.max(0, Math.min(count - 1, index));
				offset = 0;
			}
			changeCurrent(index);
		}
		// At either end of a non-cyclic wheel, scrolling further out is cancelled and any fling is
		// stopped.
		if (!cyclic && ((currentItem == 0 && offset < 0) || (currentItem == count - 1 && offset > 0))) {
			offset = 0; // 到头了
			scroller.forceFinished(true);
		}
		invalidate();
	}

	/** 对齐到当前项 */
	private void justify() {
		// An offset under 1px is zeroed at once. Otherwise a 200ms scroll runs from 0 to −offset
		// (offset 30 scrolls to −30), and computeScroll's deltas cancel it inside doScroll.
		if (Math.abs(offset) < 1) {
			offset = 0;
			invalidate();
		} else {
			lastScrollY = 0;
			scroller.startScroll(0, 0, 0, Math.round(-offset), 200);
			invalidate();
		}
	}

	@Override
	public void computeScroll() {
		// Each Scroller step becomes a delta from lastScrollY. When a fling ends, justify snaps to
		// a row. When a snap ends, the offset left is under 1px because startScroll rounded it, so
		// the next justify only zeroes it.
		if (!scroller.computeScrollOffset()) return;
		int y = scroller.getCurrY();
		doScroll(y - lastScrollY);
		lastScrollY = y;
		if (scroller.isFinished()) justify(); else postInvalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// An empty wheel swallows touches without moving.
		if (getItemsCount() == 0) return true;
		// Keeps a scrolling parent from taking over this wheel's vertical drags for the rest of
		// the gesture.
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) getParent().requestDisallowInterceptTouchEvent(true);
		gestureDetector.onTouchEvent(event);
		int action = event.getActionMasked();
		// Snaps on release only when no fling was started by this event. If a fling is running,
		// computeScroll snaps when it finishes.
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && scroller.isFinished()) justify();
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// By default the view is as wide as five digits in the current paint and five rows tall.
		// resolveSize lets exact or at-most specs override these values.
		setMeasuredDimension(resolveSize((int) paint.measureText("00000"), widthMeasureSpec),
				resolveSize(itemHeight * VISIBLE_ITEMS, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int count = getItemsCount();
		if (count == 0) return;
		float center = getHeight() / 2f;
		// Row i's top is center − itemHeight/2 + i·itemHeight − offset. For example, a height of
		// 370 with 74px rows puts row 0 at a top of 148 when the offset is 0. Non-cyclic rows
		// outside the data are skipped.
		int half = VISIBLE_ITEMS / 2 + 1;
		for (int i = -half; i <= half; i++) {
			int index = currentItem + i;
			if (cyclic) index = (index % count + count) % count;
			else if (index < 0 || index >= count) continue;
			drawItem(canvas, index, center - itemHeight / 2f + i * itemHeight - offset, i == 0);
		}
		// 中间选中框
		paint.setColor(0xFFDDDDDD);
		// The two lines bracket the middle row, the selected one.
		canvas.drawLine(0, center - itemHeight / 2f, getWidth(), center - itemHeight / 2f, paint);
		canvas.drawLine(0, center + itemHeight / 2f, getWidth(), center + itemHeight / 2f, paint);
	}

	/** 画一项，top 为这一项的顶部 */
	protected void drawItem(Canvas canvas, int index, float top, boolean selected) {
		// onDraw calls this only when the count is non-zero, and with this class's getItemsCount
		// that requires an adapter.
		String text = adapter.getItem(index);
		if (text == null) return;
		paint.setColor(selected ? 0xFF333333 : 0xFFAAAAAA);
		// Centres the text vertically in the row. ascent is negative, so subtracting half of
		// (descent + ascent) moves the baseline down from the row's middle.
		canvas.drawText(text, getWidth() / 2f, top + itemHeight / 2f - (paint.descent() + paint.ascent()) / 2, paint);
	}
}
