/*
 * Robolectric tests that drive the message tab through whole user flows: the conversation list,
 * chatting, the notices page and the strangers page. Each test first seeds server data through
 * post, follow and Fans. It delivers incoming chat messages with receive, then starts the app as
 * one user with launchAs. It moves between screens with open and back, which pass intents, results
 * and lifecycle calls between ActivityControllers. setUp clears state held in statics that tests
 * in the same JVM would otherwise share. Assertions compare the visible, trimmed texts of each
 * list row, which rows and texts collect.
 */
package com.lormetra;

import static com.lormetra.AppHost.follow;
import static com.lormetra.AppHost.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.chat.EMChatManager;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.lormetra.Constant.NotifyCenter;
import com.lormetra.adapter.EaseUI.ChatActivity;
import com.lormetra.config.WishsConfig;
import com.lormetra.controller.LauncherActivity;
import com.lormetra.controller.MainActivity;
import com.lormetra.controller.find.ReportActivity;
import com.lormetra.controller.message.AddressBooksActivity;
import com.lormetra.controller.message.MessageFragment;
import com.lormetra.controller.message.NoticeActivity;
import com.lormetra.controller.message.StrongerMessageActivity;
import com.lormetra.controller.wish.OtherWishActivity;
import com.lormetra.controller.wish.WishDetailActivity;
import com.lormetra.controller.wish.WishLineDetailActivity;
import com.lormetra.db.DBHelper;
import com.lormetra.db.dao.TChatPersonDao;
import com.lormetra.h5.NoticeWebViewActivity;
import com.lormetra.http.HuanXinHttpRequest;
import com.lormetra.utils.VersionUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import stubserver.Fans;
import stubserver.Server;
import stubserver.Users;

