// Stand-in for the Hyphenate chat SDK (its served builds need native libraries that don't load under Robolectric).
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** 与一个对方 (userName) 的会话, 消息按时间先后 */
public class EMConversation {
    private final String userName;
    private final List<EMMessage> messages = new ArrayList<EMMessage>();

    EMConversation(String userName) {
        this.userName = userName;
    }

    synchronized void addMessage(EMMessage message) {
        messages.add(message);
    }

    /**
     * Returns a copy of every message held; Hyphenate returns only the messages already loaded
     * into memory, and older ones are read through loadMoreMsgFromDB.
     */
    public synchronized List<EMMessage> getAllMessages() {
        return new ArrayList<EMMessage>(messages);
    }

    public synchronized EMMessage getLastMessage() {
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }

    public synchronized int getUnreadMsgCount() {
        int count = 0;
        for (EMMessage m : messages) {
            if (m.unread) count++;
        }
        return count;
    }

    public synchronized int getAllMsgCount() {
        return messages.size();
    }

    public String getUserName() {
        return userName;
    }

    public synchronized void markAllMessagesAsRead() {
        for (EMMessage m : messages) {
            m.unread = false;
        }
    }

    public synchronized void removeMessage(String msgId) {
        for (Iterator<EMMessage> it = messages.iterator(); it.hasNext(); ) {
            if (it.next().msgId.equals(msgId)) it.remove();
        }
    }
}
