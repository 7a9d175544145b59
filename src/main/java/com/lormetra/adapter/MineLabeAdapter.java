/*
 * Draws each tag row as its wrapped name and usage count, reusing rows through a ViewHolder kept
 * in the view tag.
 */
package com.lormetra.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lormetra.R;
import com.lormetra.controller.base.BaseActivity;
import com.lormetra.model.TagBean;
import com.lormetra.utils.StringUtils;

import java.util.List;

/**
 * 我的(他的)标签组：#标签名# 和愿望数
 */
public class MineLabeAdapter extends CustomBaseAdapter<TagBean> {

	public MineLabeAdapter(List<TagBean> list, BaseActivity activity) {
		super(activity, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflate and cache child views only when no recycled row is given.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_core_mine_label, parent, false);
			holder.tv_name = (TextView) convertView.findViewById(R.id.core_tv_label_name);
			holder.tv_count = (TextView) convertView.findViewById(R.id.core_tv_label_count);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		TagBean bean = list.get(position);
		holder.tv_name.setText("#" + bean.getLabelName() + "#");
		// If StringUtils.isEmpty judges the usage count empty, the count is left blank. Otherwise
		// the suffix is appended; for example, 12 becomes 12条愿望.
		holder.tv_count.setText(StringUtils.isEmpty(bean.getUsageCount()) ? ""
				: bean.getUsageCount() + "条愿望");
		return convertView;
	}

	private class ViewHolder {
		TextView tv_name;
		TextView tv_count;
	}
}
