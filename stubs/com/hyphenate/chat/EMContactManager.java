// Stand-in for the Hyphenate chat SDK (its served builds need native libraries that don't load under Robolectric).
package com.hyphenate.chat;

import com.hyphenate.exceptions.HyphenateException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** 黑名单: 每个用户一份, 整个 JVM 共用 */
public class EMContactManager {
    private static final Map<String, List<String>> blackLists = new HashMap<String, List<String>>();

    /** owner 是否拉黑了 user */
    static synchronized boolean blocks(String owner, String user) {
        List<String> list = blackLists.get(owner);
        return list != null && list.contains(user);
    }

    private static List<String> myList() throws HyphenateException {
        String user = EMClient.getInstance().getCurrentUser();
        if (user == null) throw new HyphenateException("not logged in");
        List<String> list = blackLists.get(user);
        if (list == null) blackLists.put(user, list = new ArrayList<String>());
        return list;
    }

    public void addUserToBlackList(String username, boolean both) throws HyphenateException {
        synchronized (EMContactManager.class) {
            // The blacklist lives only in this JVM's memory, not on the Hyphenate server.
            List<String> list = myList();
            if (!list.contains(username)) list.add(username);
        }
    }

    public void removeUserFromBlackList(String username) throws HyphenateException {
        synchronized (EMContactManager.class) {
            myList().remove(username);
        }
    }

    public List<String> getBlackListUsernames() {
        synchronized (EMContactManager.class) {
            List<String> list = blackLists.get(EMClient.getInstance().getCurrentUser());
            return list == null ? new ArrayList<String>() : new ArrayList<String>(list);
        }
    }
}
