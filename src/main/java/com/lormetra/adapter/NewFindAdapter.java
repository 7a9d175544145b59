/*
 * Binds a list of TWishes to a ListView that uses three row layouts: an empty-page hint, a wish
 * card and a random-list layout, picked per item by getItemViewType. getView inflates each row and
 * caches its views in a ViewHolder, then initData fills a wish card and attaches handlers for the
 * avatar, praise, comment and more-actions buttons. The more-actions popup is built in showDialog
 * and leads to sharing through share_Third, to shielding through wishShield, and to the complete,
 * delay, give-up, visibility and label actions. The owner sets the public fields type and
 * hasFocusMembers, which are read each time a row is bound, and share_MEDIA is written just before
 * each call to share_Third.
 */
package com.lormetra.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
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
import com.lormetra.controller.base.BaseActivity;
import com.lormetra.controller.dialog.DialogHelper;
import com.lormetra.controller.dialog.DialogListener;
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

public class NewFindAdapter extends BaseAdapter {
	/**
	 * The constructor stores the caller's list without copying it. wishShield removes entries from
	 * this same list, and getCount, getItem and getView read it on every call.
	 */
	public List<TWishes> tWishes;
	Context context ;
	/**
	 * This self-reference lets the anonymous click handlers pass the adapter to WishHttpRequest,
	 * since a plain this inside them would mean the listener.
	 */
	NewFindAdapter adapter;
	/**
	 * isMine, isAgain, isOpen and isHasLable are overwritten by the logged-in more-button handler
	 * just before it calls showDialog. showDialog itself uses its own parameters, not these
	 * fields.
	 */
	private boolean isMine=true;
	boolean isAgain=false,isOpen=false,isHasLable=false;
	private String share_content = "希望你想要的自由美好，都能如愿。";
	private String click_url = "http://share.example/shareAppPage";
	/**
	 * share_Third uses this title for every platform other than SINA, WEIXIN_CIRCLE and QZONE.
	 */
	private String share_title = "【如愿】希望你想要的自由美好，都能如愿！";
	private String image_url;
	/**
	 * Picks the empty-page hint: "1" gives firends_null, "0" gives firends_dy_null and "3", the
	 * default, gives find_null.
	 */
	public String hasFocusMembers="3";
	public WheelTime wheelTime;
    /**
     * 分享平台
     */
    private SHARE_MEDIA share_MEDIA;
    /**
     * Display mode set by the owner. "2" switches wish cards to the dynamic layout and, for a
     * logged-out user, picks the firends_dy_null hint. initData calls type.equals, so this must be
     * non-null before any wish row is bound. getView's local type variable shadows it, which is
     * why getView reads this.type.
     */
    public String type;
	
	/**
	 * The context is later cast to BaseActivity on the share, comment and shield paths, so it must
	 * be one for those paths to work.
	 */
	public NewFindAdapter(List<TWishes> tWishes, Context  context){
		this.tWishes=tWishes;
		this.context=context;
		this.adapter=this;
	}
	
	@Override
	public int getCount() {
		return tWishes.size();
	}

	@Override
	public Object getItem(int position) {
		return tWishes.get(position);
	}

	@Override
	public int getViewTypeCount() {
		return 3;
	}

