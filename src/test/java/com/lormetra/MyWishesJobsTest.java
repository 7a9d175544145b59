/*
 * Exercises the "my wishes" screens through Robolectric against the stub server: the wish list in
 * WishFragment, adding a wish, deep memory, the header background and avatar, wish search with
 * history, my labels, the tag library, and then their refusal and error paths. Tests seed Users,
 * Labels and Wishes directly in the stubserver maps, log in through AppHost and open MainActivity.
 * Results are read from the views and from WishFragment.wishFragment's wishes list. Child screens
 * are reached with AppHost.follow, and their results are passed back with returnResult, receiver
 * first.
 */
package com.lormetra;

import static com.lormetra.AppHost.openMain;
import static com.lormetra.AppHost.popup;
import static com.lormetra.AppHost.pullDown;
import static com.lormetra.AppHost.returnResult;
import static com.lormetra.AppHost.waitFor;
import static com.lormetra.AppHost.wish;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.lormetra.config.WishsConfig;
import com.lormetra.controller.MainActivity;
import com.lormetra.controller.images.ExperienceWishActivity;
import com.lormetra.controller.images.ImageFileListActivity;
import com.lormetra.controller.images.ImgsActivity;
import com.lormetra.controller.images.PreviewPictureActivity;
import com.lormetra.controller.wish.AddWishActivity;
import com.lormetra.controller.wish.LabelsWishesActivity;
import com.lormetra.controller.wish.MineLabeActivity;
import com.lormetra.controller.wish.SearchWishesActivity;
import com.lormetra.controller.wish.TagLibraryActivity;
import com.lormetra.controller.wish.WishFragment;
import com.lormetra.db.DBDao;
import com.lormetra.model.TWishes;
import com.lormetra.model.TagBean;
import com.lormetra.view.CustomListView;
import com.lormetra.view.WheelTime;
import com.lormetra.view.WheelView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Labels;
import stubserver.Users;
import stubserver.Wishes;

/**
 * 我的愿望（jobs 10-16）：愿望列表、许愿、深度记忆、背景与头像、搜索、我的标签、标签库，
 * 从启动页走到各页面，对着服务器替身；后面是这些页面所依的规则与出错的路径。
 */
@RunWith(RobolectricTestRunner.class)
public class MyWishesJobsTest {

    /**
     * Clearing t_search_wishes keeps the ten-entry history check from counting other tests'
     * searches, and clearing t_image drops picture rows left by earlier publishes.
     */
    @Before
    public void setUp() {
        AppHost.reset();
        // 数据库随 DBHelper 的静态实例在同一 JVM 的各测试间留存
        DBDao.dbHelper.getWritableDatabase().delete("t_search_wishes", null, null);
        DBDao.dbHelper.getWritableDatabase().delete("t_image", null, null);
    }

    /**
     * Creates the user on the stub server and logs it in through AppHost, returning the logged-in
     * user.
     */
    private Users.User loginAs(String nick) {
        return AppHost.logInAs(Users.create("13800000001", nick), false);
    }

    /**
     * The unchecked cast lets callers assign findViewById to any View subtype; a wrong type fails
     * at the assignment with ClassCastException.
     */
    @SuppressWarnings("unchecked")
    private static <T extends View> T find(Activity a, int id) {
        return (T) a.findViewById(id);
    }

    /**
     * Reads the selected item view of the spinner, whose text carries the count, for example
     * "全部心愿3".
     */
    private static String spinnerText(Spinner s) {
        return ((TextView) s.getSelectedView()).getText().toString();
    }

    /** 列表行（含头部）的 View */
    private static View row(AbsListView list, int position) {
        // getView with a null convertView builds a detached view for any position, including rows
        // off screen; positions count header rows too.
        return list.getAdapter().getView(position, null, list);
    }

    /** 底部“查看更多” */
    private static void loadMore(ListView list) {
        ((ViewGroup) row(list, list.getAdapter().getCount() - 1)).getChildAt(0).performClick();
    }

    /**
     * Reads the fragment's data list rather than the rows, so the order checked is the order the
     * fragment holds.
     */
    private static List<String> texts(WishFragment f) {
        List<String> out = new ArrayList<>();
        for (TWishes w : f.wishes) {
            out.add(w.getTextContent());
        }
        return out;
    }

