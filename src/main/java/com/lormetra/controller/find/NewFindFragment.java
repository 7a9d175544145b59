/*
 * Builds a discovery screen: one pull-to-refresh list that shows one of four wish feeds (hot,
 * newest, friends' activity, random), each with its own list and adapter, above a swipeable
 * carousel of hot labels. onCreateView calls initView first, because every response handler writes
 * into the lists, adapters and views it creates; it then requests the first page of each feed and
 * the labels. Tab clicks swap the list's adapter and queryType and save or restore each tab's
 * scroll position. The fields count, queryType, wishes and type are shared by all requests and
 * callbacks. Results from the detail screen come back through onActivityResult and patch the item
 * at positionClick - 3 in the current tab's list.
 */
package com.lormetra.controller.find;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.lormetra.Constant.NotifyCenter;
import com.lormetra.R;
import com.lormetra.adapter.GalleryPagerAdapter;
import com.lormetra.adapter.NewFindAdapter;
import com.lormetra.config.WishsConfig;
import com.lormetra.controller.base.BaseFragment;
import com.lormetra.controller.wish.WishDetailActivity;
import com.lormetra.controller.wish.WishLineDetailActivity;
import com.lormetra.http.HttpClient;
import com.lormetra.http.HttpListener;
import com.lormetra.http.ResponseResult;
import com.lormetra.model.HotLabels;
import com.lormetra.model.TWishes;
import com.lormetra.utils.ActivityUtils;
import com.lormetra.utils.JSONUtils;
import com.lormetra.utils.StringUtils;
import com.lormetra.view.ClearEditText;
import com.lormetra.view.CustomListView;
import com.lormetra.view.ToastHelper;
import com.lormetra.view.XListVIew.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * 发现
 */
public class NewFindFragment extends BaseFragment implements View.OnClickListener, XListView.IXListViewListener,ViewPager.OnPageChangeListener{

	/**
	 * Click and result handling treat list positions 0 to 2 as header rows, so wish index =
	 * position - 3.
	 */
	public CustomListView listview_find;
	private TextView hot_wish, newest_wish, firends_dy, random_show;
	private LinearLayout ll_header, ll_find_header;
	private View footer, headerPart;

	/**
	 * Single page counter shared by every tab; tab clicks, refresh and resume reset it to 1, and
	 * load-more increments it.
	 */
	public int count = 1;
	/**
	 * 1：热门心愿 2：最新心愿 3：好友动态 4：随便看看
	 */
	private String queryType = "2";
	/**
	 * Raw list position of the last clicked wish; onActivityResult subtracts 3 from it to index
	 * whichever tab list queryType names when the result arrives.
	 */
	int positionClick = 0;

	private NewFindAdapter hotAdapter;
	private NewFindAdapter newAdapter;
	private NewFindAdapter randomAdapter;
	private NewFindAdapter focusAdapter;
	private ClearEditText et_search;
	private ViewPager vpGallery;
	/**
	 * In the transformer, offsets beyond ±0.4 are replaced by ±0.3, so e.g. an offset of -0.6
	 * scales by 1 - 0.3 = 0.7, the same scale used for pages fully off screen.
	 */
	private static final float CLAMP_THRESHOLD = 0.4f;
	/**
	 * Backing list handed to galleryPagerAdapter; getHotLabels clears and refills this same
	 * instance rather than replacing it.
	 */
	private List<HotLabels> hotLabelses = new ArrayList<HotLabels>();
	private LinearLayout flGalleryContainer;
	private GalleryPagerAdapter galleryPagerAdapter;

	/**
	 * Scratch list reused by every response handler: cleared, filled with the parsed wishes, then
	 * appended to the target tab list.
	 */
	private ArrayList<TWishes> wishes;
	/**
	 * First visible position saved when leaving the hot tab and used to restore its scroll when it
	 * is selected again; the three fields below do the same for their tabs.
	 */
	private int hotWishPosition = 0;
	private int newWishPosition = 0;
	private int focusWishPosition = 0;

	private int randomWishPosition = 0;
	/**
	 * Latest first visible item reported by the scroll listener; onClick reads it to decide isTop
	 * and whether to restore a saved position.
	 */
	private int firstPosition = 0;

	/**
	 * Each tab list is the same instance given to its adapter, so in-place changes followed by
	 * notifyDataSetChanged show up without re-setting the adapter. An empty tab gets one blank
	 * TWishes whose empty wishId marks it as a placeholder.
	 */
	ArrayList<TWishes> hotWishes = new ArrayList<TWishes>();
	ArrayList<TWishes> newWishes = new ArrayList<TWishes>();
	ArrayList<TWishes> focusWishes = new ArrayList<TWishes>();
	ArrayList<TWishes> ranWishes = new ArrayList<TWishes>();

	private ArrayList<String> imageViews;
	private boolean isTop = false;//刷新之后在listview中所处的位置
	private boolean isUpdate = false;//刷新后是否在listview中处于顶端
	public String type;
	// 关注的用户是否有发布的心愿
	private String hasFocusMembers = "1";

