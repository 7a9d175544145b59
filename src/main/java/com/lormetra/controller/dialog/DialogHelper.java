/*
 * Builds the app's pop-up menus and dialogs: bottom PopupWindow menus for photo choice, comment
 * actions, comment input, wish actions and chat-user actions, plus Dialog boxes for confirmation,
 * reminders, surprise text input and chat message actions. Each method inflates its own layout,
 * binds clicks to the DialogListener callbacks it is given, and shows the result at once, so
 * callers only supply flags, labels and callbacks. Listeners take no arguments, so the two
 * text-input methods hand their text over through WishsConfig before calling the listener. The
 * comment box keeps an unsent draft in static fields that persist between calls.
 */
package com.lormetra.controller.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.lormetra.R;
import com.lormetra.config.WishsConfig;
import com.lormetra.controller.base.BaseActivity;
import com.lormetra.utils.StringUtils;
import com.lormetra.view.ToastHelper;

public class DialogHelper {
	/**
	 * Unsent comment draft, shared across showComments calls. It is saved when the user taps
	 * outside the box, cleared after a successful send, and cleared when showComments is called
	 * for a different commentId.
	 */
	private static String tempContent = "";
	private static String tempIsHuiFu = "";
	/**
	 * Comment id that tempContent belongs to; showComments compares it with the incoming commentId
	 * to decide whether the draft is kept.
	 */
	private static String tempCommentId = "";

