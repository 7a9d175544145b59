/*
 * Robolectric tests for the people screens: the follows and fans lists, inviting friends and
 * searching users, and another user's page. Each test starts from a reset AppHost and the fresh
 * user me, then seeds stub-server users, follows, wishes or blacklists. It drives the activities
 * by clicking views and checks list contents, started intents, toasts and the Fans follow and
 * blacklist sets. Helpers at the end open a user's page, run a search, hand back results, read
 * list names, click rows and press a side-bar letter.
 */
package com.lormetra;

import static com.lormetra.AppHost.follow;
import static com.lormetra.AppHost.logInAs;
import static com.lormetra.AppHost.text;
import static com.lormetra.AppHost.wish;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.lormetra.Constant.NotifyCenter;
import com.lormetra.adapter.EaseUI.ChatActivity;
import com.lormetra.controller.MainActivity;
import com.lormetra.controller.Setting.BlacklistActivity;
import com.lormetra.controller.message.AddFriendActivity;
import com.lormetra.controller.message.AddressBooksActivity;
import com.lormetra.controller.message.MessageFragment;
import com.lormetra.controller.message.SearchUserActivity;
import com.lormetra.controller.wish.MineLabeActivity;
import com.lormetra.controller.wish.OtherWishActivity;
import com.lormetra.controller.wish.WishDetailActivity;
import com.lormetra.model.ContactBean;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.Fans;
import stubserver.Server;
import stubserver.Users;

/** Jobs 28-30: follows and fans, add friends (invite, user search), another user's page. */
@RunWith(RobolectricTestRunner.class)
public class PeopleJobsTest {
    /**
     * The signed-in user in most tests, rebuilt in setUp for every test with gender "1", while the
     * other seeded users mostly get "2".
     */
    private Users.User me;

    @Before
    public void setUp() {
        // Runs before me is created so each test starts from AppHost's reset state before its own
        // seeding.
        AppHost.reset();
        me = user("小明", "1");
    }

    // ------------------------------------------------------------------ 28

