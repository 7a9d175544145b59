/*
 * Lets a user sign in with a phone number and a texted verification code, or through a QQ, WeChat
 * or Sina account authorized by UMShareAPI. Typing in the phone field enables the code button only
 * while the number passes StringUtils.isPhone. Both login paths post to the server, store the
 * returned User through WishsConfig and call loginHXServer. Each then either opens
 * UserInfoActivity or finishes with RESULT_OK after raising NotifyCenter flags. After a successful
 * login, a message to mHandler sets the push alias to the MD5 hex of the device id joined with the
 * user's YNO.
 */
package com.lormetra.controller.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.RequestParams;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.lormetra.Constant.NotifyCenter;
import com.lormetra.Constant.Constant;
import com.lormetra.R;
import com.lormetra.config.WishsConfig;
import com.lormetra.controller.base.BaseActivity;
import com.lormetra.controller.message.MessageFragment;
import com.lormetra.h5.UserAgreementActivity;
import com.lormetra.http.HttpClient;
import com.lormetra.http.HttpListener;
import com.lormetra.http.HuanXinHttpRequest;
import com.lormetra.http.ResponseResult;
import com.lormetra.model.User;
import com.lormetra.reciver.receiver.MyReceiver;
import com.lormetra.utils.ActivityUtils;
import com.lormetra.utils.AppManager;
import com.lormetra.utils.CaptchaTimeCount;
import com.lormetra.utils.Codec;
import com.lormetra.utils.DESUtil;
import com.lormetra.utils.JSONUtils;
import com.lormetra.utils.StringUtils;
import com.lormetra.view.ToastHelper;

import java.util.Map;

import org.json.JSONException;