	/**
	 * 底部弹出拍照框
	 * 
	 * @param activity
	 * @param takePhotoListener
	 * @param selectPhotoListener
	 */
	public static void showTakePicturePopupWindow(final BaseActivity activity,
			final DialogListener takePhotoListener, final DialogListener selectPhotoListener) {

		// Inflated without a parent, so the layout's own root sizes the popup; the PopupWindow
		// fills the screen width and wraps the content height.
		final View view = View.inflate(activity, R.layout.dialog_take_photo, null);
		final PopupWindow mPop = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		mPop.setOutsideTouchable(true);
		mPop.setFocusable(true);
		// A non-null background is what lets PopupWindow handle outside touches and the back key;
		// the colour 0 makes it fully transparent.
		mPop.setBackgroundDrawable(new ColorDrawable(0));
		mPop.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		mPop.setAnimationStyle(R.style.anim_popupwindows);

		// v_outArea is the part of the layout outside the visible menu, so tapping it acts like
		// cancel.
		view.findViewById(R.id.v_outArea).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mPop.dismiss();
			}
		});

		view.findViewById(R.id.tv_take_photo).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (takePhotoListener != null) {
					takePhotoListener.handleMessage();
				}
				mPop.dismiss();
			}
		});

		// Unlike the take-photo item, this one dismisses only when selectPhotoListener is
		// non-null; with a null listener the tap does nothing.
		view.findViewById(R.id.tv_select_photo).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (selectPhotoListener != null) {
					selectPhotoListener.handleMessage();
					mPop.dismiss();
				}
			}

		});

		view.findViewById(R.id.tv_cancel).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mPop.dismiss();
			}
		});

		// The popup's own root view is passed as the anchor, and CENTER with offsets 0,0 places it
		// by gravity rather than next to a view.
		mPop.showAtLocation((View) view.findViewById(R.id.layout_root), Gravity.CENTER, 0, 0);

	}

	/**
	 * 评论操作弹框，自己的心愿或自己的评论时显示删除
	 * 
	 * @param activity
	 * @param isMine
	 * @param isMineComments
	 */
	public static void choose(final BaseActivity activity, boolean isMine, boolean isMineComments,
			final DialogListener takeAboutListener, final DialogListener deleteListener) {

		final View view = View.inflate(activity, R.layout.dialog_choose_comment, null);
		final PopupWindow mPop = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		mPop.setOutsideTouchable(true);
		mPop.setFocusable(true);
		mPop.setBackgroundDrawable(new ColorDrawable(0));
		mPop.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		mPop.setAnimationStyle(R.style.anim_popupwindows);
		// Delete is offered when either the wish or the comment belongs to the user; otherwise the
		// row is GONE, so it also takes no space.
		if (isMine || isMineComments) {
			view.findViewById(R.id.tv_delete).setVisibility(View.VISIBLE);
		} else {
			view.findViewById(R.id.tv_delete).setVisibility(View.GONE);
		}
		view.findViewById(R.id.v_outArea).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mPop.dismiss();
			}
		});

		view.findViewById(R.id.tv_take_about).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (takeAboutListener != null) {
					takeAboutListener.handleMessage();
				}
				mPop.dismiss();
			}
		});

		view.findViewById(R.id.tv_delete).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (deleteListener != null) {
					deleteListener.handleMessage();
				}
				mPop.dismiss();
			}

		});

		view.findViewById(R.id.tv_cancel).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mPop.dismiss();
			}
		});

		mPop.showAtLocation((View) view.findViewById(R.id.layout_root), Gravity.CENTER, 0, 0);

	}

	/**
	 * 评论框
	 * 
	 * @param activity
	 * @param isHuiFu
	 *            "0" 表示评论，否则为被回复者的名字
	 * @param commentId
	 */
	public static void showComments(final BaseActivity activity, String isHuiFu, String commentId,
			final DialogListener sendMessage) {

		final View view = View.inflate(activity, R.layout.pop_comments, null);
		final PopupWindow mPop = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		mPop.setOutsideTouchable(true);
		mPop.setFocusable(true);
		mPop.setBackgroundDrawable(new ColorDrawable(0));
		mPop.setAnimationStyle(R.style.anim_popupwindows);
		mPop.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		final EditText et_comments = (EditText) view.findViewById(R.id.et_comments);
		// Switching to a different commentId drops the old draft, so text typed for one comment
		// never shows up under another. Example: draft "hi" for id "5", then a call with id "7"
		// clears tempContent to "".
		if (!tempCommentId.equals(commentId)) {
			tempCommentId = commentId;
			tempContent = "";
		}
		// Any value other than "0" is treated as the name being replied to and shown as the hint,
		// e.g. "Tom" gives "@Tom".
		if (!"0".equals(isHuiFu)) {
			et_comments.setHint("@" + isHuiFu);
			et_comments.setText("");
		}

		et_comments.setSingleLine(false);
		et_comments.setHorizontallyScrolling(false);

		// Runs after the reply branch, so a saved draft for the same commentId overwrites the
		// clearing above and the cursor is placed at its end. Example: draft "ok" gives the text
		// "ok" with the cursor at 2.
		if (StringUtils.isNotEmpty(tempContent)) {
			et_comments.setText(tempContent);
			et_comments.setSelection(tempContent.length());
		}
		final InputMethodManager imm = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// toggleSoftInput flips the current keyboard state, so the keyboard appears only if it was
		// hidden when the box opened.
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS); // 显示软键盘

		view.findViewById(R.id.v_outArea).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping outside keeps the trimmed text as the draft, so reopening the box for
				// the same comment restores it.
				tempContent = et_comments.getText().toString().trim();
				imm.hideSoftInputFromWindow(et_comments.getWindowToken(), 0);
				mPop.dismiss();
			}
		});

		view.findViewById(R.id.tv_send).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// The analytics event is sent on every tap of send, including taps with empty
				// text.
				MobclickAgent.onEvent(activity, "Fx_14");//评论
				String comments = et_comments.getText().toString().trim();
				if (!StringUtils.isEmpty(comments)) {
					// The text is stored under "comments" before the listener runs, because
					// handleMessage takes no arguments and the listener has to read the text from
					// WishsConfig.
					WishsConfig.putString("comments", comments);
					if (sendMessage != null) {
						sendMessage.handleMessage();
					}
					// A successful send clears the draft, so the next open starts empty.
					tempContent = "";
					imm.hideSoftInputFromWindow(et_comments.getWindowToken(), 0);
					mPop.dismiss();
				} else {
					// Empty or whitespace-only input keeps the box open and leaves the draft as it
					// was.
					ToastHelper.shortShow(activity, "请输入内容");
				}

			}
		});
		mPop.showAtLocation((View) view.findViewById(R.id.layout_root), Gravity.CENTER, 0, 0);

	}

	/**
	 * 心愿底部弹出按钮
	 * 
	 * @param activity
	 * @param isMine
	 *            是否是自己的心愿
	 */
	public static void showWishDetailPopupWindow(final Context activity, boolean isMine,
			final DialogListener share_weixin, final DialogListener share_friendsCircle,
			final DialogListener share_QQ, final DialogListener share_Zone,
			final DialogListener share_Weibo, final DialogListener block,
			final DialogListener report, final DialogListener getWish,
			final DialogListener postpone, boolean isAgain, final DialogListener againAbout,
			boolean isopen, final DialogListener openAbout, boolean isHasLable,
			final DialogListener labelAbout) {

		final View view = View.inflate(activity, R.layout.pop_detail_more, null);
		final PopupWindow mPop = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		mPop.setOutsideTouchable(true);
		mPop.setFocusable(true);
		mPop.setBackgroundDrawable(new ColorDrawable(0));
		mPop.setAnimationStyle(R.style.anim_popupwindows);
		mPop.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		final TextView tv_again = (TextView) view.findViewById(R.id.tv_again_con);
		final TextView tv_about_pen = (TextView) view.findViewById(R.id.tv_about_pen);
		TextView tv_again_lable = (TextView) view.findViewById(R.id.tv_again_lable);

		// isMine switches between two groups: ll_do_wish for the owner's own actions, ll_others
		// for block and report on someone else's wish.
		if (isMine) {
			view.findViewById(R.id.ll_do_wish).setVisibility(View.VISIBLE);
			view.findViewById(R.id.ll_others).setVisibility(View.GONE);
		} else {
			view.findViewById(R.id.ll_do_wish).setVisibility(View.GONE);
			view.findViewById(R.id.ll_others).setVisibility(View.VISIBLE);
		}

		// isAgain false shows the give-up label with the icon unselected; true shows the try-again
		// label with the icon selected.
		if (!isAgain) {
			view.findViewById(R.id.img_about_again).setSelected(false);
			tv_again.setText(R.string.giveup);
		} else {
			view.findViewById(R.id.img_about_again).setSelected(true);
			tv_again.setText(R.string.again);
		}

		// The sense is inverted here: isopen true shows the close label with the icon unselected,
		// and false shows the open label with it selected.
		if (isopen) {
			view.findViewById(R.id.img_about_open).setSelected(false);
			tv_about_pen.setText(R.string.close);
		} else {
			view.findViewById(R.id.img_about_open).setSelected(true);
			tv_about_pen.setText(R.string.open);

		}

		// Without a label the item offers adding one; with a label it offers changing it, and the
		// icon's selected state follows.
		if (!isHasLable) {
			view.findViewById(R.id.img_about_lable).setSelected(false);
			tv_again_lable.setText(R.string.add_to_lable);
		} else {
			view.findViewById(R.id.img_about_lable).setSelected(true);
			tv_again_lable.setText(R.string.change_lable);

		}

		view.findViewById(R.id.v_outArea).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mPop.dismiss();
			}
		});

		// 分享 微信
		view.findViewById(R.id.tv_share_weixin).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Unlike the items below, the WeChat item dismisses even when its listener is
				// null.
				if (share_weixin != null) {
					share_weixin.handleMessage();
				}
				mPop.dismiss();
			}
		});
		// 分享 朋友圈
		view.findViewById(R.id.tv_share_weixin_circle).setOnClickListener(new OnClickListener() {

			// From here on, each action dismisses only when its listener is non-null, and a null
			// listener leaves the popup open. Only share_weixin, the outside area and cancel
			// always dismiss.
			@Override
			public void onClick(View v) {
				if (share_friendsCircle != null) {
					share_friendsCircle.handleMessage();
					mPop.dismiss();
				}
			}

		});
		// 分享 QQ
		view.findViewById(R.id.tv_share_QQ).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (share_QQ != null) {
					share_QQ.handleMessage();
					mPop.dismiss();
				}
			}
		});

		// 分享 QQ空间
		view.findViewById(R.id.tv_share_QQ_Zone).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (share_Zone != null) {
					share_Zone.handleMessage();
					mPop.dismiss();
				}
			}
		});
		// 分享 Weibo
		view.findViewById(R.id.tv_share_webo).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (share_Weibo != null) {
					share_Weibo.handleMessage();
					mPop.dismiss();
				}
			}
		});
		// 完成心愿 getWish
		view.findViewById(R.id.tv_getWish).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (getWish != null) {
					getWish.handleMessage();
					mPop.dismiss();
				}
			}
		});

		// 推迟 postpone
		view.findViewById(R.id.tv_postpone).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (postpone != null) {
					postpone.handleMessage();
					mPop.dismiss();
				}
			}
		});

		// 再来一次/ 放弃 againAbout
		view.findViewById(R.id.ll_about_again).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (againAbout != null) {
					againAbout.handleMessage();
					mPop.dismiss();
				}
			}
		});

		// 公开 openAbout
		view.findViewById(R.id.ll_about_open).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (openAbout != null) {
					openAbout.handleMessage();
					mPop.dismiss();
				}
			}

		});
		// 标签 labelAbout
		view.findViewById(R.id.ll_about_lable).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (labelAbout != null) {
					labelAbout.handleMessage();
					mPop.dismiss();
				}
			}
		});
		// 屏蔽 block
		view.findViewById(R.id.tv_block).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (block != null) {
					block.handleMessage();
					mPop.dismiss();
				}
			}

		});
		// 举报 report
		view.findViewById(R.id.tv_report).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (report != null) {
					report.handleMessage();
					mPop.dismiss();
				}
			}
		});

		view.findViewById(R.id.tv_cancel).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mPop.dismiss();
			}
		});

		mPop.showAtLocation((View) view.findViewById(R.id.layout_root), Gravity.CENTER, 0, 0);

	}

	/**
	 * 有两个选择的对话框，通过传入的不同标题和按钮的文字
	 * 
	 * @param activity
	 * @param title
	 * @param content
	 * @param cancelText
	 * @param sureText
	 * @param cancelListener
	 * @param sureListener
	 */
	public static void showTwoChoiceDialog(Activity activity, String title, String content,
			String cancelText, String sureText, final DialogListener cancelListener,
			final DialogListener sureListener) {
		// showTwoChoiceDialog fills a dialog with the given title, message and two button texts
		// and wires one listener to each button.
		final Dialog dialog = new Dialog(activity, R.style.appupdate_dialog);
		dialog.setContentView(R.layout.dialog_two_choice);
		// show is called here and again at the end; the views are looked up after the content view
		// is set.
		dialog.show();
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		final TextView tv_title = (TextView) dialog.findViewById(R.id.tv_title);
		final TextView tv_content = (TextView) dialog.findViewById(R.id.tv_content);
		final TextView btn_cancel = (TextView) dialog.findViewById(R.id.btn_cancel);
		final TextView btn_sure = (TextView) dialog.findViewById(R.id.btn_sure);
		tv_title.setText(title);
		tv_content.setText(content);
		btn_cancel.setText(cancelText);
		btn_sure.setText(sureText);
		btn_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog is dismissed first and the listener runs afterwards, in both buttons.
				dialog.dismiss();
				if (cancelListener != null) {
					cancelListener.handleMessage();
				}
			}
		});

		btn_sure.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (sureListener != null) {
					sureListener.handleMessage();
				}
			}
		});
		// Tapping layout_pop, tapping outside the window or pressing back closes the dialog
		// without calling either listener.
		dialog.findViewById(R.id.layout_pop).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	/**
	 * 只有一个按钮的提醒对话框
	 * 
	 * @param activity
	 * @param content
	 * @param btnText
	 * @param listener
	 */
	public static void showRemindDialog(Activity activity, String content, String btnText,
			final DialogListener listener) {
		// Shows a single-button notice; content and btnText are shown as given.
		final Dialog dialog = new Dialog(activity, R.style.MyDialog);
		dialog.setContentView(R.layout.dialog_remind);
		dialog.show();
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		final TextView tv_content = (TextView) dialog.findViewById(R.id.tv_content);
		final Button btn_sure = (Button) dialog.findViewById(R.id.btn_sure);
		tv_content.setText(content);
		btn_sure.setText(btnText);
		btn_sure.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Dismisses, then runs the listener.
				dialog.dismiss();
				if (listener != null) {
					listener.handleMessage();
				}
			}
		});
		// Closing through layout_pop, an outside touch or back skips the listener.
		dialog.findViewById(R.id.layout_pop).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * 彩蛋内容输入对话框
	 * 
	 * @param activity
	 * @param listener
	 */
	public static void showSurpriseDialog(final Activity activity, final DialogListener listener) {
		// showSurpriseDialog collects free text, stores it under "caidan_content" in WishsConfig
		// and then notifies the listener.
		final Dialog dialog = new Dialog(activity, R.style.appupdate_dialog);
		dialog.setContentView(R.layout.dialog_caidan);
		dialog.show();
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		final EditText et_content_ = (EditText) dialog.findViewById(R.id.et_content_);

		// 内容输入
		et_content_.setSingleLine(false);
		et_content_.setHorizontallyScrolling(false);
		et_content_.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// StringUtils.getWordCount decides the limit, so the count can differ from the
				// number of chars in s.
				int wordsCount = StringUtils.getWordCount(s.toString());

				// 超过 36 字时删掉末尾字符
				if (wordsCount > 36) {
					// Deleting inside afterTextChanged fires the watcher again, so over-long input
					// is trimmed one char at a time from the end until the count is at most 36,
					// whatever the cursor position. Example: a paste that brings the count to 38
					// triggers two deletions.
					int editEnd = s.length() - 1;
					s.delete(editEnd, editEnd + 1);
				}

			}
		});

		final InputMethodManager imm = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// As in showComments, this toggles the keyboard rather than forcing it to show.
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS); // 显示软键盘

		final TextView tv_confirm = (TextView) dialog.findViewById(R.id.tv_confirm);
		tv_confirm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String comments = et_content_.getText().toString().trim();
				// With empty text a toast is shown and no value is stored, but unlike the comment
				// box the dialog still closes.
				if (!StringUtils.isEmpty(comments)) {
					// Stored before the listener runs, for the same reason as in showComments: the
					// listener reads the text from WishsConfig.
					WishsConfig.putString("caidan_content", comments);
					if (listener != null) {
						listener.handleMessage();
					}
				} else {
					ToastHelper.shortShow(activity, "你的刀呢");
				}
				// The keyboard is hidden before dismissing, on both confirm and cancel, so it does
				// not stay up after the dialog is gone.
				imm.hideSoftInputFromWindow(et_content_.getWindowToken(), 0);
				dialog.dismiss();
			}
		});

		dialog.findViewById(R.id.tv_cancel).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				imm.hideSoftInputFromWindow(et_content_.getWindowToken(), 0);
				dialog.dismiss();

			}
		});
	}

	/**
	 * chatMessageDialog offers copy and delete for a chat message; there is no cancel button, so
	 * an outside touch or back closes it.
	 */
	public static void chatMessageDialog(BaseActivity activity, boolean isShowCopy,
			final DialogListener copyListener, final DialogListener deleteListener) {
		final Dialog dialog = new Dialog(activity, R.style.MyDialog);
		dialog.setContentView(R.layout.dialog_message);
		dialog.show();
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		final TextView tv_copy = (TextView) dialog.findViewById(R.id.tv_copy);
		// The divider is hidden together with copy so that delete is left on its own.
		if (isShowCopy) {
			tv_copy.setVisibility(View.VISIBLE);
			dialog.findViewById(R.id.view_line).setVisibility(View.VISIBLE);
		} else {
			tv_copy.setVisibility(View.GONE);
			dialog.findViewById(R.id.view_line).setVisibility(View.GONE);
		}

		tv_copy.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (copyListener != null) {
					copyListener.handleMessage();
				}
				dialog.dismiss();
			}
		});

		// Both actions run their listener and then dismiss, whether or not the listener is null.
		dialog.findViewById(R.id.tv_delete).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (deleteListener != null) {
					deleteListener.handleMessage();
				}
				dialog.dismiss();
			}
		});

	}

	/**
	 * showMessageMore is a bottom menu for a chat partner with block toggle, report and cancel;
	 * isBlack only picks the label text.
	 */
	public static void showMessageMore(BaseActivity activity, boolean isBlack,
			final DialogListener blockListener, final DialogListener reportListener) {
		final View view = View.inflate(activity, R.layout.pop_message_more, null);
		final PopupWindow mPop = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		mPop.setOutsideTouchable(true);
		mPop.setFocusable(true);
		mPop.setBackgroundDrawable(new ColorDrawable(0));
		mPop.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		mPop.setAnimationStyle(R.style.anim_popupwindows);
		TextView tv_block = (TextView) view.findViewById(R.id.tv_block);
		// The same blockListener runs whether the label says add or remove, so the listener must
		// decide the direction from its own state.
		if (isBlack) {
			tv_block.setText("移出黑名单");
		} else {
			tv_block.setText("加入黑名单");
		}
		view.findViewById(R.id.v_outArea).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mPop.dismiss();
			}
		});

		tv_block.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (blockListener != null) {
					blockListener.handleMessage();
				}
				mPop.dismiss();
			}
		});

		// Report runs its listener, then dismisses.
		view.findViewById(R.id.tv_report).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (reportListener != null) {
					reportListener.handleMessage();
				}
				mPop.dismiss();
			}
		});

		view.findViewById(R.id.tv_cancel).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mPop.dismiss();
			}
		});

		mPop.showAtLocation((View) view.findViewById(R.id.layout_root), Gravity.CENTER, 0, 0);
	}
}
