/*
 * Collects feedback text and an email field and posts both with the current user's id. A text
 * watcher keeps a counter out of 360 in step with the feedback box. The submit button sends a user
 * with no stored login to LoginActivity. Otherwise it rejects empty feedback with a toast, and
 * only then calls submitFeedBack, which closes the screen and shows R.string.fankuihoutips on
 * success.
 */
package com.lormetra.controller.Setting;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.lormetra.R;
import com.lormetra.config.WishsConfig;
import com.lormetra.controller.base.BaseActivity;
import com.lormetra.controller.user.LoginActivity;
import com.lormetra.http.HttpClient;
import com.lormetra.http.HttpListener;
import com.lormetra.http.ResponseResult;
import com.lormetra.model.User;
import com.lormetra.utils.StringUtils;
import com.lormetra.view.ToastHelper;

/**
 *意见反馈
 *
 */
public class FeedBackActivity extends BaseActivity implements View.OnClickListener{

	private EditText et_feedback;
	private EditText et_email;
	private TextView tv_input_limit;  //输入限制
	private TextView tv_tijiao;
	
	private User user = null;
	/**
	 * Starts at the full 360 and is recomputed from the whole text on every change.
	 */
	private int remainingChars = 360;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feed_back);
		showNav(true, R.string.advice);
		user = WishsConfig.getUser();
		initView();
	}

	public void initView(){
		tv_input_limit = (TextView) findViewById(R.id.tv_input_limit);
		et_feedback = (EditText) findViewById(R.id.et_feedback);
		et_email = (EditText) findViewById(R.id.et_email);
		tv_tijiao = (TextView) findViewById(R.id.tv_tijiao);
		tv_tijiao.setOnClickListener(this);

		et_feedback.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Uses the full current length, not the size of the edit; e.g. 10 characters typed
				// gives 350/360.
				remainingChars = 360 - s.length();
				tv_input_limit.setText(remainingChars +"/360");
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_tijiao:
			// Built up front but only started when no user is stored.
			Intent intent2 = new Intent(activity, LoginActivity.class);

			// user is read again on every click, so logging in from here takes effect at once.
			user = WishsConfig.getUser();
			if(user == null) {
				startActivity(intent2);
			} else {
				// Only emptiness is checked before sending; the email is sent as typed, even when
				// blank.
				if (StringUtils.isNotEmpty(et_feedback.getText().toString())){
					submitFeedBack();
				}else{
					ToastHelper.shortShow(activity,"请简要描述您的问题和意见");
				}
			}
			break;
		}
	}

	// 意见反馈
	public void submitFeedBack(){
		RequestParams params = new RequestParams();
		// onClick only calls this with a non-null user; the empty-id branch covers any other
		// caller.
		if(user != null){
			params.put("suggesterId", user.getUserId());
		}else{
			params.put("suggesterId", "");
		}
		params.put("suggestionContent", et_feedback.getText().toString());
		params.put("email", et_email.getText().toString());
		HttpClient.post("http://api.host.example/v2X/user/userSuggestion", params, activity,new HttpListener<ResponseResult>() {
			@Override
			public void handMessage(ResponseResult obj) {
				// A null response is dropped silently, and any code other than "0" shows the
				// server message and keeps the screen open so the text can be sent again.
				if (obj == null){
					return;
				}if ("0".equals(obj.getCode()) ) {
					// finish() only schedules the close, so the toast after it can still use this
					// activity as its context.
					finish();
					ToastHelper.shortShow(activity, getString(R.string.fankuihoutips));
				} else {
					ToastHelper.shortShow(activity, obj.getMsg());
				}
				}
		});
	}
}
