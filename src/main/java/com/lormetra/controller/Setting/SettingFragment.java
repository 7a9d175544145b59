/*
 * Builds the settings page. Its header shows either a login prompt or the stored profile, chosen
 * by NotifyCenter.isLogin, and it is redrawn on create, on every resume and after an OK result
 * from the login or profile screens. Each row either opens its screen or, when an account is
 * needed and none is stored, opens LoginActivity. Cache clearing and logout both go through a
 * two-choice confirmation dialog. The user field is the state these paths share, and page views
 * are reported to MobclickAgent between onResume and onPause.
 */
package com.lormetra.controller.Setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.lormetra.Constant.NotifyCenter;
import com.lormetra.R;
import com.lormetra.config.WishsConfig;
import com.lormetra.controller.MainActivity;
import com.lormetra.controller.base.BaseFragment;
import com.lormetra.controller.dialog.DialogHelper;
import com.lormetra.controller.dialog.DialogListener;
import com.lormetra.controller.message.AddFriendActivity;
import com.lormetra.controller.user.AlreadyBindMobileActivity;
import com.lormetra.controller.user.BindMobileActivity;
import com.lormetra.controller.user.BindThirdUserActivity;
import com.lormetra.controller.user.LoginActivity;
import com.lormetra.controller.user.UserInfoActivity;
import com.lormetra.controller.wish.WishFragment;
import com.lormetra.h5.AboutWishActivity;
import com.lormetra.h5.UserAgreementActivity;
import com.lormetra.http.HuanXinHttpRequest;
import com.lormetra.model.User;
import com.lormetra.utils.ActivityUtils;
import com.lormetra.utils.DataCleanManager;
import com.lormetra.utils.ImageLoaderHelper;
import com.lormetra.utils.StringUtils;
import com.lormetra.view.RoundImageView;

//我的 界面  设置 

public class SettingFragment extends BaseFragment implements View.OnClickListener{
	private RoundImageView img_mine;
	private LinearLayout btn_loginOut;
	private TextView tv_mineName;
	private TextView tv_mineSin;
	private TextView tv_show_cache; //显示缓存大小
	
	private LinearLayout ll_mineInfo;
	private TextView tv_isbind_mobile;
	private LinearLayout ll_bindMobile;
	private LinearLayout ll_addFriend; //添加好友
	private LinearLayout ll_clearCache;
	private LinearLayout ll_addBlackList;
	private LinearLayout ll_bindThirdUser;
	private LinearLayout ll_myAdvice;
	private LinearLayout ll_aboutUs;
	private LinearLayout ll_potacol;//协议


	/**
	 * One request code for both the login and the profile-edit launches, so onActivityResult
	 * refreshes the header after either returns.
	 */
	private final static int ABOUTUSER = 1001;

