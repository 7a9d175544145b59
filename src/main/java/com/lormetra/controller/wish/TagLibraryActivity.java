/*
 * Shows a label library, lets the user search it by keyword or create a new label, and returns the
 * chosen label to the calling screen. onCreate wires the nav search button, then initView loads
 * the full list through getLabelList, then initData reads the type, oldLabelId and wishId extras.
 * Picking a row with type "wish" returns its name and id at once; with "find" or "wishdetail" it
 * first calls addLabelToWish when there is no old label, or updateWishLabels otherwise, and
 * finishes only on a "0" reply. The add row sends the typed name to creatLabel through
 * RequestCreateLabel. Every result uses the keys NAME and "LableId".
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
import com.lormetra.adapter.TagAdapter;
import com.lormetra.config.WishsConfig;
import com.lormetra.controller.base.BaseActivity;
import com.lormetra.http.HttpClient;
import com.lormetra.http.HttpListener;
import com.lormetra.http.ResponseResult;
import com.lormetra.model.TagBean;
import com.lormetra.utils.JSONUtils;
import com.lormetra.utils.StringUtils;
import com.lormetra.view.ClearEditText;
import com.lormetra.view.MyListView;
import com.lormetra.view.ToastHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * 描述:标签库
 */

public class TagLibraryActivity extends BaseActivity implements View.OnClickListener {
	private TextView nav_right_tv_one;
	private EditText nav_et_search;// 输入框
	private RelativeLayout rl_add;// 当搜索时添加标签的那个条目（#标签#）
	private TextView tv_add_tagname;// 添加标签的TEXT
	private MyListView lv_tag;// 标签库
	private List<TagBean> datas;// 标签库里面的数据
	/**
	 * Public so callers can read the chosen label name from the result intent.
	 */
	public static final String NAME = "NAME";
	private TagAdapter adapter;
	/**
	 * Id returned by the creatLabel reply, then used for the result and any follow-up wish
	 * request.
	 */
	private String createdLabelId;
	private String type;// find、wishdetail 时把所选标签关联到心愿，wish 时只返回所选标签
	/**
	 * newLabelName is kept in a field so the asynchronous add and modify replies can return the
	 * name picked at click time.
	 */
	private String oldLabelId, newLabelId, newLabelName, wishId;
	private ClearEditText et_search;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tag_library);
		// Starts empty; only a list item click sets it.
		newLabelName = "";
		showNavSearch(true, new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				return false;
			}
		}, R.string.search, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The keyboard is closed whether or not the search runs.
				if (!StringUtils.isEmpty(nav_et_search.getText().toString())) {
					getLabelList("http://app.example/v2X/label/queryLabelByKeyword");
					closeInputMethod();
				} else {
					ToastHelper.shortShow(activity, "请输入想要搜索的内容");
					closeInputMethod();
				}
				// The add row appears for any keyword that is non-blank after trimming and shows
				// the untrimmed text as 添加#keyword#; getLabelList's reply can hide it again when a
				// label with exactly that name comes back.
				if (!StringUtils.isEmpty(nav_et_search.getText().toString()
						.trim())) {
					rl_add.setVisibility(View.VISIBLE);
					tv_add_tagname.setText("添加#"
							+ nav_et_search.getText().toString() + "#");
				}
			}
		});
		// initView starts loading before initData reads the extras; only the click handlers read
		// type, oldLabelId and wishId.
		initView();
		initData();
	}

	private void initData() {
		type = getIntent().getStringExtra("type");
		oldLabelId = getIntent().getStringExtra("oldLabelId");
		wishId = getIntent().getStringExtra("wishId");
	}

	private void initView() {
		nav_right_tv_one = (TextView) findViewById(R.id.nav_right_tv_one);
		nav_right_tv_one.setTextColor(getResources().getColor(
				R.color.color_3c878f));
		nav_et_search = (EditText) findViewById(R.id.nav_et_search);
		rl_add = (RelativeLayout) findViewById(R.id.rl_add);
		rl_add.setVisibility(View.GONE);
		rl_add.setOnClickListener(this);
		tv_add_tagname = (TextView) findViewById(R.id.tv_add_tagname);
		lv_tag = (MyListView) findViewById(R.id.lv_tag);
		datas = new ArrayList<TagBean>();
		getLabelList("http://app.example/v2X/label/getLabelList");
		lv_tag.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The "find" and "wishdetail" branches do the same thing: add the label when the
				// wish has no old label, otherwise replace the old one.
				if (type.equals("find")) {
					newLabelId = datas.get(position).getLabelId();
					newLabelName = datas.get(position).getLabelName();
					if (StringUtils.isEmpty(oldLabelId))
						RequestAddLabel(wishId, newLabelId);
					else
						RequestModify(wishId, newLabelId, oldLabelId);
				} else if (type.equals("wishdetail")) {
					newLabelId = datas.get(position).getLabelId();
					newLabelName = datas.get(position).getLabelName();
					if (StringUtils.isEmpty(oldLabelId))
						RequestAddLabel(wishId, newLabelId);
					else
						RequestModify(wishId, newLabelId, oldLabelId);
				} else if (type.equals("wish")) {
					// Type "wish" makes no server call and returns the picked label directly.
					String name = datas.get(position).getLabelName();
					Intent intent = new Intent();
					intent.putExtra(NAME, name);
					intent.putExtra("LableId", datas.get(position).getLabelId());
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		});
	}

	private void closeInputMethod() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(nav_et_search.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS); // 隐藏输入法键盘
		}
	}

	// 关联心愿添加标签
	private void RequestAddLabel(String wishId, String labelId) {
		RequestParams params = new RequestParams();
		params.put("wishId", wishId);
		params.put("loginUserId", WishsConfig.getUser()
				.getUserId());
		params.put("labelId", labelId);
		HttpClient.post("http://app.example/v2X/wish/addLabelToWish", params, activity,
				new HttpListener<ResponseResult>() {

					@Override
					public void handMessage(ResponseResult obj) {
						// A null reply is ignored; any code other than "0" shows the server
						// message and keeps the screen open.
						if (obj != null) {
							if ("0".equals(obj.getCode())) {
								Intent i = new Intent();
								i.putExtra(NAME, newLabelName);
								// Returns the id that was sent, together with the name remembered
								// at click time.
								i.putExtra("LableId", labelId);
								setResult(RESULT_OK, i);
								finish();
							} else {
								ToastHelper.shortShow(activity, obj.getMsg());
							}
						}
					}
				});
	}

	private void RequestModify(String wishId, String labelId, String oldLabelId) {
		RequestParams params = new RequestParams();
		params.put("wishId", wishId);
		params.put("loginUserId", WishsConfig.getUser()
				.getUserId());
		params.put("newLabelId", labelId);
		// Sends both the new and the old id so the server can swap one label for the other on the
		// wish.
		params.put("oldLabelId", oldLabelId);
		HttpClient.post("http://app.example/v2X/wish/updateWishLabels", params, activity,
				new HttpListener<ResponseResult>() {

					@Override
					public void handMessage(ResponseResult obj) {
						if (obj != null) {
							if ("0".equals(obj.getCode())) {
								Intent i = new Intent();
								i.putExtra(NAME, newLabelName);
								i.putExtra("LableId", labelId);
								setResult(RESULT_OK, i);
								finish();
							} else {
								ToastHelper.shortShow(activity, obj.getMsg());
							}
						}
					}
				});
	}

	/**
	 * Serves both the full list and the keyword search; the keyword parameter is sent with either
	 * URL.
	 */
	public void getLabelList(String url) {
		RequestParams params = new RequestParams();
		params.put("loginUserId", WishsConfig.getUser()
				.getUserId());
		params.put("keyword", nav_et_search.getText().toString());
		HttpClient.post(url, params, activity, new HttpListener<ResponseResult>() {

			@Override
			public void handMessage(ResponseResult obj) {
				if (obj != null) {
					if ("0".equals(obj.getCode())) {
						// Cleared before parsing, so a new reply replaces the list rather than
						// appending to it.
						datas.clear();
						try {
							List<TagBean> data = JSONUtils.jsonArrayToListBean(
									TagBean.class,
									obj.getResult().getJSONArray("labelList"));
							datas.addAll(data);
							// The adapter is rebuilt on every reply and given the current keyword.
							adapter = new TagAdapter(datas, activity,
									nav_et_search.getText().toString());
							lv_tag.setAdapter(adapter);
							adapter.notifyDataSetChanged();
							// The match is exact on the untrimmed field text: "travel" hides the
							// add row when a label named "travel" returns, while "Travel" or
							// "travel " leaves it visible.
							for (int i = 0; i < data.size(); i++) {
								if (nav_et_search.getText().toString()
										.equals(data.get(i).getLabelName())) {
									rl_add.setVisibility(View.GONE);
								}
							}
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
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_add:
			String name = tv_add_tagname.getText().toString();
			// Strips the three-character prefix 添加# and the trailing #; for example "添加#travel#"
			// has length 10, and substring(3, 9) gives "travel".
			name = name.substring(3, name.length() - 1);
			RequestCreateLabel(name);
			break;
		default:
			break;
		}
	}

	private void RequestCreateLabel(final String name) {
		RequestParams params = new RequestParams();
		params.put("labelName", name);
		params.put("labelType", 2);
		params.put("creatorId", WishsConfig.getUser().getUserId());
		HttpClient.post("http://app.example/v2X/label/creatLabel", params, activity,
				new HttpListener<ResponseResult>() {

					@Override
					public void handMessage(ResponseResult obj) {
						if (obj != null) {
							if ("0".equals(obj.getCode())) {
								try {
									// If parsing fails, the failure is only logged and
									// createdLabelId keeps whatever value it held before.
									createdLabelId = obj.getResult().getString(
											"labelId");
								} catch (JSONException e) {
									e.printStackTrace();
								}
							} else {
								// 没建成：显示服务器的话，留在本页
								ToastHelper.shortShow(activity, obj.getMsg());
								return;
							}
							// For types other than "wish", the new label is also applied to the
							// wish, added when it has none, otherwise through updateWishLabels.
							// The result below is set right away, without waiting for that reply.
							if (!"wish".equals(type) && StringUtils.isEmpty(oldLabelId))
								RequestAddLabel(wishId, createdLabelId);
							else if (!"wish".equals(type))
								RequestModify(wishId, createdLabelId, oldLabelId);
							// The result carries the name the user typed, not a name read from the
							// server reply.
							Intent intent = new Intent();
							intent.putExtra(NAME, name);
							intent.putExtra("LableId", createdLabelId);
							setResult(RESULT_OK, intent);
							finish();
						}
					}
				});
	}
}
