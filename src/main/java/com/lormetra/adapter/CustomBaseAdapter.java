/*
 * Base for the list adapters below. It keeps the caller's list by reference, so callers edit that
 * list and then call notifyDataSetChanged. A null list counts as zero rows.
 */
package com.lormetra.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 列表适配器基类：持有调用者的list，调用者修改后notify
 */
public abstract class CustomBaseAdapter<T> extends BaseAdapter {

	protected Context mContext;
	protected List<T> list;
	protected LayoutInflater mInflater;

	public CustomBaseAdapter(Context context, List<T> list) {
		this.mContext = context;
		this.list = list;
		this.mInflater = LayoutInflater.from(context);
	}

	public List<T> getDataList() {
		return list;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public T getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are positions, so an item's id shifts when items before it are inserted or
		// removed.
		return position;
	}
}
