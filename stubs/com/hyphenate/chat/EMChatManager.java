// Stand-in for the Hyphenate chat SDK (its served builds need native libraries that don't load under Robolectric).
package com.hyphenate.chat;

import android.os.Handler;
import android.os.Looper;

import com.hyphenate.EMMessageListener;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 内存中的聊天: 每个用户一份会话表 (对方 id -> 会话), 整个 JVM 共用。
 * 发给当前用户的消息 (例如 setFrom 成别人的消息) 会在主线程通知各监听器。
 */
public class EMChatManager {
    private static final Map<String, Map<String, EMConversation>> stores = new HashMap<String, Map<String, EMConversation>>();
    private final List<EMMessageListener> listeners = new CopyOnWriteArrayList<EMMessageListener>();

    private static synchronized EMConversation conversation(String owner, String peer, boolean create) {
        Map<String, EMConversation> store = stores.get(owner);
        if (store == null) {
            if (!create) return null;
            stores.put(owner, store = new HashMap<String, EMConversation>());
        }
        EMConversation c = store.get(peer);
        if (c == null && create) store.put(peer, c = new EMConversation(peer));
        return c;
    }

    /** 会话都在内存中, 无需加载 */
    public void loadAllConversations() {
    }

    /** 当前用户的全部会话 (副本) */
    public Map<String, EMConversation> getAllConversations() {
        synchronized (EMChatManager.class) {
            Map<String, EMConversation> store = stores.get(EMClient.getInstance().getCurrentUser());
            return store == null ? new HashMap<String, EMConversation>() : new HashMap<String, EMConversation>(store);
        }
    }

    public EMConversation getConversation(String peer, boolean createIfNotExists) {
        String user = EMClient.getInstance().getCurrentUser();
        return user == null ? null : conversation(user, peer, createIfNotExists);
    }

    public boolean deleteConversation(String peer, boolean deleteMessages) {
        synchronized (EMChatManager.class) {
            Map<String, EMConversation> store = stores.get(EMClient.getInstance().getCurrentUser());
            return store != null && store.remove(peer) != null;
        }
    }

    /** 存入发件人的会话 (SEND); 任一方拉黑对方则 FAIL, 否则存入收件人的会话 (RECEIVE, 未读) */
    public void sendMessage(EMMessage message) {
        if (message.from == null) message.from = EMClient.getInstance().getCurrentUser();
        // Unlike the Hyphenate SDK, nothing goes over the network: delivery is a copy added to the
        // recipient's in-memory conversation, and a block on either side marks the message FAIL
        // and stops delivery.
        boolean blocked = EMContactManager.blocks(message.to, message.from) || EMContactManager.blocks(message.from, message.to);
        message.direct = EMMessage.Direct.SEND;
        message.status = blocked ? EMMessage.Status.FAIL : EMMessage.Status.SUCCESS;
        message.unread = false;
        conversation(message.from, message.to, true).addMessage(message);
        if (blocked) return;
        final EMMessage received = message.receivedCopy();
        conversation(message.to, message.from, true).addMessage(received);
        // Listeners hear only messages addressed to whoever is logged in at send time, and the
        // call is posted to the main looper.
        if (message.to.equals(EMClient.getInstance().getCurrentUser())) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    for (EMMessageListener l : listeners) {
                        l.onMessageReceived(Collections.singletonList(received));
                    }
                }
            });
        }
    }

    public void addMessageListener(EMMessageListener listener) {
        listeners.add(listener);
    }

    public void removeMessageListener(EMMessageListener listener) {
        listeners.remove(listener);
    }
}
