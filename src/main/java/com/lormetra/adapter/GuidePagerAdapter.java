/*
 * Pager adapter over pre-built views. Each page object is the view itself; it is added to the
 * container when created and removed when destroyed.
 */
package com.lormetra.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 引导页：每页一个View
 */
public class GuidePagerAdapter<T extends View> extends PagerAdapter {

	private List<T> list;

	public GuidePagerAdapter(List<T> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The identity check works because instantiateItem returns the view as the page key.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		T view = list.get(position);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Removal lets the same view be added again later, since a view can have only one parent.
		container.removeView((View) object);
	}
}
