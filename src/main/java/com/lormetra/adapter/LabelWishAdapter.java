/*
 * Binds a list of wish records to rows of a list screen, builds each row's text, counters, status
 * badge and images, and wires its praise and comment buttons. getView recycles rows through a
 * ViewHolder stored as the row's tag, then hands the row to initData. updateView redraws one row
 * that is on screen without rebuilding the whole list. The shared orderType field decides whether
 * every row shows the creation time or the wish term. The click handlers send the user to login or
 * the blacklist screen, or call WishHttpRequest with this adapter so the request code can report
 * back to it.
 */
package com.lormetra.adapter;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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
import com.lormetra.controller.wish.LabelsWishesActivity;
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

/**
 * Label wish adapter
 */
public class LabelWishAdapter extends BaseAdapter {
    /**
     * The caller's list is stored by reference, so items the owner adds or removes show up here
     * once the list view is told to refresh.
     */
    List<TWishes> list;
    /**
     * The constructor casts its argument to this type, so the adapter works only inside
     * LabelsWishesActivity, whose list_wish view updateView reads.
     */
    LabelsWishesActivity activity;
    /**
     * The adapter is kept in a field because inside the anonymous listeners below, this would mean
     * the listener, not the adapter passed to WishHttpRequest.
     */
    LabelWishAdapter adapter = this;
    /**
     * With "1" each row shows the creation time; with any other value it shows the wish term. It
     * is read on each bind, so after changing it the list must be redrawn.
     */
    public String orderType = "1";

    public LabelWishAdapter(List<TWishes> list, BaseActivity activity) {
        this.list = list;
        // Passing a BaseActivity that is not a LabelsWishesActivity throws ClassCastException
        // here.
        this.activity = (LabelsWishesActivity) activity;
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
        // The position doubles as the id, so ids are not stable when items are inserted or
        // removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A new row is inflated only when there is no recycled view; its looked-up children are
        // cached in a ViewHolder kept as the view's tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = View.inflate(activity, R.layout.wish_listitem, null);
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
            viewHolder.include_images = convertView.findViewById(R.id.include_images);
            viewHolder.view_wish = convertView.findViewById(R.id.view_wish);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The badge and image block are reset before binding because initData makes the badge
        // visible only for states "1" and "3". Without this, a recycled row could keep the
        // previous item's badge.
        viewHolder.img_status.setVisibility(View.GONE);
        viewHolder.include_images.setVisibility(View.GONE);
        viewHolder.view_wish.setVisibility(View.VISIBLE);
        // The separator view is hidden on the last row only. With five items, position 4 loses it.
        if (position == (list.size() - 1)) {
            viewHolder.view_wish.setVisibility(View.GONE);
        }
        // The item comes from the list, unlike updateView, which binds the wish it is given.
        initData(viewHolder, position, list.get(position));
        return convertView;
    }

    /**
     * ListView children are indexed from the first visible row, so the adapter position is turned
     * into a child index. For example, position 7 with first visible position 5 gives child 2.
     */
    public void updateView(int position, TWishes wishes) {
        int first;
        if (activity == null) {
            first = activity.list_wish.getFirstVisiblePosition();
        } else {
            first = activity.list_wish.getFirstVisiblePosition();
        }
        // A negative offset means the row has scrolled above the screen, so nothing is redrawn.
        if (position - first >= 0) {
            View view;
            if (activity == null) {
                view = activity.list_wish.getChildAt(position - first);
            } else {
                view = activity.list_wish.getChildAt(position - first);
            }
            // the item is not currently shown
            if (view == null) {
                return;
            }
            // The views are looked up again and stored on the existing holder before rebinding, so
            // the holder matches this row's view.
            ViewHolder viewHolder = (ViewHolder) view.getTag();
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
            viewHolder.view_wish = view.findViewById(R.id.view_wish);
            initData(viewHolder, position, wishes);
        }
    }

