/*
 * Adapter that binds a list of TWishes records to rows of a LabelsActivity list and wires each
 * row's avatar, praise, comment and "more" buttons. getView reuses row views through a ViewHolder
 * and hands each row to initData, which fills in the views and attaches listeners whose behaviour
 * depends on NotifyCenter.isLogin at bind time. The "more" button opens showDialog, whose
 * callbacks share to social platforms through share_Third, block the wish with wishShield, report
 * it, or change its state and term through WishHttpRequest. updateView rebinds one visible row in
 * place with new data, without rebuilding the whole list.
 */
package com.lormetra.adapter;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.lormetra.Constant.NotifyCenter;
import com.lormetra.Constant.URL;
import com.lormetra.R;
import com.lormetra.config.WishsConfig;
import com.lormetra.controller.Setting.BlacklistActivity;
import com.lormetra.controller.dialog.DialogHelper;
import com.lormetra.controller.dialog.DialogListener;
import com.lormetra.controller.find.LabelsActivity;
import com.lormetra.controller.find.ReportActivity;
import com.lormetra.controller.user.LoginActivity;
import com.lormetra.controller.wish.AddWishActivity;
import com.lormetra.controller.wish.OtherWishActivity;
import com.lormetra.controller.wish.TagLibraryActivity;
import com.lormetra.controller.wish.TimePopupWindow;
import com.lormetra.http.HttpClient;
import com.lormetra.http.HttpListener;
import com.lormetra.http.ResponseResult;
import com.lormetra.http.WishHttpRequest;
import com.lormetra.model.TWishes;
import com.lormetra.utils.ActivityUtils;
import com.lormetra.utils.AppManager;
import com.lormetra.utils.DateUtils;
import com.lormetra.utils.ImageLoaderHelper;
import com.lormetra.utils.StringUtils;
import com.lormetra.utils.UIHelper;
import com.lormetra.view.RatioImageView;
import com.lormetra.view.RoundImageView;
import com.lormetra.view.TextViewFixTouchConsume;
import com.lormetra.view.ToastHelper;
import com.lormetra.view.WheelTime;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * BaseAdapter over a mutable list; getCount, getItem and getItemId all index straight into list,
 * so the row id equals the position.
 */
public class LabelAdapter extends BaseAdapter {

	/**
	 * Public and shared with callers; wishShield removes entries from it, and any change must be
	 * followed by notifyDataSetChanged for the list view to match.
	 */
	public List<TWishes> list;
	private LabelsActivity activity;

	/**
	 * Chosen platform for the next share_Third call; each share callback in showDialog sets it
	 * immediately before calling share_Third.
	 */
	private SHARE_MEDIA share_MEDIA;
	private String image_url;
	private boolean isMine=true;
	/**
	 * Holds this adapter so the anonymous listeners, where this means the listener, can pass the
	 * adapter to WishHttpRequest.makePraise and makeComment.
	 */
	LabelAdapter adapter;

	public LabelAdapter(List<TWishes> list, LabelsActivity activity){
		this.list = list;
		this.activity = activity;
		this.adapter=this;
	}

