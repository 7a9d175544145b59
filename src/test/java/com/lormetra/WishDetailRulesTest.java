/*
 * Robolectric tests that drive WishDetailActivity, and the wish-line and other-user screens that
 * lead to or return to it, against the in-process stub server. Each test seeds wishes, blacklists
 * and comments through stubserver and the AppHost helpers, logs a user in, opens a screen with an
 * intent extra, and then clicks views, overflow-menu items, popups and dialogs. The assertions
 * check two things: what the app shows (toasts, view visibility, started intents, list rows) and
 * what the stub server holds afterwards. A refused action is therefore proven both by its message
 * and by server data that did not change. Setup and most click helpers come from
 * WishDetailJobsTest, so these tests reuse the two users its setUp leaves in owner and me.
 */
package com.lormetra;

import static com.lormetra.AppHost.dialog;
import static com.lormetra.AppHost.logInAs;
import static com.lormetra.AppHost.pullDown;
import static com.lormetra.AppHost.returnResult;
import static com.lormetra.AppHost.text;
import static com.lormetra.AppHost.waitFor;
import static com.lormetra.AppHost.wish;
import static com.lormetra.WishDetailJobsTest.click;
import static com.lormetra.WishDetailJobsTest.clickRow;
import static com.lormetra.WishDetailJobsTest.comment;
import static com.lormetra.WishDetailJobsTest.more;
import static com.lormetra.WishDetailJobsTest.next;
import static com.lormetra.WishDetailJobsTest.open;
import static com.lormetra.WishDetailJobsTest.pop;
import static com.lormetra.WishDetailJobsTest.rows;
import static com.lormetra.WishDetailJobsTest.send;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.lormetra.Constant.NotifyCenter;
import com.lormetra.controller.Setting.BlacklistActivity;
import com.lormetra.controller.user.LoginActivity;
import com.lormetra.controller.wish.OtherWishActivity;
import com.lormetra.controller.wish.WishDetailActivity;
import com.lormetra.controller.wish.WishLineDetailActivity;
import com.lormetra.model.TWishes;

import java.util.Collections;
import java.util.LinkedHashSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Fans;
import stubserver.Users;
import stubserver.Wishes;

/** The rules, branches and error paths jobs 17-20 rest on. */
@RunWith(RobolectricTestRunner.class)
public class WishDetailRulesTest {
    /**
     * The wish owner and the viewing user. Tests switch between them with logInAs, and blacklist
     * entries are keyed by their userId.
     */
    private Users.User owner, me;

    @Before
    public void setUp() {
        // A fresh WishDetailJobsTest runs its own setUp, so these tests start from the same
        // prepared state. Only its two users are copied out.
        WishDetailJobsTest jobs = new WishDetailJobsTest();
        jobs.setUp();
        owner = jobs.owner;
        me = jobs.me;
    }

    /**
     * Resolves a string resource, so the toast checks follow the app's resources instead of
     * repeating the text.
     */
    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void guest_praiseCommentAndBlockOpenLogin() {
        // There is no logInAs call in this test, so each protected action is expected to redirect
        // to LoginActivity.
        Wishes.Wish w = wish(owner, "9001", "去看极光", "0");
        WishDetailActivity a = open(WishDetailActivity.class, "wishId", "9001");
        assertTrue(AppHost.visibleTexts(a).contains("去看极光"));
        int[] actions = {R.id.ll_detail_zan, R.id.ll_detail_ping};
        // Robolectric's getNextStartedActivity removes the intent it returns, so each loop pass
        // sees only the start caused by its own click.
        for (int id : actions) {
            click(a, id);
            assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        }
        // Blocking is reached through the overflow menu with more, and it is guarded the same way
        // as praise and comment.
        more(a, R.id.tv_block);
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // The server must hold no praise, comment or block, which shows the redirect happened
        // before any request was sent.
        assertTrue(w.praises.isEmpty() && w.comments.isEmpty() && w.shieldedBy.isEmpty());
    }

