/*
 * Sends wish actions to the server through HttpClient: praise, comment, picture upload, state
 * changes, shielding, reports and visibility. Many of them write a success back into the caller's
 * TWishes object and views. Each method hands a BaseActivity to the shared handler, which hides
 * the loading view. A response code of "0" means success, and a null result means the request
 * failed and the handler has already shown a toast. makePraise, makeComment and makeCanView use
 * the deduplicated post; the others use the upload client.
 */
package com.lormetra.http;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.lormetra.Constant.NotifyCenter;
import com.lormetra.R;
import com.lormetra.config.WishsConfig;
import com.lormetra.controller.base.BaseActivity;
import com.lormetra.controller.wish.WishDetailActivity;
import com.lormetra.db.dao.TImagePathDao;
import com.lormetra.model.TWishes;
import com.lormetra.view.ToastHelper;

import java.io.File;
import java.io.FileNotFoundException;

public class WishHttpRequest {
	/**
	 * Toggles praise: the request carries no desired state, so the local direction comes from the
	 * wish's current isMakePraise flag.
	 */
	public static void makePraise(final BaseAdapter adapter, final Context mContext,
			final ImageView img_zan, final TWishes wishes) {
		RequestParams params = new RequestParams();
		params.put("wishId", wishes.getWishId());
		params.put("loginUserId", WishsConfig.getUser().getUserId());
		final String POST_URL = "http://api.wishes.example/v2X/wish/makePraise";
		// The Context must be a BaseActivity, or the cast throws ClassCastException.
		HttpClient.post(POST_URL, params, (BaseActivity) mContext,
				new HttpListener<ResponseResult>() {

					@Override
					public void handMessage(ResponseResult responseResult) {
						if (responseResult != null) {
							// A non-zero code leaves the icon and count unchanged and shows the
							// server's message.
							if ("0".equals(responseResult.getCode())) {
								// Example: isMakePraise "1" with praiseCount "5" becomes "0" and
								// "4"; otherwise the flag becomes "1" and the count rises by one.
								// praiseCount must parse as an integer.
								if ("1".equals(wishes.getIsMakePraise())) {
									// 取消点赞
									img_zan.setSelected(false);
									wishes.setIsMakePraise("0");
									wishes.setPraiseCount(""
											+ (Integer.parseInt(wishes.getPraiseCount()) - 1));
								} else {
									img_zan.setSelected(true);
									wishes.setIsMakePraise("1");
									wishes.setPraiseCount(""
											+ (Integer.parseInt(wishes.getPraiseCount()) + 1));
								}
								if (adapter != null) {
									adapter.notifyDataSetChanged();
								}
							} else {
								ToastHelper.shortShow(mContext, responseResult.getMsg());
							}
						}
					}
				});
	}

	/**
	 * @Description 发表评论
	 */
	public static void makeComment(final BaseAdapter adapter, final Context mContext,
			final TWishes wishes, final String commentContent, final String pOPerationId,
			final String beCommentUserName, final String beCommentUserId) {
		RequestParams params = new RequestParams();
		params.put("wishId", wishes.getWishId());
		params.put("loginUserId", WishsConfig.getUser().getUserId());
		params.put("commentContent", commentContent);
		params.put("pOPerationId", pOPerationId);
		params.put("beCommentUserName", beCommentUserName);
		params.put("beCommentUserId", beCommentUserId);
		final String POST_URL = "http://api.wishes.example/v2X/wish/makeComment";
		HttpClient.post(POST_URL, params, (BaseActivity) mContext,
				new HttpListener<ResponseResult>() {

					@Override
					public void handMessage(ResponseResult responseResult) {
						if (responseResult != null) {
							if ("0".equals(responseResult.getCode())) {
								// 评论成功后清除草稿
								WishsConfig.putString("comments", "");
								// commentCount must parse as an integer, e.g. "3" becomes "4".
								// Unlike makePraise, a non-zero code here shows no toast.
								wishes.setCommentCount("" + (Integer.parseInt(wishes.getCommentCount()) + 1));
								if (adapter != null) {
									adapter.notifyDataSetChanged();
								}
							}
						}
					}
				});
	}

