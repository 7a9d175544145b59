/*
 * Shows and sends text messages with one peer through the Hyphenate chat SDK. onCreate loads the
 * peer's conversation into the local messages list, registers a listener that appends the peer's
 * incoming messages, and asks the server for the block state. Sending and deleting edit both the
 * SDK conversation and that list, then the adapter redraws. isBlack starts from the SDK's local
 * blacklist, is replaced by the server's answer and is flipped from the More menu. finish reports
 * the block state and last message to the caller, and onDestroy unregisters the listener.
 */
package com.lormetra.adapter.EaseUI;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.exceptions.HyphenateException;
import com.loopj.android.http.RequestParams;
import com.lormetra.Constant.NotifyCenter;
import com.lormetra.Constant.URL;
import com.lormetra.R;
import com.lormetra.config.WishsConfig;
import com.lormetra.controller.base.BaseActivity;
import com.lormetra.controller.dialog.DialogHelper;
import com.lormetra.controller.find.ReportActivity;
import com.lormetra.db.dao.TChatPersonDao;
import com.lormetra.http.HttpClient;
import com.lormetra.model.TChatPerson;
import com.lormetra.utils.ActivityUtils;
import com.lormetra.utils.DateUtils;
import com.lormetra.utils.ImageLoaderHelper;
import com.lormetra.utils.JSONUtils;
import com.lormetra.view.ToastHelper;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * 与一个用户的聊天。传入: username (对方昵称), ortherUserId (对方用户代号), avatar (对方头像),
 * userId (对方聊天号 YNO), isNewPerson (从他人主页/通讯录进入)。
 * 返回: lastMessage (最后一条消息), isBlack (对方是否在我的黑名单)。
 */
public class ChatActivity extends BaseActivity {
    private String otherUserId;
    private String avatar;
    private String toChatYNO;
    private boolean isNewPerson;
    private boolean isBlack;
    /** 本次收发或删除过消息 */
    private boolean changed;
    private EMConversation conversation;
    /**
     * Rows the adapter draws; every send, receipt and delete edits this list together with the SDK
     * conversation.
     */
    private final List<EMMessage> messages = new ArrayList<EMMessage>();
    private ListView lv_chat;
    private EditText et_content;
    private ChatAdapter adapter;

