/*
 * Robolectric tests that drive account flows through real activities against the in-process
 * stubserver classes. Each test seeds server users, may store a signed-in user locally with
 * storeUser, opens screens through AppHost, and clicks views, calling AppHost.settle between
 * steps. It then checks toasts, dialogs, view text, the stub server's records and the locally
 * stored User. setUp first resets the static state shared between tests. Third-party accounts come
 * from "umeng.account.<PLATFORM>" system properties holding id, nickname and avatar separated by
 * commas.
 */
package com.lormetra;

import static com.lormetra.AppHost.fragment;
import static com.lormetra.AppHost.logIn;
import static com.lormetra.AppHost.openMain;
import static com.lormetra.AppHost.popup;
import static com.lormetra.AppHost.settings;
import static com.lormetra.AppHost.storeUser;
import static com.lormetra.AppHost.text;
import static com.lormetra.AppHost.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.telephony.TelephonyManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.hyphenate.chat.EMClient;
import com.lormetra.Constant.NotifyCenter;
import com.lormetra.config.WishsConfig;
import com.lormetra.controller.GuiderActivity;
import com.lormetra.controller.LauncherActivity;
import com.lormetra.controller.MainActivity;
import com.lormetra.controller.find.NewFindFragment;
import com.lormetra.controller.user.AlreadyBindMobileActivity;
import com.lormetra.controller.user.BindMobileActivity;
import com.lormetra.controller.user.BindThirdUserActivity;
import com.lormetra.controller.user.LoginActivity;
import com.lormetra.controller.user.UserInfoActivity;
import com.lormetra.controller.wish.OtherWishActivity;
import com.lormetra.controller.wish.WishFragment;
import com.lormetra.db.dao.TImagePathDao;
import com.lormetra.model.TWishImage;
import com.lormetra.model.User;
import com.lormetra.reciver.receiver.MyReceiver;
import com.lormetra.utils.AppManager;
import com.lormetra.utils.Codec;
import com.lormetra.utils.VersionUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Server;
import stubserver.Users;
import stubserver.Wishes;

