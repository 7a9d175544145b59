/*
 * An XListView subclass that only adds the constructor used when the view is inflated from layout
 * XML.
 */
package com.lormetra.view;

import android.content.Context;
import android.util.AttributeSet;

import com.lormetra.view.XListVIew.XListView;

/**
 * 布局里用的下拉刷新列表（带一个头部）。
 */
public class CustomListView extends XListView {

	public CustomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