    /**
     * Fills every view in the holder from one wish and replaces the click listeners each time, so
     * they always capture the current wish and holder.
     */
    public void initData(final ViewHolder viewHolder, final int position, final TWishes wishes) {
        // With a label, the content is prefixed as "#label#". Label "travel" and content "see sea"
        // give "#travel#see sea". StringUtils.setLabelText gets the label, label id and creator id
        // to style that text.
        if (StringUtils.isEmpty(wishes.getLabelText())) {
            viewHolder.tv_wishContent.setText(wishes.getTextContent());
        } else {
            viewHolder.tv_wishContent.setText(("#" + wishes.getLabelText()) + "#" + wishes.getTextContent());
            StringUtils.setLabelText(("#" + wishes.getLabelText()) + "#" + wishes.getTextContent(), viewHolder.tv_wishContent, activity, wishes.getLabelText(), wishes.getLabelId(), wishes.getWishCreaterId(), "1");
            // The link movement method is set only on the label branch, where the text carries
            // clickable parts.
            viewHolder.tv_wishContent.setMovementMethod(TextViewFixTouchConsume.LocalLinkMovementMethod.getInstance());
        }
        if ("1".equals(wishes.getWishStates())) { // be wishied
            viewHolder.img_status.setVisibility(View.VISIBLE);
            viewHolder.img_status.setImageResource(R.drawable.bewish);
        } else if ("3".equals(wishes.getWishStates())) { // give up
            viewHolder.img_status.setVisibility(View.VISIBLE);
            viewHolder.img_status.setImageResource(R.drawable.giveuo);
        }

        // The counts are passed to setText as returned by the model. No formatting is applied
        // here.
        viewHolder.tv_count_ping.setText(wishes.getCommentCount());
        viewHolder.tv_count_zan.setText(wishes.getPraiseCount());
        if ("1".equals(orderType)) {//显示发布时间
            viewHolder.tv_time_last.setText(DateUtils.setWishTime(wishes.getCreateDate()));
        } else {//显示期限
            // A term equal to any of the three fixed term strings is shown bare. Any other term
            // gets the end_with string in front of it.
            if (!wishes.getWishTerm().equals("无期限") && !wishes.getWishTerm().equals("一辈子") && !wishes.getWishTerm().equals("一万年")) {
                viewHolder.tv_time_last.setText(activity.getString(R.string.end_with) + wishes.getWishTerm());
            } else {
                viewHolder.tv_time_last.setText(wishes.getWishTerm());
            }
        }
        // The selected state drives the praise icon. Only "1" counts as praised; any other value,
        // null included, shows it unselected.
        if ("1".equals(wishes.getIsMakePraise())) {//已点赞
            viewHolder.img_zan.setSelected(true);
        } else {//未点赞
            viewHolder.img_zan.setSelected(false);
        }
        viewHolder.img_zan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logged-out users go to LoginActivity. The current activity is first registered
                // with AppManager.
                if (!NotifyCenter.isLogin) {
                    AppManager.getAppManager().addActivity(activity);
                    ActivityUtils.switchTo(activity, LoginActivity.class);
                } else {
                    // A wish the user has already praised goes straight to makePraise and skips
                    // the blacklist checks below.
                    if ("1".equals(wishes.getIsMakePraise())) {
                        WishHttpRequest.makePraise(adapter, activity, viewHolder.img_zan, wishes);
                    } else {
                        // The blocked value decides the path: "2" only shows a toast, while "1"
                        // opens a dialog whose confirm button opens BlacklistActivity for a
                        // result.
                        if ("2".equals(wishes.getBlackUser())) {
                            ToastHelper.shortShow(activity, activity.getString(R.string.ta_renxing));
                        } else if ("1".equals(wishes.getBlackUser())) {//黑名单，强制去设置页面
                            DialogHelper.showTwoChoiceDialog(activity, "", "您已将此用户拉入黑名单，请在设置-黑名单管理内将他（她）移出黑名单后才能做此操作", activity.getString(R.string.cancel), "去设置", null, new DialogListener() {
                                @Override
                                public void handleMessage() {
                                    Intent intent = new Intent(activity, BlacklistActivity.class);
                                    // The wish creator's id is passed so the blacklist screen
                                    // knows which user to offer for removal. The result comes back
                                    // to the activity under GOTOBLACKLIST.
                                    intent.putExtra("needRemoveUserId", wishes.getWishCreaterId());
                                    ActivityUtils.switchToForResult(activity, intent, LabelsWishesActivity.GOTOBLACKLIST);
                                }
                            });
                        } else if (activity == null) {
                            WishHttpRequest.makePraise(adapter, activity, viewHolder.img_zan, wishes);
                        } else {
                            WishHttpRequest.makePraise(adapter, activity, viewHolder.img_zan, wishes);
                        }
                    }
                }
            }
        });
        viewHolder.img_ping.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Commenting uses the same login gate and blacklist branches as praising, but with
                // its own toast text.
                if (!NotifyCenter.isLogin) {
                    AppManager.getAppManager().addActivity(activity);
                    ActivityUtils.switchTo(activity, LoginActivity.class);
                } else {
                    if ("2".equals(wishes.getBlackUser())) {
                        ToastHelper.shortShow(activity, activity.getString(R.string.ta_renxing_ping));
                    } else if ("1".equals(wishes.getBlackUser())) {//黑名单，强制去设置页面
                        DialogHelper.showTwoChoiceDialog(activity, "", "您已将此用户拉入黑名单，请在设置-黑名单管理内将他（她）移出黑名单后才能做此操作", activity.getString(R.string.cancel), "去设置", null, new DialogListener() {
                            @Override
                            public void handleMessage() {
                                Intent intent = new Intent(activity, BlacklistActivity.class);
                                intent.putExtra("needRemoveUserId", wishes.getWishCreaterId());
                                ActivityUtils.switchToForResult(activity, intent, LabelsWishesActivity.GOTOBLACKLIST);
                            }
                        });
                    } else {
                        // The comment text is not handed to the listener. It is read back from
                        // WishsConfig under "comments" after the dialog confirms.
                        DialogHelper.showComments(activity, "0", "0", new DialogListener() {
                            @Override
                            public void handleMessage() {
                                String comment = WishsConfig.getString("comments", "");
                                // Empty text gives a toast and no request is sent.
                                if (StringUtils.isEmpty(comment)) {
                                    ToastHelper.shortShow(activity, "评论内容不能为空");
                                } else {
                                    if (activity == null) {
                                        // The three trailing empty strings are passed as-is to
                                        // makeComment for this top-level comment.
                                        WishHttpRequest.makeComment(adapter, activity, wishes, comment, "", "", "");
                                    } else {
                                        WishHttpRequest.makeComment(adapter, activity, wishes, comment, "", "", "");
                                    }
                                }
                            }
                        });
                    }
                }
            }
        });
        // The image list and all nine image slots, with the three row containers, go to
        // UIHelper.showImages, which handles the layout.
        ArrayList<String> imgUrl = wishes.getImageUrl();
        UIHelper.showImages(activity, viewHolder.include_images, viewHolder.ll_imagesize3, viewHolder.ll_imagesize6, viewHolder.ll_imagesize9, viewHolder.img_one, viewHolder.img_two, viewHolder.img_third, viewHolder.img_four, viewHolder.img_five, viewHolder.img_six, viewHolder.img_seven, viewHolder.img_eight, viewHolder.img_nine, imgUrl);
    }

    /**
     * Caches the child views of one row so that a recycled row needs no findViewById calls. It is
     * stored as the row's tag by getView and rebuilt in place by updateView.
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
        private View view_wish;
        private View include_images;
    }

}
