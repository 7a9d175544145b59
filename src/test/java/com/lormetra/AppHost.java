package com.lormetra;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.hyphenate.chat.EMClient;
import com.loopj.android.http.AsyncHttpClient;
import com.lormetra.Constant.NotifyCenter;
import com.lormetra.config.WishsConfig;
import com.lormetra.controller.LauncherActivity;
import com.lormetra.controller.MainActivity;
import com.lormetra.controller.Setting.BlacklistActivity;
import com.lormetra.controller.Setting.SettingFragment;
import com.lormetra.controller.user.LoginActivity;
import com.lormetra.http.BaseAsyncHttpClient;
import com.lormetra.http.HuanXinHttpRequest;
import com.lormetra.model.User;
import com.lormetra.utils.DESUtil;
import com.lormetra.utils.VersionUtils;
import com.umeng.socialize.ShareAction;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.WeakHashMap;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.junit.Assert;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubserver.Fans;
import stubserver.Server;
import stubserver.Users;
import stubserver.Wishes;

/** The host's part for tests and the start example: starts activities as Android would, runs the looper, reads screens. */
public final class AppHost {
    private AppHost() {
    }

    /** Starts the server stand-in and the app's launcher activity, as the launcher icon does. */
    public static LauncherActivity launch() {
        Server.start();
        BaseAsyncHttpClient.requestMap.clear();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return Robolectric.buildActivity(LauncherActivity.class, launch).setup().get();
    }

    /** Lets time pass on the main looper, then runs it while the app's HTTP clients have requests in flight. */
    public static void settle(long millis) {
        long end = System.currentTimeMillis() + 10000;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        int quiet = 0;
        while (quiet < 2 && System.currentTimeMillis() < end) {
            sleep(30);
            shadowOf(Looper.getMainLooper()).idle();
            quiet = busy() ? 0 : quiet + 1;
        }
        // what is left has no request behind it (its answer never came in an earlier test)
        BaseAsyncHttpClient.requestMap.clear();
    }

    private static boolean busy() {
        return !BaseAsyncHttpClient.requestMap.isEmpty() || sending();
    }

    /** Lets the answers to the requests in flight come in without running the main looper: they wait there in the order they came. */
    public static void letAnswersCome() {
        long end = System.currentTimeMillis() + 10000;
        sleep(100); // a request just handed to a pool thread shows as active once that thread takes it
        while (sending() && System.currentTimeMillis() < end) {
            sleep(10);
        }
    }