	//设置哪一个Item显示哪一个布局
	@Override
	public int getItemViewType(int position) {
		TWishes wish = (TWishes) getItem(position);
		// isRandomLast "1" is checked first and gives 3, the random layout. Otherwise an empty
		// wishId marks a placeholder row (1) and any other item is a wish card (2). For example,
		// isRandomLast "2" with an empty wishId gives 1, and getView then shows the single-random
		// empty panel.
		return "1".equals(wish.getIsRandomLast())?3:StringUtils.isEmpty(wish.getWishId())?1:2;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Holds cached view lookups for one row. Only the fields of the row's own layout are filled,
	 * so an empty-page holder has just rl_null, rl_one_null and tv_find_null, and a random-layout
	 * holder has none.
	 */
	class ViewHolder {
		//空页面
		private RelativeLayout rl_null,rl_one_null;//首页空页面啊,随机空页面
		private TextView tv_find_null;//空页面提示
		//正常页面
		private View include_images;//图片组件
		private TextViewFixTouchConsume tv_wishContent;//许愿内容
		private TextView tv_time_last,// 分享时间
				tv_count_ping,//评论次数
				tv_count_zan,//赞的次数
				tv_time,//动态时间
				tv_user_nickName,//用户名
				tv_day, tv_month;//日，月
		private RatioImageView img_one,img_two,img_third,img_four,img_five,img_six,img_seven,img_eight,img_nine;//9张图
		private ImageView img_zan,img_ping,img_find_more,img_status;
		
		private RoundImageView img_user_header;
		private LinearLayout ll_imagesize3,ll_imagesize6,ll_imagesize9;
		//随机页面
		private TextView random_show;
		private TextView firends_dy;
		private TextView hot_wish;
		private TextView newest_wish;
		
	}

	
	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		final ViewHolder viewHolder;
		final TWishes wishes = tWishes.get(position);
		final int type = getItemViewType(position);  /*根据位置获取不同值*/
		// Inflation and lookups run only for a new view. A recycled view brings its holder back
		// through its tag.
		if (view == null) {
			viewHolder = new ViewHolder();
			switch (type) {
			case 1:
				view = View.inflate(context, R.layout.empty_find, null);
				viewHolder.rl_null = (RelativeLayout) view.findViewById(R.id.rl_null);
				viewHolder.tv_find_null = (TextView) view.findViewById(R.id.tv_find_null);
				viewHolder.rl_one_null = (RelativeLayout) view.findViewById(R.id.rl_one_null);
				break;
			case 2:
				view = View.inflate(context, R.layout.find_listitem, null);
				viewHolder.tv_wishContent = (TextViewFixTouchConsume) view.findViewById(R.id.tv_wishContent);
				viewHolder.tv_time_last = (TextView) view.findViewById(R.id.tv_time_last);
				viewHolder.tv_count_ping = (TextView) view.findViewById(R.id.tv_count_ping);
				viewHolder.tv_count_zan = (TextView) view.findViewById(R.id.tv_count_zan);
				viewHolder.img_one = (RatioImageView) view.findViewById(R.id.img_one);
				viewHolder.img_two = (RatioImageView) view.findViewById(R.id.img_two);
				viewHolder.img_third = (RatioImageView) view.findViewById(R.id.img_third);
				viewHolder.img_four = (RatioImageView) view.findViewById(R.id.img_four);
				viewHolder.img_five = (RatioImageView) view.findViewById(R.id.img_five);
				viewHolder.img_six = (RatioImageView) view.findViewById(R.id.img_six);
				viewHolder.img_seven = (RatioImageView) view.findViewById(R.id.img_seven);
				viewHolder.img_eight = (RatioImageView) view.findViewById(R.id.img_eight);
				viewHolder.img_nine = (RatioImageView) view.findViewById(R.id.img_nine);
				viewHolder.img_status = (ImageView) view.findViewById(R.id.img_status);
				viewHolder.img_zan = (ImageView) view.findViewById(R.id.img_zan);
				viewHolder.img_ping = (ImageView) view.findViewById(R.id.img_ping);
				viewHolder.ll_imagesize3 = (LinearLayout) view.findViewById(R.id.ll_imagesize3);
				viewHolder.ll_imagesize6 = (LinearLayout) view.findViewById(R.id.ll_imagesize6);
				viewHolder.ll_imagesize9 = (LinearLayout) view.findViewById(R.id.ll_imagesize9);
				viewHolder.include_images=view.findViewById(R.id.include_images);
				viewHolder.img_user_header = (RoundImageView) view.findViewById(R.id.img_user_header);
				viewHolder.tv_user_nickName = (TextView) view.findViewById(R.id.tv_user_nickName);
				viewHolder.img_find_more = (ImageView) view.findViewById(R.id.img_find_more);
				viewHolder.tv_time = (TextView) view.findViewById(R.id.tv_time);
				break;
			case 3:
				view = View.inflate(context, R.layout.fragment_random_list, null);
				break;
			}
			// The holder is stored even for type 3, whose fields all stay null, so the else branch
			// can always cast the tag.
			view.setTag(viewHolder);
		}
		else {
			viewHolder = (ViewHolder) view.getTag();
		}
		
		// A recycled wish card may still show another wish's status, avatar, images and time, so
		// these are reset before initData fills in the current item.
		if(type==2){
			viewHolder.img_status.setVisibility(View.GONE);
			viewHolder.img_user_header.setImageResource(R.drawable.defult);
			viewHolder.include_images.setVisibility(View.GONE);
			viewHolder.tv_time.setVisibility(View.GONE);
			initData(viewHolder, position,tWishes.get(position));
		}else {
			// The random layout has no per-item data to bind.
			if(type==3){
				
			}else{
				// Both empty panels are hidden first so that a recycled view shows only the one
				// chosen below. isRandomLast "2" shows the single-random panel; otherwise the main
				// panel is shown with a hint.
				viewHolder.rl_null.setVisibility(View.GONE);
				viewHolder.rl_one_null.setVisibility(View.GONE);
				if("2".equals(tWishes.get(position).getIsRandomLast())){
					viewHolder.rl_one_null.setVisibility(View.VISIBLE);
				}else{
					viewHolder.rl_null.setVisibility(View.VISIBLE);
					// A logged-out user in mode "2" always gets the firends_dy_null hint.
					// Otherwise hasFocusMembers picks the text, and a value other than "0", "1" or
					// "3" leaves whatever text the view already had.
					if(!NotifyCenter.isLogin&&"2".equals(this.type)){
						viewHolder.tv_find_null.setText(R.string.firends_dy_null);
					}else{
						if(hasFocusMembers.equals("1"))viewHolder.tv_find_null.setText(R.string.firends_null);
						else if(hasFocusMembers.equals("0"))viewHolder.tv_find_null.setText(R.string.firends_dy_null);
						else if(hasFocusMembers.equals("3"))viewHolder.tv_find_null.setText(R.string.find_null);
					}
				}
			}
		}
		return view;
	}
	
