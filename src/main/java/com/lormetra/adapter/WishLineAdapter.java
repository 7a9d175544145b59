/*
 * Binds wish entries to a list with two row layouts. Start rows, whose isFirstWishWay is "1", show
 * a time and a header text. All other rows show a full wish: text, status icon, comment and praise
 * counts, images, and praise and comment buttons. getView inflates or reuses a row, caches its
 * views in a ViewHolder kept as the row tag, and passes full rows to initData. updateView rebinds
 * one on-screen row of the static list view in WishDetailActivity through the same initData. The
 * isMine flag, set by the caller, decides whether the first row shows its connecting line or
 * header. Button clicks lead, by login state and blacklist flag, to the login screen, blacklist
 * settings, a toast or WishHttpRequest.
 */
package com.lormetra.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lormetra.Constant.NotifyCenter;
import com.lormetra.R;
import com.lormetra.config.WishsConfig;
import com.lormetra.controller.Setting.BlacklistActivity;
import com.lormetra.controller.base.BaseActivity;
import com.lormetra.controller.dialog.DialogHelper;
import com.lormetra.controller.dialog.DialogListener;
import com.lormetra.controller.user.LoginActivity;
import com.lormetra.controller.wish.WishDetailActivity;
import com.lormetra.http.WishHttpRequest;
import com.lormetra.model.TWishes;
import com.lormetra.utils.ActivityUtils;
import com.lormetra.utils.AppManager;
import com.lormetra.utils.DateUtils;
import com.lormetra.utils.StringUtils;
import com.lormetra.utils.UIHelper;
import com.lormetra.view.RatioImageView;
import com.lormetra.view.ToastHelper;

import java.util.ArrayList;
import java.util.List;

public class WishLineAdapter extends CustomBaseAdapter<TWishes> {

	/**
	 * The list and mContext used below are inherited from CustomBaseAdapter. Every listener casts
	 * mContext to BaseActivity, so the adapter must be built with a BaseActivity context or those
	 * clicks throw ClassCastException.
	 */
	public WishLineAdapter(Context context, List list) {
		super(context, list);
	}

	/**
	 * When false, the item at position 0 hides its line (full row) or header (start row). When
	 * true, every row shows it.
	 */
	public boolean isMine ;

	@Override
	public int getItemViewType(int position) {
		// Comparing from the literal "1" keeps a null isFirstWishWay from throwing; null gives
		// type 0. ListView needs types in the range 0 to getViewTypeCount() - 1, which these two
		// values meet.
		return "1".equals(getItem(position).getIsFirstWishWay())? 1 : 0;
	}