    @Test
    public void myWishList_headerFilterSortRefreshAndMore() {
        Users.User me = loginAs("小明");
        // Wishes go straight into the stub store with id, text and state; terms are set afterwards
        // on the returned objects.
        Wishes.Wish a = wish(me, "5001", "去看海", "0");
        a.term = "2030-01-01";
        wish(me, "5002", "学会游泳", "1").term = "一辈子";
        wish(me, "5003", "读完一百本书", "0").term = "2028-05-01";
        MainActivity main = openMain();
        WishFragment f = WishFragment.wishFragment;
        View root = f.getView();
        assertEquals("小明", ((TextView) root.findViewById(R.id.tv_mineName)).getText().toString());
        assertEquals("关注：0", ((TextView) root.findViewById(R.id.tv_focus)).getText().toString());
        Spinner state = (Spinner) root.findViewById(R.id.spinner_wish_type);
        Spinner sort = (Spinner) root.findViewById(R.id.spinner_time_type);
        // The spinner label carries the total: three wishes.
        assertEquals("全部心愿3", spinnerText(state));
        // The default order puts the wish added last first.
        assertEquals(Arrays.asList("读完一百本书", "学会游泳", "去看海"), texts(f));

        state.setSelection(2); // 已实现
        AppHost.settle();
        // Index 2 keeps only state "1", here 学会游泳.
        assertEquals(Arrays.asList("学会游泳"), texts(f));
        state.setSelection(0);
        AppHost.settle();
        sort.setSelection(1); // 按期限
        AppHost.settle();
        // Sorting by term gives 2028-05-01, then 2030-01-01, then "一辈子" after the dated terms.
        assertEquals(Arrays.asList("读完一百本书", "去看海", "学会游泳"), texts(f));

        sort.setSelection(0);
        AppHost.settle();
        // Ten more wishes make 13: the pull-down reloads page one with the ten newest, loadMore
        // adds the last 3, and a further loadMore reports that there are no more.
        for (int i = 0; i < 10; i++) {
            wish(me, "60" + i, "新愿望" + i, "0");
        }
        pullDown(f.wish_list);
        AppHost.settle();
        assertEquals(10, f.wishes.size());
        assertEquals("新愿望9", f.wishes.get(0).getTextContent());
        loadMore(f.wish_list);
        AppHost.settle();
        assertEquals(13, f.wishes.size());
        loadMore(f.wish_list);
        AppHost.settle();
        assertEquals("没有更多了", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void guestSeesExperiencePage() {
        // Without a login, the guest panel replaces the wish list, and its about link leads to the
        // experience page, which closes from its own button.
        MainActivity main = openMain();
        View root = WishFragment.wishFragment.getView();
        assertEquals(View.VISIBLE, root.findViewById(R.id.rl_guest).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.wish_list).getVisibility());
        root.findViewById(R.id.tv_show_about).performClick();
        ExperienceWishActivity exp = AppHost.follow(main);
        exp.findViewById(R.id.show_click).performClick();
        assertTrue(exp.isFinishing());
    }

    /**
     * Writes a 32x32 JPEG at file, creating its folder first, and returns the absolute path; any
     * IO error fails the test as an AssertionError.
     */
    private static String picture(File file) {
        try {
            file.getParentFile().mkdirs();
            Bitmap b = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
            FileOutputStream out = new FileOutputStream(file);
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
            return file.getAbsolutePath();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** 相册里放 n 张图 */
    private static void galleryHas(int n) {
        // Images go in the public Pictures folder, and AppHost.Media.paths is cleared first so an
        // earlier call's paths do not add up.
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        AppHost.Media.paths.clear();
        for (int i = 0; i < n; i++) {
            AppHost.Media.paths.add(picture(new File(dir, "p" + i + ".jpg")));
        }
        // Registering AppHost.Media under MediaStore.AUTHORITY makes it answer the app's
        // MediaStore queries with these files.
        Robolectric.setupContentProvider(AppHost.Media.class, MediaStore.AUTHORITY);
    }

    /** 期限滚轮选第 yearIndex 年（0 为今年）后确定 */
    private static String pickDeadline(Activity add, int yearIndex) {
        // Turns only the year wheel before submitting, then returns what the add page shows. Tests
        // map indexes so: END_YEAR - thisYear gives "一万年", one more "一辈子", two more "无期限", and 1
        // gives next year's date.
        add.findViewById(R.id.wish_deadline).performClick();
        View v = popup();
        ((WheelView) v.findViewById(R.id.wheel_year)).setCurrentItem(yearIndex);
        v.findViewById(R.id.pw_time_submit).performClick();
        return ((TextView) add.findViewById(R.id.tv_wish_dead_time)).getText().toString();
    }

    /** 从相册选前 n 张 */
    private static void pickFromGallery(AddWishActivity add, int n) {
        // The last grid cell is the "add" cell; choosing the gallery leads to the album list, then
        // to the first album's image grid, where the first n images are tapped and confirmed.
        GridView grid = find(add, R.id.gridView_pic);
        row(grid, grid.getAdapter().getCount() - 1).findViewById(R.id.iv_pic).performClick();
        popup().findViewById(R.id.tv_select_photo).performClick();
        ImageFileListActivity albums = AppHost.follow(add);
        ListView lv = find(albums, R.id.lv_albums);
        lv.performItemClick(row(lv, 0), 0, 0);
        ImgsActivity imgs = AppHost.follow(albums);
        GridView g = find(imgs, R.id.gridView1);
        for (int i = 0; i < n; i++) {
            row(g, i).performClick();
        }
        imgs.findViewById(R.id.tvSure).performClick();
        // Results travel back one level at a time, images to albums first and albums to the add
        // page second, because the add page gets them through the album screen.
        returnResult(albums, imgs);
        returnResult(add, albums);
    }

    private static void takePhoto(AddWishActivity add) {
        // The camera never runs: the test writes a JPEG at the add page's mCaptureUri and returns
        // RESULT_OK with no data, so the page has to take the photo from that Uri.
        GridView grid = find(add, R.id.gridView_pic);
        row(grid, grid.getAdapter().getCount() - 1).findViewById(R.id.iv_pic).performClick();
        popup().findViewById(R.id.tv_take_photo).performClick();
        Intent camera = shadowOf(add).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        picture(new File(add.mCaptureUri.getPath()));
        shadowOf(add).receiveResult(camera, Activity.RESULT_OK, null);
    }

    @Test
    public void addWish_labelDeadlinePrivatePicturesPublishAndUpload() {
        Users.User me = loginAs("小明");
        // One label in the store, so it is row 0 of the tag library.
        Labels.Label travel = new Labels.Label();
        travel.labelId = "7001";
        travel.labelName = "旅行";
        Labels.labels.put(travel.labelId, travel);
        // Two gallery images for pickFromGallery below.
        galleryHas(2);
        MainActivity main = openMain();
        WishFragment.wishFragment.getView().findViewById(R.id.nav_right_img_first).performClick();
        AddWishActivity add = AppHost.follow(main);
        ((EditText) add.findViewById(R.id.et_content)).setText("去冰岛看极光");

        add.findViewById(R.id.wish_type).performClick();
        TagLibraryActivity tags = AppHost.follow(add);
        ListView lv = find(tags, R.id.lv_tag);
        lv.performItemClick(row(lv, 0), 0, 0);
        returnResult(add, tags);
        assertEquals("旅行", ((TextView) add.findViewById(R.id.wish_type).findViewById(R.id.tv_wish_type)).getText().toString());

        // Index END_YEAR + 1 - thisYear is the "一辈子" entry, and that text is also the term the
        // server stores.
        assertEquals("一辈子", pickDeadline(add, WheelTime.getEND_YEAR() + 1 - java.util.Calendar.getInstance().get(java.util.Calendar.YEAR)));
        add.findViewById(R.id.switchButton).performClick(); // 仅自己可见
        takePhoto(add);
        pickFromGallery(add, 2);
        GridView grid = find(add, R.id.gridView_pic);
        assertEquals(4, grid.getAdapter().getCount()); // 三张图和“添加”格

        // Publishing posts the wish; the pictures reach the server later, so their count is
        // awaited separately after the page finishes.
        add.findViewById(R.id.nav_right_tv_one).performClick();
        waitFor(add::isFinishing); // 图片先记入 t_image
        assertEquals("发布愿望成功", ShadowToast.getTextOfLatestToast());
        // The store was empty, so its only wish is the new one.
        Wishes.Wish w = Wishes.wishes.values().iterator().next();
        assertEquals("去冰岛看极光", w.text);
        assertEquals("7001", w.labelId);
        assertEquals("一辈子", w.term);
        // "2" is the only-me visibility set by the switch.
        assertEquals("2", w.canView);
        // Handing add's result to main makes the fragment show the new wish with its three image
        // URLs and a total of 1.
        returnResult(main, add);
        waitFor(() -> w.pictures.size() == 3);
        WishFragment f = WishFragment.wishFragment;
        waitFor(() -> f.wishes.size() == 1);
        assertEquals(3, f.wishes.get(0).getImageUrl().size());
        assertEquals("全部心愿1", spinnerText((Spinner) f.getView().findViewById(R.id.spinner_wish_type)));
    }

    private static Dialog dialog() {
        // The latest dialog shown anywhere, as tracked by ShadowDialog.
        return ShadowDialog.getLatestDialog();
    }

    private static String dialogText(int id) {
        return ((TextView) dialog().findViewById(id)).getText().toString();
    }

    /**
     * Registers a label in the stub store with the given users as participants; with no members it
     * has none.
     */
    private static Labels.Label label(String id, String name, Users.User... members) {
        Labels.Label l = new Labels.Label();
        l.labelId = id;
        l.labelName = name;
        for (Users.User u : members) {
            l.participants.add(u.userId);
        }
        Labels.labels.put(id, l);
        return l;
    }

    @Test
    public void deepMemory_longPressHidesWishAndUpdatesCounts() {
        Users.User me = loginAs("小明");
        wish(me, "5001", "去看海", "0");
        // 考上大学 has state "3" and was added last, so it is first in the list.
        Wishes.Wish old = wish(me, "5002", "考上大学", "3");
        openMain();
        WishFragment f = WishFragment.wishFragment;
        ListView list = f.wish_list;
        assertEquals("考上大学", f.wishes.get(0).getTextContent());
        // Calls the long-click listener directly at position 2, the first wish after the two
        // header positions; row(list, 2) supplies a view for it.
        list.getOnItemLongClickListener().onItemLongClick(list, row(list, 2), 2, 2);
        assertEquals("确定要将这个心愿放入深度记忆吗？", dialogText(R.id.tv_content));
        dialog().findViewById(R.id.btn_sure).performClick();
        AppHost.settle();
        assertTrue(old.deep);
        // Once the server accepts, a second dialog shows the closing message, the wish leaves the
        // list and the total drops to 1.
        assertEquals("微笑前行,\n\n愿你到不到的都能释怀", dialogText(R.id.tv_content));
        assertEquals(Arrays.asList("去看海"), texts(f));
        assertEquals("全部心愿1", spinnerText((Spinner) f.getView().findViewById(R.id.spinner_wish_type)));
    }

    @Test
    public void headerBackgroundFromCameraOrGallery_andAvatarViewerSaves() {
        Users.User me = loginAs("小明");
        galleryHas(1);
        MainActivity main = openMain();
        View header = WishFragment.wishFragment.getView();
        // A long press on the background opens the picture popup; after "take photo" the test
        // waits for the stub server's background field, then for the user stored in WishsConfig to
        // match it.
        header.findViewById(R.id.view_wish_bg).performLongClick();
        popup().findViewById(R.id.tv_take_photo).performClick();
        waitFor(() -> !me.backgroundAvatar.isEmpty());
        String first = me.backgroundAvatar;
        waitFor(() -> first.equals(WishsConfig.getUser().getBackgroundAvatar()));
        header.findViewById(R.id.view_wish_bg).performLongClick();
        // Picking from the one-image gallery must replace the background with a different value.
        popup().findViewById(R.id.tv_select_photo).performClick();
        waitFor(() -> !first.equals(me.backgroundAvatar));

        header.findViewById(R.id.mine_head).performClick();
        PreviewPictureActivity viewer = AppHost.follow(main);
        ViewPager pager = find(viewer, R.id.viewpager);
        // The avatar viewer holds a single picture.
        assertEquals(1, pager.getAdapter().getCount());
        File saved = viewer.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        int before = saved.list().length; // 相机拍的背景图也在这里
        long t = SystemClock.uptimeMillis(); // 长按：PhotoView 由手势识别长按
        pager.getChildAt(0).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
        // Only ACTION_DOWN is sent; letting 1000 ms pass lets the gesture detector report a long
        // press, which opens the save dialog.
        AppHost.settle(1000);
        dialog().findViewById(R.id.btn_sure).performClick();
        assertEquals("图片已保存", ShadowToast.getTextOfLatestToast());
        // Saving adds exactly one file to the app's external Pictures folder.
        assertEquals(before + 1, saved.list().length);
    }

    @Test
    public void searchMyWishes_keepsTenInHistory() {
        Users.User me = loginAs("小明");
        // Two wishes, and only 去看海 contains "海".
        wish(me, "5001", "去看海", "0");
        wish(me, "5002", "学会游泳", "0");
        MainActivity main = openMain();
        WishFragment.wishFragment.getView().findViewById(R.id.nav_left_img).performClick();
        SearchWishesActivity search = AppHost.follow(main);
        EditText box = find(search, R.id.nav_et_search);
        // Eleven searches, 词0 to 词9 and then 海; the history keeps ten, so 词0 drops out.
        for (int i = 0; i < 11; i++) {
            box.setText(i == 10 ? "海" : "词" + i);
            search.findViewById(R.id.nav_right_tv_one).performClick();
            AppHost.settle();
        }
        ListView results = find(search, R.id.lv_wishes);
        // The last search, "海", leaves one result.
        assertEquals(1, results.getAdapter().getCount());
        assertEquals("去看海", ((TextView) row(results, 0).findViewById(R.id.tv_content)).getText().toString());

        search.finish();
        WishFragment.wishFragment.getView().findViewById(R.id.nav_left_img).performClick();
        SearchWishesActivity again = AppHost.follow(main);
        ListView history = find(again, R.id.lv_history);
        // History is newest first: "海" at 0 and "词1" at 9.
        waitFor(() -> history.getAdapter().getCount() == 10);
        assertEquals("海", ((TextView) row(history, 0).findViewById(R.id.core_tv_history_content)).getText().toString());
        assertEquals("词1", ((TextView) row(history, 9).findViewById(R.id.core_tv_history_content)).getText().toString());
        // Tapping a history entry fills the search box with it.
        history.performItemClick(row(history, 0), 0, 0);
        assertEquals("海", ((EditText) find(again, R.id.nav_et_search)).getText().toString());
    }

    @Test
    public void myLabels_joinOneAndBrowseItsWishes() {
        Users.User me = loginAs("小明");
        Users.User other = Users.create("13800000002", "小红");
        // me takes part in 旅行, while 读书 belongs to other yet one of me's wishes carries it; the
        // page lists two labels.
        label("7001", "旅行", me);
        label("7002", "读书", other);
        wish(me, "5001", "去看海", "0").labelId = "7001";
        wish(me, "5002", "去西藏", "1").labelId = "7001";
        wish(me, "5003", "读完红楼梦", "0").labelId = "7002";
        MainActivity main = openMain();
        WishFragment.wishFragment.getView().findViewById(R.id.tv_wishlabe).performClick();
        MineLabeActivity mine = AppHost.follow(main);
        ListView list = find(mine, R.id.mine_labe_list);
        assertEquals(2, list.getAdapter().getCount() - 1); // 头部“添加”行之后
        // A third label, added after the page loaded, for the tag library to list.
        label("7003", "摄影", other);
        row(list, 0).findViewById(R.id.rl_add_mine_label).performClick();
        TagLibraryActivity tags = AppHost.follow(mine);
        ListView lv = find(tags, R.id.lv_tag);
        int photo = 0;
        // Finds 摄影's position by scanning the adapter, since the test does not fix its place in
        // the tag list.
        while (!"摄影".equals(((TagBean) lv.getAdapter().getItem(photo)).getLabelName())) {
            photo++;
        }
        lv.performItemClick(row(lv, photo), photo, photo);
        // After the tag result, me is a participant on the server and the list grows to three
        // labels.
        returnResult(mine, tags);
        assertTrue(Labels.labels.get("7003").participants.contains(me.userId));
        assertEquals(3, list.getAdapter().getCount() - 1);
        list.performItemClick(row(list, 0), 0, 0); // 头部“加入新标签”下的空隙：无反应
        assertNull(shadowOf(mine).getNextStartedActivity());

        list.performItemClick(row(list, 1), 1, 1); // 旅行
        LabelsWishesActivity wishes = AppHost.follow(mine);
        CustomListView lw = wishes.list_wish;
        assertEquals(2, lw.getAdapter().getCount() - 2); // 下拉头和底部之间
        Spinner state = find(wishes, R.id.spinner_wish_type);
        assertEquals("全部心愿2", spinnerText(state));
        assertEquals(2, lw.getAdapter().getCount() - 2);
        // Only 去西藏 (state "1") is completed.
        state.setSelection(2); // 已实现
        AppHost.settle();
        assertEquals(1, lw.getAdapter().getCount() - 2);
        state.setSelection(0);
        AppHost.settle();

        // Child 1 is the first wish under the pull header; newest first, that is 5002, which
        // receives the praise and the comment.
        lw.getChildAt(1).findViewById(R.id.img_zan).performClick();
        AppHost.settle();
        assertEquals(1, Wishes.wishes.get("5002").praises.size());
        assertEquals("1", ((TextView) lw.getChildAt(1).findViewById(R.id.tv_count_zan)).getText().toString());
        lw.getChildAt(1).findViewById(R.id.img_ping).performClick();
        View box = popup();
        ((EditText) box.findViewById(R.id.et_comments)).setText("加油");
        box.findViewById(R.id.tv_send).performClick();
        AppHost.settle();
        assertEquals("加油", Wishes.wishes.get("5002").comments.get(0).content);
        assertEquals("1", ((TextView) lw.getChildAt(1).findViewById(R.id.tv_count_ping)).getText().toString());
    }

    @Test
    public void tagLibrary_searchCreateAndChangeAWishLabel() {
        Users.User me = loginAs("小明");
        // Two labels share "旅" and 读书 does not; the library first lists all three.
        label("7001", "旅行", me);
        label("7002", "旅游", me);
        label("7003", "读书");
        wish(me, "5001", "去看海", "0").labelId = "7001";
        MainActivity main = openMain();
        WishFragment.wishFragment.getView().findViewById(R.id.nav_right_img_first).performClick();
        AddWishActivity add = AppHost.follow(main);
        add.findViewById(R.id.wish_type).performClick();
        TagLibraryActivity tags = AppHost.follow(add);
        ListView lv = find(tags, R.id.lv_tag);
        assertEquals(3, lv.getAdapter().getCount());
        EditText box = find(tags, R.id.nav_et_search);
        box.setText("旅");
        tags.findViewById(R.id.nav_right_tv_one).performClick();
        AppHost.settle();
        assertEquals(2, lv.getAdapter().getCount());
        // No label is exactly "旅", so the add row offers to create it.
        assertEquals("添加#旅#", ((TextView) find(tags, R.id.tv_add_tagname)).getText().toString());
        box.setText("旅行");
        tags.findViewById(R.id.nav_right_tv_one).performClick();
        AppHost.settle();
        assertEquals(View.GONE, tags.findViewById(R.id.rl_add).getVisibility()); // 已有同名标签
        box.setText("摄影");
        tags.findViewById(R.id.nav_right_tv_one).performClick();
        AppHost.settle();
        // "摄影" matches nothing; tapping the add row creates it on the server as me's and returns
        // it to the add page.
        assertEquals(0, lv.getAdapter().getCount());
        tags.findViewById(R.id.rl_add).performClick();
        AppHost.settle();
        returnResult(add, tags);
        assertEquals("摄影", ((TextView) find(add, R.id.tv_wish_type)).getText().toString());
        Labels.Label created = null;
        for (Labels.Label l : Labels.labels.values()) {
            created = "摄影".equals(l.labelName) ? l : created;
        }
        assertEquals(me.userId, created.creatorId);
        // The new id comes back as the "LableId" extra.
        assertEquals(created.labelId, shadowOf(tags).getResultIntent().getStringExtra("LableId"));

        // 愿望详情里“更换标签”打开的标签库
        Intent change = new Intent(RuntimeEnvironment.getApplication(), TagLibraryActivity.class)
                .putExtra("type", "wishdetail").putExtra("oldLabelId", "7001").putExtra("wishId", "5001");
        // Opened as from a wish detail, with the old label and the wish id; choosing 读书 changes
        // the wish's label on the server at once and finishes with the name under "NAME".
        TagLibraryActivity lib = Robolectric.buildActivity(TagLibraryActivity.class, change).setup().get();
        AppHost.settle();
        ListView all = find(lib, R.id.lv_tag);
        int read = 0;
        while (!"读书".equals(((TagBean) all.getAdapter().getItem(read)).getLabelName())) {
            read++;
        }
        all.performItemClick(row(all, read), read, read);
        AppHost.settle();
        assertEquals("7003", Wishes.wishes.get("5001").labelId);
        assertTrue(lib.isFinishing());
        assertEquals("读书", shadowOf(lib).getResultIntent().getStringExtra("NAME"));
    }

    // ---------------------------------------------------------------- 规则与出错的路径

    @Test
    public void addWish_refusesEmptyTextOrNoDeadline_wheelEnds_andServerRefusal() {
        loginAs("小明");
        MainActivity main = openMain();
        WishFragment.wishFragment.getView().findViewById(R.id.nav_right_img_first).performClick();
        AddWishActivity add = AppHost.follow(main);
        View publish = add.findViewById(R.id.nav_right_tv_one);
        // With no text, publishing is refused first; with text but no deadline, it is refused
        // next.
        publish.performClick();
        assertEquals("请输入愿望内容", ShadowToast.getTextOfLatestToast());
        ((EditText) find(add, R.id.et_content)).setText("环游世界");
        // The counter shows the characters left: 256 - 4 for "环游世界".
        assertEquals("252/256", ((TextView) find(add, R.id.tv_input_limit)).getText().toString());
        publish.performClick();
        assertEquals("请选择愿望期限", ShadowToast.getTextOfLatestToast());

        int thisYear = java.util.Calendar.getInstance().get(java.util.Calendar.YEAR);
        // The two named terms that sit around "一辈子" on the year wheel.
        assertEquals("一万年", pickDeadline(add, WheelTime.getEND_YEAR() - thisYear));
        assertEquals("无期限", pickDeadline(add, WheelTime.getEND_YEAR() + 2 - thisYear));
        String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
        String nextYear = (thisYear + 1) + today.substring(4);
        // Index 1 is next year on today's month and day; when today is 29 February next year lacks
        // that day, so 1 March is expected.
        assertEquals(nextYear.endsWith("02-29") ? (thisYear + 1) + "-03-01" : nextYear, pickDeadline(add, 1));
        add.findViewById(R.id.wish_deadline).performClick(); // 早于今天的日期记为今天
        View v = popup();
        ((WheelView) v.findViewById(R.id.wheel_month)).setCurrentItem(0);
        ((WheelView) v.findViewById(R.id.wheel_day)).setCurrentItem(0);
        v.findViewById(R.id.pw_time_submit).performClick();
        assertEquals(today, ((TextView) find(add, R.id.tv_wish_dead_time)).getText().toString());

        // Without the user on the stub server, publishing fails with the server's message and the
        // page stays open.
        Users.User gone = Users.users.remove(WishsConfig.getUser().getUserId()); // 服务器上暂时没有这个用户
        publish.performClick();
        AppHost.settle();
        assertEquals("用户不存在", ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
        // Restoring the user lets the second publish succeed, and the stored term is today's date.
        Users.users.put(gone.userId, gone);
        publish.performClick(); // 失败后可再发
        waitFor(add::isFinishing);
        assertEquals(today, Wishes.wishes.values().iterator().next().term);
    }

    @Test
    public void addWish_takesNinePicturesAtMost() {
        loginAs("小明");
        galleryHas(10);
        MainActivity main = openMain();
        WishFragment.wishFragment.getView().findViewById(R.id.nav_right_img_first).performClick();
        AddWishActivity add = AppHost.follow(main);
        // Eight pictures are added first, one short of the nine-picture limit.
        pickFromGallery(add, 8);
        GridView grid = find(add, R.id.gridView_pic);
        row(grid, grid.getAdapter().getCount() - 1).findViewById(R.id.iv_pic).performClick();
        popup().findViewById(R.id.tv_select_photo).performClick();
        ImageFileListActivity albums = AppHost.follow(add);
        ListView lv = find(albums, R.id.lv_albums);
        lv.performItemClick(row(lv, 0), 0, 0);
        ImgsActivity imgs = AppHost.follow(albums);
        GridView g = find(imgs, R.id.gridView1);
        // The ninth pick is accepted and the tenth refused with a toast, so the button counts one
        // pick this round.
        row(g, 8).performClick();
        row(g, 9).performClick();
        assertEquals("每个愿望最多选择9张图片", ShadowToast.getTextOfLatestToast());
        assertEquals("(1)完成", ((TextView) find(imgs, R.id.tvSure)).getText().toString());
        imgs.findViewById(R.id.tvSure).performClick();
        returnResult(albums, imgs);
        returnResult(add, albums);
        // Nine pictures plus the add cell, whose image is hidden at the limit.
        assertEquals(10, grid.getAdapter().getCount());
        assertEquals(View.GONE, row(grid, 9).findViewById(R.id.iv_pic).getVisibility()); // 不再能添加
        // Deleting one picture leaves eight, and position 8 becomes a usable add cell again.
        row(grid, 0).findViewById(R.id.iv_deletePic).performClick();
        assertEquals(View.VISIBLE, row(grid, 8).findViewById(R.id.iv_pic).getVisibility());
    }

    @Test
    public void wishList_headerTapsNoBirthdayAndDistrictWithoutCity_andFailedDeepMemory() {
        Users.User me = loginAs("小明");
        // The district holds province, city and district separated by spaces, and the header shows
        // the city part.
        me.district = "西藏自治区 拉萨市 城关区";
        wish(me, "5001", "去看海", "0");
        MainActivity main = openMain();
        WishFragment f = WishFragment.wishFragment;
        assertEquals("拉萨市", ((TextView) f.getView().findViewById(R.id.tv_mineAddress)).getText().toString());
        // 没设生日：点生日一栏不变
        TextView birthday = (TextView) f.getView().findViewById(R.id.tv_mineBir);
        birthday.performClick();
        assertEquals("还没有设置生日", birthday.getText().toString());
        ListView list = f.wish_list;
        list.performItemClick(row(list, 1), 1, 1); // 头部
        assertNull(shadowOf(main).getNextStartedActivity());

        Wishes.wishes.clear(); // 已在别处删除
        // Position 2 is the first wish; the server no longer has it, so deep memory fails with the
        // server's message and the fragment keeps its one wish.
        list.getOnItemLongClickListener().onItemLongClick(list, row(list, 2), 2, 2);
        dialog().findViewById(R.id.btn_sure).performClick();
        AppHost.settle();
        assertEquals("愿望不存在或已被删除", ShadowToast.getTextOfLatestToast());
        assertEquals(1, f.wishes.size());
    }

    @Test
    public void searches_refuseEmptyText_andShowNoResult() {
        Users.User me = loginAs("小明");
        wish(me, "5001", "去看海", "0");
        MainActivity main = openMain();
        WishFragment.wishFragment.getView().findViewById(R.id.nav_left_img).performClick();
        SearchWishesActivity search = AppHost.follow(main);
        // An empty box is refused before any request; "火星" then finds nothing and shows the
        // no-result frame.
        search.findViewById(R.id.nav_right_tv_one).performClick();
        assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
        ((EditText) find(search, R.id.nav_et_search)).setText("火星");
        search.findViewById(R.id.nav_right_tv_one).performClick();
        AppHost.settle();
        assertEquals(View.VISIBLE, search.findViewById(R.id.rl_wish_null).getVisibility());

        // The tag library opened directly with type "wish".
        TagLibraryActivity tags = Robolectric.buildActivity(TagLibraryActivity.class,
                new Intent(main, TagLibraryActivity.class).putExtra("type", "wish")).setup().get();
        AppHost.settle();
        // An empty search is refused with a toast, and the add row stays hidden.
        tags.findViewById(R.id.nav_right_tv_one).performClick();
        assertEquals("请输入想要搜索的内容", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, tags.findViewById(R.id.rl_add).getVisibility());
        ((EditText) find(tags, R.id.nav_et_search)).setText("摄影");
        tags.findViewById(R.id.nav_right_tv_one).performClick();
        AppHost.settle();
        Users.users.remove(me.userId); // 服务器拒绝新建标签：不当作建成
        tags.findViewById(R.id.rl_add).performClick();
        AppHost.settle();
        assertEquals("用户不存在", ShadowToast.getTextOfLatestToast());
        assertFalse(tags.isFinishing());
    }

    @Test
    public void labelWishes_blockAfterPraiseUnderTheGiveUpFilter_comesBackAndRecounts() {
        loginAs("小明");
        Users.User other = Users.create("13800000002", "小红");
        label("7001", "旅行", other);
        // 5001 is given up (state "3") and 5002 is not; the 已放弃 filter at index 3 leaves only
        // 5001.
        wish(other, "5001", "去看海", "3").labelId = "7001";
        wish(other, "5002", "去西藏", "0").labelId = "7001";
        MainActivity main = openMain();
        LabelsWishesActivity labelWishes = openTravelLabel(main, other);
        Spinner state = find(labelWishes, R.id.spinner_wish_type);
        state.setSelection(3); // 已放弃
        AppHost.settle();
        CustomListView lw = labelWishes.list_wish;
        // Child 1 is that wish under the pull header; the detail praises it, then blocks it from
        // its menu, which finishes the detail.
        lw.performItemClick(lw.getChildAt(1), 1, 1);
        Activity detail = AppHost.follow(labelWishes);
        detail.findViewById(R.id.ll_detail_zan).performClick();
        AppHost.settle();
        detail.findViewById(R.id.nav_right_img_first).performClick();
        popup().findViewById(R.id.tv_block).performClick();
        waitFor(detail::isFinishing);
        returnResult(labelWishes, detail); // 屏蔽后返回 RESULT_OK 而无数据，数量随后重取
        // The filter chosen before opening the detail survives the blocked wish's return, and its
        // label still starts with 已放弃.
        assertEquals(3, state.getSelectedItemPosition());
        assertTrue(spinnerText(state).startsWith("已放弃"));
    }

    @Test
    public void labelWishes_detailCountsComeBackToTheirRow_andNoLabelsYet() {
        Users.User me = loginAs("小明");
        label("7001", "旅行", me);
        wish(me, "5001", "去看海", "0").labelId = "7001";
        wish(me, "5002", "去西藏", "0").labelId = "7001";
        MainActivity main = openMain();
        LabelsWishesActivity labelWishes = openTravelLabel(main, me);
        CustomListView lw = labelWishes.list_wish;
        lw.performItemClick(lw.getChildAt(2), 2, 2); // 第二个愿望：去看海
        Activity detail = AppHost.follow(labelWishes);
        detail.findViewById(R.id.ll_detail_zan).performClick();
        AppHost.settle();
        detail.findViewById(R.id.nav_left_img).performClick();
        returnResult(labelWishes, detail);
        // The praise made in the detail of 去看海 lands on its own row, child 2, and not on child 1,
        // 去西藏.
        assertEquals("0", ((TextView) lw.getChildAt(1).findViewById(R.id.tv_count_zan)).getText().toString());
        assertEquals("1", ((TextView) lw.getChildAt(2).findViewById(R.id.tv_count_zan)).getText().toString());

        Users.User other = Users.create("13800000002", "小红");
        // MineLabeActivity opened for a user with no labels (type 1) shows the empty frame with
        // the other-user text.
        MineLabeActivity mine = Robolectric.buildActivity(MineLabeActivity.class, new Intent(main, MineLabeActivity.class)
                .putExtra("loginUserid", other.userId).putExtra("type", 1)).setup().get();
        AppHost.settle();
        assertEquals(View.VISIBLE, mine.findViewById(R.id.rl_null).getVisibility());
        assertEquals(mine.getString(R.string.other_label_null),
                ((TextView) find(mine, R.id.tv_mine_label_null)).getText().toString());
    }

    /** The wishes of the label 旅行 (7001) that owner has. */
    private static LabelsWishesActivity openTravelLabel(MainActivity main, Users.User owner) {
        // Builds LabelsWishesActivity directly with type 2, label 7001 and the owner's id and
        // nickname, then waits for its first load.
        Intent open = new Intent(main, LabelsWishesActivity.class).putExtra("type", 2).putExtra("labelName", "旅行")
                .putExtra("labelId", "7001").putExtra("loginUserid", owner.userId).putExtra("nickName", owner.nickName);
        LabelsWishesActivity labelWishes = Robolectric.buildActivity(LabelsWishesActivity.class, open).setup().get();
        AppHost.settle();
        return labelWishes;
    }
}
