/*
 * Shows a list of chat conversations. The rows start from the TMessage list passed in the
 * "strongerList" intent extra, and MessageAdapter holds that same list, so each change made here
 * is drawn after notifyDataSetChanged. Tapping a row clears its unread count and opens
 * ChatActivity for a result; the returned last message updates that row and the list is re-sorted.
 * loadConversationList rebuilds the rows from the chat client's conversations, and getNewMessage
 * merges an incoming batch into them. Both list a peer only when its cached or fetched relation
 * values pass the same check, and unknown peers are fetched through getChatPersonInfo, with
 * sorting delegated to MessageFragment.
 */
package com.lormetra.controller.message;

import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.loopj.android.http.RequestParams;
import com.lormetra.Constant.NotifyCenter;
import com.lormetra.R;
import com.lormetra.adapter.EaseUI.ChatActivity;
import com.lormetra.adapter.MessageAdapter;
import com.lormetra.config.WishsConfig;
import com.lormetra.controller.base.BaseActivity;
import com.lormetra.db.DBCallBack;
import com.lormetra.db.dao.TChatPersonDao;
import com.lormetra.http.HttpClient;
import com.lormetra.http.HttpListener;
import com.lormetra.http.ResponseResult;
import com.lormetra.model.TChatPerson;
import com.lormetra.model.TMessage;
import com.lormetra.utils.JSONUtils;
import com.lormetra.view.CustomListView;
import com.lormetra.view.XListVIew.XListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class StrongerMessageActivity extends BaseActivity implements XListView.IXListViewListener{

    private CustomListView message_list;
    /**
     * Replaced in onCreate by the intent extra before the adapter is built, so the adapter and
     * every method here share that one list instance.
     */
    private List<TMessage> conversationList = new ArrayList<>();
    private MessageAdapter easeConversationAdapter;
    /**
     * A plain instance that is never shown; it is used only for sortConversationByLastChatTime.
     */
    private MessageFragment fragment = new MessageFragment();
    /**
     * Set in onCreate so code outside this class can reach the current screen.
     */
    public static StrongerMessageActivity strongerMessageActivity;
    private RelativeLayout rl_null_message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_strong_message);
        showNav(true, true, R.string.stronger);
        strongerMessageActivity = this;
        // Must run before initView, which builds the adapter around this list.
        conversationList = getIntent().getParcelableArrayListExtra("strongerList");
        initView();
    }

    public void initView() {
        message_list = (CustomListView) findViewById(R.id.message_list);
        // Load-more is disabled, and pull-to-refresh only resets the header (see onLoad). The
        // empty view appears whenever the adapter has no rows.
        message_list.setPullLoadEnable(false);
        rl_null_message = (RelativeLayout) findViewById(R.id.rl_null_message);
        message_list.setPullRefreshEnable(true);
        message_list.setXListViewListener(this);
        message_list.setEmptyView(rl_null_message);
        easeConversationAdapter = new MessageAdapter(activity, conversationList);
        message_list.setAdapter(easeConversationAdapter);
        message_list.setOnItemClickListener((adapterView, view, position, l) -> {
            // List positions are offset by one from data indexes; messageClick keeps the tapped
            // row for onActivityResult.
            TMessage message = conversationList.get(position - 1);
            String userName = "";
            String YNO = "";
            if (message != null) {
                userName = message.getMessageName();
                YNO = message.getYNO();
            }
            // The unread badge is reset before the chat opens and redrawn by the notify call at
            // the end of this listener.
            message.setMessageCount("0");
            messageClick = message;
            Intent intent = new Intent(activity, ChatActivity.class);
            intent.putExtra("username", userName);
            intent.putExtra("ortherUserId", message.getUserId());
            intent.putExtra("avatar", message.getIconUrl());
            intent.putExtra("userId", YNO);
            // onActivityResult matches GOTOCHAT to apply the returned last message to
            // messageClick.
            startActivityForResult(intent, MessageFragment.GOTOCHAT);
            easeConversationAdapter.notifyDataSetChanged();
        });
    }

    /**
     * load conversations sorted by time stamp of last message
     */
    public void loadConversationList() {
        // The list is emptied first and refilled only inside the DAO and network callbacks below,
        // so a row is added and drawn as each callback runs.
        conversationList.clear();
        Map<String, EMConversation> conversations = EMClient.getInstance().chatManager().getAllConversations();
        List<Pair<Long, EMConversation>> sortList = new ArrayList<Pair<Long, EMConversation>>();
        // The map's lock is held only while collecting pairs. Conversations without messages are
        // skipped, so each kept one has a last message to read.
        synchronized (conversations) {
            for (EMConversation conversation : conversations.values()) {
                if (conversation.getAllMessages().size() != 0) {
                    sortList.add(new Pair<Long, EMConversation>(conversation.getLastMessage().getMsgTime(), conversation));
                }
            }
        }
        // A failed sort is only logged, which leaves the pairs in the map's iteration order.
        try {
            fragment.sortConversationByLastChatTime(sortList);
        } catch (Exception e) {
            e.printStackTrace();
        }
        for (Pair<Long, EMConversation> sortItem : sortList) {
            final TMessage message = new TMessage();
            final EMConversation emConversation = sortItem.second;
            // The unread count is kept as a decimal string; getNewMessage parses it with
            // Integer.parseInt to add to it.
            message.setMessageCount("" + emConversation.getUnreadMsgCount());
            message.setAllMessageCount(emConversation.getAllMsgCount());
            EMMessage emMessage = emConversation.getLastMessage();
            message.setMessage(emMessage);
            message.setMessageTime(String.valueOf(emMessage.getMsgTime()));
            // Peers are looked up in the local store by the conversation's user name. A peer not
            // stored is fetched from the server, which also stores it.
            TChatPersonDao.queryThePerson(emConversation.getUserName(), new DBCallBack<List<TChatPerson>>() {
                @Override
                public void onResult(List<TChatPerson> object) {
                    if (object != null && object.size() > 0) {
                        // Only the first stored record is checked. A row is kept when mutual focus
                        // is "0" or "3" or black user is "1" or "3", so mutual focus "1" with
                        // black user "0" drops the conversation.
                        if ("0".equals(object.get(0).getIsmutualFocus()) || "3".equals(object.get(0).getIsmutualFocus())
                                || "1".equals(object.get(0).getBlackUser()) || "3".equals(object.get(0).getBlackUser())) {
                            message.setIconUrl(object.get(0).getAvatar());
                            message.setMessageName(object.get(0).getNickName());
                            message.setYNO(object.get(0).getYNO());
                            message.setUserId(object.get(0).getUserId());
                            conversationList.add(message);
                            easeConversationAdapter.notifyDataSetChanged();
                        }
                    } else {
                        getChatPersonInfo(emConversation.getUserName(), message);
                    }
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared before reloading, so the list is rebuilt once each time the flag is
        // set.
        if (NotifyCenter.isHandlerBlack) {
            NotifyCenter.isHandlerBlack = false;
            loadConversationList();
        }
        // Redraws on every resume so changes made to row objects while away, such as unread
        // counts, show up.
        easeConversationAdapter.notifyDataSetChanged();
    }

    /**
     * 此处处理收到的新消息,根据需求如何展示
     */
    public void getNewMessage(List<EMMessage> list) {
        // Unknown senders in this batch are looked up once; their later messages go to that row.
        List<TMessage> asked = new ArrayList<TMessage>();
        for (EMMessage emMessage : list) {
            if (emMessage.getType() == EMMessage.Type.TXT) {
                EMTextMessageBody textMessageBody = (EMTextMessageBody) emMessage.getBody();
                textMessageBody.getMessage();
            }
            // The sender ID is matched against each row's YNO. A matching row gets the new message
            // and one more unread, so "2" becomes "3".
            String YNO = emMessage.getFrom();
            boolean isHave = false;
            for (int i = 0; i < conversationList.size(); i++) {
                TMessage message = conversationList.get(i);
                if (!YNO.equals(message.getYNO())) {
                    continue;
                }
                isHave = true;
                message.setMessage(emMessage);
                message.setMessageTime(String.valueOf(emMessage.getMsgTime()));
                message.setMessageCount("" + (Integer.parseInt(message.getMessageCount()) + 1));
                // The row is moved to the end; the sortMessage call after the loop puts it in its
                // final place.
                conversationList.remove(i);
                conversationList.add(message);
                break;
            }
            if (!isHave) {
                // Rows in asked are not yet in conversationList. getChatPersonInfo adds each one
                // only if the server reply passes the relation check.
                for (TMessage message : asked) {
                    if (YNO.equals(message.getYNO())) {
                        isHave = true;
                        message.setMessage(emMessage);
                        message.setMessageTime(String.valueOf(emMessage.getMsgTime()));
                        message.setMessageCount("" + (Integer.parseInt(message.getMessageCount()) + 1));
                        message.setAllMessageCount(message.getAllMessageCount() + 1);
                        break;
                    }
                }
            }
            if (!isHave) {
                // A new sender gets a row with count 1 and a single request. For three messages
                // from one unknown sender in a batch, one request is sent and the shared row
                // reaches "3".
                TMessage tMessage = new TMessage();
                tMessage.setYNO(YNO);
                tMessage.setMessage(emMessage);
                tMessage.setMessageTime(String.valueOf(emMessage.getMsgTime()));
                tMessage.setMessageCount("1");
                tMessage.setAllMessageCount(1);
                asked.add(tMessage);
                getChatPersonInfo(YNO, tMessage);
            }

        }
        // Uses the static MessageFragment.messageFragment, which must already be set when this
        // runs.
        MessageFragment.messageFragment.sortMessage(conversationList);
        easeConversationAdapter.notifyDataSetChanged();
    }

    /**
     * Posts the peer ID with the logged-in user's ID, so WishsConfig.getUser() must not be null. A
     * null reply or a code other than "0" leaves the message unlisted.
     */
    public void getChatPersonInfo(String Yno, TMessage message) {
        RequestParams params = new RequestParams();
        params.put("Yno", Yno);
        params.put("loginUserId", WishsConfig.getUser().getUserId());
        HttpClient.post("http://app.example/v2X/fans/getUserByYNO", params, activity, new HttpListener<ResponseResult>() {
            @Override
            public void handMessage(ResponseResult obj) {
                if (obj != null) {

                    if ("0".equals(obj.getCode())) {
                        try {
                            List<TChatPerson> list = JSONUtils.jsonArrayToListBean(
                                    TChatPerson.class, obj.getResult().getJSONArray("YNOList"));
                            // Only the first result is used, and it is listed only when the
                            // mutual-focus value is "0" or "3", or the user is blocked ("1" or "3");
                            // an ID the server doesn't know gives an empty list and no row.
                            if (!list.isEmpty() && ("0".equals(list.get(0).getIsmutualFocus()) || "3".equals(list.get(0).getIsmutualFocus())
                                    || "1".equals(list.get(0).getBlackUser()) || "3".equals(list.get(0).getBlackUser()))) {
                                message.setIconUrl(list.get(0).getAvatar());
                                message.setMessageName(list.get(0).getNickName());
                                message.setYNO(list.get(0).getYNO());
                                message.setUserId(list.get(0).getUserId());
                                conversationList.add(message);
                                MessageFragment.messageFragment.sortMessage(conversationList);
                                easeConversationAdapter.notifyDataSetChanged();
                            }
                            // The fetched records are stored even when no row is listed, so the
                            // next loadConversationList finds this peer locally.
                            TChatPersonDao.update(list, null);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        // Refreshing reloads nothing; it only ends the pull gesture.
        onLoad();
    }

    @Override
    public void onLoadMore() {
    }
    private void onLoad() {
        message_list.stopRefresh();
        message_list.stopLoadMore();
        message_list.setRefreshTime("刚刚");
    }
    /**
     * The last tapped row.
     */
    private TMessage messageClick;

    //接收点击返回的数据
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful return from the chat started with GOTOCHAT updates a row. messageClick
        // is the same object as the tapped row in conversationList, so setting its message changes
        // the list directly before it is re-sorted.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case MessageFragment.GOTOCHAT:
                    if (data != null) {
                        EMMessage lastMessage = data.getParcelableExtra("lastMessage");
                        messageClick.setMessage(lastMessage);
                        messageClick.setMessageTime(lastMessage.getMsgTime() + "");
                        MessageFragment.messageFragment.sortMessage(conversationList);
                        easeConversationAdapter.notifyDataSetChanged();
                    }
                    break;
            }
        }
    }

}
