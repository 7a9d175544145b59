/*
 * Base screen for the app's activities: it installs a shared shell layout with a navigation bar
 * and a content container, routes each subclass's setContentView into that container, and offers
 * helpers that set up the bar's title, back button, right-side images, texts and search box.
 * onCreate must run first, since it sets the shell while isBaseActivityFlag is still true and then
 * clears the flag so later setContentView calls inflate into ll_container. Each instance also
 * registers a MessageReceiver for the app's custom push broadcast, and when the static push state
 * in MyReceiver is 0 it shows a two-choice dialog that either logs the user out or opens
 * LoginActivity. The lifecycle callbacks keep the static isForeground flag and the JPush and
 * MobclickAgent calls in step with the visible screen.
 */
package com.lormetra.controller.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.umeng.analytics.MobclickAgent;
import com.lormetra.Constant.NotifyCenter;
import com.lormetra.R;
import com.lormetra.adapter.EaseUI.EaseUI;
import com.lormetra.config.SystemBarTintManager;
import com.lormetra.config.WishsConfig;
import com.lormetra.controller.MainActivity;
import com.lormetra.controller.dialog.DialogHelper;
import com.lormetra.controller.dialog.DialogListener;
import com.lormetra.controller.user.LoginActivity;
import com.lormetra.reciver.receiver.MyReceiver;
import com.lormetra.http.HuanXinHttpRequest;
import com.lormetra.utils.ActivityUtils;
import com.lormetra.utils.JPushUtil;

public class BaseActivity extends AppCompatActivity {


    /**
     * Shown by showRightImg, showTwoImage and showRadioGroup; the padding that showRadioGroup
     * gives it is never cleared by the other helpers, so it carries over to later uses.
     */
    public ImageView nav_right_img_first;

    /**
     * Looked up from the shell layout in initContentView; no method here changes its visibility.
     */
    public View loadingView;

    /**
     * Assigned only in the container branch of setContentView, so it stays null until a subclass
     * sets its own layout, and hideNav and showNav depend on that call having happened.
     */
    public View ll_nav;

    /**
     * Starts true so the first setContentView call, made from onCreate, reaches the framework with
     * the shell layout; onCreate then sets it false so every later call inflates into
     * ll_container.
     */
    private boolean isBaseActivityFlag = true;

    /**
     * Same object as this, set in onCreate; the inner receiver and its dialog listeners use it as
     * their Context.
     */
    protected BaseActivity activity;
    protected LayoutInflater mInflater;
    private LinearLayout ll_container;
    private TextView nav_title;
    private ImageView nav_left_img;
    private ImageView nav_right_img_leftof_tv_one;
    private ImageView nav_right_img_second;
    private ImageView nav_right_img_third;
    public TextView nav_right_tv_one;
    private TextView nav_right_goto_wish;
    private TextView nav_right_tv_two;
    private TextView nav_tv_search_cancel;
    private EditText nav_et_search;
    private View nav_ll_search;
    private RadioGroup rg_address;

    /**
     * 输入法
     */
    protected InputMethodManager inputMethodManager;

    private MessageReceiver mMessageReceiver;
    public static final String MESSAGE_RECEIVED_ACTION = "com.lormetra.MESSAGE_RECEIVED_ACTION";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_EXTRAS = "extras";

    /**
     * Shared by all instances, set true in onResume and false in onPause; because Android pauses
     * the leaving screen before resuming the next one, it stays true while any of these activities
     * is on top.
     */
    public static boolean isForeground = false;

    public static final String NOTIFICATION_RECEIVED_ACTION = "com.lormetra.NOTIFICATION_RECEIVED_ACTION";
    public static final String KEY_TITLE = "title";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Goes through the override below while the flag is still true, so the framework receives
        // the shell layout that holds ll_nav and ll_container.
        setContentView(R.layout.activity_base);
        isBaseActivityFlag = false;
        activity = this;
        // Must exist before a subclass calls setContentView, which inflates its layout with this
        // inflater.
        mInflater = LayoutInflater.from(activity);
        // Runs after the shell is set so findViewById finds the bar views; the subclass layout has
        // not been added yet.
        initView();
        // Registered before the early finish below, so onDestroy has a receiver to unregister even
        // on that path.
        registerMessageReceiver();  // used for receive msg
        //设置状态栏颜色
        SystemBarTintManager.activityConfig(activity, R.color.col_7fa787);

