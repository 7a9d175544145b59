/*
 * Searches users by keyword: the nav search button posts the typed text to a search endpoint, with
 * the logged-in user's ID or an empty ID when logged out, and lists the matching contacts. One
 * shared ArrayList holds the results. The response handler refills it, the adapter shows it, and
 * the row click reads from it to open OtherWishActivity for the tapped user. Response code "0"
 * fills the list, "8" shows the empty state, and any other code only shows the server message.
 */
package com.lormetra.controller.message;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.lormetra.Constant.NotifyCenter;
import com.lormetra.R;
import com.lormetra.adapter.SearchContactAdapter;
import com.lormetra.config.WishsConfig;
import com.lormetra.controller.base.BaseActivity;
import com.lormetra.controller.wish.OtherWishActivity;
import com.lormetra.http.HttpClient;
import com.lormetra.http.HttpListener;
import com.lormetra.http.ResponseResult;
import com.lormetra.model.ContactBean;
import com.lormetra.model.User;
import com.lormetra.utils.JSONUtils;
import com.lormetra.utils.StringUtils;
import com.lormetra.view.ToastHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * 搜索用户
 */
public class SearchUserActivity extends BaseActivity {

    private EditText et_search;
    private TextView nav_right_tv_one;
    private RelativeLayout rl_null;
    private ListView lv_user;
    private RelativeLayout rl_user;
    private TextView tv_users;
    /**
     * Backing list for the results. The same instance is handed to each new adapter and indexed by
     * the row click, so it is cleared and refilled in place and never replaced.
     */
    private List<ContactBean> searchUser;
    private SearchContactAdapter adapter;
    /**
     * Read once in onCreate. searchUser sends its ID only while NotifyCenter.isLogin is set.
     */
    private User user = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_user);
        user = WishsConfig.getUser();
        initView();
        // The editor-action listener returns false, which leaves the keyboard's action key to
        // default handling; a search starts only from the nav button.
        showNavSearch(true, new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        return false;
                    }
                }, R.string.search, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Empty text shows a toast instead of sending a request. The keyboard is
                        // hidden only after a request has been started.
                        if (StringUtils.isNotEmpty(et_search.getText().toString())) {
                            searchUser();
                            closeInputMethod();
                        } else {
                            ToastHelper.shortShow(activity, "请输入想要搜索的内容");
                        }

                    }
                }
        );
    }

    private void initView() {
        nav_right_tv_one = (TextView) findViewById(R.id.nav_right_tv_one);
        nav_right_tv_one.setTextColor(getResources().getColor(R.color.color_3c878f));
        et_search = (EditText) findViewById(R.id.nav_et_search);
        et_search.setHint("搜索用户关键字");
        et_search.setHintTextColor(getResources().getColor(R.color.color_999999));
        rl_null = (RelativeLayout) findViewById(R.id.rl_null);
        lv_user = (ListView) findViewById(R.id.lv_user);
        rl_user = (RelativeLayout) findViewById(R.id.rl_user);
        tv_users = (TextView) findViewById(R.id.tv_users);
        searchUser = new ArrayList<>();
        // The empty-state view and the result header both stay hidden until the first response
        // arrives.
        rl_null.setVisibility(View.GONE);
        tv_users.setVisibility(View.GONE);
        lv_user.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(activity, OtherWishActivity.class);
                // The click position indexes searchUser directly. This matches the adapter because
                // no header rows are added to this ListView.
                intent.putExtra("otherUserId", searchUser.get(position).getUserId());
                startActivity(intent);
            }
        });
    }

    /**
     * 根据关键字搜索用户
     */
    private void searchUser() {
        RequestParams params = new RequestParams();
        if (NotifyCenter.isLogin) {
            params.put("loginUserId", user.getUserId());
        } else {
            params.put("loginUserId", "");
        }
        params.put("content", et_search.getText().toString());
        HttpClient.post("http://app.example/v2X/fans/search", params, activity, new HttpListener<ResponseResult>() {
            @Override
            public void handMessage(ResponseResult obj) {
                if (obj != null) {
                    if ("0".equals(obj.getCode())) {
                        // Cleared before parsing so results from an earlier search never mix with
                        // new ones. If parsing throws, the list stays empty.
                        searchUser.clear();
                        try {
                            List<ContactBean> datas = JSONUtils.jsonArrayToListBean(
                                    ContactBean.class, obj.getResult().getJSONArray("searchList"));
                            searchUser.addAll(datas);
                            if(searchUser.isEmpty()){
                                rl_null.setVisibility(View.VISIBLE);
                                tv_users.setVisibility(View.GONE);
                            }else{
                                tv_users.setVisibility(View.VISIBLE);
                                rl_null.setVisibility(View.GONE);
                            }
                            // The keyword is read from the field again here, so the adapter gets
                            // the text present when the reply arrives, which may differ from the
                            // text that was sent.
                            adapter = new SearchContactAdapter(searchUser, activity, user, et_search.getText().toString());
                            lv_user.setAdapter(adapter);
                            adapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else if(obj.getCode().equals("8")){
                        // Code "8" means no results: the list is emptied and the previous adapter
                        // is redrawn. That adapter is null if no search has succeeded yet.
                        searchUser.clear();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                        rl_null.setVisibility(View.VISIBLE);
                        tv_users.setVisibility(View.GONE);
                        ToastHelper.shortShow(activity, obj.getMsg());
                    }else{
                        ToastHelper.shortShow(activity, obj.getMsg());
                    }
                }
            }
        });
    }

    //关闭软键盘
    private void closeInputMethod() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // The keyboard is hidden only while an input method is active.
        boolean isOpen = imm.isActive();
        if (isOpen) {
            // HIDE_NOT_ALWAYS hides the keyboard unless it was shown with SHOW_FORCED.
            imm.hideSoftInputFromWindow(et_search.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
