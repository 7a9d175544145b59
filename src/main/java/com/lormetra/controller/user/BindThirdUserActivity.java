/*
 * Links or unlinks QQ, WeChat and Weibo accounts for the cached user, using platform codes 1, 2
 * and 3, which are also sent as isBindState. initData draws each row as bound or unbound from the
 * user's flags. Tapping a bound row asks for confirmation and calls unBindThird. Tapping an
 * unbound row runs loginByThird, which authorises through UMShareAPI, fetches the platform profile
 * and passes its id to oauthlogin. Both server callbacks change one flag on the cached user, save
 * it to WishsConfig and redraw the rows from it. onActivityResult forwards results to UMShareAPI
 * so the SDK can finish the authorisation.
 */
package com.lormetra.controller.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.RequestParams;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.lormetra.R;
import com.lormetra.config.WishsConfig;
import com.lormetra.controller.base.BaseActivity;
import com.lormetra.controller.dialog.DialogHelper;
import com.lormetra.controller.dialog.DialogListener;
import com.lormetra.http.HttpClient;
import com.lormetra.http.HttpListener;
import com.lormetra.http.ResponseResult;
import com.lormetra.model.User;
import com.lormetra.utils.StringUtils;
import com.lormetra.view.ToastHelper;

import java.util.Map;

/**
 * @ClassName: BindThirdUserActivity
 */
