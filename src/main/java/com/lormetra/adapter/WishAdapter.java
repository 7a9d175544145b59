/*
 * Binds a list of TWishes to the rows of a ListView hosted either by OtherWishActivity or by
 * WishFragment, and handles the praise and comment taps on those rows. Each constructor sets only
 * one of the fields activity and fragment, and most click paths branch on which one is null to
 * pick the host's context, list view and request code. getView inflates or recycles a row, resets
 * its visibility, then hands all binding to initData; updateView rebinds one visible row in place
 * instead of redrawing the whole list. Network work goes through WishHttpRequest, which is given
 * this adapter; makeComment posts a comment itself, bumps the cached count and refreshes the list.
 */
package com.lormetra.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.lormetra.Constant.NotifyCenter;
import com.lormetra.R;
import com.lormetra.config.WishsConfig;
import com.lormetra.controller.Setting.BlacklistActivity;
import com.lormetra.controller.base.BaseActivity;
import com.lormetra.controller.dialog.DialogHelper;
import com.lormetra.controller.dialog.DialogListener;
import com.lormetra.controller.user.LoginActivity;
import com.lormetra.controller.wish.OtherWishActivity;
import com.lormetra.controller.wish.WishFragment;
import com.lormetra.http.HttpClient;
import com.lormetra.http.HttpListener;
import com.lormetra.http.ResponseResult;
import com.lormetra.http.WishHttpRequest;
import com.lormetra.model.TWishes;
import com.lormetra.utils.ActivityUtils;
import com.lormetra.utils.AppManager;
import com.lormetra.utils.DateUtils;
import com.lormetra.utils.StringUtils;
import com.lormetra.utils.UIHelper;
import com.lormetra.view.RatioImageView;
import com.lormetra.view.TextViewFixTouchConsume;
import com.lormetra.view.ToastHelper;

import java.util.ArrayList;
import java.util.List;

public class WishAdapter extends BaseAdapter {

    /**
     * Held by reference, not copied, so changes the caller makes to its own list appear here after
     * notifyDataSetChanged.
     */
    List<TWishes> list;
    private Context context;
    /**
     * Set only by the BaseActivity constructor; null in fragment mode. Click handlers test it to
     * choose the host.
     */
    OtherWishActivity activity;
    /**
     * Set only by the WishFragment constructor; null in activity mode.
     */
    WishFragment fragment;
    /**
     * Lets the anonymous listeners below pass the adapter to WishHttpRequest, since this inside
     * them refers to the listener.
     */
    WishAdapter adapter= this;
    /**
     * "1" makes tv_time_last show the creation time; any other value shows the wish term instead.
     * It is read at bind time, so callers change it and then refresh the list.
     */
    public String orderType="1";
    public WishAdapter(BaseActivity activity, List<TWishes> list) {
        // The argument must be an OtherWishActivity; any other BaseActivity makes this cast throw
        // ClassCastException.
        this.activity=(OtherWishActivity) activity;
        this.context=activity;
        this.list=list;
    }
    public WishAdapter(WishFragment fragment, List<TWishes> list){
        this.fragment=fragment;
        // getContext() is null while the fragment is detached, so the fragment must be attached
        // when the adapter is built.
        this.context=fragment.getContext();
        this.list=list;
    }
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
        // The id is just the row position, not a wish id.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        // A recycled row already carries its ViewHolder as a tag, so the lookups below run only
        // for newly inflated rows.
        if (convertView == null){
            viewHolder = new ViewHolder();
            convertView = View.inflate(context, R.layout.wish_listitem, null);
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
            viewHolder.ll_imagesize3 = (LinearLayout) convertView.findViewById(R.id.ll_imagesize3);
            viewHolder.ll_imagesize6 = (LinearLayout) convertView.findViewById(R.id.ll_imagesize6);
            viewHolder.ll_imagesize9 = (LinearLayout) convertView.findViewById(R.id.ll_imagesize9);
            viewHolder.include_images=convertView.findViewById(R.id.include_images);
            viewHolder.view_wish=convertView.findViewById(R.id.view_wish);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Recycled rows keep the previous wish's visibility. initData makes img_status visible
        // only for states "1" and "3" and never hides it, so it is reset here first.
        // include_images is also hidden before initData passes it to UIHelper.showImages.
        viewHolder.img_status.setVisibility(View.GONE);
        viewHolder.include_images.setVisibility(View.GONE);
        viewHolder.view_wish.setVisibility(View.VISIBLE);
        // Only the last row loses its separator; with 5 wishes that is position 4.
        if(position==list.size()-1){
            viewHolder.view_wish.setVisibility(View.GONE);
        }
        final TWishes wishes=list.get(position);
        initData(viewHolder,position,wishes);

        return convertView;
    }

