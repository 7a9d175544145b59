/*
 * Lets the user invite friends by sharing an app link through the Umeng share SDK, to the platform
 * matching the tapped row, and opens user search from the search box. onCreate wires the rows and
 * starts getShareUrl, whose server reply replaces the default click_url. A share made before that
 * reply arrives uses the default link. Each row click picks a platform in onClick, then builds and
 * fires the share at once.
 */
package com.lormetra.controller.message;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.lormetra.R;
import com.lormetra.controller.base.BaseActivity;
import com.lormetra.http.HttpClient;
import com.lormetra.http.HttpListener;
import com.lormetra.http.ResponseResult;
import com.lormetra.utils.ActivityUtils;
import com.lormetra.utils.JSONUtils;
import com.lormetra.view.ClearEditText;

public class AddFriendActivity extends BaseActivity implements View.OnClickListener{
	
	private ClearEditText et_search;
	private RelativeLayout rl_add_wechat_friend;
	private RelativeLayout rl_add_wechat_circle;
	private RelativeLayout rl_add_qq_friend;
	private RelativeLayout rl_add_qq_zone;
	private RelativeLayout rl_add_sina_friend;
	/**
	 * Holds the platform chosen by the last row click; it stays null until the first one.
	 */
	private SHARE_MEDIA share_MEDIA;
	private String image_url;
	private boolean onlyPic;
	private String share_content = "基于愿望管理、活动、挑战于一体的品质类App...";
	private String click_url = "http://e.eqxiu.com/s/5D7IbFzN";
	private String share_title = "【如愿】希望你想要的自由美好，都能如愿！";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_friend);
		showNav(true, R.string.add_friend);
		
		initView();
		getShareUrl();
	}
	
	private void initView() {
		et_search = (ClearEditText) findViewById(R.id.et_search);
		rl_add_wechat_friend = (RelativeLayout) findViewById(R.id.rl_add_wechat_friend);
		rl_add_wechat_circle = (RelativeLayout) findViewById(R.id.rl_add_wechat_circle);
		rl_add_qq_friend = (RelativeLayout) findViewById(R.id.rl_add_qq_friend);
		rl_add_qq_zone = (RelativeLayout) findViewById(R.id.rl_add_qq_zone);
		rl_add_sina_friend = (RelativeLayout) findViewById(R.id.rl_add_sina_friend);
		
		rl_add_wechat_friend.setOnClickListener(this);
		rl_add_wechat_circle.setOnClickListener(this);
		rl_add_qq_friend.setOnClickListener(this);
		rl_add_qq_zone.setOnClickListener(this);
		rl_add_sina_friend.setOnClickListener(this);
		
		// Because the box cannot take focus, a tap does not start editing here; it only triggers
		// the click that moves to SearchUserActivity.
		et_search.setFocusable(false);
		et_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityUtils.switchTo(activity, SearchUserActivity.class);
			}
		});
		
	}
	
	public void getShareUrl() {
		RequestParams params = new RequestParams();
		HttpClient.post("http://api.app.example/v2X/user/getShareUrl", params, activity, new HttpListener<ResponseResult>() {
			
			@Override
			public void handMessage(ResponseResult obj) {
				// A null reply or any code other than "0" leaves click_url unchanged. So does a
				// failure reading the "shareUrl" field, which is only printed.
				if (obj != null) {
					if ("0".equals(obj.getCode())) {
						try {
							click_url = JSONUtils.getJSONString(obj.getResult(), "shareUrl");
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		});		
	}
	
	@Override
	public void onClick(View v) {
		// The default branch leaves share_MEDIA as it was, which is null if no row has been
		// clicked before.
		switch (v.getId()) {
		case R.id.rl_add_wechat_friend:
			share_MEDIA = SHARE_MEDIA.WEIXIN;
			break;
		case R.id.rl_add_wechat_circle:
			share_MEDIA = SHARE_MEDIA.WEIXIN_CIRCLE;
			break;
		case R.id.rl_add_qq_friend:
			share_MEDIA = SHARE_MEDIA.QQ;
			break;
		case R.id.rl_add_qq_zone:
			share_MEDIA = SHARE_MEDIA.QZONE;
			break;
		case R.id.rl_add_sina_friend:
			share_MEDIA = SHARE_MEDIA.SINA;
			break;

		default:
			break;
		}
		ShareAction share = new ShareAction(activity);
		share.setPlatform(share_MEDIA);
		share.setCallback(new UMShareListener() {
			@Override
			public void onResult(SHARE_MEDIA share_media) {
				//分享成功时响应
				Toast.makeText(activity, "分享完成", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onError(SHARE_MEDIA platform, Throwable t) {
				//分享失败时响应
				Toast.makeText(activity, "分享错误", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onCancel(SHARE_MEDIA platform) {
				//分享取消时响应
				Toast.makeText(activity, "分享取消", Toast.LENGTH_SHORT).show();
			}
		});
		// For SINA the link is appended to the text, since no title or target URL is set; the
		// other platforms get title, text and link as separate fields.
		if (share_MEDIA == SHARE_MEDIA.SINA) {
			share.withText(share_content+click_url);
		} else {
			share.withTitle(share_title);
			share.withText(share_content);
			share.withTargetUrl(click_url);
		}
		// Every share carries the bundled share_icon image, whatever the platform.
		share.withMedia(new UMImage(activity, R.drawable.share_icon));
		share.share();
	}
}