    /**
     * Keeps only messages whose sender is this peer and ignores messages from other users. The
     * conversation is marked read even when nothing matched, then the list redraws and scrolls to
     * the end.
     */
    private final EMMessageListener messageListener = new EMMessageListener() {
        @Override
        public void onMessageReceived(List<EMMessage> list) {
            for (EMMessage message : list) {
                if (toChatYNO.equals(message.getFrom())) {
                    messages.add(message);
                    changed = true;
                }
            }
            conversation.markAllMessagesAsRead();
            refreshList();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        Intent intent = getIntent();
        otherUserId = intent.getStringExtra("ortherUserId");
        avatar = intent.getStringExtra("avatar");
        toChatYNO = intent.getStringExtra("userId");
        isNewPerson = intent.getBooleanExtra("isNewPerson", false);
        showNavRightImg(true, true, intent.getStringExtra("username"), R.drawable.more, v -> showMore());

        // The true argument creates an empty conversation when none exists yet, so a first chat
        // with a new contact still has one to read and append to.
        conversation = EMClient.getInstance().chatManager().getConversation(toChatYNO, true);
        conversation.markAllMessagesAsRead();
        messages.addAll(conversation.getAllMessages());
        // Local first guess only; getBlackState later overwrites it with the server's state.
        isBlack = EMClient.getInstance().contactManager().getBlackListUsernames().contains(toChatYNO);

        lv_chat = (ListView) findViewById(R.id.lv_chat);
        et_content = (EditText) findViewById(R.id.et_content);
        adapter = new ChatAdapter();
        lv_chat.setAdapter(adapter);
        // Scroll to the newest, last row.
        lv_chat.setSelection(messages.size() - 1);
        // Long press opens a dialog. The boolean tells it whether the message is text, and the two
        // callbacks copy the text and delete the message.
        lv_chat.setOnItemLongClickListener((parent, view, position, id) -> {
            final EMMessage message = messages.get(position);
            DialogHelper.chatMessageDialog(activity, message.getType() == EMMessage.Type.TXT, () -> {
                ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                cm.setPrimaryClip(ClipData.newPlainText(null, ((EMTextMessageBody) message.getBody()).getMessage()));
            }, () -> {
                // Delete from the SDK store first, then from the local list, so the row and the
                // stored history disappear together.
                conversation.removeMessage(message.getMsgId());
                messages.remove(message);
                changed = true;
                adapter.notifyDataSetChanged();
            });
            return true;
        });
        findViewById(R.id.btn_send).setOnClickListener(v -> sendText());
        EMClient.getInstance().chatManager().addMessageListener(messageListener);
        getBlackState();
    }

    private void sendText() {
        String content = et_content.getText().toString();
        // Empty or whitespace-only input is ignored, but non-blank input is sent untrimmed.
        if (content.trim().length() == 0) return;
        EMMessage message = EMMessage.createTxtSendMessage(content, toChatYNO);
        EMClient.getInstance().chatManager().sendMessage(message);
        // Appended at once without waiting for delivery; a later redraw shows the fail marker if
        // the SDK sets FAIL status.
        messages.add(message);
        changed = true;
        et_content.setText("");
        refreshList();
    }

    private void refreshList() {
        adapter.notifyDataSetChanged();
        lv_chat.setSelection(messages.size() - 1);
    }

    /** 服务器上的拉黑状态: blackUser 1 或 3 为我拉黑了对方 */
    private void getBlackState() {
        // Only a response with code "0" is used, and only its first YNOList entry sets isBlack. An
        // empty list or a parse error leaves isBlack unchanged. The parsed list is also stored
        // through TChatPersonDao.
        RequestParams params = new RequestParams();
        params.put("Yno", toChatYNO);
        params.put("loginUserId", WishsConfig.getUser().getUserId());
        HttpClient.post(URL.User.getUserByYNO, params, activity, obj -> {
            if (obj != null && "0".equals(obj.getCode())) {
                try {
                    List<TChatPerson> list = JSONUtils.jsonArrayToListBean(TChatPerson.class, obj.getResult().getJSONArray("YNOList"));
                    if (list.size() > 0) {
                        isBlack = "1".equals(list.get(0).getBlackUser()) || "3".equals(list.get(0).getBlackUser());
                        TChatPersonDao.update(list, null);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /** 右上角"更多": 加入/移出黑名单, 举报 */
    private void showMore() {
        DialogHelper.showMessageMore(activity, isBlack, this::changeBlack, () -> {
            Intent intent = new Intent(activity, ReportActivity.class);
            intent.putExtra("forUserId", otherUserId);
            ActivityUtils.switchTo(activity, intent);
        });
    }

    private void changeBlack() {
        // The target state is fixed before the request, so the reply applies that toggle even if
        // isBlack changes meanwhile.
        final boolean add = !isBlack;
        RequestParams params = new RequestParams();
        params.put("deFriendId", otherUserId);
        params.put("operatorId", WishsConfig.getUser().getUserId());
        // Blocking and unblocking use different endpoints but the same parameters.
        HttpClient.post(add ? URL.Setting.deFriend : URL.Setting.fans_deFriendRemove, params, activity, obj -> {
            if (obj == null) return;
            // A code other than "0" shows the server message and changes nothing locally.
            if (!"0".equals(obj.getCode())) {
                ToastHelper.shortShow(activity, obj.getMsg());
                return;
            }
            // After server success, the flag, the local table and NotifyCenter.isHandlerBlack are
            // updated, then the SDK blacklist. An SDK failure is only logged, so server and local
            // state are applied even when the SDK list is not.
            isBlack = add;
            TChatPersonDao.addOrRemoveBlack(add, toChatYNO, null);
            NotifyCenter.isHandlerBlack = true;
            try {
                if (add) {
                    EMClient.getInstance().contactManager().addUserToBlackList(toChatYNO, false);
                } else {
                    EMClient.getInstance().contactManager().removeUserFromBlackList(toChatYNO);
                }
            } catch (HyphenateException e) {
                e.printStackTrace();
            }
            ToastHelper.shortShow(activity, add ? "已加入黑名单" : "已移出黑名单");
        });
    }

    @Override
    public void finish() {
        // The result always carries isBlack. RESULT_OK is sent when the conversation has a last
        // message or the chat was opened as a new person. For example, opening from a profile and
        // sending nothing still returns OK, with no lastMessage extra.
        Intent data = new Intent();
        data.putExtra("isBlack", isBlack);
        EMMessage last = conversation == null ? null : conversation.getLastMessage();
        if (last != null) data.putExtra("lastMessage", last);
        setResult(last != null || isNewPerson ? RESULT_OK : RESULT_CANCELED, data);
        // 会话有变化: 让消息列表按 SDK 重新加载 (未读数、顺序、新会话)
        if (changed) NotifyCenter.isHandlerBlack = true;
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // Unregister so the SDK stops delivering to this finished screen.
        EMClient.getInstance().chatManager().removeMessageListener(messageListener);
        super.onDestroy();
    }

    private class ChatAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public Object getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are reused without a holder, so every field below is set on each call to clear
            // values left from the previous message.
            if (convertView == null) convertView = mInflater.inflate(R.layout.item_chat_message, parent, false);
            EMMessage message = messages.get(position);
            // 与上一条相隔 5 分钟以上才显示时间
            boolean showTime = position == 0 || message.getMsgTime() - messages.get(position - 1).getMsgTime() > 5 * 60 * 1000;
            TextView tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            tv_time.setVisibility(showTime ? View.VISIBLE : View.GONE);
            tv_time.setText(DateUtils.setWishTime(DateUtils.getCurrentTime(message.getMsgTime())));
            // Direction picks the layout: sent messages use the rl_to views and my own avatar,
            // received ones use rl_from and the peer's avatar.
            boolean send = message.direct() == EMMessage.Direct.SEND;
            convertView.findViewById(R.id.rl_from).setVisibility(send ? View.GONE : View.VISIBLE);
            convertView.findViewById(R.id.rl_to).setVisibility(send ? View.VISIBLE : View.GONE);
            // The failure marker appears only for sent messages whose status is FAIL.
            convertView.findViewById(R.id.tv_fail).setVisibility(send && message.status() == EMMessage.Status.FAIL ? View.VISIBLE : View.GONE);
            TextView tv_content = (TextView) convertView.findViewById(send ? R.id.tv_to : R.id.tv_from);
            tv_content.setText(EaseSmileUtils.getSmiledText(activity, ((EMTextMessageBody) message.getBody()).getMessage()));
            ImageLoaderHelper.displayNetHeaderImage((ImageView) convertView.findViewById(send ? R.id.img_to : R.id.img_from),
                    send ? WishsConfig.getUser().getAvatar() : avatar);
            return convertView;
        }
    }
}