public class BindThirdUserActivity extends BaseActivity implements View.OnClickListener {
	private ImageView iv_weixin, iv_qq, iv_xinlang;
	private TextView tv_wechat_bind, tv_qq_bind, tv_xinlang_bind;
	/**
	 * Read once in onCreate. The server callbacks change this same object and save it back, so it
	 * reflects the latest bind state for the next tap.
	 */
	private User user = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bind_third_user);
		showNav(true, R.string.bind_third_user);
		initView();
		user = WishsConfig.getUser();
		initData(user);
	}

	private void initView() {
		iv_weixin = (ImageView) findViewById(R.id.iv_weixin);
		iv_qq = (ImageView) findViewById(R.id.iv_qq);
		iv_xinlang = (ImageView) findViewById(R.id.iv_xinlang);
		tv_wechat_bind = (TextView) findViewById(R.id.tv_wechat_bind);
		tv_qq_bind = (TextView)findViewById(R.id.tv_qq_bind);
		tv_xinlang_bind = (TextView)findViewById(R.id.tv_xinlang_bind);

		tv_wechat_bind.setOnClickListener(this);
		tv_qq_bind.setOnClickListener(this);
		tv_xinlang_bind.setOnClickListener(this);
	}

	/**
	 * A row shows the bound look only for the exact string "1"; any other value, including null,
	 * shows the bind option. A null user leaves every view unchanged.
	 */
	private void initData(User user) {
		if (user != null) {
			if ("1".equals(user.getIsBindQQ())) {
				iv_qq.setImageResource(R.drawable.qq_bind);
				tv_qq_bind.setText(R.string.un_binding);
				tv_qq_bind.setTextColor(getResources().getColor(R.color.color_3c878f));
			} else {
				iv_qq.setImageResource(R.drawable.qq_unbind);
				tv_qq_bind.setText(R.string.binding);
				tv_qq_bind.setTextColor(getResources().getColor(R.color.color_999999));
			}
			if ("1".equals(user.getIsBindWeChat())) {
				iv_weixin.setImageResource(R.drawable.wechat_bind);
				tv_wechat_bind.setText(R.string.un_binding);
				tv_wechat_bind.setTextColor(getResources().getColor(R.color.color_3c878f));
			} else {
				iv_weixin.setImageResource(R.drawable.wechat_unbind);
				tv_wechat_bind.setText(R.string.binding);
				tv_wechat_bind.setTextColor(getResources().getColor(R.color.color_999999));
			}
			if ("1".equals(user.getIsBindWeiBo())) {
				iv_xinlang.setImageResource(R.drawable.sina_bind);
				tv_xinlang_bind.setText(R.string.un_binding);
				tv_xinlang_bind.setTextColor(getResources().getColor(R.color.color_3c878f));
			} else {
				iv_xinlang.setImageResource(R.drawable.sina_unbind);
				tv_xinlang_bind.setText(R.string.binding);
				tv_xinlang_bind.setTextColor(getResources().getColor(R.color.color_999999));
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_wechat_bind:
			// The first listener, for cancel, does nothing; only the confirm listener sends the
			// unbind, with code "2" for WeChat.
			if ("1".equals(user.getIsBindWeChat())) {
				DialogHelper.showTwoChoiceDialog(activity, getString(R.string.unbind),
						getString(R.string.sure_to_unbind), getString(R.string.cancel), getString(R.string.sure_),
						new DialogListener() {
					public void handleMessage() {
					}
				}, new DialogListener() {
					public void handleMessage() {
						unBindThird("2");
					}
				});

			} else {
				loginByThird(2);
			}
			break;
		case R.id.tv_qq_bind:
			if ("1".equals(user.getIsBindQQ())) {
				DialogHelper.showTwoChoiceDialog(activity, getString(R.string.unbind),
						getString(R.string.sure_to_unbind), getString(R.string.cancel), getString(R.string.sure_),
						new DialogListener() {
					public void handleMessage() {
					}
				}, new DialogListener() {
					public void handleMessage() {
						unBindThird("1");
					}
				});

			} else {
				loginByThird(1);
			}
			break;
		case R.id.tv_xinlang_bind:
			if ("1".equals(user.getIsBindWeiBo())) {
				DialogHelper.showTwoChoiceDialog(activity, getString(R.string.unbind),
						getString(R.string.sure_to_unbind), getString(R.string.cancel), getString(R.string.sure_),
						new DialogListener() {
					public void handleMessage() {
					}
				}, new DialogListener() {
					public void handleMessage() {
						unBindThird("3");
					}
				});
			} else {
				loginByThird(3);
			}
			break;
		default:
			break;
		}
	}

	private void unBindThird(final String plat) {
		RequestParams params = new RequestParams();
		// A third-party unbind sends an empty userName and captcha, so only the user id and the
		// platform code identify what to unlink.
		params.put("userName", "");
		params.put("userInfoid", user.getUserId());
		params.put("isBindState", plat);
		params.put("captcha", "");
		HttpClient.post("http://app.example/v2X/user/freeBindThirdLogin", params, activity,
				new HttpListener<ResponseResult>() {
			@Override
			public void handMessage(ResponseResult obj) {
				if (obj != null) {

					if ("0".equals(obj.getCode())) {
						try {
							// 解绑成功>>0
							if ("1".equals(plat)) {
								user.setIsBindQQ("0");
								WishsConfig.setUser(user);
								initData(WishsConfig.getUser());
							} else if ("2".equals(plat)) {
								user.setIsBindWeChat("0");
								WishsConfig.setUser(user);
								initData(WishsConfig.getUser());
							} else if ("3".equals(plat)) {
								user.setIsBindWeiBo("0");
								WishsConfig.setUser(user);
								initData(WishsConfig.getUser());
							}
						} catch (Exception e) {

						}
					} else {
						ToastHelper.shortShow(activity, obj.getMsg());
					}
				}
			}
		});
	}

	/**
	 * Assigned by loginByThird and reused inside its nested callbacks.
	 */
	private UMShareAPI mShareAPI;
	private SHARE_MEDIA share_MEDIA;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}

	private void loginByThird(final int platform) {
		mShareAPI = UMShareAPI.get(this);
		// Callers here pass only 1, 2 or 3; any other value would leave share_MEDIA at whatever it
		// held before.
		switch (platform) {
		case 1:
			share_MEDIA = SHARE_MEDIA.QQ;
			break;
		case 2:
			share_MEDIA = SHARE_MEDIA.WEIXIN;
			break;
		case 3:
			share_MEDIA = SHARE_MEDIA.SINA;
			break;
		}
		// Two steps: doOauthVerify authorises, and when it completes getPlatformInfo fetches the
		// profile map. Errors and cancellations in either step do nothing and show no message.
		mShareAPI.doOauthVerify(BindThirdUserActivity.this, share_MEDIA, new UMAuthListener() {
			@Override
			public void onError(SHARE_MEDIA media, int action, Throwable t) {
			}

			@Override
			public void onComplete(SHARE_MEDIA media, int action, Map<String, String> data) {
				mShareAPI.getPlatformInfo(BindThirdUserActivity.this, media, new UMAuthListener() {
					@Override
					public void onError(SHARE_MEDIA media, int action, Throwable t) {
					}

					@Override
					public void onComplete(SHARE_MEDIA media, int action, Map<String, String> map) {
						// Profile keys differ by platform. QQ and WeChat return flat fields, while
						// Weibo returns a JSON string under "result" that is parsed with fastjson.
						// For WeChat, for example, openid, nickname and headimgurl are read and
						// platform + "" becomes "2". Only the id and the platform code are used by
						// oauthlogin.
						switch (platform) {
						case 1:
							oauthlogin(map.get("openid"), map.get("screen_name"), map.get("profile_image_url"),
									platform + "");
							break;
						case 2:
							oauthlogin(map.get("openid"), map.get("nickname"), map.get("headimgurl"), platform + "");
							break;
						case 3:
							String result = map.get("result");
							JSONObject jsonObject = JSON.parseObject(result);
							oauthlogin(jsonObject.get("id").toString(), jsonObject.get("screen_name").toString(),
									jsonObject.get("profile_image_url").toString(), platform + "");
							break;
						}

					}

					@Override
					public void onCancel(SHARE_MEDIA media, int action) {
					}
				});
			}

			@Override
			public void onCancel(SHARE_MEDIA media, int action) {
			}
		});
	}

	/**
	 * Platform of the latest bind request as "1", "2" or "3"; the starting value "0" makes the
	 * success callback skip the flag update.
	 */
	private String bindingPlatform="0";
	private void oauthlogin(String openid, String screen_name, String profile_image_url, String platform) {
		bindingPlatform=platform;//1qq 2wechat 3webo
		RequestParams params = new RequestParams();
		// The platform id goes in userName, with the platform code as isBindState and an empty
		// captcha. This is the same endpoint that BindMobileActivity calls with state 4.
		params.put("userName", openid);
		params.put("loginUserId", user.getUserId());
		params.put("isBindState", platform);
		params.put("captcha", "");
		HttpClient.post("https://app.example/v2X/user/bindThirdLogin", params, activity,
				new HttpListener<ResponseResult>() {
			@Override
			public void handMessage(ResponseResult obj) {
				if (obj != null) {
					if ("0".equals(obj.getCode())) {
						try {
							// On success the matching flag becomes "1", the user is saved and all
							// rows are redrawn from WishsConfig. A failure shows the server
							// message and leaves the user unchanged.
							if (StringUtils.isNotEmpty(bindingPlatform)&&!"0".equals(bindingPlatform)) {
								if ("1".equals(bindingPlatform)) {
									user.setIsBindQQ("1");
								} else if ("2".equals(bindingPlatform)) {
									user.setIsBindWeChat("1");
								} else if ("3".equals(bindingPlatform)) {
									user.setIsBindWeiBo("1");
								}
								WishsConfig.setUser(user);
								initData(WishsConfig.getUser());
							}
							
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						ToastHelper.shortShow(activity, obj.getMsg());
					}
				}
			}
		});
	}
}
