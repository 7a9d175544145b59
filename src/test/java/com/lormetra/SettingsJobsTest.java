/*
 * Robolectric tests that drive the settings screen in MainActivity and the screens it opens: the
 * profile summary, cache clearing, the about and agreement pages, feedback, and the blacklist.
 * Each test puts accounts and lists into the stubserver stores (Users, Fans) and sometimes into
 * the EMClient contact blacklist. It then opens screens through AppHost and clicks views, and
 * checks both what the screen shows and what reached those stores. Results between activities are
 * moved by hand: the started intent is peeked before AppHost.follow opens the target, and the
 * target's result code and intent are then fed back with receiveResult.
 */
package com.lormetra;

import static com.lormetra.AppHost.logIn;
import static com.lormetra.AppHost.openMain;
import static com.lormetra.AppHost.settings;
import static com.lormetra.AppHost.storeUser;
import static com.lormetra.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.lormetra.Constant.NotifyCenter;
import com.lormetra.controller.MainActivity;
import com.lormetra.controller.Setting.BlacklistActivity;
import com.lormetra.controller.Setting.FeedBackActivity;
import com.lormetra.controller.user.AlreadyBindMobileActivity;
import com.lormetra.controller.user.BindMobileActivity;
import com.lormetra.controller.user.LoginActivity;
import com.lormetra.controller.wish.OtherWishActivity;
import com.lormetra.h5.AboutWishActivity;
import com.lormetra.h5.UserAgreementActivity;
import com.lormetra.view.swipe.SwipeLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.Fans;
import stubserver.Users;

