/*
 * Shows one user's wishes under a single label as a paged list, with a status filter and a sort
 * order. Intent extras read in initData supply the label and the user. Every fetch goes through
 * RequestWishes, which replaces the list for page 1 and appends for later pages. onCreate,
 * pull-to-refresh and either spinner reset the shared page counter to 1, while load-more advances
 * it. getWishCount separately fills the status spinner labels with per-status totals. After the
 * detail screen returns, onActivityResult removes or patches the tapped entry based on static
 * flags on NotifyCenter.
 */
package com.lormetra.controller.wish;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.lormetra.Constant.NotifyCenter;
import com.lormetra.R;
import com.lormetra.adapter.LabelWishAdapter;
import com.lormetra.config.WishsConfig;
import com.lormetra.controller.base.BaseActivity;
import com.lormetra.http.HttpClient;
import com.lormetra.http.HttpListener;
import com.lormetra.http.ResponseResult;
import com.lormetra.model.TWishes;
import com.lormetra.utils.JSONUtils;
import com.lormetra.utils.StringUtils;
import com.lormetra.view.CustomListView;
import com.lormetra.view.ToastHelper;
import com.lormetra.view.XListVIew.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * 标签心愿列表
 */
public class LabelsWishesActivity extends BaseActivity implements XListView.IXListViewListener {
	private TextView tv_wishlabe;
	/**
	 * Pull-to-refresh list whose header occupies row 0, so list positions are one higher than
	 * indexes into wishes; that is why position - 1 and positionClick + 1 appear below.
	 */
	public CustomListView list_wish;
	private LabelWishAdapter adapter;
	/**
	 * Backing list shared with the adapter and changed in place by clear, add and remove, so the
	 * adapter picks up changes on notifyDataSetChanged.
	 */
	List<TWishes> wishes;
	/**
	 * loginUserId, nickName and avatar describe the user whose wishes are shown, taken from the
	 * loginUserid extra; this need not be the logged-in user, and RequestWishes compares it with
	 * the session user.
	 */
	private String nickName, labelName, labelId, loginUserId, avatar;
	/**
	 * Current page number: it is set to 1 for any reload and incremented by onLoadMore, and a
	 * response clears the list only when it was for page 1.
	 */
	public int count;
	// Spinner数据的数组
	private ArrayList<String> title_wish = new ArrayList<String>();
	private ArrayList<String> title_time = new ArrayList<String>();
	private Spinner spinner_wish_type, spinner_time_type;
	private RelativeLayout fl_null;
	private ArrayAdapter<String> sp_adapter_wish, sp_adapter_time;
	/**
	 * Status filter sent to the server; spinner positions 0 to 3 map to "4", "2", "1", "3", so the
	 * default "4" matches the first entry (all wishes).
	 */
	private String displayType = "4";
	/**
	 * Sort order: "1" for position 0 (by publish time) and "2" for position 1 (by deadline).
	 */
	private String orderType = "1";
	public static final int GOTOBLACKLIST = 10090;
	/**
	 * Request code for the detail screen, matched in onActivityResult.
	 */
	private static final int WISHDETAIL = 1008;
	/**
	 * Index into wishes of the last tapped row, so the detail screen's result is applied to that
	 * same entry.
	 */
	private int positionClick = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_labels_wishes);
		// 初始化数组数据
		title_wish.add(getString(R.string.all_wish) + "0");
		title_wish.add(getString(R.string.wait_wish) + "0");
		title_wish.add(getString(R.string.wish_wish) + "0");
		title_wish.add(getString(R.string.wish_give_up) + "0");
		title_time.add("按发布时间排");
		title_time.add("按愿望期限排");
		// initData must run before the requests below because it sets labelId and loginUserId,
		// which both requests send.
		initData();
		initView();
		count = 1;
		// Both requests are issued after initView, so wishes, adapter and fl_null exist when their
		// callbacks use them.
		RequestWishes(labelId, loginUserId, count, displayType, orderType);
		getWishCount(loginUserId);
	}

	private void initView() {
		fl_null = (RelativeLayout) findViewById(R.id.fl_null);
		spinner_wish_type = (Spinner) findViewById(R.id.spinner_wish_type);
		spinner_time_type = (Spinner) findViewById(R.id.spinner_time_type);
		// Adapters are built here because the next lines attach them; initSpinnerData installs the
		// listeners that reload on each selection.
		initSpinner();
		initSpinnerData(spinner_wish_type, spinner_time_type);
		spinner_wish_type.setAdapter(sp_adapter_wish);
		spinner_time_type.setAdapter(sp_adapter_time);
		list_wish = (CustomListView) findViewById(R.id.list_wish);
		list_wish.setPullLoadEnable(true);
		list_wish.setPullRefreshEnable(true);
		list_wish.setXListViewListener(this);
		wishes = new ArrayList<TWishes>();
		adapter = new LabelWishAdapter(wishes, activity);
		list_wish.setAdapter(adapter);
		list_wish.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Subtracting one skips the header row, e.g. tapping the first wish gives position
				// 1 and index 0.
				positionClick = position - 1;
				Intent intent = new Intent(activity, WishDetailActivity.class);
				Bundle bundle = new Bundle();
				TWishes wish = wishes.get(position - 1);
				// Every wish on this screen belongs to the viewed user, so the creator name, id
				// and avatar are filled from this screen's extras before the wish is passed on.
				wish.setWishCreaterName(nickName);
				wish.setWishCreaterId(loginUserId);
				wish.setWishCreaterAvatar(avatar);
				bundle.putSerializable("wishDetail", wish);
				bundle.putString("type", "2");
				intent.putExtras(bundle);
				startActivityForResult(intent, WISHDETAIL);
			}
		});

	}

	public void initSpinner() {
		// getDropDownView inflates a fresh row on each call and reads title_wish directly, so
		// rebuilt count labels appear the next time the drop-down opens.
		sp_adapter_wish = new ArrayAdapter<String>(activity, R.layout.spinner_wish, title_wish) {
			@Override
			public View getDropDownView(int position, View convertView, ViewGroup parent) {
				// 修改Spinner展开后的字体
				View v = View.inflate(getContext(), R.layout.spinner_drop_item, null);
				TextView tv_content = (TextView) v.findViewById(R.id.tv_content);
				tv_content.setText(title_wish.get(position));
				tv_content.setTextColor(getResources().getColor(R.color.color_26575c));
				return v;
			}
		};
		// 下拉列表的显示样式
		sp_adapter_wish.setDropDownViewResource(R.layout.spinner_drop_item);

		sp_adapter_time = new ArrayAdapter<String>(activity, R.layout.spinner_time, title_time) {
			@Override
			public View getDropDownView(int position, View convertView, ViewGroup parent) {
				// 修改Spinner展开后的字体
				View v = View.inflate(getContext(), R.layout.spinner_drop_item, null);
				TextView tv_content = (TextView) v.findViewById(R.id.tv_content);
				// Unlike the status drop-down, no text colour is set here, so the row layout's
				// default colour is used.
				tv_content.setText(title_time.get(position));
				return v;
			}
		};
		// 下拉列表的显示样式
		sp_adapter_time.setDropDownViewResource(R.layout.spinner_drop_item);
	}

	public void initSpinnerData(Spinner wishTypeSpinner, Spinner timeTypeSpinner) {
		wishTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
				// Position 0 (all) gives "4", 1 (waiting) gives "2", 2 (completed) gives "1" and 3
				// (given up) gives "3", matching the label order in title_wish.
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
				default:
					break;
				}
				// A new filter starts again from page 1, so the response replaces the list instead
				// of appending to it.
				count = 1;
				RequestWishes(labelId, loginUserId, count, displayType, orderType);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});
		timeTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
				switch (position) {
				case 0:
					orderType = "1";
					break;
				case 1:
					orderType = "2";
					break;

				default:
					break;
				}
				// Same reset as for the status spinner, keeping the current displayType.
				count = 1;
				RequestWishes(labelId, loginUserId, count, displayType, orderType);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Nothing is updated unless the detail screen finished with RESULT_OK.
		if (activity.RESULT_OK == resultCode) {
			switch (requestCode) {
			case WISHDETAIL:
				// isPingBi is a static flag; clearing it makes it apply to this return only, and
				// the counts are fetched again because removing the entry changes a total.
				if (NotifyCenter.isPingBi) {
					NotifyCenter.isPingBi = false;
					wishes.remove(positionClick);
					adapter.notifyDataSetChanged();
					getWishCount(loginUserId);
				}
				// Only comment and praise fields are copied into the list entry (a block returns no data).
				if (NotifyCenter.isZanOrPing && data != null) {
					NotifyCenter.isZanOrPing = false;
					TWishes wish = (TWishes) data.getSerializableExtra("wishDetail");
					wishes.get(positionClick).setCommentCount(wish.getCommentCount());
					wishes.get(positionClick).setIsMakePraise(wish.getIsMakePraise());
					wishes.get(positionClick).setPraiseCount(wish.getPraiseCount());
					adapter.updateView(positionClick + 1, wish); // 列表头占一行
				}
				break;
			default:
				break;
			}
		}
	}

	private void initData() {
		nickName = getIntent().getStringExtra("nickName");
		labelName = getIntent().getStringExtra("labelName");
		labelId = getIntent().getStringExtra("labelId");
		// The extra key is spelled loginUserid and names the user whose wishes are listed.
		loginUserId = getIntent().getStringExtra("loginUserid");
		avatar = getIntent().getStringExtra("avatar");
		// The label is wrapped in hashes for the title, e.g. label "travel" shows as "#travel#".
		showNav(true, "#" + labelName + "#");
	}

	/**
	 * 获取标签下的心愿列表
	 */
	private void RequestWishes(String labelId, String loginUserId, final int count, final String displayType,
			final String orderType) {
		// Identity parameters depend on login state: logged in as A and viewing A sends
		// loginUserId=A with an empty viewUserId; logged in as A and viewing B sends A and B;
		// logged out and viewing B sends an empty loginUserId and B.
		RequestParams params = new RequestParams();
		// 登陆中查看
		if (NotifyCenter.isLogin && loginUserId.equals(WishsConfig.getUser().getUserId())) {
			// 查看自己
			params.put("loginUserId", loginUserId);
			params.put("viewUserId", "");
		} else if (NotifyCenter.isLogin && !loginUserId.equals(WishsConfig.getUser().getUserId())) {
			// 登陆中查看别人
			params.put("loginUserId", WishsConfig.getUser().getUserId());
			params.put("viewUserId", loginUserId);
		} else if (!NotifyCenter.isLogin) {
			// 非登陆中查看
			params.put("loginUserId", "");
			params.put("viewUserId", loginUserId);
		}
		params.put("labelId", labelId);
		params.put("displayType", displayType);
		params.put("orderType", orderType);
		// The page parameter count is final and captured by the callback, so each response is
		// handled against the page it requested, even if the field has changed since.
		params.put("page", count);
		HttpClient.post("http://app.example/v2X/wish/getMyWishsByLabel", params, activity,
				new HttpListener<ResponseResult>() {
			@Override
			public void handMessage(ResponseResult obj) {
				if (obj != null) {
					if ("0".equals(obj.getCode())) {
						try {
							// Only page 1 clears, so refresh and filter changes replace the list
							// while load-more appends.
							if (count == 1) {
								wishes.clear();
							}
							List<TWishes> pageWishes = JSONUtils.jsonArrayToListBean(TWishes.class,
									obj.getResult().getJSONArray("wishList"));
							// blackUser is one value for the whole response and is stamped onto
							// every wish of this page.
							String blackUser = obj.getResult().getString("blackUser");
							for (TWishes wish : pageWishes) {
								// The enclosure string is converted into the wish's list of image
								// URLs with StringUtils.getList.
								wish.setImageUrl(StringUtils.getList(wish.getEnclosure()));
								wish.setCreateDate(wish.getCreateDate());
								wish.setBlackUser(blackUser);
								wishes.add(wish);
							}
							// Checks the accumulated list rather than this page, so an empty later
							// page leaves the existing rows visible and the empty view hidden.
							if (wishes.size() == 0) {
								fl_null.setVisibility(View.VISIBLE);
							} else {
								fl_null.setVisibility(View.GONE);

							}
							// The adapter receives the sort mode used for this response before it
							// redraws.
							adapter.orderType = orderType;
							adapter.notifyDataSetChanged();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						ToastHelper.shortShow(activity, obj.getMsg());
					}
				}
				// Runs after null, error-code and success responses alike, so the refresh and
				// load-more indicators stop in each of these cases.
				onLoad();
			}
		});
	}

	@Override
	public void onRefresh() {
		count = 1;
		RequestWishes(labelId, loginUserId, count, displayType, orderType);

	}

	@Override
	public void onLoadMore() {
		// Advanced before the request, so the call asks for the next page.
		count++;
		RequestWishes(labelId, loginUserId, count, displayType, orderType);
	}

	private void onLoad() {
		list_wish.stopRefresh();
		list_wish.stopLoadMore();
		// Shows "just now" as the last refresh time.
		list_wish.setRefreshTime("刚刚");
	}

	/**
	 * 查询心愿数量
	 */
	public void getWishCount(String otherUserId) {
		RequestParams params = new RequestParams();
		// If there is no session user, an empty loginUserId is sent instead of dereferencing null.
		params.put("loginUserId", WishsConfig.getUser() == null ? "" : WishsConfig.getUser().getUserId());
		// otherUserId is the viewed user passed in, and the totals are limited to this screen's
		// labelId.
		params.put("otherUserId", otherUserId);
		params.put("labelId", labelId);
		HttpClient.post("http://app.example/v2X/wish/getWishCountInfo", params, activity,
				new HttpListener<ResponseResult>() {
			@Override
			public void handMessage(ResponseResult obj) {
				if (obj != null) {
					if ("0".equals(obj.getCode())) {
						try {
							// Each total is read as a string and appended to its status name, e.g.
							// an allCount of 12 gives the all-wishes label ending in 12.
							String allCount = JSONUtils.getJSONString(obj.getResult(),
									"allCount");
							String hasCompletedCount = JSONUtils.getJSONString(obj.getResult(),
									"hasCompletedCount");
							String hasGivenUpCount = JSONUtils.getJSONString(obj.getResult(),
									"hasGivenUpCount");
							String waitCompleteCount = JSONUtils.getJSONString(obj.getResult(),
									"waitCompleteCount");
							title_wish.clear();
							title_wish.add(getString(R.string.all_wish) + allCount);
							title_wish.add(getString(R.string.wait_wish) + waitCompleteCount);
							title_wish.add(getString(R.string.wish_wish) + hasCompletedCount);
							title_wish.add(getString(R.string.wish_give_up) + hasGivenUpCount);
							// 先选到相邻的一项，下面再选回来，筛选框才会用新的数量重画
							if ("4".equals(displayType)) {
								spinner_wish_type.setSelection(1, true);
							} else if ("2".equals(displayType)) {
								spinner_wish_type.setSelection(2, true);
							} else if ("1".equals(displayType)) {
								spinner_wish_type.setSelection(3, true);
							} else if ("3".equals(displayType)) {
								spinner_wish_type.setSelection(0, true);
							}
							initSpinner();
							// Selecting back reverses the listener's mapping: "4" goes to 0, "2"
							// to 1, "1" to 2 and "3" to 3.
							if ("4".equals(displayType)) {
								spinner_wish_type.setSelection(0, true);
							} else if ("2".equals(displayType)) {
								spinner_wish_type.setSelection(1, true);
							} else if ("1".equals(displayType)) {
								spinner_wish_type.setSelection(2, true);
							} else if ("3".equals(displayType)) {
								spinner_wish_type.setSelection(3, true);
							}

						} catch (Exception e) {

						}
					}
				}
			}
		});
	}
}