    @Test
    public void emptyCommentAndEgg_areRefused_andOnlyTheOwnerGetsTheEggBox() {
        logInAs(me, false);
        Wishes.Wish w = wish(owner, "9001", "去看极光", "0");
        // The egg is set on the server before the page opens, so a non-owner sees it in
        // tv_top_show.
        w.egg = "北极圈见";
        WishDetailActivity a = open(WishDetailActivity.class, "wishId", "9001");
        assertEquals("北极圈见", text(a, R.id.tv_top_show));
        click(a, R.id.ll_detail_ping);
        // A comment made only of spaces is refused with a toast. The input popup stays showing and
        // the server gets no comment.
        send("   ");
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        assertTrue(w.comments.isEmpty());
        // For a non-owner, pulling the list down opens no dialog. The same gesture by the owner,
        // below, opens the egg box.
        pullDown((ListView) a.findViewById(R.id.listview_wishDetail));
        assertNull(ShadowDialog.getLatestDialog());

        logInAs(owner, false);
        a = open(WishDetailActivity.class, "wishId", "9001");
        pullDown((ListView) a.findViewById(R.id.listview_wishDetail));
        // Confirming the egg box with nothing typed gives a toast, and the server's egg is left as
        // it was.
        click(dialog(R.id.tv_confirm));
        assertEquals("你的刀呢", ShadowToast.getTextOfLatestToast());
        assertEquals("北极圈见", w.egg);
    }

    @Test
    public void blacklist_blockedByOwnerToasts_blockingOwnerOffersTheBlacklist() {
        logInAs(me, false);
        Wishes.Wish w = wish(owner, "9001", "去看极光", "0");
        // The owner's blacklist holds the viewer. Praise and comment are each refused with their
        // own string resource, and no praise is stored.
        Fans.blacklists.put(owner.userId, new LinkedHashSet<>(Collections.singleton(me.userId)));
        WishDetailActivity a = open(WishDetailActivity.class, "wishId", "9001");
        click(a, R.id.ll_detail_zan);
        assertEquals(string(R.string.ta_renxing), ShadowToast.getTextOfLatestToast());
        click(a, R.id.ll_detail_ping);
        assertEquals(string(R.string.ta_renxing_ping), ShadowToast.getTextOfLatestToast());
        assertTrue(w.praises.isEmpty());

        Fans.blacklists.clear();
        // The roles are now swapped: the viewer has blacklisted the owner. Praising opens a
        // dialog, and confirming it starts BlacklistActivity with the owner's id as
        // needRemoveUserId.
        Fans.blacklists.put(me.userId, new LinkedHashSet<>(Collections.singleton(owner.userId)));
        a = open(WishDetailActivity.class, "wishId", "9001");
        click(a, R.id.ll_detail_zan);
        click(dialog(R.id.btn_sure));
        Intent go = next(a);
        assertEquals(BlacklistActivity.class.getName(), go.getComponent().getClassName());
        assertEquals(owner.userId, go.getStringExtra("needRemoveUserId"));
        // Even after this detour, no praise reaches the server.
        assertTrue(w.praises.isEmpty());
    }

    @Test
    public void missingOrPrivateWish_showsTheEmptyPage() {
        logInAs(me, false);
        // A wish with canView "2" and an id that has no wish at all (9999) must both give the same
        // empty page: ll_null shown and the list hidden.
        wish(owner, "9001", "秘密", "0").canView = "2";
        for (String id : new String[] {"9001", "9999"}) {
            WishDetailActivity a = open(WishDetailActivity.class, "wishId", id);
            assertEquals(View.VISIBLE, a.findViewById(R.id.ll_null).getVisibility());
            assertEquals(View.GONE, a.findViewById(R.id.listview_wishDetail).getVisibility());
        }
    }