/**
 * 登录界面
 *
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener, TextWatcher {

    /**
     * 静态登录Activity管理器
     */
    public static LoginActivity loginActivity;

    /**
     * 滚动条
     */
    private ScrollView sv_all;
    // 获取验证码
    private TextView tv_get_code;
    // 登录
    private TextView tv_login;
    // 微博
    private TextView tv_webo;
    // QQ
    private TextView tv_QQ;
    // 微信
    private TextView tv_weixin;
    // 叉号图标
    private ImageView img_cancle;

    // 电话输入框
    private EditText et_phone;

    // 验证码输入框
    private EditText et_code;
    // 获取验证码倒计时
    private CaptchaTimeCount mTimeCount;
    /**
     * Fetched again on every loginByThird call. The OAuth callbacks use it to request the platform
     * profile.
     */
    private UMShareAPI mShareAPI;
    /**
     * Chosen by the platform code in loginByThird. An unknown code leaves the value from the
     * previous call in place.
     */
    private SHARE_MEDIA share_MEDIA;
    //极光推送相关
    private static final int MSG_SET_ALIAS = 1001;
    /**
     * Read once in onCreate from TelephonyManager. It is sent with every login request and is also
     * the first half of the push alias string.
     */
    String deviceId;
    private TextView tv_user_agreement;

    /**
     * Runs on the main thread. For MSG_SET_ALIAS the message's obj is the alias string, and tags
     * are passed as null so only the alias is set.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SET_ALIAS:
                    // 调用 Handler 来异步设置别名
                    JPushInterface.setAliasAndTags(getApplicationContext(),
                            (String) msg.obj, null, null);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Points the static field at the most recently created instance, so other code can reach
        // the live login screen.
        loginActivity = this;
        TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        deviceId = tm.getDeviceId();
        // Must run before the CaptchaTimeCount below is built, because that constructor receives
        // tv_get_code, which is null until initView finds it.
        initView();
        // 默认隐藏键盘
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // The countdown is bound to the code button. getCaptchaRequest starts it, and a failed
        // request cancels and resets it.
        mTimeCount = new CaptchaTimeCount(Constant.Times.MILLIS_IN_TOTAL, Constant.Times.COUNT_DOWN_INTERVAL, tv_get_code, this);
        hideNav();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Posts the scroll 100 ms later instead of running it inside the touch event. Scrolling to the
     * view's own height takes it to the bottom because ScrollView clamps the target to its maximum
     * scroll.
     */
    private void changeScrollView() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                sv_all.smoothScrollTo(0, sv_all.getHeight());
            }
        }, 100);
    }

    /**
     * 初始化控件
     */
    public void initView() {
        // ScrollView滚动条
        sv_all = (ScrollView) findViewById(R.id.sv_all);
        // 电话输入框
        et_phone = (EditText) findViewById(R.id.et_phone);
        // The phone input type gives a dial-pad keyboard. The same type is reused for the code
        // field below.
        et_phone.setInputType(InputType.TYPE_CLASS_PHONE);
        et_phone.addTextChangedListener(this);
        // Returns false so the EditText still handles the touch and takes focus; the listener only
        // adds the delayed scroll.
        et_phone.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                changeScrollView();
                return false;
            }
        });
        et_code = (EditText) findViewById(R.id.et_code);
        et_code.setInputType(InputType.TYPE_CLASS_PHONE);
        et_code.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                changeScrollView();
                return false;
            }
        });
        // 获取验证码按钮
        tv_get_code = (TextView) findViewById(R.id.tv_get_code);
        // 登录
        tv_login = (TextView) findViewById(R.id.tv_login);
        tv_login.setOnClickListener(this);
        // 获取验证码点击监听
        tv_get_code.setOnClickListener(this);
        // 叉号
        img_cancle = (ImageView) findViewById(R.id.img_cancle);
        img_cancle.setOnClickListener(this);

        tv_webo = (TextView) findViewById(R.id.tv_webo);
        tv_QQ = (TextView) findViewById(R.id.tv_QQ);
        tv_weixin = (TextView) findViewById(R.id.tv_weixin);
        tv_webo.setOnClickListener(this);
        tv_QQ.setOnClickListener(this);
        tv_weixin.setOnClickListener(this);
        // setOnClickListener makes a view clickable, so this line must come after the listener is
        // set on tv_get_code or the button would start enabled. onTextChanged turns it on once the
        // number is valid.
        tv_get_code.setClickable(false);
        tv_user_agreement = (TextView) findViewById(R.id.tv_user_agreement);

        SpannableStringBuilder builder = new SpannableStringBuilder(tv_user_agreement.getText().toString());

        ForegroundColorSpan redSpan = new ForegroundColorSpan(getResources().getColor(R.color.color_3c878f));
        // Colors the characters at indexes 9 through 16 (the end index 17 is exclusive). The
        // agreement text must be at least 17 characters long or setSpan throws
        // IndexOutOfBoundsException.
        builder.setSpan(redSpan, 9, 17, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_user_agreement.setText(builder);
        tv_user_agreement.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Routes every clickable view on the screen. The third-party buttons map to platform codes
        // 1, 2 and 3, and those same numbers are later sent to the server as loginWay.
        switch (v.getId()) {
            case R.id.tv_get_code:
                getCaptchaRequest();
                break;
            case R.id.img_cancle:
                // Calls AppManager's removeActivity before finishing, the same two steps the back
                // key performs.
                AppManager.getAppManager().removeActivity();
                this.finish();
                overridePendingTransition(R.anim.fade, R.anim.hold);
                break;
            case R.id.tv_weixin:
                loginByThird(2);
                break;
            case R.id.tv_QQ:
                loginByThird(1);
                break;
            case R.id.tv_webo:
                loginByThird(3);
                break;
            case R.id.tv_login:
                // Checks run in order: phone empty, phone format, then code empty. Only when all
                // three pass is loginAction called, and each failure shows its own toast.
                if (StringUtils.isEmpty(et_phone.getText().toString())) {
                    ToastHelper.shortShow(activity, getString(R.string.phone_null));
                } else {
                    if (!StringUtils.isPhone(et_phone.getText().toString())) {
                        ToastHelper.shortShow(activity, getString(R.string.phone_wrang));
                    } else {
                        if (StringUtils.isEmpty(et_code.getText().toString())) {
                            ToastHelper.shortShow(activity, getString(R.string.code_null));
                        } else {
                            loginAction();
                        }
                    }
                }

                break;
            case R.id.tv_user_agreement:

                Intent intent = new Intent(activity, UserAgreementActivity.class);
                startActivity(intent);
                break;

            default:
                break;
        }

    }

    /**
     * 获取验证码
     */
    public void getCaptchaRequest() {

        // The countdown starts before any response arrives. On a null response or any code other
        // than "0" it is cancelled and reset, so the user can ask again right away.
        mTimeCount.start();
        RequestParams params = new RequestParams();
        // The number is trimmed and then encrypted with DESUtil before being sent. The login
        // request encodes it the same way.
        params.put("mobile", DESUtil.encrypt(et_phone.getText().toString().trim()));
        HttpClient.post("https://api.example/v2X/user/getVerificationCodeByMobile", params,
                activity, new HttpListener<ResponseResult>() {

                    @Override
                    public void handMessage(ResponseResult obj) {

                        if (obj != null) {
                            // A code of "0" means success here and in both login handlers. Any
                            // other code shows the server's message.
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
    }// end getCaptchaRequest()

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every activity result to UMShareAPI so it can finish an authorization started
        // by doOauthVerify.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);

    }

    /**
     * 登录
     */
    public void loginAction() {
        RequestParams params = new RequestParams();
        params.put("mobile", DESUtil.encrypt(et_phone.getText().toString().trim()));
        // Unlike the phone number, the captcha is sent trimmed but not encrypted.
        params.put("captcha", et_code.getText().toString().trim());
        params.put("deviceId", deviceId);
        params.put("deviceType", Constant.Config.deviceType);
        params.put("deviceName", "");
        HttpClient.post("https://api.example/v2X/user/convenientLogin", params, activity,
                new HttpListener<ResponseResult>() {

                    @Override
                    public void handMessage(ResponseResult obj) {
                        if (obj != null) {
                            if ("0".equals(obj.getCode())) {
                                try {
                                    String isFirstTimeLogin = JSONUtils.getJSONString(obj.getResult(),
                                            "isFirstTimeLogin");
                                    User user;
                                    // A first login stores the user and opens UserInfoActivity
                                    // without setting a result, raising the NotifyCenter flags or
                                    // finishing this screen.
                                    if ("1".equals(isFirstTimeLogin)) {// 首次登录
                                        Intent intent = new Intent(activity, UserInfoActivity.class);// 进入个人信息页面
                                        user = JSONUtils.jsonObjectToBean(User.class,
                                                obj.getResult().getJSONObject("userInfo"));
                                        WishsConfig.setUser(user);
                                        loginHXServer(user);
                                        ActivityUtils.switchTo(activity, intent);
                                        overridePendingTransition(R.anim.fade, R.anim.hold);
                                    } else {
                                        user = JSONUtils.jsonObjectToBean(User.class,
                                                obj.getResult().getJSONObject("userInfo"));
                                        WishsConfig.setUser(user);
                                        // For a returning user, asks the static MessageFragment
                                        // instance to refresh notices before the flags below are
                                        // set.
                                        MessageFragment.messageFragment.getNotice(false);
                                        loginHXServer(user);
                                        setResult(RESULT_OK);
                                        NotifyCenter.isLogin = true;
                                        NotifyCenter.isChange = true;
                                        // With a nickname, finishes with an Intent naming the
                                        // class of AppManager's current activity, or an empty
                                        // Intent when there is none. Without a nickname, it goes
                                        // to UserInfoActivity like a first login.
                                        if (StringUtils.isNotEmpty(user.getNickName())) {
                                            NotifyCenter.isHandlerBlack = true;
                                            BaseActivity currentActivity = AppManager.getAppManager().currentActivity();
                                            NotifyCenter.isLoadFind = true;
                                            Intent i = currentActivity == null ? new Intent() : new Intent(activity, currentActivity.getClass());
                                            setResult(RESULT_OK, i);
                                            finish();
                                        } else {
                                            Intent intent = new Intent(activity, UserInfoActivity.class);// 进入个人信息页面
                                            ActivityUtils.switchTo(activity, intent);
                                            overridePendingTransition(R.anim.fade, R.anim.hold);
                                        }

                                    }
                                    // Runs after either branch. With deviceId "abc" and YNO "42",
                                    // the alias becomes hexMD5("abc42") and is sent to the handler
                                    // for setAliasAndTags.
                                    mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_ALIAS,
                                            Codec.hexMD5(deviceId + user.getYNO())));
                                    MyReceiver.account_login_device_push_state = 1;
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                ToastHelper.shortShow(activity, obj.getMsg());
                            }
                        }

                    }
                });

    }// loginAction()

    /**
     * 登录环信服务器
     *
     * @param user
     */
    public void loginHXServer(User user) {
        // Both arguments come from the user's YNO: the value itself and its MD5 hex.
        HuanXinHttpRequest.loginHuanXinServer(user.getYNO(), Codec.hexMD5(user.getYNO()));
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Reads et_phone directly instead of s, because this watcher is registered only on that
        // field. Every keystroke re-checks the number, so removing one digit disables the button
        // again.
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

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back removes this screen from AppManager and finishes it. The method returns false for
        // every key, back included.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            AppManager.getAppManager().removeActivity();
            this.finish();
        }
        return false;
    }

    private void loginByThird(int platform) {
        mShareAPI = UMShareAPI.get(this);
        // Codes 1, 2 and 3 select QQ, WeChat and Sina; any other code falls through with
        // share_MEDIA unchanged.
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
            default:
                break;
        }

        // Works in two steps: authorize with doOauthVerify, and only on success fetch the profile
        // with getPlatformInfo for the same media.
        mShareAPI.doOauthVerify(LoginActivity.this, share_MEDIA, new UMAuthListener() {
            @Override
            public void onError(SHARE_MEDIA media, int action, Throwable t) {

            }

            @Override
            public void onComplete(SHARE_MEDIA authMedia, int action, Map<String, String> data) {
                mShareAPI.getPlatformInfo(LoginActivity.this, authMedia, new UMAuthListener() {
                    @Override
                    public void onError(SHARE_MEDIA media, int infoAction, Throwable t) {
                    }

                    @Override
                    public void onComplete(SHARE_MEDIA media, int infoAction, Map<String, String> map) {
                        String result;
                        JSONObject jsonObject;
                        // Switches on the outer platform code rather than the callback's media.
                        // Each platform uses different map keys for id, name and avatar.
                        switch (platform) {
                            case 1:
                                oauthlogin(map.get("openid"), map.get("screen_name"), map.get("profile_image_url"),
                                        platform + "");
                                break;
                            case 2:
                                oauthlogin(map.get("openid"), map.get("nickname"), map.get("headimgurl"),
                                        platform + "");
                                break;
                            case 3:
                                // Sina returns its profile as a JSON string under "result", which
                                // is parsed with fastjson to read id, screen_name and
                                // profile_image_url.
                                result = map.get("result");
                                jsonObject = JSON.parseObject(result);
                                oauthlogin(jsonObject.get("id").toString(), jsonObject.get("screen_name").toString(),
                                        jsonObject.get("profile_image_url").toString(), platform + "");
                                break;
                            default:
                                break;

                        }
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA media, int infoAction) {

                    }
                });
            }

            @Override
            public void onCancel(SHARE_MEDIA media, int action) {
                // Only a cancelled authorization shows a toast; the error callbacks do nothing.
                Toast.makeText(LoginActivity.this, "授权取消", Toast.LENGTH_SHORT).show();

            }
        });

    }

    /**
     * 第三方登录
     *
     * @param openid
     * @param screen_name
     * @param profile_image_url
     * @param loginWay
     */
    private void oauthlogin(String openid, String screen_name, String profile_image_url, String loginWay) {
        RequestParams params = new RequestParams();
        // The platform's user id is sent as userName, and the name and avatar come from the
        // profile that loginByThird fetched.
        params.put("userName", openid);
        params.put("loginWay", loginWay);
        params.put("nickName", screen_name);
        params.put("avatar", profile_image_url);
        params.put("deviceId", deviceId);
        params.put("deviceType", Constant.Config.deviceType);
        params.put("deviceName", "");
        HttpClient.post("https://api.example/v2X/user/thirdLogin", params, activity,
                new HttpListener<ResponseResult>() {

                    @Override
                    public void handMessage(ResponseResult obj) {
                        if (obj != null) {
                            if ("0".equals(obj.getCode())) {
                                try {
                                    String isFirstTimeLogin = JSONUtils.getJSONString(obj.getResult(),
                                            "isFirstTimeLogin");
                                    // verifyNickName comes from the response, not from userInfo,
                                    // and is copied onto the User before it is stored.
                                    String verifyNickName = JSONUtils.getJSONString(obj.getResult(),
                                            "verifyNickName");
                                    if ("1".equals(isFirstTimeLogin)) {// 首次登录
                                        Intent intent = new Intent(activity, UserInfoActivity.class);// 进入个人信息页面
                                        User user = JSONUtils.jsonObjectToBean(User.class,
                                                obj.getResult().getJSONObject("userInfo"));
                                        user.setVerifyNickName(verifyNickName);
                                        WishsConfig.setUser(user);
                                        loginHXServer(user);
                                        ActivityUtils.switchTo(activity, intent);
                                        overridePendingTransition(R.anim.fade, R.anim.hold);
                                        // Unlike loginAction, each branch sets the push state and
                                        // alias itself, so both run before any exception could be
                                        // caught below.
                                        MyReceiver.account_login_device_push_state = 1;
                                        mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_ALIAS,
                                                Codec.hexMD5(deviceId + user.getYNO())));
                                    } else {
                                        User user = JSONUtils.jsonObjectToBean(User.class,
                                                obj.getResult().getJSONObject("userInfo"));
                                        user.setVerifyNickName(verifyNickName);
                                        WishsConfig.setUser(user);
                                        MessageFragment.messageFragment.getNotice(false);
                                        loginHXServer(user);
                                        setResult(RESULT_OK);
                                        NotifyCenter.isLogin = true;
                                        NotifyCenter.isChange = true;
                                        if (StringUtils.isNotEmpty(user.getNickName())) {
                                            BaseActivity currentActivity = AppManager.getAppManager().currentActivity();
                                            NotifyCenter.isHandlerBlack = true;
                                            NotifyCenter.isLoadFind = true;
                                            Intent i = currentActivity == null ? new Intent() : new Intent(activity, currentActivity.getClass());
                                            setResult(RESULT_OK, i);
                                            finish();
                                        } else {
                                            Intent intent = new Intent(activity, UserInfoActivity.class);// 进入个人信息页面
                                            ActivityUtils.switchTo(activity, intent);
                                            overridePendingTransition(R.anim.fade, R.anim.hold);
                                        }
                                        MyReceiver.account_login_device_push_state = 1;
                                        mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_ALIAS,
                                                Codec.hexMD5(deviceId + user.getYNO())));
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
