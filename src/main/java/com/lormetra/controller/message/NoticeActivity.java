/*
 * Shows a paged list of notices for the reminder id that the launching intent passes as
 * "messageId". getData fetches a page from the server, starting at 1; page 1 replaces the list and
 * later pages append. Pull-up loading stays off until at least one notice has arrived.
 */
package com.lormetra.controller.message;

import android.os.Bundle;

import com.loopj.android.http.RequestParams;
import com.lormetra.R;
import com.lormetra.adapter.NoticeAdapter;
import com.lormetra.config.WishsConfig;
import com.lormetra.controller.base.BaseActivity;
import com.lormetra.http.HttpClient;
import com.lormetra.http.HttpListener;
import com.lormetra.http.ResponseResult;
import com.lormetra.model.TNotice;
import com.lormetra.model.User;
import com.lormetra.utils.JSONUtils;
import com.lormetra.view.CustomListView;
import com.lormetra.view.ToastHelper;
import com.lormetra.view.XListVIew.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * 通知列表
 */
public class NoticeActivity extends BaseActivity implements XListView.IXListViewListener {

    private CustomListView lv_notice;
    private NoticeAdapter adapter;
    private List<TNotice> notices = new ArrayList<>();
    /**
     * Current page, starting at 1; onRefresh resets it and onLoadMore increments it before each
     * request.
     */
    private int page = 0;
    User user;
    /**
     * Reminder id from the launching intent, sent with every page request.
     */
    private String messageId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_noticelist);
        user = WishsConfig.getUser();
        messageId = getIntent().getStringExtra("messageId");
        lv_notice = (CustomListView) findViewById(R.id.lv_notice);
        lv_notice.setPullRefreshEnable(true);
        lv_notice.setPullLoadEnable(false);
        lv_notice.setXListViewListener(this);
        lv_notice.setEmptyView(findViewById(R.id.rl_null_message));
        adapter = new NoticeAdapter(activity, notices);
        lv_notice.setAdapter(adapter);
        showNav(true, true, R.string.notice);
        page = 1;
        getData(page);
    }


    /**
     * 获得数据
     *
     * @param page
     */
    public void getData(final int page) {
        RequestParams params = new RequestParams();
        params.put("loginUserId", user.getUserId());
        params.put("reminderId", messageId);
        params.put("page", page);
        params.put("messageReminderType", "1");
        HttpClient.post("http://api.example/v2X/message/getMessageDetail", params, activity, new HttpListener<ResponseResult>() {

            @Override
            public void handMessage(ResponseResult obj) {
                if (obj != null) {
                    if ("0".equals(obj.getCode())) {
                        try {
                            // Page 1 clears first so a refresh replaces entries instead of
                            // duplicating them.
                            if (page == 1) {
                                notices.clear();
                            }
                            List<TNotice> list = JSONUtils.jsonArrayToListBean(TNotice.class, obj.getResult().getJSONArray("noticeList"));

                            notices.addAll(list);
                            // An empty page arriving while notices are already shown is reported
                            // with a toast as the end of the list.
                            if (notices.size() > 0) {
                                lv_notice.setPullLoadEnable(true);
                                if (list.size() == 0) {
                                    ToastHelper.shortShow(activity, "没有更多了");
                                }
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
        page = 1;
        getData(page);
        // onLoad runs right after getData issues the request, not from its callback, so the
        // indicator stops without waiting for the response.
        onLoad();
    }

    @Override
    public void onLoadMore() {
        page++;
        getData(page);
        onLoad();
    }

    private void onLoad() {
        lv_notice.stopRefresh();
        lv_notice.stopLoadMore();
        lv_notice.setRefreshTime("刚刚");
    }
}
