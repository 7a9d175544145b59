/*
 * Splash screen that waits LAUNCHER_DISPLAY_MILLIS and then routes to the walkthrough,
 * MainActivity or UserInfoActivity, based on the stored version name and login state. onCreate
 * reads the device id, posts a routing message to a Handler whose callback is this activity, and
 * starts fetching the pull-to-refresh texts. When a user is stored, it also passes each saved wish
 * image record to WishHttpRequest.savePicView. For a logged-in user it registers a JPush alias and
 * asks the server whether the account is active on another device, then passes that answer to
 * MainActivity as an intent extra. onDestroy cancels pending routing, so leaving early stops the
 * navigation.
 */
package com.lormetra.controller;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.loopj.android.http.RequestParams;
import com.lormetra.Constant.NotifyCenter;
import com.lormetra.Constant.Constant;
import com.lormetra.R;
import com.lormetra.config.WishsConfig;
import com.lormetra.controller.base.BaseActivity;
import com.lormetra.controller.user.UserInfoActivity;
import com.lormetra.db.DBCallBack;
import com.lormetra.db.dao.TImagePathDao;
import com.lormetra.http.HttpClient;
import com.lormetra.http.HttpListener;
import com.lormetra.http.ResponseResult;
import com.lormetra.http.WishHttpRequest;
import com.lormetra.model.RefreshMol;
import com.lormetra.model.TWishImage;
import com.lormetra.utils.Codec;
import com.lormetra.utils.JPushUtil;
import com.lormetra.utils.JSONUtils;
import com.lormetra.utils.StringUtils;
import com.lormetra.utils.VersionUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONException;

public class LauncherActivity extends BaseActivity implements Handler.Callback{
	/**
	 * MSG_SET_ALIAS carries the JPush alias, while the three int fields below are the routing
	 * codes handled by handleMessage.
	 */
	private static final int MSG_SET_ALIAS = 1025;
	public static final int LAUNCHER_DISPLAY_MILLIS = 1500;
	/**
	 * This Handler has the activity as its Callback and uses the looper of the thread that
	 * constructs the activity, so delayed messages arrive in handleMessage.
	 */
	private final Handler mHandler = new Handler(this);
	private final int FIRST_LAUNCHER = 0;
	private final int WAS_LOGIN = 1;
	private final int NOT_LOGIN = 2;
	private boolean isLoginError = false;
	/**
	 * Static handle to the running splash instance; onCreate sets it, and onDestroy clears it only
	 * if it still points to that same instance.
	 */
	public static LauncherActivity launcherActivity;