    /**
     * Rebinds one row without notifyDataSetChanged by mapping the adapter index to a child of the
     * host's list view. For example, itemIndex 7 with first visible position 5 gives child 2. An
     * index above the visible range makes the difference negative and nothing happens.
     */
    public void updateView(int itemIndex,TWishes wishes){
        int first=0;
        if(fragment==null){
           first=activity.wish_list.getFirstVisiblePosition();
        }else{
           first=fragment.wish_list.getFirstVisiblePosition();
        }
        if (itemIndex - first >= 0)   {
            //Get the view of the cell that needs to be updated.
            View view ;
            if(fragment==null){
               view = activity.wish_list.getChildAt(itemIndex - first);
            }else{
               view = fragment.wish_list.getChildAt(itemIndex - first);
            }
            // The item is below the visible range
            if (view == null) {
                return;
            }
            // The tag set in getView holds this row's ViewHolder; its fields are looked up again
            // from the same row view before initData rebinds it with the new wish.
            ViewHolder  holder= (ViewHolder) view.getTag();
            holder.tv_wishContent = (TextViewFixTouchConsume) view.findViewById(R.id.tv_wishContent);
            holder.tv_time_last = (TextView) view.findViewById(R.id.tv_time_last);
            holder.tv_count_ping = (TextView) view.findViewById(R.id.tv_count_ping);
            holder.tv_count_zan = (TextView) view.findViewById(R.id.tv_count_zan);
            holder.img_one = (RatioImageView) view.findViewById(R.id.img_one);
            holder.img_two = (RatioImageView) view.findViewById(R.id.img_two);
            holder.img_third = (RatioImageView) view.findViewById(R.id.img_third);
            holder.img_four = (RatioImageView) view.findViewById(R.id.img_four);
            holder.img_five = (RatioImageView) view.findViewById(R.id.img_five);
            holder.img_six = (RatioImageView) view.findViewById(R.id.img_six);
            holder.img_seven = (RatioImageView) view.findViewById(R.id.img_seven);
            holder.img_eight = (RatioImageView) view.findViewById(R.id.img_eight);
            holder.img_nine = (RatioImageView) view.findViewById(R.id.img_nine);
            holder.img_status = (ImageView) view.findViewById(R.id.img_status);
            holder.img_zan = (ImageView) view.findViewById(R.id.img_zan);
            holder.img_ping = (ImageView) view.findViewById(R.id.img_ping);
            holder.ll_imagesize3 = (LinearLayout) view.findViewById(R.id.ll_imagesize3);
            holder.ll_imagesize6 = (LinearLayout) view.findViewById(R.id.ll_imagesize6);
            holder.ll_imagesize9 = (LinearLayout) view.findViewById(R.id.ll_imagesize9);
            holder.include_images=view.findViewById(R.id.include_images);
            holder.view_wish=view.findViewById(R.id.view_wish);
            initData(holder,itemIndex,wishes);
        }
    }

