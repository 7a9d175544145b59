/*
 * Lists blacklisted contacts in swipeable rows whose hidden delete button removes a contact from
 * the blacklist. generateView builds each row and wires the delete button; fillValues binds the
 * contact data and tags that button with the row's current position. After the user confirms,
 * removeBlackUser posts the removal to the server. On result code "0" it updates the local
 * chat-person table, sets NotifyCenter.isHandlerBlack and removes the user from the Hyphenate
 * blacklist. It then drops the row, toggles the activity's empty view, and sets
 * BlacklistActivity.isDeleteMyNeed when the removed id equals needRemoveUserId.
 */
package com.lormetra.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.exceptions.HyphenateException;
import com.loopj.android.http.RequestParams;
import com.lormetra.Constant.NotifyCenter;
import com.lormetra.R;
import com.lormetra.controller.Setting.BlacklistActivity;
import com.lormetra.controller.base.BaseActivity;
import com.lormetra.controller.dialog.DialogHelper;
import com.lormetra.controller.dialog.DialogListener;
import com.lormetra.controller.wish.OtherWishActivity;
import com.lormetra.db.dao.TChatPersonDao;
import com.lormetra.http.HttpClient;
import com.lormetra.http.HttpListener;
import com.lormetra.http.ResponseResult;
import com.lormetra.model.ContactBean;
import com.lormetra.model.User;
import com.lormetra.utils.ImageLoaderHelper;
import com.lormetra.utils.StringUtils;
import com.lormetra.view.RoundImageView;
import com.lormetra.view.ToastHelper;
import com.lormetra.view.swipe.SwipeLayout;
import com.lormetra.view.swipe.adapters.BaseSwipeAdapter;

import java.util.List;