    private static boolean sending() {
        for (String name : new String[] {"httpClient", "uploadHttpClient"}) {
            try {
                Field field = BaseAsyncHttpClient.class.getDeclaredField(name);
                field.setAccessible(true);
                ThreadPoolExecutor pool = (ThreadPoolExecutor) ((AsyncHttpClient) field.get(null)).getThreadPool();
                if (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()) {
                    return true;
                }
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
        return false;
    }

    public static void settle() {
        settle(0);
    }

    /** Starts the activity that {@code from} asked for, as the system would, and returns it. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T follow(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) {
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        if (next == null) {
            throw new AssertionError("no activity started by " + from.getClass().getSimpleName());
        }
        try {
            Class<T> type = (Class<T>) Class.forName(next.getComponent().getClassName());
            ActivityController<T> controller = Robolectric.buildActivity(type, next).setup();
            CONTROLLERS.put(controller.get(), controller);
            settle();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static final Map<Activity, ActivityController<?>> CONTROLLERS = new WeakHashMap<>();

    /** The system destroys an activity that {@link #follow} started (e.g. while the camera is open) and makes it again from its saved state. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T recreate(T activity) {
        ActivityController<T> controller = (ActivityController<T>) CONTROLLERS.remove(activity);
        controller.recreate();
        CONTROLLERS.put(controller.get(), controller);
        settle();
        return controller.get();
    }

    /** The user comes back to an activity that {@link #follow} started: it pauses and resumes as Android does. */
    public static void comeBack(Activity activity) {
        CONTROLLERS.get(activity).pause().resume();
        settle();
    }

    /** The texts a user sees on the activity's screen, in view order. */
    public static List<String> visibleTexts(Activity activity) {
        List<String> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                out.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /** Before each test: server stand-in emptied, the app's static flags and shared stand-ins as on a fresh start. */
    public static void reset() {
        Server.start();
        Server.reset();
        NotifyCenter.isLogin = false;
        NotifyCenter.isChange = false;
        NotifyCenter.isLoginOut = false;
        NotifyCenter.isZanOrPing = false;
        NotifyCenter.isPingBi = false;
        NotifyCenter.isLablePingBi = false;
        NotifyCenter.isLineZanOrPing = false;
        NotifyCenter.isDeleteLine = false;
        NotifyCenter.isHandlerBlack = false;
        NotifyCenter.isLoadFind = false;
        BlacklistActivity.isDeleteMyNeed = false;
        ShareAction.shared.clear();
        JPushInterface.alias = null;
        Media.paths.clear();
        EMClient.getInstance().logout(true, null);
    }

    /** Stores the server's user u as the app keeps a logged-in user; with chat, the chat client logs in as the app does. */
    public static User storeUser(Users.User u, boolean chat) {
        User user = new User();
        user.setUserId(u.userId);
        user.setYNO(u.YNO);
        user.setNickName(u.nickName);
        user.setGender(u.gender);
        user.setAutograph(u.autograph);
        user.setMobile(u.mobile.isEmpty() ? "" : DESUtil.encrypt(u.mobile));
        user.setIsBindMobile(u.mobile.isEmpty() ? "0" : "1");
        user.setIsBindQQ(u.third.containsKey("1") ? "1" : "0");
        user.setIsBindWeChat(u.third.containsKey("2") ? "1" : "0");
        user.setIsBindWeiBo(u.third.containsKey("3") ? "1" : "0");
        user.setVerifyNickName("0");
        WishsConfig.setUser(user);
        if (chat) {
            HuanXinHttpRequest.loginHuanXinServer(u.YNO, "");
        }
        return user;
    }

    /** {@link #storeUser} and marked logged in for this run (screens opened directly, without the launcher). */
    public static Users.User logInAs(Users.User u, boolean chat) {
        storeUser(u, chat);
        NotifyCenter.isLogin = true;
        return u;
    }

    /** Login page: phone number, get the SMS code, type it, log in. */
    public static void logIn(LoginActivity login, String mobile) {
        ((EditText) login.findViewById(R.id.et_phone)).setText(mobile);
        login.findViewById(R.id.tv_get_code).performClick();
        settle();
        ((EditText) login.findViewById(R.id.et_code)).setText(Server.smsCode(mobile));
        login.findViewById(R.id.tv_login).performClick();
        settle();
    }

    /** Not the first run: the launcher goes straight to the main screen. */
    public static MainActivity openMain() {
        WishsConfig.putString("versionName", VersionUtils.getCurrentVersionName(RuntimeEnvironment.getApplication()));
        LauncherActivity launcher = launch();
        settle(LauncherActivity.LAUNCHER_DISPLAY_MILLIS);
        return follow(launcher);
    }

    public static <T extends Fragment> T fragment(MainActivity main, Class<T> type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Switches to the settings tab and returns its view. */
    public static View settings(MainActivity main) {
        main.findViewById(R.id.tab_setting).performClick();
        settle();
        return fragment(main, SettingFragment.class).getView();
    }

    /** Another user's app asks the server stand-in; returns the answer's result. */
    public static JSONObject post(String path, String... kv) {
        try {
            StringBuilder body = new StringBuilder();
            for (int i = 0; i < kv.length; i += 2) {
                body.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
            }
            HttpURLConnection c = (HttpURLConnection) new URL(Server.BASE + path).openConnection();
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes("UTF-8"));
            }
            try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
                return JSON.parseObject(s.useDelimiter("\\A").next()).getJSONObject("result");
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** a follows b on the server. */
    public static void follow(Users.User a, Users.User b) {
        Fans.follows.computeIfAbsent(a.userId, k -> new LinkedHashSet<String>()).add(b.userId);
    }

    /** A wish on the server; a null id takes the next "w" number. */
    public static Wishes.Wish wish(Users.User owner, String id, String text, String state) {
        Wishes.Wish w = new Wishes.Wish();
        w.wishId = id != null ? id : "w" + (Wishes.wishes.size() + 1);
        w.creatorId = owner.userId;
        w.text = text;
        w.state = state;
        Wishes.wishes.put(w.wishId, w);
        return w;
    }

    /** Uploads and DB threads are not in requestMap: runs the looper until done holds (8 s at most), then once more. */
    public static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 8000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            settle(50);
        }
        Assert.assertTrue("timed out", done.getAsBoolean());
        settle();
    }

    /** Hands the finished child's result back to parent, as the system does; request is what parent started. */
    public static void returnResult(Activity parent, Intent request, Activity child) {
        Assert.assertTrue(child.isFinishing());
        shadowOf(parent).receiveResult(request, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        settle();
    }

    public static void returnResult(Activity parent, Activity child) {
        returnResult(parent, child.getIntent(), child);
    }

    /** The content of the popup window on screen, or null. */
    public static View popup() {
        PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return p != null && p.isShowing() ? p.getContentView() : null;
    }

    /** A view in the dialog shown last. */
    public static View dialog(int id) {
        return ShadowDialog.getLatestDialog().findViewById(id);
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    /** Drags the list down far enough to refresh. */
    public static void pullDown(ListView list) {
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        for (int y = 150; y <= 600; y += 50) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 100, 600, 0));
    }

    /** The device's media store: lists the pictures in {@link #paths}; scan_file hands back the file's own Uri. */
    public static class Media extends ContentProvider {
        public static final List<String> paths = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
            for (String p : paths) {
                c.addRow(new Object[] {p});
            }
            return c;
        }

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