	/**
	 * Request code for the detail screen; onActivityResult acts only on this code with RESULT_OK.
	 */
	private static final int WISHDETAIL = 1006;// 心愿详情

	@SuppressWarnings("deprecation")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// initView must run before any request below, because the response callbacks touch the
		// list view and adapters it creates.
		View view = inflater.inflate(R.layout.fragment_find, container, false);

		initView(view);
		count = 1;

		// queryType starts as "2", so this fetches page 1 of the newest feed, which is the adapter
		// initView attaches.
		getData(count, queryType);
		// 查询好友动态
		if (NotifyCenter.isLogin) {
			requestWishDynamicList(false);
		}
		// 获取热门心愿
		getData(count, "1");
		// 查询随便看看
		getData(count, "4");
		// 获取热门标签
		getHotLabels();


		// Maps a tapped row to the current tab's list: position 3 is index 0, position 5 is index
		// 2. Taps on a placeholder (empty wishId) do nothing.
		listview_find.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								// 前三项是列表头部，不对应心愿
								if (position < 3) {
									return;
								}
								positionClick = position;
								if ("1".equals(queryType)) {
									// The hot tab only checks element 0, since a placeholder is
									// only ever added when the list is otherwise empty.
									if (StringUtils.isEmpty(hotWishes.get(0).getWishId())) {
									} else {
										Intent intent = new Intent(activity, WishDetailActivity.class);
										Bundle bundle = new Bundle();
										TWishes tWishes = hotWishes.get(position -3);
										intent.putExtra("isHot",true);
										bundle.putSerializable("wishDetail", tWishes);
										bundle.putString("type", "2");
										intent.putExtras(bundle);
										startActivityForResult(intent, WISHDETAIL);
									}

								} else {
									// Stays null only if queryType is outside "2" to "4"; the
									// branches in this class set queryType only to "1" to "4".
									TWishes tWishes = null;
									if ("2".equals(queryType)) {
										tWishes = newWishes.get(position -3);
									} else if ("3".equals(queryType)) {
										tWishes = focusWishes.get(position -3);
									} else if ("4".equals(queryType)) {
										tWishes = ranWishes.get(position -3);
									}
									if (StringUtils.isEmpty(tWishes.getWishId())) {
									} else {
										// Friends entries that carry a parent wish id open the
										// line detail with startActivity, so no result comes back
										// for them; every other wish opens with
										// startActivityForResult so onActivityResult can update or
										// remove it.
										if (!StringUtils.isEmpty(tWishes.getpWishId()) && "3".equals(queryType)) {
											Intent intent = new Intent(activity, WishLineDetailActivity.class);
											intent.putExtra("wishId", tWishes.getWishId());
											intent.putExtra("isFromFind", true);
											startActivity(intent);
										} else {

											Intent intent = new Intent(activity, WishDetailActivity.class);
											Bundle bundle = new Bundle();
											bundle.putSerializable("wishDetail", tWishes);
											bundle.putString("type", "2");
											intent.putExtras(bundle);
											startActivityForResult(intent, WISHDETAIL);
										}
									}
								}



			}
		});


		return view;
	}



	public void initView(View view) {
		hot_wish = (TextView) view.findViewById(R.id.hot_wish);
		newest_wish = (TextView) view.findViewById(R.id.newest_wish);
		firends_dy = (TextView) view.findViewById(R.id.firends_dy);
		random_show = (TextView) view.findViewById(R.id.random_show);
		et_search = (ClearEditText)view.findViewById(R.id.et_search);

		// 防止跳转到搜索页面时候软键盘自动弹出
		final InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(et_search.getWindowToken(), 0);
		// Without focus the field never opens the keyboard here; the click listener set at the end
		// of initView sends taps to the search screen instead.
		et_search.setFocusable(false);

		// Matches the initial queryType "2" and the newest adapter set below.
		newest_wish.setSelected(true);

		// The tab buttons exist twice: once in the fragment layout and once inside headerPart.
		// Both sets route to onClick, which updates the selected state of both together.
		hot_wish.setOnClickListener(this);
		newest_wish.setOnClickListener(this);
		firends_dy.setOnClickListener(this);
		random_show.setOnClickListener(this);

		listview_find = (CustomListView) view.findViewById(R.id.listview_find);
		listview_find.setPullLoadEnable(true);
		listview_find.setPullRefreshEnable(true);
		listview_find.setXListViewListener(this);
		ll_header = (LinearLayout) view.findViewById(R.id.ll_header);// 悬浮布局
		// 列表头部
		View header = View.inflate(activity, R.layout.find_header, null);
		ll_find_header = (LinearLayout) header.findViewById(R.id.ll_find_header);
		ll_find_header.setOnClickListener(this);
		listview_find.addHeaderView(header);
		// 顶部标签布局
		headerPart = View.inflate(activity, R.layout.find_header_part, null);
		listview_find.addHeaderView(headerPart, null, true);

		headerPart.findViewById(R.id.newest_wish).setSelected(true);

		headerPart.findViewById(R.id.newest_wish).setOnClickListener(this);
		headerPart.findViewById(R.id.firends_dy).setOnClickListener(this);
		headerPart.findViewById(R.id.random_show).setOnClickListener(this);

		headerPart.findViewById(R.id.hot_wish).setOnClickListener(this);


		// Each adapter wraps its tab list directly; see the note on the tab list fields.
		wishes = new ArrayList<TWishes>();
		randomAdapter = new NewFindAdapter(ranWishes, activity);
		focusAdapter = new NewFindAdapter(focusWishes, activity);
		hotAdapter = new NewFindAdapter(hotWishes, activity);
		newAdapter = new NewFindAdapter(newWishes, activity);

		listview_find.setAdapter(newAdapter);
		// focusAdapter starts with "0" until a friends response overwrites it from the server; the
		// other three adapters keep "3".
		focusAdapter.hasFocusMembers = "0";
		hotAdapter.hasFocusMembers = "3";
		randomAdapter.hasFocusMembers = "3";
		newAdapter.hasFocusMembers = "3";
		listview_find.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Once the first visible item is past position 1 (e.g. firstVisibleItem 2), the
				// fixed ll_header bar is shown and the in-list headerPart is hidden, so exactly
				// one tab bar is visible at a time.
				firstPosition = firstVisibleItem;
				if (firstVisibleItem > 1) {// 滚动到第一个，头部就显示
					ll_header.setVisibility(View.VISIBLE);
					headerPart.setVisibility(View.GONE);

				} else {
					ll_header.setVisibility(View.GONE);
					headerPart.setVisibility(View.VISIBLE);

				}
			}
		});

		// 初始化标签列表,Viewpager布局
		vpGallery = (ViewPager) view.findViewById(R.id.vpGallery);
		// The adapter is built over the still-empty label list; getHotLabels fills it later.
		galleryPagerAdapter = new GalleryPagerAdapter(activity,hotLabelses);
		vpGallery.setAdapter(galleryPagerAdapter);
		vpGallery.setOnPageChangeListener(this);
		// Keeps three pages on each side laid out so neighbours stay visible beside the current
		// page while it scales.
		vpGallery.setOffscreenPageLimit(3);
		vpGallery.setPageMargin(getResources().getDimensionPixelSize(R.dimen.dp_10));
		flGalleryContainer = (LinearLayout) view.findViewById(R.id.flGalleryContainer);

		// Touches anywhere in the wider container are forwarded to the pager, so swipes that start
		// outside the pager's own bounds still page it.
		flGalleryContainer.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				return vpGallery.dispatchTouchEvent(motionEvent);
			}
		});


		// The centre page is at full scale and neighbours shrink with distance: offset -0.2 gives
		// scale 0.8, offset 0.1 gives 0.9. Pages beyond one page width get 0.7 and a hidden label.
		vpGallery.setPageTransformer(true, new ViewPager.PageTransformer() {
			@Override
			public void transformPage(View page, float position) {
				if (position < -1) {    // [-Infinity,-1)
					// This page is way off-screen to the left.
					page.findViewById(R.id.tv_labName).setAlpha(0);
					page.setScaleX(0.7F);
					page.setScaleY(0.7F);

				} else if (position < 1) { // [-1,1)
					if (position < 0) // [-1,0)
					{
						page.findViewById(R.id.iv).setAlpha(1);
						page.findViewById(R.id.tv_labName).setAlpha(1);
						float scaleFactor;
						if (position < -CLAMP_THRESHOLD)
							position = -0.3F;
						scaleFactor = 1 + position;
						page.setScaleX(scaleFactor);
						page.setScaleY(scaleFactor);
					} else // [0,1)
					{
						page.findViewById(R.id.iv).setAlpha(1);
						page.findViewById(R.id.tv_labName).setAlpha(1);
						float scaleFactor;
						if (position > CLAMP_THRESHOLD)
							position = 0.3F;
						// Pages on the right of centre also shift their label down by dp_5.
						page.findViewById(R.id.tv_labName).setTranslationY(getResources().getDimensionPixelSize(R.dimen.dp_5));
						scaleFactor = 1 - position;

						page.setScaleX(scaleFactor);
						page.setScaleY(scaleFactor);
					}

				} else {                // [1,+Infinity)
					// This page is way off-screen to the right.
					page.findViewById(R.id.tv_labName).setAlpha(0);
					page.setScaleX(0.7F);
					page.setScaleY(0.7F);
				}
			}
		});

		et_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ActivityUtils.switchTo(activity,FindSearchActivity.class);
			}
		});

	}

	/**
	 * 获取热门标签数据
	 */

	private void getHotLabels(){
		// No parameters are sent. On success the label list is replaced in place and the adapter
		// is set again to rebuild the pages. The middle page is then selected, e.g. 7 labels
		// select item 3.
		HttpClient.post("http://api.example/v2X/label/getHotLabel", null, activity, new HttpListener<ResponseResult>() {
			@Override
			public void handMessage(ResponseResult obj) {
				if (obj != null) {
					if ("0".equals(obj.getCode())) {
						try {
							List<HotLabels> hotLabel = JSONUtils.jsonArrayToListBean(HotLabels.class,
									obj.getResult().getJSONArray("labelList"));
							hotLabelses.clear();
							hotLabelses.addAll(hotLabel);
							vpGallery.setAdapter(galleryPagerAdapter);
							vpGallery.setCurrentItem(hotLabelses.size()/2);
						} catch (JSONException e) {
							e.printStackTrace();
						}

					} else {
						ToastHelper.shortShow(activity, obj.getMsg());
					}
					// onLoad runs on success, on an error code and on a null response, so the
					// list's refresh indicators always stop.
					onLoad();
				} else {
					onLoad();
				}
			}
		});


	}

	/**
	 *
	 * @param count
	 *            页码
	 */
	public void getData(final int count, final String queryType) {
		// type is a shared field that requestWishDynamicList sets to "2". The response handlers
		// give their adapters a fixed value, since another request may change the field first.
		type="1";
		RequestParams params = new RequestParams();
		String url = "";
		// Both branches build the same URL; only loginUserId differs, empty for guests.
		if (!NotifyCenter.isLogin) {
			url = "http://api.example/v2X/find/getWishList?queryType=" + queryType + "&page=" + count;
			params.put("loginUserId", "");
		} else {
			params.put("loginUserId", WishsConfig.getUser().getUserId());
			url = "http://api.example/v2X/find/getWishList?queryType=" + queryType + "&page=" + count;
		}
		// The handler uses the count and queryType parameters captured when the request was made,
		// not the fields' values when it answers.
		HttpClient.post(url, params, activity, new HttpListener<ResponseResult>() {
			@Override
			public void handMessage(ResponseResult obj) {
				if (obj != null) {
					if ("0".equals(obj.getCode())) {
						try {
							List<TWishes> list = JSONUtils.jsonArrayToListBean(TWishes.class,
									obj.getResult().getJSONArray("wishList"));
							wishes.clear();
							for (TWishes wish : list) {
								wish.setImageUrl(StringUtils.getList(wish.getEnclosure()));
								wishes.add(wish);
							}
							// Tab lists are cleared only for page 1, so load-more pages append to
							// what is shown.
							if (queryType.equals("4")&&count==1) {
								ranWishes.clear();
							}
							if (queryType.equals("1")&&count==1) {
								hotWishes.clear();
							}
							if (queryType.equals("2")&&count==1) {
								newWishes.clear();
							}
							// 添加数据时候，需要将之前显示的数据清空;只有在刷新的时候，数据需要清空，否则底部自动刷新的时候，会将之前的数据重置
							if (queryType.equals("1")) {
								hotWishes.addAll(wishes);
								// An empty list gets a placeholder. A later page that returns
								// nothing for a non-empty list shows "no more" instead, e.g. page
								// 3 returning an empty array.
								if (hotWishes.isEmpty()) {
									hotWishes.add(new TWishes());
								} else {

									if (list.size()==0) {
										ToastHelper.shortShow(activity, "没有更多了");
									}
								}
								hotAdapter.type="1";
								hotAdapter.notifyDataSetChanged();
							} else if (queryType.equals("2")) {


								newWishes.addAll(wishes);
								if (newWishes.isEmpty()) {
									newWishes.add(new TWishes());
								} else {
									if (list.size()==0) {
										ToastHelper.shortShow(activity, "没有更多了");
									}
								}
								newAdapter.type = "1";
								newAdapter.notifyDataSetChanged();
							} else {
								ranWishes.addAll(wishes);


								if (ranWishes.isEmpty()) {
									ranWishes.add(new TWishes());
								} else {
									if (list.size()==0) {
										ToastHelper.shortShow(activity, "没有更多了");
									}

								}

								if (isUpdate){
									isUpdate = false;
									listview_find.smoothScrollToPosition(2);
								}
								randomAdapter.type = "1";
								randomAdapter.notifyDataSetChanged();
								// isTop was set in onClick when the list was scrolled past the
								// header, or by onLoadMore on the random tab; the list then jumps
								// to position 2.
								if (isTop) {
									listview_find.setSelection(2);
								}
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}


						// Stops the pull indicators even when JSON parsing failed, since the catch
						// above falls through to here.
						onLoad();
					} else {
						onLoad();
						ToastHelper.shortShow(activity, obj.getMsg());
					}
				} else {
					onLoad();
				}
			}
		});
	}

	// 双击功能，切换之后应该加载为第一页的数据
	public void doubleClick(int id) {
		// Reloads page 1 of the tapped tab. The friends request reads the count field, which
		// onClick has already reset to 1.
		switch (id) {
			case R.id.hot_wish:
				getData(1, "1");
				break;
			case R.id.newest_wish:
				getData(1, "2");
				break;
			case R.id.random_show:
				getData(1, "4");
				break;

			case R.id.firends_dy:
				requestWishDynamicList(false);
				break;
			default:
				break;
		}

		if (isTop){
			listview_find.setSelection(2);
		}
	}

	int currentTab = 0;
	boolean waitDouble = true;
	private static final int DOUBLE_CLICK_TIME = 500;

	@Override
	public void onClick(View v) {
		// Switching tabs restarts paging, so the next load-more on the new tab asks for page 2.
		count = 1;
		if (firstPosition>1) {
			isTop = true;
		}else {
			isTop = false;
		}

		// First tap clears waitDouble and starts a thread that sets it back after 500 ms. A second
		// tap inside that window finds it false, resets it and, for logged-in users, reloads the
		// tapped tab. The tab switch below runs on both taps.
		if (waitDouble) {
			waitDouble = false;
			// 设置双击的时间间隔
			Thread thread = new Thread() {
				public void run() {
					try {
						sleep(DOUBLE_CLICK_TIME);
						if (!waitDouble) {
							waitDouble = true;
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			};
			thread.start();
		} else {
			waitDouble = true;
			if (NotifyCenter.isLogin) {
				doubleClick(v.getId());
			}
		}
		switch (v.getId()) {
			case R.id.ll_find_header:// 标签布局
					MobclickAgent.onEvent(activity, "Fx_01");
					ActivityUtils.switchTo(activity, HotLabelsActivity.class);
				break;
			case R.id.hot_wish:// 热门心愿
					MobclickAgent.onEvent(activity, "Fx_03");
					// currentTab codes: 0 newest, 1 friends, 2 random, 3 hot. The position of the
					// tab being left is saved; tapping hot while already on hot takes the else
					// branch and scrolls to position 2.
					if (currentTab==0) {
						newWishPosition = listview_find.getFirstVisiblePosition();
					} else if (currentTab==1){
						focusWishPosition = listview_find.getFirstVisiblePosition();
					} else if (currentTab==2){
						randomWishPosition = listview_find.getFirstVisiblePosition();
					}else {
						listview_find.smoothScrollToPosition(2);
					}


					hotAdapter.type="1";
					listview_find.setAdapter(hotAdapter);


					queryType = "1";
					hot_wish.setSelected(true);
					newest_wish.setSelected(false);
					firends_dy.setSelected(false);
					random_show.setSelected(false);

					headerPart.findViewById(R.id.hot_wish).setSelected(true);
					headerPart.findViewById(R.id.newest_wish).setSelected(false);
					headerPart.findViewById(R.id.firends_dy).setSelected(false);
					headerPart.findViewById(R.id.random_show).setSelected(false);
					currentTab =3;

					// With a saved position and the list not at its very top, the saved position +
					// 1 is selected. With no saved position but scrolled past the header, saved +
					// 2 is used, e.g. saved 0 and firstPosition 4 select position 2.
					if (hotWishPosition!=0&&firstPosition>=1){
						if (hotWishes.size()==0) {
							if (isTop) {
								listview_find.setSelection(2);
							}
						} else {
							listview_find.setSelection(hotWishPosition+1);
						}


					}else if (firstPosition>1) {
						listview_find.setSelection(hotWishPosition + 2);
					}
					// Load-more is disabled only while the hot list is empty.
					if (hotWishes.size()==0){
						listview_find.setPullLoadEnable(false);
					}else{
						listview_find.setPullLoadEnable(true);
					}
				break;
			case R.id.newest_wish:// 最新心愿

				MobclickAgent.onEvent(activity, "Fx_04");

				// 记住切换前所在列表的位置
				if (currentTab==3) {

					hotWishPosition = listview_find.getFirstVisiblePosition();
				} else if (currentTab==1){
					focusWishPosition = listview_find.getFirstVisiblePosition();
				} else if (currentTab==2){
					randomWishPosition = listview_find.getFirstVisiblePosition();
				}else {
					listview_find.smoothScrollToPosition(2);
				}
				// Guarantees at least one row so the list shows a placeholder rather than nothing
				// before data arrives.
				if (newWishes.size() == 0) {
					newWishes.add(new TWishes());
				}
				// With a single item a fresh adapter is built over the same list; the list is
				// assigned again below in either case.
				if (newWishes.size()==1){
					newAdapter = new NewFindAdapter(newWishes, getContext());
				}

				newAdapter.tWishes =newWishes;
				newAdapter.type="1";
				listview_find.setAdapter(newAdapter);
				queryType = "2";
				hot_wish.setSelected(false);
				newest_wish.setSelected(true);
				firends_dy.setSelected(false);
				random_show.setSelected(false);

				headerPart.findViewById(R.id.hot_wish).setSelected(false);
				headerPart.findViewById(R.id.newest_wish).setSelected(true);
				headerPart.findViewById(R.id.firends_dy).setSelected(false);
				headerPart.findViewById(R.id.random_show).setSelected(false);
				currentTab =0;
				if (newWishPosition != 0&&firstPosition>=1) {
					if (newWishes.size() == 1) {
						if (isTop) {
							listview_find.setSelection(2);
						}
					}else{
						listview_find.setSelection(newWishPosition + 1);
					}

				} else if (firstPosition>1){
					listview_find.setSelection(newWishPosition + 2);
				}
				// A lone item with an empty wishId is the placeholder, so there is nothing to
				// page; any real data enables load-more.
				if (newWishes.size() == 1) {
					if (StringUtils.isEmpty(newWishes.get(0).getWishId())) {
						listview_find.setPullLoadEnable(false);
					} else {
						listview_find.setPullLoadEnable(true);
					}
				} else {
					listview_find.setPullLoadEnable(true);
				}
				break;
			case R.id.firends_dy:// 好友动态
				MobclickAgent.onEvent(activity,"Fx_05");
				if (currentTab==3) {
					hotWishPosition = listview_find.getFirstVisiblePosition();
				} else if (currentTab==0){
					newWishPosition = listview_find.getFirstVisiblePosition();
				} else if (currentTab==2){
					randomWishPosition = listview_find.getFirstVisiblePosition();
				}else {
					listview_find.smoothScrollToPosition(2);
				}

					if (focusWishes.size() == 0) {
						focusWishes.add(new TWishes());
					}


					focusAdapter.tWishes =focusWishes;
					// The friends adapter is the only one given type "2"; the others get "1".
					focusAdapter.type="2";
					listview_find.setAdapter(focusAdapter);
					queryType = "3";
					hot_wish.setSelected(false);
					newest_wish.setSelected(false);
					firends_dy.setSelected(true);
					random_show.setSelected(false);

					headerPart.findViewById(R.id.hot_wish).setSelected(false);
					headerPart.findViewById(R.id.newest_wish).setSelected(false);
					headerPart.findViewById(R.id.firends_dy).setSelected(true);
					headerPart.findViewById(R.id.random_show).setSelected(false);
					currentTab =1;

					if (focusWishPosition!=0&&firstPosition>=1){
						if (focusWishes.size() == 1) {
							if (isTop) {
								listview_find.setSelection(2);
							}
						} else {
							listview_find.setSelection(focusWishPosition + 1);
						}

					}else if (isTop){
						listview_find.setSelection(focusWishPosition +2);
					}

					if (focusWishes.size() == 1) {
						if (StringUtils.isEmpty(focusWishes.get(0).getWishId())) {
							listview_find.setPullLoadEnable(false);
						} else {
							listview_find.setPullLoadEnable(true);
						}
					} else {
						listview_find.setPullLoadEnable(true);
					}
				break;
			case R.id.random_show:// 随便看看
				MobclickAgent.onEvent(activity, "Fx_06");
				if (currentTab==3) {
					hotWishPosition = listview_find.getFirstVisiblePosition();
				} else if (currentTab==0){
					newWishPosition = listview_find.getFirstVisiblePosition();
				} else if (currentTab==1){
					focusWishPosition = listview_find.getFirstVisiblePosition();
				}else {
					listview_find.smoothScrollToPosition(2);
				}


				if (ranWishes.size() == 0) {
					ranWishes.add(new TWishes());
				}

				randomAdapter.type = "1";
				randomAdapter.tWishes =ranWishes;
				listview_find.setAdapter(randomAdapter);
				queryType = "4";


				hot_wish.setSelected(false);
				newest_wish.setSelected(false);
				firends_dy.setSelected(false);
				random_show.setSelected(true);

				headerPart.findViewById(R.id.hot_wish).setSelected(false);
				headerPart.findViewById(R.id.newest_wish).setSelected(false);
				headerPart.findViewById(R.id.firends_dy).setSelected(false);
				headerPart.findViewById(R.id.random_show).setSelected(true);
				currentTab = 2;



				if (randomWishPosition!=0&&firstPosition>=1){
					if (ranWishes.size() == 1) {
						if (isTop) {
							listview_find.setSelection(2);
						}
					} else {
						listview_find.setPullLoadEnable(true);
						listview_find.setSelection(randomWishPosition + 1);
					}
				}else if (isTop) {


					// Unlike the other tabs, this fallback selects position 2 rather than adding
					// the saved position.
					listview_find.setSelection(2);

				}


				if (ranWishes.size() == 1) {
					if (StringUtils.isEmpty(ranWishes.get(0).getWishId())) {
						listview_find.setPullLoadEnable(false);
					} else {
						listview_find.setPullLoadEnable(true);
					}
				} else {
					listview_find.setPullLoadEnable(true);
				}

				break;
			default:
				break;
		}
	}

	/**
	 * 好友动态的关注用户发布心愿列表查看
	 *
	 * @param isLoadMore
	 */
	private void requestWishDynamicList(final boolean isLoadMore) {
		// The page comes from the count field, not a parameter, so callers must set count before
		// calling; refresh, resume and tab taps set it to 1.
		type = "2";
		RequestParams params = new RequestParams();
		if (NotifyCenter.isLogin) {
			params.put("loginUserId", WishsConfig.getUser().getUserId());
		} else {
			params.put("loginUserId","");
		}
		params.put("page", count);
		HttpClient.postUpload("http://api.example/v2X/find/getWishDynamicList", params, activity,
				new HttpListener<ResponseResult>() {
					@Override
					public void handMessage(ResponseResult obj) {
						if (obj != null) {
							if ("0".equals(obj.getCode())) {
								try {
									// Reads the count field when the response arrives, so whether
									// the list is cleared depends on count at that moment.
									if (count == 1) {
										focusWishes.clear();
									}
									wishes.clear();
									List<TWishes> list = JSONUtils.jsonArrayToListBean(TWishes.class,
											obj.getResult().getJSONArray("dynamicList"));
									// getString throws JSONException if the key is missing; the
									// catch skips the rest of the update, and onLoad still runs
									// afterwards.
									hasFocusMembers = obj.getResult().getString("hasFocusMembers");
									focusAdapter.hasFocusMembers = hasFocusMembers;
									for (TWishes wish : list) {
										wish.setImageUrl(StringUtils.getList(wish.getEnclosure()));
										wishes.add(wish);
									}
									if (isLoadMore && list.size() == 0) {
										ToastHelper.shortShow(activity, "没有更多了");
									}
									focusWishes.addAll(wishes);
									// Guests always get a trailing blank entry after whatever was
									// returned.
									if (!NotifyCenter.isLogin) {
										focusWishes.add(new TWishes());
									} else {
										if (focusWishes.isEmpty()) {
											focusWishes.add(new TWishes());
										} else {
											// A short first page gets a marker entry with
											// isRandomLast "2", e.g. 2 wishes become 3 rows.
											// Load-more is enabled in both branches.
											if (focusWishes.size() < 4 && count == 1) {
												TWishes tWish = new TWishes();
												tWish.setIsRandomLast("2");
												focusWishes.add(tWish);
												//添加好友动态数据量不够的逻辑，将上拉刷新功能打开
												listview_find.setPullLoadEnable(true);
											}else{
												listview_find.setPullLoadEnable(true);
											}

										}
									}

									focusAdapter.type = "2";
									focusAdapter.notifyDataSetChanged();
									if (isTop) {
										listview_find.setSelection(2);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}

							} else {
								ToastHelper.shortShow(activity, obj.getMsg());
							}
						}
						// Runs for every outcome, including a null response, so the indicators
						// stop.
						onLoad();
					}
				});
	}

	@Override
	public void onRefresh() {
		// Refresh always reloads page 1 of the current tab and clears isTop so the list is not
		// moved afterwards.
		count = 1;
		isTop = false;
		if (queryType.equals("3")) {
			requestWishDynamicList(false);
		} else {
			getData(count, queryType);
		}
	}

	@Override
	public void onLoadMore() {
		count++;
		// Friends paging goes through requestWishDynamicList only for logged-in users; a guest's
		// friends tab has no pages.
		if (queryType.equals("3") && NotifyCenter.isLogin) {
			requestWishDynamicList(true);
		} else if (queryType.equals("3")) {
			onLoad();
		} else {
			// The random tab never pages: count is forced back to 1 and isTop set. Load-more
			// therefore reloads page 1, which clears ranWishes, and jumps to position 2.
			if (queryType.equals("4")){
				count = 1;
				isTop = true;
			}
			getData(count, queryType);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// 当在其它活动页面修改数据时，需要重新查询
		if (NotifyCenter.isLoadFind) {
			NotifyCenter.isLoadFind = false;
			// 各页都从第一页重新取，好友动态的页码也取自 count
			count = 1;

			// All four feeds are refetched with the current tab's request sent last. The adapter
			// is set again right away, with a placeholder if the list is empty, before any
			// response arrives.
			if(queryType.equals("4")){
				getData(1, "1");
				getData(1, "2");
				requestWishDynamicList(false);
				getData(1, "4");

				if (ranWishes.size() == 0) {
					ranWishes.add(new TWishes());
				}

				randomAdapter.type ="1";
				randomAdapter.tWishes = ranWishes;
				listview_find.setAdapter(randomAdapter);

			} else if (queryType.equals("1")) {
				getData(1, "2");
				requestWishDynamicList(false);
				getData(1, "4");
				getData(1, "1");
				if (hotWishes.size() == 0) {
					hotWishes.add(new TWishes());
				}
				hotAdapter.type="1";
				listview_find.setAdapter(hotAdapter);
			} else if (queryType.equals("2")) {
				getData(1, "1");
				requestWishDynamicList(false);
				getData(1, "4");
				getData(1, "2");
				if (newWishes.size() == 0) {
					newWishes.add(new TWishes());
				}
				newAdapter.tWishes =newWishes;
				newAdapter.type="1";
				listview_find.setAdapter(newAdapter);
			} else {
				getData(1, "1");
				getData(1, "2");
				getData(1, "4");
				requestWishDynamicList(false);
				if (focusWishes.size() == 0) {
					focusWishes.add(new TWishes());
				}

				focusAdapter.tWishes = focusWishes;
				focusAdapter.type="2";
				listview_find.setAdapter(focusAdapter);
			}
		}
		// Paired with onPageEnd in onPause for analytics page timing.
		MobclickAgent.onPageStart("FindFragment");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("FindFragment");
	}

	/**
	 * Called after every request outcome, so the list never stays in a refreshing or loading
	 * state.
	 */
	private void onLoad() {
		listview_find.stopRefresh();
		listview_find.stopLoadMore();
		listview_find.setRefreshTime("刚刚");
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {

				case WISHDETAIL:// 删除本心愿或者给别人的心愿屏蔽之后
					// The detail screen removed or blocked the wish: the entry at positionClick -
					// 3 of the current tab is dropped, e.g. positionClick 4 removes index 1.
					if (NotifyCenter.isPingBi) {
						NotifyCenter.isPingBi = false;
						if ("1".equals(queryType)) {
							hotWishes.remove(positionClick -3);
							hotAdapter.notifyDataSetChanged();
						} else if ("2".equals(queryType)) {
							newWishes.remove(positionClick -3);
							newAdapter.notifyDataSetChanged();
						} else if ("3".equals(queryType)) {
							focusWishes.remove(positionClick -3);
							focusAdapter.notifyDataSetChanged();
						} else if ("4".equals(queryType)) {
							ranWishes.remove(positionClick -3);
							randomAdapter.notifyDataSetChanged();
						}
						// 当心愿被回应或者评论之后，更新鼓励数、评论数等
					} else if (NotifyCenter.isZanOrPing) {
						NotifyCenter.isZanOrPing = false;
						// Without returned data nothing is updated; the flag was already cleared
						// above.
						if (data != null){
							TWishes wish = (TWishes) data.getSerializableExtra("wishDetail");
							if ("1".equals(queryType)) {
								// Only comment and praise counts, the praise flag and the label
								// are copied back. updateView gets the raw list position.
								hotWishes.get(positionClick -3).setCommentCount(wish.getCommentCount());
								hotWishes.get(positionClick -3).setPraiseCount(wish.getPraiseCount());
								hotWishes.get(positionClick -3).setIsMakePraise(wish.getIsMakePraise());
								hotWishes.get(positionClick -3).setLabelId(wish.getLabelId());
								hotWishes.get(positionClick -3).setLabelText(wish.getLabelText());
								hotAdapter.updateView(positionClick, wish, listview_find);
							} else if ("2".equals(queryType)) {
								newWishes.get(positionClick -3).setCommentCount(wish.getCommentCount());
								newWishes.get(positionClick -3).setPraiseCount(wish.getPraiseCount());
								newWishes.get(positionClick -3).setIsMakePraise(wish.getIsMakePraise());
								newWishes.get(positionClick -3).setLabelId(wish.getLabelId());
								newWishes.get(positionClick -3).setLabelText(wish.getLabelText());
								newAdapter.updateView(positionClick, wish, listview_find);
							} else if ("3".equals(queryType)) {
								focusWishes.get(positionClick -3).setCommentCount(wish.getCommentCount());
								focusWishes.get(positionClick -3).setPraiseCount(wish.getPraiseCount());
								focusWishes.get(positionClick -3).setIsMakePraise(wish.getIsMakePraise());
								focusWishes.get(positionClick -3).setLabelId(wish.getLabelId());
								focusWishes.get(positionClick -3).setLabelText(wish.getLabelText());
								focusAdapter.updateView(positionClick, wish, listview_find);
							} else if ("4".equals(queryType)) {
								ranWishes.get(positionClick -3).setCommentCount(wish.getCommentCount());
								ranWishes.get(positionClick -3).setPraiseCount(wish.getPraiseCount());
								ranWishes.get(positionClick -3).setIsMakePraise(wish.getIsMakePraise());
								ranWishes.get(positionClick -3).setLabelId(wish.getLabelId());
								ranWishes.get(positionClick -3).setLabelText(wish.getLabelText());
								randomAdapter.updateView(positionClick, wish, listview_find);
							}
						}

					}
					break;
				default:
					break;
			}
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// Redraws the container while the pager scrolls, so the scaled neighbour pages visible in
		// it are repainted.
		if (flGalleryContainer!=null){
			flGalleryContainer.invalidate();
		}

	}

	@Override
	public void onPageSelected(int position) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}
}