    @Test
    public void followsAndFansFromMessagesSortedWithLetterBarRowsOpenChat() {
        // Twenty names given out of order, one of them starting with digits, so the list must sort
        // them itself; the count label must then read 20.
        String[] names = {"赵括", "安妮", "99号", "白云", "陈晨", "邓达", "范方", "高歌", "黄河", "金晶", "孔明", "李雷",
                "马力", "牛顿", "潘安", "钱多", "孙悟", "王五", "谢谢", "杨洋"};
        // Kept from the loop so that only this one user follows me back, which makes the fans list
        // exactly one row.
        Users.User bai = null;
        for (String n : names) {
            Users.User u = user(n, "2");
            follow(me, u);
            // The ternary keeps the earlier value for every other name, so bai ends as the 白云
            // user.
            bai = n.equals("白云") ? u : bai;
        }
        follow(bai, me);
        logInAs(me, true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHost.settle();
        main.findViewById(R.id.tab_message).performClick();
        AppHost.settle();
        // Reached through the fragment's static instance; in this test the right nav button of the
        // messages tab opens the contact book.
        MessageFragment.messageFragment.getView().findViewById(R.id.nav_right_tv_one).performClick();
        // The overload that takes an activity; its result is used as the activity that main just
        // started.
        AddressBooksActivity books = AppHost.follow(main);

        assertEquals("20位关注", text(books, R.id.tv_number_count));
        ListView list = (ListView) books.findViewById(R.id.lv_contact);
        List<String> shown = names(list);
        // Expected order follows the initial letter of each name's reading (A, B, C, D), not the
        // array order.
        assertEquals(Arrays.asList("安妮", "白云", "陈晨", "邓达"), shown.subList(0, 4));
        // 赵括 sorts under Z, so it is last among the 19 lettered names at index 18, ahead of the
        // "#" group.
        assertEquals("赵括", shown.get(18));
        assertEquals("99号", shown.get(19)); // 非字母归 "#"，排最后
        // 侧栏按住 "M"：列表跳到马力
        touchLetter(books.findViewById(R.id.sideBar), 12);
        AppHost.settle();
        // Pressing a letter must scroll the list so the first row under that letter is at the top.
        assertEquals(shown.indexOf("马力"), list.getFirstVisiblePosition());

        // The same ListView is reused; switching to fans reloads it, so list is read again below.
        books.findViewById(R.id.rb_fans).performClick();
        AppHost.settle();
        assertEquals("1位粉丝", text(books, R.id.tv_number_count));
        assertEquals(Arrays.asList("白云"), names(list));
        // From the messages route a fan row opens the chat, passing the YNO value as userId and
        // the stub userId under a second key.
        clickRow(list, 0);
        Intent chat = shadowOf(books).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(bai.YNO, chat.getStringExtra("userId"));
        assertEquals(bai.userId, chat.getStringExtra("ortherUserId"));
    }

    @Test
    public void fansFromMyWishHeaderOpenTheirPageAndEmptyListsSaySo() {
        // Only a fan exists here, so the follows list below comes out empty.
        follow(user("赵括", "2"), me);
        logInAs(me, true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHost.settle();
        // Reached from MainActivity's own header, a fan row opens that user's page instead of the
        // chat seen in the previous test.
        main.findViewById(R.id.tv_fons).performClick();
        AddressBooksActivity books = AppHost.follow(main);
        assertEquals("1位粉丝", text(books, R.id.tv_number_count));
        ListView list = (ListView) books.findViewById(R.id.lv_contact);
        assertEquals(Arrays.asList("赵括"), names(list));
        clickRow(list, 0);
        OtherWishActivity page = AppHost.follow(books);
        assertEquals("赵括", text(page, R.id.tv_mineName));

        main.findViewById(R.id.tv_focus).performClick();
        AddressBooksActivity follows = AppHost.follow(main);
        assertEquals("0位关注", text(follows, R.id.tv_number_count));
        // rl_null is a public field of the activity, read directly here.
        assertEquals(View.VISIBLE, follows.rl_null.getVisibility());
        assertEquals("还没得关注的盆友哎/(ToT)/~~", text(follows, R.id.tv_focus_null));

        // 还没起昵称的新粉丝排在 "#" 下
        follow(user("", "1"), me);
        main.findViewById(R.id.tv_fons).performClick();
        // A new AddressBooksActivity is opened so the list includes the fan added just above.
        AddressBooksActivity fans = AppHost.follow(main);
        // The nameless fan comes after 赵括, matching the "#" group ordering checked in the first
        // test.
        assertEquals(Arrays.asList("赵括", ""), names((ListView) fans.findViewById(R.id.lv_contact)));
    }

    // ------------------------------------------------------------------ 29

    @Test
    public void inviteToFivePlatformsThenSearchAUserAndOpenTheirPage() {
        Users.User zhao = user("赵括", "2");
        user("白云", "2");
        logInAs(me, true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHost.settle();
        main.findViewById(R.id.tab_setting).performClick();
        main.findViewById(R.id.ll_addFriend).performClick();
        AddFriendActivity add = AppHost.follow(main);
        // The five rows are clicked in this order, and the recorded shares must come back in the
        // same order.
        int[] rows = {R.id.rl_add_wechat_friend, R.id.rl_add_wechat_circle, R.id.rl_add_qq_friend, R.id.rl_add_qq_zone,
                R.id.rl_add_sina_friend};
        for (int row : rows) {
            add.findViewById(row).performClick();
        }
        AppHost.settle();
        // Only the latest toast is checked, so this shows the last share finished.
        assertEquals("分享完成", ShadowToast.getTextOfLatestToast());
        String url = Server.BASE + "/share/app";
        List<SHARE_MEDIA> platforms = new ArrayList<SHARE_MEDIA>();
        // ShareAction.shared is read as the record of each share made.
        for (ShareAction.Shared s : ShareAction.shared) {
            platforms.add(s.platform);
            // Sina carries the app link at the end of its text, while the other platforms carry it
            // in the url field.
            assertTrue(s.platform == SHARE_MEDIA.SINA ? s.text.endsWith(url) : url.equals(s.url));
        }
        assertEquals(Arrays.asList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE,
                SHARE_MEDIA.SINA), platforms);

        add.findViewById(R.id.et_search).performClick();
        SearchUserActivity search = AppHost.follow(add);
        // The search helper returns the result list after typing the key and pressing the nav
        // button.
        ListView list = search(search, "赵");
        assertEquals(View.VISIBLE, search.findViewById(R.id.tv_users).getVisibility());
        assertEquals(Arrays.asList("赵括"), names(list));
        clickRow(list, 0);
        OtherWishActivity page = AppHost.follow(search);
        assertEquals("赵括", text(page, R.id.tv_mineName));
        // OtherWishActivity is keyed by the "otherUserId" extra, the same one the open helper
        // sets.
        assertEquals(zhao.userId, page.getIntent().getStringExtra("otherUserId"));
    }

    @Test
    public void userSearchEmptyFieldAndNoSuchUser() {
        user("赵括", "2");
        SearchUserActivity search = Robolectric.buildActivity(SearchUserActivity.class).setup().get(); // 游客
        // An empty key gives only a toast; the empty-result panel stays hidden.
        ListView list = search(search, "");
        assertEquals("请输入想要搜索的内容", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, search.findViewById(R.id.rl_null).getVisibility());

        search(search, "赵");
        assertEquals(Arrays.asList("赵括"), names(list));
        // A key with no match shows rl_null, hides the users header and leaves the adapter with
        // zero rows.
        search(search, "无此人");
        assertEquals(View.VISIBLE, search.findViewById(R.id.rl_null).getVisibility());
        assertEquals(View.GONE, search.findViewById(R.id.tv_users).getVisibility());
        assertEquals(0, list.getAdapter().getCount());
    }

    // ------------------------------------------------------------------ 30

    @Test
    public void otherUsersPageWishesFollowUnfollowMessageAndLabels() {
        Users.User zhao = user("赵括", "2");
        // The two wishes differ only in the last argument, so the type filter below keeps just the
        // second.
        wish(zhao, null, "去看海", "0");
        wish(zhao, null, "学会游泳", "1");
        follow(zhao, me);
        logInAs(me, true);
        OtherWishActivity page = open(zhao);
        // The adapter also counts two header rows and a footer, so 3 is subtracted to get the wish
        // count.
        assertEquals(2, page.wish_list.getAdapter().getCount() - 3); // 两个头部 + 底部
        assertTrue(AppHost.visibleTexts(page).contains("学会游泳"));
        TextView focus = (TextView) page.findViewById(R.id.tv_add_focus);
        assertEquals("+关注", focus.getText().toString());
        // Follows are stored in Fans.follows under the follower's id, so me must now list zhao.
        focus.performClick();
        AppHost.settle();
        assertEquals("已关注", focus.getText().toString());
        assertTrue(Fans.follows.get(me.userId).contains(zhao.userId));
        ((Spinner) page.findViewById(R.id.spinner_wish_type)).setSelection(2); // 已实现
        AppHost.settle();
        // Spinner position 2 narrows the list from 2 wishes to 1.
        assertEquals(1, page.wish_list.getAdapter().getCount() - 3);
        assertFalse(AppHost.visibleTexts(page).contains("去看海"));

        page.findViewById(R.id.tv_send_msg).performClick();
        Intent chat = shadowOf(page).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(zhao.YNO, chat.getStringExtra("userId"));
        page.findViewById(R.id.tv_wishlabe).performClick();
        Intent labels = shadowOf(page).getNextStartedActivity();
        assertEquals(MineLabeActivity.class.getName(), labels.getComponent().getClassName());
        // The label screen gets the page owner's id under "loginUserid", not the signed-in user's
        // id.
        assertEquals(zhao.userId, labels.getStringExtra("loginUserid"));

        // With two header rows at positions 0 and 1, position 2 is the first wish.
        clickRow(page.wish_list, 1); // 头部行：无反应
        assertEquals(null, shadowOf(page).getNextStartedActivity());
        clickRow(page.wish_list, 2);
        Intent detail = shadowOf(page).getNextStartedActivity();
        assertEquals(WishDetailActivity.class.getName(), detail.getComponent().getClassName());
        NotifyCenter.isZanOrPing = true; // 详情页里赞过又屏蔽：RESULT_OK 且无数据
        NotifyCenter.isPingBi = true;
        shadowOf(page).receiveResult(detail, Activity.RESULT_OK, null);
        // With both NotifyCenter flags set, a RESULT_OK with no data removes the wish, so the
        // filtered list drops from 1 to 0.
        assertEquals(0, page.wish_list.getAdapter().getCount() - 3);
    }

    @Test
    public void blockInTheChatThenFollowOnlyAfterLeavingTheBlacklist() {
        Users.User zhao = user("赵括", "2");
        // me already follows zhao, so the page opens showing the followed state.
        follow(me, zhao);
        logInAs(me, true);
        OtherWishActivity page = open(zhao);
        TextView focus = (TextView) page.findViewById(R.id.tv_add_focus);
        assertEquals("已关注", focus.getText().toString());
        page.findViewById(R.id.tv_send_msg).performClick();
        ChatActivity chat = AppHost.follow(page);
        chat.findViewById(R.id.nav_right_img_first).performClick(); // 更多 → 加入黑名单
        AppHost.popup().findViewById(R.id.tv_block).performClick();
        AppHost.settle();
        assertTrue(Fans.blacklists.get(me.userId).contains(zhao.userId));
        chat.finish();
        // The chat was started for a result, so the page only refreshes once that result is handed
        // back.
        returnTo(page, chat);
        // Blocking shows the follow button as not followed, though the follow itself is checked
        // only later.
        assertEquals("+关注", focus.getText().toString());

        // While zhao is blacklisted, a follow click asks for confirmation and then opens
        // BlacklistActivity instead of following.
        focus.performClick(); // 先移出黑名单
        AppHost.dialog(R.id.btn_sure).performClick();
        BlacklistActivity black = AppHost.follow(page);
        ((ListView) black.findViewById(R.id.lv_blackUser)).getChildAt(0).findViewById(R.id.delete).performClick();
        AppHost.dialog(R.id.btn_sure).performClick();
        AppHost.settle();
        assertFalse(Fans.blacklists.get(me.userId).contains(zhao.userId));
        black.onBackPressed();
        returnTo(page, black);
        // After unblocking, the earlier follow shows again, so the next click unfollows rather
        // than follows.
        assertEquals("已关注", focus.getText().toString());
        focus.performClick();
        AppHost.settle();
        assertEquals("+关注", focus.getText().toString());
        assertFalse(Fans.follows.get(me.userId).contains(zhao.userId));
    }

    @Test
    public void otherUsersPageAsGuestOrWhenTheyBlockedMe() {
        Users.User zhao = user("赵括", "2");
        zhao.district = "内蒙古自治区 阿拉善盟 阿拉善左旗"; // 没有 "市"
        OtherWishActivity guest = open(zhao);
        // With no "市" part in the district, the second part of the district is shown as the
        // address.
        assertEquals("阿拉善盟", text(guest, R.id.tv_mineAddress));
        guest.findViewById(R.id.tv_mineBir).performClick(); // 没设生日：点了不变
        assertEquals(guest.getString(R.string.has_no), text(guest, R.id.tv_mineBir));
        guest.findViewById(R.id.tv_add_focus).performClick();
        // A guest pressing follow is sent to the login screen, compared by class name as a string.
        assertEquals("com.lormetra.controller.user.LoginActivity",
                shadowOf(guest).getNextStartedActivity().getComponent().getClassName());

        // Written straight into the stub: zhao's blacklist holds me.
        Fans.blacklists.put(zhao.userId, new LinkedHashSet<String>(Arrays.asList(me.userId)));
        logInAs(me, true);
        OtherWishActivity page = open(zhao);
        page.findViewById(R.id.tv_add_focus).performClick();
        assertEquals(page.getString(R.string.cant_lookme), ShadowToast.getTextOfLatestToast());
        // containsKey is false, so following did not even create an empty follow set for me.
        assertFalse(Fans.follows.containsKey(me.userId));
    }

    // ------------------------------------------------------------------ helpers

    private static Users.User user(String name, String gender) {
        // Gender is set after creation, so create itself does not take it.
        Users.User u = Users.create("", name);
        u.gender = gender;
        return u;
    }

    private static OtherWishActivity open(Users.User u) {
        // The same key OtherWishActivity reads when it loads the page.
        Intent i = new Intent().putExtra("otherUserId", u.userId);
        OtherWishActivity page = Robolectric.buildActivity(OtherWishActivity.class, i).setup().get();
        AppHost.settle();
        return page;
    }

    private static ListView search(SearchUserActivity search, String key) {
        ((EditText) search.findViewById(R.id.nav_et_search)).setText(key);
        // The search runs on the nav button, not on text change, so setText alone shows nothing.
        search.findViewById(R.id.nav_right_tv_one).performClick();
        AppHost.settle();
        return (ListView) search.findViewById(R.id.lv_user);
    }

    /** 把 from 的结果交回 to（系统在 from 结束时所做的） */
    private static void returnTo(Activity to, Activity from) {
        // Takes the request `to` started for a result and feeds it the code and data `from` set;
        // if `to` started nothing for a result, the intent lookup has nothing to read and the call
        // throws.
        shadowOf(to).receiveResult(shadowOf(to).getNextStartedActivityForResult().intent,
                shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    private static List<String> names(ListView list) {
        List<String> out = new ArrayList<String>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Every adapter read here must hold ContactBean items, both the contact lists and the
            // search results.
            out.add(((ContactBean) adapter.getItem(i)).getNickName());
        }
        return out;
    }

    private static void clickRow(ListView list, int position) {
        // getChildAt counts only rows on screen, so position is shifted by the first visible
        // position; a row scrolled off screen gives null.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }

    /** 在侧栏第 index 个字母处按下再抬起 */
    private static void touchLetter(View bar, int index) {
        // The bar is split into 27 equal slots and the touch lands mid-slot, e.g. index 12 on a
        // 2700-pixel bar gives y = 12.5 × 2700 / 27 = 1250.
        float y = (index + 0.5f) * bar.getHeight() / 27;
        long t = SystemClock.uptimeMillis();
        // Down and up share one timestamp and point, so the bar sees a tap on a single letter with
        // no drag.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, bar.getWidth() / 2f, y, 0));
    }
}
