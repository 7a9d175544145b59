/*
 * Shows a paged list of hot tags with pull-to-refresh and load-more. The page number in count
 * drives getData: page 1 replaces the list and later pages append to it. Tapping a row opens
 * LabelsActivity for that tag.
 */
package com.lormetra.controller.find;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.loopj.android.http.RequestParams;
import com.lormetra.Constant.NotifyCenter;
import com.lormetra.R;
import com.lormetra.adapter.HotLabelsAdapter;
import com.lormetra.config.WishsConfig;
import com.lormetra.controller.base.BaseActivity;
import com.lormetra.http.HttpClient;
import com.lormetra.http.HttpListener;
import com.lormetra.http.ResponseResult;
import com.lormetra.model.HotLabels;
import com.lormetra.utils.JSONUtils;
import com.lormetra.view.CustomListView;
import com.lormetra.view.ToastHelper;
import com.lormetra.view.XListVIew.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * 热门标签
 */
public class HotLabelsActivity extends BaseActivity implements
		XListView.IXListViewListener {

	private CustomListView lv_hot_label;
	private List<HotLabels> datas;
	private HotLabelsAdapter adapter;
	/**
	 * Current page number, reset to 1 on refresh and increased by one on each load-more.
	 */
	public int count;
	private LinearLayout ll_footer;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hot_labels);
		showNav(true, "热门标签");

		lv_hot_label = (CustomListView) findViewById(R.id.lv_hot_label);
		lv_hot_label.setPullLoadEnable(true);
		lv_hot_label.setPullRefreshEnable(true);
		lv_hot_label.setXListViewListener(this);

		datas = new ArrayList<HotLabels>();
		adapter = new HotLabelsAdapter(datas, activity);
		lv_hot_label.setAdapter(adapter);
		count = 1;
		getData(count);

		lv_hot_label.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(activity,
						LabelsActivity.class);
				// Positions are shifted by one against datas, so position 1 maps to datas.get(0).
				intent.putExtra("labelName", datas.get(position-1)
						.getLabelName());
				intent.putExtra("labelId", datas.get(position-1)
						.getLabelId());
				startActivity(intent);
			}
		});

	}

	/**
	 * Sends the page number with the login user id, which is empty for guests. The callback reads
	 * this page parameter rather than the field, so it knows which page it answers.
	 */
	private void getData(int count) {
		RequestParams params = new RequestParams();
		if (NotifyCenter.isLogin) {
			params.put("loginUserId", WishsConfig.getUser().getUserId());
		} else {
			params.put("loginUserId", "");
		}
		params.put("page", count);
		HttpClient.post("https://wishapp.example/v2X/label/getAllHotLabel", params, activity,
				new HttpListener<ResponseResult>() {

					@Override
					public void handMessage(ResponseResult obj) {
						if (obj != null) {
							if ("0".equals(obj.getCode())) {
								try {
									// Only a page-1 response replaces the list; any other page
									// appends to it.
									if(count == 1){
										datas.clear();
									}
									List<HotLabels> list = JSONUtils
											.jsonArrayToListBean(HotLabels.class,
													obj.getResult()
															.getJSONArray("labelList"));
									datas.addAll(list);
									adapter.notifyDataSetChanged();
								} catch (JSONException e) {
									e.printStackTrace();
								}
							} else {
								// On a non-zero code the list is left unchanged and the server
								// message is shown.
								ToastHelper.shortShow(activity, obj.getMsg());
							}
						}

					}
				});
	}

	@Override
	public void onRefresh() {
		count = 1;
		getData(count);
		// The indicators are stopped as soon as getData returns, not when its response is handled.
		onLoad();
	}

	@Override
	public void onLoadMore() {
		// The counter goes up before the request, so page 1 is followed by page 2, and so on.
		count++;
		getData(count);
		onLoad();
	}

	/**
	 * Stops both pull indicators and sets the refresh-time label to the fixed text "刚刚".
	 */
	private void onLoad() {

		lv_hot_label.stopRefresh();
		lv_hot_label.stopLoadMore();
		lv_hot_label.setRefreshTime("刚刚");
	}
}
