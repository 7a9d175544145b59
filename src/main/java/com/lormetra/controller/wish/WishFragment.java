/*
 * Shows the signed-in user's wish page: a profile header, two mirrored pairs of status and sort
 * spinners, and a paged pull-to-refresh list loaded from the server. onCreateView picks the guest
 * or member layout; for members it asks for the per-status counts (getWishCount) and page 1 of the
 * list (getData). The shared fields displayType, orderType and count hold the current filter, sort
 * and page. Every spinner change and every refresh resets count to 1 before calling getData, whose
 * callback clears wishes on page 1 and appends on later pages. Results from the add-wish and
 * wish-detail screens, item long presses and header clicks all feed back into these same calls.
 */
package com.lormetra.controller.wish;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import cn.finalteam.galleryfinal.FunctionConfig;
import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.model.PhotoInfo;

import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.lormetra.Constant.NotifyCenter;
import com.lormetra.R;
import com.lormetra.adapter.WishAdapter;
import com.lormetra.config.WishsConfig;
import com.lormetra.controller.base.BaseFragment;
import com.lormetra.controller.dialog.DialogHelper;
import com.lormetra.controller.dialog.DialogListener;
import com.lormetra.controller.images.ExperienceWishActivity;
import com.lormetra.controller.images.PreviewPictureActivity;
import com.lormetra.controller.message.AddressBooksActivity;
import com.lormetra.db.DBCallBack;
import com.lormetra.db.dao.TImagePathDao;
import com.lormetra.http.HttpClient;
import com.lormetra.http.HttpListener;
import com.lormetra.http.ResponseResult;
import com.lormetra.http.WishHttpRequest;
import com.lormetra.model.TWishImage;
import com.lormetra.model.TWishes;
import com.lormetra.model.User;
import com.lormetra.utils.ActivityUtils;
import com.lormetra.utils.DateUtils;
import com.lormetra.utils.ImageLoaderHelper;
import com.lormetra.utils.JSONUtils;
import com.lormetra.utils.StringUtils;
import com.lormetra.view.CustomListView;
import com.lormetra.view.ToastHelper;
import com.lormetra.view.XListVIew.XListView;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class WishFragment extends BaseFragment implements
		XListView.IXListViewListener, View.OnClickListener, View.OnLongClickListener {
	/**
	 * Request code for AddWishActivity; onActivityResult matches it to reload the counts and the
	 * list and to attach the new wish's local images.
	 */
	private static final int ADDWISH = 1005;

	/**
	 * Request code for WishDetailActivity; on return, comment, praise and label fields are copied
	 * back into the tapped row.
	 */
	private static final int WISHDETAIL = 1006;
	/**
	 * List adapter positions 0 and 1 are header rows, so a data row at position p maps to wishes
	 * index p - 2.
	 */
	public CustomListView wish_list;

	/**
	 * Backing list shared with WishAdapter; getData clears it for page 1 and appends for later
	 * pages.
	 */
	public ArrayList<TWishes> wishes;
	private RelativeLayout rl_title;
	private RelativeLayout rl_header;

	private WishAdapter adapter;
	private ImageView arrow;
	private TextView tv_null_content;
	private RelativeLayout rl_bg_null;
	private ImageView img_relative;
	private TextView tv_show_about;

	private ImageView nav_right_img_first;
	private ImageView nav_left_img;
	/**
	 * Id of the wish just created in AddWishActivity; getData gives the matching item the local
	 * paths in tempUrl instead of parsing its enclosure.
	 */
	private String addWishId = "";
	/**
	 * Static reference to the fragment, assigned each time onCreateView runs.
	 */
	public static WishFragment wishFragment;
	/**
	 * Status labels in spinner order (all, waiting, fulfilled, given up), each ending with its
	 * count; index 0..3 maps to displayType "4", "2", "1", "3".
	 */
	public ArrayList<String> title_wish = new ArrayList<String>();
	private ArrayList<String> title_time = new ArrayList<String>();
	private RelativeLayout rl_guest;
	private String displayType = "4"; // 愿望状态： 1=已实现, 2=等你实现, 3=已放弃, 4=全部
	private String orderType = "1";// 排序： 1=按发布时间, 2=按愿望期限
	private View view_header;
	private Spinner spinner_wish_type;
	private Spinner spinner_time_type;
	private ArrayAdapter<String> sp_adapter_wish;
	private ArrayAdapter<String> sp_adapter_time;
	/**
	 * Current page number sent to getWishList: reset to 1 on filter change or refresh, incremented
	 * by onLoadMore.
	 */
	public int count;
	private User user;
	private TextView tv_mineName;
	private ImageView img_sex;
	private TextView tv_minesinlge;
	private TextView tv_mineAddress;
	private TextView tv_mineBir;
	private ImageView mine_head;
	/**
	 * "1" while tv_mineBir shows the birth date, "2" while it shows the days-until-birthday
	 * countdown; clicking tv_mineBir toggles between the two.
	 */
	private String birthdayType;
	private TextView tv_focus;
	private TextView tv_fons;
	private TextView tv_wishlabe;
	/**
	 * The spinner_wish/spinner_time pair lives inside the list header and mirrors
	 * spinner_wish_type/spinner_time_type in the fixed top bar.
	 */
	private Spinner spinner_wish;
	private Spinner spinner_time;
	private ImageView img_wish_bg;
	private View view_wish_bg;
	/**
	 * Local image paths of the newly added wish, read from TImagePathDao in onActivityResult.
	 */
	private ArrayList<String> tempUrl;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		// Seeds four zero-count entries so the status spinner has all options before getWishCount
		// answers.
		title_wish.add(getString(R.string.all_wish) + "0");
		title_wish.add(getString(R.string.wait_wish) + "0");
		title_wish.add(getString(R.string.wish_wish) + "0");
		title_wish.add(getString(R.string.wish_give_up) + "0");

		// Sort options: index 0 maps to orderType "1", index 1 to "2".
		title_time.add("按发布时间排");
		title_time.add("按愿望期限排");
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		wishFragment = this;
		View view = inflater.inflate(R.layout.fragment_wish, container, false);
		user = WishsConfig.getUser();
		// initView binds every view field, so it must run before the visibility switches below.
		initView(view);
		if (!NotifyCenter.isLogin) {
			rl_guest.setVisibility(View.VISIBLE);
			nav_left_img.setVisibility(View.GONE);
			nav_right_img_first.setVisibility(View.GONE);
			rl_header.setVisibility(View.GONE);
			wish_list.setVisibility(View.GONE);
		} else {
			rl_guest.setVisibility(View.GONE);
			nav_left_img.setVisibility(View.VISIBLE);
			nav_right_img_first.setVisibility(View.VISIBLE);
			rl_header.setVisibility(View.VISIBLE);
			wish_list.setVisibility(View.VISIBLE);
			getWishCount(false);
			initData(user);
			// A member's first load always starts at page 1 with the default filter "4" and sort
			// "1".
			count = 1;
			getData(count, orderType, displayType, false);
			img_relative.setVisibility(View.GONE);
		}

		return view;
	}

	/**
	 * GalleryFinal settings shared by the camera and the gallery pickers for the header
	 * background: camera on, edit, rotate and square crop enabled, preview off.
	 */
	private FunctionConfig functionConfig;

	public void initView(View view) {
		functionConfig = new FunctionConfig.Builder().setEnableCamera(true)
				.setEnableEdit(true).setEnableCrop(true).setEnableRotate(true)
				.setCropSquare(true).setEnablePreview(false).build();
		rl_bg_null = (RelativeLayout) view.findViewById(R.id.rl_bg_null);
		tv_null_content = (TextView) view.findViewById(R.id.tv_null_content);
		arrow = (ImageView) view.findViewById(R.id.arrow);
		// The arrow stays hidden until getData finds the "all" filter empty.
		arrow.setVisibility(View.INVISIBLE);
		rl_bg_null.setVisibility(View.GONE);
		spinner_wish_type = (Spinner) view.findViewById(R.id.spinner_wish_type);
		spinner_time_type = (Spinner) view.findViewById(R.id.spinner_time_type);
		tv_wishlabe = (TextView) view.findViewById(R.id.tv_wishlabe);
		tv_wishlabe.setOnClickListener(this);
		// The adapters must exist before setAdapter; the header spinner pair below reuses the same
		// two adapter objects, so a label change appears in both pairs.
		initSpinner();
		spinner_wish_type.setAdapter(sp_adapter_wish);
		spinner_time_type.setAdapter(sp_adapter_time);
		initSpinnerData(spinner_wish_type, spinner_time_type);
		wish_list = (CustomListView) view.findViewById(R.id.wish_list);
		rl_title = (RelativeLayout) view.findViewById(R.id.rl_title);
		rl_header = (RelativeLayout) view.findViewById(R.id.rl_header);
		rl_guest = (RelativeLayout) view.findViewById(R.id.rl_guest);
		tv_show_about = (TextView) view.findViewById(R.id.tv_show_about);
		tv_show_about.setOnClickListener(this);
		rl_guest.setOnClickListener(this);
		nav_right_img_first = (ImageView) view
				.findViewById(R.id.nav_right_img_first);
		nav_right_img_first.setOnClickListener(this);
		nav_left_img = (ImageView) view.findViewById(R.id.nav_left_img);
		nav_left_img.setOnClickListener(this);

		// *******************headerView*******************
		final View header = View.inflate(activity, R.layout.wish_header_item,
				null);
		view_header = header.findViewById(R.id.view_header);
		view_wish_bg = header.findViewById(R.id.view_wish_bg);
		view_wish_bg.setOnLongClickListener(this);
		img_wish_bg = (ImageView) header.findViewById(R.id.img_wish_bg);
		mine_head = (ImageView) header.findViewById(R.id.mine_head);
		mine_head.setOnClickListener(this);
		tv_focus = (TextView) header.findViewById(R.id.tv_focus);
		tv_focus.setOnClickListener(this);
		tv_mineName = (TextView) header.findViewById(R.id.tv_mineName);
		tv_fons = (TextView) header.findViewById(R.id.tv_fons);
		tv_fons.setOnClickListener(this);
		tv_minesinlge = (TextView) header.findViewById(R.id.tv_minesinlge);
		img_sex = (ImageView) header.findViewById(R.id.img_sex);
		tv_mineAddress = (TextView) header.findViewById(R.id.tv_mineAddress);
		tv_mineBir = (TextView) header.findViewById(R.id.tv_mineBir);
		tv_mineBir.setOnClickListener(this);
		img_relative = (ImageView) header.findViewById(R.id.img_relative);
		// The header is added before setAdapter, which older Android versions require for ListView
		// header views.
		wish_list.addHeaderView(header);
		wish_list.setPullRefreshEnable(true);
		wish_list.setPullLoadEnable(true);
		wish_list.setXListViewListener(this);
		// tv_wishlabe is rebound to the header's copy, so both label views end up with this
		// listener.
		tv_wishlabe = (TextView) header.findViewById(R.id.tv_wishlabe);

		tv_wishlabe.setOnClickListener(this);
		spinner_wish = (Spinner) header.findViewById(R.id.spinner_wish_type);
		spinner_time = (Spinner) header.findViewById(R.id.spinner_time_type);
		spinner_wish.setAdapter(sp_adapter_wish);
		spinner_time.setAdapter(sp_adapter_time);
		initSpinnerData(spinner_wish, spinner_time);

		// ***************************** headerview end
		// **********************************
		wishes = new ArrayList<TWishes>();
		// The adapter gets the same wishes list object, so changing wishes and then calling
		// notifyDataSetChanged redraws the rows.
		adapter = new WishAdapter(this, wishes);
		wish_list.setAdapter(adapter);
		// The top of this marker view is compared with the header's position in onScroll.
		final View viewFor = view.findViewById(R.id.view_for);
		wish_list.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				// Sticky header: past the first two rows, the fixed rl_header shows and the title
				// bar turns white; near the top, the in-list copy shows with a translucent bar.
				// Example: child 1 at top 300 and viewFor at 120 gives 300 > 120, so the in-list
				// copy stays visible.
				int top = viewFor.getTop();
				// Called only to refresh headerHeight; the return value is not used.
				getScrollY();
				if (firstVisibleItem > 1) {
					rl_header.setVisibility(View.VISIBLE);
					header.findViewById(R.id.rl_header).setVisibility(
							View.INVISIBLE);
					rl_title.setBackgroundColor(Color.WHITE);
				} else if (headerHeight > top || firstVisibleItem == 0) {
					rl_header.setVisibility(View.INVISIBLE);
					header.findViewById(R.id.rl_header).setVisibility(
							View.VISIBLE);
					rl_title.setBackgroundColor(view.getResources().getColor(
							R.color.color_94FFFFFF));
				} else {
					rl_header.setVisibility(View.VISIBLE);
					header.findViewById(R.id.rl_header).setVisibility(
							View.INVISIBLE);
					rl_title.setBackgroundColor(Color.WHITE);
				}

			}
		});

		wish_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (position < 2 || position - 2 >= wishes.size()) return; // 头部或底部行
				// Saved so onActivityResult can find this row again when the detail screen
				// returns.
				positionClick = position;
				Intent intent = new Intent(activity, WishDetailActivity.class);
				Bundle bundle = new Bundle();
				// 列表前有两个头部视图
				TWishes tWishes = wishes.get(position - 2);
				// Creator fields are filled from the signed-in user because the rows in this list
				// are the user's own wishes.
				tWishes.setWishCreaterName(user.getNickName());
				tWishes.setWishCreaterAvatar(user.getAvatar());
				tWishes.setWishCreaterId(user.getUserId());
				bundle.putSerializable("wishDetail", tWishes);
				bundle.putString("type", "2");
				intent.putExtras(bundle);
				startActivityForResult(intent, WISHDETAIL);
			}
		});

		wish_list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// Position 1 is the wish header row; the long press is consumed without opening a
				// dialog.
				if (position == 1) {
					return true;
				} else {
					// Confirmation dialog. The first listener (cancel) does nothing; the second
					// saves the position and sends the wish at data index position - 2 to
					// putInDeepMemory.
					DialogHelper.showTwoChoiceDialog(activity,
							getString(R.string.wish),
							getString(R.string.sure_to_paoqi),
							getString(R.string.cancel),
							getString(R.string.sure_), new DialogListener() {
								@Override
								public void handleMessage() {

								}
							}, new DialogListener() {
								@Override
								public void handleMessage() {
									positionClick = position;
									TWishes wish = wishes.get(position - 2);
									putInDeepMemory(wish, position - 2);

								}
							});
					return true;
				}

			}
		});

	}

	public void initSpinnerData(final Spinner spinner,
			final Spinner spinnerTime) {
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// 两个筛选框互相同步，位置已相同时不再设置（否则互相回调）
				if (spinner == spinner_wish && spinner_wish_type.getSelectedItemPosition() != position) {
					spinner_wish_type.setSelection(position);
				} else if (spinner == spinner_wish_type && spinner_wish.getSelectedItemPosition() != position) {
					spinner_wish.setSelection(position);
				}
				switch (position) {
				case 0:
					displayType = "4";
					break;
				case 1:
					displayType = "2";
					break;
				case 2:
					displayType = "1";
					break;
				case 3:
					displayType = "3";
					break;
				}
				MobclickAgent.onEvent(activity, "Yw_04");
				count = 1;
				getData(count, orderType, displayType, false);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		spinnerTime.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				if (spinnerTime == spinner_time && spinner_time_type.getSelectedItemPosition() != position) {
					spinner_time_type.setSelection(position);
				} else if (spinnerTime == spinner_time_type && spinner_time.getSelectedItemPosition() != position) {
					spinner_time.setSelection(position);
				}
				switch (position) {
				case 0:
					orderType = "1";
					break;
				case 1:
					orderType = "2";
					break;
				}
				MobclickAgent.onEvent(activity, "Yw_05");
				count = 1;
				getData(count, orderType, displayType, false);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

	}

	private int headerHeight;

	/**
	 * Returns the top of the second visible child, or 0 when fewer than two children are laid out,
	 * and caches it in headerHeight for onScroll.
	 */
	public int getScrollY() {
		View child = wish_list.getChildAt(1);
		if (child == null) {
			return 0;
		}

		headerHeight = child.getTop();
		return headerHeight;
	}

	/**
	 * Posts wishId with isInDeepMemory=1. On code "0" it removes the local item at index,
	 * refreshes the counts, redraws and shows a farewell dialog. Any other code toasts the server
	 * message; a null response does nothing.
	 */
	public void putInDeepMemory(final TWishes wish, final int index) {

		RequestParams params = new RequestParams();
		params.put("wishId", wish.getWishId());
		params.put("isInDeepMemory", "1");
		HttpClient.post("http://api.wishes.example/v2X/wish/wishIsInDeepMemory", params,
				activity, new HttpListener<ResponseResult>() {
					@Override
					public void handMessage(ResponseResult obj) {
						if (obj != null) {
							if ("0".equals(obj.getCode())) {
								try {
									// The item is removed only after the server confirms, so index
									// must still point at the same row when the answer arrives.
									wishes.remove(index);
									// Counts change once a wish leaves the list, so the spinner
									// labels are fetched again.
									getWishCount(true);

									adapter.notifyDataSetChanged();
									DialogHelper.showRemindDialog(activity,
											"微笑前行,\n\n愿你到不到的都能释怀",
											"我会的", new DialogListener() {
												@Override
												public void handleMessage() {

												}
											});

								} catch (Exception e) {
									e.printStackTrace();
								}
							} else {
								ToastHelper.shortShow(activity, obj.getMsg());
							}

						}
					}
				});

	}

	/**
	 * Fetches per-status counts for the signed-in user, or with an empty id for a guest, and
	 * rebuilds title_wish in spinner order. It then reselects the header spinner entry that
	 * matches displayType.
	 */
	public void getWishCount(final boolean isClear) {

		RequestParams params = new RequestParams();
		if (NotifyCenter.isLogin) {
			params.put("loginUserId", WishsConfig.getUser().getUserId());
		} else {
			params.put("loginUserId", "");
		}
		params.put("otherUserId", "");
		params.put("labelId", "");
		HttpClient.post("http://api.wishes.example/v2X/wish/getWishCountInfo", params,
				activity, new HttpListener<ResponseResult>() {
					@Override
					public void handMessage(ResponseResult obj) {
						if (obj != null) {
							if ("0".equals(obj.getCode())) {
								try {
									// All four counts are read before title_wish is cleared, so an
									// exception from these reads leaves the old labels in place.
									String allCount = JSONUtils.getJSONString(
											obj.getResult(), "allCount");
									String hasCompletedCount = JSONUtils
											.getJSONString(obj.getResult(),
													"hasCompletedCount");
									String hasGivenUpCount = JSONUtils
											.getJSONString(obj.getResult(),
													"hasGivenUpCount");
									String waitCompleteCount = JSONUtils
											.getJSONString(obj.getResult(),
													"waitCompleteCount");
									// The list that the adapters wrap is changed in place, so no
									// new list object is needed.
									title_wish.clear();
									title_wish.add(getString(R.string.all_wish)
											+ allCount);
									title_wish.add(getString(R.string.wait_wish)
											+ waitCompleteCount);
									title_wish.add(getString(R.string.wish_wish)
											+ hasCompletedCount);
									title_wish
											.add(getString(R.string.wish_give_up)
													+ hasGivenUpCount);
									// With isClear, the header spinner is first moved to another
									// index before being set, below, to the one that matches
									// displayType; for example, displayType "4" goes to index 1
									// and then to 0.
									if (isClear) {
										if ("4".equals(displayType)) {
											spinner_wish.setSelection(1, true);
										} else if ("2".equals(displayType)) {
											spinner_wish.setSelection(2, true);
										} else if ("1".equals(displayType)) {
											spinner_wish.setSelection(3, true);
										} else if ("3".equals(displayType)) {
											spinner_wish.setSelection(0, true);
										}
									}
									sp_adapter_wish.notifyDataSetChanged(); // 显示的筛选框换上新的数量

									// Rebuilds both adapter fields over the same title lists.
									initSpinner();

									// Maps displayType back to a spinner index (4→0, 2→1, 1→2,
									// 3→3), the reverse of the switch in initSpinnerData.
									if ("4".equals(displayType)) {
										spinner_wish.setSelection(0, true);
									} else if ("2".equals(displayType)) {
										spinner_wish.setSelection(1, true);
									} else if ("1".equals(displayType)) {
										spinner_wish.setSelection(2, true);
									} else if ("3".equals(displayType)) {
										spinner_wish.setSelection(3, true);
									}
								} catch (Exception e) {
								}

							}
						}
					}
				});
	}

	/**
	 * Requests one page for the given filter and sort. The callback refreshes the header from
	 * userInfo, replaces the list on page 1 or appends otherwise, and switches the empty state.
	 * Each branch of the callback ends with onLoad.
	 */
	public void getData(final int count, final String orderType,
			final String displayType, final boolean isLoadMore) {
		RequestParams params = new RequestParams();
		// With no stored user, an empty id is sent.
		if (user != null) {
			params.put("loginUserId", user.getUserId());
		} else {
			params.put("loginUserId", "");
		}
		params.put("page", count);
		params.put("displayType", displayType);
		params.put("orderType", orderType);
		HttpClient.post("http://api.wishes.example/v2X/wish/getWishList", params, activity,
				new HttpListener<ResponseResult>() {
					@Override
					public void handMessage(ResponseResult obj) {
						if (obj != null) {
							if ("0".equals(obj.getCode())) {
								try {
									// The final parameters shadow the fields, so the callback uses
									// the page and filter from the time of the request, not later
									// field values.
									if (count == 1) {
										wishes.clear();
									}

									// Each response's userInfo overwrites the profile header,
									// including the follow and fan counts.
									User userInfo = JSONUtils.jsonObjectToBean(
											User.class,
											obj.getResult().getJSONObject(
													"userInfo"));
									initData(userInfo);
									tv_focus.setText("关注："
											+ userInfo.getFocusCount());
									tv_fons.setText("粉丝：" + userInfo.getFansCount());
									List<TWishes> list = JSONUtils
											.jsonArrayToListBean(
													TWishes.class,
													obj.getResult()
															.getJSONArray(
																	"wishList"));

									// The just-added wish takes its images from the local paths in
									// tempUrl; every other item builds its list from the enclosure
									// string with StringUtils.getList.
									for (TWishes w : list) {
										if (w.getWishId().equals(addWishId)) {
											w.setImageUrl(tempUrl);
										} else {
											w.setImageUrl(StringUtils
													.getList(w.getEnclosure()));
										}

										wishes.add(w);
									}

									// wishes.size() counts every loaded page, so the empty state
									// shows only when nothing is loaded. For example, page 2
									// returning 0 items with 10 already shown keeps the list and
									// toasts "没有更多了".
									if (wishes.size() == 0) {
										view_header
												.setVisibility(View.GONE);
										rl_bg_null.setVisibility(View.VISIBLE);
										wish_list.setPullLoadEnable(false);
									} else {
										view_header
												.setVisibility(View.VISIBLE);
										rl_bg_null.setVisibility(View.GONE);
										wish_list.setPullLoadEnable(true);
										if (list.size() == 0 && isLoadMore) {
											ToastHelper.shortShow(activity,
													"没有更多了");
										}
									}

									// Each filter has its own empty message; only the "all" filter
									// ("4") also shows the arrow.
									if ("4".equals(displayType)
											&& wishes.size() == 0) {
										arrow.setVisibility(View.VISIBLE);
										tv_null_content
												.setText(R.string.go_go_go);
									} else if ("2".equals(displayType)
											&& wishes.size() == 0) {
										arrow.setVisibility(View.INVISIBLE);
										tv_null_content
												.setText("还没有等待实现的愿望~");
									} else if ("1".equals(displayType)
											&& wishes.size() == 0) {
										arrow.setVisibility(View.INVISIBLE);
										tv_null_content
												.setText("看sěn mó，快去实现愿望啊~");
									} else if ("3".equals(displayType)
											&& wishes.size() == 0) {
										arrow.setVisibility(View.INVISIBLE);
										tv_null_content
												.setText("永远别让你的愿望出现在这里！");
									}

									// orderType is set on the adapter before the redraw so the
									// rows are rebuilt with the sort used for this page.
									adapter.orderType = orderType;
									adapter.notifyDataSetChanged();

								} catch (JSONException e) {
									e.printStackTrace();
								}
								onLoad();
							} else {
								onLoad();
								ToastHelper.shortShow(activity, obj.getMsg());
							}
						} else {
							// With a null response, load-more is turned off.
							wish_list.setPullLoadEnable(false);
							onLoad();
						}

					}
				});

	}

	@Override
	public void onRefresh() {
		// Refresh reloads page 1, but only when a user is known.
		count = 1;
		if (user != null) {
			getData(count, orderType, displayType, false);
		}

	}

	@Override
	public void onLoadMore() {
		// Advances to the next page before requesting it.
		count += 1;
		getData(count, orderType, displayType, true);
		// The indicators stop as soon as the request is sent; getData's callback calls onLoad
		// again when the answer arrives.
		onLoad();
	}

	/**
	 * Stops both pull indicators and sets the refresh label to "刚刚".
	 */
	private void onLoad() {
		wish_list.stopRefresh();
		wish_list.stopLoadMore();
		wish_list.setRefreshTime("刚刚");
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK results are handled; cancelled screens change nothing.
		if (resultCode == Activity.RESULT_OK)
			switch (requestCode) {
			case ADDWISH:
				// After a new wish: refresh the counts, remember its id, read its stored images,
				// upload each one with savePicView, then reload page 1. The reload waits for the
				// DB callback, so tempUrl is filled when getData's loop reaches addWishId.
				if (data != null) {
					getWishCount(true);
					addWishId = data.getStringExtra("wishId");
					TImagePathDao.queryAll(addWishId,
							new DBCallBack<List<TWishImage>>() {

								@Override
								public void onResult(List<TWishImage> object) {
									// A new list each time, so paths from an earlier wish don't
									// carry over.
									tempUrl = new ArrayList<String>();
									if (object != null && object.size() > 0) {

										for (int i = 0; i < object.size(); i++) {
											String imagePath = object.get(i)
													.getImagePath();
											tempUrl.add(imagePath);
											String fileNo = object.get(i)
													.getFileNo();
											WishHttpRequest.savePicView(
													imagePath, object.get(i)
															.getWishId(),
													fileNo, activity);
										}
									}
									count = 1;
									getData(count, orderType, displayType,
											false);
								}
							});

				}

				break;
			case WISHDETAIL:
				// Only when the flag is set; it is cleared here so a later return doesn't repeat
				// the update.
				if (NotifyCenter.isZanOrPing) {
					NotifyCenter.isZanOrPing = false;
					getWishCount(true);
					TWishes wish = (TWishes) data
							.getSerializableExtra("wishDetail");
					wishes.get(positionClick - 2).setCommentCount(
							wish.getCommentCount());
					wishes.get(positionClick - 2).setIsMakePraise(
							wish.getIsMakePraise());
					wishes.get(positionClick - 2).setPraiseCount(
							wish.getPraiseCount());
					wishes.get(positionClick - 2).setLabelId(
							wish.getLabelId());
					wishes.get(positionClick - 2).setLabelText(
							wish.getLabelText());
					// updateView gets the list position including headers, unlike the wishes index
					// positionClick - 2.
					adapter.updateView(positionClick, wish);
				}
				break;
			default:
				break;
			}
	}

	private int positionClick = 0;
	public final int CAPTURE_PHOTO = 10056;
	public final int REQUEST_CODE_GALLERY = 1001;

	/**
	 * Shared by camera and gallery: takes the first photo's path, stores it as the user's
	 * background, shows it at once, then uploads it.
	 */
	private GalleryFinal.OnHanlderResultCallback mOnHanlderResultCallback = new GalleryFinal.OnHanlderResultCallback() {

		@Override
		public void onHanlderSuccess(int requestCode, List<PhotoInfo> resultList) {
			if (null != resultList) {
				String mCaptureUriPath = resultList.get(0).getPhotoPath();
				if (mCaptureUriPath != null && mCaptureUriPath.length() > 0) {
					user.setBackgroundAvatar(mCaptureUriPath);
					WishsConfig.setUser(user);
					ImageLoaderHelper.displayImage200(img_wish_bg,
							mCaptureUriPath);
					saveHeaderView(user, mCaptureUriPath);
				}
			}
		}

		@Override
		public void onHanlderFailure(int requestCode, String errorMsg) {
		}
	};

	/**
	 * 上传背景图
	 */
	public void saveHeaderView(final User user, String mCaptureUriPath) {
		// Uploads the chosen file as loginUserId plus userBackgroundAvatar. On code "0" the local
		// path is replaced by the returned realUserAvatarUrl, the user is saved, and
		// NotifyCenter.isChange is set so the next onResume redraws the header.
		RequestParams params = new RequestParams();
		params.put("loginUserId", user.getUserId());
		try {
			params.put("userBackgroundAvatar", new File(mCaptureUriPath));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		HttpClient.postUpload("http://api.wishes.example/v2X/user/upLoadUserBackgroundAvatar",
				params, activity, new HttpListener<ResponseResult>() {
					@Override
					public void handMessage(ResponseResult obj) {
						if (obj != null) {
							if ("0".equals(obj.getCode())) {
								String realUserAvatarUrl = JSONUtils
										.getJSONString(obj.getResult(),
												"realUserAvatarUrl");
								user.setBackgroundAvatar(realUserAvatarUrl);
								WishsConfig.setUser(user);
								NotifyCenter.isChange = true;
							} else {
								ToastHelper.shortShow(activity, obj.getMsg());
							}
						}
					}
				});

	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.nav_left_img:
			ActivityUtils.switchTo(activity, SearchWishesActivity.class);
			break;
		case R.id.nav_right_img_first:
			MobclickAgent.onEvent(getActivity(), "Yw_01");
			intent = new Intent(getActivity(), AddWishActivity.class);
			startActivityForResult(intent, ADDWISH);
			break;
		case R.id.mine_head:
			intent = new Intent(activity, PreviewPictureActivity.class);
			// The preview opens a one-item fileList holding the avatar, with currentImageIndex 1.
			intent.putExtra("currentImageIndex", 1);
			ArrayList<String> imgUrl = new ArrayList<String>();
			imgUrl.add(user.getAvatar());

			intent.putStringArrayListExtra("fileList", imgUrl);
			ActivityUtils.switchTo(activity, intent);
		// Opens the experience screen only for guests.
		case R.id.tv_show_about:
			if (!NotifyCenter.isLogin) {

				intent = new Intent(activity, ExperienceWishActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.tv_wishlabe:

			MobclickAgent.onEvent(activity, "Yw_06");
			Intent intent2 = new Intent(activity, MineLabeActivity.class);
			// The id comes from WishsConfig, while the name and avatar come from the cached user
			// field.
			intent2.putExtra("loginUserid", WishsConfig.getUser().getUserId());
			intent2.putExtra("nickName", user.getNickName());
			intent2.putExtra("avatar", user.getAvatar());
			intent2.putExtra("type", 1);
			startActivity(intent2);
			break;

		case R.id.tv_mineBir:
			MobclickAgent.onEvent(activity, "Yw_03");
			// Without a birthday, the click does nothing beyond the analytics event.
			if (StringUtils.isEmpty(user.getBirthday())) {
				break;
			}
			// Countdown shown, so switch back to the date: a "yyyy-MM-dd" birthday loses its first
			// five characters and becomes "MM/dd".
			if (birthdayType.equals("2")) {
				String date = user.getBirthday();
				date = date.substring(5);
				date = date.replaceAll("-", "/");
				tv_mineBir.setText(date);
				birthdayType = "1";
			} else {
				getDayByBirthday();
			}

			break;
		case R.id.tv_focus:
			intent = new Intent(getActivity(), AddressBooksActivity.class);
			intent.putExtra("guanzhu_or_fensi", "1");
			startActivity(intent);
			break;
		case R.id.tv_fons:
			intent = new Intent(getActivity(), AddressBooksActivity.class);
			intent.putExtra("guanzhu_or_fensi", "2");
			startActivity(intent);
			break;
		}
	}

	/**
	 * Turns the birthday into "MM-dd" (slashes become dashes, then characters 5 to 9) and passes
	 * it to DateUtils.daysBetween. It shows the countdown and sets birthdayType "2"; on
	 * ParseException the text and type stay unchanged.
	 */
	public void getDayByBirthday() {
		String birthday = user.getBirthday();
		String showbirthday = birthday.replaceAll("/", "-").substring(5, 10);
		try {
			int daysBetween = DateUtils.daysBetween(showbirthday);
			tv_mineBir.setText("距离生日还有" + daysBetween + "天");
			birthdayType = "2";
		} catch (ParseException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Builds both spinner adapters over title_wish and title_time. Each drop-down row is inflated
	 * fresh and reads its label from the list at that position; the status rows are shown in gray.
	 */
	public void initSpinner() {
		sp_adapter_wish = new ArrayAdapter<String>(activity,
				R.layout.spinner_wish, title_wish) {
			@Override
			public View getDropDownView(final int position, View convertView,
					ViewGroup parent) {
				View view = View.inflate(getContext(),
						R.layout.spinner_drop_item, null);
				TextView label = (TextView) view.findViewById(R.id.tv_content);
				label.setText(title_wish.get(position));
				label.setTextColor(getResources().getColor(R.color.color_999999));
				return view;
			}
		};
		// notifyOnChange covers only the adapter's own add/remove calls; getWishCount edits
		// title_wish directly, so it must call notifyDataSetChanged itself.
		sp_adapter_wish.setNotifyOnChange(true);
		sp_adapter_wish.setDropDownViewResource(R.layout.spinner_drop_item);
		sp_adapter_time = new ArrayAdapter<String>(activity,
				R.layout.spinner_time, title_time) {
			@Override
			public View getDropDownView(int position, View convertView,
					ViewGroup parent) {
				View view = View.inflate(getContext(),
						R.layout.spinner_drop_item, null);
				TextView label = (TextView) view.findViewById(R.id.tv_content);
				label.setText(title_time.get(position));
				return view;
			}
		};
		sp_adapter_time.setDropDownViewResource(R.layout.spinner_drop_item);

	}

	/**
	 * Fills the profile header; a null user is ignored, and each empty field falls back to a
	 * placeholder string.
	 */
	public void initData(User user) {
		if (user != null) {
			if (!StringUtils.isEmpty(user.getNickName())) {
				tv_mineName.setText(user.getNickName());
			} else {
				tv_mineName.setText(R.string.has_no);
			}
			if (!StringUtils.isEmpty(user.getGender())) {
				// Gender "1" shows the man icon, any other non-empty value the woman icon, and an
				// empty value the man icon.
				if (user.getGender().equals("1")) {
					img_sex.setImageResource(R.drawable.man_press);
				} else {
					img_sex.setImageResource(R.drawable.woman_press);
				}
			} else {
				img_sex.setImageResource(R.drawable.man_press);
			}
			if (!StringUtils.isEmpty(user.getBirthday())) {
				// Same "MM/dd" derivation as the birthday click; birthdayType is reset to "1"
				// because the date is now shown.
				String date = user.getBirthday();
				date = date.substring(5);
				date = date.replaceAll("-", "/");
				tv_mineBir.setText(date);
				birthdayType = "1";
			} else {
				tv_mineBir.setText(R.string.has_no_bir);
			}
			if (!StringUtils.isEmpty(user.getAutograph())) {
				tv_minesinlge.setMaxLines(2);
				tv_minesinlge.setText(user.getAutograph());
			} else {
				tv_minesinlge.setText(R.string.has_no_sing);
			}
			if (!StringUtils.isEmpty(user.getDistrict())) {
				// "省 市 县"：显示市一级（自治区、直辖市同样取第二段）
				String[] parts = user.getDistrict().split(" ");
				// "A B C" shows "B"; a single segment "A" shows "A".
				tv_mineAddress.setText(parts.length > 1 ? parts[1] : parts[0]);
			} else {
				tv_mineAddress.setText(R.string.has_no_address);
			}
			if (!StringUtils.isEmpty(user.getAvatar())) {
				ImageLoaderHelper.displayNetHeaderImage(mine_head,
						user.getAvatar());
			} else {
				mine_head.setImageResource(R.drawable.defult);
			}
			// With no background set, the image view keeps whatever it showed before.
			if (!StringUtils.isEmpty(user.getBackgroundAvatar())) {
				ImageLoaderHelper.displayImage(img_wish_bg,
						user.getBackgroundAvatar());
			}
		}

	}

	@Override
	public void onResume() {
		super.onResume();

		// isChange is consumed here so the header is redrawn once from the stored user.
		if (NotifyCenter.isChange) {
			NotifyCenter.isChange = false;
			User user = WishsConfig.getUser();
			if (user != null) {
				initData(user);
			}
		}
		if (!NotifyCenter.isLogin) {
			rl_guest.setVisibility(View.VISIBLE);
			nav_left_img.setVisibility(View.GONE);
			nav_right_img_first.setVisibility(View.GONE);
			rl_header.setVisibility(View.GONE);
			wish_list.setVisibility(View.GONE);
			rl_bg_null.setVisibility(View.GONE);
		} else {
			// The user field is refreshed so later requests use the current account.
			user = WishsConfig.getUser();
			// After the isLoginOut flag, page 1 is reloaded with sort "1" and filter "4", and the
			// counts are fetched again.
			if (NotifyCenter.isLoginOut) {
				NotifyCenter.isLoginOut = false;
				getData(1, "1", "4", false);
				getWishCount(true);
			}
			rl_guest.setVisibility(View.GONE);
			nav_left_img.setVisibility(View.VISIBLE);
			nav_right_img_first.setVisibility(View.VISIBLE);
			rl_header.setVisibility(View.VISIBLE);
			wish_list.setVisibility(View.VISIBLE);
			initData(user);
			img_relative.setVisibility(View.GONE);
		}
		MobclickAgent.onPageStart(getClass().getSimpleName()); //统计页面
		MobclickAgent.onResume(getActivity());
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getClass().getSimpleName());  //统计页面
		MobclickAgent.onPause(getActivity());
	}

	/**
	 * Only the header background reacts: a dialog offers camera or gallery, both feeding
	 * mOnHanlderResultCallback. Returning false leaves the event unconsumed.
	 */
	@Override
	public boolean onLongClick(View v) {
		switch (v.getId()) {
			case R.id.view_wish_bg:
				DialogHelper.showTakePicturePopupWindow(activity, new DialogListener() {
					@Override
					public void handleMessage() {
						// CAPTURE_PHOTO and REQUEST_CODE_GALLERY are passed to GalleryFinal as
						// request codes, and both use the same callback.
						GalleryFinal.openCamera(CAPTURE_PHOTO, functionConfig, mOnHanlderResultCallback);
					}
				}, new DialogListener() {
					@Override
					public void handleMessage() {
						GalleryFinal.openGallerySingle(REQUEST_CODE_GALLERY, functionConfig, mOnHanlderResultCallback);
					}
				});
				break;
		}

			return false;
	}
}
