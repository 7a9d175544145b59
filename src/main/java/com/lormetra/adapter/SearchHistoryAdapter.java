/*
 * Shows the content of each search history entry as a single text row.
 */
package com.lormetra.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lormetra.R;
import com.lormetra.controller.base.BaseActivity;
import com.lormetra.model.TSearchHistory;

import java.util.List;

/**
 * 发现页搜索历史
 */
public class SearchHistoryAdapter extends CustomBaseAdapter<TSearchHistory> {

	public SearchHistoryAdapter(List<TSearchHistory> list, BaseActivity activity) {
		super(activity, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A row is inflated only when none is recycled. The text is reset on every call so a
		// reused row shows the current entry.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_core_search_history, parent, false);
		}
		((TextView) convertView.findViewById(R.id.core_tv_history_content))
				.setText(list.get(position).getContent());
		return convertView;
	}
}
