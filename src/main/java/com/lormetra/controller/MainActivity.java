/*
 * Hosts the four main pages and the bottom tab bar, keeps the unread badge on the message tab, and
 * relays incoming chat messages to the message pages. All fragments are added once in onCreate and
 * then only hidden or shown, so each keeps its state across tab switches. isFront and isStopped
 * are set by the lifecycle overrides and let onResume tell a real resume from a direct call made
 * after logout. The static mainActivity and allCount give other classes this instance and the
 * notice count used in the badge.
 */
package com.lormetra.controller;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.lormetra.Constant.NotifyCenter;
import com.lormetra.R;
import com.lormetra.config.WishsConfig;
import com.lormetra.controller.Setting.SettingFragment;
import com.lormetra.controller.base.BaseActivity;
import com.lormetra.controller.dialog.DialogHelper;
import com.lormetra.controller.dialog.DialogListener;
import com.lormetra.controller.find.NewFindFragment;
import com.lormetra.controller.message.MessageFragment;
import com.lormetra.controller.message.StrongerMessageActivity;
import com.lormetra.controller.user.LoginActivity;
import com.lormetra.controller.wish.WishFragment;
import com.lormetra.http.HuanXinHttpRequest;
import com.lormetra.utils.ActivityUtils;

import java.util.List;

/**
 * 主界面: 愿望 / 发现 / 消息 / 设置 四页启动时全部添加, 由底部标签切换显示; 各页有自己的标题栏。
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Set in onCreate so other classes can reach the live instance.
     */
    public static MainActivity mainActivity;
    /** 未读通知数 */
    public static int allCount = 0;

    private Fragment[] fragments;
    private TextView[] tabs;
    private TextView tv_unread;
    private int currentTab = 0;
    /** onPostResume 之后、onPause 之前为 true */
    private boolean isFront = false;
    private boolean isStopped = false;

    /**
     * Forwards each received batch to the message page and, when it is open, to the stronger
     * message screen, then recounts the badge.
     */
    private final EMMessageListener messageListener = new EMMessageListener() {
        @Override
        public void onMessageReceived(List<EMMessage> messages) {
            MessageFragment.messageFragment.getNewMessage(messages);
            if (StrongerMessageActivity.strongerMessageActivity != null) {
                StrongerMessageActivity.strongerMessageActivity.getNewMessage(messages);
            }
            refreshUnreadLabel();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        hideNav();
        mainActivity = this;
        tv_unread = (TextView) findViewById(R.id.tv_unread);
        tabs = new TextView[]{(TextView) findViewById(R.id.tab_wish), (TextView) findViewById(R.id.tab_find),
                (TextView) findViewById(R.id.tab_message), (TextView) findViewById(R.id.tab_setting)};
        fragments = new Fragment[]{new WishFragment(), new NewFindFragment(), new MessageFragment(), new SettingFragment()};
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < fragments.length; i++) {
            tabs[i].setOnClickListener(this);
            ft.add(R.id.fl_content, fragments[i]);
            // Only the current tab stays visible after the single commit.
            if (i != currentTab) ft.hide(fragments[i]);
        }
        ft.commit();
        updateTabs();
        EMClient.getInstance().chatManager().addMessageListener(messageListener);

        // 启动时检测到账号已在其他设备登录
        if (getIntent().getBooleanExtra("isLoginError", false)) {
            // The first listener logs out of the chat server, clears the stored user and login
            // flag, then calls onResume to rebuild every page as a guest. The second opens login
            // flagged as coming from this error.
            DialogHelper.showTwoChoiceDialog(activity, getString(R.string.login_error), getString(R.string.has_login_other),
                    getString(R.string.cancel), getString(R.string.sure_), new DialogListener() {
                        @Override
                        public void handleMessage() {
                            HuanXinHttpRequest.logoutHuanXinServer();
                            WishsConfig.setUser(null);
                            NotifyCenter.isLogin = false;
                            onResume();
                        }
                    }, new DialogListener() {
                        @Override
                        public void handleMessage() {
                            Intent intent = new Intent(activity, LoginActivity.class);
                            intent.putExtra("isAccountIsLogin", true);
                            ActivityUtils.switchTo(activity, intent);
                        }
                    });
        }
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < tabs.length; i++) {
            // Clicking the tab already shown does nothing. Otherwise one transaction hides the old
            // page and shows the new one.
            if (tabs[i] == v && i != currentTab) {
                getSupportFragmentManager().beginTransaction().hide(fragments[currentTab]).show(fragments[i]).commit();
                currentTab = i;
                updateTabs();
            }
        }
    }

    private void updateTabs() {
        for (int i = 0; i < tabs.length; i++) {
            // The current tab uses the color resource; the others use a fixed color literal.
            tabs[i].setTextColor(i == currentTab ? getResources().getColor(R.color.col_7fa787) : 0xff999999);
        }
    }

    /**
     * 也被直接调用 (退出登录、异地登录之后): 在前台时各页按 NotifyCenter.isLogin 重建游客或登录状态;
     * 已停止时等真正的 onStart / onResume, 各页自己刷新。
     */
    @Override
    public void onResume() {
        // A direct call while in front skips super.onResume, so the Activity lifecycle is not
        // re-entered, and instead reruns each fragment's onStart and onResume. While stopped, only
        // the badge is refreshed and the pages update on the real restart. In any other case this
        // is the framework's resume.
        if (isFront || isStopped) {
            if (isFront) {
                for (Fragment f : fragments) {
                    f.onStart();
                    f.onResume();
                }
            }
            refreshUnreadLabel();
            return;
        }
        super.onResume();
        refreshUnreadLabel();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Set after super, so isFront becomes true only once resuming has finished.
        isFront = true;
    }

    @Override
    protected void onPause() {
        isFront = false;
        super.onPause();
    }

    @Override
    protected void onStart() {
        // Cleared before super, so the onResume that follows onStart takes the framework path.
        isStopped = false;
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        isStopped = true;
    }

    @Override
    protected void onDestroy() {
        EMClient.getInstance().chatManager().removeMessageListener(messageListener);
        super.onDestroy();
    }

    /** 消息标签的角标: 各会话未读消息 + 未读通知 */
    public void refreshUnreadLabel() {
        // For example, allCount 3 plus conversations with 50 and 60 unread gives 113, shown as
        // 99+, and a total of 0 hides the badge. Chat counts are added only while logged in.
        int count = allCount;
        if (NotifyCenter.isLogin) {
            for (EMConversation conversation : EMClient.getInstance().chatManager().getAllConversations().values()) {
                count += conversation.getUnreadMsgCount();
            }
        }
        tv_unread.setText(count > 99 ? "99+" : String.valueOf(count));
        tv_unread.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }

    // 页面自己发起的请求已由 FragmentActivity 转交; 由本 Activity 发起的 (列表项、弹窗里) 转给各页
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The support library routes requests started by a fragment through super, carrying that
        // fragment's index plus one in the upper 16 bits. A code started by this Activity, such as
        // 1, shifts to 0 and is passed to all four pages.
        if ((requestCode >> 16) == 0) {
            for (Fragment f : fragments) {
                f.onActivityResult(requestCode, resultCode, data);
            }
        }
    }
}
