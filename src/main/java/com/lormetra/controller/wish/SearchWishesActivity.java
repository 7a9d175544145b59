/*
 * Lets the user search their own wishes by keyword and keeps a local history of past search terms.
 * initView binds the views and loads saved terms from TSearchWishesDao into history, which backs
 * lv_history; tapping a term only copies it into the search field. Pressing the nav search button
 * with text present hides the history panel, posts the keyword with the logged-in user id, saves
 * the term and hides the keyboard. The reply refills searchWishes, which backs lv_wishes, and
 * tapping a result opens WishDetailActivity for that wish.
 */
package com.lormetra.controller.wish;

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
import com.lormetra.R;
import com.lormetra.adapter.SearchWishHistoryAdapter;
import com.lormetra.adapter.SearchWishesAdapter;
import com.lormetra.config.WishsConfig;
import com.lormetra.controller.base.BaseActivity;
import com.lormetra.db.DBCallBack;
import com.lormetra.db.dao.TSearchWishesDao;
import com.lormetra.http.HttpClient;
import com.lormetra.http.HttpListener;
import com.lormetra.http.ResponseResult;
import com.lormetra.model.TSearchWishes;
import com.lormetra.model.TWishes;
import com.lormetra.utils.JSONUtils;
import com.lormetra.utils.StringUtils;
import com.lormetra.view.MyListView;
import com.lormetra.view.ToastHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * 描述:心愿搜索
 */

public class SearchWishesActivity extends BaseActivity {
	private TextView nav_right_tv_one;
	private RelativeLayout rl_wish_null, rl_wishes, rl_history;
	private MyListView lv_wishes;
	private EditText et_search;
	private MyListView lv_history;
	private TextView tv_search_history;
	private TextView tv_null_history;
	private TSearchWishes wish;
	/**
	 * Results of the last successful search; its indexes match the rows of lv_wishes, so the item
	 * click handler reads it by position.
	 */
	private List<TWishes> searchWishes;
	/**
	 * Saved search terms, refilled in place by getData so the adapter built on this same list sees
	 * the change.
	 */
	private List<TSearchWishes> history;
	private SearchWishesAdapter wishesAdapter;
	private SearchWishHistoryAdapter historyAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_wishes);
		initView();
		// The editor action listener returns false, so it does not consume keyboard actions;
		// searching happens only through the button listener.
		showNavSearch(true, new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				return false;
			}
		}, R.string.search, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only a non-empty field starts a search; an empty one just shows a toast.
				if (StringUtils.isNotEmpty(et_search.getText().toString())) {
					rl_history.setVisibility(View.GONE);
					// The search request is asynchronous, so the term is saved and the keyboard
					// closed without waiting for the results.
					SearchWishes();
					insertWishes();
					closeInputMethod();
				} else {
					ToastHelper.shortShow(activity, "请输入搜索内容");
				}
			}
		});
	}

	public void initView() {
		nav_right_tv_one = (TextView) findViewById(R.id.nav_right_tv_one);
		nav_right_tv_one.setTextColor(getResources().getColor(
				R.color.color_3c878f));
		rl_wish_null = (RelativeLayout) findViewById(R.id.rl_wish_null);
		rl_wishes = (RelativeLayout) findViewById(R.id.rl_wishes);
		lv_wishes = (MyListView) findViewById(R.id.lv_wishes);
		rl_history = (RelativeLayout) findViewById(R.id.rl_history);
		et_search = (EditText) findViewById(R.id.nav_et_search);
		rl_history = (RelativeLayout) findViewById(R.id.rl_history);
		tv_search_history = (TextView) findViewById(R.id.tv_search_history);
		tv_null_history = (TextView) findViewById(R.id.tv_null_history);
		lv_history = (MyListView) findViewById(R.id.lv_history);
		// Start with the history panel and the no-history text shown and the empty-result marker
		// hidden; getData hides the no-history text once records arrive.
		tv_search_history.setVisibility(View.VISIBLE);
		tv_null_history.setVisibility(View.VISIBLE);
		rl_history.setVisibility(View.VISIBLE);
		rl_wish_null.setVisibility(View.GONE);
		rl_wishes.setVisibility(View.VISIBLE);// 搜索的结果
		searchWishes = new ArrayList<TWishes>();
		history = new ArrayList<TSearchWishes>();
		historyAdapter = new SearchWishHistoryAdapter(history, activity);
		lv_history.setAdapter(historyAdapter);
		// Called after the adapter is attached so its callback can notify it.
		getData();
		lv_history.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Filling the field does not search by itself; the user still presses the button.
				et_search.setText(history.get(position).getContent());
				et_search.setSelection(et_search.getText().toString().length());
			}
		});
		lv_wishes.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(activity, WishDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("wishId", searchWishes.get(position)
						.getWishId());
				bundle.putString("type", "2");// 2为从搜索的界面进去的
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	}

	// 保存搜索记录
	private void insertWishes() {
		// Each search stores a new record and the callback ignores it, so the history list on
		// screen is not reloaded here.
		wish = new TSearchWishes();
		wish.setContent(et_search.getText().toString());
		TSearchWishesDao.insertNew(wish, new DBCallBack<TSearchWishes>() {

			@Override
			public void onResult(TSearchWishes object) {

			}
		});
	}

	private void getData() {
		TSearchWishesDao.queryAll(new DBCallBack<List<TSearchWishes>>() {
			@Override
			public void onResult(List<TSearchWishes> object) {
				// A null result is treated like an empty one: 3 records hide the no-history text,
				// 0 records or null show it.
				if (object != null) {
					history.clear();
					history.addAll(object);
					historyAdapter.notifyDataSetChanged();
					tv_null_history.setVisibility(View.GONE);
					if (history.size() == 0)
						tv_null_history.setVisibility(View.VISIBLE);
				} else {
					tv_null_history.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	private void closeInputMethod() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// The keyboard is hidden only when the input method manager reports itself active.
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(et_search.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS); // 隐藏输入法键盘
		}
	}

	public void SearchWishes() {
		RequestParams params = new RequestParams();
		params.put("loginUserId", WishsConfig.getUser()
				.getUserId());
		params.put("content", et_search.getText().toString());
		HttpClient.post("http://app.example/v2X/wish/searchLoginUserWish", params, activity,
				new HttpListener<ResponseResult>() {

					@Override
					public void handMessage(ResponseResult obj) {
						// Only code "0" counts as success; a null or other reply leaves the
						// previous results on screen.
						if (obj != null && "0".equals(obj.getCode())) {
							// Cleared first so a new search replaces earlier results instead of
							// appending to them.
							searchWishes.clear();
							try {
								// The server marks no results with the string "null" in wishList,
								// checked before any attempt to read it as an array; the list then
								// stays empty and the empty marker shows.
								if (obj.getResult().getString("wishList")
										.equals("null")) {// 没有搜索结果
									rl_wish_null.setVisibility(View.VISIBLE); // 搜索为空
								} else {
									rl_wish_null.setVisibility(View.GONE);
									List<TWishes> data = JSONUtils
											.jsonArrayToListBean(TWishes.class,
													obj.getResult()
															.getJSONArray(
																	"wishList"));
									searchWishes.addAll(data);
								}
								// The adapter is rebuilt on every reply and given the current
								// field text along with the list.
								wishesAdapter = new SearchWishesAdapter(
										searchWishes, activity, "2",
										et_search.getText().toString());
								lv_wishes.setAdapter(wishesAdapter);
								wishesAdapter.notifyDataSetChanged();
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
	}
}
