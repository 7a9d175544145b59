/*
 * Backs the swipeable conversation list: each TMessage is drawn in one of three ways, chosen by
 * its messageType string ("1", "2" or anything else), and a button revealed by swiping deletes it.
 * generateView inflates a row and wires its delete button once. fillValues then binds a position's
 * data into the row and stamps that position on the button's tag, which the click handler reads
 * back to pick the row. Rows of type "2" and chat rows are removed locally at once, while type "1"
 * rows go through deleteNotice and leave the list only after the server agrees. conversationList
 * is the caller's own list, so each removal changes it there too.
 */
package com.lormetra.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.loopj.android.http.RequestParams;
import com.lormetra.R;
import com.lormetra.adapter.EaseUI.EaseSmileUtils;
import com.lormetra.controller.MainActivity;
import com.lormetra.controller.base.BaseActivity;
import com.lormetra.controller.message.MessageFragment;
import com.lormetra.controller.wish.OtherWishActivity;
import com.lormetra.http.HttpClient;
import com.lormetra.http.HttpListener;
import com.lormetra.http.ResponseResult;
import com.lormetra.model.TMessage;
import com.lormetra.utils.DateUtils;
import com.lormetra.utils.ImageLoaderHelper;
import com.lormetra.view.RoundImageView;
import com.lormetra.view.ToastHelper;
import com.lormetra.view.swipe.SwipeLayout;
import com.lormetra.view.swipe.adapters.BaseSwipeAdapter;

import java.util.List;

/**
 * @Description 会话列表适配器
 */
public class MessageAdapter extends BaseSwipeAdapter {
    /**
     * Held by reference and not copied, so the owner and this adapter edit the same list. Changes
     * made outside need notifyDataSetChanged before the list redraws.
     */
    public List<TMessage> conversationList;
    /**
     * Used for inflation, resources and starting activities. deleteNotice casts it to
     * BaseActivity, so a context of any other type makes that call throw ClassCastException.
     */
    private Context activity;

    public MessageAdapter(Context activity, List<TMessage> objects) {
        this.conversationList = objects;
        this.activity = activity;
    }

    /**
     * Every row uses the same swipe container id, whatever its position.
     */
    @Override
    public int getSwipeLayoutResourceId(int position) {
        return R.id.swipe;
    }

