/*
 * Drives the discover tab, the hot-label and label pages, and search through Robolectric against
 * the stub server. Each test seeds users, labels and wishes with post or the stubserver maps, then
 * opens the screen from the main activity or builds the activity directly. It clicks views and
 * checks both the shown rows and the server-side records. Clicks that start a request are followed
 * by AppHost.settle or waitFor before asserting, and screens started from another are reached with
 * AppHost.follow. Counts on the discover list subtract four, and counts on the label, hot-label
 * and search-all lists subtract two, because those adapters hold non-wish entries around the
 * items.
 */
package com.lormetra;

import static com.lormetra.AppHost.popup;
import static com.lormetra.AppHost.post;
import static com.lormetra.AppHost.text;
import static com.lormetra.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lormetra.controller.MainActivity;
import com.lormetra.controller.find.FindSearchActivity;
import com.lormetra.controller.find.LabelsActivity;
import com.lormetra.controller.user.LoginActivity;
import com.lormetra.model.SearchUser;
import com.lormetra.model.TSearchHistory;
import com.lormetra.model.TWishes;
import com.umeng.socialize.ShareAction;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import stubserver.Server;
import stubserver.Users;
import stubserver.Wishes;

/** 发现页（21）、热门标签与标签页（22）、搜索（23）：从启动或上一屏的 Intent 起，对着服务器替身走一遍。 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class FindJobsTest {
    /**
     * Recreated in setUp for every test; me is the account that logs in when a test logs in, and
     * other is a second account whose wishes show as someone else's.
     */
    private Users.User me, other;

    /**
     * Creates the two accounts after AppHost.reset, so every test starts from the same pair;
     * guestPagesHotThenLogsIn later signs in with me.mobile.
     */
    @Before
    public void setUp() {
        AppHost.reset();
        me = Users.create("13800000001", "小明");
        other = Users.create("13800000002", "阿花");
    }

    /**
     * Creates a label for u through /label/creatLabel and returns the labelId carried in the
     * response.
     */
    private String label(Users.User u, String name) {
        return post("/label/creatLabel", "creatorId", u.userId, "labelName", name).getString("labelId");
    }

    /**
     * Creates a wish with a fixed term; an empty labelId gives a wish without a label, which is
     * why those rows show no "#name#" prefix.
     */
    private String wish(Users.User u, String text, String labelId) {
        return post("/wish/creatWish", "creatUserId", u.userId, "textContent", text, "labelId", labelId,
                "wishTerm", "2030-06-01").getString("wishId");
    }

    /** 从启动页进主界面（login 为 null 时是游客，否则是存着的这个用户），切到“发现” */
    private MainActivity main(Users.User login) {
        // A null login stores no user, so the app opens as a guest.
        if (login != null) {
            AppHost.storeUser(login, false);
        }
        MainActivity main = AppHost.openMain();
        // Clicking the tab view switches to discover, and settle lets the first page request
        // finish before the caller reads the list.
        main.findViewById(R.id.tab_find).performClick();
        AppHost.settle();
        return main;
    }

    /**
     * Turns a zero-based item index into an attached child by adding the ListView's header views
     * and subtracting the first visible position. It returns null while rows are not yet laid out,
     * which is what waitFor(() -> row(lv, 1) != null) polls for.
     */
    private static View row(ListView lv, int index) {
        return lv.getChildAt(index + lv.getHeaderViewsCount() - lv.getFirstVisiblePosition());
    }

    /** 点 root 里的一个视图（如列表头里的选项卡），等请求回来 */
    private static void click(View root, int id) {
        root.findViewById(id).performClick();
        AppHost.settle();
    }

    private static void pull(ListView lv) {
        // Simulates a drag from y=100 to y=600 with rising timestamps and then releases, the
        // gesture that starts a pull-to-refresh.
        lv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 100, 0));
        lv.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 300, 0));
        lv.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 10, 600, 0));
        lv.dispatchTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_UP, 10, 600, 0));
        // 刷新时头部显示一条启动时保存的下拉刷新文案
        TextView hint = (TextView) ((ViewGroup) ((ViewGroup) lv.getChildAt(0)).getChildAt(0)).getChildAt(0);
        // The hint is checked while the refresh is still running, before settle lets the reply in;
        // it must be one of the slogans held by Users.
        assertTrue(Users.slogans.contains(hint.getText().toString()));
        AppHost.settle();
    }

    // ---------------------------------------------------------------- 21 发现页

    @Test
    public void findTab_galleryOpensLabel_tabsPageAndRefresh() {
        // Seeds one labelled wish by other and eleven unlabelled wishes by me, twelve in all, so
        // the list needs two pages of ten.
        String travel = label(other, "旅行");
        String star = wish(other, "去西藏看星星", travel);
        for (int i = 1; i <= 11; i++) {
            wish(me, "愿望" + i, "");
        }
        // One praise puts the labelled wish at the top of the hot tab, and the follow makes
        // other's wish appear under friends' activity.
        post("/wish/makePraise", "wishId", star, "loginUserId", me.userId);
        post("/fans/userFocus", "focusOperationUserId", me.userId, "focusUserId", other.userId);
        MainActivity main = main(me);
        ListView lv = (ListView) main.findViewById(R.id.listview_find);
        waitFor(() -> row(lv, 1) != null); // 列表数据到了并已排版
        // 最新：第一页 10 条，“查看更多”翻到第二页
        assertEquals("愿望11", text(row(lv, 0), R.id.tv_wishContent));
        // The adapter holds three leading non-wish entries plus the "load more" footer, so count -
        // 4 is the number of wishes: 10 on page one, 12 after loadMore.
        assertEquals(10, lv.getAdapter().getCount() - 4);
        loadMore(lv);
        assertEquals(12, lv.getAdapter().getCount() - 4);
        // Item 14 is the last wish (3 leading entries + 12 wishes - 1); newest come first, so the
        // wish created before the loop ends up there.
        assertEquals("去西藏看星星", ((TWishes) lv.getAdapter().getItem(14)).getTextContent());

        // 热门：赞多的在前；随便看看：12 条都在；好友动态：关注的人许下的愿望
        click(lv, R.id.hot_wish);
        // On the hot tab the praised wish leads, and its text carries its label as the "#旅行#"
        // prefix.
        assertEquals("#旅行#去西藏看星星", text(row(lv, 0), R.id.tv_wishContent));
        assertEquals("1", text(row(lv, 0), R.id.tv_count_zan));
        click(lv, R.id.random_show);
        assertEquals(10, lv.getAdapter().getCount() - 4);
        click(lv, R.id.firends_dy);
        // Entry 3 is the first wish slot; waiting until it holds a wish with an id shows the
        // friends-tab reply has been applied.
        waitFor(() -> ((TWishes) lv.getAdapter().getItem(3)).getWishId() != null);
        assertEquals("许下了愿望:", text(row(lv, 0), R.id.tv_time_last));

        // 下拉刷新取回新愿望
        click(lv, R.id.newest_wish);
        // The new wish is created on the server after the tab is shown, so only the refresh can
        // bring it to row 0.
        wish(other, "新的一年", "");
        pull(lv);
        assertEquals("新的一年", text(row(lv, 0), R.id.tv_wishContent));

        // 热门标签画廊：一页一个标签，点图打开该标签页
        ViewPager pager = (ViewPager) main.findViewById(R.id.vpGallery);
        // The gallery holds a single label, so page 0 must be the one seeded above.
        View page = pager.getChildAt(0);
        assertEquals("#旅行#", text(page, R.id.tv_labName));
        page.findViewById(R.id.iv).performClick();
        // follow returns the activity main started, here the label page with its wish count.
        Activity labels = AppHost.follow(main);
        assertTrue(AppHost.visibleTexts(labels).contains("此标签下共有愿望1条"));
    }

    @Test
    public void rowPraiseCommentAndCountsAfterDetail() {
        // Created in this order and shown newest first, 学会游泳 is row 0 and the star wish is row 1.
        String star = wish(other, "去西藏看星星", "");
        wish(other, "学会游泳", "");
        MainActivity main = main(me);
        ListView lv = (ListView) main.findViewById(R.id.listview_find);
        waitFor(() -> row(lv, 1) != null); // 列表数据到了并已排版
        // 行上点赞、评论
        row(lv, 1).findViewById(R.id.img_zan).performClick();
        AppHost.settle();
        // The praise is checked both on the stub server's record and on the row's counter.
        assertTrue(Wishes.wishes.get(star).praises.containsKey(me.userId));
        assertEquals("1", text(row(lv, 1), R.id.tv_count_zan));
        row(lv, 1).findViewById(R.id.img_ping).performClick();
        ((EditText) popup().findViewById(R.id.et_comments)).setText("加油");
        // Sending the typed comment posts it to the server, and the row's comment counter goes to
        // 1.
        popup().findViewById(R.id.tv_send).performClick();
        AppHost.settle();
        assertEquals("加油", Wishes.wishes.get(star).comments.get(0).content);
        assertEquals("1", text(row(lv, 1), R.id.tv_count_ping));

        // 打开第二行的详情，在详情里取消赞，返回后这一行的数字随之更新
        lv.performItemClick(row(lv, 1), 4, 4);
        Activity detail = AppHost.follow(main);
        detail.findViewById(R.id.ll_detail_zan).performClick();
        AppHost.settle();
        detail.findViewById(R.id.nav_left_img).performClick();
        assertTrue(detail.isFinishing());
        // Robolectric does not hand a finished activity's result back on its own, so the detail's
        // result code and intent are passed to main here; the row's praise count then drops to 0.
        shadowOf(main).receiveResult(detail.getIntent(), shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        assertEquals("0", text(row(lv, 1), R.id.tv_count_zan));
        // Row 0 keeps its own wish after the result, so only the clicked row was changed.
        assertEquals("学会游泳", text(row(lv, 0), R.id.tv_wishContent));

        // 重画后的“更多”仍作用于这一行的愿望：屏蔽后它从列表消失
        row(lv, 1).findViewById(R.id.img_find_more).performClick();
        popup().findViewById(R.id.tv_block).performClick();
        // The row disappears only after the block reply, so the test waits for the success toast
        // before counting.
        waitFor(() -> "屏蔽成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(Wishes.wishes.get(star).shieldedBy.contains(me.userId));
        // One wish is left, so count - 4 is 1.
        assertEquals(1, lv.getAdapter().getCount() - 4);
    }

    /** 行上状态图（不显示时为 0） */
    private static int status(View row) {
        // Returns the resource id the status drawable was created from, so the check tells which
        // image is shown rather than just that one is. Example: a given-up wish yields
        // R.drawable.giveuo.
        ImageView status = (ImageView) row.findViewById(R.id.img_status);
        return status.getVisibility() == View.VISIBLE ? shadowOf(status.getDrawable()).getCreatedFromResId() : 0;
    }

    @Test
    public void rowRedrawnForAnotherWishShowsThatWishsStatus() {
        // 去厦门 is completed and 去青岛 given up before the list loads; newest first puts the given-up
        // wish in row 0.
        String sea = label(other, "看海");
        post("/wish/wishComplete", "wishId", wish(other, "去厦门", sea));
        post("/wish/wishGiveup", "wishId", wish(other, "去青岛", sea));
        MainActivity main = main(me);
        ListView lv = (ListView) main.findViewById(R.id.listview_find);
        waitFor(() -> row(lv, 1) != null);
        assertEquals(R.drawable.giveuo, status(row(lv, 0)));
        // 刷新后第一行换成一个刚实现的愿望，用的是原来那一行的视图
        post("/wish/wishComplete", "wishId", wish(other, "去大连", ""));
        // The expected bewish differs from the giveuo asserted just before, so a stale icon left
        // on the reused view would fail here.
        pull(lv);
        assertEquals("去大连", text(row(lv, 0), R.id.tv_wishContent));
        assertEquals(R.drawable.bewish, status(row(lv, 0)));

        // 标签页：全部里第一行是放弃的，筛出已实现的后第一行是实现的
        ((ViewPager) main.findViewById(R.id.vpGallery)).getChildAt(0).findViewById(R.id.iv).performClick();
        // The gallery's only label is 看海, so the label page lists the two seeded wishes with 去青岛,
        // given up, first.
        Activity labels = AppHost.follow(main);
        ListView wishes = (ListView) labels.findViewById(R.id.listview_label);
        assertEquals(R.drawable.giveuo, status(row(wishes, 0)));
        // The filter tab sits outside the list, so it is looked up from the decor view; with only
        // completed wishes left, 去厦门 comes first.
        click(labels.getWindow().getDecorView(), R.id.tv_complete_wishes);
        assertEquals("#看海#去厦门", text(row(wishes, 0), R.id.tv_wishContent));
        assertEquals(R.drawable.bewish, status(row(wishes, 0)));
    }

    @Test
    public void moreMenu_othersShareReport_mineCompleteVisibilityPostponeLabel() {
        // me's wish is newer, so it is row 0 and other's is row 1.
        String star = wish(other, "去西藏看星星", "");
        String swim = wish(me, "学会游泳", "");
        MainActivity main = main(me);
        ListView lv = (ListView) main.findViewById(R.id.listview_find);
        waitFor(() -> row(lv, 1) != null); // 列表数据到了并已排版
        // 别人的愿望：分享、举报（没有自己的操作）
        row(lv, 1).findViewById(R.id.img_find_more).performClick();
        // ll_do_wish holds the owner's actions and must be hidden for someone else's wish.
        assertEquals(View.GONE, popup().findViewById(R.id.ll_do_wish).getVisibility());
        popup().findViewById(R.id.tv_share_weixin).performClick();
        AppHost.settle();
        // Takes the most recent entry recorded in ShareAction.shared and checks its text and a URL
        // that ends in the wish id.
        ShareAction.Shared shared = ShareAction.shared.get(ShareAction.shared.size() - 1);
        assertEquals("去西藏看星星", shared.text);
        assertTrue(shared.url.endsWith("/share/wish/" + star));
        row(lv, 1).findViewById(R.id.img_find_more).performClick();
        popup().findViewById(R.id.tv_report).performClick();
        Activity report = AppHost.follow(main);
        // The report screen receives the wish id as the "wishId" extra.
        assertEquals(star, report.getIntent().getStringExtra("wishId"));

        // 自己的愿望：加标签（刷新后显示）、推迟、实现、设为仅自己可见
        String sea = label(me, "看海");
        // The label was created after the list loaded; it is the only label, so it is item 0 of
        // the tag list.
        row(lv, 0).findViewById(R.id.img_find_more).performClick();
        assertEquals(View.GONE, popup().findViewById(R.id.ll_others).getVisibility());
        popup().findViewById(R.id.ll_about_lable).performClick();
        Activity tags = AppHost.follow(main);
        ListView tagList = (ListView) tags.findViewById(R.id.lv_tag);
        tagList.performItemClick(tagList.getChildAt(0), 0, 0);
        AppHost.settle();
        // Picking a tag closes the tag screen and updates the server at once, yet the row shows
        // "#看海#" only after a refresh.
        assertTrue(tags.isFinishing());
        assertEquals(sea, Wishes.wishes.get(swim).labelId);
        pull(lv);
        assertEquals("#看海#学会游泳", text(row(lv, 0), R.id.tv_wishContent));

        row(lv, 0).findViewById(R.id.img_find_more).performClick();
        // Submitting the time popup without moving its wheels still postpones: the shown wish and
        // the server move to state "2".
        popup().findViewById(R.id.tv_postpone).performClick();
        popup().findViewById(R.id.pw_time_submit).performClick();
        // Entry 3 is the first wish, shown in row 0; waitFor covers the reply.
        waitFor(() -> "2".equals(((TWishes) lv.getAdapter().getItem(3)).getWishStates()));
        assertEquals("2", Wishes.wishes.get(swim).state);
        row(lv, 0).findViewById(R.id.img_find_more).performClick();
        // Completing sets state "1" on both sides and makes the row's status image visible.
        popup().findViewById(R.id.tv_getWish).performClick();
        waitFor(() -> "1".equals(((TWishes) lv.getAdapter().getItem(3)).getWishStates()));
        assertEquals("1", Wishes.wishes.get(swim).state);
        assertEquals(View.VISIBLE, row(lv, 0).findViewById(R.id.img_status).getVisibility());
        row(lv, 0).findViewById(R.id.img_find_more).performClick();
        // ll_about_open switches the wish to only-me visibility, which the server records as
        // canView "2".
        popup().findViewById(R.id.ll_about_open).performClick();
        AppHost.settle();
        assertEquals("2", Wishes.wishes.get(swim).canView);
        assertEquals("已设为仅自己可见", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void guestIsSentToLoginAndSeesEmptyFriendsTab() {
        // No user is stored, so every action that needs one must send the guest to LoginActivity
        // instead of calling the server.
        String star = wish(other, "去西藏看星星", "");
        MainActivity main = main(null);
        ListView lv = (ListView) main.findViewById(R.id.listview_find);
        // 游客：点赞、屏蔽都去登录；好友动态是空页提示
        row(lv, 0).findViewById(R.id.img_zan).performClick();
        // getNextStartedActivity removes the intent it returns, so the later assert sees only the
        // intent started by the block click.
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        row(lv, 0).findViewById(R.id.img_find_more).performClick();
        popup().findViewById(R.id.tv_block).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        click(lv, R.id.firends_dy);
        assertEquals(main.getString(R.string.firends_dy_null), text(row(lv, 0), R.id.tv_find_null));
        // The guest's praise never reached the server, so the wish records no praise.
        assertTrue(Wishes.wishes.get(star).praises.isEmpty());
    }

    @Test
    public void guestPagesHotThenLogsIn_friendsTabStartsAtFirstPage() {
        // The follow exists before login, so once me is signed in the friends tab has one wish to
        // show.
        wish(other, "去西藏看星星", "");
        post("/fans/userFocus", "focusOperationUserId", me.userId, "focusUserId", other.userId);
        MainActivity main = main(null);
        ListView lv = (ListView) main.findViewById(R.id.listview_find);
        click(lv, R.id.hot_wish);
        // Paging the hot tab twice as a guest moves its paging on; after login the friends tab
        // must still show its first page, so row 0 has a wish.
        loadMore(lv);
        loadMore(lv);
        // 游客点赞去登录，登录后回到发现页：各页重新取，好友动态是第一页
        row(lv, 0).findViewById(R.id.img_zan).performClick();
        LoginActivity login = AppHost.follow(main);
        // logIn completes the login screen with me's mobile, and comeBack returns to main, where
        // the tabs are fetched again.
        AppHost.logIn(login, me.mobile);
        AppHost.comeBack(main);
        click(lv, R.id.firends_dy);
        assertEquals("许下了愿望:", text(row(lv, 0), R.id.tv_time_last));
    }

    @Test
    public void loggedIn_blockedEmptyCommentFailedPraiseAndNoMorePages() {
        String star = wish(other, "去西藏看星星", "");
        // other blacklists me, so the server refuses me's praise and comment, and the app shows
        // the two refusal strings.
        post("/fans/deFriend", "operatorId", other.userId, "deFriendId", me.userId);
        MainActivity main = main(me);
        ListView lv = (ListView) main.findViewById(R.id.listview_find);
        // 被对方拉黑：不能赞、不能评论
        row(lv, 0).findViewById(R.id.img_zan).performClick();
        assertEquals(main.getString(R.string.ta_renxing), ShadowToast.getTextOfLatestToast());
        row(lv, 0).findViewById(R.id.img_ping).performClick();
        assertEquals(main.getString(R.string.ta_renxing_ping), ShadowToast.getTextOfLatestToast());
        post("/fans/deFriendRemove", "operatorId", other.userId, "deFriendId", me.userId);
        // Lifting the blacklist and refreshing lets the following steps reach the comment popup.
        pull(lv);
        // 空评论不发
        row(lv, 0).findViewById(R.id.img_ping).performClick();
        // Sending with an empty box only shows a prompt; no comment is posted.
        popup().findViewById(R.id.tv_send).performClick();
        AppHost.settle();
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        assertTrue(Wishes.wishes.get(star).comments.isEmpty());
        // Clicking the outside area closes the comment popup before the next click.
        popup().findViewById(R.id.v_outArea).performClick();
        // 愿望已被删除：服务器的错误照实提示，行上的数不变
        Wishes.wishes.remove(star);
        row(lv, 0).findViewById(R.id.img_zan).performClick();
        AppHost.settle();
        assertEquals("愿望不存在或已被删除", ShadowToast.getTextOfLatestToast());
        assertEquals("0", text(row(lv, 0), R.id.tv_count_zan));
        // 没有下一页
        loadMore(lv);
        // The only wish is already shown, so the next page is empty: a "no more" toast, and the
        // count stays 1.
        assertEquals("没有更多了", ShadowToast.getTextOfLatestToast());
        assertEquals(1, lv.getAdapter().getCount() - 4);
    }

    // ---------------------------------------------------------------- 22 热门标签与标签页

    @Test
    public void hotLabelsPageAndLabelPageFilters() {
        // 看海 gets three wishes (one by me, one completed) and ten more labels get one wish each,
        // eleven labels in all.
        String sea = label(other, "看海");
        wish(me, "去三亚", sea);
        wish(other, "去青岛", sea);
        String done = wish(other, "去厦门", sea);
        post("/wish/wishComplete", "wishId", done);
        for (int i = 1; i <= 10; i++) {
            wish(other, "愿望" + i, label(other, "标签" + i));
        }
        MainActivity main = main(me);
        ListView find = (ListView) main.findViewById(R.id.listview_find);
        // Clicking the gallery header opens the hot-labels page.
        find.findViewById(R.id.ll_find_header).performClick();
        Activity hot = AppHost.follow(main);
        ListView lv = (ListView) hot.findViewById(R.id.lv_hot_label);
        // This adapter has one leading entry and the footer: 10 labels on page one, 11 after
        // loadMore.
        assertEquals(10, lv.getAdapter().getCount() - 2);
        loadMore(lv);
        assertEquals(11, lv.getAdapter().getCount() - 2);
        // Child 1 is the first label, and it must be 看海.
        assertEquals("#看海#", text(lv.getChildAt(1), R.id.core_tv_hot_label_name));

        // Opening 看海 shows its totals, which follow the seeding: 3 wishes, 1 completed, 2 waiting,
        // 1 by me.
        lv.performItemClick(lv.getChildAt(1), 1, 1);
        Activity labels = AppHost.follow(hot);
        List<String> texts = AppHost.visibleTexts(labels);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("#看海#", "此标签下共有愿望3条", "已经实现 1", "等待实现 2", "我的愿望 1")));
        ListView wishes = (ListView) labels.findViewById(R.id.listview_label);
        click(labels.getWindow().getDecorView(), R.id.tv_complete_wishes);
        // Each filter tab replaces the list: 1 completed, then 2 not completed, then 1 of mine;
        // count - 2 strips the leading entry and the footer.
        assertEquals(1, wishes.getAdapter().getCount() - 2);
        click(labels.getWindow().getDecorView(), R.id.tv_uncomplete_wishes);
        assertEquals(2, wishes.getAdapter().getCount() - 2);
        click(labels.getWindow().getDecorView(), R.id.tv_mine_wishes);
        assertEquals(1, wishes.getAdapter().getCount() - 2);
        // Item 1 is the first wish after the leading entry.
        assertEquals("去三亚", ((TWishes) wishes.getAdapter().getItem(1)).getTextContent());
    }

    /** 行上“更多”里点屏蔽，回答到了先不处理 */
    private static void block(ListView lv, int i) {
        // Uses the attached row, so index i refers to the list as it stands now, before any
        // earlier block has removed a row.
        row(lv, i).findViewById(R.id.img_find_more).performClick();
        popup().findViewById(R.id.tv_block).performClick();
        AppHost.letAnswersCome();
    }

    @Test
    public void labelPageBlockingTwoWishesBeforeTheFirstAnswerRemovesBoth() {
        // Three wishes under one label; newest first, they show as 三亚, 厦门, 青岛.
        String sea = label(other, "看海");
        for (String place : new String[] {"青岛", "厦门", "三亚"}) {
            wish(other, "去" + place, sea);
        }
        MainActivity main = main(me);
        ((ViewPager) main.findViewById(R.id.vpGallery)).getChildAt(0).findViewById(R.id.iv).performClick();
        Activity labels = AppHost.follow(main);
        ListView wishes = (ListView) labels.findViewById(R.id.listview_label);
        // Rows 0 and 1 (三亚 and 厦门) are blocked before either reply is handled; after settle both
        // must be gone, leaving 青岛 alone.
        block(wishes, 0);
        block(wishes, 1);
        AppHost.settle();
        assertEquals(1, wishes.getAdapter().getCount() - 2);
        assertEquals("#看海#去青岛", text(row(wishes, 0), R.id.tv_wishContent));
    }

    @Test
    public void labelPage_pagesAndAsksGuestToLoginForMine() {
        String sea = label(other, "看海");
        for (int i = 1; i <= 11; i++) {
            wish(other, "愿望" + i, sea);
        }
        // Starting the stub server directly skips the main activity, so the label page is built
        // from its own Intent with no user stored.
        Server.start();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LabelsActivity.class)
                .putExtra("labelName", "看海").putExtra("labelId", sea).putExtra("type", 1);
        // setup() takes the activity through create, start and resume; settle then lets its first
        // request finish.
        Activity labels = Robolectric.buildActivity(LabelsActivity.class, intent).setup().get();
        AppHost.settle();
        ListView lv = (ListView) labels.findViewById(R.id.listview_label);
        // Eleven wishes: ten on page one, one on page two, and then has_no_more.
        assertEquals(10, lv.getAdapter().getCount() - 2);
        loadMore(lv);
        assertEquals(11, lv.getAdapter().getCount() - 2);
        loadMore(lv);
        assertEquals(labels.getString(R.string.has_no_more), ShadowToast.getTextOfLatestToast());
        // As a guest, "mine" sends the user to login and shows the empty-state frame.
        labels.findViewById(R.id.tv_mine_wishes).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(labels).getNextStartedActivity().getComponent().getClassName());
        assertEquals(View.VISIBLE, labels.findViewById(R.id.fl_null).getVisibility());
    }

    @Test
    public void labelPage_tabsWaitForTheCounts_mineStartsAtFirstPage() {
        // One wish by me among eleven under 看海.
        String sea = label(other, "看海");
        wish(me, "去三亚", sea);
        for (int i = 1; i <= 10; i++) {
            wish(other, "愿望" + i, sea);
        }
        // me is logged in without the main activity, and Server.start lets the pages built below
        // reach the stub server.
        AppHost.logInAs(me, false);
        Server.start();
        // 标签已被删除：第一次请求失败，点选项卡不出错
        Intent gone = new Intent(RuntimeEnvironment.getApplication(), LabelsActivity.class)
                .putExtra("labelName", "旧标签").putExtra("labelId", "nope").putExtra("type", 1);
        // labelId "nope" matches no label, so the first request fails; the later tab click must
        // not throw, which is all this part checks.
        Activity failed = Robolectric.buildActivity(LabelsActivity.class, gone).setup().get();
        AppHost.settle();
        failed.findViewById(R.id.tv_complete_wishes).performClick();
        // 翻到第二页后点“我的愿望”：从第一页取，只有我的那一条
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LabelsActivity.class)
                .putExtra("labelName", "看海").putExtra("labelId", sea).putExtra("type", 1);
        Activity labels = Robolectric.buildActivity(LabelsActivity.class, intent).setup().get();
        AppHost.settle();
        ListView lv = (ListView) labels.findViewById(R.id.listview_label);
        // After page two the list holds all 11; switching to mine must ask for page one, leaving
        // only 去三亚.
        loadMore(lv);
        assertEquals(11, lv.getAdapter().getCount() - 2);
        click(labels.getWindow().getDecorView(), R.id.tv_mine_wishes);
        assertEquals(1, lv.getAdapter().getCount() - 2);
        assertEquals("去三亚", ((TWishes) lv.getAdapter().getItem(1)).getTextContent());
    }

    // ---------------------------------------------------------------- 23 搜索

    private static void search(Activity a, String key) {
        ((EditText) a.findViewById(R.id.nav_et_search)).setText(key);
        // Taps the search button after the key is typed, and settle lets the reply arrive.
        a.findViewById(R.id.nav_right_tv_one).performClick();
        AppHost.settle();
    }

    @Test
    public void searchLabelsUsersWishes_openEach_historyAndMore() {
        // One label, 星空, with one wish, 看星星, and twelve users named 星星1 to 星星12 with empty
        // mobiles; neither me nor other matches "星".
        wish(other, "看星星", label(other, "星空"));
        for (int i = 1; i <= 12; i++) {
            Users.create("", "星星" + i);
        }
        MainActivity main = main(me);
        main.findViewById(R.id.et_search).performClick();
        Activity search = AppHost.follow(main);
        // With no searches yet, the empty-history hint shows.
        assertEquals(View.VISIBLE, search.findViewById(R.id.tv_null_history).getVisibility());
        // A blank key is refused with a toast.
        search(search, " ");
        assertEquals("请输入要搜索的内容", ShadowToast.getTextOfLatestToast());

        search(search, "星");
        ListView labels = (ListView) search.findViewById(R.id.lv_label);
        ListView users = (ListView) search.findViewById(R.id.lv_user);
        ListView wishes = (ListView) search.findViewById(R.id.lv_wishes);
        // Matches are 1 label, 12 users of which 3 are shown, and 1 wish; only the user category
        // has more, so only its "more" row shows, and the history block is hidden once results are
        // up.
        assertEquals(1, labels.getAdapter().getCount());
        assertEquals(3, users.getAdapter().getCount());
        assertEquals(1, wishes.getAdapter().getCount());
        assertEquals(View.VISIBLE, search.findViewById(R.id.rl_user_more).getVisibility());
        assertEquals(View.GONE, search.findViewById(R.id.rl_label_more).getVisibility());
        assertEquals(View.GONE, search.findViewById(R.id.rl_history).getVisibility());

        labels.performItemClick(labels.getChildAt(0), 0, 0);
        Activity label = AppHost.follow(search);
        assertTrue(AppHost.visibleTexts(label).contains("#星空#"));
        users.performItemClick(users.getChildAt(1), 1, 1);
        Intent user = shadowOf(search).getNextStartedActivity();
        // The second user row must open the profile of the fourth user in the stub server's map,
        // passed as the "otherUserId" extra.
        assertEquals(Users.users.values().toArray(new Users.User[0])[3].userId, user.getStringExtra("otherUserId"));
        // The wish result opens the detail, whose text carries the label prefix.
        wishes.performItemClick(wishes.getChildAt(0), 0, 0);
        Activity detail = AppHost.follow(search);
        assertTrue(AppHost.visibleTexts(detail).toString(), AppHost.visibleTexts(detail).contains("#星空#看星星"));

        search.findViewById(R.id.rl_user_more).performClick();
        Activity all = AppHost.follow(search);
        ListView allList = (ListView) all.findViewById(R.id.lv_search_all);
        // The "more" page lists users ten per page, with a leading entry and a footer around them.
        assertEquals(10, allList.getAdapter().getCount() - 2);
        assertTrue(AppHost.visibleTexts(all).contains("星星4"));
        // 查看全部：一页页加到列表后面，最后一页提示没有更多；再搜一次从第一页起
        loadMore(allList);
        assertEquals(12, allList.getAdapter().getCount() - 2);
        // Item 12 is the twelfth user, the last one on page two.
        assertEquals("星星12", ((SearchUser) allList.getAdapter().getItem(12)).getNickName());
        loadMore(allList);
        assertEquals("没有更多了", ShadowToast.getTextOfLatestToast());
        assertEquals(12, allList.getAdapter().getCount() - 2);
        // A new search starts again from page one: "星星1" matches 星星1, 星星10, 星星11 and 星星12, four
        // users.
        search(all, "星星1");
        assertEquals(4, allList.getAdapter().getCount() - 2);

        // 登录后搜过的词记在历史里，点一下再搜
        Activity again = Robolectric.buildActivity(FindSearchActivity.class).setup().get();
        AppHost.settle();
        ListView history = (ListView) again.findViewById(R.id.lv_history);
        // A freshly built search page reads the saved history, where the logged-in user's first
        // search "星" is item 0.
        assertEquals("星", ((TSearchHistory) history.getAdapter().getItem(0)).getContent());
        history.performItemClick(history.getChildAt(0), 0, 0);
        AppHost.settle();
        assertEquals("星", ((EditText) again.findViewById(R.id.nav_et_search)).getText().toString());
        // Clicking a history entry refills the box and runs the search again, giving the same 3
        // users.
        assertEquals(3, ((ListView) again.findViewById(R.id.lv_user)).getAdapter().getCount());
    }

    @Test
    public void searchEmptyCategoryKeepsOthersMore_guestKeepsNoHistory() {
        // Four users and four labels contain "星" and no wish does.
        for (int i = 1; i <= 4; i++) {
            Users.create("", "星星" + i);
            label(other, "星座" + i);
        }
        // Server.start without storing a user makes this search a guest's.
        Server.start();
        Activity search = Robolectric.buildActivity(FindSearchActivity.class).setup().get();
        // 愿望一条也没有：标签、用户的“更多”照样显示
        search(search, "星");
        // The empty wish category hides its block, while the label and user "more" rows still
        // show.
        assertEquals(View.GONE, search.findViewById(R.id.rl_wishes).getVisibility());
        assertEquals(View.VISIBLE, search.findViewById(R.id.rl_label_more).getVisibility());
        assertEquals(View.VISIBLE, search.findViewById(R.id.rl_user_more).getVisibility());
        // "海" matches nothing in any category, so the no-result frame shows.
        search(search, "海");
        assertEquals(View.VISIBLE, search.findViewById(R.id.rl_null).getVisibility());
        // 游客不记搜索历史
        Activity again = Robolectric.buildActivity(FindSearchActivity.class).setup().get();
        // A guest's searches are not saved, so the history list stays hidden.
        assertEquals(View.GONE, again.findViewById(R.id.lv_history).getVisibility());
    }

    /** 滑到底，点底部的“查看更多” */
    private static void loadMore(ListView lv) {
        // getView with a null convertView inflates a fresh footer from the adapter rather than
        // finding the attached one; its first child carries the "load more" click, and settle
        // waits for the page.
        View footer = lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv);
        ((ViewGroup) footer).getChildAt(0).performClick();
        AppHost.settle();
    }
}