	/**
	 * Cached profile, null while logged out; the bind-mobile and third-party rows branch on it
	 * rather than on NotifyCenter.isLogin.
	 */
	private User user = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// Inflated without a parent; the view is returned for the fragment manager to attach.
		View view = inflater.inflate(R.layout.fragment_setting, null);
		initView(view);
		//缓存大小
		getCacheSize();
		// Logged out: the name slot becomes a login prompt in the accent colour, and the signature
		// and logout button are hidden.
		if(!NotifyCenter.isLogin) {
			tv_mineName.setText("登录");
			tv_mineName.setTextColor(getResources().getColor(R.color.color_26575c));
			tv_mineSin.setVisibility(View.GONE);
			btn_loginOut.setVisibility(View.GONE);
		} else {
			user = WishsConfig.getUser();
			if(user != null){
				initData(user);
			}
 		}
		return view;
	}
	@Override
	public void onResume() {
		super.onResume();
		// Unlike onCreateView, this branch also resets the avatar and the bind label, undoing what
		// initData showed before a logout.
		if(!NotifyCenter.isLogin){
			user = null;
			img_mine.setImageResource(R.drawable.defult);
			tv_mineName.setText("登录");
			tv_mineName.setTextColor(getResources().getColor(R.color.color_26575c));
			tv_mineSin.setVisibility(View.GONE);
			btn_loginOut.setVisibility(View.GONE);
			tv_isbind_mobile.setText(R.string.is_bind_mobile_false);
		}else{
			// While logged in, the stored profile is shown again on every resume.
			user = WishsConfig.getUser();
			if (user != null) {
				initData(user);
			}
		}
		//umeng页面统计
		MobclickAgent.onPageStart(getClass().getSimpleName());
		MobclickAgent.onResume(getActivity());

	}

	@Override
	public void onPause() {
		super.onPause();
		//umeng页面统计
		MobclickAgent.onPageEnd(getClass().getSimpleName());
		MobclickAgent.onPause(getActivity());
	}
	
	//初始化负值
	public void initData(User user){
		//设置头像
		ImageLoaderHelper.displayNetHeaderImage(img_mine, user.getAvatar());
		tv_mineName.setText(user.getNickName());
		tv_mineSin.setText(user.getAutograph());
		tv_mineSin.setVisibility(View.VISIBLE);
		btn_loginOut.setVisibility(View.VISIBLE);

		// Only the exact string "1" counts as bound here; null, "0" or any other value shows the
		// not-bound label.
		if("1".equals(user.getIsBindMobile())){
			tv_isbind_mobile.setText(R.string.is_bind_mobile_true);
		}else{
			tv_isbind_mobile.setText(R.string.is_bind_mobile_false);
		}
	}



	public void initView(View view){
		img_mine = (RoundImageView) view.findViewById(R.id.img_mine);
		tv_mineName = (TextView) view.findViewById(R.id.tv_mineName);
		tv_mineSin = (TextView) view.findViewById(R.id.tv_mineSin);
		tv_isbind_mobile = (TextView) view.findViewById(R.id.tv_isbind_mobile);
		
		ll_mineInfo = (LinearLayout) view.findViewById(R.id.ll_mineInfo); //  我的资料
		ll_mineInfo.setOnClickListener(this);
		ll_bindMobile = (LinearLayout) view.findViewById(R.id.ll_bindMobile);//绑定手机号
		ll_bindMobile.setOnClickListener(this);
		ll_bindThirdUser = (LinearLayout) view.findViewById(R.id.ll_bindThirdUser); //绑定第三方账号
		ll_bindThirdUser.setOnClickListener(this);
		ll_addFriend = (LinearLayout) view.findViewById(R.id.ll_addFriend); //添加好友
		ll_addFriend.setOnClickListener(this);
		ll_clearCache = (LinearLayout) view.findViewById(R.id.ll_clearCache); //清除缓存
		ll_clearCache.setOnClickListener(this);
		ll_addBlackList = (LinearLayout) view.findViewById(R.id.ll_addBlackList); //黑名单
		ll_addBlackList.setOnClickListener(this);
		ll_myAdvice = (LinearLayout) view.findViewById(R.id.ll_myAdvice); //意见反馈
		ll_myAdvice.setOnClickListener(this);
		ll_aboutUs = (LinearLayout) view.findViewById(R.id.ll_aboutUs); //关于
		ll_aboutUs.setOnClickListener(this);
		ll_potacol = (LinearLayout) view.findViewById(R.id.ll_potacol); //协议
		ll_potacol.setOnClickListener(this);
		btn_loginOut = (LinearLayout) view.findViewById(R.id.btn_loginOut); //退出登录按钮
		btn_loginOut.setOnClickListener(this);

		tv_show_cache = (TextView) view.findViewById(R.id.tv_show_cache);//显示缓存大小
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		// Rows that need an account send a logged-out user to LoginActivity; the rest open their
		// screen directly.
		switch (v.getId()) {
		case R.id.ll_mineInfo:  //编辑资料
			// Both branches use ABOUTUSER so that a successful login or edit refreshes the header
			// in onActivityResult; only the login launch gets the fade transition.
			if(!NotifyCenter.isLogin) { //没有登陆
				intent = new Intent(getActivity(), LoginActivity.class);
				startActivityForResult(intent, ABOUTUSER);
				activity.overridePendingTransition(R.anim.fade, R.anim.hold);
			}else{
				intent = new Intent(getActivity(), UserInfoActivity.class);
				intent.putExtra("isSetting", "1");
				startActivityForResult(intent, ABOUTUSER);
			}
			break;
		case R.id.ll_bindMobile: //绑定手机号
			// The string passed to onEvent is an analytics event ID.
			MobclickAgent.onEvent(getActivity(), "Sz_01");//  字符串是一个Event ID
			Intent intent1 =null;
			if(user == null){
				intent1 = new Intent(getActivity(), LoginActivity.class);
			}else if(!StringUtils.isEmpty(user.getIsBindMobile()) && !"0".equals(user.getIsBindMobile())){
				intent1 = new Intent(getActivity(), AlreadyBindMobileActivity.class); //已经绑定手机号
			}else{
				intent1 = new Intent(getActivity(), BindMobileActivity.class);  //绑定手机号
			}
			startActivity(intent1);
			break;
		case R.id.ll_bindThirdUser: //绑定第三方账号
			MobclickAgent.onEvent(getActivity(), "Sz_04");
			Intent intent4 =null;
			if(user == null){
				intent4 = new Intent(getActivity(), LoginActivity.class);
			}else{
				intent4 = new Intent(getActivity(), BindThirdUserActivity.class);  //绑定第三方账号
			}
			startActivity(intent4);
			break;
		case R.id.ll_addFriend: //添加好友
			MobclickAgent.onEvent(getActivity(), "Sz_06");
			ActivityUtils.switchTo(activity, AddFriendActivity.class);
			break;
		case R.id.ll_clearCache: //清除缓存
			// The first listener belongs to the cancel choice and does nothing; the second clears
			// all cache and re-reads the size, keeping the old text if that read throws.
			DialogHelper.showTwoChoiceDialog(activity,getString(R.string.about_cache),getString(R.string.sure_to_clean),
					getString(R.string.cancel), getString(R.string.sure_), new DialogListener() {
						@Override
						public void handleMessage() {
						}
					}, new DialogListener() {
						@Override
						public void handleMessage() {
							DataCleanManager.clearAllCache(getContext());
							try {
								tv_show_cache.setText(DataCleanManager.getTotalCacheSize(getContext()));
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
			break;
		case R.id.ll_addBlackList: //黑 名单
			ActivityUtils.switchTo(activity, BlacklistActivity.class);
			break;
		case R.id.ll_myAdvice: //意见反馈
			intent = new Intent(getActivity(), FeedBackActivity.class);
			startActivity(intent);
			break;
		case R.id.ll_aboutUs: //关于我们
			intent = new Intent(getActivity(), AboutWishActivity.class);
			startActivity(intent);
			break;
		case R.id.ll_potacol: //协议
			intent = new Intent(getActivity(), UserAgreementActivity.class);
			startActivity(intent);
			break;
		case R.id.btn_loginOut: //退出登录
			DialogHelper.showTwoChoiceDialog(activity,getString(R.string.about_login),getString(R.string.sure_to_loginout),
					getString(R.string.cancel), getString(R.string.sure_), new DialogListener() {
						@Override
						public void handleMessage() {
						}
					}, new DialogListener() {
						@Override
						public void handleMessage() {
							// Confirmed logout, in order: it leaves the chat server, clears the
							// stored user and sets the login flags other screens read. It then
							// empties the wish list held by the static WishFragment instance and
							// calls MainActivity's onResume directly so that screen redraws for
							// the logged-out state. This fragment's own header is reset by the
							// logged-out branch of onResume.
							HuanXinHttpRequest.logoutHuanXinServer(); //退出环信
							WishsConfig.setUser(null);
							NotifyCenter.isLogin = false;
							NotifyCenter.isLoginOut = true;
							NotifyCenter.isLoadFind = true;
							WishFragment.wishFragment.wishes.clear();
							MainActivity.mainActivity.onResume();
						}
					});

			break;
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK from ABOUTUSER refreshes the header; a cancelled login or edit leaves it
		// as it was.
		if(resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case ABOUTUSER:  //编辑资料
                        user = WishsConfig.getUser();
                        // There is no null check here, so this relies on WishsConfig holding a
                        // user after an OK result.
                        initData(user);
                        tv_mineSin.setVisibility(View.VISIBLE);
				break;
			}
		}
	}


	// 获得缓存大小
	public void getCacheSize() {
		// Shown if reading the cache size throws, so the label never stays blank.
		String cacheSizeStr = "0.0M";
		try {
			cacheSizeStr = DataCleanManager.getTotalCacheSize(getContext());
		} catch (Exception e) {
			e.printStackTrace();
		}
		tv_show_cache.setText(cacheSizeStr);
	}
}