/** Jobs 1-9: launch, guide, main screen, log in (phone, third party), profile, bindings, log out, signed in elsewhere. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    @Before
    public void setUp() {
        AppHost.reset();
        // Starts at 1; signedInElsewherePushAsksOnceThenLogsInAgain checks that a push sets it to
        // 0 and that logging in restores it to 1.
        MyReceiver.account_login_device_push_state = 1;
        LoginActivity.loginActivity = null;
        MainActivity.mainActivity = null;
        // Empties the AppManager activity stack left by earlier tests.
        while (AppManager.getAppManager().currentActivity() != null) {
            AppManager.getAppManager().removeActivity();
        }
        // With a property cleared, a login attempt for that provider ends in the cancel toast, as
        // qqAndWeiboLoginFindTheirAccountsAndCancelToasts checks.
        for (String p : new String[] {"WEIXIN", "QQ", "SINA"}) {
            System.clearProperty("umeng.account." + p);
        }
    }

    // ---------------------------------------------------------------- 1-3 launch, guide, main screen

    @Test
    public void firstRunOpensGuideAndBeginOpensMainWithFourTabs() {
        // From a clean start, the launcher waits its display time, hands over to the guide and
        // finishes. Launching also stores a refresh_text preference containing the expected
        // phrase.
        LauncherActivity launcher = AppHost.launch();
        AppHost.settle(LauncherActivity.LAUNCHER_DISPLAY_MILLIS);
        GuiderActivity guide = AppHost.follow(launcher);
        assertTrue(launcher.isFinishing());
        assertTrue(prefs().getString("refresh_text", "").contains("愿你所愿，终能实现"));

        LinearLayout dots = (LinearLayout) guide.findViewById(R.id.ll_contain);
        ViewPager pager = (ViewPager) guide.findViewById(R.id.pager);
        // The guide has four pages and four dots. The begin button appears only on page index 3,
        // where the last dot uses circle_white and the first is transparent.
        assertEquals(4, dots.getChildCount());
        assertEquals(4, pager.getAdapter().getCount());
        View begin = guide.findViewById(R.id.rl);
        assertEquals(View.GONE, begin.getVisibility());
        pager.setCurrentItem(3, false);
        AppHost.settle();
        assertEquals(View.VISIBLE, begin.getVisibility());
        assertEquals(R.drawable.circle_white, shadowOf(dots.getChildAt(3).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.circler_transparent, shadowOf(dots.getChildAt(0).getBackground()).getCreatedFromResId());

        // Begin opens the main screen with four tab labels and the wish tab showing. Tapping the
        // find tab swaps the visible fragment.
        guide.findViewById(R.id.btn_begin).performClick();
        MainActivity main = AppHost.follow(guide);
        assertTrue(guide.isFinishing());
        assertTrue(AppHost.visibleTexts(main).containsAll(java.util.Arrays.asList("愿望", "发现", "消息", "设置")));
        assertTrue(fragment(main, WishFragment.class).isVisible());
        main.findViewById(R.id.tab_find).performClick();
        AppHost.settle();
        assertTrue(fragment(main, NewFindFragment.class).isVisible());
        assertFalse(fragment(main, WishFragment.class).isVisible());

        // 引导页记下了版本：再次启动直接以游客进入主界面
        LauncherActivity again = AppHost.launch();
        AppHost.settle(LauncherActivity.LAUNCHER_DISPLAY_MILLIS);
        assertTrue(AppHost.follow(again) instanceof MainActivity);
        assertFalse(NotifyCenter.isLogin);
    }

    @Test
    public void storedUserOpensMainLoggedInAndLeftPicturesAreResent() throws Exception {
        // Seeds a wish owned by the stored user and a leftover image row in TImagePathDao that
        // points at a cached file.
        Users.User me = Users.create("13800000001", "小鹿");
        Wishes.Wish wish = new Wishes.Wish();
        wish.wishId = "w1";
        wish.creatorId = me.userId;
        wish.text = "去看海";
        Wishes.wishes.put(wish.wishId, wish);
        storeUser(me, true);
        TWishImage left = new TWishImage();
        left.setWishId("w1");
        left.setFileNo("0");
        left.setImagePath(picture("left.jpg").getPath());
        final boolean[] stored = {false};
        // The DAO reports through a callback, so the test polls a flag until the row is stored.
        TImagePathDao.update(left, o -> stored[0] = true);
        waitFor(() -> stored[0]);

        // The stored device matches, so no dialog appears and the app starts logged in.
        MainActivity main = openMain();
        assertTrue(NotifyCenter.isLogin);
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(Server.overTls.contains("/user/deviceCheck")); // 用户号与设备号走 https
        // The leftover picture is sent to the wish as picture 0, and its local row is then gone.
        // −1 separates "callback not run yet" from an empty result.
        waitFor(() -> wish.pictures.containsKey(0));
        final int[] rows = {-1};
        AppHost.settle();
        TImagePathDao.queryAll("w1", list -> rows[0] = list.size());
        waitFor(() -> rows[0] >= 0);
        assertEquals(0, rows[0]);

        // 角标：别人发来一条消息
        com.hyphenate.chat.EMMessage msg = com.hyphenate.chat.EMMessage.createTxtSendMessage("你好", me.YNO);
        msg.setFrom("yno-other");
        EMClient.getInstance().chatManager().sendMessage(msg);
        AppHost.settle();
        // The message from another sender shows as an unread count of 1 on the badge.
        TextView badge = (TextView) main.findViewById(R.id.tv_unread);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("1", badge.getText().toString());
    }

    @Test
    public void signedInElsewhereAtLaunchAsksAndCancelLeavesAGuest() {
        // A stored user whose deviceId is set to another value makes the main screen show the 下线通知
        // dialog. Cancel then clears the stored user, the login flag and the chat login, and
        // settings shows 登录 again.
        Users.User me = Users.create("13800000001", "小鹿");
        me.deviceId = "another-phone";
        storeUser(me, true);
        MainActivity main = openMain();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("下线通知", ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
        dialog.findViewById(R.id.btn_cancel).performClick();
        AppHost.settle();
        assertNull(WishsConfig.getUser());
        assertFalse(NotifyCenter.isLogin);
        assertNull(EMClient.getInstance().getCurrentUser());
        assertEquals("登录", ((TextView) settings(main).findViewById(R.id.tv_mineName)).getText().toString());
    }

    @Test
    public void nicknameToVerifyOpensProfileAndTakenNameIsRefused() {
        // Two other accounts already hold the names 小鹿 and 大鹿. The stored user is marked with
        // verifyNickName "1".
        Users.create("13800000002", "小鹿");
        Users.create("13800000003", "大鹿");
        Users.User me = Users.create("13800000001", "小鹿");
        storeUser(me, true);
        User user = WishsConfig.getUser();
        user.setVerifyNickName("1");
        WishsConfig.setUser(user);
        // Storing the current version name lets the launcher skip the guide and, because of the
        // nickname flag, open the profile page titled 完善资料.
        WishsConfig.putString("versionName", VersionUtils.getCurrentVersionName(RuntimeEnvironment.getApplication()));
        LauncherActivity launcher = AppHost.launch();
        AppHost.settle(LauncherActivity.LAUNCHER_DISPLAY_MILLIS);
        UserInfoActivity info = AppHost.follow(launcher);
        assertTrue(AppHost.visibleTexts(info).contains("完善资料"));
        // Submitting while keeping the duplicate name gives a toast and no navigation. 大鹿 is
        // refused as soon as it is entered; a free name is saved and the submit then goes to the
        // main screen.
        info.findViewById(R.id.btn_come_wish).performClick();
        assertEquals("该昵称已被占用,换一个试试", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(info).getNextStartedActivity());
        editText(info, R.id.rl_nickname, "大鹿");
        assertEquals("该昵称已被使用", ShadowToast.getTextOfLatestToast());
        editText(info, R.id.rl_nickname, "小鹿二号");
        info.findViewById(R.id.btn_come_wish).performClick();
        assertTrue(AppHost.follow(info) instanceof MainActivity);
        assertTrue(NotifyCenter.isLogin);
        assertEquals("小鹿二号", me.nickName);
    }

    // ---------------------------------------------------------------- 4 log in with phone

    @Test
    public void firstPhoneLoginCompletesProfileThenStartsWishing() throws Exception {
        // A guest opens login from the settings header. After the code request and one second, the
        // code button shows a countdown ending in s后重发 and stops being clickable.
        MainActivity main = openMain();
        settings(main).findViewById(R.id.ll_mineInfo).performClick();
        LoginActivity login = AppHost.follow(main);
        ((EditText) login.findViewById(R.id.et_phone)).setText("13800000009");
        TextView getCode = (TextView) login.findViewById(R.id.tv_get_code);
        assertTrue(getCode.isClickable());
        getCode.performClick();
        AppHost.settle(1000);
        assertEquals("验证码已发送", ShadowToast.getTextOfLatestToast());
        assertTrue(getCode.getText().toString().endsWith("s后重发"));
        assertFalse(getCode.isClickable());
        ((EditText) login.findViewById(R.id.et_code)).setText(Server.smsCode("13800000009"));
        login.findViewById(R.id.tv_login).performClick();
        AppHost.settle();

        UserInfoActivity info = AppHost.follow(login);
        // Takes the first server user, which the test expects to be the account this login just
        // created.
        Users.User me = Users.users.values().iterator().next();
        assertEquals("13800000009", me.mobile);
        // 手机号、验证码与设备号走 https
        assertTrue(Server.overTls.containsAll(Arrays.asList("/user/getVerificationCodeByMobile", "/user/convenientLogin")));
        assertEquals(me.YNO, EMClient.getInstance().getCurrentUser());
        // An empty nickname is refused. After a name is set, the profile shows it and submitting
        // goes to the main screen.
        info.findViewById(R.id.btn_come_wish).performClick();
        assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
        editText(info, R.id.rl_nickname, "新来的");
        assertEquals("新来的", ((TextView) info.findViewById(R.id.tv_nickname)).getText().toString());
        info.findViewById(R.id.btn_come_wish).performClick();
        // 回到打开着的主界面，关掉它上面的登录页（singleTask）
        Intent toMain = shadowOf(info).peekNextStartedActivity();
        // The page that opens the main screen targets an activity declared singleTask.
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, info.getPackageManager().getActivityInfo(toMain.getComponent(), 0).launchMode);
        MainActivity home = AppHost.follow(info);
        assertTrue(NotifyCenter.isLogin);
        assertEquals("新来的", me.nickName);
        assertEquals("新来的", ((TextView) settings(home).findViewById(R.id.tv_mineName)).getText().toString());
    }

    @Test
    public void loginRefusesEmptyOrBadInputAndWrongCodeAndCountdownEnds() {
        // Checks the validation order: empty phone, then a too-short number (which also disables
        // the code button), then a missing code.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText phone = (EditText) login.findViewById(R.id.et_phone);
        TextView getCode = (TextView) login.findViewById(R.id.tv_get_code);
        View go = login.findViewById(R.id.tv_login);
        go.performClick();
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        phone.setText("1380000");
        assertFalse(getCode.isClickable());
        go.performClick();
        assertEquals("手机号格式不正确", ShadowToast.getTextOfLatestToast());
        phone.setText("13800000001");
        go.performClick();
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());

        getCode.performClick();
        AppHost.settle(1000);
        ((EditText) login.findViewById(R.id.et_code)).setText("000000".equals(Server.smsCode("13800000001")) ? "111111" : "000000");
        go.performClick();
        AppHost.settle();
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        // The wrong code leaves the page open and creates no server user. After 60 seconds the
        // countdown resets to 重新获取 and the button is clickable again.
        assertTrue(Users.users.isEmpty());
        AppHost.settle(60000);
        assertEquals("重新获取", getCode.getText().toString());
        assertTrue(getCode.isClickable());
    }

    @Test
    public void laterLoginReturnsToTheScreenThatSentTheUser() {
        // As a guest, tapping follow on another user's page opens login. After logging in, login
        // finishes with RESULT_OK and a result intent naming OtherWishActivity.
        Users.User me = Users.create("13800000001", "小鹿");
        Users.User zhao = Users.create("", "赵括");
        MainActivity main = openMain();
        ActivityController<OtherWishActivity> page = Robolectric.buildActivity(OtherWishActivity.class,
                new Intent().putExtra("otherUserId", zhao.userId)).setup();
        AppHost.settle();
        page.get().findViewById(R.id.tv_add_focus).performClick();
        LoginActivity login = AppHost.follow(page.get());
        logIn(login, "13800000001");
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals(OtherWishActivity.class.getName(), shadowOf(login).getResultIntent().getComponent().getClassName());
        assertEquals(me.userId, WishsConfig.getUser().getUserId());
        assertTrue(NotifyCenter.isLogin);
        AppHost.comeBack(main);
        assertEquals("小鹿", text(settings(main), R.id.tv_mineName));

        // A pause and resume refresh the page, after which follow succeeds and is recorded in the
        // stub server's follows.
        page.pause().resume();
        AppHost.settle();
        page.get().findViewById(R.id.tv_add_focus).performClick();
        AppHost.settle();
        assertTrue(stubserver.Fans.follows.get(me.userId).contains(zhao.userId));
    }

    // ---------------------------------------------------------------- 5 third-party login

    @Test
    public void weChatFirstLoginCreatesTheAccountAndOpensProfile() {
        // The first login with this provider creates a server user whose key "2" holds the
        // property's id, with the nickname and avatar taken from the property.
        System.setProperty("umeng.account.WEIXIN", "wx-openid-1,微信小鹿,http://img.example/a.png");
        MainActivity main = openMain();
        settings(main).findViewById(R.id.ll_mineInfo).performClick();
        LoginActivity login = AppHost.follow(main);
        login.findViewById(R.id.tv_weixin).performClick();
        AppHost.settle();
        UserInfoActivity info = AppHost.follow(login);
        Users.User me = Users.users.values().iterator().next();
        assertEquals("wx-openid-1", me.third.get("2"));
        assertEquals("微信小鹿", me.nickName);
        assertEquals("http://img.example/a.png", me.avatar);
        assertTrue(Server.overTls.contains("/user/thirdLogin"));
        // 首次登录也设置推送别名
        String deviceId = ((TelephonyManager) login.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        assertEquals(Codec.hexMD5(deviceId + me.YNO), JPushInterface.alias);
        assertEquals("微信小鹿", ((TextView) info.findViewById(R.id.tv_nickname)).getText().toString());
        // Submitting the prefilled profile goes to the main screen as the new user.
        info.findViewById(R.id.btn_come_wish).performClick();
        assertTrue(AppHost.follow(info) instanceof MainActivity);
        assertTrue(NotifyCenter.isLogin);
        assertEquals(me.userId, WishsConfig.getUser().getUserId());
    }

    @Test
    public void qqAndWeiboLoginFindTheirAccountsAndCancelToasts() {
        // Two accounts are already linked under keys "1" and "3". Logging in through each provider
        // finds its account and creates no new user, so the count stays at 2.
        Users.User qq = Users.create("", "老朋友");
        qq.third.put("1", "qq-1");
        Users.User weibo = Users.create("", "微博客");
        weibo.third.put("3", "wb-1");
        System.setProperty("umeng.account.QQ", "qq-1,QQ名,");
        System.setProperty("umeng.account.SINA", "wb-1,微博名,http://img.example/b.png");
        MainActivity main = openMain();
        View s = settings(main);
        s.findViewById(R.id.ll_mineInfo).performClick();
        Intent toLogin = shadowOf(main).peekNextStartedActivity();
        LoginActivity login = AppHost.follow(main);
        login.findViewById(R.id.tv_QQ).performClick();
        AppHost.settle();
        assertTrue(login.isFinishing());
        assertEquals(qq.userId, WishsConfig.getUser().getUserId());
        // Feeds login's result back to the main screen by hand, using the intent recorded before
        // the login page opened. Settings then shows the found account's name.
        shadowOf(main).receiveResult(toLogin, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        assertEquals("老朋友", text(s, R.id.tv_mineName));
        s.findViewById(R.id.ll_bindThirdUser).performClick();
        assertEquals(BindThirdUserActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        again.findViewById(R.id.tv_webo).performClick();
        AppHost.settle();
        assertTrue(again.isFinishing());
        assertEquals(weibo.userId, WishsConfig.getUser().getUserId());
        assertEquals(2, Users.users.size());

        // The WEIXIN property was cleared in setUp, so this attempt ends in 授权取消 and the login
        // page stays open.
        LoginActivity cancelled = Robolectric.buildActivity(LoginActivity.class).setup().get();
        cancelled.findViewById(R.id.tv_weixin).performClick();
        AppHost.settle();
        assertEquals("授权取消", ShadowToast.getTextOfLatestToast());
        assertFalse(cancelled.isFinishing());
    }

    // ---------------------------------------------------------------- 6 profile

    @Test
    public void profileEditsAreStoredByTheServer() throws Exception {
        Users.User me = Users.create("13800000001", "小鹿");
        Users.create("13800000002", "大鹿");
        storeUser(me, true);
        MainActivity main = openMain();
        settings(main).findViewById(R.id.ll_mineInfo).performClick();
        UserInfoActivity info = AppHost.follow(main);
        assertTrue(AppHost.visibleTexts(info).contains("个人资料"));
        assertEquals(View.GONE, info.findViewById(R.id.btn_come_wish).getVisibility());

        // 头像：相册
        File pictures = android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_PICTURES);
        // Writes a few fixed bytes into the public pictures folder. Choosing from the album must
        // upload exactly those bytes, stored by the server under the last path segment of the
        // avatar address.
        pictures.mkdirs();
        new FileOutputStream(new File(pictures, "me.jpg")).write(new byte[] {(byte) 0xFF, (byte) 0xD8, 7});
        info.findViewById(R.id.iv_head).performClick();
        popup().findViewById(R.id.tv_select_photo).performClick();
        AppHost.settle();
        assertEquals("上传头像成功", ShadowToast.getTextOfLatestToast());
        assertArrayEquals(new byte[] {(byte) 0xFF, (byte) 0xD8, 7}, Server.files.get(me.avatar.substring(me.avatar.lastIndexOf('/') + 1)));
        // 头像：相机（系统为 file:// 输出先请媒体库扫描，这里的媒体库不改地址）
        Robolectric.setupContentProvider(AppHost.Media.class, android.provider.MediaStore.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        info.findViewById(R.id.iv_head).performClick();
        popup().findViewById(R.id.tv_take_photo).performClick();
        // The camera intent carries an output Uri, and the test writes bytes there in the camera's
        // place.
        Intent camera = shadowOf(info).getNextStartedActivity();
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        android.net.Uri out = camera.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        new FileOutputStream(out.getPath()).write(new byte[] {(byte) 0xFF, (byte) 0xD8, 9});
        info = AppHost.recreate(info); // 相机打开期间资料页被系统回收又重建
        // After the profile page is rebuilt, the camera result still changes the avatar on the
        // server and in the stored user.
        String before = me.avatar;
        shadowOf(info).receiveResult(camera, Activity.RESULT_OK, null);
        AppHost.settle();
        assertFalse(before.equals(me.avatar));
        assertEquals(me.avatar, WishsConfig.getUser().getAvatar());

        // 昵称：空、已被使用、表情、可用
        info.findViewById(R.id.rl_nickname).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_content_)).setText("  ");
        dialog.findViewById(R.id.tv_confirm).performClick();
        assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
        editText(info, R.id.rl_nickname, "大鹿");
        assertEquals("该昵称已被使用", ShadowToast.getTextOfLatestToast());
        // A name containing a surrogate pair gets the 已被占用 toast; a plain free name is stored on
        // the server.
        editText(info, R.id.rl_nickname, "鹿\uD83D\uDE00");
        assertEquals("该昵称已被占用,换一个试试", ShadowToast.getTextOfLatestToast());
        editText(info, R.id.rl_nickname, "小鹿鹿");
        assertEquals("小鹿鹿", me.nickName);

        // Choosing woman stores gender "2" and marks the view selected.
        info.findViewById(R.id.iv_woman).performClick();
        AppHost.settle();
        assertEquals("2", me.gender);
        assertTrue(info.findViewById(R.id.iv_woman).isSelected());

        info.findViewById(R.id.rl_birthday).performClick();
        // Confirms the date and region dialogs without changes and checks the values the server
        // stores.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.settle();
        assertEquals("1990-01-01", me.birthday);

        info.findViewById(R.id.rl_address).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.settle();
        assertEquals("北京市 北京市 昌平区", me.district);
        assertEquals("北京市 北京市 昌平区", ((TextView) info.findViewById(R.id.tv_address)).getText().toString());

        editText(info, R.id.rl_signature, "愿望成真");
        assertEquals("愿望成真", me.autograph);
        AppHost.comeBack(main);
        assertEquals("小鹿鹿", text(settings(main), R.id.tv_mineName));
        User stored = WishsConfig.getUser();
        // Joins the fields with | so one assertion checks four stored values at once.
        assertEquals("小鹿鹿|2|1990-01-01|愿望成真", stored.getNickName() + "|" + stored.getGender() + "|"
                + stored.getBirthday() + "|" + stored.getAutograph());
        // 资料与头像走 https
        assertTrue(Server.overTls.containsAll(Arrays.asList("/user/upLoadUserAvatar", "/user/modifyNickName",
                "/user/modifyGender", "/user/modifyBirthday", "/user/modifyDistrict", "/user/modifyAutograph")));
    }

    // ---------------------------------------------------------------- 7 phone binding

    @Test
    public void bindThenChangeThenUnbindThePhone() {
        // This user can log in only through third-party key "1". Binding a phone stores the
        // mobile, and tapping the entry again opens AlreadyBindMobileActivity.
        Users.User me = Users.create("", "小鹿");
        me.third.put("1", "qq-1");
        storeUser(me, true);
        MainActivity main = openMain();
        settings(main).findViewById(R.id.ll_bindMobile).performClick();
        BindMobileActivity bind = AppHost.follow(main);
        codeAndSubmit(bind, "13800000001");
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
        assertTrue(bind.isFinishing());
        assertEquals("13800000001", me.mobile);
        AppHost.comeBack(main);
        View s = settings(main);
        assertEquals("已绑定", text(s, R.id.tv_isbind_mobile));
        s.findViewById(R.id.ll_bindMobile).performClick();
        assertEquals(AlreadyBindMobileActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        ActivityController<AlreadyBindMobileActivity> bound = Robolectric.buildActivity(AlreadyBindMobileActivity.class).setup();
        assertEquals("已绑定手机：13800000001", text(bound.get(), R.id.tv_already_bind_mobile));
        bound.get().findViewById(R.id.tv_change_mobile).performClick();
        BindMobileActivity change = AppHost.follow(bound.get());
        // Changing starts by verifying the current number, which is prefilled and locked. The
        // field is then unlocked for the new number.
        EditText phone = (EditText) change.findViewById(R.id.et_phone);
        assertEquals("13800000001", phone.getText().toString());
        assertFalse(phone.isEnabled());
        codeAndSubmit(change, null);
        assertEquals("请输入要绑定的新手机号", text(change, R.id.tv_bind_or_not));
        assertTrue(phone.isEnabled());
        codeAndSubmit(change, "13900000002");
        assertEquals("13900000002", me.mobile);
        // A pause and resume make the bound page show the new number.
        bound.pause().resume();
        assertEquals("已绑定手机：13900000002", text(bound.get(), R.id.tv_already_bind_mobile));

        // Unbinding verifies the current number, clears the mobile on the server, finishes the
        // bound page and stores isBindMobile "0" locally.
        bound.get().findViewById(R.id.tv_unbind_mobile).performClick();
        BindMobileActivity unbind = AppHost.follow(bound.get());
        codeAndSubmit(unbind, null);
        assertEquals("解绑成功", ShadowToast.getTextOfLatestToast());
        assertEquals("", me.mobile);
        assertTrue(bound.get().isFinishing());
        assertEquals("0", WishsConfig.getUser().getIsBindMobile());
        // 手机号与验证码走 https
        assertTrue(Server.overTls.containsAll(Arrays.asList("/user/getVerificationCodeByMobile", "/user/bindThirdLogin",
                "/user/reasonableVerificationCode", "/user/freeBindThirdLogin")));
    }

    @Test
    public void phoneRulesKeepOneWayToLogInAndRefuseWrongCodeOrTakenNumber() {
        // This user can log in only by phone, so unbinding is refused and no page opens.
        Users.create("13800000002", "大鹿");
        Users.User me = Users.create("13800000001", "小鹿");
        storeUser(me, true);
        AlreadyBindMobileActivity bound = Robolectric.buildActivity(AlreadyBindMobileActivity.class).setup().get();
        bound.findViewById(R.id.tv_unbind_mobile).performClick();
        assertEquals("请保留一种登录方式", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(bound).getNextStartedActivity());

        bound.findViewById(R.id.tv_change_mobile).performClick();
        BindMobileActivity change = AppHost.follow(bound);
        change.findViewById(R.id.tv_get_code).performClick();
        AppHost.settle();
        ((EditText) change.findViewById(R.id.et_verification_code)).setText("abc");
        change.findViewById(R.id.btn_bind).performClick();
        AppHost.settle();
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        assertEquals("下一步", ((TextView) change.findViewById(R.id.btn_bind)).getText().toString());
        codeAndSubmit(change, null);
        ((EditText) change.findViewById(R.id.et_phone)).setText("13800000001");
        change.findViewById(R.id.tv_get_code).performClick();
        assertEquals("该手机号与当前绑定手机号相同", ShadowToast.getTextOfLatestToast());
        codeAndSubmit(change, "13800000002");
        assertEquals("该手机号已绑定其他账号", ShadowToast.getTextOfLatestToast());
        assertFalse(change.isFinishing());
        assertEquals("13800000001", me.mobile);
    }

    // ---------------------------------------------------------------- 8 third-party binding

    @Test
    public void bindAndUnbindWeChatKeepingOneWayToLogIn() {
        // Another account already holds key "3" with the id that the SINA property supplies. This
        // user has a phone, so WeChat can be bound and unbound.
        Users.User other = Users.create("", "别人");
        other.third.put("3", "wb-1");
        Users.User me = Users.create("13800000001", "小鹿");
        storeUser(me, true);
        System.setProperty("umeng.account.WEIXIN", "wx-1,微信名,");
        System.setProperty("umeng.account.SINA", "wb-1,微博名,");
        MainActivity main = openMain();
        settings(main).findViewById(R.id.ll_bindThirdUser).performClick();
        BindThirdUserActivity third = AppHost.follow(main);
        TextView weChat = (TextView) third.findViewById(R.id.tv_wechat_bind);
        assertEquals("未绑定", weChat.getText().toString());
        weChat.performClick();
        AppHost.settle();
        assertEquals("wx-1", me.third.get("2"));
        assertTrue(Server.overTls.contains("/user/bindThirdLogin"));
        assertEquals("已绑定", weChat.getText().toString());
        assertEquals("1", WishsConfig.getUser().getIsBindWeChat());

        // Binding an id that belongs to another user gives a toast and leaves the entry unbound.
        third.findViewById(R.id.tv_xinlang_bind).performClick();
        AppHost.settle();
        assertEquals("该账号已绑定其他用户", ShadowToast.getTextOfLatestToast());
        assertEquals("未绑定", text(third, R.id.tv_xinlang_bind));

        // Tapping a bound entry asks for confirmation; confirming removes key "2" on the server.
        weChat.performClick();
        AppHost.dialog(R.id.btn_sure).performClick();
        AppHost.settle();
        assertFalse(me.third.containsKey("2"));
        assertEquals("未绑定", weChat.getText().toString());

        // 只剩这一种登录方式时不能解绑
        Users.User only = Users.create("", "只有微信");
        only.third.put("2", "wx-9");
        storeUser(only, true);
        BindThirdUserActivity mine = Robolectric.buildActivity(BindThirdUserActivity.class).setup().get();
        mine.findViewById(R.id.tv_wechat_bind).performClick();
        AppHost.dialog(R.id.btn_sure).performClick();
        AppHost.settle();
        assertEquals("请保留一种登录方式", ShadowToast.getTextOfLatestToast());
        assertEquals("wx-9", only.third.get("2"));
        assertEquals("已绑定", text(mine, R.id.tv_wechat_bind));
    }

    // ---------------------------------------------------------------- 9 log out, signed in elsewhere

    @Test
    public void logOutFromSettings() {
        // Confirming log out clears the stored user, the login flag and the chat login. Settings
        // then shows 登录 and hides the log out button.
        Users.User me = Users.create("13800000001", "小鹿");
        storeUser(me, true);
        MainActivity main = openMain();
        View s = settings(main);
        assertEquals("小鹿", text(s, R.id.tv_mineName));
        s.findViewById(R.id.btn_loginOut).performClick();
        AppHost.dialog(R.id.btn_sure).performClick();
        AppHost.settle();
        assertNull(WishsConfig.getUser());
        assertFalse(NotifyCenter.isLogin);
        assertNull(EMClient.getInstance().getCurrentUser());
        assertEquals("登录", text(s, R.id.tv_mineName));
        assertEquals(View.GONE, s.findViewById(R.id.btn_loginOut).getVisibility());
    }

    @Test
    public void signedInElsewherePushAsksOnceThenLogsInAgain() {
        // The login flag is set directly before the main screen is built. A "8" push then sets the
        // push state to 0 and shows one dialog, and Cancel logs out.
        Users.User me = Users.create("13800000001", "小鹿");
        storeUser(me, true);
        NotifyCenter.isLogin = true;
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        AppHost.settle();
        push();
        assertEquals(0, MyReceiver.account_login_device_push_state);
        assertEquals(1, dialogs());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("您的账号已在其他设备登录，是否重新登录？", text(dialog.getWindow().getDecorView(), R.id.tv_content));
        dialog.findViewById(R.id.btn_cancel).performClick();
        assertNull(WishsConfig.getUser());
        assertFalse(NotifyCenter.isLogin);
        assertNull(EMClient.getInstance().getCurrentUser());

        // 状态为 0 时每次回到前台都会重新注册，但提示只弹一次
        main.pause().resume().pause().resume();
        // After the resumes, another push brings the count of distinct dialogs to 2. Confirming
        // opens login with isAccountIsLogin true, and logging in restores push state 1 and the
        // user.
        push();
        assertEquals(2, dialogs());
        AppHost.dialog(R.id.btn_sure).performClick();
        Intent toLogin = shadowOf(main.get()).peekNextStartedActivity();
        assertTrue(toLogin.getBooleanExtra("isAccountIsLogin", false));
        LoginActivity login = AppHost.follow(main.get());
        logIn(login, "13800000001");
        assertEquals(1, MyReceiver.account_login_device_push_state);
        assertEquals(me.userId, WishsConfig.getUser().getUserId());
        assertTrue(NotifyCenter.isLogin);
    }

    // ---------------------------------------------------------------- helpers

    /** 绑定手机页：填号码（null 为沿用），取验证码，填入，提交 */
    private void codeAndSubmit(BindMobileActivity page, String mobile) {
        // Passing null keeps the number already in the field, such as a prefilled one. The code is
        // then read from the stub server for whatever number the field holds.
        EditText phone = (EditText) page.findViewById(R.id.et_phone);
        if (mobile != null) {
            phone.setText(mobile);
        }
        page.findViewById(R.id.tv_get_code).performClick();
        AppHost.settle();
        ((EditText) page.findViewById(R.id.et_verification_code)).setText(Server.smsCode(phone.getText().toString()));
        page.findViewById(R.id.btn_bind).performClick();
        AppHost.settle();
    }

    /** 极光推送的自定义消息 "8"：账号已在其他设备登录 */
    private static void push() {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED)
                .addCategory("com.lormetra").putExtra(JPushInterface.EXTRA_MESSAGE, "8"));
        AppHost.settle();
    }

    /** 弹出过的对话框个数（同一个对话框 show 两次只算一个） */
    private static int dialogs() {
        return new java.util.HashSet<Dialog>(ShadowDialog.getShownDialogs()).size();
    }

    /** 资料页：点一行，在弹框里填写并确定 */
    private void editText(Activity info, int row, String text) {
        info.findViewById(row).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_content_)).setText(text);
        dialog.findViewById(R.id.tv_confirm).performClick();
        AppHost.settle();
    }

    private static android.content.SharedPreferences prefs() {
        // The wishs_config preferences file, where the first test looks for refresh_text.
        return RuntimeEnvironment.getApplication().getSharedPreferences("wishs_config", Context.MODE_PRIVATE);
    }

    private static File picture(String name) throws Exception {
        // Writes a few fixed bytes to a file in the app's cache folder, closes it and returns it,
        // for use as a leftover image path.
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        FileOutputStream out = new FileOutputStream(f);
        out.write(new byte[] {(byte) 0xFF, (byte) 0xD8, 1, 2, 3});
        out.close();
        return f;
    }

}