	public WheelTime wheelTime;
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}



	/**
	 * Inflates find_listitem only when no recycled view is given, caches its child views in a
	 * ViewHolder stored as the view's tag, and on reuse reads the holder back from the tag.
	 * Because rows are recycled, every per-row setting must be reset or reassigned before initData
	 * runs.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = View.inflate(activity, R.layout.find_listitem, null);
			viewHolder.tv_wishContent = (TextViewFixTouchConsume) convertView.findViewById(R.id.tv_wishContent);
			viewHolder.tv_time_last = (TextView) convertView.findViewById(R.id.tv_time_last);
			viewHolder.tv_count_ping = (TextView) convertView.findViewById(R.id.tv_count_ping);
			viewHolder.tv_count_zan = (TextView) convertView.findViewById(R.id.tv_count_zan);
			viewHolder.img_one = (RatioImageView) convertView.findViewById(R.id.img_one);
			viewHolder.img_two = (RatioImageView) convertView.findViewById(R.id.img_two);
			viewHolder.img_third = (RatioImageView) convertView.findViewById(R.id.img_third);
			viewHolder.img_four = (RatioImageView) convertView.findViewById(R.id.img_four);
			viewHolder.img_five = (RatioImageView) convertView.findViewById(R.id.img_five);
			viewHolder.img_six = (RatioImageView) convertView.findViewById(R.id.img_six);
			viewHolder.img_seven = (RatioImageView) convertView.findViewById(R.id.img_seven);
			viewHolder.img_eight = (RatioImageView) convertView.findViewById(R.id.img_eight);
			viewHolder.img_nine = (RatioImageView) convertView.findViewById(R.id.img_nine);
			viewHolder.img_status = (ImageView) convertView.findViewById(R.id.img_status);
			viewHolder.img_zan = (ImageView) convertView.findViewById(R.id.img_zan);
			viewHolder.img_ping = (ImageView) convertView.findViewById(R.id.img_ping);
			viewHolder.ll_imagesize3=(LinearLayout)convertView.findViewById(R.id.ll_imagesize3);
			viewHolder.ll_imagesize6=(LinearLayout)convertView.findViewById(R.id.ll_imagesize6);
			viewHolder.ll_imagesize9=(LinearLayout)convertView.findViewById(R.id.ll_imagesize9);
			viewHolder.include_images = convertView.findViewById(R.id.include_images);
			viewHolder.img_user_header=(RoundImageView)convertView.findViewById(R.id.img_user_header);

			viewHolder.tv_user_nickName=(TextView)convertView.findViewById(R.id.tv_user_nickName);
			viewHolder.img_find_more=(ImageView)convertView.findViewById(R.id.img_find_more);

			viewHolder.tv_time = (TextView)convertView.findViewById(R.id.tv_time);
			viewHolder.tv_time.setVisibility(View.GONE);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		//每次使用新的数据时，先恢复默认状态
		viewHolder.img_status.setVisibility(View.GONE);
		viewHolder.img_user_header.setImageResource(R.drawable.defult);

		viewHolder.include_images.setVisibility(View.GONE);
		viewHolder.tv_time.setVisibility(View.GONE);
		// Binds the data at the same position that getCount and getItem use, so position must be
		// inside list.
		initData(viewHolder,position,list.get(position));
		return convertView;
	}


	/**
	 * Fills one row from wishes and sets all click listeners; called from getView and from
	 * updateView. Every visibility, selection state and listener is set on each call, so a
	 * recycled row never keeps values or listeners from an earlier wish.
	 */
	public void initData(final LabelAdapter.ViewHolder viewHolder, final int position, final TWishes wishes) {


		// Without label text only the plain content is shown; with a label the text becomes
		// "#label#content" and StringUtils.setLabelText styles it, and the link movement method
		// makes the label part clickable.
		if(StringUtils.isEmpty(wishes.getLabelText())){
			viewHolder.tv_wishContent.setText(wishes.getTextContent());
		}else{
			viewHolder.tv_wishContent.setText("#"+wishes.getLabelText()+"#"+wishes.getTextContent());


			StringUtils.setLabelText("#"+wishes.getLabelText()+"#"+wishes.getTextContent(),viewHolder.tv_wishContent,activity,wishes.getLabelText(),wishes.getLabelId(),wishes.getWishCreaterId(),"2");
			viewHolder.tv_wishContent.setMovementMethod(TextViewFixTouchConsume.LocalLinkMovementMethod.getInstance());
		}
		// These views are shown again on each bind so a recycled row always has its action buttons
		// visible.
		viewHolder.img_ping.setVisibility(View.VISIBLE);
		viewHolder.tv_count_ping.setVisibility(View.VISIBLE);
		viewHolder.img_zan.setVisibility(View.VISIBLE);
		viewHolder.tv_count_zan.setVisibility(View.VISIBLE);
		viewHolder.img_find_more.setVisibility(View.VISIBLE);

		viewHolder.tv_count_ping.setText(wishes.getCommentCount());
		viewHolder.tv_count_zan.setText(wishes.getPraiseCount());


		// DateUtils.setWishTime formats the creation date for display; the extra tv_time view
		// stays hidden in this list.
		viewHolder.tv_time_last.setText(DateUtils.setWishTime(wishes.getCreateDate()));
		viewHolder.tv_time.setVisibility(View.GONE);
		viewHolder.tv_time_last.setTextColor(activity.getResources().getColor(R.color.color_B7B7B7));
		viewHolder.tv_time_last.setTextSize(activity.getResources().getDimension(R.dimen.sp_5));
		viewHolder.tv_wishContent.setPadding(10,0,0,0);

		// State "1" shows the status icon with the bewish image. State "3" shows it with the giveuo
		// image.
		if("1".equals(wishes.getWishStates())){
			viewHolder.img_status.setVisibility(View.VISIBLE);
			viewHolder.img_status.setImageResource(R.drawable.bewish);
		}else if("3".equals(wishes.getWishStates())){
			viewHolder.img_status.setVisibility(View.VISIBLE);
			viewHolder.img_status.setImageResource( R.drawable.giveuo);
			
		}

			// The praise icon's selected state reflects getIsMakePraise, "1" meaning selected; it
			// is set explicitly both ways so a recycled row never keeps the previous wish's state.
			if("1".equals(wishes.getIsMakePraise())){
				viewHolder.img_zan.setSelected(true);
			}else{
				viewHolder.img_zan.setSelected(false);
			}

		String avatar_path = wishes.getWishCreaterAvatar();
		// Only a non-empty avatar path containing "jpg" is loaded through ImageLoaderHelper; any
		// other value, including null or empty, shows the head_non placeholder.
		if(!StringUtils.isEmpty(avatar_path) && avatar_path.contains("jpg")){
			ImageLoaderHelper.displayImage(viewHolder.img_user_header, avatar_path);
		}else{
			viewHolder.img_user_header.setImageResource(R.drawable.head_non);
		}
		viewHolder.tv_user_nickName.setText(wishes.getWishCreaterName());


			// UIHelper.showImages lays out the wish's image URLs across the nine image views and
			// the three size rows inside include_images, which getView hid before this call.
			ArrayList<String> imgUrl = wishes.getImageUrl();
			UIHelper.showImages(activity, viewHolder.include_images,
					viewHolder.ll_imagesize3,
					viewHolder.ll_imagesize6,
					viewHolder.ll_imagesize9,
					viewHolder.img_one,
					viewHolder.img_two,
					viewHolder.img_third,
					viewHolder.img_four,
					viewHolder.img_five,
					viewHolder.img_six,
					viewHolder.img_seven,
					viewHolder.img_eight,
					viewHolder.img_nine,
					imgUrl);

		// Tapping the avatar logs a MobclickAgent event and opens OtherWishActivity for the wish's
		// creator, passed as "otherUserId".
		viewHolder.img_user_header.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(activity,"Fx_12");
				Intent intent;
				intent = new Intent(activity,
						OtherWishActivity.class);
				intent.putExtra("otherUserId", wishes.getWishCreaterId());
				activity.startActivity(intent);

			}
		});

		// Listeners are chosen by the login state at bind time. Logged out, the "more" dialog
		// opens with every flag false, and praise or comment open LoginActivity after registering
		// the activity with AppManager.
		if(!NotifyCenter.isLogin) {
			viewHolder.img_find_more.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showDialog(viewHolder, position, false, false,false,false);
				}
			});

			viewHolder.img_zan.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(activity, LoginActivity.class);
					activity.startActivity(intent);
					AppManager.getAppManager().addActivity(activity);
				}
			});
			viewHolder.img_ping.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(activity, LoginActivity.class);
					activity.startActivity(intent);
					AppManager.getAppManager().addActivity(activity);
				}
			});
		}else{
			// Logged in, the "more" button recomputes the four dialog flags from the wish on each
			// click and stores them in the adapter's fields before calling showDialog.
			viewHolder.img_find_more.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Compares the creator id with the current user's id; getWishCreaterId must be
					// non-null because equals is called on it.
					if(wishes.getWishCreaterId().equals(WishsConfig.getUser().getUserId())){
						isMine=true;
					}else{
						isMine=false;
					}

					if("3".equals(wishes.getWishStates())){
						isAgain=true;
					}else{
						isAgain=false;
					}

					if("1".equals(wishes.getCanView())){
						isOpen=true;
					}else{
						isOpen=false;
					}

					if(!StringUtils.isEmpty(wishes.getLabelText())){
						isHasLable=true;
					}else{
						isHasLable=false;
					}

					showDialog(viewHolder, position, isMine,isAgain,isOpen,isHasLable);
				}
			});



			// Praise tap when logged in. The login check is repeated inside the click because the
			// state can change after the row was bound.
			viewHolder.img_zan.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(!NotifyCenter.isLogin) {
						AppManager.getAppManager().addActivity(activity);
						ActivityUtils.switchTo(activity, LoginActivity.class);
						return;
					} else {
						// An already praised wish ("1") goes straight to makePraise, skipping the
						// blacklist checks; otherwise blackUser "2" only shows a toast, "1" offers
						// to open the blacklist screen, and any other value sends the praise.
						if("1".equals(wishes.getIsMakePraise())){
							WishHttpRequest.makePraise(adapter,activity,viewHolder.img_zan,wishes);
						}else if("2".equals(wishes.getBlackUser())){
							ToastHelper.shortShow(activity,activity.getString(R.string.ta_renxing));
						}else if("1".equals(wishes.getBlackUser())) {
							DialogHelper.showTwoChoiceDialog(activity, "",
									"您已将此用户拉入黑名单，请在设置-黑名单管理内将他（她）移出黑名单后才能做此操作",
									activity.getString(R.string.cancel), "去设置", null,
									new DialogListener() {
										@Override
										public void handleMessage() {
											Intent intent = new Intent(activity, BlacklistActivity.class);
											intent.putExtra("needRemoveUserId", wishes.getWishCreaterId());
											// Stores the row position in the static
											// OtherWishActivity.positionClick, then starts
											// BlacklistActivity for a result with request code
											// LabelsActivity.GOTOBLACKLIST and the creator id as
											// "needRemoveUserId".
											OtherWishActivity.positionClick = position;
											ActivityUtils.switchToForResult(activity, intent, LabelsActivity.GOTOBLACKLIST);
										}
									});
						}else{
							WishHttpRequest.makePraise(adapter,activity,viewHolder.img_zan,wishes);
						}
					}
				}
			});
		// Comment tap follows the same blacklist rules as praise, except that there is no
		// already-praised shortcut and blackUser "2" shows a different toast string.
		viewHolder.img_ping.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!NotifyCenter.isLogin) {
					AppManager.getAppManager().addActivity(activity);
					ActivityUtils.switchTo(activity, LoginActivity.class);
					return;
				} else {
					if("2".equals(wishes.getBlackUser())){
						ToastHelper.shortShow(activity,activity.getString(R.string.ta_renxing_ping));
					}else if("1".equals(wishes.getBlackUser())){
						DialogHelper.showTwoChoiceDialog(activity, "", "您已将此用户拉入黑名单，请在设置-黑名单管理内将他（她）移出黑名单后才能做此操作",
								activity.getString(R.string.cancel), "去设置", null,
								new DialogListener() {
									@Override
									public void handleMessage() {
										Intent intent = new Intent(activity,BlacklistActivity.class);
										intent.putExtra("needRemoveUserId", wishes.getWishCreaterId());
										OtherWishActivity.positionClick=position;
										ActivityUtils.switchToForResult(activity, intent, LabelsActivity.GOTOBLACKLIST);
									}
								});
					}else{
						// The comments dialog's listener reads the comment text back from the
						// WishsConfig key "comments"; an empty value only shows a toast, otherwise
						// makeComment posts it for this wish.
						DialogHelper.showComments(activity, "0", "0", new DialogListener() {
							@Override
							public void handleMessage() {
								String comments = WishsConfig.getString("comments", "");
								if(StringUtils.isEmpty(comments)){
									ToastHelper.shortShow(activity, "评论内容不能为空");
								}else {
									WishHttpRequest.makeComment(adapter, activity,wishes, comments, "", "", "");
								}
							}
						});
					}
				}
			}
		});
		
		}

	}
	/**
	 * share_content and click_url are not read by the methods here; share_Third's parameter named
	 * share_content hides the field, and share_title is used as the title only for platforms other
	 * than SINA, WEIXIN_CIRCLE and QZONE.
	 */
	private String share_content = "希望你想要的自由美好，都能如愿。";
	private String click_url = "http://share.example/s/wish";
	private String share_title = "【如愿】希望你想要的自由美好，都能如愿！";
	/**
	 * Dialog flags written by the logged-in "more" listener just before showDialog; showDialog's
	 * parameters of the same names hide these fields inside it.
	 */
	boolean isAgain = false;
	boolean isOpen = false;
	boolean isHasLable = false;

	/**
	 * Builds and sends one share through ShareAction for the platform in share_MEDIA, which must
	 * be set first; the callback shows a toast on completion, error or cancel.
	 */
	public void share_Third(String share_content, String shareWishPageURL) {
		ShareAction share = new ShareAction(activity);
		share.setPlatform(share_MEDIA);
		share.setCallback(new UMShareListener() {
			
			@Override
			public void onResult(SHARE_MEDIA share_media) {
				Toast.makeText(activity, "分享完成", Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void onError(SHARE_MEDIA share_media, Throwable throwable) {
				Toast.makeText(activity, "分享错误", Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void onCancel(SHARE_MEDIA share_media) {
				Toast.makeText(activity, "分享取消", Toast.LENGTH_SHORT).show();
			}
		});
		// SINA gets the content and URL joined into one text with no target URL; WEIXIN_CIRCLE
		// gets a prefixed title plus a link; QZONE gets an empty title and prefixed text plus a
		// link; every other platform, here WEIXIN and QQ, gets share_title, the content and a
		// link.
		if(share_MEDIA == SHARE_MEDIA.SINA){
			share.withText(share_content+shareWishPageURL);
		}else if(share_MEDIA == SHARE_MEDIA.WEIXIN_CIRCLE){
			share.withTitle("我许下了一个愿望："+share_content);
			share.withText(share_content);
			share.withTargetUrl(shareWishPageURL);
		}else if (share_MEDIA == SHARE_MEDIA.QZONE){
			share.withTitle("");
			share.withText("我许下了一个愿望："+share_content);
			share.withTargetUrl(shareWishPageURL);
		}else{
			share.withTitle(share_title);
			share.withText(share_content);
			share.withTargetUrl(shareWishPageURL);
		}
		// The same share_icon drawable is attached on every platform.
		share.withMedia(new UMImage(activity, R.drawable.share_icon));
		share.share();
	}
	/**
	 * Opens the wish detail popup and passes it one listener per action; the argument order is
	 * positional, so the listeners and the isAgain, isOpen and isHasLable flags must stay in the
	 * order DialogHelper.showWishDetailPopupWindow expects.
	 */
	private void showDialog(final ViewHolder viewHolder, final int position, boolean isMine, boolean isAgain, boolean isOpen, boolean isHasLable) {
		// The wish is taken from list when the dialog opens, so each callback acts on that wish
		// even if the list changes before the user picks an action.
		final TWishes wishes = list.get(position);
		DialogHelper.showWishDetailPopupWindow(activity, isMine,
				new DialogListener() {
					@Override
					public void handleMessage() {
						// The five share callbacks differ only in the platform they set before
						// calling share_Third with the wish text and its share page URL.
						share_MEDIA = SHARE_MEDIA.WEIXIN;
						share_Third(wishes.getTextContent(), wishes.getShareWishPageURL());
					}
				}, new DialogListener() {
					@Override
					public void handleMessage() {
						share_MEDIA = SHARE_MEDIA.WEIXIN_CIRCLE;
						share_Third(wishes.getTextContent(), wishes.getShareWishPageURL());
					}
				}, new DialogListener() {
					@Override
					public void handleMessage() {
						share_MEDIA = SHARE_MEDIA.QQ;
						share_Third(wishes.getTextContent(), wishes.getShareWishPageURL());
					}
				}, new DialogListener() {
					@Override
					public void handleMessage() {
						share_MEDIA = SHARE_MEDIA.QZONE;
						share_Third(wishes.getTextContent(), wishes.getShareWishPageURL());
					}
				}, new DialogListener() {
					@Override
					public void handleMessage() {
						share_MEDIA = SHARE_MEDIA.SINA;
						share_Third(wishes.getTextContent(), wishes.getShareWishPageURL());
					}
				}, new DialogListener() {

					@Override
					public void handleMessage() {
						// Blocking needs a login; logged-in users go to wishShield with the
						// current user's id and this row's position.
						if (!NotifyCenter.isLogin) {
							Intent intent = new Intent(activity,LoginActivity.class);
							activity.startActivity(intent);
							AppManager.getAppManager().addActivity(activity);
						} else {
							wishShield(wishes.getWishId(),WishsConfig.getUser().getUserId(),position);
						}

					}
				}, new DialogListener() {

					@Override
					public void handleMessage() {
						if (!NotifyCenter.isLogin) {
							Intent intent = new Intent(activity,LoginActivity.class);
							activity.startActivity(intent);
							AppManager.getAppManager().addActivity(activity);
						} else {
							// Report opens ReportActivity with the creator id and wish id; like
							// blocking, it falls back to LoginActivity when logged out.
							Intent intent =new Intent(activity,ReportActivity.class);
							intent.putExtra("userId", wishes.getWishCreaterId());
							intent.putExtra("wishId", wishes.getWishId());
							activity.startActivity(intent);
						}
					}
				}, new DialogListener() {
					@Override
					public void handleMessage() {
						// Mark-complete is refused with a toast for state "1" or "3"; any other
						// state calls wishComplete with the row's status icon. getWishStates must
						// be non-null here.
						String state = wishes.getWishStates();
						if(state.equals("1")){
							ToastHelper.shortShow(activity, activity.getString(R.string.isbewish));
						}else if(state.equals("3")){
							ToastHelper.shortShow(activity, activity.getString(R.string.has_be_giveup));
						}else{
							WishHttpRequest.wishComplete(wishes,activity,viewHolder.img_status,null);
						}
					}
				}, new DialogListener() {
					@Override
					public void handleMessage() {
						String state = wishes.getWishStates();
						if(state.equals("1")){
							ToastHelper.shortShow(activity, activity.getString(R.string.isbewish));
						}else if(state.equals("3")){
							ToastHelper.shortShow(activity, activity.getString(R.string.has_be_giveup));
						}else{
							// Term change is refused for state "1" or "3"; otherwise a date picker
							// opens preset to a date derived from the current term.
							TimePopupWindow pwTime = new TimePopupWindow(activity, TimePopupWindow.Type.ALL);
							View view = View.inflate(activity, R.layout.pw_time, null);

							// currentDates is today formatted as yyyy-MM-dd, so substring(0, 4) is
							// the year and substring(4, 10) is "-MM-dd".
							SimpleDateFormat format=new SimpleDateFormat("yyyy-MM-dd");

							Date currentDate = new Date(System.currentTimeMillis());//获取当前时间
							String currentDates = format.format(currentDate);
							pwTime.setCyclic(true);

							pwTime.showAtLocation(view.findViewById(R.id.ll_pw_time), Gravity.BOTTOM, 0, 0,new Date());
							//当前wishDate早于currentDates时，弹出当期日期
							String term = wishes.getWishTerm();
							// Both strings are in yyyy-MM-dd form, so comparing them as text
							// orders them by date; the three special term strings are tested first
							// because this comparison means nothing for them.
							int result = term.compareTo(currentDates);
							int year;
							try {
								// Each special term presets the picker to today's month and day in
								// a later year: a current year Y becomes Y+102, Y+101 or Y+100 for
								// the three strings in order, rebuilt as year plus "-MM-dd" and
								// parsed.
								if("无期限".equals(term)){
									year = Integer.parseInt(currentDates.substring(0, 4)) + 102;
									pwTime.setTime(format.parse(year + currentDates.substring(4,10)));
								}else if("一辈子".equals(term)){
									year = Integer.parseInt(currentDates.substring(0, 4)) + 101;
									pwTime.setTime(format.parse(year + currentDates.substring(4,10)));
								}else if("一万年".equals(term)){
									year = Integer.parseInt(currentDates.substring(0, 4)) + 100;
									pwTime.setTime(format.parse(year + currentDates.substring(4,10)));
								}else if(result < 0){
									pwTime.setTime(currentDate);
								} else{
									Date termDate = format.parse(term);
									pwTime.setTime(termDate);
								}
							} catch (ParseException e) {
								e.printStackTrace();
							}
							pwTime.setOnTimeSelectListener(new TimePopupWindow.OnTimeSelectListener() {
								@Override
								public void onTimeSelect(Date date) {
									// A picked date whose text contains WheelTime.getEND_YEAR(),
									// END_YEAR+1 or END_YEAR+2 is sent as the matching special
									// term string instead of a date; any other pick goes on to the
									// date checks below.
									if(AddWishActivity.getTime(date).contains(WheelTime.getEND_YEAR()+"")){
										WishHttpRequest.wishDelay(wishes,"一万年",activity);
									}else if(AddWishActivity.getTime(date).contains(WheelTime.getEND_YEAR()+1+"")){
										WishHttpRequest.wishDelay(wishes,"一辈子",activity);
									}else if(AddWishActivity.getTime(date).contains(WheelTime.getEND_YEAR()+2+"")){
										WishHttpRequest.wishDelay(wishes,"无期限",activity);
									}else{
										final String time = AddWishActivity.getTime(date).toString();
										String term = wishes.getWishTerm();
										SimpleDateFormat format=new SimpleDateFormat("yyyy-MM-dd");
										Date currentDate = new Date(System.currentTimeMillis());//获取当前时间
										// Today's date parsed back gives midnight, which compares
										// before the current instant, so a pick equal to
										// currentDates is accepted here directly; currentDates is
										// the value computed when the dialog opened.
										if(time.equals(currentDates)){
											WishHttpRequest.wishDelay(wishes, AddWishActivity.getTime(date),activity);
										}else{
											// For either kind of current term, a later pick is
											// sent through wishDelay and an earlier one only shows
											// a toast.
											if(term.equals("无期限")||term.equals("一辈子")||term.equals("一万年")){
												Date pickedDate = null;
												try {
													pickedDate = format.parse(time);
													int result = pickedDate.compareTo(currentDate);
													if(result>=0){
														WishHttpRequest.wishDelay(wishes, AddWishActivity.getTime(date),activity);
													}else{
														ToastHelper.shortShow(activity, "请选择今天之后的日期");
													}
												} catch (ParseException e) {
													e.printStackTrace();
												}
											}else{
												Date pickedDate = null;
												Date termDate = null;
												try {
													pickedDate = format.parse(time);
													termDate = format.parse(term);
													int result = pickedDate.compareTo(currentDate);
													if(result>=0){
														WishHttpRequest.wishDelay(wishes, AddWishActivity.getTime(date),activity);
													}else{
														ToastHelper.shortShow(activity, "请选择今天之后的日期");
													}
												} catch (ParseException e) {
													e.printStackTrace();
												}
											}

										}


									}
								}
							});

						}
					}
				}, isAgain, new DialogListener() {
					// Give-up action: state "1" is refused with a toast, state "3" restarts the
					// wish through wishOnceAgain, and any other state gives it up through
					// wishGiveup; the isAgain flag passed just before lets the dialog tell the two
					// cases apart.
					@Override
					public void handleMessage() {
						String state = wishes.getWishStates();
						if(state.equals("1")){
							ToastHelper.shortShow(activity, activity.getString(R.string.isbewish));
						}else if(state.equals("3")){
							WishHttpRequest.wishOnceAgain(wishes, activity,viewHolder.img_status,null);
						}else{
							WishHttpRequest.wishGiveup(wishes, activity,viewHolder.img_status,null);
						}
					}
				}, isOpen, new DialogListener() {

					@Override
					public void handleMessage() {
						// Passes the isOpen value the dialog was opened with, taken from the
						// wish's canView being "1", to makeCanView.
						WishHttpRequest.makeCanView(isOpen,wishes,activity);
					}
				},isHasLable,new DialogListener() {
					
					@Override
					public void handleMessage() {
						// Opens TagLibraryActivity in "find" mode with the wish's current label id
						// and wish id so its label can be changed.
						Intent intent=new Intent(activity, TagLibraryActivity.class);
						intent.putExtra("type", "find");
						intent.putExtra("oldLabelId", wishes.getLabelId());
						intent.putExtra("wishId", wishes.getWishId());
						activity.startActivity(intent);
						
					}
				});
	}
	/**
	 *屏蔽
	 * @param wishId
	 * @param loginUserId
	 */
	public void wishShield(String wishId,String loginUserId,final int position){
		// Sends the block request for one wish. Only a response with code "0" removes the wish that
		// was at this position when the request was sent and refreshes the list. Any other code
		// only shows the server's message, and a null response does nothing.
		final TWishes shielded = list.get(position);
		// Posts loginUserId and wishId to the wish shield URL through HttpClient.postUpload; the
		// response arrives in the listener below.
		String url = URL.Wish.wishShield;
		RequestParams params = new RequestParams();
		params.put("loginUserId", loginUserId);
		params.put("wishId", wishId);
		HttpClient.postUpload(url, params, activity,new HttpListener<ResponseResult>() {

			@Override
			public void handMessage(ResponseResult obj) {
				if (null != obj) {
					if ("0".equals(obj.getCode())) {
						ToastHelper.shortShow(activity, obj.getMsg());
						// remove(Object) drops the first entry equal to shielded, not whatever
						// sits at position now.
						list.remove(shielded);
						notifyDataSetChanged();
					} else {
						ToastHelper.shortShow(activity, obj.getMsg());
					}
				}
			}
		});
	}
	/**
	 * 更新对应愿望条目的显示
	 * @param itemIndex
	 * @param wishes
	 */
	public void updateView(int itemIndex, TWishes wishes){

		// Maps the list index to a child of the list view: with first visible position 5 and
		// itemIndex 7, child 2 is used; a negative difference means the row is scrolled above the
		// screen and nothing is done.
		int visiblePosition = activity.listview_label.getFirstVisiblePosition();
		if(itemIndex - visiblePosition >= 0){
			View convertView = activity.listview_label.getChildAt(itemIndex - visiblePosition);
			// 条目不在可见范围内时没有对应的视图
			if(convertView == null){
				return;
			}
			ViewHolder viewHolder = (ViewHolder) convertView.getTag();
			// The holder from the tag already has these views; they are looked up again and then
			// initData rebinds the row with the given wishes, which updates only the visible row,
			// not the entry in list.
			viewHolder.tv_wishContent = (TextViewFixTouchConsume) convertView.findViewById(R.id.tv_wishContent);
			viewHolder.tv_time_last = (TextView) convertView.findViewById(R.id.tv_time_last);
			viewHolder.tv_count_ping = (TextView) convertView.findViewById(R.id.tv_count_ping);
			viewHolder.tv_count_zan = (TextView) convertView.findViewById(R.id.tv_count_zan);
			viewHolder.img_one = (RatioImageView) convertView.findViewById(R.id.img_one);
			viewHolder.img_two = (RatioImageView) convertView.findViewById(R.id.img_two);
			viewHolder.img_third = (RatioImageView) convertView.findViewById(R.id.img_third);
			viewHolder.img_four = (RatioImageView) convertView.findViewById(R.id.img_four);
			viewHolder.img_five = (RatioImageView) convertView.findViewById(R.id.img_five);
			viewHolder.img_six = (RatioImageView) convertView.findViewById(R.id.img_six);
			viewHolder.img_seven = (RatioImageView) convertView.findViewById(R.id.img_seven);
			viewHolder.img_eight = (RatioImageView) convertView.findViewById(R.id.img_eight);
			viewHolder.img_nine = (RatioImageView) convertView.findViewById(R.id.img_nine);
			viewHolder.img_status = (ImageView) convertView.findViewById(R.id.img_status);
			viewHolder.img_zan = (ImageView) convertView.findViewById(R.id.img_zan);
			viewHolder.img_ping = (ImageView) convertView.findViewById(R.id.img_ping);
			viewHolder.ll_imagesize3=(LinearLayout)convertView.findViewById(R.id.ll_imagesize3);
			viewHolder.ll_imagesize6=(LinearLayout)convertView.findViewById(R.id.ll_imagesize6);
			viewHolder.ll_imagesize9=(LinearLayout)convertView.findViewById(R.id.ll_imagesize9);
			viewHolder.include_images = convertView.findViewById(R.id.include_images);
			initData(viewHolder,itemIndex,wishes);


		}

	}
	/**
	 * Per-row cache of child views, created once in getView and stored as the row view's tag so
	 * recycled rows skip the findViewById lookups.
	 */
	class ViewHolder {
		private ImageView img_find_more;
		private TextView tv_user_nickName;
		private RoundImageView img_user_header;
		private TextViewFixTouchConsume tv_wishContent;
		private TextView tv_time_last;
		private TextView tv_count_ping;
		private TextView tv_count_zan;
		private RatioImageView img_one;
		private RatioImageView img_two;
		private RatioImageView img_third;
		private RatioImageView img_four;
		private RatioImageView img_five;
		private RatioImageView img_six;
		private RatioImageView img_seven;
		private RatioImageView img_eight;
		private RatioImageView img_nine;
		private ImageView img_status;
		private ImageView img_zan;
		private ImageView img_ping;
		private TextView tv_time;
		private LinearLayout ll_imagesize3;
		private LinearLayout ll_imagesize6;
		private LinearLayout ll_imagesize9;
		private View include_images;
		/**
		 * These six fields are never assigned in this adapter.
		 */
		private TextView hot_wish;
		private TextView newest_wish;
		private TextView random_show;
		private TextView firends_dy;
		private TextView tv_month;
		private TextView tv_day;
	}
}