    @Test
    public void ownerActions_followTheWishState_andServerRefusals() {
        logInAs(owner, false);
        Wishes.Wish given = wish(owner, "9001", "戒糖", "0");
        // State "3" makes both get and postpone answer with has_be_giveup, and the server state is
        // still "3" afterwards.
        given.state = "3";
        WishDetailActivity a = open(WishDetailActivity.class, "wishId", "9001");
        more(a, R.id.tv_getWish);
        assertEquals(string(R.string.has_be_giveup), ShadowToast.getTextOfLatestToast());
        more(a, R.id.tv_postpone);
        assertEquals(string(R.string.has_be_giveup), ShadowToast.getTextOfLatestToast());
        assertEquals("3", given.state);

        Wishes.Wish done = wish(owner, "9002", "考驾照", "0");
        // State "1" makes the about-again action answer with isbewish, and the state does not
        // change.
        done.state = "1";
        a = open(WishDetailActivity.class, "wishId", "9002");
        more(a, R.id.ll_about_again);
        assertEquals(string(R.string.isbewish), ShadowToast.getTextOfLatestToast());
        assertEquals("1", done.state);

        Wishes.Wish w = wish(owner, "9003", "早起", "0");
        a = open(WishDetailActivity.class, "wishId", "9003");
        w.state = "1"; // 另一台设备上已实现
        // The page loaded while the state was "0" and the server changed afterwards, so the
        // refusal must come from the server's reply. waitFor covers that asynchronous answer, and
        // the status image stays hidden.
        more(a, R.id.tv_getWish);
        waitFor(() -> "该愿望已经不在等待实现中".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, a.findViewById(R.id.img_status).getVisibility());
    }

    @Test
    public void praiseOfADeletedWish_showsTheServerMessage() {
        logInAs(me, false);
        wish(owner, "9001", "去看极光", "0");
        WishDetailActivity a = open(WishDetailActivity.class, "wishId", "9001");
        // The wish is removed only after the page has loaded, so the praise request itself fails.
        // Its server message is toasted and the count text stays at zero.
        Wishes.wishes.remove("9001");
        click(a, R.id.ll_detail_zan);
        assertEquals("愿望不存在或已被删除", ShadowToast.getTextOfLatestToast());
        assertEquals("赞\t0", text(a, R.id.tv_show_zan));
    }

    /** 删除心路历程上的评论后返回：愿望详情里这条历程的评论数跟着变（isLineZanOrPing） */
    @Test
    public void deletingALineComment_carriesTheCountBack() {
        logInAs(me, false);
        wish(owner, "9001", "学做饭", "0");
        Wishes.Wish line = wish(owner, "9002", "今天做了番茄炒蛋", "0");
        // The pWishId link to 9001 puts this line, with its one comment, at row 0 of the detail
        // page's line list.
        line.pWishId = "9001";
        comment(line, me, "c1", "看着好吃");
        WishDetailActivity d = open(WishDetailActivity.class, "wishId", "9001");
        clickRow(WishDetailActivity.myListView_WishLine, 0);
        // The request intent is kept so that returnResult can hand the line page's result back to
        // the detail page.
        Intent request = next(d);
        WishLineDetailActivity l = AppHost.follow(d);
        clickRow((ListView) l.findViewById(R.id.myListView_detail_comments), 0);
        // The comment is deleted through its row's popup and a confirm dialog. The server list
        // must then be empty.
        click(pop(R.id.tv_delete));
        click(dialog(R.id.btn_sure));
        assertTrue(line.comments.isEmpty());
        click(l, R.id.nav_left_img);
        returnResult(d, request, l);
        // The count is read from the static list's adapter after the result comes back. This
        // proves the returned result updated the row in place.
        assertEquals("0", ((TWishes) WishDetailActivity.myListView_WishLine.getAdapter().getItem(0)).getCommentCount());
    }

    /** 点过赞再屏蔽：详情页无数据返回，他人主页仍移除这条愿望 */
    @Test
    public void blockingAfterPraise_returnsNoData_andTheListStillDropsTheWish() {
        logInAs(me, false);
        wish(owner, "9001", "环游世界", "0");
        OtherWishActivity other = open(OtherWishActivity.class, "otherUserId", owner.userId);
        clickRow(other.wish_list, 2);
        Intent request = next(other);
        WishDetailActivity d = AppHost.follow(other);
        // The test praises first, then blocks. The detail page finishes by itself without a result
        // intent, yet after returnResult the other user's list no longer holds the wish.
        click(d, R.id.ll_detail_zan);
        more(d, R.id.tv_block);
        waitFor(d::isFinishing);
        assertNull(shadowOf(d).getResultIntent());
        returnResult(other, request, d);
        assertFalse(rows(other.wish_list).contains("环游世界"));
        // NotifyCenter.isPingBi must be false again once the list has dropped the wish.
        assertFalse(NotifyCenter.isPingBi);
    }
}
