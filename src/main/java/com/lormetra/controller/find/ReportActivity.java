/*
 * Lets the user pick one of five report reasons and submit it from the navigation bar's right
 * button. Each row click stores a code from "1" to "5" in the static state field and shows only
 * that row's check image. initView resets the code to "1" so that it matches the first row, whose
 * check image is the only one left visible. On submit, an empty forUserId reports the wish through
 * WishHttpRequest and closes the screen at once. A non-empty forUserId posts a user report
 * instead, and the screen closes only when the server answers with code "0".
 */
package com.lormetra.controller.find;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.lormetra.R;
import com.lormetra.config.WishsConfig;
import com.lormetra.controller.base.BaseActivity;
import com.lormetra.http.HttpClient;
import com.lormetra.http.HttpListener;
import com.lormetra.http.ResponseResult;
import com.lormetra.http.WishHttpRequest;
import com.lormetra.utils.StringUtils;
import com.lormetra.view.ToastHelper;

public class ReportActivity extends BaseActivity implements View.OnClickListener{
	private RelativeLayout rl_advertisement;
	private RelativeLayout rl_porn;
	private RelativeLayout rl_violence;
	private RelativeLayout rl_illega;
	private RelativeLayout rl_other;
	private ImageView iv_advertisment;
	private ImageView iv_porn;
	private ImageView iv_violence;
	private ImageView iv_illega;
	private ImageView iv_other;
	private String wishId;
	private String userId;
	private String loginUserId;
	private String forUserId;
	/**
	 * Static, so the chosen code outlives this screen and is shared by every instance; initView
	 * sets it back to "1" each time.
	 */
	private static String state="1";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_report);
		initView();
		initData();
		showNavRightTv(true, true, "举报", "提交", new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Records an analytics event for every submit tap, before the reason check.
				MobclickAgent.onEvent(activity,"Fx_10");
				if (StringUtils.isEmpty(state)) {
					ToastHelper.shortShow(activity, "请先选择举报类型");
				} else {
					// With no forUserId, the wish identified by wishId and the intent's userId is
					// the target of the report.
					if(StringUtils.isEmpty(forUserId)){
						WishHttpRequest.reportWish(wishId, WishsConfig.getUser().getUserId(),
								userId, state, activity);
						  // Closes without waiting for the outcome of the wish report.
						  finish();
					}else{
						reportWish(WishsConfig.getUser().getUserId(), forUserId, state);
					}
				}
			}
		});
	}

	private void initData() {
		// Reads the logged-in user at creation, so WishsConfig.getUser() must be non-null when
		// this screen opens or this line throws.
		loginUserId = WishsConfig.getUser().getUserId();
		userId = getIntent().getStringExtra("userId");
		wishId = getIntent().getStringExtra("wishId");
		forUserId = getIntent().getStringExtra("forUserId");
	}

	private void initView() {
		iv_other = (ImageView) findViewById(R.id.iv_other);
		iv_illega = (ImageView) findViewById(R.id.iv_illega);
		iv_violence = (ImageView) findViewById(R.id.iv_violence);
		iv_porn = (ImageView) findViewById(R.id.iv_porn);
		iv_advertisment = (ImageView) findViewById(R.id.iv_advertisment);

		rl_advertisement = (RelativeLayout) findViewById(R.id.rl_advertisement);
		rl_porn = (RelativeLayout) findViewById(R.id.rl_porn);
		rl_violence = (RelativeLayout) findViewById(R.id.rl_violence);
		rl_illega = (RelativeLayout) findViewById(R.id.rl_illega);
		rl_other = (RelativeLayout) findViewById(R.id.rl_other);

		rl_advertisement.setOnClickListener(this);
		rl_porn.setOnClickListener(this);
		rl_violence.setOnClickListener(this);
		rl_illega.setOnClickListener(this);
		rl_other.setOnClickListener(this);

		// Every check image except the advertisement one starts hidden, matching state "1".
		iv_porn.setVisibility(View.GONE);
		iv_violence.setVisibility(View.GONE);
		iv_illega.setVisibility(View.GONE);
		iv_other.setVisibility(View.GONE);
		// 与默认显示的选项保持一致
		state = "1";
	}

	@Override
	public void onClick(View v) {
		// Each case sets the reason code and makes exactly one check image visible, which keeps
		// the screen and state in step.
		switch (v.getId()) {
		case R.id.rl_advertisement:
			state = "1";
			iv_advertisment.setVisibility(View.VISIBLE);
			iv_porn.setVisibility(View.GONE);
			iv_violence.setVisibility(View.GONE);
			iv_illega.setVisibility(View.GONE);
			iv_other.setVisibility(View.GONE);
			break;
		case R.id.rl_porn:
			state = "2";
			iv_advertisment.setVisibility(View.GONE);
			iv_porn.setVisibility(View.VISIBLE);
			iv_violence.setVisibility(View.GONE);
			iv_illega.setVisibility(View.GONE);
			iv_other.setVisibility(View.GONE);
			break;
		case R.id.rl_violence:
			state = "3";
			iv_advertisment.setVisibility(View.GONE);
			iv_porn.setVisibility(View.GONE);
			iv_violence.setVisibility(View.VISIBLE);
			iv_illega.setVisibility(View.GONE);
			iv_other.setVisibility(View.GONE);
			break;
		case R.id.rl_illega:
			state = "4";
			iv_advertisment.setVisibility(View.GONE);
			iv_porn.setVisibility(View.GONE);
			iv_violence.setVisibility(View.GONE);
			iv_illega.setVisibility(View.VISIBLE);
			iv_other.setVisibility(View.GONE);
			break;
		case R.id.rl_other:
			state = "5";
			iv_advertisment.setVisibility(View.GONE);
			iv_porn.setVisibility(View.GONE);
			iv_violence.setVisibility(View.GONE);
			iv_illega.setVisibility(View.GONE);
			iv_other.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}
	// 举报
		public void reportWish(final String loginUserId, final String userId,
				String state) {
			RequestParams params = new RequestParams();
			params.put("loginUserId", loginUserId);
			params.put("userId", userId);
			params.put("state", state);
			// On code "0" this shows the server message and closes; any other code shows the
			// message and leaves the screen open for another try; a null response does nothing.
			HttpClient.postUpload("http://wishapi.example/v2X/fans/reportUser", params, activity,
					new HttpListener<ResponseResult>() {

						@Override
						public void handMessage(ResponseResult obj) {
							if (obj != null) {
								if ("0".equals(obj.getCode())) {
									ToastHelper.shortShow(activity, obj.getMsg());
									finish();
								} else {
									ToastHelper.shortShow(activity, obj.getMsg());
								}
							}
						}
					});
		}
}