	String deviceId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_launcher);
		launcherActivity =this;

		hideNav();
		TelephonyManager tm = (TelephonyManager) this
				.getSystemService(TELEPHONY_SERVICE);
		if(null != tm){
			// deviceId is read before checkingIsFirstLauncher runs, because both the alias and
			// verDevice use it.
			deviceId = tm.getDeviceId();
		}

		checkingIsFirstLauncher();
		getRefreshText();

		// Runs only when a user is stored; each row's image path, wish id and file number are
		// passed to savePicView.
		if (WishsConfig.getUser() != null) {
			TImagePathDao.queryAll(new DBCallBack<List<TWishImage>>() {
				public void onResult(List<TWishImage> object) {
					if (object != null && object.size() > 0) {
						for (int i = 0; i < object.size(); i++) {
							String url = object.get(i).getImagePath();
							String fileNo = object.get(i).getFileNo();
							WishHttpRequest.savePicView(url, object.get(i).getWishId(), fileNo,activity);
						}
					}
				}
			});
		}
	}

	public void getRefreshText() {
		RequestParams params = new RequestParams();
		HttpClient.post("http://app-server.example/v2X/user/getDropRefreshText", params, activity, new HttpListener<ResponseResult>() {
			@Override
			public void handMessage(ResponseResult obj) {
				if (obj != null) {
					if ("0".equals(obj.getCode())) {
						try {
							List<RefreshMol> list = JSONUtils.jsonArrayToListBean(RefreshMol.class, obj.getResult().getJSONArray("dtList"));
							List<String> stringList = new ArrayList<>();
							// An empty server list is replaced by a single entry holding the local
							// default refresh text, so at least one text gets saved.
							if (list.size() == 0) {
								RefreshMol refreshMol = new RefreshMol();
								refreshMol.setTextContent(getString(R.string.refresh));
								list.add(refreshMol);
							}
							for (RefreshMol refreshMol : list) {
								stringList.add(refreshMol.getTextContent());
							}
							if (!WishsConfig.saveStringArray(stringList)) {
								stringList.clear();
								stringList.add(getString(R.string.refresh));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				} else {
					// A null response stores only the default text, while a non-"0" code or a JSON
					// error leaves the saved texts as they were.
					List<String> list = new ArrayList<>();
					list.add(getString(R.string.refresh));
					WishsConfig.saveStringArray(list);
				}
			}
		});
	}
	
	public void verDevice(){
		RequestParams params = new RequestParams();
		params.put("loginUserId",  WishsConfig.getUser().getUserId());
		params.put("deviceId",deviceId);
		HttpClient.post("https://app-server.example/v2X/user/deviceCheck",params,activity,new HttpListener<ResponseResult>() {
			@Override
			public void handMessage(ResponseResult obj) {
				// The reply only decides isLoginError; whatever the answer, a null response
				// included, switchToMainController runs afterwards.
				if (obj != null) {
					if (Constant.account_login_in_other_device.equals(obj.getCode())) {
						isLoginError = true;
					}
				}
				switchToMainController();
			}
		});
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
			case MSG_SET_ALIAS:
				JPushInterface.setAliasAndTags(getApplicationContext(),
						(String) msg.obj,
						null, mAliasCallback);
				break;
			case NOT_LOGIN:
				switchToLoginController();
				break;
			case WAS_LOGIN:
				// A user whose verify-nickname flag is "1", or whose nickname is empty, goes to
				// UserInfoActivity and skips the device check.
				if(WishsConfig.getUser() != null && ("1".equals(WishsConfig.getUser().getVerifyNickName()) ||
						(StringUtils.isEmpty(WishsConfig.getUser().getNickName())))){
					switchToUserInfoController();
				}else {
					verDevice();
				}
				break;
			case FIRST_LAUNCHER:
				switchToGuideController();
				break;
		}
		// Returning false lets the Handler's own handleMessage run as well, and for a plain
		// Handler that does nothing.
		return false;
	}

	private void switchToLoginController() {
		// The guide, login and user info routes all set NotifyCenter.isLogin to false; only
		// switchToMainController sets it to true.
		NotifyCenter.isLogin = false;
		Intent i = new Intent(this, MainActivity.class);
		startActivity(i);
		finish();
	}

	private void switchToMainController() {
		NotifyCenter.isLogin = true;
		Intent i = new Intent(this, MainActivity.class);

		if (isLoginError) {
			// MainActivity gets the isLoginError extra only when deviceCheck returned
			// account_login_in_other_device.
			i.putExtra("isLoginError", true);
		}

		startActivity(i);
		finish();
	}
	private void switchToUserInfoController() {
		NotifyCenter.isLogin = false;
		Intent i = new Intent(this, UserInfoActivity.class);
		startActivity(i);
		finish();
	}
	private void switchToGuideController() {
		NotifyCenter.isLogin = false;
		Intent i = new Intent(this, GuiderActivity.class);
		startActivity(i);
		finish();
	}

	private void checkingIsFirstLauncher() {
		String localVersionName = WishsConfig.getString(Constant.Config.APP_VERSION_NAME);                 // 本地存储的版本号
		String currentVersionName = VersionUtils.getCurrentVersionName(activity);   	        // 当前版本号
		// A missing or different stored version name counts as a first launch. Example: stored
		// "1.2" and current "1.3" post FIRST_LAUNCHER after 1500 ms, while equal names fall
		// through to the login check.
		if (!(localVersionName != null && localVersionName
				.equals(currentVersionName))) {
			mHandler.sendEmptyMessageDelayed(FIRST_LAUNCHER,LAUNCHER_DISPLAY_MILLIS);                   // 首次安装或者升级版本，跳到引导页
		} else {
			if (WishsConfig.isLogin()) {                               // 如果已经登录过，跳到首页
				// The alias message is sent with no delay, so it is handled soon after onCreate
				// returns and before the 1500 ms routing message. The alias is the hex MD5 of
				// deviceId followed by getYNO().
				mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_ALIAS,
						Codec.hexMD5(deviceId+WishsConfig.getUser().getYNO())));
				mHandler.sendEmptyMessageDelayed(WAS_LOGIN, LAUNCHER_DISPLAY_MILLIS);
			} else {
				mHandler.sendEmptyMessageDelayed(NOT_LOGIN, LAUNCHER_DISPLAY_MILLIS);	   // 没登录过，或则注销登录状态，跳到登录页
			}
		}
	}
	

	private final TagAliasCallback mAliasCallback = new TagAliasCallback() {

		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			String logs ;
			// Code 0 means success. For 6002, while a network is connected, the alias is queued
			// again after 60 000 ms, and this callback runs again for that retry; other codes are
			// not retried.
			switch (code) {
				case 0:
					logs = "Set tag and alias success";
					break;

				case 6002:
					logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
					if (JPushUtil.isConnected(getApplicationContext())) {
						mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_ALIAS, alias), 1000 * 60);
					}
					break;

				default:
					logs = "Failed with errorCode = " + code;
			}


		}

	};
	
	/**
	 * Forwards the resume and pause lifecycle to JPush using the application context.
	 */
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(getApplicationContext());
	}

	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(getApplicationContext());
	};

	@Override
	protected void onDestroy() {
		// 离开启动页（如按返回键）后不再跳转到下一个界面
		mHandler.removeMessages(FIRST_LAUNCHER);
		// Only the three routing messages are removed; any queued MSG_SET_ALIAS messages stay in
		// the Handler.
		mHandler.removeMessages(WAS_LOGIN);
		mHandler.removeMessages(NOT_LOGIN);
		// This identity check stops an older instance's onDestroy from clearing the reference to a
		// newer instance.
		if (launcherActivity == this) {
			launcherActivity = null;
		}
		super.onDestroy();
	}
	
	
}
