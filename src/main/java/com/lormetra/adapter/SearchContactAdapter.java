/*
 * Lists contacts found by a search, one row per ContactBean, with an avatar, an age badge coloured
 * by gender, a relation icon, and the nickname with the first match of the search text
 * highlighted. getView does all the binding. It compares the logged-in user's gender, given at
 * construction, with each contact's gender to choose the relation icon, and tapping an avatar
 * opens that contact in OtherWishActivity. Section indexing has no sections, so every position
 * maps to section 0 and back.
 */
package com.lormetra.adapter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.lormetra.R;
import com.lormetra.controller.base.BaseActivity;
import com.lormetra.controller.wish.OtherWishActivity;
import com.lormetra.model.ContactBean;
import com.lormetra.model.User;
import com.lormetra.utils.ImageLoaderHelper;
import com.lormetra.utils.StringUtils;
import com.lormetra.view.RoundImageView;

import java.util.List;

/**
 * 搜索联系人列表的Adapter
 */
@SuppressWarnings("ResourceType")
public class SearchContactAdapter extends BaseAdapter implements SectionIndexer,
        View.OnClickListener {

    private List<ContactBean> contact;

    /**
     * Only this user's gender is read, to choose relation icons. Rows whose ismutualFocus is "1"
     * or "2" call getGender on it.
     */
    private User user = null;

    private String type;

    public void setType(String type) {
        this.type = type;
    }

    BaseActivity activity;
    /**
     * The query text; getView calls contains on it for every row.
     */
    private String search;

    public SearchContactAdapter(List<ContactBean> contact, BaseActivity activity, User user, String search) {
        this.contact = contact;
        this.activity = activity;
        this.user = user;
        this.search = search;
    }

    @Override
    public int getCount() {
        return contact.size();
    }

    @Override
    public Object getItem(int position) {

        // Returns null instead of throwing for a position at or past the end.
        return position < contact.size() ? contact.get(position) : null;
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        if (convertView != null && position >= contact.size()) {
            viewHolder = (ViewHolder) convertView.getTag();
        } else {
            // The row is inflated without a parent, and the holder is tagged onto the view so the
            // reuse branch can read it back.
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(activity).inflate(
                    R.layout.list_item_contact, null);
            viewHolder.iv_header = (RoundImageView) convertView
                    .findViewById(R.id.iv_header);
            viewHolder.tv_name = (TextView) convertView
                    .findViewById(R.id.tv_name);
            viewHolder.tv_gender = (TextView) convertView.findViewById(R.id.tv_gender);
            viewHolder.tv_catalog = (TextView) convertView
                    .findViewById(R.id.tv_catalog);
            viewHolder.iv_relation = (ImageView) convertView
                    .findViewById(R.id.iv_relation);
            convertView.setTag(viewHolder);
        }
        if (StringUtils.isNotEmpty(contact.get(position).getAge())) {
            viewHolder.tv_gender.setText(contact.get(position).getAge());
        } else {
            viewHolder.tv_gender.setText("≈18");
        }
        // Gender only changes the badge background: "1" gets boy and "2" gets girl, and any other
        // value keeps the layout's background.
        String itemSex = contact.get(position).getGender();

        if (StringUtils.isNotEmpty(itemSex) && "1".equals(itemSex)) {
            viewHolder.tv_gender.setBackgroundResource(R.drawable.boy);
        } else if (StringUtils.isNotEmpty(itemSex) && "2".equals(itemSex)) {
            viewHolder.tv_gender.setBackgroundResource(R.drawable.girl);
        }

        ImageLoaderHelper.displayImage(viewHolder.iv_header, contact.get(position).getAvatar());

        // For mutual follows, both genders decide the icon; for example, viewer "2" with contact
        // "1" gives relation_5. For "2" only the viewer's gender counts, and for "3" only the
        // contact's. Combinations not listed, such as an unknown gender, leave the layout's image.
        if ("1".equals(contact.get(position).getIsmutualFocus())) {//1互相关注
            if ("1".equals(user.getGender()) && "1".equals(itemSex)) {//男和男
                viewHolder.iv_relation.setImageResource(R.drawable.relation_7);
            } else if ("1".equals(user.getGender()) && "2".equals(itemSex)) {//男和女
                viewHolder.iv_relation.setImageResource(R.drawable.relation_6);
            } else if ("2".equals(user.getGender()) && "1".equals(itemSex)) {//女和男
                viewHolder.iv_relation.setImageResource(R.drawable.relation_5);
            } else if ("2".equals(user.getGender()) && "2".equals(itemSex)) {//女和女
                viewHolder.iv_relation.setImageResource(R.drawable.relation_8);
            }
        } else if ("2".equals(contact.get(position).getIsmutualFocus())) {//2我关注了他
            if ("1".equals(user.getGender())) {
                viewHolder.iv_relation.setImageResource(R.drawable.relation_3);
            } else if ("2".equals(user.getGender())) {
                viewHolder.iv_relation.setImageResource(R.drawable.relation_1);
            }
        } else if ("3".equals(contact.get(position).getIsmutualFocus())) {//3他关注了我
            if ("1".equals(itemSex)) {
                viewHolder.iv_relation.setImageResource(R.drawable.relation_4);
            } else if ("2".equals(itemSex)) {
                viewHolder.iv_relation.setImageResource(R.drawable.relation_2);
            }
        } else if ("0".equals(contact.get(position).getIsmutualFocus())) {//0没关系
            viewHolder.iv_relation.setImageResource(R.drawable.relation_9);
        }
        // The catalog header is always hidden in search results.
        viewHolder.tv_catalog.setVisibility(View.GONE);
        viewHolder.iv_header.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, OtherWishActivity.class);
                // The contact is looked up at click time by the captured position, so the list
                // must still hold that index when the avatar is tapped.
                intent.putExtra("otherUserId", contact.get(position).getUserId());
                activity.startActivity(intent);
            }
        });
        String name = contact.get(position).getNickName();
        // Only the first match is coloured. For name "Alexander" and search "xan", indexOf gives
        // 3, so characters 3 to 5 get color_3c878f; a name without the text is shown plain.
        if (name.contains(search)) {
            SpannableStringBuilder builder = new SpannableStringBuilder(name);
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(activity.getResources().getColor(R.color.color_3c878f));
            builder.setSpan(colorSpan, name.indexOf(search), name.indexOf(search) + search.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            viewHolder.tv_name.setText(builder);
        } else {
            viewHolder.tv_name.setText(name);
        }
        return convertView;
    }

    @Override
    public Object[] getSections() {
        return new Object[0];
    }

    @Override
    public int getPositionForSection(int i) {
        return 0;
    }

    @Override
    public int getSectionForPosition(int i) {
        return 0;
    }

    class ViewHolder {
        RoundImageView iv_header;
        ImageView iv_relation;
        TextView tv_name;
        TextView tv_gender;
        TextView tv_catalog;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }
}
