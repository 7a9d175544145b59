/*
 * Runs a paged keyword search over one of three kinds of result (labels, users or wishes) and
 * shows the hits in a pull-to-refresh list. The "search" intent extra picks the kind, and the
 * "content" extra starts the first search on creation. The nav search button, pull-down refresh
 * and load-more all go through startSearch with the shared page counter count. Each query posts
 * the keyword, page and login user id. On a success code it replaces (page 1) or appends to its
 * own list, rebuilds the adapter, toggles the empty view, and always stops the list spinners
 * through onLoad. Tapping a row opens the detail screen for that item.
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
import com.lormetra.adapter.SearchTagAdapter;
import com.lormetra.adapter.SearchUserAdapter;
import com.lormetra.adapter.SearchWishesAdapter;
import com.lormetra.config.WishsConfig;
import com.lormetra.controller.base.BaseActivity;
import com.lormetra.controller.wish.OtherWishActivity;
import com.lormetra.controller.wish.WishDetailActivity;
import com.lormetra.http.HttpClient;
import com.lormetra.http.HttpListener;
import com.lormetra.http.ResponseResult;
import com.lormetra.model.SearchUser;
import com.lormetra.model.TWishes;
import com.lormetra.model.TagBean;
import com.lormetra.utils.JSONUtils;
import com.lormetra.utils.StringUtils;
import com.lormetra.view.CustomListView;
import com.lormetra.view.ToastHelper;
import com.lormetra.view.XListVIew.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class SearchAllActivity extends BaseActivity implements XListView.IXListViewListener {
    private CustomListView lv_search_all;
    private EditText nav_et_search;
    private SearchTagAdapter labelAdapter;
    private SearchUserAdapter userAdapter;
    private SearchWishesAdapter wishesAdapter;
    private List<SearchUser> users;
    private List<TagBean> labels;
    private List<TWishes> wishes;
    /**
     * Selects the result kind. startSearch, the hint setup and the row clicks act only when it is
     * "labels", "users" or "wishes"; any other value makes all three do nothing.
     */
    private String search;
    /**
     * Current page number, starting at 1. A new search or a refresh resets it to 1 and load-more
     * increments it. Each query receives the value as a parameter, so its response handles the
     * page it asked for.
     */
    int count;
    private TextView nav_right_tv_one;
    private RelativeLayout rl_null;
    /**
     * Keyword used by refresh and load-more. It changes only when the search button is pressed
     * with non-empty text, so editing the field alone does not change what paging queries.
     */
    private String content;
    public FindSearchActivity searchActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_all);
        initView();
        // The page counter must be set before initData, which fires the first search with it.
        count = 1;
        initData();
        // The editor listener returns false, so the keyboard's action key gets default handling
        // and does not search; searching starts only from the nav button below.
        showNavSearch(true, new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                return false;
            }
        }, R.string.search, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                nav_et_search.clearFocus();
                content = nav_et_search.getText().toString();
                // Empty text shows a toast and keeps the previous keyword and results.
                if(StringUtils.isNotEmpty(content)){
                    // A new keyword restarts at page 1, so the response clears the old list
                    // instead of appending to it.
                    count = 1;
                    startSearch(content, count);
                    closeInputMethod();
                }else{
                    ToastHelper.shortShow(activity, "请输入你要搜索的内容");
                }
            }
        });
    }

    /**
     * 关闭软键盘
     */
    private void closeInputMethod() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // isActive() reports whether the input method is in use; hiding is skipped when it is not.
        boolean isOpen = imm.isActive();
        if (isOpen) {
            imm.hideSoftInputFromWindow(nav_et_search.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    private void initData() {
        // Both extras are dereferenced below (equals on search, length on content), so the
        // launching screen must supply them.
        content = getIntent().getStringExtra("content");
        search = getIntent().getStringExtra("search");
        if (search.equals("labels")) {
            nav_et_search.setHint("搜索标签关键字");
        } else if (search.equals("users")) {
            nav_et_search.setHint("搜索用户关键字");
        } else if (search.equals("wishes")) {
            nav_et_search.setHint("搜索愿望关键字");
        }
        nav_et_search.setHintTextColor(getResources().getColor(R.color.color_999999));
        nav_et_search.setText(content);
        // Places the cursor after the prefilled keyword.
        nav_et_search.setSelection(content.length());
        startSearch(content, count);
    }

    /**
     * The count parameter shadows the field. The value passed here is what the response handler
     * later uses to decide between clearing and appending.
     */
    private void startSearch(String content, int count) {
        if (search.equals("labels")) {
            queryLabels(content, count);
        } else if (search.equals("users")) {
            queryUsers(content, count);
        } else if (search.equals("wishes")) {
            queryWishes(content, count);
        }
    }

    private void initView() {
        nav_right_tv_one = (TextView) findViewById(R.id.nav_right_tv_one);
        nav_right_tv_one.setTextColor(getResources().getColor(R.color.color_3c878f));
        rl_null = (RelativeLayout) findViewById(R.id.rl_null);
        rl_null.setVisibility(View.GONE);
        nav_et_search = (EditText) findViewById(R.id.nav_et_search);
        nav_et_search.clearFocus();
        lv_search_all = (CustomListView) findViewById(R.id.lv_search_all);
        // Enables the load-more footer, whose trigger reaches onLoadMore below.
        lv_search_all.setPullLoadEnable(true);
        lv_search_all.setXListViewListener(this);
        // The lists are created once and reused. Handlers clear or extend them, and each new
        // adapter wraps the same instance.
        wishes = new ArrayList<TWishes>();
        users = new ArrayList<SearchUser>();
        labels = new ArrayList<TagBean>();
        lv_search_all.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Every branch reads item position - 1, so list position 0 is not a data row and
                // the first result sits at position 1.
                if (search.equals("labels")) {
                    Intent intent = new Intent(activity, LabelsActivity.class);
                    // A logged-out user passes an empty userId, the same convention the queries
                    // use for loginUserId.
                    if (!NotifyCenter.isLogin) {
                        intent.putExtra("userId", "");
                    } else {
                        intent.putExtra("userId", WishsConfig.getUser().getUserId());
                    }
                    intent.putExtra("labelName", labels.get(position - 1).getLabelName());
                    intent.putExtra("labelId", labels.get(position - 1).getLabelId());
                    intent.putExtra("type", "2");
                    startActivity(intent);
                } else if (search.equals("users")) {
                    Intent intent = new Intent(activity, OtherWishActivity.class);
                    intent.putExtra("otherUserId", users.get(position - 1).getUserId());
                    startActivity(intent);
                } else if (search.equals("wishes")) {
                    Intent intent = new Intent(activity, WishDetailActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("wishId", wishes.get(position - 1).getWishId());
                    bundle.putString("type", "2");
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Loads one page of labels from result.labelList. Example: page 1 with 10 hits shows 10, and
     * load-more page 2 with 5 more shows 15. If page 2 returns none, a "no more" toast appears and
     * the 15 stay.
     */
    public void queryLabels(String content, int count) {
        RequestParams params = new RequestParams();
        if (!NotifyCenter.isLogin) {
            params.put("loginUserId", "");
        } else {
            params.put("loginUserId", WishsConfig.getUser().getUserId());
        }
        params.put("queryKey", content);
        params.put("page", count);
        HttpClient.post("http://api.wishes.example/v2X/find/findQueryLabelList", params, activity,
                new HttpListener<ResponseResult>() {

                    @Override
                    public void handMessage(ResponseResult obj) {
                        if (obj != null) {
                            if ("0".equals(obj.getCode())) {
                                // This count is the parameter captured by the callback, not the
                                // field, so the page-1 clear follows the request that was made.
                                if (count == 1) {
                                    labels.clear();
                                }
                                try {
                                    // If parsing throws, the page-1 clear has already happened and
                                    // the error is only logged; onLoad below still stops the
                                    // spinners.
                                    List<TagBean> list = JSONUtils.jsonArrayToListBean(TagBean.class, obj.getResult().getJSONArray("labelList"));
                                    labels.addAll(list);
                                    if (count > 1 && list.isEmpty()) {
                                        ToastHelper.shortShow(activity, "没有更多了");
                                    }
                                    // The empty view reflects the whole accumulated list, not just
                                    // this page.
                                    if (labels.isEmpty()) {
                                        rl_null.setVisibility(View.VISIBLE);
                                    } else {
                                        rl_null.setVisibility(View.GONE);
                                    }
                                    // A fresh adapter is set on every response and is given the
                                    // current text of the search field.
                                    labelAdapter = new SearchTagAdapter(labels, activity, "2", nav_et_search.getText().toString());
                                    lv_search_all.setAdapter(labelAdapter);
                                    labelAdapter.notifyDataSetChanged();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                // A non-zero code shows the server's message and leaves the list
                                // unchanged.
                                ToastHelper.shortShow(activity, obj.getMsg());
                            }
                        }
                        // Runs for null, error and success responses alike, so the refresh and
                        // load-more indicators stop in every case.
                        onLoad();
                    }
                });
    }

    /**
     * Same paging flow as queryLabels, over result.userList. A null or non-zero response is
     * skipped with no toast.
     */
    public void queryUsers(String content, int count) {
        RequestParams params = new RequestParams();
        if (!NotifyCenter.isLogin) {
            params.put("loginUserId", "");
        } else {
            params.put("loginUserId", WishsConfig.getUser().getUserId());
        }
        params.put("queryKey", content);
        params.put("page", count);
        HttpClient.post("http://api.wishes.example/v2X/find/findQueryUserList", params, activity,
                new HttpListener<ResponseResult>() {

                    @Override
                    public void handMessage(ResponseResult obj) {
                        if (obj != null && "0".equals(obj.getCode())) {
                            if (count == 1) {
                                users.clear();
                            }
                            try {
                                List<SearchUser> list = JSONUtils.jsonArrayToListBean(SearchUser.class, obj.getResult().getJSONArray("userList"));
                                users.addAll(list);
                                if (count > 1 && list.isEmpty()) {
                                    ToastHelper.shortShow(activity, "没有更多了");
                                }
                                if (users.isEmpty()) {
                                    rl_null.setVisibility(View.VISIBLE);
                                } else {
                                    rl_null.setVisibility(View.GONE);
                                }
                                userAdapter = new SearchUserAdapter(activity, users, "2", nav_et_search.getText().toString());
                                lv_search_all.setAdapter(userAdapter);
                                userAdapter.notifyDataSetChanged();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        onLoad();
                    }
                });
    }

    /**
     * Same paging flow as queryLabels, over result.wishList, including the server-message toast on
     * a non-zero code.
     */
    public void queryWishes(String content, int count) {
        RequestParams params = new RequestParams();
        if (!NotifyCenter.isLogin) {
            params.put("loginUserId", "");
        } else {
            params.put("loginUserId", WishsConfig.getUser().getUserId());
        }
        params.put("queryKey", content);
        params.put("page", count);
        HttpClient.post("http://api.wishes.example/v2X/find/findQueryWishList", params, activity,
                new HttpListener<ResponseResult>() {

                    @Override
                    public void handMessage(ResponseResult obj) {
                        if (obj != null) {
                            if ("0".equals(obj.getCode())) {
                                if (count == 1) {
                                    wishes.clear();
                                }
                                try {
                                    List<TWishes> list = JSONUtils.jsonArrayToListBean(TWishes.class, obj.getResult().getJSONArray("wishList"));
                                    wishes.addAll(list);
                                    if (count > 1 && list.isEmpty()) {
                                        ToastHelper.shortShow(activity, "没有更多了");
                                    }
                                    if (wishes.isEmpty()) {
                                        rl_null.setVisibility(View.VISIBLE);
                                    } else {
                                        rl_null.setVisibility(View.GONE);
                                    }
                                    wishesAdapter = new SearchWishesAdapter(wishes, activity, "2", nav_et_search.getText().toString());
                                    lv_search_all.setAdapter(wishesAdapter);
                                    wishesAdapter.notifyDataSetChanged();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                ToastHelper.shortShow(activity, obj.getMsg());
                            }
                        }
                        onLoad();
                    }
                });
    }

    @Override
    public void onRefresh() {
        // Pull-down restarts at page 1 with the last searched keyword.
        count = 1;
        startSearch(content, count);
    }

    @Override
    public void onLoadMore() {
        // Advances the shared page before the request. Example: from page 2, load-more requests
        // page 3 and appends its results.
        count += 1;
        startSearch(content, count);
    }
    private void onLoad() {
        lv_search_all.stopRefresh();
        lv_search_all.stopLoadMore();
        // Shows a fixed label as the last refresh time rather than a timestamp.
        lv_search_all.setRefreshTime("刚刚");
    }
}
