/*
 * Shows a swipeable list of notices of four kinds, each with its own icon, title and tap
 * destination, and lets a button revealed by swiping delete one on the server. generateView
 * inflates a row and wires its delete button. fillValues binds the notice at a position and stores
 * that position in the button's tag. deleteNotice posts the deletion and edits datas only when the
 * reply code is "0"; since datas is the caller's list, removals show up there as well.
 */
package com.lormetra.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.lormetra.Constant.Constant;
import com.lormetra.R;
import com.lormetra.config.WishsConfig;
import com.lormetra.controller.base.BaseActivity;
import com.lormetra.controller.message.MessageFragment;
import com.lormetra.controller.wish.OtherWishActivity;
import com.lormetra.controller.wish.WishDetailActivity;
import com.lormetra.controller.wish.WishLineDetailActivity;
import com.lormetra.h5.NoticeWebViewActivity;
import com.lormetra.http.HttpClient;
import com.lormetra.http.HttpListener;
import com.lormetra.http.ResponseResult;
import com.lormetra.model.TNotice;
import com.lormetra.utils.DateUtils;
import com.lormetra.utils.StringUtils;
import com.lormetra.view.RoundImageView;
import com.lormetra.view.ToastHelper;
import com.lormetra.view.swipe.SwipeLayout;
import com.lormetra.view.swipe.adapters.BaseSwipeAdapter;

import java.util.List;

/**
 * 通知、评论、赞、关注
 */
public class NoticeAdapter extends BaseSwipeAdapter {
    /**
     * Must be a BaseActivity, because deleteNotice casts it for HttpClient.post.
     */
    private Context context;
    private List<TNotice> datas;

    public NoticeAdapter(Context context, List<TNotice> datas) {
        this.context = context;
        this.datas = datas;
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions and shift when a row is removed.
        return position;
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        return R.id.swipe;
    }

    @Override
    public View generateView(int position, ViewGroup parent) {
        // Every delete goes to the server; the row stays in the list until the server answers with
        // code "0". The button acts on the position the row was last bound to (its tag, set in
        // fillValues).
        View v = LayoutInflater.from(context).inflate(R.layout.item_notice_list, parent, false);
        final SwipeLayout swipeLayout = (SwipeLayout) v.findViewById(getSwipeLayoutResourceId(position));
        v.findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteNotice((Integer) v.getTag());
                swipeLayout.close();
            }
        });
        return v;
    }

    @Override
    public void fillValues(final int position, View convertView) {
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.iv_header = (RoundImageView) convertView.findViewById(R.id.iv_header);
        viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
        viewHolder.tv_notice_content = (TextView) convertView.findViewById(R.id.tv_notice_content);
        viewHolder.tv_notice_time = (TextView) convertView.findViewById(R.id.tv_notice_time);
        final TNotice notice = datas.get(position);
        convertView.findViewById(R.id.delete).setTag(position);
        // Icon and title are chosen by noticeType. A type outside the four constants leaves both
        // views unchanged, while content and time are still set.
        if (Constant.NoticeType.systemNotice.equals(notice.getNoticeType())) {
            viewHolder.iv_header.setImageResource(R.drawable.notice);
            viewHolder.tv_name.setText(R.string.sysnotice);
        } else if (Constant.NoticeType.commentNotice.equals(notice.getNoticeType())) {
            viewHolder.iv_header.setImageResource(R.drawable.notice_comments);
            viewHolder.tv_name.setText(R.string.comment);
        } else if (Constant.NoticeType.zanNotice.equals(notice.getNoticeType())) {
            viewHolder.iv_header.setImageResource(R.drawable.notice_zan);
            viewHolder.tv_name.setText(R.string.zan);
        } else if (Constant.NoticeType.focusNotice.equals(notice.getNoticeType())) {
            viewHolder.iv_header.setImageResource(R.drawable.notice_add);
            viewHolder.tv_name.setText(R.string.focus_on);
        }
        viewHolder.tv_notice_content.setText(notice.getNoticeContent());
        // reminderDate goes straight to setWishTime, without the getCurrentTime step that the
        // conversation list uses.
        viewHolder.tv_notice_time.setText(DateUtils.setWishTime(notice.getReminderDate()));
        // The whole row is clickable. The notice is captured here, so a click uses this bind's
        // item even if positions shift later.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A system notice opens its shareUrl in NoticeWebViewActivity. The other known
                // types route below, and an unknown type does nothing on tap.
                if (Constant.NoticeType.systemNotice.equals(notice.getNoticeType())) {
                    Intent intent = new Intent(context, NoticeWebViewActivity.class);
                    intent.putExtra("url", notice.getShareUrl());
                    context.startActivity(intent);

                } else if (Constant.NoticeType.commentNotice.equals(notice.getNoticeType()) || Constant.NoticeType.zanNotice.equals(notice.getNoticeType())) {
                    // Comment and like notices open WishDetailActivity with type "2" when the
                    // notice has no pWishId, and WishLineDetailActivity otherwise; both receive
                    // the notice's wishId.
                    if (StringUtils.isEmpty(notice.getpWishId())) {
                        Intent intent = new Intent(context, WishDetailActivity.class);
                        intent.putExtra("type", "2");
                        intent.putExtra("wishId", notice.getWishId());
                        context.startActivity(intent);
                    } else {
                        Intent intent = new Intent(context, WishLineDetailActivity.class);
                        intent.putExtra("wishId", notice.getWishId());
                        context.startActivity(intent);
                    }
                } else if (Constant.NoticeType.focusNotice.equals(notice.getNoticeType())) {
                    Intent intent = new Intent(context, OtherWishActivity.class);
                    intent.putExtra("otherUserId", notice.getOperatorId());
                    context.startActivity(intent);
                }
            }
        });
    }

    class ViewHolder {
        RoundImageView iv_header;
        TextView tv_name;
        TextView tv_notice_content;
        TextView tv_notice_time;
    }

    /**
     * Posts noticeId together with the logged-in user's id from WishsConfig. The item is captured
     * up front and later removed as an object through List.remove(Object), so rows that move while
     * the request is pending do not change which one goes. A null response does nothing, and a
     * code other than "0" shows the server's msg as a toast.
     */
    public void deleteNotice(final int position) {
        final TNotice notice = datas.get(position);
        RequestParams params = new RequestParams();
        params.put("noticeId", datas.get(position).getNoticeId());
        params.put("loginUserId", WishsConfig.getUser().getUserId());
        HttpClient.post("http://api.sample.example/v2X/message/deleteNotice", params,
                (BaseActivity) context, new HttpListener<ResponseResult>() {
                    @Override
                    public void handMessage(ResponseResult obj) {
                        if (obj != null) {
                            if ("0".equals(obj.getCode())) {
                                // Only deleting the row that is first by then asks the fragment to
                                // reload with getNotice(true), and that call runs before the row is
                                // removed.
                                if (datas.indexOf(notice) == 0) {
                                    MessageFragment.messageFragment.getNotice(true);
                                }
                                datas.remove(notice);
                                notifyDataSetChanged();
                            } else {
                                ToastHelper.shortShow(context, obj.getMsg());
                            }
                        }
                    }
                });
    }
}