public class BlacklistAdapter extends BaseSwipeAdapter implements
        View.OnClickListener {
    /**
     * Signed-in user; its id is sent as operatorId in every removal request.
     */
    private User user = null;
    private List<ContactBean> datas;
    private BlacklistActivity activity;

    public BlacklistAdapter(BaseActivity activity, List<ContactBean> datas,
                            User user) {
        // The cast throws unless the activity is a BlacklistActivity, whose contacts list and
        // rl_null view are used after a removal.
        this.activity = (BlacklistActivity) activity;
        this.datas = datas;
        this.user = user;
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
        return position;
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        // Every row uses the same swipe container id from item_black_list.
        return R.id.swipe;
    }
    /**
     * Set from outside; when a successful removal matches this id,
     * BlacklistActivity.isDeleteMyNeed is raised.
     */
    public String needRemoveUserId;
    @Override
    public View generateView(final int position, ViewGroup parent) {
        View v = LayoutInflater.from(activity.getApplicationContext()).inflate(
                R.layout.item_black_list, parent, false);
        final SwipeLayout swipeLayout = (SwipeLayout) v
                .findViewById(getSwipeLayoutResourceId(position));
        v.findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
             @Override
            public void onClick(final View v) {
                // Reads the position from the button's tag at click time instead of generateView's
                // parameter, because a built row can later be rebound by fillValues to another
                // position.
                final int position = (Integer) v.getTag();
                // The cancel listener is empty, so declining leaves the row and the blacklist
                // unchanged.
                DialogHelper.showTwoChoiceDialog(activity,
                        activity.getString(R.string.remove_blacklist),
                        activity.getString(R.string.sure_back),
                        activity.getString(R.string.cancel),
                        activity.getString(R.string.sure_),
                        new DialogListener() {
                            @Override
                            public void handleMessage() {
                            }
                        },
                        new DialogListener() {
                            @Override
                            public void handleMessage() {
                                 // The row data is read when the user confirms, at the position
                                 // this row was last bound to (the button's tag, set in fillValues).
                                 removeBlackUser(v, datas.get(position).getUserId(), datas.get(position).getYNO(),
                                         position);
                                // The row is closed as soon as the request is sent, before the
                                // server replies.
                                swipeLayout.close();
                            }
                        });
            }
        });
        return v;
    }

    public void removeBlackUser(View view, final String itemUserId,
                                final String YNO, final int position) {

        // The contact object is captured up front so the success callback removes that object, not
        // whatever sits at the index after the list changes.
        final ContactBean contact = datas.get(position);
        RequestParams params = new RequestParams();
        params.put("deFriendId", itemUserId);
        params.put("operatorId", user.getUserId());

        HttpClient.post("http://app.example/v2X/fans/deFriendRemove", params, activity,
                new HttpListener<ResponseResult>() {


                    @Override
                    public void handMessage(ResponseResult obj) {
                        if (obj != null) {
                            // Only code "0" counts as success; other codes show the server's
                            // message, and a null result does nothing.
                            if ("0".equals(obj.getCode())) {
                                try {
                                    // The local table and flag are updated before the Hyphenate
                                    // call; if that call throws, the trace is printed and the row
                                    // is still removed below.
                                    TChatPersonDao.addOrRemoveBlack(false, YNO, null);
                                    NotifyCenter.isHandlerBlack = true;
                                    EMClient.getInstance().contactManager().removeUserFromBlackList(YNO);
                                } catch (HyphenateException e) {
                                    e.printStackTrace();
                                }
                                // List.remove(Object) drops the first element equal to the
                                // captured contact.
                                datas.remove(contact);
                                notifyDataSetChanged();
                                // The empty view follows the activity's contacts list, not this
                                // adapter's datas field.
                                if (activity.contacts.isEmpty()) {
                                    activity.rl_null.setVisibility(View.VISIBLE);
                                } else {
                                    activity.rl_null.setVisibility(View.GONE);
                                }
                                // With needRemoveUserId still null, equals returns false and the
                                // flag is left alone.
                                if (itemUserId.equals(needRemoveUserId)){
                                    BlacklistActivity.isDeleteMyNeed  =true;

                                }
                            } else {
                                ToastHelper
                                        .shortShow(activity, obj.getMsg());
                            }
                        }
                    }
                });

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void fillValues(final int position, View convertView) {
        ViewHolder viewHolder = new ViewHolder();

        viewHolder.iv_header = (RoundImageView) convertView
                .findViewById(R.id.iv_header);
        viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
        viewHolder.tv_gender = (TextView) convertView.findViewById(R.id.tv_gender);
        viewHolder.iv_relation = (ImageView) convertView
                .findViewById(R.id.iv_relation);

        ContactBean contact = datas.get(position);
        // This tag is what the delete click handler reads back as the row position.
        convertView.findViewById(R.id.delete).setTag(position);
        viewHolder.tv_name.setText(contact.getNickName());
        // A contact without an age shows the fixed text "≈18" instead.
        if (StringUtils.isNotEmpty(contact.getAge())){
            viewHolder.tv_gender.setText(contact.getAge());

        }else {
            viewHolder.tv_gender.setText("≈18");
        }
        String head = contact.getAvatar();
        if (!StringUtils.isEmpty(head)) {
            ImageLoaderHelper.displayImage(viewHolder.iv_header, head);
        } else {
            viewHolder.iv_header.setImageResource(R.drawable.head_non);
        }

        String itemSex = contact.getGender();
        // Gender "1" gets the boy background and "2" the girl background; any other value leaves
        // the view's existing background.
        if (StringUtils.isNotEmpty(itemSex) && "1".equals(itemSex)) {
            viewHolder.tv_gender.setBackgroundResource(R.drawable.boy);
        } else if (StringUtils.isNotEmpty(itemSex) && "2".equals(itemSex)) {
            viewHolder.tv_gender.setBackgroundResource(R.drawable.girl);
        }
        // Opens the contact's wish page with the contact bound to this row.
        viewHolder.iv_header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, OtherWishActivity.class);
                intent.putExtra("otherUserId", contact.getUserId());// 是否是好友需要判断一下
                activity.startActivity(intent);
            }
        });
    }

    class ViewHolder {
        TextView tv_name;
        TextView tv_gender;
        ImageView iv_relation;
        RoundImageView iv_header;
    }
}
