/*
 * Shows the mobile number currently bound to the cached user, decrypted for display, and offers
 * two actions. Both actions open BindMobileActivity with the "unBindMobile_or_changeMobile" extra:
 * "1" to unbind and "2" to change. Unbinding is started only when the cached user has QQ, WeChat
 * or Weibo marked "1"; otherwise a toast asks the user to keep one login method. The activity
 * stores itself in a static field so BindMobileActivity can finish it after a successful unbind.
 * onResume re-reads the user so the label reflects a change made on that screen.
 */
package com.lormetra.controller.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.lormetra.R;
import com.lormetra.config.WishsConfig;
import com.lormetra.controller.base.BaseActivity;
import com.lormetra.model.User;
import com.lormetra.utils.DESUtil;
import com.lormetra.view.ToastHelper;

/**
 * @ClassName: AlreadyBindMobileActivity
 */
public class AlreadyBindMobileActivity extends BaseActivity implements View.OnClickListener {
	private TextView tv_already_bind_mobile, tv_unbind_mobile, tv_change_mobile;

	/**
	 * Assigned in onCreate and read by BindMobileActivity after an unbind succeeds, so that this
	 * screen closes along with it.
	 */
	public static AlreadyBindMobileActivity alreadyBindMobileActivity;
	private User user = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_already_bind_mobile);
		user = WishsConfig.getUser();
		initView();
		showNav(true, R.string.bind_mobile);
		alreadyBindMobileActivity = this;
		tv_already_bind_mobile.setText(getString(R.string.already_bind_tips) + DESUtil.decrypt(user.getMobile()));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-read on every resume because BindMobileActivity saves the updated user to
		// WishsConfig, so returning from a change shows the new number.
		user = WishsConfig.getUser();
		if (user != null) {
			tv_already_bind_mobile.setText(getString(R.string.already_bind_tips) + DESUtil.decrypt(user.getMobile()));
		}
	}

	private void initView() {
		tv_already_bind_mobile = (TextView) findViewById(R.id.tv_already_bind_mobile);
		tv_unbind_mobile = (TextView) findViewById(R.id.tv_unbind_mobile);
		tv_change_mobile = (TextView) findViewById(R.id.tv_change_mobile);
		tv_unbind_mobile.setOnClickListener(this);
		tv_change_mobile.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_unbind_mobile:
			MobclickAgent.onEvent(activity, "Sz_03");
			// 至少保留一种第三方登录方式才能解绑手机
			if ("1".equals(user.getIsBindQQ()) || "1".equals(user.getIsBindWeChat())
					|| "1".equals(user.getIsBindWeiBo())) {
				// Mode "1" makes BindMobileActivity fill in and lock the current number, then send
				// the unbind request.
				Intent intent = new Intent(activity, BindMobileActivity.class);
				intent.putExtra("unBindMobile_or_changeMobile", "1");
				startActivity(intent);
			} else {
				ToastHelper.shortShow(activity, "请保留一种登录方式");
			}
			break;
		case R.id.tv_change_mobile:
			MobclickAgent.onEvent(activity, "Sz_02");
			// Mode "2" starts a two-step change: the old number is verified first, then the same
			// screen binds a new one.
			Intent intent = new Intent(activity, BindMobileActivity.class);
			intent.putExtra("unBindMobile_or_changeMobile", "2");
			startActivity(intent);
			break;
		default:
			break;
		}
	}
}