/** 消息页的会话、聊天、通知、陌生人（工作 24–27） */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {
    /**
     * Recreated in setUp; only me and friend follow each other, so stranger counts as a stranger
     * even after a test makes it follow me.
     */
    private Users.User me, friend, stranger;
    /**
     * Controller of the MainActivity opened by the latest launchAs; badge and later open/back
     * calls work on it, and each launchAs replaces it.
     */
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() throws Exception {
        AppHost.reset();
        // 聊天替身与本地数据库在同一 JVM 的测试间共用，先清空
        clearStatic("com.hyphenate.chat.EMChatManager", "stores");
        // Blacklists are cleared too, so a block left by an earlier test cannot turn friend into a
        // stranger here.
        clearStatic("com.hyphenate.chat.EMContactManager", "blackLists");
        // 前面测试的主界面留下的消息监听
        Field listeners = EMChatManager.class.getDeclaredField("listeners");
        listeners.setAccessible(true);
        ((List<?>) listeners.get(EMClient.getInstance().chatManager())).clear();
        // A null where-clause deletes every row, so each test starts with an empty local
        // chat-person table; the blocking test depends on this to force fetches from the server.
        DBHelper.getInstance().getWritableDatabase().delete(TChatPersonDao.tableName, null, null);
        // Static unread total and stranger-page reference are reset so counts and references from
        // a previous test cannot leak into badge assertions.
        MainActivity.allCount = 0;
        StrongerMessageActivity.strongerMessageActivity = null;
        // Nicknames passed here are the names that the list rows show and the assertions expect.
        me = Users.create("13800000001", "我");
        friend = Users.create("13800000002", "好友");
        stranger = Users.create("13800000003", "路人");
        // The follow has to go both ways; a one-way follow, like stranger's in some tests, still
        // leaves that user among strangers.
        follow(me, friend);
        follow(friend, me);
    }

    /**
     * Looks up the class by name and the static field by reflection; get(null) works only because
     * the field is static, and the cast requires a Map. A missing class or field makes setUp
     * throw.
     */
    private static void clearStatic(String type, String name) throws Exception {
        Field f = Class.forName(type).getDeclaredField(name);
        f.setAccessible(true);
        ((Map<?, ?>) f.get(null)).clear();
    }

    /** from 的设备发给 me 的一条消息 */
    private void receive(Users.User from, String text) {
        // The message is addressed to me, and setFrom then replaces the sender, so after sending
        // through the current client it shows up in me's conversation with from.
        EMMessage m = EMMessage.createTxtSendMessage(text, me.YNO);
        m.setFrom(from.YNO);
        EMClient.getInstance().chatManager().sendMessage(m);
        AppHost.sleep(3);
    }

    /** owner 设备上与 peer 的会话 */
    private static EMConversation conversationOf(Users.User owner, Users.User peer) {
        // Reads owner's side by logging in as owner, fetching the conversation and logging back in
        // as the user who was current before; passing false means no conversation is created, as
        // the assertNull checks elsewhere rely on. If getConversation throws, the old login is not
        // restored.
        String current = EMClient.getInstance().getCurrentUser();
        HuanXinHttpRequest.loginHuanXinServer(owner.YNO, "");
        EMConversation c = EMClient.getInstance().chatManager().getConversation(peer.YNO, false);
        HuanXinHttpRequest.loginHuanXinServer(current, "");
        return c;
    }

    private static String text(EMMessage m) {
        // Valid only for text messages; any other body type fails the cast.
        return ((EMTextMessageBody) m.getBody()).getMessage();
    }

    /** 以 u 登录过（本地有用户、聊天已自动登录），从启动页进主界面的消息页 */
    private MessageFragment launchAs(Users.User u) {
        // Stores u as already logged in, then writes the running app's version as the stored
        // versionName, so the launcher sees the two as equal.
        AppHost.storeUser(u, true);
        WishsConfig.putString("versionName", VersionUtils.getCurrentVersionName(RuntimeEnvironment.getApplication()));
        LauncherActivity launcher = AppHost.launch();
        // Lets the launcher's display time run out so it starts the main screen; open then picks
        // up that intent, with no controller to pause since the launcher is not tracked.
        AppHost.settle(LauncherActivity.LAUNCHER_DISPLAY_MILLIS);
        main = open(launcher, null);
        main.get().findViewById(R.id.tab_message).performClick();
        settle();
        // Read from the static field after settling; it is null if the tab click did not create
        // the fragment.
        return MessageFragment.messageFragment;
    }

    private static void settle() {
        // Three rounds of 20 instead of one, so callbacks that queue further work during a round
        // get another round to run before assertions.
        for (int i = 0; i < 3; i++) AppHost.settle(20);
    }

    /** 打开 from 要求的界面（from 进入后台）；返回它的控制器 */
    @SuppressWarnings("unchecked")
    private static <T extends Activity> ActivityController<T> open(Activity from, ActivityController<?> fromCtl) {
        // The intent is only peeked, not consumed; a missing start fails with the class name of
        // the activity that should have started it.
        Intent next = shadowOf(from).peekNextStartedActivity();
        assertTrue("nothing started by " + from.getClass().getSimpleName(), next != null);
        // The parent is paused here so that back later takes it through resume, as a real return
        // to the foreground would.
        if (fromCtl != null) fromCtl.pause();
        // 系统经 Binder 传递 Intent：新界面拿到的附带对象是副本
        Parcel parcel = Parcel.obtain();
        // The data position must be reset to 0 before reading back, and the parcel is recycled
        // once the copy exists.
        next.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        next = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        try {
            // setup drives the new activity through create, start and resume; a class name that
            // cannot be loaded becomes an AssertionError so the test fails instead of declaring a
            // checked exception.
            ActivityController<T> c = Robolectric.buildActivity((Class<T>) Class.forName(next.getComponent().getClassName()), next).setup();
            settle();
            return c;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** 关掉 child，把它的结果交回 parent，parent 回到前台 */
    private static void back(ActivityController<?> child, ActivityController<?> parent) {
        // Finishing first lets the child's result code and intent be read. A result is handed back
        // only if the parent started the child for a result. The result is delivered before the
        // parent resumes, matching the order a real return uses.
        child.get().finish();
        ShadowActivity.IntentForResult request = shadowOf(parent.get()).getNextStartedActivityForResult();
        if (request != null) {
            shadowOf(parent.get()).receiveResult(request.intent, shadowOf(child.get()).getResultCode(), shadowOf(child.get()).getResultIntent());
        }
        child.pause().stop().destroy();
        parent.resume();
        settle();
    }

    /**
     * Returns the texts in depth-first view order; for a conversation row, for example, ["1",
     * "刚刚", "好友", "你好"], where the first entry is absent when the unread count is hidden.
     */
    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // Views that are not VISIBLE are skipped together with their whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        // The swipe delete button's label is left out so it does not show up in every row's texts.
        if (view instanceof TextView && view.getId() != R.id.delete) {
            String t = ((TextView) view).getText().toString().trim();
            if (t.length() > 0) out.add(t);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }

    /** 列表第 i 行（不含头部）的视图，由列表的适配器生成 */
    private static View row(ListView list, int i) {
        // Each call builds a new view with no recycled view, so it reflects the adapter's current
        // data; index 0 is the first item after any header views.
        return list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list);
    }

    private static List<List<String>> rows(ListView list) {
        List<List<String>> out = new ArrayList<>();
        // The adapter count includes headers and footers, so both are subtracted; for example, 4
        // with one header and no footer gives 3 rows.
        for (int i = 0; i < list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount(); i++) {
            out.add(texts(row(list, i)));
        }
        return out;
    }

    private static void clickRow(ListView list, int i) {
        // performItemClick takes the position including headers, so the row index is shifted and
        // the id is looked up at that shifted position.
        int p = i + list.getHeaderViewsCount();
        list.performItemClick(row(list, i), p, list.getItemIdAtPosition(p));
        settle();
    }

    private static String badge(MainActivity main) {
        TextView tv = (TextView) main.findViewById(R.id.tv_unread);
        // An empty string means the unread badge is hidden; otherwise it is the badge's text, such
        // as "4".
        return tv.getVisibility() == View.VISIBLE ? tv.getText().toString() : "";
    }

    private static void sendText(ChatActivity chat, String text) {
        ((EditText) chat.findViewById(R.id.et_content)).setText(text);
        // The field is filled first; one test sends only spaces and expects no new row.
        chat.findViewById(R.id.btn_send).performClick();
        settle();
    }

    private static List<List<String>> chatRows(ChatActivity chat) {
        return rows((ListView) chat.findViewById(R.id.lv_chat));
    }

    /** 聊天页右上角“更多”里的一项 */
    private static void more(ChatActivity chat, int id) {
        // The right navigation image opens the "more" popup, and the item with the given id is
        // clicked inside that popup.
        chat.findViewById(R.id.nav_right_img_first).performClick();
        AppHost.popup().findViewById(id).performClick();
        settle();
    }

    // ---------------------------------------------------------------- 24 会话列表

    @Test
    public void conversationsNewestFirstWithNoticesStrangersAndBadge() throws Exception {
        // Stranger's one-way follow produces the follow notice "路人 关注了你" without making stranger a
        // friend.
        post("/fans/userFocus", "focusOperationUserId", stranger.userId, "focusUserId", me.userId);
        receive(friend, "你好");
        receive(stranger, "在吗");
        Users.User other = Users.create("13800000004", "过客");
        receive(other, "打扰了");
        MessageFragment fragment = launchAs(me);

        // 新的在前；两个陌生人（过客没关系，路人只是关注了我）归在一行，未读相加；通知在最后
        List<List<String>> rows = rows(fragment.message_list);
        // The stranger row sums unread 路人 1 + 过客 1 = 2 and shows the newest text; the badge is 2 +
        // friend 1 + notices 1 = 4.
        assertEquals(Arrays.asList("2", "刚刚", "陌生人", "打扰了"), rows.get(0));
        assertEquals(Arrays.asList("1", "刚刚", "好友", "你好"), rows.get(1));
        assertEquals(Arrays.asList("1", "刚刚", "通知消息", "路人 关注了你"), rows.get(2));
        assertEquals(3, rows.size());
        assertEquals("4", badge(main.get()));

        // A second friend message moves the friend row to the top with 2 unread, so the badge
        // becomes 5.
        receive(friend, "还在吗");
        settle();
        assertEquals(Arrays.asList("2", "刚刚", "好友", "还在吗"), rows(fragment.message_list).get(0));
        assertEquals("5", badge(main.get()));
        // 没见过的人发来第一条：查过服务器后归入陌生人
        Users.User newcomer = Users.create("13800000005", "新人");
        receive(newcomer, "初次见面");
        settle();
        assertEquals(Arrays.asList("3", "刚刚", "陌生人", "初次见面"), rows(fragment.message_list).get(0));
        assertEquals("6", badge(main.get()));
    }

    @Test
    public void swipeDeletesAChatTheStrangersAndTheNotices() throws Exception {
        post("/fans/userFocus", "focusOperationUserId", stranger.userId, "focusUserId", me.userId);
        receive(friend, "你好");
        receive(stranger, "在吗");
        MessageFragment fragment = launchAs(me);
        ListView list = fragment.message_list;

        // Row 1 is the friend because the stranger's later message put the stranger row first;
        // removing its 1 unread brings the badge from 3 to 2.
        row(list, 1).findViewById(R.id.delete).performClick();
        settle();
        assertNull(EMClient.getInstance().chatManager().getConversation(friend.YNO, false));
        assertEquals("2", badge(main.get()));
        row(list, 0).findViewById(R.id.delete).performClick();
        settle();
        assertNull(EMClient.getInstance().chatManager().getConversation(stranger.YNO, false));
        // After the stranger row goes, the notice row is at index 0, and deleting it empties the
        // server's notice list.
        row(list, 0).findViewById(R.id.delete).performClick();
        settle();
        assertTrue(Fans.notices.isEmpty());

        assertEquals(0, rows(list).size());
        assertEquals("", badge(main.get()));
        // With every row gone, the empty-state view rl_null is shown.
        assertEquals(View.VISIBLE, fragment.getView().findViewById(R.id.rl_null).getVisibility());
    }

    @Test
    public void blockingAFriendMovesTheConversationAmongStrangers() {
        // Blocking from the chat page moves friend's conversation under the 陌生人 row; the chat was
        // read, so no unread count appears.
        receive(friend, "你好");
        MessageFragment fragment = launchAs(me);
        clickRow(fragment.message_list, 0);
        ActivityController<ChatActivity> chat = open(main.get(), main);
        more(chat.get(), R.id.tv_block);
        back(chat, main);

        List<List<String>> rows = rows(fragment.message_list);
        assertEquals(Arrays.asList("刚刚", "陌生人", "你好"), rows.get(0));
        assertEquals(2, rows.size());
        clickRow(fragment.message_list, 0);
        ActivityController<StrongerMessageActivity> strangers = open(main.get(), main);
        // The strangers page lists friend by name with the message already read.
        assertEquals(Arrays.asList(Arrays.asList("刚刚", "好友", "你好")), rows((ListView) strangers.get().findViewById(R.id.message_list)));

        // 换了台手机（本地表是空的）：从服务器取到的被拉黑的好友同样归入陌生人
        DBHelper.getInstance().getWritableDatabase().delete(TChatPersonDao.tableName, null, null);
        fragment = launchAs(me);
        assertEquals(Arrays.asList("刚刚", "陌生人", "你好"), rows(fragment.message_list).get(0));
        assertEquals(2, rows(fragment.message_list).size());
        clickRow(fragment.message_list, 0);
        strangers = open(main.get(), main);
        // 陌生人页重新加载（会话有变化的标记）时本地表又是空的：同样从服务器取到并列出
        SQLiteDatabase db = DBHelper.getInstance().getWritableDatabase();
        // Waits until the server fetch has filled the local table again, so the delete that
        // follows really empties a filled table before the page reloads.
        AppHost.waitFor(() -> DatabaseUtils.queryNumEntries(db, TChatPersonDao.tableName) > 0);
        db.delete(TChatPersonDao.tableName, null, null);
        // The flag is set after the delete and before pause/resume, so the reload on resume meets
        // an empty table.
        NotifyCenter.isHandlerBlack = true;
        strangers.pause().resume();
        settle();
        assertEquals(Arrays.asList(Arrays.asList("刚刚", "好友", "你好")), rows((ListView) strangers.get().findViewById(R.id.message_list)));
    }

    // ---------------------------------------------------------------- 25 聊天

    @Test
    public void chatFromAConversationSendsReceivesAndCarriesBackTheLastMessage() {
        receive(friend, "你好");
        MessageFragment fragment = launchAs(me);
        clickRow(fragment.message_list, 0);
        ActivityController<ChatActivity> chat = open(main.get(), main);
        // The chat page title is the peer's nickname.
        assertEquals("好友", ((TextView) chat.get().findViewById(R.id.nav_title)).getText().toString());
        assertEquals(Arrays.asList(Arrays.asList("刚刚", "你好")), chatRows(chat.get()));

        // A blank message adds no row; the count stays at 1.
        sendText(chat.get(), "  ");
        assertEquals(1, chatRows(chat.get()).size());
        sendText(chat.get(), "我在");
        // Own messages show only their text in these assertions; the friend's side gets the
        // message as unread.
        assertEquals(Arrays.asList("我在"), chatRows(chat.get()).get(1));
        EMMessage got = conversationOf(friend, me).getLastMessage();
        assertEquals("我在", text(got));
        assertTrue(got.isUnread());

        // A message that arrives while the chat is open is shown at once and counted as read,
        // leaving 0 unread.
        receive(friend, "好的");
        settle();
        assertEquals(Arrays.asList("好的"), chatRows(chat.get()).get(2));
        assertEquals(0, EMClient.getInstance().chatManager().getConversation(friend.YNO, false).getUnreadMsgCount());

        back(chat, main);
        // Back on the list, the last message is carried over and no badge remains.
        assertEquals(Arrays.asList("刚刚", "好友", "好的"), rows(fragment.message_list).get(0));
        assertEquals("", badge(main.get()));
        // 再打开只看不发，其间另一位好友来信，会话列表重排：回去后最后一条仍记在这位好友的行上
        clickRow(fragment.message_list, 0);
        chat = open(main.get(), main);
        Users.User second = Users.create("13800000006", "好友二");
        follow(me, second);
        follow(second, me);
        receive(second, "忙吗");
        settle();
        back(chat, main);
        assertEquals(Arrays.asList("1", "刚刚", "好友二", "忙吗"), rows(fragment.message_list).get(0));
        assertEquals(Arrays.asList("刚刚", "好友", "好的"), rows(fragment.message_list).get(1));
    }

    @Test
    public void copyAndDeleteAMessage() {
        receive(friend, "你好");
        receive(friend, "删掉我");
        MessageFragment fragment = launchAs(me);
        clickRow(fragment.message_list, 0);
        ActivityController<ChatActivity> chat = open(main.get(), main);
        ListView lv = (ListView) chat.get().findViewById(R.id.lv_chat);

        // The long-click listener is called directly on row 0, and the copy item in the dialog
        // puts that message's text on the clipboard.
        lv.getOnItemLongClickListener().onItemLongClick(lv, row(lv, 0), 0, 0);
        AppHost.dialog(R.id.tv_copy).performClick();
        ClipboardManager cm = (ClipboardManager) chat.get().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("你好", cm.getPrimaryClip().getItemAt(0).getText().toString());

        // Deleting the second message removes it from the chat list and from the conversation,
        // leaving one message in each.
        lv.getOnItemLongClickListener().onItemLongClick(lv, row(lv, 1), 1, 1);
        AppHost.dialog(R.id.tv_delete).performClick();
        assertEquals(1, chatRows(chat.get()).size());
        assertEquals(1, EMClient.getInstance().chatManager().getConversation(friend.YNO, false).getAllMsgCount());

        back(chat, main);
        // The list row falls back to the remaining message as the last one.
        assertEquals(Arrays.asList("刚刚", "好友", "你好"), rows(fragment.message_list).get(0));
    }

    @Test
    public void chatFromAUserPageBlocksAndUnblocksAndThePageLearnsIt() {
        receive(friend, "你好");
        MessageFragment fragment = launchAs(me);
        // Tapping the avatar in a row opens that user's page, which labels a mutual follow as
        // 相互关注.
        row(fragment.message_list, 0).findViewById(R.id.avatar).performClick();
        ActivityController<OtherWishActivity> page = open(main.get(), main);
        TextView focus = (TextView) page.get().findViewById(R.id.tv_add_focus);
        assertEquals("相互关注", focus.getText().toString());

        page.get().findViewById(R.id.tv_send_msg).performClick();
        ActivityController<ChatActivity> chat = open(page.get(), page);
        // Blocking gives a toast and adds friend to me's blacklist on the server.
        more(chat.get(), R.id.tv_block);
        assertEquals("已加入黑名单", ShadowToast.getTextOfLatestToast());
        assertTrue(Fans.blacklists.get(me.userId).contains(friend.userId));
        // 拉黑后消息发不出去
        sendText(chat.get(), "还在吗");
        // The send attempt still adds a row, marked with "!", while friend's side keeps 你好 as its
        // last message.
        assertEquals(Arrays.asList("还在吗", "!"), chatRows(chat.get()).get(1));
        assertEquals("你好", text(conversationOf(friend, me).getLastMessage()));
        back(chat, page);
        // The user page learns of the block when the chat closes, and its follow label changes to
        // +关注.
        assertEquals("+关注", focus.getText().toString());

        page.get().findViewById(R.id.tv_send_msg).performClick();
        chat = open(page.get(), page);
        chat.get().findViewById(R.id.nav_right_img_first).performClick();
        TextView block = (TextView) AppHost.popup().findViewById(R.id.tv_block);
        // Once blocked, the same popup item reads 移出黑名单 and unblocks; after returning, the page
        // shows 已关注.
        assertEquals("移出黑名单", block.getText().toString());
        block.performClick();
        settle();
        assertFalse(Fans.blacklists.get(me.userId).contains(friend.userId));
        back(chat, page);
        assertEquals("已关注", focus.getText().toString());
    }

    @Test
    public void reportTheUserFromTheChat() {
        receive(friend, "你好");
        MessageFragment fragment = launchAs(me);
        clickRow(fragment.message_list, 0);
        ActivityController<ChatActivity> chat = open(main.get(), main);
        more(chat.get(), R.id.tv_report);
        ActivityController<ReportActivity> report = open(chat.get(), chat);

        // Picks one report reason, then submits with the right navigation text.
        report.get().findViewById(R.id.rl_porn).performClick();
        report.get().findViewById(R.id.nav_right_tv_one).performClick();
        settle();
        // The server records one report carrying the reporter, the reported user and the state
        // value of the chosen reason; the report page then finishes.
        assertEquals(1, Fans.userReports.size());
        assertEquals(me.userId, Fans.userReports.get(0).get("loginUserId"));
        assertEquals(friend.userId, Fans.userReports.get(0).get("userId"));
        assertEquals("2", Fans.userReports.get(0).get("state"));
        assertEquals("举报成功，我们会尽快处理", ShadowToast.getTextOfLatestToast());
        assertTrue(report.get().isFinishing());
    }

    @Test
    public void chatFromAFollowInTheAddressBook() {
        MessageFragment fragment = launchAs(me);
        // The fragment's right navigation text opens the address book; row 0 is friend, the only
        // user me follows.
        fragment.getView().findViewById(R.id.nav_right_tv_one).performClick();
        ActivityController<AddressBooksActivity> book = open(main.get(), main);
        ListView contacts = (ListView) book.get().findViewById(R.id.lv_contact);
        clickRow(contacts, 0);
        ActivityController<ChatActivity> chat = open(book.get(), book);
        assertEquals("好友", ((TextView) chat.get().findViewById(R.id.nav_title)).getText().toString());
        sendText(chat.get(), "hi");
        assertEquals("hi", text(conversationOf(friend, me).getLastMessage()));

        // Both pages are closed in order, chat first, so each parent resumes in turn and the list
        // shows the sent hi.
        back(chat, book);
        back(book, main);
        assertEquals(Arrays.asList("刚刚", "好友", "hi"), rows(fragment.message_list).get(0));
    }

    // ---------------------------------------------------------------- 26 通知

    @Test
    public void noticesOfFollowCommentAndPraiseOpenTheirTargets() throws Exception {
        // The second wish has pwishId set to the first, and the praise targets it; the praise
        // notice then opens the line detail page with that id.
        String wish = post("/wish/creatWish", "creatUserId", me.userId, "textContent", "去看海").getString("wishId");
        String line = post("/wish/creatWish", "creatUserId", me.userId, "textContent", "买好了票", "pwishId", wish).getString("wishId");
        post("/fans/userFocus", "focusOperationUserId", stranger.userId, "focusUserId", me.userId);
        post("/wish/makeComment", "loginUserId", friend.userId, "wishId", wish, "commentContent", "加油");
        post("/wish/makePraise", "loginUserId", friend.userId, "wishId", line);
        Fans.systemNotice(me.userId, "新版本上线", Server.BASE + "/share/app");
        MessageFragment fragment = launchAs(me);
        // Four notices (system, praise, comment, follow) add up to 4 unread, and the row shows the
        // newest, the system notice.
        assertEquals(Arrays.asList("4", "刚刚", "通知消息", "新版本上线"), rows(fragment.message_list).get(0));
        assertEquals("4", badge(main.get()));

        clickRow(fragment.message_list, 0);
        ActivityController<NoticeActivity> notices = open(main.get(), main);
        ListView list = (ListView) notices.get().findViewById(R.id.lv_notice);
        // Notices are listed newest first, each row giving type, time and text.
        assertEquals(Arrays.asList(Arrays.asList("系统通知", "刚刚", "新版本上线"), Arrays.asList("赞", "刚刚", "好友 赞了你的心路历程"),
                Arrays.asList("评论", "刚刚", "好友 评论了你的愿望：加油"), Arrays.asList("关注", "刚刚", "路人 关注了你")), rows(list));

        row(list, 0).performClick();
        // getNextStartedActivity consumes each intent, so every click's target is checked on its
        // own; the system notice opens the web page with its url.
        Intent web = shadowOf(notices.get()).getNextStartedActivity();
        assertEquals(NoticeWebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(Server.BASE + "/share/app", web.getStringExtra("url"));
        row(list, 1).performClick();
        Intent lineDetail = shadowOf(notices.get()).getNextStartedActivity();
        assertEquals(WishLineDetailActivity.class.getName(), lineDetail.getComponent().getClassName());
        assertEquals(line, lineDetail.getStringExtra("wishId"));
        row(list, 2).performClick();
        Intent detail = shadowOf(notices.get()).getNextStartedActivity();
        assertEquals(WishDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(wish, detail.getStringExtra("wishId"));
        row(list, 3).performClick();
        // The follow notice opens the follower's user page, which is actually started and shows
        // 路人.
        ActivityController<OtherWishActivity> page = open(notices.get(), notices);
        assertTrue(AppHost.visibleTexts(page.get()).contains("路人"));

        back(page, notices);
        back(notices, main);
        // After the notices page is viewed and closed, the badge clears.
        assertEquals("", badge(main.get()));
    }

    @Test
    public void swipeDeletesANoticeAndAGoneOneStays() {
        Fans.Notice old = Fans.systemNotice(me.userId, "旧通知", "");
        Fans.systemNotice(me.userId, "新通知", "");
        MessageFragment fragment = launchAs(me);
        clickRow(fragment.message_list, 0);
        ActivityController<NoticeActivity> notices = open(main.get(), main);
        ListView list = (ListView) notices.get().findViewById(R.id.lv_notice);

        // 已在别处删掉的通知：服务器说不存在，行还在
        Fans.notices.remove(old);
        row(list, 1).findViewById(R.id.delete).performClick();
        settle();
        assertEquals("通知不存在", ShadowToast.getTextOfLatestToast());
        assertEquals(2, rows(list).size());

        // Deleting 新通知 empties the server, but the list keeps the 旧通知 row that failed to delete.
        row(list, 0).findViewById(R.id.delete).performClick();
        settle();
        assertTrue(Fans.notices.isEmpty());
        assertEquals(Arrays.asList(Arrays.asList("系统通知", "刚刚", "旧通知")), rows(list));
        // 删了第一条，消息页的通知行随之重新取（服务器上已没有通知）
        assertFalse(rows(fragment.message_list).get(0).contains("新通知"));
    }

    @Test
    public void twoNoticesDeletedBeforeTheFirstAnswer() {
        Fans.systemNotice(me.userId, "旧通知", "");
        Fans.systemNotice(me.userId, "中间的通知", "");
        Fans.systemNotice(me.userId, "新通知", "");
        MessageFragment fragment = launchAs(me);
        clickRow(fragment.message_list, 0);
        ActivityController<NoticeActivity> notices = open(main.get(), main);
        ListView list = (ListView) notices.get().findViewById(R.id.lv_notice);

        row(list, 0).findViewById(R.id.delete).performClick();
        AppHost.letAnswersCome();
        row(list, 1).findViewById(R.id.delete).performClick();
        settle();
        assertEquals(1, Fans.notices.size());
        assertEquals(Arrays.asList(Arrays.asList("系统通知", "刚刚", "旧通知")), rows(list));
    }

    // ---------------------------------------------------------------- 27 陌生人

    @Test
    public void strangersListAndChatFromIt() {
        receive(stranger, "在吗");
        Users.User other = Users.create("13800000004", "过客");
        receive(other, "打扰了");
        receive(friend, "你好");
        MessageFragment fragment = launchAs(me);
        // Friend's message is newest, so the merged stranger row is second: 过客 1 + 路人 1 = 2
        // unread.
        assertEquals(Arrays.asList("2", "刚刚", "陌生人", "打扰了"), rows(fragment.message_list).get(1));

        clickRow(fragment.message_list, 1);
        ActivityController<StrongerMessageActivity> strangers = open(main.get(), main);
        ListView list = (ListView) strangers.get().findViewById(R.id.message_list);
        // The strangers page lists each stranger on its own row, newest first.
        assertEquals(Arrays.asList(Arrays.asList("1", "刚刚", "过客", "打扰了"), Arrays.asList("1", "刚刚", "路人", "在吗")), rows(list));
        receive(stranger, "回我一下");
        settle();
        // A new message from 路人 moves that row to the top with 2 unread.
        assertEquals(Arrays.asList("2", "刚刚", "路人", "回我一下"), rows(list).get(0));

        clickRow(list, 0);
        ActivityController<ChatActivity> chat = open(strangers.get(), strangers);
        // Opening the chat shows both of 路人's messages; replying reaches 路人's side and the row
        // loses its unread count.
        assertEquals(2, chatRows(chat.get()).size());
        sendText(chat.get(), "来了");
        assertEquals("来了", text(conversationOf(stranger, me).getLastMessage()));
        back(chat, strangers);
        assertEquals(Arrays.asList("刚刚", "路人", "来了"), rows(list).get(0));
        // 再打开只看不发，其间过客来信，列表重排：回去后最后一条仍记在路人的行上
        clickRow(list, 0);
        chat = open(strangers.get(), strangers);
        receive(other, "还在吗");
        settle();
        back(chat, strangers);
        assertEquals(Arrays.asList("2", "刚刚", "过客", "还在吗"), rows(list).get(0));
        assertEquals(Arrays.asList("刚刚", "路人", "来了"), rows(list).get(1));

        back(strangers, main);
        // Back on the message page, the stranger row shows 过客's 2 unread.
        assertEquals(Arrays.asList("2", "刚刚", "陌生人", "还在吗"), rows(fragment.message_list).get(0));
        assertEquals("3", badge(main.get())); // 过客 2 条、好友 1 条未读

        // 陌生人页开着时，已注销的账号来信：服务器查无此人，页面照常
        clickRow(fragment.message_list, 0);
        strangers = open(main.get(), main);
        Users.User gone = Users.create("13800000007", "注销");
        // Removing the user from the server's table makes the lookup for this sender find nobody.
        Users.users.remove(gone.userId);
        receive(gone, "再见");
        settle();
        // The strangers page still shows just its two rows after the message from the removed
        // account.
        assertEquals(2, rows((ListView) strangers.get().findViewById(R.id.message_list)).size());
    }
}
