/*
 * Shows the content of each past wish search, using the same row layout as the other history list.
 */
package com.lormetra.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lormetra.R;
import com.lormetra.controller.base.BaseActivity;
import com.lormetra.model.TSearchWishes;

import java.util.List;

/**
 * 搜索愿望的历史
 */
public class SearchWishHistoryAdapter extends CustomBaseAdapter<TSearchWishes> {

	public SearchWishHistoryAdapter(List<TSearchWishes> list, BaseActivity activity) {
		super(activity, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflate only when nothing is recycled; the content text is always overwritten for the
		// current position.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_core_search_history, parent, false);
		}
		((TextView) convertView.findViewById(R.id.core_tv_history_content))
				.setText(list.get(position).getContent());
		return convertView;
	}
}