	/**
	 * 列表单个刷新view
	 * @param itemIndex
	 * @param wishes
	 * @param listview_find
	 */
	public void updateView(int itemIndex, TWishes wishes,ListView listview_find ) {
		// 得到第一个可显示控件的位置
		int visiblePosition = listview_find.getFirstVisiblePosition();
		// 只有当要更新的view在可见的位置时才更新
		if( (itemIndex - visiblePosition) >= 0) {
			// 得到要更新的item的view
			View view = listview_find.getChildAt(itemIndex - visiblePosition);
			// itemIndex is a list position that counts header views. The child index is its offset
			// from the first visible row: with first visible 5 and itemIndex 7 the child is 2. An
			// offset past the last visible child makes getChildAt return null and the method
			// stops, leaving off-screen rows for getView to bind later.
			if (view == null) {
				return;
			}
			// The tag must be a wish-card holder. The lookups below refresh its fields from this
			// child view, then initData binds the given wishes object instead of reading tWishes.
			// The data index drops the headers, so itemIndex 7 with one header becomes 6, and
			// showDialog and wishShield later use that index on tWishes.
			final ViewHolder viewHolder = (ViewHolder)view.getTag();
			
			viewHolder.tv_wishContent = (TextViewFixTouchConsume) view.findViewById(R.id.tv_wishContent);
			viewHolder.tv_time_last = (TextView) view.findViewById(R.id.tv_time_last);
			viewHolder.tv_count_ping = (TextView) view.findViewById(R.id.tv_count_ping);
			viewHolder.tv_count_zan = (TextView) view.findViewById(R.id.tv_count_zan);
			viewHolder.img_one = (RatioImageView) view.findViewById(R.id.img_one);
			viewHolder.img_two = (RatioImageView) view.findViewById(R.id.img_two);
			viewHolder.img_third = (RatioImageView) view.findViewById(R.id.img_third);
			viewHolder.img_four = (RatioImageView) view.findViewById(R.id.img_four);
			viewHolder.img_five = (RatioImageView) view.findViewById(R.id.img_five);
			viewHolder.img_six = (RatioImageView) view.findViewById(R.id.img_six);
			viewHolder.img_seven = (RatioImageView) view.findViewById(R.id.img_seven);
			viewHolder.img_eight = (RatioImageView) view.findViewById(R.id.img_eight);
			viewHolder.img_nine = (RatioImageView) view.findViewById(R.id.img_nine);
			viewHolder.img_status = (ImageView) view.findViewById(R.id.img_status);
			viewHolder.img_zan = (ImageView) view.findViewById(R.id.img_zan);
			viewHolder.img_ping = (ImageView) view.findViewById(R.id.img_ping);
			viewHolder.ll_imagesize3 = (LinearLayout) view.findViewById(R.id.ll_imagesize3);
			viewHolder.ll_imagesize6 = (LinearLayout) view.findViewById(R.id.ll_imagesize6);
			viewHolder.ll_imagesize9 = (LinearLayout) view.findViewById(R.id.ll_imagesize9);
			viewHolder.include_images = view.findViewById(R.id.include_images);
			//设置数据（itemIndex 是列表位置，数据下标要减去列表头）
			initData(viewHolder, itemIndex - listview_find.getHeaderViewsCount(), wishes);
		}
	}
		