	@Override
	public int getViewTypeCount() {
		return 2; // total 2 different layouts
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// ListView only hands back a convertView of the same type, so the cast of its tag to
		// ViewHolder below always finds a holder filled for this layout.
		final int viewType = getItemViewType(position);
		final ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder= new ViewHolder();
			if (viewType == 0) {
				convertView = View.inflate(mContext, R.layout.wish_line_item, null);

				viewHolder.view_wishLine = convertView.findViewById(R.id.view_wishLine);
				viewHolder.tv_wishContent = (TextView) convertView
						.findViewById(R.id.tv_wishContent);
				viewHolder.tv_time_last = (TextView) convertView
						.findViewById(R.id.tv_time_last);
				viewHolder.tv_count_ping = (TextView) convertView
						.findViewById(R.id.tv_count_ping);
				viewHolder.tv_count_zan = (TextView) convertView
						.findViewById(R.id.tv_count_zan);

				viewHolder.img_one = (RatioImageView) convertView
						.findViewById(R.id.img_one);
				viewHolder.img_two = (RatioImageView) convertView
						.findViewById(R.id.img_two);
				viewHolder.img_third = (RatioImageView) convertView
						.findViewById(R.id.img_third);
				viewHolder.img_four = (RatioImageView) convertView
						.findViewById(R.id.img_four);
				viewHolder.img_five = (RatioImageView) convertView
						.findViewById(R.id.img_five);
				viewHolder.img_six = (RatioImageView) convertView
						.findViewById(R.id.img_six);
				viewHolder.img_seven = (RatioImageView) convertView
						.findViewById(R.id.img_seven);
				viewHolder.img_eight = (RatioImageView) convertView
						.findViewById(R.id.img_eight);
				viewHolder.img_nine = (RatioImageView) convertView
						.findViewById(R.id.img_nine);

				viewHolder.img_status = (ImageView) convertView
						.findViewById(R.id.img_status);
				viewHolder.img_zan = (ImageView) convertView
						.findViewById(R.id.img_zan);
				viewHolder.img_ping = (ImageView) convertView
						.findViewById(R.id.img_ping);

				viewHolder.ll_imagesize3 = (LinearLayout) convertView
						.findViewById(R.id.ll_imagesize3);
				viewHolder.ll_imagesize6 = (LinearLayout) convertView
						.findViewById(R.id.ll_imagesize6);
				viewHolder.ll_imagesize9 = (LinearLayout) convertView
						.findViewById(R.id.ll_imagesize9);

				viewHolder.include_images = convertView
						.findViewById(R.id.include_images);
				// The image block starts hidden when a row is created. Binding in initData runs
				// after this on the same call.
				viewHolder.include_images
						.setVisibility(View.GONE);

			} else {
				// start
				convertView = View.inflate(mContext, R.layout.wish_line_start,	null);
				
				viewHolder.tv_time_last = (TextView) convertView
						.findViewById(R.id.tv_time_last);
				// The start layout fills only tv_time_last, tv_headerType and view_begin_header,
				// so the other holder fields stay null for these rows.
				viewHolder.tv_headerType = (TextView) convertView.findViewById(R.id.tv_headerType);
				viewHolder.view_begin_header = convertView.findViewById(R.id.view_begin_header);
			}
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Full wish rows (view type 0, so any value but "1") are bound as such. Start rows use only
		// the three fields that the start layout fills in the holder.
		if (viewType == 0) {
			initData(viewHolder, position, list.get(position));
		} else {
			viewHolder.view_begin_header.setVisibility(View.GONE);
			// With isMine false, position 0 hides the header and position 3 shows it. With isMine
			// true, position 0 shows it too.
			if(!isMine &&  position == 0){
				viewHolder.view_begin_header.setVisibility(View.GONE);
			}else{
				viewHolder.view_begin_header.setVisibility(View.VISIBLE);
			}
			viewHolder.tv_time_last.setText(DateUtils.setWishTime(list.get(position).getCreateDate()));
			viewHolder.tv_headerType.setText(list.get(position).getTextContent());
		}
		return convertView;

	}

	/**
	 * @param itemIndex 位置
	 * @param item 数据
	 *
	 * 更新position位置的view
	 */
	public void updateView(int itemIndex, TWishes item) {

		//得到第一个可显示控件的位置，
		int visiblePosition = WishDetailActivity.myListView_WishLine.getFirstVisiblePosition();
		//只有在可看见的范围内才更新，不可见的滚动后自动会调用getView方法更新
		if(itemIndex - visiblePosition >= 0){
			//得到要更新的item的view
			View view = WishDetailActivity.myListView_WishLine.getChildAt(itemIndex - visiblePosition);
			// getChildAt returns null when the index is past the last child on screen. For
			// example, with the first visible item at 5, item 7 maps to child 2, while item 3
			// fails the check above and is skipped.
			if (view == null) {
				return;
			}

			// The holder comes from the row tag, and each full-row view is looked up again on this
			// row before binding, so initData writes to the views on screen.
			ViewHolder viewHolder = (ViewHolder) view.getTag();   //重新赋值
			viewHolder.tv_wishContent = (TextView) view
					.findViewById(R.id.tv_wishContent);
			viewHolder.tv_time_last = (TextView) view
					.findViewById(R.id.tv_time_last);
			viewHolder.tv_count_ping = (TextView) view
					.findViewById(R.id.tv_count_ping);
			viewHolder.tv_count_zan = (TextView) view
					.findViewById(R.id.tv_count_zan);

			viewHolder.img_one = (RatioImageView) view
					.findViewById(R.id.img_one);
			viewHolder.img_two = (RatioImageView) view
					.findViewById(R.id.img_two);
			viewHolder.img_third = (RatioImageView) view
					.findViewById(R.id.img_third);
			viewHolder.img_four = (RatioImageView) view
					.findViewById(R.id.img_four);
			viewHolder.img_five = (RatioImageView) view
					.findViewById(R.id.img_five);
			viewHolder.img_six = (RatioImageView) view
					.findViewById(R.id.img_six);
			viewHolder.img_seven = (RatioImageView) view
					.findViewById(R.id.img_seven);
			viewHolder.img_eight = (RatioImageView) view
					.findViewById(R.id.img_eight);
			viewHolder.img_nine = (RatioImageView) view
					.findViewById(R.id.img_nine);

			viewHolder.img_status = (ImageView) view
					.findViewById(R.id.img_status);
			viewHolder.img_zan = (ImageView) view
					.findViewById(R.id.img_zan);
			viewHolder.img_ping = (ImageView) view
					.findViewById(R.id.img_ping);

			viewHolder.ll_imagesize3 = (LinearLayout) view
					.findViewById(R.id.ll_imagesize3);
			viewHolder.ll_imagesize6 = (LinearLayout) view
					.findViewById(R.id.ll_imagesize6);
			viewHolder.ll_imagesize9 = (LinearLayout) view
					.findViewById(R.id.ll_imagesize9);

			viewHolder.include_images = view
					.findViewById(R.id.include_images);

			initData(viewHolder, itemIndex, item);
		}
	}

