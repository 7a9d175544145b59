/*
 * Runs a keyword search across tags, users and wishes and lists each kind in its own section, with
 * the search history shown before any results. The nav search button sends three independent POST
 * requests with the trimmed text. Each response callback refills its own shared list, rebuilds
 * that section's adapter and switches the section, its "more" row and the empty-state view on or
 * off. History is read from the local search history DAO only for logged-in users, and only their
 * searches are saved to it. Tapping a result opens its detail screen, and tapping a section's
 * "more" row opens SearchAllActivity for that kind.
 */
package com.lormetra.controller.find;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.lormetra.Constant.NotifyCenter;
import com.lormetra.R;
import com.lormetra.adapter.SearchHistoryAdapter;
import com.lormetra.adapter.SearchTagAdapter;
import com.lormetra.adapter.SearchUserAdapter;
import com.lormetra.adapter.SearchWishesAdapter;
import com.lormetra.config.WishsConfig;
import com.lormetra.controller.base.BaseActivity;
import com.lormetra.controller.wish.OtherWishActivity;
import com.lormetra.controller.wish.WishDetailActivity;
import com.lormetra.db.DBCallBack;
import com.lormetra.db.dao.TSearchHistoryDao;
import com.lormetra.http.HttpClient;
import com.lormetra.http.HttpListener;
import com.lormetra.http.ResponseResult;
import com.lormetra.model.SearchUser;
import com.lormetra.model.TSearchHistory;
import com.lormetra.model.TWishes;
import com.lormetra.model.TagBean;
import com.lormetra.utils.JSONUtils;
import com.lormetra.utils.StringUtils;
import com.lormetra.view.MyListView;
import com.lormetra.view.ToastHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class FindSearchActivity extends BaseActivity implements View.OnClickListener {

	private TextView nav_right_tv_one;
	private EditText nav_et_search;
	/**
	 * Reused by onClick each time a "more" row is tapped.
	 */
	Intent intent;
	private MyListView lv_label;
	/**
	 * Filled only by the queryLabels callback; lv_label item clicks index into it directly.
	 */
	private List<TagBean> labels;
	private SearchTagAdapter adapter;
	private MyListView lv_user;
	private List<SearchUser> searchUser;
	private MyListView lv_wishes;
	private List<TWishes> searchWishes;
	private SearchUserAdapter userAdapter;
	private SearchWishesAdapter wishAdapter;
	/**
	 * Empty-state view, shown when a response finds all three result lists empty.
	 */
	private RelativeLayout rl_null;
	/**
	 * The three "more" rows are shown only when a response returns more than three items of their
	 * kind.
	 */
	private RelativeLayout rl_label_more;
	private RelativeLayout rl_user_more;
	private RelativeLayout rl_wishes_more;
	private MyListView lv_history;
	private SearchHistoryAdapter historyAdapter;
	/**
	 * Created only in the logged-in branch of initView, where its adapter is attached before
	 * getData fills it.
	 */
	private List<TSearchHistory> history_list;
	private RelativeLayout rl_history;
	private TextView tv_null_history;
	private TextView tv_search_history;
	private TSearchHistory history;
	private RelativeLayout rl_label;
	private RelativeLayout rl_user;
	private RelativeLayout rl_wishes;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_search);
		initView();

		// The editor listener returns false, so keyboard actions are not handled here; the click
		// listener passed with R.string.search starts the search.
		showNavSearch(true, new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				return false;
			}
		}, R.string.search, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchContent();
			}
		});
	}

	/**
	 * Both non-empty branches run the same three queries, and only the logged-in branch also saves
	 * history, so guests never write history. The check uses the untrimmed text, so input of only
	 * spaces passes it and the requests carry an empty queryKey after trim.
	 */
	private void searchContent() {
		if (!StringUtils.isEmpty(nav_et_search.getText().toString()) && NotifyCenter.isLogin) {
			queryLabels();
			queryUsers();
			queryWishes();
			insertHistory();
			closeInputMethod();
		} else if (!StringUtils.isEmpty(nav_et_search.getText().toString())) {
			queryLabels();
			queryUsers();
			queryWishes();
			closeInputMethod();
		} else {
			ToastHelper.longShow(activity, "请输入要搜索的内容");
		}
	}

	/**
	 * Finds the views, hides every result section and sets up the history area according to the
	 * login state.
	 */
	private void initView() {
		nav_right_tv_one = (TextView) findViewById(R.id.nav_right_tv_one);
		nav_right_tv_one.setTextColor(this.getResources().getColor(R.color.color_3c878f));
		nav_et_search = (EditText) findViewById(R.id.nav_et_search);
		nav_et_search.setHint("搜索标签/用户/愿望关键字");
		nav_et_search.setHintTextColor(this.getResources().getColor(
				R.color.color_999999));
		rl_null = (RelativeLayout) findViewById(R.id.rl_null);
		rl_null.setVisibility(View.GONE);
		lv_history = (MyListView) findViewById(R.id.lv_history);
		tv_null_history = (TextView) findViewById(R.id.tv_null_history);
		tv_search_history = (TextView) findViewById(R.id.tv_search_history);
		rl_history = (RelativeLayout) findViewById(R.id.rl_history);
		lv_history.setVisibility(View.GONE);
		tv_null_history.setVisibility(View.GONE);
		tv_search_history.setVisibility(View.GONE);

		rl_label = (RelativeLayout) findViewById(R.id.rl_label);
		rl_label_more = (RelativeLayout) findViewById(R.id.rl_label_more);
		lv_label = (MyListView) findViewById(R.id.lv_label);
		rl_label_more.setVisibility(View.GONE);
		labels = new ArrayList<TagBean>();
		rl_user = (RelativeLayout) findViewById(R.id.rl_user);
		lv_user = (MyListView) findViewById(R.id.lv_user);
		rl_user_more = (RelativeLayout) findViewById(R.id.rl_user_more);
		searchUser = new ArrayList<SearchUser>();
		rl_wishes = (RelativeLayout) findViewById(R.id.rl_wishes);
		lv_wishes = (MyListView) findViewById(R.id.lv_wishes);
		rl_wishes_more = (RelativeLayout) findViewById(R.id.rl_wishes_more);
		searchWishes = new ArrayList<TWishes>();
		rl_label_more.setOnClickListener(this);
		rl_user_more.setOnClickListener(this);
		rl_wishes_more.setOnClickListener(this);

		// Guests get no history list, only the empty-history message. Logged-in users get the
		// list, and its adapter is bound before getData so the async result only needs to refill
		// it.
		if (!NotifyCenter.isLogin) {
			rl_history.setVisibility(View.VISIBLE);
			tv_null_history.setVisibility(View.VISIBLE);
			tv_search_history.setVisibility(View.VISIBLE);
			rl_label.setVisibility(View.GONE);
			rl_wishes.setVisibility(View.GONE);
			rl_user.setVisibility(View.GONE);
		} else {
			rl_history.setVisibility(View.VISIBLE);
			rl_label.setVisibility(View.GONE);
			rl_wishes.setVisibility(View.GONE);
			rl_user.setVisibility(View.GONE);
			tv_search_history.setVisibility(View.VISIBLE);
			lv_history.setVisibility(View.VISIBLE);
			history_list = new ArrayList<TSearchHistory>();
			historyAdapter = new SearchHistoryAdapter(history_list, activity);
			lv_history.setAdapter(historyAdapter);
			getData();
		}

		// Fills the box with the chosen entry, moves the cursor to its end, hides all sections and
		// searches again; for a logged-in user this saves the same term to history again.
		lv_history.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String content = history_list.get(position).getContent();
				nav_et_search.setText(content);
				nav_et_search.setSelection(content.length());
				rl_history.setVisibility(View.GONE);
				rl_label.setVisibility(View.GONE);
				rl_wishes.setVisibility(View.GONE);
				rl_user.setVisibility(View.GONE);
				searchContent();
			}
		});

		// Guests send an empty userId; the tag's name and id plus type "2" go to LabelsActivity.
		lv_label.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(activity,
						LabelsActivity.class);
				if (NotifyCenter.isLogin) {
					intent.putExtra("userId",
							WishsConfig.getUser().getUserId());
				} else {
					intent.putExtra("userId",
							"");
				}
				intent.putExtra("labelName", labels.get(position)
						.getLabelName());
				intent.putExtra("labelId", labels.get(position)
						.getLabelId());
				intent.putExtra("type", "2");
				startActivity(intent);
			}
		});

		// Opens the chosen user's wishes screen by their user id.
		lv_user.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(activity, OtherWishActivity.class);
				intent.putExtra("otherUserId", searchUser.get(position).getUserId());
				startActivity(intent);
			}
		});

		// Sends the wish id with type "2" in a Bundle rather than as direct extras.
		lv_wishes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(activity, WishDetailActivity.class);
				Bundle bundle = new Bundle();
				TWishes wish = searchWishes.get(position);
				bundle.putString("type", "2");
				bundle.putString("wishId", wish.getWishId());
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	}

	/**
	 * Hides the keyboard only when the input method manager reports it is active. HIDE_NOT_ALWAYS
	 * leaves it open if the user opened it explicitly.
	 */
	private void closeInputMethod() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		boolean isOpen = imm.isActive();
		if (isOpen) {
			imm.hideSoftInputFromWindow(nav_et_search.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	@Override
	protected void backAction(View sender) {
		super.backAction(sender);
	}

	/**
	 * Loads all saved searches into history_list. A null result and an empty list both show the
	 * empty-history message. A non-empty result leaves that message as initView set it.
	 */
	private void getData() {
		TSearchHistoryDao.queryAll(new DBCallBack<List<TSearchHistory>>() {
			@Override
			public void onResult(List<TSearchHistory> object) {
				if (object != null) {
					history_list.clear();
					history_list.addAll(object);
					historyAdapter.notifyDataSetChanged();
					if (history_list.size() == 0) {
						rl_history.setVisibility(View.VISIBLE);
						tv_null_history.setVisibility(View.VISIBLE);
						tv_search_history.setVisibility(View.VISIBLE);
					}
				} else {
					rl_history.setVisibility(View.VISIBLE);
					tv_null_history.setVisibility(View.VISIBLE);
					tv_search_history.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	/**
	 * Saves the untrimmed box text as a new entry. The callback ignores the stored result, so the
	 * history list on screen is not refreshed.
	 */
	private void insertHistory() {
		history = new TSearchHistory();
		history.setContent(nav_et_search.getText().toString());
		TSearchHistoryDao.insertNew(history, new DBCallBack<TSearchHistory>() {
			@Override
			public void onResult(TSearchHistory object) {
			}
		});
	}

	/**
	 * Always asks for page 1. loginUserId is empty for guests, and the same parameters are sent by
	 * queryUsers and queryWishes.
	 */
	public void queryLabels() {
		RequestParams params = new RequestParams();
		if (!NotifyCenter.isLogin) {
			params.put("loginUserId", "");
		} else {
			params.put("loginUserId", WishsConfig.getUser().getUserId());
		}
		params.put("queryKey", nav_et_search.getText().toString().trim());
		params.put("page", 1);
		HttpClient.post("https://wishapp.example/v2X/find/findQueryLabelList", params, activity,
				new HttpListener<ResponseResult>() {

					@Override
					public void handMessage(ResponseResult obj) {
						if (obj != null) {
							if ("0".equals(obj.getCode())) {
								// Cleared before parsing, so a JSONException leaves the labels
								// section with no data instead of the previous search's tags.
								labels.clear();
								try {
									List<TagBean> data = JSONUtils.jsonArrayToListBean(TagBean.class, obj.getResult().getJSONArray("labelList"));
									labels.addAll(data);
									// The three responses can arrive in any order, so each
									// callback checks all three lists. The empty state appears
									// when whichever response is being handled sees all three
									// lists empty at that moment.
									if (labels.size() == 0 && searchUser.size() == 0 && searchWishes.size() == 0) {
										rl_label.setVisibility(View.GONE);
										rl_user.setVisibility(View.GONE);
										rl_wishes.setVisibility(View.GONE);
										rl_null.setVisibility(View.VISIBLE);
									}
									if (labels.size() == 0) {
										rl_history.setVisibility(View.GONE);
										rl_label_more.setVisibility(View.GONE);
										rl_label.setVisibility(View.GONE);
									}

									if (labels.size() > 0) {
										rl_null.setVisibility(View.GONE);
										rl_history.setVisibility(View.GONE);
										rl_label.setVisibility(View.VISIBLE);
										// Example: four tags returned shows the "more" row, while
										// exactly three hides it.
										if (data.size() > 3) {
											rl_label_more.setVisibility(View.VISIBLE);
										} else {
											rl_label_more.setVisibility(View.GONE);
										}
									}
									// A new adapter is built on every response and given mode "1"
									// and the trimmed keyword.
									adapter = new SearchTagAdapter(labels, activity,"1",nav_et_search.getText().toString().trim());
									lv_label.setAdapter(adapter);
									adapter.notifyDataSetChanged();
								} catch (JSONException e) {
									e.printStackTrace();
								}
							} else {
								// Only this query shows the server message for a non-zero code;
								// the user and wish queries skip such responses without a message.
								ToastHelper.shortShow(activity, obj.getMsg());
							}
						}

					}
				});
	}

	/**
	 * Same flow as queryLabels, reading "userList" into searchUser and driving the user section
	 * and its "more" row.
	 */
	public void queryUsers() {
		RequestParams params = new RequestParams();
		if (!NotifyCenter.isLogin) {
			params.put("loginUserId", "");
		} else {
			params.put("loginUserId", WishsConfig.getUser().getUserId());
		}
		params.put("queryKey", nav_et_search.getText().toString().trim());
		params.put("page", 1);
		HttpClient.post("https://wishapp.example/v2X/find/findQueryUserList", params, activity,
				new HttpListener<ResponseResult>() {

					@Override
					public void handMessage(ResponseResult obj) {
						if (obj != null) {
							if ("0".equals(obj.getCode())) {
								searchUser.clear();
								try {
									List<SearchUser> data = JSONUtils.jsonArrayToListBean(SearchUser.class, obj.getResult().getJSONArray("userList"));
									searchUser.addAll(data);

									if (labels.size() == 0 && searchUser.size() == 0 && searchWishes.size() == 0) {
										rl_label.setVisibility(View.GONE);
										rl_user.setVisibility(View.GONE);
										rl_wishes.setVisibility(View.GONE);
										rl_null.setVisibility(View.VISIBLE);
									}

									if (searchUser.size() == 0) {
										rl_history.setVisibility(View.GONE);
										rl_user_more.setVisibility(View.GONE);
										rl_user.setVisibility(View.GONE);
									}

									if (searchUser.size() > 0) {
										rl_null.setVisibility(View.GONE);
										rl_history.setVisibility(View.GONE);
										rl_user.setVisibility(View.VISIBLE);
										if (data.size() > 3) {
											rl_user_more.setVisibility(View.VISIBLE);
										} else {
											rl_user_more.setVisibility(View.GONE);
										}
									}
									userAdapter = new SearchUserAdapter(activity, searchUser,"1",nav_et_search.getText().toString().trim());
									lv_user.setAdapter(userAdapter);
									userAdapter.notifyDataSetChanged();
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}

					}
				});
	}

	/**
	 * Same flow as queryLabels, reading "wishList" into searchWishes and driving the wishes
	 * section and its "more" row.
	 */
	public void queryWishes() {
		RequestParams params = new RequestParams();
		if (!NotifyCenter.isLogin) {
			params.put("loginUserId", "");
		} else {
			params.put("loginUserId", WishsConfig.getUser().getUserId());
		}
		params.put("queryKey", nav_et_search.getText().toString().trim());
		params.put("page", 1);
		HttpClient.post("https://wishapp.example/v2X/find/findQueryWishList", params, activity,
				new HttpListener<ResponseResult>() {

					@Override
					public void handMessage(ResponseResult obj) {
						if (obj != null) {
							if ("0".equals(obj.getCode())) {
								searchWishes.clear();
								try {
									List<TWishes> data = JSONUtils.jsonArrayToListBean(TWishes.class, obj.getResult().getJSONArray("wishList"));
									searchWishes.addAll(data);
									if (labels.size() == 0 && searchUser.size() == 0 && searchWishes.size() == 0) {
										rl_label.setVisibility(View.GONE);
										rl_user.setVisibility(View.GONE);
										rl_wishes.setVisibility(View.GONE);
										rl_null.setVisibility(View.VISIBLE);
									}

									if (searchWishes.size() == 0) {
										rl_history.setVisibility(View.GONE);
										rl_wishes_more.setVisibility(View.GONE);
										rl_wishes.setVisibility(View.GONE);
									}

									if (searchWishes.size() > 0) {
										rl_null.setVisibility(View.GONE);
										rl_history.setVisibility(View.GONE);
										rl_wishes.setVisibility(View.VISIBLE);
										if (data.size() > 3) {
											rl_wishes_more.setVisibility(View.VISIBLE);
										} else {
											rl_wishes_more.setVisibility(View.GONE);
										}
									}
									wishAdapter = new SearchWishesAdapter(searchWishes, activity,"1",nav_et_search.getText().toString().trim());
									lv_wishes.setAdapter(wishAdapter);
									wishAdapter.notifyDataSetChanged();
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}

					}
				});
	}

	/**
	 * The "search" extra names the kind to list in full. "content" is added only when the trimmed
	 * text is non-empty, but it carries the untrimmed text.
	 */
	@Override
	public void onClick(View v) {
		intent = new Intent(activity, SearchAllActivity.class);
		switch (v.getId()) {
		case R.id.rl_label_more:
			intent.putExtra("search", "labels");
			if (StringUtils.isNotEmpty(nav_et_search.getText().toString().trim())) {
				intent.putExtra("content", nav_et_search.getText().toString());
			}
			break;
		case R.id.rl_user_more:
			intent.putExtra("search", "users");
			if (StringUtils.isNotEmpty(nav_et_search.getText().toString().trim())) {
				intent.putExtra("content", nav_et_search.getText().toString());
			}
			break;
		case R.id.rl_wishes_more:
			intent.putExtra("search", "wishes");
			if (StringUtils.isNotEmpty(nav_et_search.getText().toString().trim())) {
				intent.putExtra("content", nav_et_search.getText().toString());
			}
			break;
		}
		startActivity(intent);
	}
}
