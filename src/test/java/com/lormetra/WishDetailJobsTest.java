/*
 * Robolectric tests for a wish's detail page, the owner's menu actions, another user's wish list,
 * and a progress line's detail, all backed by the stubserver stores Users, Wishes and Labels. Each
 * test creates users and wishes, then opens a page either by intent extras through open or by
 * clicking through MainActivity. It drives clicks, popups and dialogs, and asserts on both the
 * screen and the stored wish fields. Moving between pages follows one pattern: next peeks the
 * started intent, AppHost.follow opens it, and AppHost.returnResult gives the child's result back
 * to the caller, which is how the counts and deletions reach the parent lists.
 */
package com.lormetra;

import static com.lormetra.AppHost.dialog;
import static com.lormetra.AppHost.logInAs;
import static com.lormetra.AppHost.pullDown;
import static com.lormetra.AppHost.returnResult;
import static com.lormetra.AppHost.text;
import static com.lormetra.AppHost.waitFor;
import static com.lormetra.AppHost.wish;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lormetra.controller.MainActivity;
import com.lormetra.controller.find.ReportActivity;
import com.lormetra.controller.wish.AddWishActivity;
import com.lormetra.controller.wish.OtherWishActivity;
import com.lormetra.controller.wish.TagLibraryActivity;
import com.lormetra.controller.wish.WishDetailActivity;
import com.lormetra.controller.wish.WishFragment;
import com.lormetra.controller.wish.WishLineDetailActivity;
import com.lormetra.model.TWishes;
import com.lormetra.view.WheelView;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubserver.Labels;
import stubserver.Users;
import stubserver.Wishes;

/** Jobs 17-20: a wish's detail, the owner's actions, others' wishes, a progress line's detail. */
@RunWith(RobolectricTestRunner.class)
public class WishDetailJobsTest {
    /**
     * Two fresh accounts per test: owner owns the wishes, and me views them as another user.
     */
    Users.User owner, me;

    @Before
    public void setUp() {
        AppHost.reset();
        // A static reference, cleared so that no page from an earlier test is still held there.
        WishDetailActivity.wishDetailActivity = null;
        owner = Users.create("13800000001", "Owner");
        me = Users.create("13800000002", "Me");
    }

    // ------------------------------------------------------------ helpers (shared with WishDetailRulesTest)

    static Wishes.Comment comment(Wishes.Wish w, Users.User by, String id, String text) {
        // Appends straight to the stub wish's comment list, so the page sees the comment when it
        // loads, with no request through the UI.
        Wishes.Comment c = new Wishes.Comment();
        c.commentId = id;
        c.userId = by.userId;
        c.content = text;
        w.comments.add(c);
        return c;
    }

    /** 按 id 打开（通知、搜索等处发的 Intent） */
    static <T extends Activity> T open(Class<T> type, String key, String value) {
        // Every page opened here also gets the extra type=2 beside the id, and the queue is
        // settled so its load has finished when it returns.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), type);
        i.putExtra(key, value);
        i.putExtra("type", "2");
        T a = Robolectric.buildActivity(type, i).setup().get();
        AppHost.settle();
        return a;
    }

    static void click(View v) {
        v.performClick();
        AppHost.settle();
    }

    static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    static void click(Activity a, int id) {
        click(a.findViewById(id));
    }

    static View pop(int id) {
        return AppHost.popup().findViewById(id);
    }

    /** 右上角“更多”，再点弹出框里的一项 */
    static void more(Activity a, int id) {
        // The first click only shows the popup. Settling happens once, after the item is clicked.
        a.findViewById(R.id.nav_right_img_first).performClick();
        click(pop(id));
    }

    /** 评论框：输入并发送 */
    static void send(String text) {
        ((EditText) pop(R.id.et_comments)).setText(text);
        // Both views come from the current popup, so a comment box must already be open, either
        // from the comment button or from reply.
        click(pop(R.id.tv_send));
    }