	/**
	 * Kept so the anonymous click listeners below can pass the adapter itself to WishHttpRequest,
	 * since inside them this refers to the listener.
	 */
	WishLineAdapter adapter =this;
	public void initData(final ViewHolder viewHolder, final int position, final TWishes wishes) {
		viewHolder.view_wishLine.setVisibility(View.GONE);
		// Same first-row rule as the start header in getView. For a start row, which has no
		// view_wishLine, this binding path is not used by getView.
		if(!isMine && position ==0){
			viewHolder.view_wishLine.setVisibility(View.GONE);
		}else{
			viewHolder.view_wishLine.setVisibility(View.VISIBLE);
		}
		viewHolder.tv_wishContent.setText(wishes.getTextContent());


		// State "1" shows the status icon with the bewish drawable. State "3" shows it with the
		// giveuo drawable. Any other state hides it.
		if("1".equals(wishes.getWishStates())){
			viewHolder.img_status.setVisibility(View.VISIBLE);
			viewHolder.img_status.setImageResource(R.drawable.bewish);
		}else if("3".equals(wishes.getWishStates())){
			viewHolder.img_status.setVisibility(View.VISIBLE);
			viewHolder.img_status.setImageResource(R.drawable.giveuo);
		}else{
			viewHolder.img_status.setVisibility(View.GONE);
		}
		viewHolder.tv_count_ping.setText(wishes.getCommentCount());
		viewHolder.tv_count_zan.setText(wishes.getPraiseCount());
		viewHolder.tv_time_last.setText(DateUtils.setWishTime(wishes.getCreateDate()));

		// The selected state of the praise icon mirrors isMakePraise; null or any value other than
		// "1" clears it.
		if("1".equals(wishes.getIsMakePraise())){
			viewHolder.img_zan.setSelected(true);
		}else{
			viewHolder.img_zan.setSelected(false);
		}
		viewHolder.img_zan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!NotifyCenter.isLogin) {
					// Not logged in: the current activity is registered with AppManager before
					// switching to the login screen.
					AppManager.getAppManager().addActivity((BaseActivity)mContext);
					ActivityUtils.switchTo((BaseActivity)mContext,LoginActivity.class);
				}else{
					// The praised flag is checked before the blacklist flag. An already praised
					// wish therefore always reaches makePraise, whatever its blacklist value.
					if("1".equals(wishes.getIsMakePraise())){
						WishHttpRequest.makePraise(adapter,mContext, viewHolder.img_zan, wishes);
					}else if("1".equals(wishes.getBlackUser()) ){
						DialogHelper.showTwoChoiceDialog((BaseActivity)mContext, "",
								"您已将此用户拉入黑名单，请在设置-黑名单管理内将他（她）移出黑名单后才能做此操作",
								mContext.getString(R.string.cancel), "去设置", null, new DialogListener() {

									@Override
									public void handleMessage() {
										// Opens the blacklist screen with the creator id under
										// "needRemoveUserId", started for a result with
										// WISHDETAILGO.
										Intent intent = new Intent(mContext, BlacklistActivity.class);
										intent.putExtra("needRemoveUserId", wishes.getWishCreaterId());
										ActivityUtils.switchToForResult((BaseActivity)mContext, intent, WishDetailActivity.WISHDETAILGO);
									}
								});
					}else if("2".equals(wishes.getBlackUser())){
						// Blacklist flag "2" blocks the praise with a toast. An unset or other
						// flag falls through to makePraise.
						ToastHelper.shortShow(mContext,mContext.getString(R.string.ta_renxing));
					}else {
						WishHttpRequest.makePraise(adapter,mContext, viewHolder.img_zan, wishes);
					}
				}
			}
		});


		viewHolder.img_ping.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!NotifyCenter.isLogin) {
					AppManager.getAppManager().addActivity((BaseActivity)mContext);
					ActivityUtils.switchTo((BaseActivity)mContext,LoginActivity.class);
				} else {
					// For comments the "2" check comes before "1", but as they are distinct values
					// the outcome matches the praise button: toast for "2", settings dialog for
					// "1".
					if("2".equals(wishes.getBlackUser())){
						ToastHelper.shortShow(mContext, mContext.getString(R.string.ta_renxing_ping));
					}else if("1".equals(wishes.getBlackUser()) ){
						DialogHelper.showTwoChoiceDialog((BaseActivity)mContext, "",
								"您已将此用户拉入黑名单，请在设置-黑名单管理内将他（她）移出黑名单后才能做此操作",
								mContext.getString(R.string.cancel), "去设置", null, new DialogListener() {

									@Override
									public void handleMessage() {
										Intent intent = new Intent(mContext, BlacklistActivity.class);
										intent.putExtra("needRemoveUserId", wishes.getWishCreaterId());
										ActivityUtils.switchToForResult((BaseActivity)mContext, intent, WishDetailActivity.WISHDETAILGO);
									}
								});
					}else {
						// Any blacklist value other than "1" or "2" opens the comment dialog with
						// "0" for both its middle arguments.
						DialogHelper.showComments((BaseActivity) mContext, "0",
								"0", new DialogListener() {
							@Override
							public void handleMessage() {
								// The text is not passed to the listener. It is read back from
								// WishsConfig under "comments", with "" when absent, so a missing
								// entry counts as empty and shows the toast.
								String comments = WishsConfig
										.getString("comments",
												"");
								if (StringUtils
										.isEmpty(comments)) {
									ToastHelper
											.shortShow(
													mContext,
													"评论内容不能为空");
								} else {
									// The three trailing empty strings are passed with the comment
									// text, alongside the adapter and the wish.
									WishHttpRequest.makeComment(adapter,mContext,wishes,comments,"", "","");
								}
							}
						});
					}
				}
			}
		});

		// The URL list, the image block, the three row groups and all nine image slots go to
		// UIHelper.showImages together, so which of them appear for a given list is decided there.
		ArrayList<String> imgUrl = wishes.getImageUrl();

		UIHelper.showImages(mContext, viewHolder.include_images,
				viewHolder.ll_imagesize3, viewHolder.ll_imagesize6,
				viewHolder.ll_imagesize9, viewHolder.img_one,
				viewHolder.img_two, viewHolder.img_third, viewHolder.img_four,
				viewHolder.img_five, viewHolder.img_six, viewHolder.img_seven,
				viewHolder.img_eight, viewHolder.img_nine, imgUrl);
	}

	/**
	 * Cached child views of one row, stored as its tag. Full rows fill every field except
	 * tv_headerType and view_begin_header. Start rows fill only those two and tv_time_last.
	 */
	class ViewHolder {
		private View view_wishLine;
		private TextView tv_wishContent,tv_count_ping,tv_count_zan,tv_time_last,tv_headerType;
		private RatioImageView img_one, img_two, img_third, img_four,
				img_five, img_six, img_seven, img_eight, img_nine;
		private ImageView img_status, img_zan, img_ping;
		private LinearLayout ll_imagesize3, ll_imagesize6, ll_imagesize9;
		private View include_images, view_begin_header;
	}
}