	/**
	 * @Description 评论图片
	 */
	public static void savePicView(final String mCaptureUriPath, final String wishId,
			final String fileNo, final BaseActivity activity) {
		// If the file is missing, the stack trace is printed and the request is still posted with
		// wishId and fileNo but no file part.
		RequestParams params = new RequestParams();
		try {
			params.put("wishId", wishId);
			params.put("fileNo", fileNo);
			params.put("file", new File(mCaptureUriPath));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		final String POST_URL = "http://api.wishes.example/v2X/wish/wishEnclosureUpload";
		HttpClient.postUpload(POST_URL, params, activity, new HttpListener<ResponseResult>() {

			@Override
			public void handMessage(ResponseResult responseResult) {
				if (responseResult != null) {
					// The stored image path for this wishId and fileNo is deleted only on success,
					// so a failed upload keeps it.
					if ("0".equals(responseResult.getCode())) {
						// 删除所存储的图片
						TImagePathDao.deleteTheData(wishId, fileNo, null);

					} else {
						ToastHelper.shortShow(activity, responseResult.getMsg());
					}
				}
			}
		});
	}

	/**
	 * @Description 实现愿望完成
	 */
	public static void wishComplete(final TWishes wishes, final Context context,
			final ImageView imageView, final TextView tv_limite) {
		// The state methods set wishStates locally only after the server accepts the change: "1"
		// here, "3" for give-up, "0" for once-again and "2" for delay.
		RequestParams params = new RequestParams();
		params.put("wishId", wishes.getWishId());
		final String POST_URL = "http://api.wishes.example/v2X/wish/wishComplete";
		HttpClient.postUpload(POST_URL, params, (BaseActivity) context,
				new HttpListener<ResponseResult>() {

					@Override
					public void handMessage(ResponseResult responseResult) {

						if (responseResult != null) {
							if ("0".equals(responseResult.getCode())) {
								imageView.setVisibility(View.VISIBLE);
								imageView.setImageResource(R.drawable.bewish);
								wishes.setWishStates("1");
								if (tv_limite != null) {
									tv_limite.setVisibility(View.GONE);
								}

							}
						}
					}
				});
	}

	/**
	 * @Description 放弃许愿
	 */
	public static void wishGiveup(final TWishes wishes, final Context context,
			final ImageView imageView, final TextView tv_limite) {
		// tv_limite is optional in these state methods; a null one is skipped.
		RequestParams params = new RequestParams();
		params.put("wishId", wishes.getWishId());
		final String POST_URL = "http://api.wishes.example/v2X/wish/wishGiveup";
		HttpClient.postUpload(POST_URL, params, (BaseActivity) context,
				new HttpListener<ResponseResult>() {

					@Override
					public void handMessage(ResponseResult responseResult) {

						if (responseResult != null) {
							if ("0".equals(responseResult.getCode())) {
								imageView.setVisibility(View.VISIBLE);
								imageView.setImageResource(R.drawable.wish_give_up);
								wishes.setWishStates("3");
								if (tv_limite != null) {
									tv_limite.setVisibility(View.GONE);
								}

							}
						}
					}
				});
	}

	/**
	 * @Description 再许愿
	 */
	public static void wishOnceAgain(final TWishes wishes, final Context context,
			final ImageView imageView, final TextView tv_limite) {
		RequestParams params = new RequestParams();
		params.put("wishId", wishes.getWishId());
		final String POST_URL = "http://api.wishes.example/v2X/wish/onceAgain";
		HttpClient.postUpload(POST_URL, params, (BaseActivity) context,
				new HttpListener<ResponseResult>() {

					@Override
					public void handMessage(ResponseResult responseResult) {

						if (responseResult != null) {
							if ("0".equals(responseResult.getCode())) {
								// Undoes a completed or given-up display: the status image is
								// hidden and the limit text is shown again.
								imageView.setVisibility(View.GONE);
								wishes.setWishStates("0");
								if (tv_limite != null) {
									tv_limite.setVisibility(View.VISIBLE);
								}

							}
						}
					}
				});
	}

	/**
	 * @Description 顺延愿望
	 */
	public static void wishDelay(final TWishes wishes, final String wishTerm,
			final Context context) {
		RequestParams params = new RequestParams();
		params.put("wishId", wishes.getWishId());
		params.put("wishTerm", wishTerm);
		final String POST_URL = "http://api.wishes.example/v2X/wish/wishDelay";
		HttpClient.postUpload(POST_URL, params, (BaseActivity) context,
				new HttpListener<ResponseResult>() {

					@Override
					public void handMessage(ResponseResult responseResult) {

						if (responseResult != null) {
							if ("0".equals(responseResult.getCode())) {

								// Besides the state, only wishTerm changes locally, stored exactly
								// as it was sent.
								wishes.setWishStates("2");
								wishes.setWishTerm(wishTerm);

							}
						}
					}
				});
	}

	/**
	 * @Description 对愿望屏蔽
	 */
	public static void wishShield(final String type, final boolean isDetail, final String wishId,
			String loginUserId, final Context context) {
		// loginUserId comes from the caller here rather than from WishsConfig.
		RequestParams params = new RequestParams();
		params.put("loginUserId", loginUserId);
		params.put("wishId", wishId);

		final String POST_URL = "http://api.wishes.example/v2X/wish/wishShield";
		// Goes through the upload client, so repeated taps are not deduplicated.
		HttpClient.postUpload(POST_URL, params, (BaseActivity) context,
				new HttpListener<ResponseResult>() {

					@Override
					public void handMessage(ResponseResult responseResult) {
						if (responseResult != null) {
							if ("0".equals(responseResult.getCode())) {
								ToastHelper.shortShow(context, responseResult.getMsg());
								// type "2" and isDetail each set a static NotifyCenter flag. The
								// open detail screen is closed with RESULT_OK whichever flags were
								// set.
								if ("2".equals(type)) {
									NotifyCenter.isLablePingBi = true;
								}
								if (isDetail) {
									NotifyCenter.isPingBi = true;

								}
								// wishDetailActivity is a static reference; null means there is no
								// detail screen to close.
								if (WishDetailActivity.wishDetailActivity != null) {
									WishDetailActivity.wishDetailActivity.setResult(Activity.RESULT_OK);
									WishDetailActivity.wishDetailActivity.finish();
								}
							} else {
								ToastHelper.shortShow(context, responseResult.getMsg());
							}
						}
					}
				});
	}

	/**
	 * @Description 举报提交
	 */
	public static void reportWish(String wishId, String loginUserId, String userId, String state,
			final Context context) {
		RequestParams params = new RequestParams();
		params.put("loginUserId", loginUserId);
		params.put("userId", userId);
		params.put("wishId", wishId);
		params.put("state", state);

		final String POST_URL = "http://api.wishes.example/v2X/wish/reportWish";
		HttpClient.postUpload(POST_URL, params, (BaseActivity) context,
				new HttpListener<ResponseResult>() {

					@Override
					public void handMessage(ResponseResult responseResult) {
						if (responseResult != null) {
							// Both branches show the server's message, so the report's outcome is
							// told only by its text.
							if ("0".equals(responseResult.getCode())) {
								ToastHelper.shortShow(context, responseResult.getMsg());
							} else {
								ToastHelper.shortShow(context, responseResult.getMsg());
							}
						}
					}
				});
	}

	/**
	 * @Description 改变愿望是否可见
	 */
	public static void makeCanView(final boolean isCanView, final TWishes wishes,
			final Context mContext) {
		RequestParams params = new RequestParams();
		params.put("wishId", wishes.getWishId());
		// canView is "2" when isCanView is true and "1" otherwise. The same value is written to
		// the wish only after the server accepts it.
		if (isCanView) {
			params.put("canView", "2");
		} else {
			params.put("canView", "1");
		}

		final String POST_URL = "http://api.wishes.example/v2X/wish/wishCanView";
		HttpClient.post(POST_URL, params, (BaseActivity) mContext,
				new HttpListener<ResponseResult>() {

					@Override
					public void handMessage(ResponseResult responseResult) {
						if (responseResult != null) {
							if ("0".equals(responseResult.getCode())) {
								if (isCanView) {
									wishes.setCanView("2");
								} else {
									wishes.setCanView("1");
								}
								ToastHelper.shortShow(mContext, responseResult.getMsg());
							} else {
								ToastHelper.shortShow(mContext, responseResult.getMsg());
							}

						}
					}
				});
	}

}
