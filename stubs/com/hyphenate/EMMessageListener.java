// Stand-in for the Hyphenate chat SDK (its served builds need native libraries that don't load under Robolectric).
package com.hyphenate;

import com.hyphenate.chat.EMMessage;

import java.util.List;

public interface EMMessageListener {
    /** 收到新消息, 在主线程回调 */
    void onMessageReceived(List<EMMessage> messages);
}