    static void clickRow(ListView list, int position) {
        // The row view is built fresh from the adapter rather than taken from the list, so rows
        // not laid out can still be clicked.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        AppHost.settle();
    }

    /** 列表各行显示的文字 */
    static List<String> rows(ListView list) {
        // Builds every row through the adapter, so off-screen rows count too. The text of all rows
        // goes into one flat list.
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            collect(list.getAdapter().getView(i, null, list), out);
        }
        return out;
    }

    static void collect(View v, List<String> out) {
        // A hidden view is skipped with all its children. This keeps text the user cannot see,
        // such as hidden buttons, out of the result.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        // EditText is a TextView, so typed input counts too; empty text is left out.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    static Intent next(Activity a) {
        // Peeked, not taken, so AppHost.follow can still open the same intent afterwards. It fails
        // at once when no activity was started.
        Intent i = shadowOf(a).peekNextStartedActivity();
        assertNotNull("nothing started", i);
        return i;
    }

    // ------------------------------------------------------------ 17. wish detail

    @Test
    public void job17_wishDetail_praiseCommentReplyDeleteAndPraiseList() {
        // Viewing someone else's wish. At the start there is one owner comment, so the comment
        // count goes 1 → 2 after sending, 3 after the reply, and back to 2 after deleting.
        logInAs(me, false);
        Wishes.Wish w = wish(owner, "9001", "去看极光", "0");
        comment(w, owner, "c1", "一起去吧");
        WishDetailActivity a = open(WishDetailActivity.class, "wishId", "9001");
        assertTrue(AppHost.visibleTexts(a).containsAll(Arrays.asList("Owner", "去看极光")));
        ListView comments = (ListView) a.findViewById(R.id.myListView_detail_comments);
        assertTrue(rows(comments).contains("一起去吧"));

        click(a, R.id.ll_detail_zan);
        assertTrue(w.praises.containsKey(me.userId));
        // Praise toggles: the first tap adds me to the wish's praises and shows 1, and the second
        // removes it and shows 0.
        assertEquals("赞\t1", text(a, R.id.tv_show_zan));
        click(a, R.id.ll_detail_zan); // 取消赞
        assertTrue(w.praises.isEmpty());
        assertEquals("赞\t0", text(a, R.id.tv_show_zan));

        click(a, R.id.ll_detail_ping);
        send("真好");
        assertEquals("真好", w.comments.get(1).content);
        assertEquals("评论\t2", text(a, R.id.tv_show_ping));
        assertTrue(rows(comments).contains("真好"));

        clickRow(comments, 0); // 回复主人的评论
        click(pop(R.id.tv_take_about));
        // Reply mode is shown as the hint @Owner. The sent reply stores the replied user in
        // beUserId and the parent comment's id in pId, and is listed as #Owner#好呀.
        assertEquals("@Owner", ((EditText) pop(R.id.et_comments)).getHint().toString());
        send("好呀");
        Wishes.Comment reply = w.comments.get(2);
        assertEquals(owner.userId, reply.beUserId);
        assertEquals("c1", reply.pId);
        assertTrue(rows(comments).contains("#Owner#好呀"));

        // Row 1 is me's own comment, so the popup offers delete. Confirming removes it from the
        // store, leaving the owner comment and the reply.
        clickRow(comments, 1); // 删除自己的评论
        click(pop(R.id.tv_delete));
        click(dialog(R.id.btn_sure));
        assertEquals(2, w.comments.size());
        assertFalse(rows(comments).contains("真好"));
        assertEquals("评论\t2", text(a, R.id.tv_show_ping));

        // Praise is added again so the praise list below has a row for me.
        click(a, R.id.ll_detail_zan);
        AppHost.sleep(350);
        click(a, R.id.tv_show_zan);
        ListView praises = (ListView) a.findViewById(R.id.myListView_detail_priase);
        assertTrue(rows(praises).contains("Me"));
        clickRow(praises, 0);
        assertEquals(me.userId, next(a).getStringExtra("otherUserId"));
        assertTrue(AppHost.follow(a) instanceof OtherWishActivity);
        // The avatar of comment row 0 belongs to the owner, so the started page carries owner's
        // id.
        comments.getAdapter().getView(0, null, comments).findViewById(R.id.whose_header).performClick(); // 评论人的头像
        assertEquals(owner.userId, next(a).getStringExtra("otherUserId"));
    }

    @Test
    public void job17_openFromMyList_countsCarriedBack() {
        logInAs(owner, false);
        wish(owner, "9001", "跑一次马拉松", "0");
        MainActivity main = AppHost.openMain();
        WishFragment f = WishFragment.wishFragment;
        // Opens the wish from the owner's own list in WishFragment through its row at position 2,
        // keeping the request for the return trip.
        clickRow(f.wish_list, 2);
        Intent request = next(main);
        WishDetailActivity d = AppHost.follow(main);
        assertTrue(AppHost.visibleTexts(d).contains("跑一次马拉松"));

        click(d, R.id.ll_detail_zan);
        click(d, R.id.ll_detail_ping);
        send("加油");
        click(d, R.id.nav_left_img);
        // After back is pressed the result goes to MainActivity. Row 0 of the fragment's list then
        // shows one praise, one comment and the praised flag, with no reload.
        returnResult(main, request, d);
        TWishes row = f.wishes.get(0);
        assertEquals("1", row.getPraiseCount());
        assertEquals("1", row.getCommentCount());
        assertEquals("1", row.getIsMakePraise());
    }

    // ------------------------------------------------------------ 18. owner's actions

    @Test
    public void job18_ownerActions_stateTermVisibilityAndLabel() {
        // The owner's menu. Wish states as these asserts read them: give up sets 3, wish again 0,
        // postpone 2, fulfil 1. Visibility toggles canView between 2 and 1.
        logInAs(owner, false);
        Labels.Label music = label("8001", "音乐"), travel = label("8002", "旅行");
        Wishes.Wish w = wish(owner, "9001", "学吉他", "0");
        w.labelId = music.labelId;
        WishDetailActivity a = open(WishDetailActivity.class, "wishId", "9001");
        a.findViewById(R.id.nav_right_img_first).performClick();
        // The owner sees the do-wish group, and the others group (share, report, block) is hidden.
        assertEquals(View.VISIBLE, pop(R.id.ll_do_wish).getVisibility());
        assertEquals(View.GONE, pop(R.id.ll_others).getVisibility());

        click(pop(R.id.ll_about_again)); // 放弃
        // The change shows later than one settle, so the status badge is polled.
        waitFor(() -> shown(a, R.id.img_status));
        assertEquals("3", w.state);
        more(a, R.id.ll_about_again); // 再许一次
        waitFor(() -> !shown(a, R.id.img_status));
        assertEquals("0", w.state);

        // Year index 1 is next year. With the month and day wheels set to today, the stored term
        // is today's date one year on, written yyyy-MM-dd.
        postpone(a, 1); // 明年的今天
        Calendar c = Calendar.getInstance();
        String date = String.format("%d-%02d-%02d", c.get(Calendar.YEAR) + 1, c.get(Calendar.MONTH) + 1,
                c.get(Calendar.DAY_OF_MONTH));
        waitFor(() -> date.equals(w.term));
        assertEquals("2", w.state);
        for (String term : new String[] {"一万年", "一辈子", "无期限"}) {
            // Indexes 100, 101 and 102 pick the three named long terms. Each one is stored as that
            // text rather than a date and shown as is.
            postpone(a, 100 + Arrays.asList("一万年", "一辈子", "无期限").indexOf(term));
            waitFor(() -> term.equals(w.term));
            // 长期限也显示在屏上，并多出一条心路历程
            waitFor(() -> rows(WishDetailActivity.myListView_WishLine).contains("愿望期限改为" + term));
            assertEquals(term, text(a, R.id.tv_stauts_time));
        }

        more(a, R.id.ll_about_open);
        assertEquals("2", w.canView);
        assertEquals("已设为仅自己可见", ShadowToast.getTextOfLatestToast());
        more(a, R.id.ll_about_open);
        assertEquals("1", w.canView);

        more(a, R.id.tv_getWish); // 实现
        waitFor(() -> shown(a, R.id.img_status));
        assertEquals("1", w.state);
        assertTrue(rows(WishDetailActivity.myListView_WishLine).contains("实现了愿望"));

        more(a, R.id.ll_about_lable);
        Intent request = next(a);
        assertEquals("wishdetail", request.getStringExtra("type"));
        TagLibraryActivity tags = AppHost.follow(a);
        ListView lv = (ListView) tags.findViewById(R.id.lv_tag);
        // The label row is found by its visible text, #旅行#. The pick is saved before the result
        // returns, and after it the detail text is prefixed with the new label.
        clickRow(lv, rowOf(lv, "#旅行#"));
        assertEquals(travel.labelId, w.labelId);
        returnResult(a, request, tags);
        assertTrue(text(a, R.id.tv_wish_detail).startsWith("#旅行#学吉他"));
    }

    @Test
    public void job18_egg_and_progressLine() {
        logInAs(owner, false);
        Wishes.Wish w = wish(owner, "9001", "养一只猫", "0");
        WishDetailActivity a = open(WishDetailActivity.class, "wishId", "9001");
        // A pull-down on the detail list opens the egg dialog. What is confirmed is stored on the
        // wish and shown in the top area.
        pullDown((ListView) a.findViewById(R.id.listview_wishDetail));
        ((EditText) dialog(R.id.et_content_)).setText("猫叫咪咪");
        click(dialog(R.id.tv_confirm));
        assertEquals("猫叫咪咪", w.egg);
        assertEquals("猫叫咪咪", text(a, R.id.tv_top_show));

        // For the owner, row 0 of the progress list is the add header. The started intent carries
        // WISH_DETAIL as both key and value.
        clickRow(WishDetailActivity.myListView_WishLine, 0); // 头部：添加心路历程
        Intent request = next(a);
        assertEquals(WishDetailActivity.WISH_DETAIL, request.getStringExtra(WishDetailActivity.WISH_DETAIL));
        AddWishActivity add = AppHost.follow(a);
        ((EditText) add.findViewById(R.id.et_content)).setText("今天去了猫咖");
        click(add, R.id.nav_right_tv_one);
        // The saved line is read as the last key of Wishes.wishes, and its parent id must be this
        // wish.
        Wishes.Wish line = Wishes.wishes.get(lastId());
        assertEquals("9001", line.pWishId);
        returnResult(a, request, add);
        assertTrue(rows(WishDetailActivity.myListView_WishLine).contains("今天去了猫咖"));
    }

    /** 从这页去过另一条愿望和心路历程再回来：下拉的彩蛋仍落在这一页、这条愿望上 */
    @Test
    public void job18_eggAfterAnotherDetailAndALine_landsOnThisPage() {
        logInAs(owner, false);
        Wishes.Wish w = wish(owner, "9001", "养一只猫", "0");
        wish(owner, "9002", "今天去了猫咖", "0").pWishId = "9001";
        wish(owner, "9003", "学游泳", "0");
        ActivityController<WishDetailActivity> c = Robolectric.buildActivity(WishDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WishDetailActivity.class).putExtra("wishId", "9001")
                        .putExtra("type", "2")).setup();
        WishDetailActivity a = c.get();
        AppHost.settle();
        // The first page is paused and stopped while a second detail page, for 9003, is opened and
        // closed, then resumed. This checks that the egg still targets 9001 and updates this page.
        c.pause().stop();
        click(open(WishDetailActivity.class, "wishId", "9003"), R.id.nav_left_img); // 通知打开的另一条愿望，看完返回
        c.restart().resume();
        clickRow(WishDetailActivity.myListView_WishLine, 1);
        click(AppHost.follow(a), R.id.nav_left_img); // 心路历程，看完返回
        pullDown((ListView) a.findViewById(R.id.listview_wishDetail));
        ((EditText) dialog(R.id.et_content_)).setText("猫叫咪咪");
        click(dialog(R.id.tv_confirm));
        assertEquals("猫叫咪咪", w.egg);
        assertEquals("猫叫咪咪", text(a, R.id.tv_top_show));
    }

    // ------------------------------------------------------------ 19. others' wishes

    @Test
    public void job19_othersWish_shareReportAndBlock() {
        logInAs(me, false);
        Wishes.Wish w = wish(owner, "9001", "环游世界", "0");
        OtherWishActivity other = open(OtherWishActivity.class, "otherUserId", owner.userId);
        assertTrue(rows(other.wish_list).contains("环游世界"));
        // Opens the owner's wish from another user's list, which shows the others group in the
        // menu instead of the owner's actions.
        clickRow(other.wish_list, 2);
        Intent request = next(other);
        WishDetailActivity d = AppHost.follow(other);
        d.findViewById(R.id.nav_right_img_first).performClick();
        assertEquals(View.VISIBLE, pop(R.id.ll_others).getVisibility());
        assertEquals(View.GONE, pop(R.id.ll_do_wish).getVisibility());

        int[] buttons = {R.id.tv_share_weixin, R.id.tv_share_weixin_circle, R.id.tv_share_QQ, R.id.tv_share_QQ_Zone,
                R.id.tv_share_webo};
        for (int id : buttons) {
            more(d, id);
        }
        List<SHARE_MEDIA> platforms = new ArrayList<>();
        // ShareAction.shared records each share in click order, so the five platforms must match
        // the button order.
        for (ShareAction.Shared s : ShareAction.shared) {
            platforms.add(s.platform);
        }
        assertEquals(Arrays.asList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE,
                SHARE_MEDIA.SINA), platforms);
        assertTrue(ShareAction.shared.get(0).url.endsWith("/share/wish/9001"));
        // Entry 4, the SINA share, puts the wish text straight before a link in its text.
        assertTrue(ShareAction.shared.get(4).text.startsWith("环游世界http"));
        assertEquals("分享完成", ShadowToast.getTextOfLatestToast());

        more(d, R.id.tv_report);
        ReportActivity report = AppHost.follow(d);
        click(report, R.id.rl_porn);
        click(report, R.id.nav_right_tv_one);
        waitFor(() -> !Wishes.reports.isEmpty());
        // The report stores state 2 for the option picked here, against the wish owner's id.
        assertEquals("2", Wishes.reports.get(0).get("state"));
        assertEquals(owner.userId, Wishes.reports.get(0).get("userId"));

        more(d, R.id.tv_block);
        // Blocking closes the detail page and records me in shieldedBy. Once its result is
        // returned, the other-user list no longer shows the wish.
        waitFor(d::isFinishing);
        assertTrue(w.shieldedBy.contains(me.userId));
        returnResult(other, request, d);
        assertFalse(rows(other.wish_list).contains("环游世界"));
    }

    // ------------------------------------------------------------ 20. progress line detail

    @Test
    public void job20_lineDetail_praiseCommentEnterAndDelete() {
        logInAs(me, false);
        wish(owner, "9001", "学做饭", "0");
        Wishes.Wish line = wish(owner, "9002", "今天做了番茄炒蛋", "0");
        line.pWishId = "9001";
        WishDetailActivity d = open(WishDetailActivity.class, "wishId", "9001");
        // Viewed by me, a non-owner, so there is no add header and row 0 is the line itself.
        clickRow(WishDetailActivity.myListView_WishLine, 0);
        Intent request = next(d);
        WishLineDetailActivity l = AppHost.follow(d);
        assertTrue(AppHost.visibleTexts(l).contains("今天做了番茄炒蛋"));
        click(l, R.id.ll_detail_zan);
        click(l, R.id.ll_detail_ping);
        send("看着好吃");
        assertTrue(line.praises.containsKey(me.userId));
        assertEquals("看着好吃", line.comments.get(0).content);
        click(l, R.id.nav_left_img);
        returnResult(d, request, l);
        // After the result returns, the line's row in the parent list shows the new praise and
        // comment counts.
        TWishes row = (TWishes) WishDetailActivity.myListView_WishLine.getAdapter().getItem(0);
        assertEquals("1", row.getPraiseCount());
        assertEquals("1", row.getCommentCount());

        // 发现页的好友动态里有关注的人的心路历程：点开它，“进入”打开它的愿望
        AppHost.follow(me, owner);
        MainActivity main = AppHost.openMain();
        click(main, R.id.tab_find);
        ListView feed = (ListView) main.findViewById(R.id.listview_find);
        click(feed.findViewById(R.id.firends_dy));
        clickRow(feed, rowOf(feed, "今天做了番茄炒蛋"));
        WishLineDetailActivity fromFind = AppHost.follow(main);
        assertTrue(AppHost.visibleTexts(fromFind).contains("今天做了番茄炒蛋"));
        click(fromFind, R.id.nav_right_goto_wish);
        Intent enter = next(fromFind);
        // The enter button opens the parent wish by id, 9001, not the line.
        assertEquals("9001", enter.getStringExtra("wishId"));
        assertTrue(AppHost.visibleTexts(AppHost.follow(fromFind)).contains("学做饭"));

        // 主人删除心路历程
        logInAs(owner, false);
        WishDetailActivity mine = open(WishDetailActivity.class, "wishId", "9001");
        // The same line is now row 1, because logged in as owner the header takes row 0.
        clickRow(WishDetailActivity.myListView_WishLine, 1); // 0 是“添加”头部
        request = next(mine);
        WishLineDetailActivity own = AppHost.follow(mine);
        click(own, R.id.nav_right_img_first);
        click(dialog(R.id.btn_sure));
        // Confirming deletes the line from the store. After the result returns it is also gone
        // from the parent's list.
        assertFalse(Wishes.wishes.containsKey("9002"));
        returnResult(mine, request, own);
        assertFalse(rows(WishDetailActivity.myListView_WishLine).contains("今天做了番茄炒蛋"));
    }

    // ------------------------------------------------------------ more helpers

    static Labels.Label label(String id, String name) {
        // Saves the label in the stub store under its id, with type 1, so the tag library lists
        // it.
        Labels.Label l = new Labels.Label();
        l.labelId = id;
        l.labelName = name;
        l.labelType = "1";
        Labels.labels.put(id, l);
        return l;
    }

    static int rowOf(ListView lv, String name) {
        // Returns the index of the first row whose visible text contains name exactly, building
        // rows through the adapter, and fails the test when no row matches.
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            List<String> t = new ArrayList<>();
            collect(lv.getAdapter().getView(i, null, lv), t);
            if (t.contains(name)) {
                return i;
            }
        }
        throw new AssertionError("no row " + name);
    }

    static String lastId() {
        // The last key in the map's iteration order, or null when the map is empty. The caller
        // reads it as the most recently added wish.
        String last = null;
        for (String id : Wishes.wishes.keySet()) {
            last = id;
        }
        return last;
    }

    /** 推迟：年份滚轮选第 yearIndex 项（100 起是 一万年/一辈子/无期限）后确定 */
    static void postpone(Activity a, int yearIndex) {
        more(a, R.id.tv_postpone);
        ((WheelView) pop(R.id.wheel_year)).setCurrentItem(yearIndex);
        Calendar c = Calendar.getInstance();
        ((WheelView) pop(R.id.wheel_month)).setCurrentItem(c.get(Calendar.MONTH));
        ((WheelView) pop(R.id.wheel_day)).setCurrentItem(c.get(Calendar.DAY_OF_MONTH) - 1);
        click(pop(R.id.pw_time_submit));
    }
}
