/*
 * A ListView with a header row at position 0, whose inner height follows downward drags, and a
 * footer text row that loads more. While the first position is visible, onTouchEvent grows the
 * header by dy/1.8. A release past refreshHeight holds the header at that height, sets refreshing
 * and calls onRefresh until stopRefresh collapses it. Loading more starts from a footer click or
 * when scrolling stops with the last row visible, guarded by loadEnable and loading until
 * stopLoadMore. The view registers itself as the scroll listener and forwards calls to the
 * caller's listener.
 */
package com.lormetra.view.XListVIew;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lormetra.config.WishsConfig;

import java.util.List;
import java.util.Random;

/**
 * 下拉刷新、上拉加载更多的 ListView。头部占列表的第 0 项，调用者的位置要减去它。
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {
	private static final float OFFSET_RATIO = 1.8f; // 下拉阻尼

	private final LinearLayout headerContent;
	private final TextView headerHint, headerTime, footerHint;
	/**
	 * 60dp: the header height past which a release starts a refresh, and the height the header is
	 * held at while refreshing.
	 */
	private final int refreshHeight;
	/**
	 * −1 means no gesture in progress; onTouchEvent fills it in if the first event it sees is not
	 * a DOWN.
	 */
	private float lastY = -1;
	private OnScrollListener userScrollListener;
	private IXListViewListener listener;
	/**
	 * Pull refresh is on by default and load-more is off, so the footer stays hidden until
	 * setPullLoadEnable(true).
	 */
	private boolean refreshEnable = true, loadEnable, refreshing, loading, footerAdded;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		refreshHeight = (int) (60 * density);
		// 头部：外层 LinearLayout 包住可变高度的内容
		headerHint = newText(context, 15, "#666666");
		headerTime = newText(context, 12, "#999999");
		headerContent = new LinearLayout(context);
		headerContent.setOrientation(LinearLayout.VERTICAL);
		headerContent.setGravity(Gravity.CENTER);
		headerContent.addView(headerHint);
		headerContent.addView(headerTime);
		LinearLayout header = new LinearLayout(context);
		// The inner content starts at height 0. The outer layout stays in the list, so position 0
		// is the header even while it is collapsed.
		header.addView(headerContent, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));
		addHeaderView(header, null, false);
		// 底部：点击加载更多
		footerHint = newText(context, 15, "#666666");
		footerHint.setPadding(0, (int) (14 * density), 0, (int) (14 * density));
		footerHint.setVisibility(View.GONE);
		footerHint.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		setFooterText();
		// Goes to super, because this class's own setOnScrollListener only stores the caller's
		// listener.
		super.setOnScrollListener(this);
	}

	private static TextView newText(Context context, int sp, String color) {
		TextView tv = new TextView(context);
		tv.setTextSize(sp);
		tv.setTextColor(Color.parseColor(color));
		tv.setGravity(Gravity.CENTER);
		tv.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		return tv;
	}

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (!footerAdded) { // 底部放在所有行之后
			footerAdded = true;
			LinearLayout footer = new LinearLayout(getContext());
			footer.addView(footerHint);
			addFooterView(footer, null, false);
		}
		super.setAdapter(adapter);
	}

	public void setXListViewListener(IXListViewListener l) {
		listener = l;
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		userScrollListener = l;
	}

	public void setPullRefreshEnable(boolean enable) {
		refreshEnable = enable;
		// INVISIBLE keeps the header's space. Touch handling also checks refreshEnable, so a
		// disabled header does not grow.
		headerContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
	}

	public void setPullLoadEnable(boolean enable) {
		loadEnable = enable;
		footerHint.setVisibility(enable ? View.VISIBLE : View.GONE);
		// Disabling clears a pending load, so the footer shows its idle text when it is enabled
		// again.
		if (!enable) loading = false;
		setFooterText();
	}

	public void setRefreshTime(String time) {
		headerTime.setText(time);
	}

	public void stopRefresh() {
		// Collapses only while refreshing, so a second call does nothing.
		if (refreshing) {
			refreshing = false;
			setHeaderHeight(0);
		}
	}

	public void stopLoadMore() {
		loading = false;
		setFooterText();
	}

	private void setFooterText() {
		footerHint.setText(loading ? "正在加载..." : "查看更多");
	}

	private int getHeaderHeight() {
		return headerContent.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		// Negative heights clamp to 0. The hint is the refresh text while refreshing; otherwise it
		// says release once past refreshHeight and pull below it.
		headerContent.getLayoutParams().height = Math.max(0, height);
		headerHint.setText(refreshing ? refreshText() : height > refreshHeight ? "松开刷新" : "下拉刷新");
		headerContent.requestLayout();
	}

	/** 刷新时显示一条保存的下拉刷新文案 */
	private static String refreshText() {
		List<String> texts = WishsConfig.getStringArray();
		// Picks one of the saved strings at random, or falls back to a fixed text when none are
		// saved.
		return texts.isEmpty() ? "正在刷新..." : texts.get(new Random().nextInt(texts.size()));
	}

	private void startLoadMore() {
		// Guards against starting a load while one is running or while load-more is off.
		if (!loadEnable || loading) return;
		loading = true;
		setFooterText();
		if (listener != null) listener.onLoadMore();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (lastY == -1) lastY = ev.getRawY();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			// The header grows only at the top of the list, and only when it is already open or
			// the finger moves down. A 90px drag adds 90/1.8 = 50px. setSelection(0) keeps the
			// list scrolled to the header as it grows.
			if (refreshEnable && !refreshing && getFirstVisiblePosition() == 0 && (getHeaderHeight() > 0 || dy > 0)) {
				setHeaderHeight((int) (getHeaderHeight() + dy / OFFSET_RATIO));
				setSelection(0);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			lastY = -1;
			// At density 2 the threshold is 120px. A 130px header starts a refresh and is held at
			// 120; a 100px header collapses to 0.
			if (refreshEnable && !refreshing && getHeaderHeight() > 0) {
				if (getHeaderHeight() > refreshHeight) {
					refreshing = true;
					setHeaderHeight(refreshHeight);
					if (listener != null) listener.onRefresh();
				} else {
					setHeaderHeight(0);
				}
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 停在底部时加载更多
		if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) startLoadMore();
		// getCount includes the header and footer, so the last position is the footer row.
		if (userScrollListener != null) userScrollListener.onScrollStateChanged(view, scrollState);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (userScrollListener != null) userScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
	}
}
