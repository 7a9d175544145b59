/*
 * Draws each hot label row as its image and its name, reusing rows through a ViewHolder kept in
 * the view tag.
 */
package com.lormetra.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lormetra.R;
import com.lormetra.controller.base.BaseActivity;
import com.lormetra.model.HotLabels;
import com.lormetra.utils.ImageLoaderHelper;

import java.util.List;

/**
 * 热门标签：标签图片和 #标签名#
 */
public class HotLabelsAdapter extends CustomBaseAdapter<HotLabels> {

	public HotLabelsAdapter(List<HotLabels> list, BaseActivity activity) {
		super(activity, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// On first use of a row, inflate it and cache the two child views in the tag. Reused rows
		// skip the findViewById lookups.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_core_hot_labels, parent, false);
			holder.iv_label = (ImageView) convertView.findViewById(R.id.core_iv_hot_label);
			holder.tv_name = (TextView) convertView.findViewById(R.id.core_tv_hot_label_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		HotLabels label = list.get(position);
		ImageLoaderHelper.displayNetWishImage(holder.iv_label, label.getLabelUrl());
		// The name is wrapped in hash marks; for example, abc becomes #abc#.
		holder.tv_name.setText("#" + label.getLabelName() + "#");
		return convertView;
	}

	private class ViewHolder {
		ImageView iv_label;
		TextView tv_name;
	}
}