        //非任务栈根且由启动器重复打开时直接关闭
        if (!isTaskRoot()) {
            Intent intent = getIntent();
            String action = intent.getAction();
            // Example: tapping the launcher icon while the app's task already exists can start
            // this activity again on top of it; it is then not the root, carries CATEGORY_LAUNCHER
            // and ACTION_MAIN, and is closed so the existing screen stays in front. Other starts
            // into a non-root position continue.
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && action.equals(Intent.ACTION_MAIN)) {
                finish();
                // Skips the lookup below, so inputMethodManager stays null for this finishing
                // instance.
                return;
            }
        }
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        isForeground = true;
        // Paired with JPushInterface.onPause and MobclickAgent.onPause in onPause, so each visible
        // period is opened and closed once.
        JPushInterface.onResume(this);
        EaseUI.getInstance().getNotifier().reset();
        // While the push state is 0, every resume registers the receiver again, in place of the
        // earlier one, so the dialog shows once.
        if (MyReceiver.account_login_device_push_state == 0)
            registerMessageReceiver();  // used for receive msg
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        isForeground = false;
        JPushInterface.onPause(this);
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // Unregistering a receiver that was never registered throws IllegalArgumentException, so
        // this relies on onCreate having registered one before any return.
        unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }

    //for receive customer msg from jpush server
    public void registerMessageReceiver() {
        // Drops the previous instance first, so each activity holds at most one registered
        // receiver and one broadcast cannot raise two dialogs from the same screen.
        if (mMessageReceiver != null) unregisterReceiver(mMessageReceiver);
        mMessageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        // Priority only affects ordered broadcasts, where this receiver is placed ahead of
        // lower-priority ones.
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        filter.addAction(MESSAGE_RECEIVED_ACTION);
        // Only senders holding the package-scoped JPUSH_MESSAGE permission reach this receiver;
        // the null handler makes onReceive run on the main thread, where the dialog has to be
        // shown.
        registerReceiver(mMessageReceiver, filter, getPackageName() + ".permission.JPUSH_MESSAGE", null);
    }

    /**
     * Inner, non-static class so it can reach activity and getString of the enclosing screen;
     * intents with any other action are ignored.
     */
    public class MessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
                String message = intent.getStringExtra(KEY_MESSAGE);
                String extras = intent.getStringExtra(KEY_EXTRAS);
                // Example: message "hi" with extras "k" that JPushUtil.isEmpty reports as
                // non-empty builds "message : hi\nextras : k\n"; with empty extras only the first
                // line is kept, and a null message becomes "message : null\n" through string
                // concatenation.
                StringBuilder showMsg = new StringBuilder();
                showMsg.append(KEY_MESSAGE + " : " + message + "\n");
                if (!JPushUtil.isEmpty(extras)) {
                    showMsg.append(KEY_EXTRAS + " : " + extras + "\n");
                }
                // The dialog depends only on the static state in MyReceiver, not on the message
                // content; any other value goes straight to setCustomMsg.
                if (MyReceiver.account_login_device_push_state == 0) {
                    // Title and body come from string resources, followed by the cancel and
                    // confirm labels and one listener for each choice.
                    DialogHelper.showTwoChoiceDialog(activity, getString(R.string.login_error), getString(R.string.has_login_other), getString(R.string.cancel), getString(R.string.sure_), new DialogListener() {
                        @Override
                        public void handleMessage() {
                            // First listener: leaves the chat server, clears the stored user, marks the
                            // app as logged out and refreshes the main screen through its static instance.
                            HuanXinHttpRequest.logoutHuanXinServer();
                            WishsConfig.setUser(null);
                            NotifyCenter.isLogin = false;
                            // Calls onResume directly on the static MainActivity instance to
                            // redraw it for the logged-out state, so that instance must already be
                            // set.
                            MainActivity.mainActivity.onResume();
                        }
                    }, new DialogListener() {
                        @Override
                        public void handleMessage() {
                            // Second listener: opens LoginActivity with the extra isAccountIsLogin
                            // set to true.
                            Intent intent = new Intent(activity, LoginActivity.class);
                            intent.putExtra("isAccountIsLogin", true);
                            ActivityUtils.switchTo(activity, intent);
                        }
                    });
                }
                // Runs whether or not the dialog was shown.
                setCustomMsg(showMsg.toString());
            }
        }
    }

    private void setCustomMsg(String msg) {

    }

    /**
     * 隐藏输入法
     */

    protected void hideSoftKeyboard() {
        // softInputMode is compared as one whole value, so this early return matches only when the
        // window's mode is exactly the hidden state with no adjust bits beside it.
        if (getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
            return;
        // Uses the focused view's window token; with no focused view nothing is dismissed.
        // inputMethodManager is assigned at the end of onCreate.
        if (getCurrentFocus() != null)
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    public void setContentView(int layoutResID) {
        if (isBaseActivityFlag) {
            super.setContentView(layoutResID);
        } else {
            // Looked up on each call, so a second call appends another child to the container
            // instead of replacing the first.
            ll_container = (LinearLayout) findViewById(R.id.ll_container);
            ll_nav = findViewById(R.id.ll_nav);
            // Inflated with ll_container as parent so its layout attributes resolve, but not
            // attached; it is added below after its params are replaced with MATCH_PARENT in both
            // directions.
            View v = mInflater.inflate(layoutResID, ll_container, false);
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            v.setLayoutParams(layoutParams);
            ll_container.addView(v);
        }
    }

    private void initView() {
        initNavView();
        initContentView();
    }

    //nav导航栏配置
    protected void initNavView() {
        // Protected, so an override has to call this version, or the bar fields stay null and
        // every show helper fails.
        rg_address = (RadioGroup) findViewById(R.id.rg_address);
        nav_title = (TextView) findViewById(R.id.nav_title);
        nav_left_img = (ImageView) findViewById(R.id.nav_left_img);
        nav_ll_search = findViewById(R.id.nav_ll_search);
        nav_et_search = (EditText) findViewById(R.id.nav_et_search);
        nav_tv_search_cancel = (TextView) findViewById(R.id.nav_tv_search_cancel);
        nav_right_tv_one = (TextView) findViewById(R.id.nav_right_tv_one);
        nav_right_goto_wish = (TextView) findViewById(R.id.nav_right_goto_wish);
        nav_right_tv_two = (TextView) findViewById(R.id.nav_right_tv_two);
        nav_right_img_first = (ImageView) findViewById(R.id.nav_right_img_first);
        nav_right_img_second = (ImageView) findViewById(R.id.nav_right_img_second);
        nav_right_img_third = (ImageView) findViewById(R.id.nav_right_img_third);
        nav_right_img_leftof_tv_one = (ImageView) findViewById(R.id.nav_right_img_leftof_tv_one);
    }

    //内容界面加载相关定义配置
    private void initContentView() {
        loadingView = findViewById(R.id.viewloader_load);
    }


    /******************
     * nav
     ********************/
    protected void hideNav() {
        ll_nav.setVisibility(View.GONE);
    }

    protected void showNav() {
        ll_nav.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the title from a string resource; showBack resets the rest of the bar first.
     */
    protected void showNav(boolean showBack, int titleResid) {
        showBack(showBack);
        showTitle(true, titleResid);
    }

    protected void showNav(boolean showBack, String title) {
        showBack(showBack);
        showTitle(true, title);
    }

    protected void showNav(boolean showBack, boolean showTitle, int titleResid) {
        showBack(showBack);
        showTitle(showTitle, titleResid);
    }

    //文本相关。标题，返回键，文字作为右边可点击按钮的显示。
    protected void showNavRightTv(boolean showBack, boolean showTitle, String titleResid, int rightTVresId, View.OnClickListener tv_listener) {
        showBack(showBack);
        showTitle(showTitle, titleResid);
        showRightTV(true, rightTVresId, tv_listener);
    }

    protected void showNavRightTv(boolean showBack, boolean showTitle, String titleRes, String rightTvRes, View.OnClickListener tv_listener) {
        showBack(showBack);
        showTitle(showTitle, titleRes);
        showRightTV(true, rightTvRes, tv_listener);
    }

    //标题，返回键，右边跳转去下愿望的文字按钮
    protected void showNavRightTvGoTo(boolean showBack, boolean showTitle, String titleResid, int rightTVresId, View.OnClickListener tv_listener) {
        // The wish text view is outside navReset, so once shown it stays visible until
        // showRightTVGoToWish is called with false.
        showBack(showBack);
        showTitle(showTitle, titleResid);
        showRightTVGoToWish(true, rightTVresId, tv_listener);
    }


    //图像相关，标题title，返回键，右边图片
    protected void showNavRightImg(boolean showBack, boolean showTitle, int titleResid, int rightImgresId, View.OnClickListener img_listener) {
        showBack(showBack);
        showTitle(showTitle, titleResid);
        showRightImg(true, rightImgresId, img_listener);
    }

    //图像相关，标题title，返回键，右边图片
    protected void showNavRightImg(boolean showBack, boolean showTitle, String title, int rightImgresId, View.OnClickListener img_listener) {
        showBack(showBack);
        showTitle(showTitle, title);
        showRightImg(true, rightImgresId, img_listener);
    }

    //两个按钮相关，标题title，返回键，右边两张图片
    protected void showNavRightImgTwo(boolean showBack, boolean showTitle, String title, int right_img_second_resId, View.OnClickListener img_listener_second,
                                      int rightImgresId, View.OnClickListener
                                              tv_listener_first) {
        // Arguments list the second image before the first: rightImgresId and tv_listener_first go
        // to the first right image, right_img_second_resId and img_listener_second to the second.
        showBack(showBack);
        showTitle(showTitle, title);
        showRightImg(true, rightImgresId, tv_listener_first);
        showRightImgSecond(true, right_img_second_resId, img_listener_second);
    }

    //两个按钮相关，标题title，返回键，右边两段文字
    protected void showNavRightTVTwo(boolean showBack, boolean showTitle, int title, int right_tv_second_resId, View.OnClickListener tv_listener_second,
                                     int rightTvresId, View.OnClickListener
                                             tv_listener_first) {
        // The last pair fills nav_right_tv_one and the earlier pair nav_right_tv_two; the second
        // text is not reset by showBack, so it stays shown through later helper calls.
        showBack(showBack);
        showTitle(showTitle, title);
        showRightTV(true, rightTvresId, tv_listener_first);
        showRightTVTwo(true, right_tv_second_resId, tv_listener_second);
    }

    //图像相关，标题title，返回键，右边两张图片
    protected void showNavRightImgTwo(boolean showBack, boolean showTitle, int titleResid, int right_img_second_resId, View.OnClickListener img_listener_second, int rightImgresId, View.OnClickListener
            tv_listener_first) {
        showBack(showBack);
        showTitle(showTitle, titleResid);
        showRightImg(true, rightImgresId, tv_listener_first);
        showRightImgSecond(true, right_img_second_resId, img_listener_second);
    }

    //图像相关，标题title，返回键，右边三张图片
    protected void showNavRightImgThird(boolean showBack, boolean showTitle, int titleResid, int right_img_third_resId, View.OnClickListener img_listener_third, int
            right_img_second_resId, View
                                                .OnClickListener img_listener_second, int rightImgresId, View.OnClickListener tv_listener_first) {
        // Arguments run from the third image down to the first; navReset does not hide the third
        // image, so later helpers leave it shown.
        showBack(showBack);
        showTitle(showTitle, titleResid);
        showRightImg(true, rightImgresId, tv_listener_first);
        showRightImgSecond(true, right_img_second_resId, img_listener_second);
        showRightImgThird(true, right_img_third_resId, img_listener_third);
    }

    //图像相关，标题title，返回键，右边文字，文字左边图片
    protected void showNavRightTwo(boolean showBack, boolean showTitle, int titleResid, int right_img_second_resId, View.OnClickListener img_listener_second, int rightStringId, View.OnClickListener tv_listener_first) {
        // The image left of the first right text is outside navReset and no method here hides it
        // again, so it remains after later helper calls.
        showBack(showBack);
        showTitle(showTitle, titleResid);
        showRightImgForTV(true, right_img_second_resId, img_listener_second);
        showRightTV(true, rightStringId, tv_listener_first);
    }

    protected void showNavRightTwo(boolean showBack, boolean showTitle, String titleResid, int right_img_second_resId, View.OnClickListener img_listener_second, int
            rightStringId, View.OnClickListener tv_listener_first) {
        showBack(showBack);
        showTitle(showTitle, titleResid);
        showRightImgForTV(true, right_img_second_resId, img_listener_second);
        showRightTV(true, rightStringId, tv_listener_first);
    }

    //搜索框，返回键，右边文字
    protected void showNavSearch(boolean showBack, TextView.OnEditorActionListener editorActionListener, int
            cancelTextResId, View.OnClickListener tv_search_listener) {
        // navReset inside showBack hides the search box, so showSearch has to come after it.
        showBack(showBack);
        showSearch(true, editorActionListener);
        // The cancel label is a string resource shown in nav_right_tv_one.
        showRightTV(true, cancelTextResId, tv_search_listener);
    }

    protected void showBack(boolean showBack) {
        // Every showNav helper starts here, and the navReset at the end hides the title, the first
        // and second right images, the first right text and the search box, so each helper shows
        // its own parts after this call. The third image, the second text, the wish text, the
        // image left of the text and the radio group keep their earlier state.
        if (showBack) {
            nav_left_img.setVisibility(View.VISIBLE);
            nav_left_img.setImageResource(R.drawable.btn_back);
            nav_left_img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    backAction(v);
                }
            });
        } else {
            nav_left_img.setVisibility(View.GONE);
        }
        navReset();
    }

    /**
     * Hides the keyboard attached to the tapped view's window, then finishes; subclasses can
     * override it to change what the back image does.
     */
    protected void backAction(View sender) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(sender.getWindowToken(), 0);
        finish();
    }

    private void navReset() {
        // With false the resource id 0 is never passed to setText, so it is not looked up.
        showTitle(false, 0);

        showRightImg(false, 0, null);
        showRightImgSecond(false, 0, null);
        showRightTV(false, 0, null);
        showSearch(false, null);
    }

    /**
     * titleResid must be a string resource, since TextView.setText(int) looks it up and throws
     * Resources.NotFoundException for an unknown id.
     */
    private void showTitle(boolean showTitle, int titleResid) {
        if (showTitle) {
            nav_title.setVisibility(View.VISIBLE);
            nav_title.setText(titleResid);
        } else {
            nav_title.setVisibility(View.GONE);
        }
    }

    private void showTitle(boolean showTitle, String title) {
        if (showTitle) {
            nav_title.setVisibility(View.VISIBLE);
            nav_title.setText(title);
        } else {
            nav_title.setVisibility(View.GONE);
        }
    }

    private void showRightImg(boolean showRightImg, int rightImgresId, View.OnClickListener img_listener) {
        if (showRightImg) {
            nav_right_img_first.setVisibility(View.VISIBLE);
            nav_right_img_first.setImageResource(rightImgresId);
            nav_right_img_first.setOnClickListener(img_listener);
        } else {
            nav_right_img_first.setVisibility(View.GONE);
        }
    }

    private void showRightImgSecond(boolean showRightImgSecond, int rightImgresId, View.OnClickListener img_listener_second) {
        if (showRightImgSecond) {
            nav_right_img_second.setVisibility(View.VISIBLE);
            nav_right_img_second.setImageResource(rightImgresId);
            nav_right_img_second.setOnClickListener(img_listener_second);
        } else {
            nav_right_img_second.setVisibility(View.GONE);
        }
    }

    private void showRightImgThird(boolean showRightImgThird, int rightImgresId, View.OnClickListener img_listener_third) {
        if (showRightImgThird) {
            nav_right_img_third.setVisibility(View.VISIBLE);
            nav_right_img_third.setImageResource(rightImgresId);
            nav_right_img_third.setOnClickListener(img_listener_third);
        } else {
            nav_right_img_third.setVisibility(View.GONE);
        }
    }


    /**
     * Public, and with true the id must be a string resource; navReset calls it with false and 0,
     * which only hides the view.
     */
    public void showRightTV(boolean showRightTv, int rightTVresId, View.OnClickListener listener) {
        if (showRightTv) {
            nav_right_tv_one.setVisibility(View.VISIBLE);
            nav_right_tv_one.setText(rightTVresId);
            nav_right_tv_one.setOnClickListener(listener);
        } else {
            nav_right_tv_one.setVisibility(View.GONE);
        }
    }

    /**
     * 右边跳转去下愿望的文字按钮
     */
    public void showRightTVGoToWish(boolean showRightTv, int rightTVresId, View.OnClickListener listener) {
        if (showRightTv) {
            nav_right_goto_wish.setVisibility(View.VISIBLE);
            nav_right_goto_wish.setText(rightTVresId);
            nav_right_goto_wish.setOnClickListener(listener);
        } else {
            nav_right_goto_wish.setVisibility(View.GONE);
        }
    }

    /**
     * Takes literal text rather than a resource id; a null string shows an empty label.
     */
    public void showRightTV(boolean showRightTv, String rightTVresId, View.OnClickListener listener) {
        if (showRightTv) {
            nav_right_tv_one.setVisibility(View.VISIBLE);
            nav_right_tv_one.setText(rightTVresId);
            nav_right_tv_one.setOnClickListener(listener);
        } else {
            nav_right_tv_one.setVisibility(View.GONE);
        }
    }

    /**
     * Hiding leaves the old editor listener attached; showing again replaces it.
     */
    private void showSearch(boolean showSearch, TextView.OnEditorActionListener editorActionListener) {
        if (showSearch) {
            nav_ll_search.setVisibility(View.VISIBLE);
            nav_et_search.setOnEditorActionListener(editorActionListener);
        } else {
            nav_ll_search.setVisibility(View.GONE);
        }
    }

    public void showRightTVTwo(boolean showRightTwoTv, int rightTwoTVresId, View.OnClickListener listener) {
        if (showRightTwoTv) {
            nav_right_tv_two.setVisibility(View.VISIBLE);
            nav_right_tv_two.setText(rightTwoTVresId);
            nav_right_tv_two.setOnClickListener(listener);
        } else {
            nav_right_tv_two.setVisibility(View.GONE);
        }
    }

    private void showRightImgForTV(boolean showRightImg, int rightImgresId, View.OnClickListener img_listener) {
        if (showRightImg) {
            nav_right_img_leftof_tv_one.setVisibility(View.VISIBLE);
            nav_right_img_leftof_tv_one.setImageResource(rightImgresId);
            nav_right_img_leftof_tv_one.setOnClickListener(img_listener);
        } else {
            nav_right_img_leftof_tv_one.setVisibility(View.GONE);
        }
    }

    public void showTwoImage(boolean showLeftImg, int imageRes, boolean showTitle, int titleRes, boolean showRight, int imageResR, View.OnClickListener left, View
            .OnClickListener right) {
        // Does not go through showBack, so apart from the first right text hidden here every bar
        // part keeps its state, and the left image takes the given icon and listener in place of
        // the back action.
        nav_right_tv_one.setVisibility(View.GONE);
        if (showLeftImg) {
            nav_left_img.setVisibility(View.VISIBLE);
            nav_left_img.setImageResource(imageRes);
            nav_left_img.setOnClickListener(left);
        } else {
            nav_left_img.setVisibility(View.GONE);
        }
        showTitle(showTitle, titleRes);
        if (showRight) {
            nav_right_img_first.setVisibility(View.VISIBLE);
            nav_right_img_first.setImageResource(imageResR);
            nav_right_img_first.setOnClickListener(right);
        } else {
            nav_right_img_first.setVisibility(View.GONE);
        }
    }

    public void onlyShowTitle(int title) {
        // showNav then hides the back image and resets the bar through navReset before it shows
        // the title, which must be a string resource.
        nav_right_tv_one.setVisibility(View.GONE);
        nav_right_img_first.setVisibility(View.GONE);
        showNav(false, title);
    }

    /****************** select address ********************/
    public void showRadioGroup(int rightImgresId, View.OnClickListener right) {
        // The radio group is outside navReset, so it stays visible after later helper calls.
        rg_address.setVisibility(View.VISIBLE);
        // Called before the given icon is set, because its reset would hide the first right image.
        showBack(true);
        nav_right_img_first.setVisibility(View.VISIBLE);
        nav_right_img_first.setImageResource(rightImgresId);
        // getDimension returns a float pixel size that the cast truncates, e.g. 13.5 becomes 13,
        // and the same value is applied to all four sides.
        nav_right_img_first.setPadding((int) getResources().getDimension(R.dimen.dp_5), (int) getResources().getDimension(R.dimen.dp_5), (int) getResources().getDimension
                (R.dimen.dp_5), (int) getResources().getDimension(R.dimen.dp_5));
        nav_right_img_first.setOnClickListener(right);

    }


}