	/**
	 * 初始化数据
	 * @param viewHolder
	 * @param position
	 * @param wishes
	 */
	public void initData(final ViewHolder viewHolder, final int position,final TWishes wishes) {
		// With a label, the text becomes "#label#content" and gets a link movement method so the
		// view handles touches on its spans. Without a label only the plain content is set, and
		// the movement method is left as it was.
		if (StringUtils.isEmpty(wishes.getLabelText())) {
			viewHolder.tv_wishContent.setText(wishes.getTextContent());
		}else{
			// The label is wrapped as "#label#" in front of the content. The same string is handed
			// to StringUtils.setLabelText along with the label and creator ids.
			viewHolder.tv_wishContent.setText("#" + wishes.getLabelText() + "#" + wishes.getTextContent());
			StringUtils.setLabelText("#" + wishes.getLabelText() + "#" + wishes.getTextContent(), viewHolder.tv_wishContent, context,wishes.getLabelText(),wishes.getLabelId(),wishes.getWishCreaterId(),"1");
			viewHolder.tv_wishContent.setMovementMethod(TextViewFixTouchConsume.LocalLinkMovementMethod.getInstance());
		}
		// Mode "2" shows a dynamic feed. Counters, the more button and the status icon are hidden,
		// the dynamic description plus a colon replaces the time label, the time moves to tv_time,
		// and the content gets a 150-pixel left padding. Each visibility is set in both branches
		// because recycled rows can switch between modes.
		if(type.equals("2")){
			viewHolder.img_ping.setVisibility(View.GONE);
			viewHolder.tv_count_ping.setVisibility(View.GONE);
			viewHolder.img_zan.setVisibility(View.GONE);
			viewHolder.tv_count_zan.setVisibility(View.GONE);
			viewHolder.img_find_more.setVisibility(View.GONE);
			viewHolder.img_status.setVisibility(View.GONE);
			viewHolder.tv_time_last.setText(wishes.getWishDynamicDescription()+":");
			viewHolder.tv_time.setVisibility(View.VISIBLE);
			viewHolder.tv_time.setText(DateUtils.setWishTime(wishes.getCreateDate()));
			viewHolder.tv_time_last.setTextColor(context.getResources().getColor(R.color.color_333333));
			viewHolder.tv_time_last.setTextSize(context.getResources().getDimensionPixelSize(R.dimen.sp_5));
			viewHolder.tv_wishContent.setPadding(150, 0, 0, 0);
		}else{
			viewHolder.img_ping.setVisibility(View.VISIBLE);
			viewHolder.tv_count_ping.setVisibility(View.VISIBLE);
			viewHolder.img_zan.setVisibility(View.VISIBLE);
			viewHolder.tv_count_zan.setVisibility(View.VISIBLE);
			viewHolder.img_find_more.setVisibility(View.VISIBLE);
			viewHolder.tv_count_ping.setText(wishes.getCommentCount());
			viewHolder.tv_count_zan.setText(wishes.getPraiseCount());
			viewHolder.tv_time_last.setText(DateUtils.setWishTime(wishes.getCreateDate()));
			viewHolder.tv_time.setVisibility(View.GONE);
			viewHolder.tv_time_last.setTextColor(context.getResources().getColor(R.color.color_B7B7B7));
			viewHolder.tv_time_last.setTextSize(context.getResources().getDimension(R.dimen.sp_5));
			viewHolder.tv_wishContent.setPadding(10, 0, 0, 0);
			// Only states "1" and "3" get an icon here. For any other state img_status keeps its
			// current visibility, which getView sets to GONE before calling this method.
			if("1".equals(wishes.getWishStates())){
				viewHolder.img_status.setVisibility(View.VISIBLE);
				viewHolder.img_status.setImageResource(R.drawable.bewish);
			}else if("3".equals(wishes.getWishStates())){
				viewHolder.img_status.setVisibility(View.VISIBLE);
				viewHolder.img_status.setImageResource(R.drawable.giveuo);
			}
		}

		// Selection follows isMakePraise on every bind, so a selection left by a recycled row is
		// cleared.
		if ("1".equals(wishes.getIsMakePraise())) {
			viewHolder.img_zan.setSelected(true);
		} else {
			viewHolder.img_zan.setSelected(false);
		}
		String avatar_path = wishes.getWishCreaterAvatar(); 
		// Only avatar paths containing "jpg" are loaded from the network. Anything else, including
		// null or empty, shows the head_non placeholder.
		if(!StringUtils.isEmpty(avatar_path)&&avatar_path.contains("jpg")){
			ImageLoaderHelper.displayNetHeaderImage(viewHolder.img_user_header,avatar_path);
		}else{
			viewHolder.img_user_header.setImageResource(R.drawable.head_non);
		}
		viewHolder.tv_user_nickName.setText(wishes.getWishCreaterName());
		ArrayList<String> imgUrl = wishes.getImageUrl();
		UIHelper.showImages(context, viewHolder.include_images, viewHolder.ll_imagesize3,
				viewHolder.ll_imagesize6, viewHolder.ll_imagesize9,
				viewHolder.img_one, viewHolder.img_two, viewHolder.img_third,
				viewHolder.img_four, viewHolder.img_five, viewHolder.img_six,
				viewHolder.img_seven, viewHolder.img_eight,
				viewHolder.img_nine, imgUrl);
		// Listeners are attached on every bind so that a recycled row never keeps handlers that
		// capture another wish.
		viewHolder.img_user_header.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(context, "Fx_11");
				Intent intent = new Intent(context,OtherWishActivity.class);
				intent.putExtra("otherUserId", wishes.getWishCreaterId());
				context.startActivity(intent);
			}
		});
		// Logged out: the more popup opens with every flag false, and praise and comment both go
		// to the login screen. The early return keeps the logged-in handlers below from being
		// attached.
		if(!NotifyCenter.isLogin){
			viewHolder.img_find_more.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					MobclickAgent.onEvent(context, "Fx_07");
					showDialog(viewHolder,position,false,false,false,false);
				}
			});
			viewHolder.img_zan.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					Intent intent = new Intent(context,LoginActivity.class);
					context.startActivity(intent);
				}
			});
			viewHolder.img_ping.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					MobclickAgent.onEvent(context, "Fx_13");
					Intent intent = new Intent(context,LoginActivity.class);
					context.startActivity(intent);
				}
			});
			return;
		}
		viewHolder.img_find_more.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(context, "Fx_07");
				// The flags are computed at click time from the wish, so they reflect its state
				// when tapped rather than when bound. Ownership compares the creator id with the
				// logged-in user's id, state "3" sets isAgain, canView "1" sets isOpen, and a
				// non-empty label sets isHasLable.
				if (wishes.getWishCreaterId().equals(WishsConfig.getUser().getUserId())) {
					isMine = true;
				} else {
					isMine = false;
				}
				
				if ("3".equals(wishes.getWishStates())) {
					isAgain = true;
				} else {
					isAgain = false;
				}
				if ("1".equals(wishes.getCanView())) {
					isOpen = true;
				} else {
					isOpen = false;
				}

				if (!StringUtils.isEmpty(wishes.getLabelText())) { // 是否有标签
					isHasLable = true;
				} else {
					isHasLable = false;
				}

				showDialog(viewHolder,position,isMine,isAgain,isOpen,isHasLable);
			}
		});
		
		viewHolder.img_zan.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// An already-praised wish goes straight to makePraise. Only a new praise is
				// checked against blackUser, which shows a different toast for "2" and for "1".
				if ("1".equals(wishes.getIsMakePraise())) {
					WishHttpRequest.makePraise(adapter,context,viewHolder.img_zan, wishes);
				} else {
					if("2".equals(wishes.getBlackUser())){
						ToastHelper.shortShow(context,context.getString(R.string.ta_renxing));
					}else if("1".equals(wishes.getBlackUser())){
						ToastHelper.shortShow(context,context.getString(R.string.wo_renxing));
					}else {
						WishHttpRequest.makePraise(adapter,context,viewHolder.img_zan, wishes);
					}
				}
			}
		});
		
		viewHolder.img_ping.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(context, "Fx_13");
				if("2".equals(wishes.getBlackUser())){
					ToastHelper.shortShow(context,context.getString(R.string.ta_renxing_ping));
				}else if("1".equals(wishes.getBlackUser())){
					ToastHelper.shortShow(context,context.getString(R.string.wo_renxing));
				}else {
					// The comment text is not passed to the callback. It is read back from the
					// "comments" key in WishsConfig, and an empty value is refused with a toast
					// before makeComment is ever called.
					DialogHelper.showComments((BaseActivity) context,"0","0",new DialogListener() {
						@Override
						public void handleMessage() {
						String comments=WishsConfig.getString("comments", "");
						if(StringUtils.isEmpty(comments)){
							ToastHelper.shortShow(context, "评论内容不能为空");
						}else{
							WishHttpRequest.makeComment(adapter,context,wishes,
									comments,"","","");
						}
						}
					});
				}
			}
		});
	}
	
	/**
	 * 分享设置
	 * 
	 * @param share_content 内容
	 * @param shareWishPageURL 点击后跳转链接
	 */
	public void share_Third(String share_content,String shareWishPageURL) {
		// Reads the share_MEDIA field, so callers must set it first, as every share listener in
		// showDialog does. The parameter share_content shadows the field of the same name.
		ShareAction share = new ShareAction((BaseActivity)context);
		share.setPlatform(share_MEDIA);
		share.setCallback(new UMShareListener() {
			@Override
			public void onResult(SHARE_MEDIA share_media) {
				// 分享成功
				Toast.makeText(context, "分享完成", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onError(SHARE_MEDIA share_media, Throwable throwable) {
				// 分享错误
				Toast.makeText(context, "分享错误", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onCancel(SHARE_MEDIA share_media) {
				// 分享取消
				Toast.makeText(context, "分享取消", Toast.LENGTH_SHORT).show();
			}
		});
		// The platform decides the content. SINA puts the content and link together in the text
		// with no target URL. WEIXIN_CIRCLE prefixes the title. QZONE uses an empty title and
		// prefixes the text. All others, which from showDialog means WEIXIN and QQ, use
		// share_title. Every share carries the share_icon drawable as its image.
		if (share_MEDIA == SHARE_MEDIA.SINA) {
			share.withText(share_content + shareWishPageURL);
		}else if(share_MEDIA == SHARE_MEDIA.WEIXIN_CIRCLE) {
			share.withTitle("我许下了一个愿望："+ share_content);
			share.withText(share_content);
			share.withTargetUrl(shareWishPageURL);
		}else if(share_MEDIA == SHARE_MEDIA.QZONE){
			share.withTitle("");
			share.withText("我许下了一个愿望："+ share_content);
			share.withTargetUrl(shareWishPageURL);
		}else {
			share.withTitle(share_title);
			share.withText(share_content);
			share.withTargetUrl(shareWishPageURL);
		}
		share.withMedia(new UMImage(context, R.drawable.share_icon));
		share.share();

	}
	
	/**
	 * 弹框
	 * 
	 */
	private void showDialog(final ViewHolder viewHolder,final int position,boolean isMine,boolean isAgain,boolean isOpen,boolean isHasLable){
		// The wish is read from tWishes by position when the popup opens, and every listener below
		// captures that object. DialogHelper takes the arguments by position: five share targets,
		// then shield, report, complete, delay, give-up or again, visibility and label. isAgain,
		// isOpen and isHasLable each come just before their listener, so reordering the arguments
		// rewires the buttons.
		final TWishes wishes = tWishes.get(position);
		DialogHelper.showWishDetailPopupWindow(context, isMine,
				new DialogListener() {
					@Override
					public void handleMessage() {
						// Each share button sets share_MEDIA before calling share_Third, which
						// reads it.
						share_MEDIA = SHARE_MEDIA.WEIXIN;
						share_Third(wishes.getTextContent(),wishes.getShareWishPageURL());
					}
				}, new DialogListener() {
					@Override
					public void handleMessage() {
						share_MEDIA = SHARE_MEDIA.WEIXIN_CIRCLE;
						share_Third(wishes.getTextContent(),wishes.getShareWishPageURL());
					}
				}, new DialogListener() {
					@Override
					public void handleMessage() {
						share_MEDIA = SHARE_MEDIA.QQ;
						share_Third(wishes.getTextContent(),wishes.getShareWishPageURL());
					}
				}, new DialogListener() {
					@Override
					public void handleMessage() {
						share_MEDIA = SHARE_MEDIA.QZONE;
						share_Third(wishes.getTextContent(),wishes.getShareWishPageURL());
					}
				}, new DialogListener() {
					@Override
					public void handleMessage() {
						share_MEDIA = SHARE_MEDIA.SINA;
						share_Third(wishes.getTextContent(),wishes.getShareWishPageURL());
					}
				}, new DialogListener() { // 屏蔽
					@Override
					public void handleMessage() {
						MobclickAgent.onEvent(context, "Fx_08");
						// Shield and report check login again at click time, because the popup can
						// also be opened while logged out with all flags false.
						if (!NotifyCenter.isLogin) {
							Intent intent = new Intent(context,LoginActivity.class);
							context.startActivity(intent);
						}else{
							// The shield callback removes the wish at this position when the request
							// is sent, once the server accepts it.
							wishShield(wishes.getWishId(),WishsConfig.getUser().getUserId(),position);
						}
					}
				},new DialogListener() { // 举报
					@Override
					public void handleMessage() {
						MobclickAgent.onEvent(context, "Fx_09");
						if (!NotifyCenter.isLogin) {
							Intent intent = new Intent(context,LoginActivity.class);
							context.startActivity(intent);
						}else{
							Intent intent = new Intent(context, ReportActivity.class);
							intent.putExtra("userId", wishes.getWishCreaterId());
							intent.putExtra("wishId", wishes.getWishId());
							context.startActivity(intent);
						}
					}
				}, new DialogListener() {
					@Override
					public void handleMessage() {
						// States "1" and "3" refuse completion, each with its own toast. Any other
						// state sends wishComplete, passing the row's img_status along.
						String state = wishes.getWishStates();
						if (state.equals("1")) {
							ToastHelper.shortShow(context,context.getString(R.string.isbewish));
						} else if (state.equals("3")) {
							ToastHelper.shortShow(context,context.getString(R.string.has_be_giveup));
						} else {
							WishHttpRequest.wishComplete(wishes,context,viewHolder.img_status,null);
						}
					}
				}, new DialogListener() {
					@Override
					public void handleMessage() {
						
						String state = wishes.getWishStates();
						if (state.equals("1")) {
							ToastHelper.shortShow(context,context.getString(R.string.isbewish));
						} else if (state.equals("3")) {
							ToastHelper.shortShow(context,context.getString(R.string.has_be_giveup));
						} else {
							// The picker is shown at the bottom with new Date() and is then preset
							// below.
							TimePopupWindow pwTime = new TimePopupWindow(context, TimePopupWindow.Type.ALL);
							View view = View.inflate(context, R.layout.pw_time, null);
							//获取当前的时间nowTime 
							SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
							Date currentDate = new Date(System.currentTimeMillis());
							String currentDates = format.format(currentDate);

							String term = wishes.getWishTerm();
							pwTime.setCyclic(true);
							pwTime.showAtLocation(view.findViewById(R.id.ll_pw_time),
									Gravity.BOTTOM, 0, 0, new Date());
							
							// The term is compared as text with today's "yyyy-MM-dd" string. For
							// two strings in that format, text order equals date order, so result
							// < 0 means the term has passed. result is used only for real dates,
							// not for the three named terms.
							int result = term.compareTo(currentDates);
							try {
								// The three named terms preset the picker to a year past today
								// while keeping today's month and day: "无期限" adds 102, "一辈子" adds
								// 101 and "一万年" adds 100, so year Y becomes Y+102 for the first.
								// onTimeSelect separately maps END_YEAR, END_YEAR+1 and END_YEAR+2
								// back to these terms.
								if("无期限".equals(term)){
									int year = Integer.parseInt(
											currentDates.substring(0, 4)) + 102;  
									pwTime.setTime(format.parse("" + year + currentDates.substring(4, 10)));
								}else if("一辈子".equals(term)){
									int year = Integer.parseInt(
											currentDates.substring(0, 4)) + 101;  
									pwTime.setTime(format.parse("" + year + currentDates.substring(4, 10)));
								}else if("一万年".equals(term)){
									int year = Integer.parseInt(
											currentDates.substring(0, 4)) + 100;  
									pwTime.setTime(format.parse("" + year + currentDates.substring(4, 10)));
								}else{
									// 返回>0表示「开始日期」时间在「结束日期」之后，
									// 返回<0表示「开始日期」时间在「结束日期」之前,
									// 返回=0表示「开始日期」时间等于「结束日期」
									if(result<0){
										// A passed term presets today, and a current or future
										// term presets its own date. A term that does not parse as
										// yyyy-MM-dd is caught and leaves the picker at the date
										// it opened with.
										pwTime.setTime(currentDate);
									}else{
										Date termDate = format.parse(term);
										pwTime.setTime(termDate);
									}
								}
							} catch (ParseException e) {
								e.printStackTrace();
							}
							// 时间选择后回调
							pwTime.setOnTimeSelectListener(new TimePopupWindow.OnTimeSelectListener() {
								@Override
								public void onTimeSelect(Date date) {
									// The formatted pick is tested as text against END_YEAR,
									// END_YEAR+1 and END_YEAR+2 in that order and sent as the
									// matching named term. contains matches the year anywhere in
									// the string.
									if(AddWishActivity.getTime(date).contains(WheelTime.getEND_YEAR()+"")){
										WishHttpRequest.wishDelay(wishes, "一万年", context);
									}else if(AddWishActivity.getTime(date).contains((WheelTime.getEND_YEAR()+1)+"")){
										WishHttpRequest.wishDelay(wishes, "一辈子", context);
									}else if(AddWishActivity.getTime(date).contains((WheelTime.getEND_YEAR()+2)+"")){
										WishHttpRequest.wishDelay(wishes, "无期限", context);
									}else{
										String date1 = AddWishActivity.getTime(date).toString();
										String term = wishes.getWishTerm();
										SimpleDateFormat format = new SimpleDateFormat(
												"yyyy-MM-dd");
										Date currentDate = new Date(
												System.currentTimeMillis());// 获取当前日期
										int result2;
										// Today is accepted by string equality first. pickedDate
										// parses to midnight, so it would compare earlier than
										// currentDate, which carries the current time, and be
										// rejected below. currentDates is the value captured when
										// the popup opened.
										if(date1.equals(currentDates)){
											WishHttpRequest.wishDelay(wishes, AddWishActivity.getTime(date),context);
										}else if(term.equals("无期限")||term.equals("一辈子")||term.equals("一万年")){
											try {
												Date pickedDate = format.parse(date1);
												result2 = pickedDate.compareTo(currentDate);
												if(result2 >= 0){
													WishHttpRequest.wishDelay(wishes, AddWishActivity.getTime(date),context);
												}else{
													ToastHelper.shortShow(context,"请选择今天之后的日期");
												}
											} catch (ParseException e) {
												e.printStackTrace();
											}
										}else{
											try {
												Date pickedDate = format.parse(date1);
												Date termDate = format.parse(term);
												result2 = pickedDate.compareTo(currentDate);
												// 返回>0表示「开始日期」时间在「结束日期」之后，
												// 返回<0表示「开始日期」时间在「结束日期」之前,
												// 返回=0表示「开始日期」时间等于「结束日期」
												if(result2 >= 0){
													WishHttpRequest.wishDelay(wishes, AddWishActivity.getTime(date),context);
												}else{
													ToastHelper.shortShow(context,"请选择今天之后的日期");
												}
											} catch (ParseException e) {
												e.printStackTrace();
											}
										}
										
									}

								}
							});
						}
					}
				}, isAgain, new DialogListener() {
					@Override
					public void handleMessage() {
						// The same button gives up an open wish and revives one in state "3"
						// through wishOnceAgain. State "1" is refused with a toast.
						String state = wishes.getWishStates();
						if (state.equals("1")) {
							ToastHelper.shortShow(context,context.getString(R.string.isbewish));
						} else if (state.equals("3")) {
							WishHttpRequest.wishOnceAgain(wishes,context,viewHolder.img_status,null);
						} else {
							WishHttpRequest.wishGiveup(wishes,context,viewHolder.img_status,null);
						}
					}
				}, isOpen, new DialogListener() {
					@Override
					public void handleMessage() {
						// isOpen is the value passed into showDialog, that is, the canView state
						// at click time, and makeCanView receives it unchanged.
						WishHttpRequest.makeCanView(isOpen, wishes,context);
					}
				}, isHasLable, new DialogListener() {
					@Override
					public void handleMessage() {
						// Opens the tag library in "find" mode with the wish's current label id
						// and the wish id.
						Intent intent = new Intent(context,TagLibraryActivity.class);
						intent.putExtra("type", "find");
						intent.putExtra("oldLabelId",wishes.getLabelId());
						intent.putExtra("wishId", wishes.getWishId());
						context.startActivity(intent);
					}
				});
	};
	/**
	 *  屏蔽
	 * @param wishId
	 * @param loginUserId
	 * @param delPosition
	 */
	public void wishShield(String wishId,String loginUserId, final int delPosition) {
		// The wish object is captured before the request and removed by identity in the callback,
		// so the right item is removed even if the list shifted while waiting. Code "0" removes it
		// and refreshes the list; any other code only shows the server message, and a null result
		// does nothing. context must be a BaseActivity for postUpload.
		final TWishes shielded = tWishes.get(delPosition);
		RequestParams params = new RequestParams();
		params.put("loginUserId", loginUserId);
		params.put("wishId", wishId);
		HttpClient.postUpload(URL.Wish.wishShield, params, (BaseActivity)context,
				new HttpListener<ResponseResult>() {
					@Override
					public void handMessage(ResponseResult obj) {
						if (obj != null) {
							if("0".equals(obj.getCode())){
								ToastHelper.shortShow(context, obj.getMsg());
								tWishes.remove(shielded);
								notifyDataSetChanged();
							}else{
								ToastHelper.shortShow(context, obj.getMsg());
							}
						}
					}
				});
	}
}