/** Settings: profile summary, cache, about/agreement (31), feedback (32), blacklist (33). */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    /**
     * Runs before every test. The tests write to static stores such as Users.suggestions,
     * Fans.blacklists, NotifyCenter flags and BlacklistActivity.isDeleteMyNeed, and their
     * assertions take those stores as starting from AppHost.reset. For example, one submit is
     * expected to leave exactly one suggestion.
     */
    @Before
    public void setUp() {
        AppHost.reset();
    }

    // ---------------------------------------------------------------- 31 settings

    @Test
    public void guestSummaryThenLoginFromSettingsShowsProfile() throws Exception {
        // The user is only created and not stored as logged in, so settings first shows the guest
        // state. The signature set here is what should appear once login completes.
        Users.User me = Users.create("13800000001", "小鹿");
        me.autograph = "愿望成真";
        MainActivity main = openMain();
        View s = settings(main);
        assertEquals("登录", text(s, R.id.tv_mineName));
        assertEquals(View.GONE, s.findViewById(R.id.tv_mineSin).getVisibility());
        assertEquals(View.GONE, s.findViewById(R.id.btn_loginOut).getVisibility());
        assertEquals("未绑定", text(s, R.id.tv_isbind_mobile));

        s.findViewById(R.id.ll_mineInfo).performClick();
        // Peeked rather than taken, so the intent stays queued for AppHost.follow and can still be
        // passed to receiveResult as the original request.
        Intent toLogin = shadowOf(main).peekNextStartedActivity();
        LoginActivity login = AppHost.follow(main);
        logIn(login, "13800000001");
        assertTrue(login.isFinishing());
        // Robolectric does not hand an activity's result back to its caller, so the login result
        // is delivered to main by hand; the profile checks below rely on it.
        shadowOf(main).receiveResult(toLogin, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());

        assertEquals("小鹿", text(s, R.id.tv_mineName));
        assertEquals("愿望成真", text(s, R.id.tv_mineSin));
        assertEquals(View.VISIBLE, s.findViewById(R.id.btn_loginOut).getVisibility());
        // The account was created with a phone number, so after login the bind row reads as bound.
        assertEquals("已绑定", text(s, R.id.tv_isbind_mobile));
        // 从设置登录后，绑定手机号进入“已绑定”页而不是再次登录
        s.findViewById(R.id.ll_bindMobile).performClick();
        // Once a phone is bound, the bind row routes to the already-bound page instead of login.
        assertEquals(AlreadyBindMobileActivity.class.getName(), nextStarted(main));
    }

    @Test
    public void clearCacheShowsSizeBeforeAndAfterAndOpensAboutAndAgreement() throws Exception {
        // The 300 KB file is written before MainActivity opens, so the size it shows includes it:
        // 300 × 1024 bytes is 300 KB, hence the check for a value of at least 300 ending in KB.
        File cache = new File(RuntimeEnvironment.getApplication().getCacheDir(), "junk.bin");
        FileOutputStream out = new FileOutputStream(cache);
        out.write(new byte[300 * 1024]);
        out.close();
        MainActivity main = openMain();
        View s = settings(main);
        String before = text(s, R.id.tv_show_cache);
        assertTrue(before, before.endsWith("KB") && Double.parseDouble(before.replace("KB", "")) >= 300);

        s.findViewById(R.id.ll_clearCache).performClick();
        // Confirming the dialog empties the cache, so the label drops to 0.0KB and the junk file
        // is gone.
        AppHost.dialog(R.id.btn_sure).performClick();
        assertEquals("0.0KB", text(s, R.id.tv_show_cache));
        assertFalse(cache.exists());

        s.findViewById(R.id.ll_aboutUs).performClick();
        AboutWishActivity about = AppHost.follow(main);
        assertTrue(AppHost.visibleTexts(about).contains("关于我们"));
        // Each info page loads a bundled asset into its WebView, and the shadow reports the last
        // URL it loaded.
        assertEquals("file:///android_asset/about.html",
                shadowOf((WebView) about.findViewById(R.id.webview)).getLastLoadedUrl());
        s.findViewById(R.id.ll_potacol).performClick();
        UserAgreementActivity agreement = AppHost.follow(main);
        assertTrue(AppHost.visibleTexts(agreement).contains("用户协议"));
        assertEquals("file:///android_asset/agreement.html",
                shadowOf((WebView) agreement.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void userWithoutPhoneIsSentToBindAndCancelKeepsCache() throws Exception {
        // An empty phone number makes a stored, logged-in user who still counts as unbound.
        Users.User me = Users.create("", "阿木");
        storeUser(me, true);
        File cache = new File(RuntimeEnvironment.getApplication().getCacheDir(), "junk.bin");
        FileOutputStream out = new FileOutputStream(cache);
        // 2048 bytes, enough for the cache label to change if clearing ran, so an unchanged label
        // after cancel shows nothing was deleted.
        out.write(new byte[2048]);
        out.close();
        MainActivity main = openMain();
        View s = settings(main);
        assertEquals("阿木", text(s, R.id.tv_mineName));
        assertEquals("未绑定", text(s, R.id.tv_isbind_mobile));
        s.findViewById(R.id.ll_bindMobile).performClick();
        // Without a bound phone, the row starts the bind flow instead of the already-bound page.
        assertEquals(BindMobileActivity.class.getName(), nextStarted(main));

        String before = text(s, R.id.tv_show_cache);
        s.findViewById(R.id.ll_clearCache).performClick();
        AppHost.dialog(R.id.btn_cancel).performClick();
        assertEquals(before, text(s, R.id.tv_show_cache));
        assertTrue(cache.exists());
    }

    // ---------------------------------------------------------------- 32 feedback

    @Test
    public void feedbackIsCountedSentAndStored() {
        Users.User me = Users.create("13800000002", "阿宁");
        storeUser(me, true);
        MainActivity main = openMain();
        settings(main).findViewById(R.id.ll_myAdvice).performClick();
        FeedBackActivity feedback = AppHost.follow(main);
        assertTrue(AppHost.visibleTexts(feedback).contains("意见反馈"));
        ((EditText) feedback.findViewById(R.id.et_feedback)).setText("希望能按标签筛选");
        // The counter shows the remaining allowance: the 8-character text leaves 360 − 8 = 352.
        assertEquals("352/360", text(feedback, R.id.tv_input_limit));
        ((EditText) feedback.findViewById(R.id.et_email)).setText("a@b.cn");
        feedback.findViewById(R.id.tv_tijiao).performClick();
        // Submission is asynchronous, so the queue is settled before the stored suggestion and the
        // toast are checked.
        AppHost.settle();

        assertEquals(1, Users.suggestions.size());
        Map<String, String> s = Users.suggestions.get(0);
        // The stored suggestion carries the logged-in user's id together with the typed content
        // and email.
        assertEquals(me.userId, s.get("suggesterId"));
        assertEquals("希望能按标签筛选", s.get("suggestionContent"));
        assertEquals("a@b.cn", s.get("email"));
        assertTrue(feedback.isFinishing());
        assertEquals("感谢您的反馈，我们会尽快处理", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void feedbackRules() {
        // 游客提交：去登录，什么也不发
        MainActivity main = openMain();
        settings(main).findViewById(R.id.ll_myAdvice).performClick();
        FeedBackActivity guest = AppHost.follow(main);
        ((EditText) guest.findViewById(R.id.et_feedback)).setText("你好");
        // A guest's submit starts LoginActivity from the feedback page itself and stores nothing.
        guest.findViewById(R.id.tv_tijiao).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted(guest));

        // 登录后：空白内容只提示；超过 360 字计数为负
        storeUser(Users.create("13800000003", "阿青"), true);
        // Built directly rather than through settings, so the page opens with the user just
        // stored.
        FeedBackActivity feedback = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        ((EditText) feedback.findViewById(R.id.et_feedback)).setText("   ");
        feedback.findViewById(R.id.tv_tijiao).performClick();
        AppHost.settle();
        // Text made only of spaces counts as empty. It only shows a prompt: nothing is stored and
        // the page stays open.
        assertEquals("请简要描述您的问题和意见", ShadowToast.getTextOfLatestToast());
        assertTrue(Users.suggestions.isEmpty());
        assertFalse(feedback.isFinishing());
        char[] many = new char[365];
        Arrays.fill(many, '愿');
        ((EditText) feedback.findViewById(R.id.et_feedback)).setText(new String(many));
        // The counter is not clamped: 365 characters give 360 − 365 = −5.
        assertEquals("-5/360", text(feedback, R.id.tv_input_limit));
    }

    // ---------------------------------------------------------------- 33 blacklist

    @Test
    public void blacklistListsAndRemovesBySwipe() throws Exception {
        Users.User me = Users.create("13800000004", "阿北");
        Users.User b = Users.create("", "路人乙");
        Users.User c = Users.create("", "路人丙");
        // LinkedHashSet keeps b before c, so b is list row 0 and the first removal takes b.
        Fans.blacklists.put(me.userId, new LinkedHashSet<String>(Arrays.asList(b.userId, c.userId)));
        storeUser(me, true);
        // b is also put on the chat SDK's blacklist, so the test can check that removing the row
        // clears it there too.
        EMClient.getInstance().contactManager().addUserToBlackList(b.YNO, false);
        MainActivity main = openMain();
        settings(main).findViewById(R.id.ll_addBlackList).performClick();
        BlacklistActivity black = AppHost.follow(main);
        assertTrue(AppHost.visibleTexts(black).containsAll(Arrays.asList("路人乙", "路人丙")));

        removeRow(black, 0);
        assertEquals(new LinkedHashSet<String>(Arrays.asList(c.userId)), Fans.blacklists.get(me.userId));
        assertFalse(EMClient.getInstance().contactManager().getBlackListUsernames().contains(b.YNO));
        assertFalse(AppHost.visibleTexts(black).contains("路人乙"));
        // c is still listed, so the empty-state view stays hidden after the first removal.
        assertEquals(View.GONE, black.findViewById(R.id.rl_null).getVisibility());
        // Removing someone sets this shared flag, which other screens can read.
        assertTrue(NotifyCenter.isHandlerBlack);

        removeRow(black, 0);
        assertTrue(Fans.blacklists.get(me.userId).isEmpty());
        // With the last entry removed the stored set is empty, not absent, and the empty-state
        // view shows.
        assertEquals(View.VISIBLE, black.findViewById(R.id.rl_null).getVisibility());
    }

    @Test
    public void screenThatSentMeToUnblockLearnsIt() {
        Users.User me = Users.create("13800000005", "阿南");
        Users.User b = Users.create("", "路人丁");
        Fans.blacklists.put(me.userId, new LinkedHashSet<String>(Arrays.asList(b.userId)));
        storeUser(me, true);
        // Set directly alongside storeUser, because OtherWishActivity reads this flag to treat the
        // user as logged in.
        NotifyCenter.isLogin = true;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OtherWishActivity.class);
        OtherWishActivity other = Robolectric.buildActivity(OtherWishActivity.class,
                intent.putExtra("otherUserId", b.userId)).setup().get();
        AppHost.settle();
        TextView focus = (TextView) other.findViewById(R.id.tv_add_focus);
        focus.performClick();
        // b is blocked, so tapping follow raises a dialog whose confirm button starts
        // BlacklistActivity instead of following.
        AppHost.dialog(R.id.btn_sure).performClick();
        Intent toBlack = shadowOf(other).peekNextStartedActivity();
        BlacklistActivity black = AppHost.follow(other);
        removeRow(black, 0);
        black.onBackPressed();
        // Backing out after a removal returns isDeleteMyNeed=true. Fed back to OtherWishActivity,
        // it lets the next follow tap go straight through.
        assertTrue(shadowOf(black).getResultIntent().getBooleanExtra("isDeleteMyNeed", false));
        shadowOf(other).receiveResult(toBlack, shadowOf(black).getResultCode(), shadowOf(black).getResultIntent());

        // 已移出黑名单：再点“关注”直接关注
        focus.performClick();
        AppHost.settle();
        // The second tap follows b at once, without the dialog.
        assertTrue(Fans.follows.get(me.userId).contains(b.userId));
        assertEquals("已关注", focus.getText().toString());
    }

    @Test
    public void blacklistGuestEmptyCancelAndFailure() {
        // 游客
        BlacklistActivity guest = Robolectric.buildActivity(BlacklistActivity.class).setup().get();
        assertEquals(View.VISIBLE, guest.findViewById(R.id.rl_null).getVisibility());
        // With no stored user, the empty view doubles as the not-logged-in notice.
        assertEquals("你是没有登录", text(guest, R.id.tv_black_null));

        Users.User me = Users.create("13800000006", "阿西");
        Users.User b = Users.create("", "路人戊");
        storeUser(me, true);
        NotifyCenter.isLogin = true;
        // 空名单
        BlacklistActivity empty = Robolectric.buildActivity(BlacklistActivity.class).setup().get();
        AppHost.settle();
        assertEquals(View.VISIBLE, empty.findViewById(R.id.rl_null).getVisibility());

        Fans.blacklists.put(me.userId, new LinkedHashSet<String>(Arrays.asList(b.userId)));
        BlacklistActivity black = Robolectric.buildActivity(BlacklistActivity.class).setup().get();
        AppHost.settle();
        // 取消：仍在名单里
        ListView list = (ListView) black.findViewById(R.id.lv_blackUser);
        // The delete button is clicked without opening the swipe row first; cancelling the dialog
        // must leave the entry stored.
        list.getChildAt(0).findViewById(R.id.delete).performClick();
        AppHost.dialog(R.id.btn_cancel).performClick();
        AppHost.settle();
        assertTrue(Fans.blacklists.get(me.userId).contains(b.userId));
        // 服务器拒绝：提示它的话，行还在
        Users.users.remove(me.userId);
        removeRow(black, 0);
        assertEquals("用户不存在", ShadowToast.getTextOfLatestToast());
        assertTrue(AppHost.visibleTexts(black).contains("路人戊"));
        // A failed removal leaves the static flag unset, so no caller is told something changed.
        assertFalse(BlacklistActivity.isDeleteMyNeed);
    }

    // ---------------------------------------------------------------- helpers

    /** 左滑一行，点“移除”，确认 */
    private void removeRow(BlacklistActivity black, int row) {
        // getChildAt indexes only the laid-out child views, so the queue is settled first so the
        // rows exist; row counts from the first visible row.
        ListView list = (ListView) black.findViewById(R.id.lv_blackUser);
        AppHost.settle();
        View item = list.getChildAt(row);
        ((SwipeLayout) item.findViewById(R.id.swipe)).open();
        item.findViewById(R.id.delete).performClick();
        AppHost.dialog(R.id.btn_sure).performClick();
        AppHost.settle();
    }

    private static String nextStarted(Activity from) {
        // Unlike peekNextStartedActivity, this takes the intent off the queue. It returns null
        // when nothing was started, so a missing start fails the equality check rather than
        // throwing.
        Intent next = shadowOf(from).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

}
