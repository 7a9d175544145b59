/*
 * A full-screen popup that lets the user pick a share platform and then hands the stored content
 * to the Umeng ShareAction. The constructor keeps the content, inflates share_pop and routes every
 * button to onClick. A click records the chosen platform, builds either an image-only share or a
 * title, text, link and image share, starts it and dismisses the popup. The result callbacks show
 * a toast through the stored context.
 */
package com.lormetra.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.lormetra.R;

/**
 * 分享弹出框
 * 
 */
public class SharePop extends PopupWindow implements OnClickListener {
	private Context mContext;
	/**
	 * Set on each platform click just before the share is built, so it always reflects the latest
	 * choice.
	 */
	private SHARE_MEDIA share_MEDIA; // 分享平台
	private String drug_id;
	private String image_url;
	private String case_id;
	private int type;
	private boolean onlyPic;
	private Bitmap pic_bitmap;
	private String share_content; // 分享内容
	private String share_title; // 分享Title
	private String click_url;

	public SharePop(Context mContext, View parent, int type, String share_content, String share_title, String click_url, String image_url,
					boolean onlyPic, Bitmap pic_bitmap) {
		this.mContext = mContext;
		this.type = type;
		this.share_content = share_content;
		this.share_title = share_title;
		this.click_url = click_url;
		this.image_url = image_url;
		this.onlyPic = onlyPic;
		this.pic_bitmap = pic_bitmap;

		View view = View.inflate(mContext, R.layout.share_pop, null);

		// 设置动画
		this.setAnimationStyle(R.style.AnimBottom);

		// 设置弹出窗体的宽和高
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		// A background drawable is set together with focusable and outside-touchable so that
		// touches outside the content can dismiss the popup.
		this.setBackgroundDrawable(new BitmapDrawable());
		// 设置弹出窗体可点击
		this.setFocusable(true);
		// 设置外部可点击
		this.setOutsideTouchable (true);

		// 设置视图
		this.setContentView(view);

		// 按钮的监听
		FrameLayout fl_dismiss = (FrameLayout) view.findViewById(R.id.fl_dismiss);
		LinearLayout ll_friend = (LinearLayout) view.findViewById(R.id.ll_friend);
		LinearLayout ll_weixin = (LinearLayout) view.findViewById(R.id.ll_weixin);
		LinearLayout ll_qq = (LinearLayout) view.findViewById(R.id.ll_qq);
		LinearLayout ll_xinlang = (LinearLayout) view.findViewById(R.id.ll_xinlang);
		Button bt_cancel = (Button) view.findViewById(R.id.bt_cancel);

		fl_dismiss.setOnClickListener(this);
		ll_friend.setOnClickListener(this);
		ll_weixin.setOnClickListener(this);
		ll_qq.setOnClickListener(this);
		ll_xinlang.setOnClickListener(this);
		bt_cancel.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The backdrop and cancel button return right after dismiss. The four platform views break
		// out of the switch so that a share is built.
		switch (v.getId()) {
			case R.id.fl_dismiss:
				dismiss();
				return;
			case R.id.ll_friend:
				share_MEDIA = SHARE_MEDIA.WEIXIN_CIRCLE;
				break;
			case R.id.ll_weixin:
				share_MEDIA = SHARE_MEDIA.WEIXIN;
				break;
			case R.id.ll_qq:
				share_MEDIA = SHARE_MEDIA.QQ;
				break;
			case R.id.ll_xinlang:
				share_MEDIA = SHARE_MEDIA.SINA;
				break;
			case R.id.bt_cancel:
				dismiss();
				return;
		}
		// The stored context must be an Activity, or this cast throws.
		ShareAction share = new ShareAction((Activity) mContext);
		share.setPlatform(share_MEDIA);
		share.setCallback(new UMShareListener() {
			@Override
			public void onResult(SHARE_MEDIA share_media) {
				Toast.makeText(mContext,"分享完成",Toast.LENGTH_SHORT).show();
			}


			@Override
			public void onError(SHARE_MEDIA share_media, Throwable throwable) {
				Toast.makeText(mContext,"分享错误",Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onCancel(SHARE_MEDIA share_media) {
				Toast.makeText(mContext,"分享取消",Toast.LENGTH_SHORT).show();
			}
		});


		// Image-only mode shares the bitmap. Sina also gets the content text, while the other
		// platforms get just the image.
		if (onlyPic) {
			if (share_MEDIA == SHARE_MEDIA.SINA) {
				share.withText(share_content);
			}
			share.withMedia(new UMImage(mContext, pic_bitmap));
		} else {
			// For Sina the link is appended to the text because no title or target URL is set. The
			// other platforms get the title, text and link as separate fields.
			if (share_MEDIA == SHARE_MEDIA.SINA) {
				share.withText(share_content + click_url);
			} else {
				share.withTitle(share_title);
				share.withText(share_content);
				share.withTargetUrl(click_url);
			}

			// TextUtils.isEmpty treats both null and "" as empty, so either one falls back to the
			// bundled drawable.
			if(!TextUtils.isEmpty(image_url)){
				share.withMedia(new UMImage(mContext, image_url));
			}else{
				share.withMedia(new UMImage(mContext, R.drawable.ic_delete_photo));
			}
		}
		share.share();
		// The popup closes as soon as the share starts, and the outcome is reported later only
		// through the toasts.
		dismiss();
	}

}
