/*
 * Shows the wishes filed under one label, with a header of counts and three tabs that switch the
 * list to completed wishes, waiting wishes or the user's own wishes. The first request fetches a
 * page of the label's wishes together with a WishInfo summary. That summary supplies both the
 * header numbers and the id strings that each tab later sends to a second endpoint. The count and
 * typeWish fields decide which endpoint and which page the pull-to-refresh and load-more callbacks
 * request. Both response handlers write into the same wishes list the adapter displays, and
 * tapping a row opens the detail screen for a result that may remove or update that row.
 */
package com.lormetra.controller.find;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.lormetra.Constant.NotifyCenter;
import com.lormetra.R;
import com.lormetra.adapter.LabelAdapter;
import com.lormetra.config.WishsConfig;
import com.lormetra.controller.base.BaseActivity;
import com.lormetra.controller.user.LoginActivity;
import com.lormetra.controller.wish.WishDetailActivity;
import com.lormetra.http.HttpClient;
import com.lormetra.http.HttpListener;
import com.lormetra.http.ResponseResult;
import com.lormetra.model.TWishes;
import com.lormetra.model.WishInfo;
import com.lormetra.utils.AppManager;
import com.lormetra.utils.JSONUtils;
import com.lormetra.utils.StringUtils;
import com.lormetra.view.CustomListView;
import com.lormetra.view.ToastHelper;
import com.lormetra.view.XListVIew.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class LabelsActivity extends BaseActivity implements
		XListView.IXListViewListener, View.OnClickListener {
	private TextView tv_complete_wishes;
	private TextView tv_uncomplete_wishes;
	private TextView tv_mine_wishes;
	/**
	 * Backing list handed to the adapter by reference; the response handlers clear it for page 1,
	 * append to it for later pages, then call notifyDataSetChanged.
	 */
	private List<TWishes> wishes;
	public CustomListView listview_label;
	/**
	 * Current page number, starting at 1; refresh and tab switches reset it, and load-more
	 * increments it before requesting, e.g. going from 1 to 2 appends page 2 below the rows
	 * already shown.
	 */
	public int count;
	private LabelAdapter adapter;
	private String userId;
	private String labelId;
	private String labelName;
	/**
	 * onRefresh and onLoadMore route on this value: 1 sends labelId to the label endpoint, and any
	 * other value sends typeWishIds to the id endpoint.
	 */
	private int typeWish;// 1标签墙的 2三种状态的
	private TextView tv_total_wishes;
	private static final int WISHDETAIL = 1007;
	/**
	 * List position of the last tapped row, kept so onActivityResult can find it; rows sit one
	 * position after their index in wishes, so position 3 means wishes.get(2).
	 */
	int positionClick = 0;
	private FrameLayout fl_null;
	/**
	 * Id string of the active tab, copied from wishInfo and sent unchanged as the wishIds
	 * parameter.
	 */
	private String typeWishIds;
	private int type;
    public final static int GOTOBLACKLIST = 10090;
	/**
	 * Summary from the latest successful label response; it stays null until the first one
	 * arrives, which onClick checks before switching tabs.
	 */
	private WishInfo wishInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_labels);
		initView();
		initData();
		// Start on page 1 of the label list; typeWish 1 routes later refresh and load-more calls
		// back to the label endpoint.
		count = 1;
		typeWish = 1;
		requestLabelWishes(labelId, count);
	}

	private void fillViewData(WishInfo wishInfo) {
		// The header is refreshed only by label responses, so it keeps the label totals while a
		// tab list is shown.
		tv_total_wishes.setText("此标签下共有愿望" + wishInfo.getAllWishCount() + "条");
		tv_complete_wishes.setText("已经实现 " + wishInfo.getCompleteWishes());
		tv_uncomplete_wishes
				.setText("等待实现 " + wishInfo.getWaitCompleteWishes());
		tv_mine_wishes.setText("我的愿望 " + wishInfo.getMyWishes());
	}

	private void initView() {
		fl_null = (FrameLayout) findViewById(R.id.fl_null);
		fl_null.setVisibility(View.GONE);
		tv_mine_wishes = (TextView) findViewById(R.id.tv_mine_wishes);
		tv_uncomplete_wishes = (TextView) findViewById(R.id.tv_uncomplete_wishes);
		tv_complete_wishes = (TextView) findViewById(R.id.tv_complete_wishes);
		tv_total_wishes = (TextView) findViewById(R.id.tv_total_wishes);
		listview_label = (CustomListView) findViewById(R.id.listview_label);
		tv_complete_wishes.setOnClickListener(this);
		tv_uncomplete_wishes.setOnClickListener(this);
		tv_mine_wishes.setOnClickListener(this);
		listview_label.setPullLoadEnable(true);// 上拉加载
		listview_label.setPullRefreshEnable(true);// 下拉刷新
		listview_label.setXListViewListener(this);
		wishes = new ArrayList<TWishes>();
		adapter = new LabelAdapter(wishes, LabelsActivity.this);
		listview_label.setAdapter(adapter);
		listview_label.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				positionClick = position;
				Intent intent = new Intent(activity, WishDetailActivity.class);
				Bundle bundle = new Bundle();
				// List positions and wishes indices differ by one; tapping position 1 opens
				// wishes.get(0).
				TWishes wish = wishes.get(position - 1);
				bundle.putSerializable("wishDetail", wish);
				bundle.putString("type", "1");
				intent.putExtras(bundle);
				startActivityForResult(intent, WISHDETAIL);
			}
		});
	}

	private void initData() {
		labelName = getIntent().getStringExtra("labelName");
		labelId = getIntent().getStringExtra("labelId");
		userId = getIntent().getStringExtra("loginUserid");
		// The title shows the label name wrapped in # marks.
		showNav(true, "#" + labelName + "#");
	}

	// 请求该标签下的愿望
	private void requestLabelWishes(final String labelId, final int count) {
		RequestParams params = new RequestParams();
		params.put("labelId", labelId);
		// A user who is not logged in still sends loginUserId, with an empty value.
		if (!NotifyCenter.isLogin) {
			params.put("loginUserId", "");
		} else {
			params.put("loginUserId", WishsConfig.getUser().getUserId());
		}
		params.put("page", count);
		HttpClient.post("http://wishapi.example/v2X/wish/getWishListByLabel", params, activity,
				new HttpListener<ResponseResult>() {

					@Override
					public void handMessage(ResponseResult obj) {
						if (obj != null) {
							if ("0".equals(obj.getCode())) {
								try {
									List<TWishes> pageWishes = null;
									// Uses the page number captured for this request, not the
									// field, so only a page-1 response clears the list and any
									// other page appends.
									if (count == 1) {
										wishes.clear();
									}
									// A missing wishInfo or wishList key throws JSONException,
									// caught below, so the header, the visibility and the adapter
									// are not updated for that response.
									wishInfo = JSONUtils.jsonObjectToBean(
											WishInfo.class, obj.getResult()
													.getJSONObject("wishInfo"));
									pageWishes = JSONUtils
											.jsonArrayToListBean(TWishes.class,
													obj.getResult()
															.getJSONArray(
																	"wishList"));
									for (TWishes wish : pageWishes) {
										// Each wish gets its image URL list built from its
										// enclosure string before it is added.
										wish.setImageUrl(StringUtils
												.getList(wish.getEnclosure()));
										wishes.add(wish);
									}
									// 修改列表头
									fillViewData(wishInfo);

									// An empty page after earlier rows means the end was reached;
									// e.g. page 3 returning nothing with rows already loaded shows
									// the no-more toast, while count stays at 3.
									if (wishes.size() > 0
											&& pageWishes.size() == 0) {
										ToastHelper.shortShow(activity,
												getString(R.string.has_no_more));
									}
									// An empty list swaps in the empty-state frame in place of the
									// list.
									if (wishes.size() == 0) {
										fl_null.setVisibility(View.VISIBLE);
										listview_label.setVisibility(View.GONE);
									} else {
										listview_label
												.setVisibility(View.VISIBLE);
										fl_null.setVisibility(View.GONE);
									}
									adapter.notifyDataSetChanged();
								} catch (JSONException e) {
									e.printStackTrace();
								}
							} else {
								ToastHelper.shortShow(activity, obj.getMsg());
							}
						}
					}
				});
	}

	@Override
	public void onRefresh() {
		// Pulling down restarts at page 1 of whichever list typeWish selects.
		count = 1;
		if (typeWish == 1) {
			requestLabelWishes(labelId, count);
		} else {
			requestTypeWishes(typeWishIds, count);
		}
		// onLoad runs right after the request is sent, not in the callback, so the pull indicators
		// close before the response arrives.
		onLoad();
	}

	@Override
	protected void onResume() {
		// Reloads page 1 each time the screen comes back, including right after onCreate's own
		// first request and after returning from the detail screen.
		onRefresh();
		super.onResume();
	}

	@Override
	public void onLoadMore() {
		// The page number advances before the request, so repeated pulls past the end keep raising
		// count.
		count++;
		if (typeWish == 1) {
			requestLabelWishes(labelId, count);
		} else {
			requestTypeWishes(typeWishIds, count);
		}
		onLoad();
	}

	private void onLoad() {
		listview_label.stopRefresh();
		listview_label.stopLoadMore();
		listview_label.setRefreshTime("刚刚");
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only RESULT_OK results are handled; updates use positionClick from the last tap, minus
		// one for the position offset.
		if (resultCode == activity.RESULT_OK) {

			switch (requestCode) {
			case WISHDETAIL:
				// The global flags are reset here so that a later result does not apply them
				// again.
				if (NotifyCenter.isPingBi) {// 屏蔽
					NotifyCenter.isPingBi = false;
					// Removes the row the user opened; e.g. positionClick 3 removes wishes index
					// 2.
					wishes.remove(positionClick - 1);
					adapter.notifyDataSetChanged();
				}
				if (NotifyCenter.isZanOrPing) {// 点赞或评论
					NotifyCenter.isZanOrPing = false;
					// Copies the comment count, the praise count and the praise state from the
					// returned wish onto the row; onResume runs after this and reloads page 1.
					TWishes wish = (TWishes) data
							.getSerializableExtra("wishDetail");
					wishes.get(positionClick - 1).setCommentCount(
							wish.getCommentCount());
					wishes.get(positionClick - 1).setPraiseCount(
							wish.getPraiseCount());
					wishes.get(positionClick - 1).setIsMakePraise(
							wish.getIsMakePraise());
				}
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		// 列表头的数字和各类愿望的 id 来自第一次请求，回来之前（或失败后）点选项卡不做什么
		if (wishInfo == null) {
			return;
		}
		switch (v.getId()) {
		// The completed and waiting tabs reset to page 1 and switch routing to the id endpoint.
		case R.id.tv_complete_wishes:
			count = 1;
			typeWish = 2;
			// 已实现的愿望
			typeWishIds = wishInfo.getCompleteWishIds();
			break;
		case R.id.tv_uncomplete_wishes:
			count = 1;
			typeWish = 2;
//			等待实现的愿望
			typeWishIds = wishInfo.getWaitCompleteWishIds();
			break;
		case R.id.tv_mine_wishes:
			// Without a login, the mine tab registers this activity with AppManager, opens the
			// login screen and shows the empty frame, leaving typeWish and typeWishIds unchanged.
			if (!NotifyCenter.isLogin) {
				AppManager.getAppManager().addActivity(activity);
				Intent intent = new Intent(activity, LoginActivity.class);
				startActivity(intent);
				fl_null.setVisibility(View.VISIBLE);
				return;
			}
//			我的愿望
			count = 1;
			typeWish = 2;
			typeWishIds = wishInfo.getMyWishIds();
			break;

		default:
			break;
		}
		// An empty id string shows the empty frame without sending a request; otherwise page 1 of
		// that tab is fetched.
		if (StringUtils.isEmpty(typeWishIds)) {
			fl_null.setVisibility(View.VISIBLE);
			listview_label.setVisibility(View.GONE);
		} else {
			listview_label.setVisibility(View.VISIBLE);
			fl_null.setVisibility(View.GONE);
			requestTypeWishes(typeWishIds, count);
		}

	}

	// 请求已实现的愿望，未实现的愿望和我的愿望
	private void requestTypeWishes(String wishesIds, final int count) {

		RequestParams params = new RequestParams();
		params.put("wishIds", wishesIds);
		// Login is judged here by whether WishsConfig.getUser() is non-null, while the label
		// request checks NotifyCenter.isLogin.
		if (WishsConfig.getUser() != null) {
			params.put("loginUserId", WishsConfig.getUser().getUserId());
		} else {
			params.put("loginUserId", "");
		}
		params.put("page", count);
		HttpClient.post("http://wishapi.example/v2X/wish/getWishByIds", params, activity,
				new HttpListener<ResponseResult>() {

					@Override
					public void handMessage(ResponseResult obj) {
						if (obj != null) {
							if ("0".equals(obj.getCode())) {
								try {
									// Same page-1 clear and append rule as the label handler, but
									// wishInfo and the header are left untouched.
									if (count == 1) {
										wishes.clear();
									}
									List<TWishes> pageWishes = JSONUtils
											.jsonArrayToListBean(TWishes.class,
													obj.getResult()
															.getJSONArray(
																	"wishList"));
									for (TWishes wish : pageWishes) {
										wish.setImageUrl(StringUtils
												.getList(wish.getEnclosure()));
										wish.setCreateDate(wish.getCreateDate());
										wishes.add(wish);
									}
									if (wishes.size() > 0
											&& pageWishes.size() == 0) {
										ToastHelper.shortShow(activity,
												getString(R.string.has_no_more));
									}
									if (wishes.size() == 0) {
										fl_null.setVisibility(View.VISIBLE);
										listview_label.setVisibility(View.GONE);
									} else {
										fl_null.setVisibility(View.GONE);
										listview_label
												.setVisibility(View.VISIBLE);
									}
									adapter.notifyDataSetChanged();
								} catch (JSONException e) {
									e.printStackTrace();
								}
							} else {
								ToastHelper.shortShow(activity, obj.getMsg());
							}
						}
					}
				});
	}

}
