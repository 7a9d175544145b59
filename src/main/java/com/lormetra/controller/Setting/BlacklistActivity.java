/*
 * Shows the logged-in user's blacklist. onCreate reads the stored user and an optional
 * needRemoveUserId extra, then builds the list and adapter in initView. After that it either shows
 * a not-logged-in message or calls getData, which posts the user id and refills the contacts list
 * the adapter was given, switching the empty panel on or off. Both exit paths finish with
 * RESULT_OK and carry the static isDeleteMyNeed flag back to the caller.
 */
package com.lormetra.controller.Setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.lormetra.Constant.NotifyCenter;
import com.lormetra.R;
import com.lormetra.adapter.BlacklistAdapter;
import com.lormetra.config.WishsConfig;
import com.lormetra.controller.base.BaseActivity;
import com.lormetra.http.HttpClient;
import com.lormetra.http.HttpListener;
import com.lormetra.http.ResponseResult;
import com.lormetra.model.ContactBean;
import com.lormetra.model.User;
import com.lormetra.utils.JSONUtils;
import com.lormetra.view.ToastHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class BlacklistActivity extends BaseActivity {
	private ListView lv_blackUser;
	/**
	 * Static, so one value is shared by every instance and outlives this screen; both exit paths
	 * copy it into the result intent.
	 */
	public  static boolean isDeleteMyNeed=false; //是否删除了我所有的需求
	public List<ContactBean> contacts = new ArrayList<ContactBean>();
	public RelativeLayout rl_null;
	private BlacklistAdapter blackAdapter;
	private TextView tv_black_null;

	private User user = null;
	private String needRemoveUserId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_blacklist);
		showNav(true, R.string.blackList);
		needRemoveUserId = getIntent().getStringExtra("needRemoveUserId");
		user = WishsConfig.getUser();
		// initView must run before the login check, because both branches use rl_null,
		// tv_black_null or the adapter it creates.
		initView();
		//判断是否登陆
		if(NotifyCenter.isLogin == false) {
			rl_null.setVisibility(View.VISIBLE);
			tv_black_null.setText("你是没有登录");
		} else {
			getData();
		}
	}
	
	public void initView() {
		tv_black_null = (TextView) findViewById(R.id.tv_black_null);
		rl_null = (RelativeLayout) findViewById(R.id.rl_null);
		rl_null.setVisibility(View.GONE);
		lv_blackUser = (ListView) findViewById(R.id.lv_blackUser);
		// The adapter holds this same contacts list, so getData refills it in place instead of
		// replacing it, and notifyDataSetChanged then shows the new rows.
		blackAdapter = new BlacklistAdapter(activity,contacts,user);
		blackAdapter.needRemoveUserId = needRemoveUserId;
		lv_blackUser.setAdapter(blackAdapter);
	}
	
	
	//获取数据
    public void getData(){
		RequestParams params = new RequestParams();
		// Needs a non-null user; onCreate only calls this when NotifyCenter.isLogin is true.
		params.put("loginUserId", user.getUserId());
		//请求网络
		HttpClient.post("http://api.host.example/v2X/fans/getBlackList", params, activity,new HttpListener<ResponseResult>() {
			@Override
			public void handMessage(ResponseResult obj) {
				// A null response is ignored without a message and leaves the list as it was.
				if (obj == null){
					return;
				}
				if ("0".equals(obj.getCode()) ) {
					try {
						// Clearing first makes a successful reply replace the old rows rather than
						// add to them; e.g. three old entries and a reply of two leave two.
						contacts.clear();
						List<ContactBean> list = JSONUtils.jsonArrayToListBean(ContactBean.class, obj.getResult().getJSONArray("blackList"));
						for (ContactBean bean : list) {
							contacts.add(bean);
						}
						// An empty reply shows the empty panel; one or more entries hide it.
						if (list.isEmpty()) {
							rl_null.setVisibility(View.VISIBLE);
						}else{
							rl_null.setVisibility(View.GONE);
						}
						blackAdapter.notifyDataSetChanged();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					ToastHelper.shortShow(activity, obj.getMsg());
				}
				}
		});
    }

	/**
	 * Hardware back and the nav back button (backAction) end the same way, so the caller gets the
	 * flag whichever way the user leaves.
	 */
	@Override
	public void onBackPressed() {
		Intent i = new Intent();
		i.putExtra("isDeleteMyNeed", isDeleteMyNeed);
		setResult(RESULT_OK,i);
		finish();
	}

	@Override
	protected void backAction(View sender) {
		Intent i = new Intent();
		i.putExtra("isDeleteMyNeed", isDeleteMyNeed);
		setResult(RESULT_OK,i);
		finish();
	}
}
