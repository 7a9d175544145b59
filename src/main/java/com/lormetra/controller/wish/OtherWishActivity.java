/*
 * Shows another user's profile header and wish list, with spinners that filter wishes by status
 * and sort them, pull-to-refresh with paging, and buttons to follow or unfollow, chat, or open
 * that user's labels. onCreate fills the spinner titles through getWishCount and loads page one
 * through getData, whose response sets userInfo and fills the header through initData. onLoad then
 * refreshes the local chat-person record through getChatPersonInfo. The fields displayType,
 * orderType, count, wishes and userInfo are shared by the network callbacks, the spinner and
 * scroll listeners, the click handlers and onActivityResult, so a reload resets count to 1 before
 * calling getData.
 */
package com.lormetra.controller.wish;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.lormetra.Constant.NotifyCenter;
import com.lormetra.R;
import com.lormetra.adapter.EaseUI.ChatActivity;
import com.lormetra.adapter.WishAdapter;
import com.lormetra.config.WishsConfig;
import com.lormetra.controller.Setting.BlacklistActivity;
import com.lormetra.controller.base.BaseActivity;
import com.lormetra.controller.dialog.DialogHelper;
import com.lormetra.controller.dialog.DialogListener;
import com.lormetra.controller.images.PreviewPictureActivity;
import com.lormetra.controller.message.AddressBooksActivity;
import com.lormetra.controller.user.LoginActivity;
import com.lormetra.db.DBCallBack;
import com.lormetra.db.dao.TChatPersonDao;
import com.lormetra.http.HttpClient;
import com.lormetra.http.HttpListener;
import com.lormetra.http.ResponseResult;
import com.lormetra.model.TChatPerson;
import com.lormetra.model.TWishes;
import com.lormetra.model.User;
import com.lormetra.utils.ActivityUtils;
import com.lormetra.utils.AppManager;
import com.lormetra.utils.DateUtils;
import com.lormetra.utils.ImageLoaderHelper;
import com.lormetra.utils.JSONUtils;
import com.lormetra.utils.StringUtils;
import com.lormetra.view.CustomListView;
import com.lormetra.view.ToastHelper;
import com.lormetra.view.XListVIew.XListView;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class OtherWishActivity extends BaseActivity implements XListView.IXListViewListener, View.OnClickListener {

	public CustomListView wish_list;
	private WishAdapter adapter;

	/**
	 * Page number sent to the server: 1 replaces the list in getData's callback, and each
	 * onLoadMore raises it by one so the next page is appended.
	 */
	public int count;
	/**
	 * Id of a wish whose images come from tempUrl instead of its enclosure string; the empty start
	 * value only matches a wish whose id is empty.
	 */
	private String addWishId = "";

	private ImageView nav_left_back;

	private Spinner spinner_wish_type,spinner_time_type;
	private ArrayAdapter<String> sp_adapter_wish;
	private ArrayAdapter<String> sp_adapter_time;

	private ArrayList<String> title_wish = new ArrayList<String>();

	private ArrayList<String> title_time = new ArrayList<String>();
	private RelativeLayout rl_header, rl_guest;
	private ArrayList<TWishes> wishes;
	private ArrayList<String> tempUrl;

	/**
	 * Server code for the status filter; initSpinnerData maps spinner positions 0 to 3 onto "4",
	 * "2", "1" and "3", so "4" matches the first entry.
	 */
	private String displayType = "4";
	/**
	 * Server code for the sort order; spinner position 0 gives "1" and position 1 gives "2".
	 */
	private String orderType = "1";
	private RelativeLayout rl_title;
	private TextView nav_title, tv_wishlabe;
	private static final int WISHDETAIL = 1006;
	private static final int CHATACTY = 1010;
	public static final int GOTOBLACKLIST = 10090;
	private ImageView mine_head, img_sex, img_relative;
	private TextView tv_focus, tv_fons, tv_send_msg, tv_add_focus;
	private TextView tv_mineAddress, tv_mineBir, tv_minesinlge, tv_mineName;
	private ImageView arrow, img_wish_bg;
	private View view_wish_bg;

	private Spinner spinner_wish, spinner_time;
	private View view_header;
	private RelativeLayout rl_other_null;

	private TextView tv_null;

	/**
	 * Top of the second visible list child, refreshed by getScrollY during each scroll and
	 * compared with view_for's top to pick which title bar is shown.
	 */
	private int headerHeight;

	private User user;
	/**
	 * Static, so every instance shares it: the raw list position of the last tapped wish, which
	 * onActivityResult turns back into an index by subtracting 2.
	 */
	public static int positionClick = 0;

	private String otherUserId = "";

	private String birthdayType;

	/**
	 * Set before opening the login screen so that onResume reloads the profile once with the newly
	 * signed-in user.
	 */
	private boolean isToLogin = false;
	
	private String friendType = "";

	User userInfo;
	
	/**
	 * Set by getChatPersonInfo: true when the server reports the block state as "1" or "3".
	 */
	boolean isBlack = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_wish);
		hideNav();

		// Placeholder titles with a count of 0; getWishCount rebuilds them with the server counts
		// once its response arrives.
		title_wish.add(getString(R.string.all_wish) + "0");
		title_wish.add(getString(R.string.wait_wish) + "0");
		title_wish.add(getString(R.string.wish_wish) + "0");
		title_wish.add(getString(R.string.wish_give_up) + "0");

		title_time.add("按发布时间排");
		title_time.add("按愿望期限排");

		// user is the signed-in account or null, and otherUserId comes from the launching Intent;
		// getData and the own-profile check below both compare them.
		user = WishsConfig.getUser();
		otherUserId = getIntent().getStringExtra("otherUserId");
		getWishCount(otherUserId);
		initView();

		// initView runs before this first load because the getData callback writes to the header
		// views and the adapter that initView creates.
		count = 1;
		getData(count, orderType, displayType);

		// When the profile belongs to the viewer, the message and follow buttons are hidden and
		// the follow and fan counts are shown instead.
		if (user != null) {
			if(user.getUserId().equals(otherUserId)){
				tv_send_msg.setVisibility(View.GONE);
				tv_add_focus.setVisibility(View.GONE);
				tv_focus.setVisibility(View.VISIBLE);
				tv_fons.setVisibility(View.VISIBLE);
			}
		}

	}


	public void initView() {
		rl_other_null = (RelativeLayout) findViewById(R.id.rl_other_null);
		rl_other_null.setVisibility(View.VISIBLE);

		tv_null = (TextView) findViewById(R.id.tv_null);
		arrow = (ImageView) findViewById(R.id.arrow);
		arrow.setVisibility(View.INVISIBLE);

		spinner_wish_type = (Spinner) findViewById(R.id.spinner_wish_type);
		spinner_time_type = (Spinner) findViewById(R.id.spinner_time_type);
		nav_title = (TextView) findViewById(R.id.nav_other_title);
		tv_wishlabe = (TextView) findViewById(R.id.tv_wishlabe);
		tv_wishlabe.setOnClickListener(this);

		initSpinner();

		spinner_wish_type.setAdapter(sp_adapter_wish);
		spinner_time_type.setAdapter(sp_adapter_time);
		initSpinnerData(spinner_wish_type, spinner_time_type);

		wish_list = (CustomListView) findViewById(R.id.wish_list);
		rl_title = (RelativeLayout) findViewById(R.id.rl_title);

		rl_header = (RelativeLayout) findViewById(R.id.rl_header);
		rl_guest = (RelativeLayout) findViewById(R.id.rl_guest);
		nav_right_img_first = (ImageView) findViewById(R.id.nav_right_img_first);

		nav_left_back = (ImageView) findViewById(R.id.nav_left_back);
		nav_left_back.setOnClickListener(this);

		rl_guest.setVisibility(View.GONE);
		nav_left_back.setVisibility(View.VISIBLE);
		rl_header.setVisibility(View.VISIBLE);

		wish_list.setVisibility(View.VISIBLE);
		// Header row added to the list; it repeats the title bar and the filter spinners, so each
		// control exists twice, one copy fixed on screen and one that scrolls with the list.
		final View header = View.inflate(activity,
				R.layout.wish_header_item, null);
		view_header = header.findViewById(R.id.view_header);
		view_wish_bg = header.findViewById(R.id.view_wish_bg);
		tv_send_msg = (TextView) header.findViewById(R.id.tv_send_msg);
		tv_add_focus = (TextView) header.findViewById(R.id.tv_add_focus);
		
		tv_send_msg.setVisibility(View.VISIBLE);
		tv_add_focus.setVisibility(View.VISIBLE);
		tv_add_focus.setOnClickListener(this);
		tv_send_msg.setOnClickListener(this);

		view_wish_bg.setOnClickListener(this);

		img_wish_bg = (ImageView) header.findViewById(R.id.img_wish_bg);
		mine_head = (ImageView) header.findViewById(R.id.mine_head);
		tv_focus = (TextView) header.findViewById(R.id.tv_focus);
		tv_mineName = (TextView) header.findViewById(R.id.tv_mineName);
		tv_fons = (TextView) header.findViewById(R.id.tv_fons);
		tv_minesinlge = (TextView) header.findViewById(R.id.tv_minesinlge);
		tv_mineAddress = (TextView) header.findViewById(R.id.tv_mineAddress);
		tv_mineBir = (TextView) header.findViewById(R.id.tv_mineBir);
		img_relative = (ImageView) header.findViewById(R.id.img_relative);
		img_sex = (ImageView) header.findViewById(R.id.img_sex);
		img_relative.setVisibility(View.GONE);
		tv_mineBir.setOnClickListener(this);
		mine_head.setOnClickListener(this);
		wish_list.addHeaderView(header);

		// Paging stays off until getData receives a non-empty list, which then turns it on.
		wish_list.setPullRefreshEnable(true);
		wish_list.setPullLoadEnable(false);
		wish_list.setXListViewListener(this);

		// This replaces the fixed-bar reference from above with the header's copy; both copies got
		// the same click listener.
		tv_wishlabe = (TextView) header.findViewById(R.id.tv_wishlabe);
		tv_wishlabe.setOnClickListener(this);
		spinner_wish = (Spinner) header.findViewById(R.id.spinner_wish_type);
		spinner_time = (Spinner) header.findViewById(R.id.spinner_time_type);
		spinner_wish.setAdapter(sp_adapter_wish);
		spinner_time.setAdapter(sp_adapter_time);

		initSpinnerData(spinner_wish, spinner_time);
		tv_focus.setVisibility(View.GONE);
		tv_fons.setVisibility(View.GONE);
		tv_focus.setOnClickListener(this);
		tv_fons.setOnClickListener(this);

		// The adapter keeps this list object, so getData and onActivityResult change it in place
		// and then notify the adapter.
		wishes = new ArrayList<TWishes>();
		adapter = new WishAdapter(this, wishes);

		wish_list.setAdapter(adapter);

		final View viewFor = this.findViewById(R.id.view_for);

		// Swap between the floating title bar and the list header's own bar while scrolling
		wish_list.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// getScrollY is called for its side effect of updating headerHeight; its return
				// value is not used.
				int top = viewFor.getTop();
				getScrollY();
				// Past the first two rows the header has scrolled away, so the fixed bar is shown
				// with a white background and the header's own bar is hidden.
				if (firstVisibleItem > 1) {
					rl_header.setVisibility(View.VISIBLE);
					header.findViewById(R.id.rl_header).setVisibility(
							View.INVISIBLE);
					rl_title.setBackgroundColor(Color.WHITE);
				} else {
					// At the top of the list, or while headerHeight is above view_for's top, the
					// header's bar shows through and the fixed bar is hidden with a translucent
					// background.
					if (headerHeight > top||firstVisibleItem==0) {
						rl_header.setVisibility(View.INVISIBLE);
						header.findViewById(R.id.rl_header).setVisibility(
								View.VISIBLE);
						rl_title.setBackgroundColor(getResources().getColor(
								R.color.color_94FFFFFF));
					} else {
						rl_header.setVisibility(View.VISIBLE);
						header.findViewById(R.id.rl_header).setVisibility(
								View.INVISIBLE);
						rl_title.setBackgroundColor(Color.WHITE);
					}
				}
			}
		});

		wish_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (position < 2 || position - 2 >= wishes.size()) return; // 头部或底部行
				// The raw position is stored, not the index, and onActivityResult subtracts 2 from
				// it; for example, tapping the first wish stores 2 and later reads wishes.get(0).
				positionClick = position;
				Intent intent = new Intent(activity, WishDetailActivity.class);
				Bundle bundle = new Bundle();
				// The creator fields are filled from userInfo because wishes in this list are all
				// by the viewed user; type "2" is passed to the detail screen alongside the wish.
				TWishes tWishes = wishes.get(position - 2); 
				tWishes.setWishCreaterName(userInfo.getNickName());
				tWishes.setWishCreaterAvatar(userInfo.getAvatar());
				tWishes.setWishCreaterId(otherUserId);
				bundle.putSerializable("wishDetail", tWishes);
				bundle.putString("type", "2");
				intent.putExtras(bundle);
				startActivityForResult(intent, WISHDETAIL);
			}
		});
	}

	/**
	 * Loads the per-status wish counts and rebuilds the status spinner titles; an empty
	 * loginUserId is sent when nobody is signed in.
	 */
	public void getWishCount(String otherUserId) {
		RequestParams params = new RequestParams();
		if (NotifyCenter.isLogin) {
			params.put("loginUserId", WishsConfig.getUser() == null ? "" : WishsConfig.getUser().getUserId());
			
		}else{
			params.put("loginUserId", "");
		}
		params.put("otherUserId", otherUserId);
		params.put("labelId", "");
		HttpClient.post("http://app-server.example/v2X/wish/getWishCountInfo", params, activity,
				new HttpListener<ResponseResult>() {
					@Override
					public void handMessage(ResponseResult obj) {
						if (obj != null) {
							String code = obj.getCode();
							if ("0".equals(code)) {
								try {
									String allCount = JSONUtils.getJSONString(obj.getResult(), "allCount");
									String hasCompletedCount = JSONUtils.getJSONString(obj.getResult(),
											"hasCompletedCount");
									String hasGivenUpCount = JSONUtils.getJSONString(obj.getResult(), "hasGivenUpCount");
									String waitCompleteCount = JSONUtils.getJSONString(obj.getResult(),
											"waitCompleteCount");
									// Reuses the same list object the adapters were built on, so
									// the old and new adapters read the refreshed titles.
									title_wish.clear();
									title_wish.add(getString(R.string.all_wish) + allCount);
									title_wish.add(getString(R.string.wait_wish) + waitCompleteCount);
									title_wish.add(getString(R.string.wish_wish) + hasCompletedCount);
									title_wish.add(getString(R.string.wish_give_up) + hasGivenUpCount);
									// The selection is first moved to an index next to the one
									// matching displayType, and the block after initSpinner moves
									// it back, with 4 to 0, 2 to 1, 1 to 2 and 3 to 3.
									if ("4".equals(displayType)) {
										spinner_wish.setSelection(1, true);
									} else if ("2".equals(displayType)) {
										spinner_wish.setSelection(2, true);
									} else if ("1".equals(displayType)) {
										spinner_wish.setSelection(3, true);
									} else if ("3".equals(displayType)) {
										spinner_wish.setSelection(0, true);
									}
									// New adapters are built over the refreshed lists but are not
									// attached here; the spinners keep the adapters set in
									// initView.
									initSpinner();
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
	 * Fills the header from the parsed profile, picks the follow-button label from the block and
	 * follow states, and syncs the stored chat-person record.
	 */
	public void initData(final User user) {
		if (user != null) {
			if (!StringUtils.isEmpty(user.getNickName())) {
				tv_mineName.setText(user.getNickName());
			} else {
				tv_mineName.setText(R.string.has_no);
			}
			nav_title.setText(user.getNickName());
			if (!StringUtils.isEmpty(user.getBirthday())) {
				// Drops the first five characters, so a birthday such as 1990-05-12 shows as
				// 05-12; birthdayType "1" marks the date view for the tv_mineBir toggle.
				String res = user.getBirthday().substring(5);
				tv_mineBir.setText(res);
				birthdayType = "1";
			} else {
				tv_mineBir.setText(R.string.has_no);
			}

			if (!StringUtils.isEmpty(user.getGender())) {
				if (user.getGender().equals("1")) {
					img_sex.setImageResource(R.drawable.man_press);
				} else {
					img_sex.setImageResource(R.drawable.woman_press);
				}
			} else {
				img_sex.setImageResource(R.drawable.man_press);
			}
			
					// Block states "1" and "3" carry the viewer's own block, and then the button
					// offers to follow. Otherwise a followed user shows as mutual when they follow
					// back and the state is not "2".
					if("1".equals(userInfo.getBlackUser())||"3".equals(userInfo.getBlackUser())){
						tv_add_focus.setText("+关注");
					}else{
			        	if("1".equals(user.getIsFocus())){
			        		if("1".equals(user.getBeiGuanZhu())&&!"2".equals(userInfo.getBlackUser())){
			        			tv_add_focus.setText("相互关注");
			        		}else{
			        			tv_add_focus.setText("已关注");
			        		}
			        		
			        	}else{
			        		tv_add_focus.setText("+关注");
			        	}
					}
			        	
			if (!StringUtils.isEmpty(user.getAutograph())) {
				tv_minesinlge.setMaxLines(2);
				tv_minesinlge.setText(user.getAutograph());
			} else {
				tv_minesinlge.setText(R.string.has_no);
			}
			String res = "";
			if (!StringUtils.isEmpty(user.getDistrict())) {
				// "省 市 县"：显示市一级（自治区、直辖市同样取第二段）
				String[] parts = user.getDistrict().split(" ");
				res = parts.length > 1 ? parts[1] : parts[0];
				tv_mineAddress.setText(res);
			} else {
				tv_mineAddress.setText(R.string.has_no);
			}

			if (!StringUtils.isEmpty(user.getAvatar())) {

				ImageLoaderHelper.displayImage(mine_head, user.getAvatar());
			}

			if(StringUtils.isNotEmpty(user.getBackgroundAvatar())){
				ImageLoaderHelper.displayImage(img_wish_bg, user.getBackgroundAvatar());
			}else {
				img_wish_bg.setImageResource(R.drawable.aa);
			}
			
			// Only for signed-in viewers: updates the avatar and nickname of a stored chat
			// contact, and marks mutual focus as "2" when the viewer follows them.
			if(NotifyCenter.isLogin){
				TChatPersonDao.queryThePersonByUserId(otherUserId, new DBCallBack<List<TChatPerson>>() {
					@Override
					public void onResult(List<TChatPerson> object) {
						if(object != null && object.size() > 0){
							TChatPerson person = object.get(0);
							person.setAvatar(user.getAvatar());
							person.setNickName(user.getNickName());
							if("1".equals(user.getIsFocus())){
								person.setIsmutualFocus("2");
							}
							
				        	TChatPersonDao.update(person, null);
						}
					}
				});
			}
		}
	}

	/**
	 * Wires one pair of status and sort spinners; it is called for the fixed bar and for the
	 * header copy. Choosing an item on either copy sets the other to match, resets to page 1 and
	 * reloads.
	 */
	public void initSpinnerData(final Spinner wishSpinner, final Spinner timeSpinner) {
		wishSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

				// The position check stops the mirrored setSelection from echoing back and forth
				// between the two copies once they agree.
				if (wishSpinner == spinner_wish && spinner_wish_type.getSelectedItemPosition() != position) {
					spinner_wish_type.setSelection(position);
				} else if (wishSpinner == spinner_wish_type && spinner_wish.getSelectedItemPosition() != position) {
					spinner_wish.setSelection(position);
				}
				// Position 0 to 3 maps onto the server codes "4", "2", "1" and "3"; a position
				// outside 0 to 3 keeps the previous code.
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
				count = 1;
				getData(count, orderType, displayType);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		timeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if (timeSpinner == spinner_time && spinner_time_type.getSelectedItemPosition() != position) {
					spinner_time_type.setSelection(position);
				} else if (timeSpinner == spinner_time_type && spinner_time.getSelectedItemPosition() != position) {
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
				count = 1;
				getData(count, orderType, displayType);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
	}

	/**
	 * Records the top of the list's second visible child in headerHeight, or returns 0 without
	 * updating it when that child is absent.
	 */
	public int getScrollY() {
		View child = wish_list.getChildAt(1);
		if (child == null)
			return 0;
		headerHeight = child.getTop();
		return headerHeight;
	}

	/**
	 * Requests one page of the viewed user's wishes together with their profile; the callback
	 * parses both, refreshes the header and the empty state, and ends with onLoad on every
	 * non-null or null response.
	 */
	public void getData(final int count, final String orderType, final String displayType) {
		RequestParams params = new RequestParams();
		// The viewer's own id is left out of the request when viewing their own profile, and also
		// when signed out.
		if(NotifyCenter.isLogin&&WishsConfig.getUser().getUserId().equals(otherUserId)){
			params.put("loginUserId", "");
		}else{
			if(NotifyCenter.isLogin){
				params.put("loginUserId", WishsConfig.getUser() == null ? "" : WishsConfig.getUser().getUserId());
			}else
			params.put("loginUserId", "");
		}
		params.put("otherUserId", otherUserId);
		params.put("page", count);
		params.put("displayType", displayType);
		params.put("orderType", orderType);
		HttpClient.post("http://app-server.example/v2X/wish/getOthersWishList", params, activity,
				new HttpListener<ResponseResult>() {
					@Override
					public void handMessage(ResponseResult obj) {
						if (obj != null) {
							String code = obj.getCode();
							if ("0".equals(code)) {
								try {
									// Page 1 replaces the list while higher pages append, so a
									// refresh or filter change drops rows from earlier pages.
									if (count == 1) {
										wishes.clear();
									}

									userInfo = JSONUtils.jsonObjectToBean(User.class,
											obj.getResult().getJSONObject("userInfo"));
									initData(userInfo);

									tv_focus.setText("关注：" + userInfo.getFocusCount());
									tv_fons.setText("粉丝：" + userInfo.getFansCount());
									List<TWishes> list = JSONUtils.jsonArrayToListBean(TWishes.class,
											obj.getResult().getJSONArray("wishList"));
									// Each wish gets its image list from the enclosure string
									// through StringUtils.getList, and copies the profile's block
									// state so the adapter can read it per row.
									for (TWishes wish : list) {
										if (wish.getWishId().equals(addWishId)) {
											wish.setImageUrl(tempUrl);
										} else {
											wish.setImageUrl(StringUtils.getList(wish.getEnclosure()));
										}
										wish.setBlackUser(userInfo.getBlackUser());
										wishes.add(wish);
									}

									// The empty-state panel depends on the whole list, not on the
									// page just loaded, so an empty later page keeps the rows
									// already shown.
									if (wishes.size() == 0) {
										view_header.setVisibility(View.GONE);
										rl_other_null.setVisibility(View.VISIBLE);
									} else {

										wish_list.setPullLoadEnable(true);
										view_header.setVisibility(View.VISIBLE);
										rl_other_null.setVisibility(View.GONE);
									}

									// The hint text follows the status filter, and the arrow
									// appears only for the all-wishes filter "4".
									if ("4".equals(displayType) && wishes.size() == 0) {
										arrow.setVisibility(View.VISIBLE);
										tv_null.setText(R.string.other_null);
									} else if ("2".equals(displayType) && wishes.size() == 0) {
										arrow.setVisibility(View.INVISIBLE);
										tv_null.setText("Ta还没有等待实现的愿望~");
									} else if ("1".equals(displayType) && wishes.size() == 0) {
										arrow.setVisibility(View.INVISIBLE);
										tv_null.setText("Ta还在实现愿望的路上~");
									} else if ("3".equals(displayType) && wishes.size() == 0) {
										arrow.setVisibility(View.INVISIBLE);
										tv_null.setText("Ta还没有放弃的愿望~");
									}
									// The adapter is given the sort code before the list is
									// redrawn.
									adapter.orderType = orderType;
									adapter.notifyDataSetChanged();

								} catch (JSONException e) {
									e.printStackTrace();
								}
							} else {
								ToastHelper.shortShow(activity, obj.getMsg());
							}
							onLoad();
						} else {
							onLoad();
						}
					}
				});
	}

	/**
	 * Sends a follow request and flips isFocus locally on success. The button stays unclickable
	 * until a non-null response arrives, which blocks repeat taps while a request is running.
	 */
	public void addFocus() {
		tv_add_focus.setClickable(false);
		RequestParams params = new RequestParams();
		params.put("focusUserId", userInfo.getUserId());
		params.put("focusOperationUserId", user.getUserId());
		HttpClient.post("http://app-server.example/v2X/fans/userFocus", params, activity,
				new HttpListener<ResponseResult>() {
					@Override
					public void handMessage(ResponseResult obj) {
						if (obj != null) {
							String code = obj.getCode();
							if ("0".equals(code)) {
								NotifyCenter.isHandlerBlack = true;
								// On success the label and the stored chat contact follow the new
								// state, and NotifyCenter.isHandlerBlack is raised for other
								// screens.
								if ("1".equals(userInfo.getIsFocus())) {
									userInfo.setIsFocus("0");
									tv_add_focus.setText("+关注");
									TChatPersonDao.addOrRemoveFocus(false, userInfo.getUserId(), null);
								} else {
									userInfo.setIsFocus("1");
									tv_add_focus.setText("已关注");
									TChatPersonDao.addOrRemoveFocus(true, userInfo.getUserId(), null);
								}
							} else {
								ToastHelper.shortShow(activity, obj.getMsg());
							}
							tv_add_focus.setClickable(true);
						}
					}
				});

	}
		
	/**
	 * Sends an unfollow request; the success branch flips isFocus the same way addFocus does,
	 * based on its current value.
	 */
	public void removeFocus() {

		RequestParams params = new RequestParams();
		params.put("focusUserId", userInfo.getUserId());
		params.put("focusOperationUserId", user.getUserId());
		HttpClient.post("http://app-server.example/v2X/fans/focusRemove", params, activity,
				new HttpListener<ResponseResult>() {
					@Override
					public void handMessage(ResponseResult obj) {

						if (obj != null) {
							String code = obj.getCode();
							if ("0".equals(code)) {
								NotifyCenter.isHandlerBlack = true;
								if ("1".equals(userInfo.getIsFocus())) {
									TChatPersonDao.addOrRemoveFocus(false, userInfo.getUserId(), null);
									userInfo.setIsFocus("0");
									tv_add_focus.setText("+关注");
								} else {
									TChatPersonDao.addOrRemoveFocus(true, userInfo.getUserId(), null);
									userInfo.setIsFocus("1");
									tv_add_focus.setText("已关注");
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
		// A pull-to-refresh reloads page 1 with the current filter and sort.
		count = 1;
		getData(count, orderType, displayType);
	}

	@Override
	public void onLoadMore() {
		count++;
		getData(count, orderType, displayType);
	}

	/**
	 * Stops the refresh and load-more indicators, then, if signed in and this user is already a
	 * stored chat contact, fetches their chat record by YNO.
	 */
	private void onLoad() {
		wish_list.stopRefresh();
		wish_list.stopLoadMore();
		wish_list.setRefreshTime("刚刚");
		if(NotifyCenter.isLogin){
			TChatPersonDao.queryThePersonByUserId(otherUserId, new DBCallBack<List<TChatPerson>>() {
				@Override
				public void onResult(List<TChatPerson> object) {
					if(object != null && object.size() > 0){
						if(userInfo != null)
							getChatPersonInfo(userInfo.getYNO());
					}
				}
			});
		}
		
	}
	
	/**
	 * Reads the first record of YNOList to set friendType and isBlack, then stores all returned
	 * records in the local chat-person table.
	 */
	public void getChatPersonInfo(String yno){
		RequestParams params = new RequestParams();
		params.put("Yno", yno);
		params.put("loginUserId", WishsConfig.getUser().getUserId());
		HttpClient.post("http://app-server.example/v2X/fans/getUserByYNO", params, activity,
				new HttpListener<ResponseResult>() {
					@Override
					public void handMessage(ResponseResult obj) {
						if (obj != null) {
							String code = obj.getCode();
							if ("0".equals(code)) {
								try {
									List<TChatPerson> list = JSONUtils.jsonArrayToListBean(TChatPerson.class,
											obj.getResult().getJSONArray("YNOList"));
									friendType = list.get(0).getBlackUser();
									if("1".equals(friendType)||"3".equals(friendType)){
										isBlack = true;
									}else{
										isBlack = false;
									}
									TChatPersonDao.update(list, null);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
					}
				});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only results returned with RESULT_OK are handled; wish rows are found again through
		// positionClick minus 2.
		if (activity.RESULT_OK == resultCode) {
			switch (requestCode) {
			case WISHDETAIL:
				// isPingBi is a shared flag set while the detail screen was open; it is cleared
				// here, and the tapped wish is dropped from the list.
				if (NotifyCenter.isPingBi) {
					NotifyCenter.isPingBi = false;
					wishes.remove(positionClick - 2);
					adapter.notifyDataSetChanged();
				}
				if (NotifyCenter.isZanOrPing && data != null) { // 屏蔽后返回无数据
					NotifyCenter.isZanOrPing = false;
					TWishes wish = (TWishes) data.getSerializableExtra("wishDetail");
					wishes.get(positionClick - 2).setCommentCount(wish.getCommentCount());
					wishes.get(positionClick - 2).setIsMakePraise(wish.getIsMakePraise());
					wishes.get(positionClick - 2).setPraiseCount(wish.getPraiseCount());
					// Counts are copied into the stored wish, and the adapter redraws that row
					// from its raw list position.
					adapter.updateView(positionClick, wish);
				}
				break;
			// Back from chat: block states move 0 to 1 and 2 to 3 when the user was blocked there,
			// and 1 to 0 and 3 to 2 when unblocked. The follow label and every wish's block state
			// then follow.
			case CHATACTY:
				if (data != null) {
					boolean isBlack = data.getBooleanExtra("isBlack", false);
					if (isBlack && "2".equals(userInfo.getBlackUser())) {
						userInfo.setBlackUser("3");
						tv_add_focus.setText("+关注");
					} else if (isBlack && "0".equals(userInfo.getBlackUser())) {
						userInfo.setBlackUser("1");
						tv_add_focus.setText("+关注");
					} else if (!isBlack) {
						if ("3".equals(userInfo.getBlackUser())) {
							userInfo.setBlackUser("2");
							if ("1".equals(userInfo.getIsFocus())) {
								tv_add_focus.setText("已关注");
							} else {
								tv_add_focus.setText("+关注");
							}
						} else if ("1".equals(userInfo.getBlackUser())) {
							userInfo.setBlackUser("0");
							if ("1".equals(userInfo.getIsFocus())) {
								tv_add_focus.setText("已关注");
							} else {
								tv_add_focus.setText("+关注");
							}
						}
					}
					for (TWishes tWishes : wishes) {
						tWishes.setBlackUser(userInfo.getBlackUser());
					}
				}
				break;
			// Back from the blacklist screen after removal: 1 becomes 0 and 3 becomes 2, then the
			// label and each wish take the new state.
			case GOTOBLACKLIST:
				if (data != null) {
					boolean isDeleteMyNeed = data.getBooleanExtra("isDeleteMyNeed", false);
					if (isDeleteMyNeed) {
						if ("1".equals(userInfo.getBlackUser())) {
							userInfo.setBlackUser("0");
						} else if ("3".equals(userInfo.getBlackUser())) {
							userInfo.setBlackUser("2");
						}
						if ("1".equals(userInfo.getIsFocus())) {
							tv_add_focus.setText("已关注");
						} else {
							tv_add_focus.setText("+关注");
						}
						for (TWishes tWishes : wishes) {
							tWishes.setBlackUser(userInfo.getBlackUser());
						}
					}
				}
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.nav_left_back:
			OtherWishActivity.this.finish();
			break;
		case R.id.tv_wishlabe:
			Intent intent2 = new Intent(activity, MineLabeActivity.class);
			intent2.putExtra("loginUserid", userInfo.getUserId());
			intent2.putExtra("nickName", userInfo.getNickName());
			intent2.putExtra("avatar", userInfo.getAvatar());
			intent2.putExtra("type", 2);
			startActivity(intent2);
			break;
		case R.id.mine_head:
			Intent intent1 = new Intent(activity, PreviewPictureActivity.class);
			intent1.putExtra("currentImageIndex", 1);
			ArrayList<String> imgUrl = new ArrayList<String>();
			imgUrl.add(userInfo.getAvatar());
			intent1.putStringArrayListExtra("fileList", imgUrl);
			ActivityUtils.switchTo(activity, intent1);
			break;
		case R.id.tv_mineBir:
			if (StringUtils.isEmpty(userInfo.getBirthday())) {
				break;
			}
			// The birthday label switches between the date and the days until the birthday;
			// birthdayType "2" means the countdown is showing.
			if (birthdayType.equals("2")) {
				String res = userInfo.getBirthday().substring(5);
				res.replaceAll("-", "/");
				tv_mineBir.setText(res);
				birthdayType = "1";
			} else {
				getDayByBirthday();
			}
			break;
		case R.id.tv_focus:
			Intent intent3 = new Intent(activity, AddressBooksActivity.class);
			intent3.putExtra("guanzhu_or_fensi", "1");
			startActivity(intent3);
			break;
		case R.id.tv_fons:
			Intent intent4 = new Intent(activity, AddressBooksActivity.class);
			intent4.putExtra("guanzhu_or_fensi", "2");
			startActivity(intent4);
			break;
		case R.id.tv_add_focus:
        	// Signed out, the tap opens login instead and marks isToLogin so the profile reloads
        	// on return.
        	if(NotifyCenter.isLogin){
        		 // With the viewer's own block in place ("1" or "3"), no request is sent; the
        		 // dialog offers to open the blacklist screen, whose result arrives as
        		 // GOTOBLACKLIST.
        		 if("1".equals(userInfo.getBlackUser())||"3".equals(userInfo.getBlackUser())){
					DialogHelper.showTwoChoiceDialog(activity, "",
							"您已将此用户拉入黑名单，请在设置-黑名单管理内将他（她）移出黑名单后才能做此操作",
							getString(R.string.cancel), "去设置", null, new DialogListener() {
								@Override
								public void handleMessage() {
									Intent ii = new Intent(activity, BlacklistActivity.class);
									ii.putExtra("needRemoveUserId", userInfo.getUserId());
									ActivityUtils.switchToForResult(activity, ii	, GOTOBLACKLIST);
								}
							});
        		 }else if("2".equals(userInfo.getBlackUser())){
        			 if(userInfo.getIsFocus().equals("1")){
                     	removeFocus();
                     }else{
                     	ToastHelper.shortShow(activity, getString(R.string.cant_lookme));
                     }
        		 }else{
        			 if(userInfo.getIsFocus().equals("1")){
                      	removeFocus();
                      }else{
                      	addFocus();
                      }
        		 }
        		 
        	}else{
        		// Registers this screen with AppManager before opening login.
        		AppManager.getAppManager().addActivity(activity);
        		isToLogin = true;
        		ActivityUtils.switchTo(activity, LoginActivity.class);
        	}
			break;
		case R.id.tv_send_msg:
			if(NotifyCenter.isLogin){
			 	Intent i = new Intent(activity, ChatActivity.class);
			 	i.putExtra("username", userInfo.getNickName());
			 	i.putExtra("ortherUserId", userInfo.getUserId());
				i.putExtra("avatar", userInfo.getAvatar());
				i.putExtra("isNewPerson", true);
			 i.putExtra("userId", userInfo.getYNO());
				startActivityForResult(i,CHATACTY);
			}else{
				AppManager.getAppManager().addActivity(activity);
				isToLogin = true;
				intent1 = new Intent(activity, LoginActivity.class);
				startActivity(intent1);
			}
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// After a login round trip, the signed-in user is reread and page 1 is reloaded so that
		// loginUserId and the follow state match the new session.
		if (isToLogin) {
			isToLogin = false;
			user = WishsConfig.getUser();
			count = 1;
			getData(count, orderType, displayType);
		}
		// isLablePingBi is a shared flag; when it is set, the list and the status counts are both
		// reloaded, and the flag is cleared so this runs once.
		if (NotifyCenter.isLablePingBi) {
			NotifyCenter.isLablePingBi = false;
			count = 1;
			getData(count, orderType, displayType);
			getWishCount(otherUserId);
		}
	}

	/**
	 * Computes days until the next birthday from the month and day part; for example, 1990/05/12
	 * becomes 05-12 before it is passed to DateUtils.daysBetween. A parse failure leaves the label
	 * unchanged.
	 */
	public void getDayByBirthday() {
		String s = userInfo.getBirthday().replaceAll("/", "-").substring(5, 10);
		int daysBetween;
		try {
			daysBetween = DateUtils.daysBetween(s);
			tv_mineBir.setText("距离生日还有" + daysBetween + "天");
			birthdayType = "2";
		} catch (ParseException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Builds the two spinner adapters over title_wish and title_time. Each dropdown row is
	 * inflated new with its text taken straight from the backing list, and only the status rows
	 * get a fixed text color.
	 */
	public void initSpinner() {
		sp_adapter_wish = new ArrayAdapter<String>(activity, R.layout.spinner_wish, title_wish) {
			@Override
			public View getDropDownView(int position, View convertView, ViewGroup parent) {
				View view;

				view = View.inflate(getContext(), R.layout.spinner_drop_item, null);

				TextView label = (TextView) view.findViewById(R.id.tv_content);
				label.setText(title_wish.get(position));
				label.setTextColor(getResources().getColor(R.color.color_26575c));
				return view;
			}
		};
		sp_adapter_wish.setDropDownViewResource(R.layout.spinner_drop_item);

		sp_adapter_time = new ArrayAdapter<String>(activity, R.layout.spinner_time, title_time) {
			@Override
			public View getDropDownView(int position, View convertView, ViewGroup parent) {
				View view;

				view = View.inflate(getContext(), R.layout.spinner_drop_item, null);
				TextView label = (TextView) view.findViewById(R.id.tv_content);
				label.setText(title_time.get(position));
				return view;
			}

		};
		sp_adapter_time.setDropDownViewResource(R.layout.spinner_drop_item);
	}

}
