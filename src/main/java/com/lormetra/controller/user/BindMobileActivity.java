/*
 * Runs four mobile-number flows on one screen, chosen by the "unBindMobile_or_changeMobile" intent
 * extra. With no extra it binds a number, "1" unbinds the current number, "2" verifies the current
 * number before a change, and "3" binds the new number; mode "3" is set only internally, after
 * step "2" succeeds. Each flow first requests a verification code through getCaptchaRequest, whose
 * button is clickable only while the phone field passes StringUtils.isPhone. onClick then
 * validates the fields and dispatches to one request method. A successful bind or unbind updates
 * the cached user in WishsConfig, sets NotifyCenter.isChange and finishes; the change step instead
 * resets the form in place.
 */
package com.lormetra.controller.user;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.lormetra.Constant.NotifyCenter;
import com.lormetra.Constant.Constant;
import com.lormetra.R;
import com.lormetra.config.WishsConfig;
import com.lormetra.controller.base.BaseActivity;
import com.lormetra.http.HttpClient;
import com.lormetra.http.HttpListener;
import com.lormetra.http.ResponseResult;
import com.lormetra.model.User;
import com.lormetra.utils.CaptchaTimeCount;
import com.lormetra.utils.DESUtil;
import com.lormetra.utils.JSONUtils;
import com.lormetra.utils.StringUtils;
import com.lormetra.view.ToastHelper;

/**
 * @ClassName: BindMobileActivity
 */
public class BindMobileActivity extends BaseActivity implements View.OnClickListener, TextWatcher {
	private EditText et_phone, et_verification_code;
	private TextView tv_get_code, btn_bind, tv_bind_or_not;

	/**
	 * Countdown shown on the get-code button. It is started before each code request, and
	 * cancelled and reset when that request fails so the user can ask again at once.
	 */
	private CaptchaTimeCount mTimeCount;
	// 判断传值
	// 1-->解绑
	// 2-->修改（验证旧手机号）
	// 3-->修改后绑定新手机号
	// 空-->绑定
	private String unBindMobile_or_changeMobile;
	private String phone;

