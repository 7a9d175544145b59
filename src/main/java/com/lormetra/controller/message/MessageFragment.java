/*
 * Builds the chat tab's list from the chat SDK's local conversations, a server notice row and one
 * aggregated row for strangers, and keeps it current as messages arrive. loadConversationList
 * turns each non-empty conversation into a TMessage. A local person lookup, or getChatPersonInfo
 * when that finds nothing, then files the row in conversationList or in the static strongerList.
 * createStrongItem sums strongerList into the single messageStronger row, getNotice fills the
 * shared noticeMessage row, and getNewMessage updates counts and order for incoming messages.
 * Since conversationList backs the adapter, changes are followed by sortMessage,
 * notifyDataSetChanged and refreshUnreadLabel on MainActivity.
 */
package com.lormetra.controller.message;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.lormetra.Constant.NotifyCenter;
import com.lormetra.R;
import com.lormetra.adapter.EaseUI.ChatActivity;
import com.lormetra.adapter.MessageAdapter;
import com.lormetra.config.WishsConfig;
import com.lormetra.controller.MainActivity;
import com.lormetra.controller.base.BaseFragment;
import com.lormetra.db.DBCallBack;
import com.lormetra.db.dao.TChatPersonDao;
import com.lormetra.http.HttpClient;
import com.lormetra.http.HttpListener;
import com.lormetra.http.ResponseResult;
import com.lormetra.model.TChatPerson;
import com.lormetra.model.TMessage;
import com.lormetra.model.TNotice;
import com.lormetra.model.User;
import com.lormetra.utils.ActivityUtils;
import com.lormetra.utils.DateUtils;
import com.lormetra.utils.JSONUtils;
import com.lormetra.utils.StringUtils;
import com.lormetra.view.CustomListView;
import com.lormetra.view.ToastHelper;
import com.lormetra.view.XListVIew.XListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class MessageFragment extends BaseFragment implements XListView.IXListViewListener, View.OnClickListener {
    /**
     * Request code for ChatActivity; onActivityResult only acts on results carrying it.
     */
    public static final int GOTOCHAT = 2551;
    /**
     * Rows the adapter shows, newest first after sortMessage: friend conversations plus the
     * stranger and notice rows.
     */
    private List<TMessage> conversationList = new ArrayList<TMessage>();
    /**
     * Conversations with people who are not mutual followers or are blacklisted; static so it can
     * be handed to StrongerMessageActivity and cleared by deleteStronger without an instance.
     */
    public static List<TMessage> strongerList = new ArrayList<>();
    public CustomListView message_list;
    private MessageAdapter easeConversationAdapter;
    protected boolean isConflict;
    private ImageView nav_left_img;
    private TextView nav_right_tv_one;
    private View view = null;
    private User user = null;
    /**
     * Public static handle to the instance last set up in onActivityCreated.
     */
    public static MessageFragment messageFragment;
    /**
     * Whether messageStronger has been placed in conversationList, so createStrongItem removes the
     * old copy before adding it again.
     */
    private boolean hasStrongerItem = false;
    /**
     * Single aggregated row of type "2" standing for all stranger conversations; the same instance
     * is updated in place and re-added.
     */
    private TMessage messageStronger = new TMessage();
    /**
     * Running total of stranger unread counts shown on the aggregated row; reset by each full
     * reload and on logout.
     */
    private static int strongerCount = 0;
    /**
     * Set when the stranger row is opened, so the next onResume runs a full reload.
     */
    private boolean isStrong = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_message, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        messageFragment = this;
        user = WishsConfig.getUser();
        initView();
        // getData needs the adapter created in initView, so the two calls must stay in this order.
        getData();
    }

    public void initView() {
        nav_right_tv_one = (TextView) getView().findViewById(R.id.nav_right_tv_one);
        nav_left_img = (ImageView) getView().findViewById(R.id.nav_left_img);
        nav_right_tv_one.setOnClickListener(this);
        nav_left_img.setOnClickListener(this);
        message_list = (CustomListView) getView().findViewById(R.id.message_list);
        // Only pull-to-refresh is enabled, and rl_null appears whenever the adapter has no rows.
        message_list.setPullLoadEnable(false);
        message_list.setPullRefreshEnable(true);
        message_list.setXListViewListener(this);

        message_list.setEmptyView(getView().findViewById(R.id.rl_null));
        // The adapter holds conversationList itself, so any change to the list needs
        // notifyDataSetChanged to show.
        easeConversationAdapter = new MessageAdapter(getActivity(), conversationList);
        message_list.setAdapter(easeConversationAdapter);
        message_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list reports positions one higher than conversationList indices, so tapping
                // the first row gives position 1 and index 0.
                TMessage conversation = conversationList.get(position - 1);
                String username = "";
                String YNO = "";
                if (conversation != null) {
                    username = conversation.getMessageName();
                    YNO = conversation.getYNO();
                }
                // Type "1" is the notice row: its badge and MainActivity.allCount are zeroed
                // before the notice list opens for its messageId.
                if ("1".equals(conversation.getMessageType())) {
                    conversationList.get(position - 1).setMessageCount("0");
                    MainActivity.allCount = 0;
                    Intent intent = new Intent(activity, NoticeActivity.class);
                    intent.putExtra("messageId", conversation.getMessageId());
                    ActivityUtils.switchTo(activity, intent);
                } else if ("2".equals(conversation.getMessageType())) {
                    isStrong = true;
                    Intent intent = new Intent(activity, StrongerMessageActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putParcelableArrayList("strongerList", (ArrayList) strongerList);
                    intent.putExtras(bundle);
                    ActivityUtils.switchTo(activity, intent);
                } else {
                    // Any other row is a friend chat: it is remembered in messageClick so
                    // onActivityResult can update it, and its unread count is cleared.
                    messageClick = conversation;
                    conversationList.get(position - 1).setMessageCount("0");
                    Intent intent = new Intent(getActivity(), ChatActivity.class);
                    intent.putExtra("username", username);
                    intent.putExtra("ortherUserId", conversation.getUserId());
                    intent.putExtra("avatar", conversation.getIconUrl());
                    intent.putExtra("userId", YNO);
                    startActivityForResult(intent, GOTOCHAT);
                }
            }
        });
    }

    public void getData() {
        // Only when logged in; passing true also fetches the notice row from the server.
        if (NotifyCenter.isLogin) {
            loadConversationList(true);
            easeConversationAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (NotifyCenter.isLogin) {
            // A full reload happens only after the stranger screen or when
            // NotifyCenter.isHandlerBlack is raised; both flags are reset first so it runs once.
            // Passing false reuses the existing noticeMessage instead of fetching it, and
            // otherwise the list is just redrawn to pick up counts changed in place.
            if (isStrong || NotifyCenter.isHandlerBlack) {
                isStrong = false;
                NotifyCenter.isHandlerBlack = false;
                loadConversationList(false);
            }
            easeConversationAdapter.notifyDataSetChanged();
        }
        MobclickAgent.onPageStart(getClass().getSimpleName());
        MobclickAgent.onResume(getActivity());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getSimpleName());
        MobclickAgent.onPause(getActivity());
    }

    @Override
    public void onStart() {
        super.onStart();
        // When logged out, all rows and unread counts are dropped and the badge reset, so nothing
        // from the previous account stays visible.
        if (!NotifyCenter.isLogin) {
            conversationList.clear();
            strongerList.clear();
            strongerCount = 0;
            MainActivity.allCount = 0;
            MainActivity.mainActivity.refreshUnreadLabel();
            easeConversationAdapter.notifyDataSetChanged();
        }
    }


    @Override
    public void onRefresh() {
        // Pull-to-refresh only stops the refresh animation; no data is reloaded.
        onLoad();
    }


    /**
     * Applies a batch of incoming messages: a matching row gets its last message, time and unread
     * count updated in place, and the list is sorted and redrawn once after the whole batch.
     * Counts are strings, so each increment parses, adds one and converts back, e.g. "4" becomes
     * "5".
     */
    public void getNewMessage(List<EMMessage> list) {
        // 这一批里没见过的人：只查一次，其后的消息记在同一项上
        List<TMessage> asked = new ArrayList<TMessage>();
        for (EMMessage emMessage : list) {
            String YNO = emMessage.getFrom();
            boolean isHave = false;
            for (int i = 0; i < conversationList.size(); i++) {
                TMessage message = conversationList.get(i);
                if (YNO.equals(message.getYNO())) {
                    isHave = true;
                    message.setMessage(emMessage);
                    message.setMessageTime(String.valueOf(emMessage.getMsgTime()));
                    message.setMessageCount(Integer.parseInt(message.getMessageCount()) + 1 + "");
                    // Moving the row to the end does not matter because the sort after the loop
                    // restores time order; the break stops the loop from using indices shifted by
                    // the removal.
                    conversationList.remove(i);
                    conversationList.add(message);
                    break;
                }
            }
            if (!isHave) {
                for (int i = 0; i < strongerList.size(); i++) {
                    TMessage message = strongerList.get(i);
                    if (YNO.equals(message.getYNO())) {
                        isHave = true;
                        message.setMessage(emMessage);
                        message.setMessageTime(String.valueOf(emMessage.getMsgTime()));
                        message.setMessageCount(Integer.parseInt(message.getMessageCount()) + 1 + "");
                        // A stranger's message raises both strongerCount and the aggregated row's
                        // own count, and that row takes this message as its latest preview.
                        strongerCount++;
                        sortMessage(strongerList);
                        messageStronger.setMessageTime(String.valueOf(emMessage.getMsgTime()));
                        messageStronger.setMessage(emMessage);
                        messageStronger.setMessageCount(Integer.parseInt(messageStronger.getMessageCount()) + 1 + "");
                        break;
                    }
                }
            }
            if (!isHave) {
                for (TMessage message : asked) {
                    if (YNO.equals(message.getYNO())) {
                        isHave = true;
                        message.setMessage(emMessage);
                        message.setMessageTime(String.valueOf(emMessage.getMsgTime()));
                        message.setMessageCount(Integer.parseInt(message.getMessageCount()) + 1 + "");
                        message.setAllMessageCount(message.getAllMessageCount() + 1);
                        break;
                    }
                }
            }
            // New sender: the row starts at count 1 but is not shown yet; getChatPersonInfo files
            // it under friends or strangers once the server answers, carrying whatever count later
            // messages in the batch added.
            if (!isHave) {
                TMessage tMessage = new TMessage();
                tMessage.setYNO(YNO);
                tMessage.setMessage(emMessage);
                tMessage.setMessageTime(String.valueOf(emMessage.getMsgTime()));
                tMessage.setMessageCount(1 + "");
                tMessage.setAllMessageCount(1);
                asked.add(tMessage);
                getChatPersonInfo(YNO, tMessage);
            }
        }
        sortMessage(conversationList);
        easeConversationAdapter.notifyDataSetChanged();
        MainActivity.mainActivity.refreshUnreadLabel();
    }

    @Override
    public void onLoadMore() {
    }

    /**
     * Ends both pull animations and labels the refresh time "刚刚".
     */
    private void onLoad() {
        message_list.stopRefresh();
        message_list.stopLoadMore();
        message_list.setRefreshTime("刚刚");
    }

    /**
     * 获取会话列表
     */
    public void loadConversationList(boolean isGet) {
        // Full rebuild: both lists and the stranger total start from zero, so rows reappear only
        // through the lookups below.
        strongerList.clear();
        conversationList.clear();
        strongerCount = 0;
        Map<String, EMConversation> conversations = EMClient.getInstance().chatManager().getAllConversations();
        List<Pair<Long, EMConversation>> sortList = new ArrayList<Pair<Long, EMConversation>>();
        // Values are read under the map's own lock; conversations with no messages are skipped
        // since they have no last message to show or sort by.
        synchronized (conversations) {
            for (EMConversation conversation : conversations.values()) {
                if (conversation.getAllMessages().size() != 0) {
                    sortList.add(new Pair<Long, EMConversation>(conversation.getLastMessage().getMsgTime(), conversation));
                }
            }
        }
        // A failing sort is only logged, leaving sortList in map order.
        try {
            sortConversationByLastChatTime(sortList);
        } catch (Exception e) {
            e.printStackTrace();
        }
        for (Pair<Long, EMConversation> sortItem : sortList) {
            final TMessage message = new TMessage();
            final EMConversation emConversation = sortItem.second;
            // YNO starts as the sender of the last message; a successful person lookup replaces it
            // with the person's YNO, name, avatar and userId.
            message.setMessageCount(emConversation.getUnreadMsgCount() + "");
            message.setAllMessageCount(emConversation.getAllMsgCount());
            EMMessage emMessage = emConversation.getLastMessage();
            message.setMessage(emMessage);
            message.setYNO(emMessage.getFrom());
            message.setMessageTime(String.valueOf(emMessage.getMsgTime()));
            //根据Yno得到好友信息
            TChatPersonDao.queryThePerson(emConversation.getUserName(), new DBCallBack<List<TChatPerson>>() {
                @Override
                public void onResult(List<TChatPerson> object) {
                    if (object != null && object.size() > 0) {
                        // Mutual-follow codes "0" or "3" and blacklist codes "1" or "3" are the
                        // ones checked; the unread count is added to strongerCount before
                        // createStrongItem, so the rebuilt row shows the new total.
                        if ("0".equals(object.get(0).getIsmutualFocus()) || "3".equals(object.get(0).getIsmutualFocus())||
                                "1".equals(object.get(0).getBlackUser()) || "3".equals(object.get(0).getBlackUser())) {
                            // 非互相关注或被拉黑的归入陌生人
                            strongerCount = strongerCount + emConversation.getUnreadMsgCount();
                            message.setIconUrl(object.get(0).getAvatar());
                            message.setMessageName(object.get(0).getNickName());
                            message.setYNO(object.get(0).getYNO());
                            message.setUserId(object.get(0).getUserId());
                            strongerList.add(message);
                            createStrongItem();
                        } else {
                            message.setIconUrl(object.get(0).getAvatar());
                            message.setMessageName(object.get(0).getNickName());
                            message.setYNO(object.get(0).getYNO());
                            message.setUserId(object.get(0).getUserId());
                            conversationList.add(message);
                            easeConversationAdapter.notifyDataSetChanged();
                        }
                        sortMessage(conversationList);
                        easeConversationAdapter.notifyDataSetChanged();
                    } else {
                        // No cached person: the server is asked, and the row is placed when it
                        // answers.
                        getChatPersonInfo(emConversation.getUserName(), message);
                    }
                }
            });

        }
        // With isGet the notice row is fetched again; otherwise the kept noticeMessage is removed
        // and re-added after the clear above.
        if (isGet) {
            getNotice(true);
        } else {
            conversationList.remove(noticeMessage);
            conversationList.add(noticeMessage);
        }
        MainActivity.mainActivity.refreshUnreadLabel();
    }

    /**
     * Rebuilds the single stranger row from strongerList and does nothing while that list is
     * empty. Any previous copy is removed, strongerList is sorted newest first, and its first
     * entry supplies the preview time and message while strongerCount supplies the badge.
     */
    public void createStrongItem() {
        if (strongerList.size() == 0) {
            return;
        }
        if (hasStrongerItem) {
            conversationList.remove(messageStronger);
        } else {
            hasStrongerItem = true;
        }
        sortMessage(strongerList);
        messageStronger.setMessageCount(strongerCount + "");
        messageStronger.setYNO("");
        messageStronger.setMessageName("陌生人");
        messageStronger.setMessageType("2");
        messageStronger.setMessageTime(strongerList.get(0).getMessageTime());
        messageStronger.setMessage(strongerList.get(0).getMessage());
        conversationList.add(messageStronger);
        sortMessage(conversationList);
        easeConversationAdapter.notifyDataSetChanged();
        MainActivity.mainActivity.refreshUnreadLabel();
    }


    /**
     * 根据最后一条消息的时间排序
     *
     * @param list
     */
    public void sortMessage(final List<TMessage> list) {
        // Newest first: time strings are compared as text with rhs before lhs, so "1500" sorts
        // before "1200"; if either time is empty the pair counts as equal.
        Collections.sort(list, new Comparator<TMessage>() {
            @Override
            public int compare(TMessage lhs, TMessage rhs) {
                if (!StringUtils.isEmpty(rhs.getMessageTime()) && !StringUtils.isEmpty(lhs.getMessageTime()))
                    return rhs.getMessageTime().compareTo(lhs.getMessageTime());
                else
                    return 0;
            }
        });
    }

    /**
     * 根据最后一条消息的时间排序
     *
     * @param conversationList
     */
    public void sortConversationByLastChatTime(List<Pair<Long, EMConversation>> conversationList) {
        // Descending by timestamp: a conversation whose last message is at 200 comes before one at
        // 100, and equal times compare as equal.
        Collections.sort(conversationList, new Comparator<Pair<Long, EMConversation>>() {
            @Override
            public int compare(final Pair<Long, EMConversation> con1, final Pair<Long, EMConversation> con2) {
                if (con1.first.longValue() == con2.first.longValue()) {
                    return 0;
                } else if (con2.first > con1.first) {
                    return 1;
                } else {
                    return -1;
                }
            }

        });
    }

    /**
     * 获取好友信息
     */
    public void getChatPersonInfo(String Yno, final TMessage message) {

        // Asks the server about the person behind Yno for the logged-in user and files message
        // under friends or strangers by the same status codes as the local lookup. The answer is
        // then stored through TChatPersonDao.update so later loads find it locally. A response
        // without code "0" or with an empty YNOList leaves the row unplaced.
        RequestParams params = new RequestParams();
        params.put("Yno", Yno);
        params.put("loginUserId", WishsConfig.getUser().getUserId());
        HttpClient.post("http://api.example/v2X/fans/getUserByYNO", params, activity, new HttpListener<ResponseResult>() {

            @Override
            public void handMessage(ResponseResult obj) {
                if (obj != null && "0".equals(obj.getCode())) {
                    try {
                        List<TChatPerson> list = JSONUtils.jsonArrayToListBean(TChatPerson.class, obj.getResult().getJSONArray("YNOList"));
                        if (list.size() != 0) {
                            if ("0".equals(list.get(0).getIsmutualFocus()) || "3".equals(list.get(0).getIsmutualFocus())
                                    || "1".equals(list.get(0).getBlackUser()) || "3".equals(list.get(0).getBlackUser())) {
                                // An empty count string adds nothing, so parseInt is never given
                                // it.
                                if (!StringUtils.isEmpty(message.getMessageCount())) {
                                    strongerCount = strongerCount + Integer.parseInt(message.getMessageCount());
                                }
                                message.setIconUrl(list.get(0).getAvatar());
                                message.setMessageName(list.get(0).getNickName());
                                message.setYNO(list.get(0).getYNO());
                                message.setUserId(list.get(0).getUserId());
                                strongerList.add(message);
                                createStrongItem();
                            } else {
                                message.setIconUrl(list.get(0).getAvatar());
                                message.setMessageName(list.get(0).getNickName());
                                message.setYNO(list.get(0).getYNO());
                                message.setUserId(list.get(0).getUserId());
                                conversationList.add(message);
                                sortMessage(conversationList);
                                easeConversationAdapter.notifyDataSetChanged();
                            }
                            MainActivity.mainActivity.refreshUnreadLabel();
                            TChatPersonDao.update(list, null);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

            }
        });
    }

    /**
     * One reused notice row; keeping the same instance lets remove() take out the earlier copy
     * before it is added again.
     */
    TMessage noticeMessage = new TMessage();

    /**
     * Removes the notice row at once and refills noticeMessage from the server; only with isAdd is
     * it put back and sorted by its reminder date. The notice's unread count replaces
     * MainActivity.allCount, and any response, including an error code or null, ends the pull
     * animation through onLoad.
     */
    public void getNotice(final boolean isAdd) {
        conversationList.remove(noticeMessage);
        RequestParams params = new RequestParams();
        params.put("loginUserId", WishsConfig.getUser().getUserId());
        HttpClient.post("http://api.example/v2X/message/getMessageList", params, activity, new HttpListener<ResponseResult>() {

            @Override
            public void handMessage(ResponseResult obj) {
                if (obj != null) {
                    if ("0".equals(obj.getCode())) {
                        try {
                            TNotice notice = JSONUtils.jsonObjectToBean(TNotice.class, obj.getResult().getJSONObject("notice"));
                            noticeMessage.setMessageName("通知消息");
                            noticeMessage.setMessageCount(notice.getUnreadMessageCount());
                            noticeMessage.setMessageContent(notice.getMessageContent());
                            noticeMessage.setMessageTime("" + DateUtils.getCurrentTime(notice.getReminderDate()));
                            noticeMessage.setMessageType("1");
                            noticeMessage.setYNO("");
                            noticeMessage.setMessageId(notice.getReminderId());
                            MainActivity.allCount = Integer.parseInt(noticeMessage.getMessageCount());
                            MainActivity.mainActivity.refreshUnreadLabel();
                            if (isAdd) {
                                conversationList.add(noticeMessage);
                                sortMessage(conversationList);
                                easeConversationAdapter.notifyDataSetChanged();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        ToastHelper.shortShow(getContext(), obj.getMsg());
                    }
                    onLoad();
                } else {
                    onLoad();
                }
            }
        });
    }

    /**
     * Deletes the chat SDK conversation for each entry in strongerList, empties the list and
     * refreshes the badge; the stranger row is rebuilt at the next full reload, which onResume
     * runs after the stranger screen because isStrong was set.
     */
    public static void deleteStronger() {
        for (int i = 0; i < strongerList.size(); i++) {
            EMClient.getInstance().chatManager().deleteConversation(strongerList.get(i).getYNO(), false);
        }
        strongerList.clear();
        MainActivity.mainActivity.refreshUnreadLabel();
    }

    /**
     * Chat row last opened; onActivityResult updates it with that chat's final message.
     */
    private TMessage messageClick;

    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK GOTOCHAT result with data updates the row; its "lastMessage" extra
        // gives the new preview and time, and the list is resorted so that chat moves to its new
        // place.
        if (resultCode == activity.RESULT_OK) {
            switch (requestCode) {
                case GOTOCHAT:
                    if (data != null) {
                        EMMessage message = data.getParcelableExtra("lastMessage");
                        messageClick.setMessage(message);
                        messageClick.setMessageTime("" + message.getMsgTime());
                        sortMessage(conversationList);
                        easeConversationAdapter.notifyDataSetChanged();
                    }
                    break;
                default:
                    break;

            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only the right navigation text has an action, opening the address book; other clicks do
        // nothing.
        switch (v.getId()) {
            case R.id.nav_right_tv_one:
                ActivityUtils.switchTo(activity, AddressBooksActivity.class);
                break;
        }
    }
}
