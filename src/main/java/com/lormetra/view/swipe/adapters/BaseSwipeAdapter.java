/*
 * A BaseAdapter whose final getView ignores convertView. On every call it asks generateView for a
 * new row and then binds it with fillValues, so subclasses can shape only those two steps.
 */
package com.lormetra.view.swipe.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * 行内含 SwipeLayout 的列表适配器。每次 getView 都新建一行，再填充数据（行里的删除按钮按填充时记下的位置动作）。
 */
public abstract class BaseSwipeAdapter extends BaseAdapter {

	/** 行布局里 SwipeLayout 的 id */
	public abstract int getSwipeLayoutResourceId(int position);

	public abstract View generateView(int position, ViewGroup parent);

	public abstract void fillValues(int position, View convertView);

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View v = generateView(position, parent);
		fillValues(position, v);
		return v;
	}
}