	private User user = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bind_mobile);
		showNav(true, R.string.bind_mobile);
		initView();
		mTimeCount = new CaptchaTimeCount(Constant.Times.MILLIS_IN_TOTAL, Constant.Times.COUNT_DOWN_INTERVAL, tv_get_code, this);
		user = WishsConfig.getUser();

		// When the extra is missing, none of the branches below run: the phone field stays
		// editable and the button keeps its layout text, which gives plain bind mode.
		unBindMobile_or_changeMobile = getIntent().getStringExtra("unBindMobile_or_changeMobile");
		if (StringUtils.isNotEmpty(unBindMobile_or_changeMobile)) {
			tv_bind_or_not.setVisibility(View.VISIBLE);
			if (StringUtils.isNotEmpty(unBindMobile_or_changeMobile)
					&& "1".equals(unBindMobile_or_changeMobile)) {
				btn_bind.setText(R.string.unbind_mobile);
				showNav(true, R.string.un_binding_phone);
				// In modes "1" and "2" the number must be the one already bound, so it is filled
				// from the decrypted cached mobile and locked. setText also fires onTextChanged,
				// which enables the get-code button if the number is valid.
				et_phone.setText(DESUtil.decrypt(user.getMobile()));
				et_phone.setEnabled(false);
			} else if (StringUtils.isNotEmpty(unBindMobile_or_changeMobile)
					&& "2".equals(unBindMobile_or_changeMobile)) {
				btn_bind.setText(R.string.next_step);
				showNav(true, R.string.change_mobile);
				et_phone.setText(DESUtil.decrypt(user.getMobile()));
				et_phone.setEnabled(false);
			}
		}
	}

	public void initView() {
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_phone.setInputType(InputType.TYPE_CLASS_PHONE);
		et_phone.addTextChangedListener(this);
		et_verification_code = (EditText) findViewById(R.id.et_verification_code);
		tv_get_code = (TextView) findViewById(R.id.tv_get_code);
		btn_bind = (TextView) findViewById(R.id.btn_bind);
		tv_bind_or_not = (TextView) findViewById(R.id.tv_bind_or_not);
		et_phone.setOnClickListener(this);
		et_verification_code.setOnClickListener(this);
		tv_get_code.setOnClickListener(this);
		btn_bind.setOnClickListener(this);
		// Starts disabled; onTextChanged switches it on and off as the phone text changes.
		tv_get_code.setClickable(false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_get_code:
			// In mode "3" the new number must differ from the one being replaced, so the trimmed
			// input is compared with the decrypted cached mobile before any code is requested.
			if ("3".equals(unBindMobile_or_changeMobile)
					&& et_phone.getText().toString().trim().equals(DESUtil.decrypt(user.getMobile()))) {
				ToastHelper.shortShow(activity, "该手机号与当前绑定手机号相同");
			} else {
				getCaptchaRequest();
			}
			break;
		case R.id.btn_bind:
			// Checks run in order: empty phone, invalid phone, then empty code. A request is sent
			// only when all three pass, and it is chosen by mode. A non-empty mode other than "1",
			// "2" or "3" sends nothing.
			if (StringUtils.isEmpty(et_phone.getText().toString())) {
				ToastHelper.shortShow(activity, getString(R.string.phone_null));
			} else if (!StringUtils.isPhone(et_phone.getText().toString())) {
				ToastHelper.shortShow(activity, getString(R.string.phone_wrang));
			} else if (StringUtils.isEmpty(et_verification_code.getText().toString())) {
				ToastHelper.shortShow(activity, getString(R.string.code_null));
			}
			// 解绑或修改手机
			else if (StringUtils.isNotEmpty(unBindMobile_or_changeMobile)) {
				if ("1".equals(unBindMobile_or_changeMobile)) {
					unBindMobileRequest();
				} else if ("2".equals(unBindMobile_or_changeMobile)) {
					mobileChangeNextStepRequest();
				} else if ("3".equals(unBindMobile_or_changeMobile)) {
					bindMobileRequest();
				}
			} else {
				// 绑定手机
				bindMobileRequest();

			}
			break;
		default:
			break;
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Only et_phone has this watcher, so reading the field gives the same text as s.
		if (StringUtils.isPhone(et_phone.getText().toString().trim())) {
			tv_get_code.setTextColor(getResources().getColor(R.color.color_26575c));
			tv_get_code.setBackgroundResource(R.drawable.getcode_nor);
			tv_get_code.setClickable(true);
		} else {
			tv_get_code.setBackgroundResource(R.drawable.getcode_dis);
			tv_get_code.setTextColor(getResources().getColor(R.color.color_dbdbdb));
			tv_get_code.setClickable(false);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	/**
	 * 获取验证码
	 **/
	public void getCaptchaRequest() {
		// Started before the response arrives, so repeat taps are blocked during the countdown. A
		// null response or any code other than "0" cancels and resets it.
		mTimeCount.start();

		RequestParams params = new RequestParams();
		// The trimmed mobile is sent DES-encrypted, the same form in which the cached user's
		// mobile is held and later decrypted for display.
		params.put("mobile", DESUtil.encrypt(et_phone.getText().toString().trim()));

		HttpClient.post("https://app.example/v2X/user/getVerificationCodeByMobile", params, activity,
				new HttpListener<ResponseResult>() {
			@Override
			public void handMessage(ResponseResult obj) {
				if (obj != null) {
					if ("0".equals(obj.getCode())) {
						ToastHelper.shortShow(activity, getString(R.string.has_send));
					} else {
						ToastHelper.shortShow(activity, obj.getMsg());
						mTimeCount.cancel();
						mTimeCount.reset();
					}
				} else {
					mTimeCount.cancel();
					mTimeCount.reset();
				}
			}
		});
	}

	// 绑定手机
	public void bindMobileRequest() {
		RequestParams params = new RequestParams();
		params.put("userName", DESUtil.encrypt(et_phone.getText().toString()));
		params.put("loginUserId", user.getUserId());
		// State 4 marks a mobile bind on the shared bindThirdLogin endpoint; BindThirdUserActivity
		// posts 1 to 3 for its third-party platforms there.
		params.put("isBindState", 4);
		params.put("captcha", et_verification_code.getText().toString());
		HttpClient.post("https://app.example/v2X/user/bindThirdLogin", params, activity,
				new HttpListener<ResponseResult>() {
			@Override
			public void handMessage(ResponseResult obj) {
				if (obj != null) {
					if ("0".equals(obj.getCode())) {
						try {
							// The userName returned by the server is stored unchanged as the
							// cached mobile, which AlreadyBindMobileActivity decrypts for display.
							String userName = JSONUtils.getJSONString(obj.getResult(), "userName");
							System.out.println("userName:" + userName);
							// 绑定成功>>1
							user.setIsBindMobile("1");
							user.setMobile(userName);
							WishsConfig.setUser(user);
							finish();
							NotifyCenter.isChange = true;
						} catch (Exception e) {

						}
					}
					// The server message is shown after both success and failure; a null response
					// shows nothing.
					ToastHelper.shortShow(activity, obj.getMsg());
				}
			}
		});
	}

	// 解绑手机
	public void unBindMobileRequest() {
		RequestParams params = new RequestParams();
		params.put("userName", DESUtil.encrypt(et_phone.getText().toString()));
		// This endpoint takes the user id as userInfoid, while bindThirdLogin takes it as
		// loginUserId.
		params.put("userInfoid", user.getUserId());
		params.put("isBindState", 4);
		params.put("captcha", et_verification_code.getText().toString());
		HttpClient.post("https://app.example/v2X/user/freeBindThirdLogin", params, activity,
				new HttpListener<ResponseResult>() {
			@Override
			public void handMessage(ResponseResult obj) {
				if (obj != null) {
					if ("0".equals(obj.getCode())) {
						try {
							// 解绑成功>>0
							user.setIsBindMobile("0");
							WishsConfig.setUser(user);
							NotifyCenter.isChange = true;
							// After an unbind, the already-bound screen would still show a number
							// that is no longer bound, so it is finished too, through its static
							// reference.
							finish();
							if (AlreadyBindMobileActivity.alreadyBindMobileActivity != null) {
								AlreadyBindMobileActivity.alreadyBindMobileActivity.finish();
							}
						} catch (Exception e) {

						}
					}

					ToastHelper.shortShow(activity, obj.getMsg());
				}
			}
		});
	}

	// 修改手机___下一步
	public void mobileChangeNextStepRequest() {
		RequestParams params = new RequestParams();
		params.put("mobile", DESUtil.encrypt(et_phone.getText().toString()));
		params.put("captcha", et_verification_code.getText().toString());
		HttpClient.post("https://app.example/v2X/user/reasonableVerificationCode", params, activity,
				new HttpListener<ResponseResult>() {
			@Override
			public void handMessage(ResponseResult obj) {
				if (obj != null) {
					if ("0".equals(obj.getCode())) {
						try {
							tv_bind_or_not.setText(R.string.bind_new_mobile);
							btn_bind.setText(R.string.bind);
							// Step one succeeded, so this same screen switches to mode "3". Both
							// fields are cleared and the phone field is made editable, so the next
							// code request and bind apply to the new number. The countdown is not
							// reset here.
							unBindMobile_or_changeMobile = "3";
							et_phone.setText("");
							et_verification_code.setText("");
							et_phone.setEnabled(true);
						} catch (Exception e) {

						}
					} else {
						// Unlike bind and unbind, success here shows no toast; only a failure
						// reports the server message.
						ToastHelper.shortShow(activity, obj.getMsg());
					}

				}
			}
		});
	}

}