    /**
     * Binds one wish to a row: text with an optional label, status icon, counts, time line and
     * praise state. It installs fresh click listeners on each call, so a recycled row never keeps
     * the previous wish's handlers, then lays out the images.
     */
    public void initData(final ViewHolder viewHolder,final int position,final TWishes wishes){
        // A wish without a label is shown as plain text content.
        if(StringUtils.isEmpty(wishes.getLabelText())){
            viewHolder.tv_wishContent.setText(wishes.getTextContent());
        }else{
            // A labelled wish is shown as "#label#content", and the same string is handed to
            // StringUtils.setLabelText along with the label and creator ids.
            viewHolder.tv_wishContent.setText("#" + wishes.getLabelText() + "#" + wishes.getTextContent());
            StringUtils.setLabelText("#" + wishes.getLabelText() + "#" + wishes.getTextContent(), viewHolder.tv_wishContent,context,wishes.getLabelText(),wishes.getLabelId(),wishes.getWishCreaterId(), "1");
            // Taps inside the text go through the LocalLinkMovementMethod; this is set only for
            // labelled wishes.
            viewHolder.tv_wishContent.setMovementMethod(TextViewFixTouchConsume
                    .LocalLinkMovementMethod.getInstance());
        }

        // State "1" and state "3" each choose their own drawable. Any other state leaves the icon
        // hidden by the reset in getView.
        if ("1".equals(wishes.getWishStates())) {
            viewHolder.img_status.setVisibility(View.VISIBLE);
            viewHolder.img_status.setImageResource(R.drawable.bewish);
        } else if ("3".equals(wishes.getWishStates())) {
            viewHolder.img_status.setVisibility(View.VISIBLE);
            viewHolder.img_status.setImageResource(R.drawable.giveuo);

        }
        // Both counts are kept as strings on TWishes; makeComment parses the comment count and
        // stores it back as a string.
        viewHolder.tv_count_ping.setText(wishes.getCommentCount());
        viewHolder.tv_count_zan.setText(wishes.getPraiseCount());
        if("1".equals(orderType)){
            viewHolder.tv_time_last.setText(DateUtils.setWishTime(wishes.getCreateDate()));
        }else{
            // These three fixed term strings are shown exactly as stored. Any other term is
            // prefixed with R.string.end_with.
            if(wishes.getWishTerm().equals("无期限")||wishes.getWishTerm().equals("一辈子")||wishes.getWishTerm().equals("一万年")){
                viewHolder.tv_time_last.setText(wishes.getWishTerm());
            }else{
                viewHolder.tv_time_last.setText(context.getString(R.string.end_with)+wishes.getWishTerm());
            }
        }
        // The praise icon's selected state mirrors getIsMakePraise() being "1".
        if("1".equals(wishes.getIsMakePraise())){
            viewHolder.img_zan.setSelected(true);
        }else{
            viewHolder.img_zan.setSelected(false);
        }

        // Praise tap. A logged-out user is sent to LoginActivity. Otherwise, if the wish is
        // already praised ("1"), makePraise is called with no blacklist check. If not,
        // getBlackUser() "2" only shows a toast, "1" opens a two-choice dialog whose confirm opens
        // BlacklistActivity, and any other value calls makePraise.
        viewHolder.img_zan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NotifyCenter.isLogin) {
                    AppManager.getAppManager().addActivity(activity);
                    // The context must be a BaseActivity for this cast to work.
                    ActivityUtils.switchTo((BaseActivity) context, LoginActivity.class);
                } else {
                    if(activity==null){
                        if ("1".equals(wishes.getIsMakePraise())) {
                            WishHttpRequest.makePraise(adapter, fragment.getContext(), viewHolder.img_zan, wishes);
                        }else{
                            if("2".equals(wishes.getBlackUser())){
                                ToastHelper.shortShow(fragment.getContext(), fragment.getString(R.string.ta_renxing));
                            }else if("1".equals(wishes.getBlackUser())){
                                DialogHelper.showTwoChoiceDialog(fragment.getActivity(),"","您已将此用户拉入黑名单，请在设置-黑名单管理内将他（她）移出黑名单后才能做此操作", fragment.getString(R.string.cancel), "去设置", null, new DialogListener() {
                                    @Override
                                    public void handleMessage() {
                                        Intent intent=new Intent(fragment.getActivity(),BlacklistActivity.class);
                                        // The wish creator's id goes into the needRemoveUserId
                                        // extra for BlacklistActivity.
                                        intent.putExtra("needRemoveUserId",wishes.getWishCreaterId());
                                        // The row position is stored in the static
                                        // OtherWishActivity.positionClick before the launch, in
                                        // both fragment and activity mode.
                                        OtherWishActivity.positionClick=position;
                                        // Fragment mode uses request code 10090; activity mode
                                        // uses OtherWishActivity.GOTOBLACKLIST.
                                        ActivityUtils.switchToForResult(fragment.getActivity(),intent,10090);
                                    }
                                });
                            }else{
                                WishHttpRequest.makePraise(adapter, fragment.getContext(), viewHolder.img_zan, wishes);
                            }
                        }
                    }else{
                        if ("1".equals(wishes.getIsMakePraise())) {
                            WishHttpRequest.makePraise(adapter, activity, viewHolder.img_zan, wishes);
                        }else{
                            if("2".equals(wishes.getBlackUser())){
                                ToastHelper.shortShow(activity, activity.getString(R.string.ta_renxing));
                            }else if("1".equals(wishes.getBlackUser())){
                                DialogHelper.showTwoChoiceDialog(activity,"","您已将此用户拉入黑名单，请在设置-黑名单管理内将他（她）移出黑名单后才能做此操作", activity.getString(R.string.cancel), "去设置", null, new DialogListener() {
                                    @Override
                                    public void handleMessage() {
                                        Intent intent=new Intent(activity,BlacklistActivity.class);
                                        intent.putExtra("needRemoveUserId",wishes.getWishCreaterId());
                                        OtherWishActivity.positionClick=position;
                                        ActivityUtils.switchToForResult(activity,intent,OtherWishActivity.GOTOBLACKLIST);
                                    }
                                });
                            }else{
                                WishHttpRequest.makePraise(adapter, activity, viewHolder.img_zan, wishes);
                            }
                        }
                    }
                }
            }
        });
        // Comment tap. It uses the same login check as praise, but has no already-praised
        // shortcut. getBlackUser() "2" shows a toast and returns, "1" offers the blacklist dialog,
        // and any other value opens the comment input dialog.
        viewHolder.img_ping.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NotifyCenter.isLogin) {
                    AppManager.getAppManager().addActivity(activity);
                    ActivityUtils.switchTo((BaseActivity) context, LoginActivity.class);
                } else {
                    if(activity==null){
                        if("2".equals(wishes.getBlackUser())){
                            ToastHelper.shortShow(fragment.getContext(), fragment.getString(R.string.ta_renxing_ping));
                            return;
                        }
                    }else{
                        if("2".equals(wishes.getBlackUser())){
                            ToastHelper.shortShow(activity, activity.getString(R.string.ta_renxing_ping));
                            return;
                        }
                    }
                    // Only reached when getBlackUser() is not "2", because that case returned
                    // above.
                    if("1".equals(wishes.getBlackUser())){
                        DialogHelper.showTwoChoiceDialog((BaseActivity) context,"","您已将此用户拉入黑名单，请在设置-黑名单管理内将他（她）移出黑名单后才能做此操作", context.getString(R.string.cancel), "去设置", null, new DialogListener() {
                            @Override
                            public void handleMessage() {
                                if(activity==null){
                                    Intent intent=new Intent(fragment.getActivity(),BlacklistActivity.class);
                                    intent.putExtra("needRemoveUserId",wishes.getWishCreaterId());
                                    OtherWishActivity.positionClick=position;
                                    ActivityUtils.switchToForResult(fragment.getActivity(),intent,10090);
                                }else{
                                    Intent intent=new Intent(activity,BlacklistActivity.class);
                                    intent.putExtra("needRemoveUserId",wishes.getWishCreaterId());
                                    OtherWishActivity.positionClick=position;
                                    ActivityUtils.switchToForResult(activity,intent,OtherWishActivity.GOTOBLACKLIST);
                                }
                            }
                        });
                    }else{
                        // On confirm, the listener reads the text stored in WishsConfig under the
                        // key "comments" rather than taking a parameter. Empty text shows a toast
                        // and sends no request.
                        DialogHelper.showComments((BaseActivity) context, "0", "0", new DialogListener() {
                            @Override
                            public void handleMessage() {
                                String comments = WishsConfig.getString("comments", "");
                                if (StringUtils.isEmpty(comments)) {
                                    ToastHelper.shortShow(context, "评论内容不能为空");
                                } else {
                                    if(activity==null){
                                        WishHttpRequest.makeComment(adapter,fragment.getActivity(),wishes, comments, "", "", "");
                                    }else{
                                        WishHttpRequest.makeComment(adapter,activity,wishes, comments, "", "", "");
                                    }
                                }
                            }
                        });
                    }
                }
            }
        });

        // The URL list goes to UIHelper.showImages along with all nine image views and the 3, 6
        // and 9 image containers.
        ArrayList<String> imgUrl = wishes.getImageUrl();
        UIHelper.showImages(context, viewHolder.include_images, viewHolder.ll_imagesize3, viewHolder.ll_imagesize6, viewHolder.ll_imagesize9, viewHolder.img_one, viewHolder.img_two, viewHolder.img_third, viewHolder.img_four, viewHolder.img_five, viewHolder.img_six, viewHolder.img_seven, viewHolder.img_eight, viewHolder.img_nine, imgUrl);


    }

    /**
     * 发表评论
     */
    public void makeComment(final TWishes wishes, String commentContent, String pOPerationId, String beCommentUserName, String beCommentUserId) {
        // Sends the wish id, the logged-in user's id, the text and the three reply fields as POST
        // parameters.
        RequestParams params = new RequestParams();
        params.put("wishId", wishes.getWishId());
        // WishsConfig.getUser() must return a user here, so this runs only after login.
        params.put("loginUserId", WishsConfig.getUser().getUserId());
        params.put("commentContent", commentContent);
        params.put("pOPerationId", pOPerationId);
        params.put("beCommentUserName", beCommentUserName);
        params.put("beCommentUserId", beCommentUserId);
        HttpClient.post("http://wishes.example/v2X/wish/makeComment", params, (BaseActivity) context, new HttpListener<ResponseResult>() {
            @Override
            public void handMessage(ResponseResult obj) {
                // A null result is ignored. Code "0" means success, and any other code shows the
                // server's message.
                if (obj != null) {
                    if ("0".equals(obj.getCode())) {
                        ToastHelper.shortShow(context, "评论成功");
                        // Clears the stored text that initData's comment dialog reads, so a later
                        // confirm does not resend it.
                        WishsConfig.putString("comments", "");
                        // Adds one to the cached count, for example "4" becomes "5". A non-numeric
                        // count makes parseInt throw NumberFormatException.
                        wishes.setCommentCount((Integer.parseInt(wishes.getCommentCount())+1)+"");
                        notifyDataSetChanged();
                    } else {
                        ToastHelper.shortShow(context, obj.getMsg());
                    }
                }
            }
        });
    }

    /**
     * Caches a row's views; getView stores it as the row's tag and updateView reads it back.
     */
    class ViewHolder {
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
        private LinearLayout ll_imagesize3;
        private LinearLayout ll_imagesize6;
        private LinearLayout ll_imagesize9;
        private View include_images,view_wish;
    }
}
