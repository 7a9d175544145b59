/*
 * Fills comment rows from CustomBaseAdapter's list, whose items must be Comments objects. getView
 * inflates or recycles a row, puts back the default avatar, then calls showData. showData shows
 * the commenter's avatar, name and time, and either the plain content or a reply line naming the
 * user being answered. It also makes the avatar open OtherWishActivity for that commenter. The
 * public field isShowZan decides which of the three text views are made visible.
 */
package com.lormetra.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lormetra.R;
import com.lormetra.controller.wish.OtherWishActivity;
import com.lormetra.model.Comments;
import com.lormetra.utils.DateUtils;
import com.lormetra.utils.ImageLoaderHelper;
import com.lormetra.utils.StringUtils;
import com.lormetra.view.RoundImageView;
import com.lormetra.view.TextViewFixTouchConsume;

import java.util.List;

public class WishDetailAdapter extends CustomBaseAdapter {

    /**
     * When true, showData makes only the name visible. Content and time keep their current
     * visibility, which is GONE on a newly inflated row.
     */
    public boolean isShowZan = false;
    public String type;

    public WishDetailAdapter(Context context, List mList) {
        super(context, mList);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.wish_detail_pinglun_item, null);
            viewHolder.whose_header = (RoundImageView) convertView.findViewById(R.id.whose_header);
            viewHolder.tv_pinglun_content = (TextViewFixTouchConsume) convertView.findViewById(R.id.tv_pinglun_content);
            viewHolder.tv_who_pinglun = (TextView) convertView.findViewById(R.id.tv_who_pinglun);
            viewHolder.tv_pinglun_time = (TextView) convertView.findViewById(R.id.tv_pinglun_time);
            // A new row starts with name, content and time hidden; showData decides which ones to
            // show.
            viewHolder.tv_who_pinglun.setVisibility(View.GONE);
            viewHolder.tv_pinglun_content.setVisibility(View.GONE);
            viewHolder.tv_pinglun_time.setVisibility(View.GONE);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Puts back the default avatar so a recycled row does not keep the previous commenter's
        // picture before the network image is set.
        viewHolder.whose_header.setImageResource(R.drawable.defult);
        showData(viewHolder, position);
        return convertView;
    }

    private void showData(ViewHolder viewHolder, int position) {
        final Comments comments = (Comments) list.get(position);
        ImageLoaderHelper.displayNetHeaderImage(viewHolder.whose_header, comments.getCommentUserAvatar());
        viewHolder.tv_who_pinglun.setText(comments.getCommentUserName());
        viewHolder.tv_pinglun_time.setText(DateUtils.setWishTime(comments.getCreateDate()));
        // A reply is built as "#name#content" and passed to setBeCommentUserText with the
        // replied-to user's id. A plain comment shows only its content.
        if (!StringUtils.isEmpty(comments.getBeCommentUserName())) {
            StringUtils.setBeCommentUserText("#" + comments.getBeCommentUserName() + "#" + comments.getCommentContent(), comments.getBeCommentUserId(), viewHolder.tv_pinglun_content, mContext);
        } else {
            viewHolder.tv_pinglun_content.setText(comments.getCommentContent());
        }
        viewHolder.whose_header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, OtherWishActivity.class);
                // The commenter's id is passed in the otherUserId extra.
                intent.putExtra("otherUserId", comments.getCommentUserId());
                mContext.startActivity(intent);
            }
        });
        if (isShowZan) {
            viewHolder.tv_who_pinglun.setVisibility(View.VISIBLE);
        } else {
            viewHolder.tv_who_pinglun.setVisibility(View.VISIBLE);
            viewHolder.tv_pinglun_content.setVisibility(View.VISIBLE);
            viewHolder.tv_pinglun_time.setVisibility(View.VISIBLE);
        }
    }

    class ViewHolder {
        private RoundImageView whose_header;
        private TextViewFixTouchConsume tv_pinglun_content;
        private TextView tv_who_pinglun;
        private TextView tv_pinglun_time;
    }
}