    @Override
    public View generateView(int position, ViewGroup parent) {
        // Each row is inflated fresh. Its delete button acts on the position the row was last bound
        // to, which fillValues keeps in the button's tag.
        View v = LayoutInflater.from(activity).inflate(R.layout.item_conversation, parent, false);
        final SwipeLayout swipeLayout = (SwipeLayout) v.findViewById(getSwipeLayoutResourceId(position));
        v.findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag must already hold the position that fillValues wrote; it is read fresh
                // on each press, so removals above the row are reflected.
                int position = (Integer) v.getTag();
                // Type "2" rows are cleared through MessageFragment.deleteStronger and dropped
                // from the list straight away, without waiting for any reply.
                if ("2".equals(conversationList.get(position).getMessageType())) {
                    MessageFragment.deleteStronger();
                    conversationList.remove(position);
                    notifyDataSetChanged();
                } else if ("1".equals(conversationList.get(position).getMessageType())) {
                    // The row stays until the server answers, although the swipe still closes
                    // below.
                    deleteNotice(position);
                } else {
                    // Any other type is a chat. Its conversation is removed from the chat SDK by
                    // the row's YNO, the row is dropped, and the main screen's unread label is
                    // refreshed before the list redraws.
                    EMClient.getInstance().chatManager().deleteConversation(conversationList.get(position).getYNO(), false);
                    conversationList.remove(position);
                    MainActivity.mainActivity.refreshUnreadLabel();
                    notifyDataSetChanged();
                }
                // Closing runs for every type, so a pending notice deletion leaves its row visible
                // but closed.
                swipeLayout.close();
            }

        });
        return v;
    }

    @Override
    public void fillValues(final int position, View convertView) {
        // A new holder is filled by findViewById on every bind; it is never stored on the view.
        ViewHolder holder = new ViewHolder();
        holder.converstion_name = (TextView) convertView.findViewById(R.id.tv_converstion_name);
        holder.unreadLabel = (TextView) convertView.findViewById(R.id.tv_unread_msg_number);
        holder.last_message = (TextView) convertView.findViewById(R.id.tv_last_message);
        holder.last_converstion_time = (TextView) convertView.findViewById(R.id.tv_last_converstion_time);
        holder.msgState = convertView.findViewById(R.id.iv_msg_state);
        holder.avatar = (RoundImageView) convertView.findViewById(R.id.avatar);
        // Texts and the failure marker are cleared first because a reused view may still show the
        // previous row. A chat row with no messages, or a message type without a preview, keeps
        // these empty values.
        holder.last_message.setText("");
        holder.last_converstion_time.setText("");
        holder.converstion_name.setText("");
        holder.msgState.setVisibility(View.GONE);
        // Rewritten on every bind, so the delete button points at the row's current position after
        // reuse or removals.
        convertView.findViewById(R.id.delete).setTag(position);
        final TMessage message = getItem(position);
        // Each branch starts from the defult image. Types "1" and "2" replace it with a fixed
        // drawable, and chat rows hand the avatar to ImageLoaderHelper with the row's icon URL.
        holder.avatar.setImageResource(R.drawable.defult);
        if ("1".equals(message.getMessageType())) {
            holder.avatar.setImageResource(R.drawable.logo);
            holder.converstion_name.setText(message.getMessageName());
            holder.last_message.setText(message.getMessageContent());
            // messageTime is a numeric string parsed with Long.parseLong, so a non-numeric value
            // throws NumberFormatException. The result passes through DateUtils.getCurrentTime and
            // then setWishTime.
            holder.last_converstion_time.setText(DateUtils.setWishTime(DateUtils.getCurrentTime(Long.parseLong(message.getMessageTime()))));
            // All three kinds use the same badge rule. A count of 7 uses message_count_1 and shows
            // "7", 42 uses message_count_2 and shows "42", and 150 uses message_count_3 and shows
            // "99+". Zero or less hides the badge with INVISIBLE, which keeps its space in the
            // layout.
            int unRead = Integer.parseInt(message.getMessageCount());
            if (unRead > 0) {
                if (unRead >= 10) {
                    if (unRead > 99) {
                        holder.unreadLabel.setBackgroundResource(R.drawable.message_count_3);
                        holder.unreadLabel.setText("99+");
                    } else {
                        holder.unreadLabel.setBackgroundResource(R.drawable.message_count_2);
                        holder.unreadLabel.setText("" + unRead);
                    }
                } else {
                    holder.unreadLabel.setBackgroundResource(R.drawable.message_count_1);
                    holder.unreadLabel.setText("" + unRead);
                }
                holder.unreadLabel.setVisibility(View.VISIBLE);
            } else {
                holder.unreadLabel.setVisibility(View.INVISIBLE);
            }
            // Cleared because a view last bound as a chat row would otherwise keep that row's
            // profile-opening listener.
            holder.avatar.setOnClickListener(null);
        } else if ("2".equals(message.getMessageType())) {
            holder.avatar.setImageResource(R.drawable.strong);
            holder.converstion_name.setText(message.getMessageName());
            // Unlike initDataChat, this branch reads getMessage without checking the message
            // count, so a type "2" item needs a last message present.
            EMMessage lastMessage = message.getMessage();
            // Only text, image and voice give a preview. Text is turned into a Spannable by
            // EaseSmileUtils and set as SPANNABLE, while the other two show a fixed string; any
            // other type keeps the empty text set above.
            if (lastMessage.getType().equals(EMMessage.Type.TXT)) {
                EMTextMessageBody txtBody = (EMTextMessageBody) lastMessage.getBody();
                Spannable span = EaseSmileUtils.getSmiledText(activity,
                        txtBody.getMessage());
                holder.last_message.setText(span, TextView.BufferType.SPANNABLE);
            } else if (lastMessage.getType().equals(EMMessage.Type.IMAGE)) {
                holder.last_message.setText(R.string.image);
            } else if (lastMessage.getType().equals(EMMessage.Type.VOICE)) {
                holder.last_message.setText(R.string.audio);
            }
            holder.last_converstion_time.setText(DateUtils.setWishTime(DateUtils.getCurrentTime(lastMessage.getMsgTime())));
            // The failure marker shows only for a message sent from this side whose status is
            // FAIL. Received messages, and sent ones in any other state, keep it hidden.
            if (lastMessage.direct() == EMMessage.Direct.SEND && lastMessage.status() == EMMessage.Status.FAIL) {
                holder.msgState.setVisibility(View.VISIBLE);
            } else {
                holder.msgState.setVisibility(View.GONE);
            }

            int unRead = Integer.parseInt(message.getMessageCount());
            if (unRead > 0) {
                if (unRead >= 10) {
                    if (unRead > 99) {
                        holder.unreadLabel.setBackgroundResource(R.drawable.message_count_3);
                        holder.unreadLabel.setText("99+");
                    } else {
                        holder.unreadLabel.setBackgroundResource(R.drawable.message_count_2);
                        holder.unreadLabel.setText("" + unRead);
                    }
                } else {
                    holder.unreadLabel.setBackgroundResource(R.drawable.message_count_1);
                    holder.unreadLabel.setText("" + unRead);
                }
                holder.unreadLabel.setVisibility(View.VISIBLE);
            } else {
                holder.unreadLabel.setVisibility(View.INVISIBLE);
            }
            holder.avatar.setOnClickListener(null);
        } else {
            // For chat rows, initDataChat supplies the name, remote avatar, badge and preview.
            // Tapping the avatar opens OtherWishActivity for the captured message's userId.
            initDataChat(position, holder);
            holder.avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, OtherWishActivity.class);
                    intent.putExtra("otherUserId", message.getUserId());
                    activity.startActivity(intent);
                }
            });
        }
    }

    /**
     * Binds a chat row from the item at position. It sets the badge and preview itself but relies
     * on fillValues having cleared the texts and failure marker first.
     */
    public void initDataChat(final int position, ViewHolder holder) {
        TMessage conversation = getItem(position);
        holder.converstion_name.setText(conversation.getMessageName());
        ImageLoaderHelper.displayNetHeaderImage(holder.avatar, conversation.getIconUrl());
        int unRead = Integer.parseInt(conversation.getMessageCount());
        if (unRead > 0) {
            if (unRead >= 10) {
                if (unRead > 99) {
                    holder.unreadLabel.setBackgroundResource(R.drawable.message_count_3);
                    holder.unreadLabel.setText("99+");
                } else {
                    holder.unreadLabel.setBackgroundResource(R.drawable.message_count_2);
                    holder.unreadLabel.setText("" + unRead);
                }
            } else {
                holder.unreadLabel.setBackgroundResource(R.drawable.message_count_1);
                holder.unreadLabel.setText("" + unRead);
            }
            holder.unreadLabel.setVisibility(View.VISIBLE);
        } else {
            holder.unreadLabel.setVisibility(View.INVISIBLE);
        }
        // A conversation with no messages skips the preview, time and failure marker, leaving the
        // values that fillValues cleared.
        if (conversation.getAllMessageCount() != 0) {
            EMMessage lastMessage = conversation.getMessage();
            if (lastMessage.getType().equals(EMMessage.Type.TXT)) {
                EMTextMessageBody txtBody = (EMTextMessageBody) lastMessage.getBody();
                Spannable span = EaseSmileUtils.getSmiledText(activity,
                        txtBody.getMessage());
                holder.last_message.setText(span, TextView.BufferType.SPANNABLE);
            } else if (lastMessage.getType().equals(EMMessage.Type.IMAGE)) {
                holder.last_message.setText(R.string.image);
            } else if (lastMessage.getType().equals(EMMessage.Type.VOICE)) {
                holder.last_message.setText(R.string.audio);
            }
            lastMessage.getMsgTime();
            holder.last_converstion_time.setText(DateUtils.setWishTime(DateUtils.getCurrentTime(lastMessage.getMsgTime())));
            if (lastMessage.direct() == EMMessage.Direct.SEND && lastMessage.status() == EMMessage.Status.FAIL) {
                holder.msgState.setVisibility(View.VISIBLE);
            } else {
                holder.msgState.setVisibility(View.GONE);
            }

        }

    }

    /**
     * Groups a row's views so the branches of fillValues and initDataChat can fill them.
     */
    class ViewHolder {
        /**
         * 和谁聊天
         */
        TextView converstion_name;
        /**
         * 消息未读数
         */
        TextView unreadLabel;
        /**
         * 最后一条消息的内容
         */
        TextView last_message;
        /**
         * 最后一条消息的时间
         */
        TextView last_converstion_time;
        /**
         * 最后一条消息的发送状态
         */
        View msgState;

        /**
         * 头像
         */
        RoundImageView avatar;
    }

    @Override
    public int getCount() {
        return conversationList.size();
    }

    @Override
    public TMessage getItem(int position) {
        return conversationList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so an id stops matching its item once a row above it is
        // removed.
        return position;
    }

    /**
     * 删除通知消息
     */
    public void deleteNotice(final int position) {
        // Sends the row's messageId as reminderId. That row is removed only when the response code
        // is "0", wherever it is by then. Any other code shows the server's msg, and a null
        // response changes nothing.
        final TMessage notice = conversationList.get(position);
        RequestParams params = new RequestParams();
        params.put("reminderId", conversationList.get(position).getMessageId());
        HttpClient.post("http://api.sample.example/v2X/message/deleteMessageReminder", params,
                (BaseActivity) activity, new HttpListener<ResponseResult>() {
                    @Override
                    public void handMessage(ResponseResult obj) {
                        if (obj != null) {
                            if ("0".equals(obj.getCode())) {
                                conversationList.remove(notice);
                                // On success the global unread total is set to zero outright,
                                // rather than reduced by this notice's count, before the label is
                                // refreshed.
                                MainActivity.allCount = 0;
                                MainActivity.mainActivity.refreshUnreadLabel();
                                notifyDataSetChanged();
                            } else {
                                // A failure code leaves the row in place and shows the server's
                                // msg as a short toast.
                                ToastHelper.shortShow(activity, obj.getMsg());
                            }
                        }
                    }
                });
    }
}
