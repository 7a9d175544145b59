/*
 * Shows one wish in full: a header with author, text, label and images, a list of follow-up
 * entries kept in wishLines, and a tab strip that switches between comments and praises. Intent
 * extras give a first paint through initData, then getData posts to the server and, by its three
 * flags, rebuilds everything, only the entries, or only the comments. Each action (praise,
 * comment, delete, complete, give up, wish again, delay, visibility, egg) posts a request, patches
 * the shared TWishes in place, and redraws through initData(…, true) or getData. The status flags
 * feed the more menu, and NotifyCenter.isZanOrPing decides whether back returns the edited wish to
 * the caller. The static wishDetailActivity and myListView_WishLine let the static egg methods and
 * other screens reach the page that is in front.
 */
package com.lormetra.controller.wish;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.lormetra.Constant.NotifyCenter;
import com.lormetra.R;
import com.lormetra.adapter.WishDetailAdapter;
import com.lormetra.adapter.WishLineAdapter;
import com.lormetra.config.WishsConfig;
import com.lormetra.controller.Setting.BlacklistActivity;
import com.lormetra.controller.base.BaseActivity;
import com.lormetra.controller.dialog.DialogHelper;
import com.lormetra.controller.dialog.DialogListener;
import com.lormetra.controller.find.ReportActivity;
import com.lormetra.controller.user.LoginActivity;
import com.lormetra.db.DBCallBack;
import com.lormetra.db.dao.TImagePathDao;
import com.lormetra.http.HttpClient;
import com.lormetra.http.HttpListener;
import com.lormetra.http.ResponseResult;
import com.lormetra.http.WishHttpRequest;
import com.lormetra.model.Comments;
import com.lormetra.model.TWishImage;
import com.lormetra.model.TWishes;
import com.lormetra.utils.ActivityUtils;
import com.lormetra.utils.AppManager;
import com.lormetra.utils.DateUtils;
import com.lormetra.utils.ImageLoaderHelper;
import com.lormetra.utils.JSONUtils;
import com.lormetra.utils.StringUtils;
import com.lormetra.utils.UIHelper;
import com.lormetra.view.MyListView;
import com.lormetra.view.RatioImageView;
import com.lormetra.view.RoundImageView;
import com.lormetra.view.ToastHelper;
import com.lormetra.view.WheelTime;
import com.lormetra.view.WishDetailListView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;

public class WishDetailActivity extends BaseActivity implements OnClickListener {

    /**
     * Outer list. initView adds three header views to it, in this order: the wish header, the
     * inline tab strip, and the container holding the comment and praise lists. Its own adapter is
     * bound to an empty list.
     */
    private WishDetailListView listview_wishDetail;
    /**
     * The wish being shown. getData replaces the whole object when it runs with isAll. The action
     * callbacks change it in place, and backAction or onKeyDown hand it back to the caller when
     * NotifyCenter.isZanOrPing is set.
     */
    private TWishes wishDetail;
    /**
     * Bound to an empty list, so it adds no rows. Its isShowZan field is read everywhere as the
     * tab flag: true means the praise tab is showing and false means the comment tab.
     */
    private WishDetailAdapter detailAdapter;
    private WishDetailAdapter priaseAdapter;
    private WishDetailAdapter commentsAdapter;
    private View include_images;
    /**
     * tv_show_zan and tv_show_ping are the pinned tab strip in the activity layout. Views with the
     * same ids inside PingOrZanView form the inline strip that scrolls away. Every count update
     * writes to both copies so they stay equal.
     */
    private TextView tv_wish_detail, tv_wishCreate_time, tv_stauts_time, tv_user_name, tv_show_zan, tv_show_ping,
            header_tv_show_zan;
    private ImageView img_detail_zan, img_status;
    // 大图
    private RatioImageView img_one, img_two, img_third, img_four, img_five, img_six, img_seven, img_nine, img_eight;
    private RoundImageView round_img_user;
    /**
     * include_header_item is the pinned copy of the tab strip that the scroll listener shows.
     * ll_null is the empty state shown when the wish cannot be loaded.
     */
    private LinearLayout ll_imagesize3, ll_imagesize6, ll_imagesize9, ll_detail_ping, ll_detail_zan, ll_zan_empty,
            ll_ping_empty, include_header_item, ll_null, ll_cando, ll_bg_pull;
    private MyListView myListView_detail_priase;
    private MyListView myListView_detail_comments;
    /**
     * Both lists are cleared and refilled in place, never reassigned after showComments. Their
     * adapters hold the same list objects, so notifyDataSetChanged sees the new rows.
     */
    private List<Comments> priases;
    private List<Comments> comments;
    /**
     * Local image paths of the entry just added through AddWishActivity. When getData rebuilds the
     * entries, the entry whose id equals addWishId gets these paths in place of the list parsed
     * from the server enclosure.
     */
    private ArrayList<String> tempUrl;
    private View header_wish_content;
    private View PingOrZanView;
    private View myListView_detail;
    /**
     * Taken from the "type" intent extra. initData uses it to choose which label arguments go to
     * StringUtils.setLabelText, and the shield action passes it to WishHttpRequest.wishShield.
     */
    private String type;
    private static final int WISHLINE = 1007;
    private static final int ADD_WISH_LINE = 1004;
    /**
     * Static so other screens can reach the entry list of the page in front. onStart points it
     * back at this page, and onDestroy clears it only while it still belongs here.
     */
    public static MyListView myListView_WishLine;
    private List<TWishes> wishLines;
    private WishLineAdapter wishLineAdapter;
    private View wishLineHeader;
    /**
     * Starts empty so no parsed entry matches it until an add result arrives in onActivityResult.
     */
    private String addWishId = "";
    private String image_url;
    /**
     * Index into wishLines, not an adapter position. It is stored before line detail opens so the
     * WISHLINE result patches the same entry.
     */
    private int positionClick = 0;
    /**
     * Index into comments for the comment whose author was sent to the blacklist screen. The
     * GOTOBLACKLIST result reads it.
     */
    private int positionCommentClick = 0;
    public static final int GOTOBLACKLIST = 10090;
    public static final int WISHDETAILGO = 10092;
    private String wishId;
    /**
     * Status flags: isMine means the signed-in user created the wish, isBe is state "1", isAgain
     * is state "3", isOpen is canView "1", isHasLable means the label text is non-empty, and
     * isOverdue means the remaining days came back negative. The more menu and the status-time
     * toggle read them.
     */
    boolean isMine = true;
    boolean isBe = false;
    boolean isAgain = false;
    boolean isOpen = false;
    boolean isHasLable = false;
    boolean isOverdue = false;
    private boolean isPostpone = false;
    /**
     * Static handle on the page in front. showWishEggDialog, addWishEgg and wishComplete use it as
     * their context, and addWishEgg reads wishId through it.
     */
    public static WishDetailActivity wishDetailActivity;
    private String share_content = "希望你想要的自由美好，都能如愿。";
    /**
     * Replaced by the server's shareWishPageURL each time getData succeeds. share_Third uses it as
     * the link or appends it to the text.
     */
    private String click_url = "http://e.eqxiu.com/s/5D7IbFzN";
    private String share_title = "【如愿】希望你想要的自由美好都能如愿！";
    /**
     * From the "isHot" extra. When set, a partial getData also refreshes the comment and praise
     * counts, and the count returned on back is summed over the wish and its entries.
     */
    private boolean isHot = false;
    /**
     * True while the outer list is scrolled past the inline tab strip. A repeat tap on the active
     * tab then jumps back to the comment container.
     */
    private boolean isTop = false;
    private TextView tv_bottom_show, tv_top_show;
    /**
     * Used as both the key and the value of the extra that tells AddWishActivity it was opened
     * from this page.
     */
    public static final String WISH_DETAIL = "WISH_DETAIL";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wish_detail);
        wishDetailActivity = this;
        // The click handler reads the status fields each time it fires. The menu therefore
        // reflects the state after earlier actions, not the state at creation.
        showNavRightImg(true, true, getString(R.string.wish_detail), R.drawable.more, new OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(activity, "Fx_15");
                showMoreDialog(isMine, isAgain, isOpen, isHasLable);
            }
        });
        type = getIntent().getStringExtra("type");
        wishDetail = (TWishes) getIntent().getSerializableExtra("wishDetail");
        isHot = getIntent().getBooleanExtra("isHot", false);
        initView();
        if (wishDetail != null) {
            initData(wishDetail, false);
            wishId = wishDetail.getWishId();
            getData(wishId, false, false, false);
        } else {
            wishId = getIntent().getStringExtra("wishId");
            getData(wishId, true, false, false);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // 静态入口（彩蛋下拉、心路历程行的刷新）指向回到前台的这一页
        wishDetailActivity = this;
        // The same view is looked up again so the static field points at this page after another
        // instance's onStart or onDestroy has changed it.
        myListView_WishLine = (MyListView) header_wish_content.findViewById(R.id.myListView_WishLine);
    }

    @Override
    protected void onDestroy() {
        // The statics are cleared only when they still refer to this instance. A newer page that
        // took them over in its own onStart is not cut off.
        if (wishDetailActivity == this) { // 不再留住已关掉的页面
            wishDetailActivity = null;
            myListView_WishLine = null;
        }
        super.onDestroy();
    }

    /**
     * Builds the fixed layout: the two tab strips, the three outer header views, the entry list
     * with its adapter, and the comment and praise lists. showWishLine and showComments must run
     * before the login check at the end, because it removes wishLineHeader, and before any
     * initData call, which uses their adapters.
     */
    public void initView() {
        tv_bottom_show = (TextView) findViewById(R.id.tv_bottom_show);
        tv_top_show = (TextView) findViewById(R.id.tv_top_show);
        ll_bg_pull = (LinearLayout) findViewById(R.id.ll_bg_pull);
        ll_null = (LinearLayout) findViewById(R.id.ll_null);
        ll_cando = (LinearLayout) findViewById(R.id.ll_cando);
        ll_detail_ping = (LinearLayout) findViewById(R.id.ll_detail_ping);
        ll_detail_zan = (LinearLayout) findViewById(R.id.ll_detail_zan);
        img_detail_zan = (ImageView) findViewById(R.id.img_detail_zan);
        tv_show_zan = (TextView) findViewById(R.id.tv_show_zan);
        tv_show_ping = (TextView) findViewById(R.id.tv_show_ping);
        // The comment tab is selected by default in the pinned strip here and in the inline strip
        // below. Clicks on both copies go to onClick, so either copy switches tabs.
        tv_show_ping.setSelected(true);
        tv_show_zan.setOnClickListener(this);
        tv_show_ping.setOnClickListener(this);
        ll_detail_zan.setOnClickListener(this);
        ll_detail_ping.setOnClickListener(this);
        listview_wishDetail = (WishDetailListView) findViewById(R.id.listview_wishDetail);
        // Pull-to-refresh and load-more are turned off. Content arrives only through getData and
        // the action callbacks.
        listview_wishDetail.setPullRefreshEnable(false);
        listview_wishDetail.setPullLoadEnable(false);
        include_header_item = (LinearLayout) findViewById(R.id.include_header_item);
        header_wish_content = View.inflate(activity, R.layout.wish_detail_header, null);
        listview_wishDetail.addHeaderView(header_wish_content);
        tv_stauts_time = (TextView) header_wish_content.findViewById(R.id.tv_stauts_time);
        img_status = (ImageView) header_wish_content.findViewById(R.id.img_status);

        PingOrZanView = View.inflate(activity, R.layout.detail_header_item, null);

        listview_wishDetail.addHeaderView(PingOrZanView);
        myListView_detail = View.inflate(activity, R.layout.detail_comments, null);
        listview_wishDetail.addHeaderView(myListView_detail);
        PingOrZanView.findViewById(R.id.tv_show_ping).setSelected(true);
        PingOrZanView.findViewById(R.id.tv_show_zan).setOnClickListener(this);
        PingOrZanView.findViewById(R.id.tv_show_ping).setOnClickListener(this);

        showWishLine(header_wish_content);
        showComments();

        listview_wishDetail.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {}

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Rows 0 and 1 are the wish header and the inline strip. Once the first visible
                // row is past them, the pinned strip is shown; otherwise it is hidden and the
                // inline strip is made visible again.
                if (firstVisibleItem > 1) {
                    isTop = true;
                    include_header_item.setVisibility(View.VISIBLE);
                } else {
                    isTop = false;
                    include_header_item.setVisibility(View.GONE);
                    PingOrZanView.setVisibility(View.VISIBLE);
                }
            }
        });

        tv_stauts_time.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(activity, "Fx_21");
                // The toggle is skipped for wishes that are completed, given up or overdue, and
                // for the three open-ended term strings. Otherwise the text flips between the
                // remaining-days form (for example last + "5" + day) and end_with + wishTerm. If
                // the current text matches neither form, nothing changes.
                if (isBe || isAgain || isOverdue || wishDetail.getSurplusDays().equals("无期限")
                        || wishDetail.getSurplusDays().equals("一辈子") || wishDetail.getSurplusDays().equals("一万年")) {
                } else {
                    if (tv_stauts_time.getText().toString().equals(getString(R.string.end_with) + wishDetail.getWishTerm())) {
                        tv_stauts_time.setText(wishDetail.getSurplusDays());
                    } else if (tv_stauts_time.getText().toString().equals(wishDetail.getSurplusDays())) {
                        tv_stauts_time.setText(getString(R.string.end_with) + wishDetail.getWishTerm());
                    }
                }

            }
        });

        // A first guess from login alone; initData refines it by comparing the creator id.
        // Removing wishLineHeader when the wish is not the user's drops the add row at position 0,
        // which shifts the position-to-index mapping in the entry click handler.
        if (NotifyCenter.isLogin) {
            listview_wishDetail.isMine = true;
            isMine = true;
        } else {
            listview_wishDetail.isMine = false;
            isMine = false;
            myListView_WishLine.removeHeaderView(wishLineHeader);
            tv_bottom_show.setVisibility(View.GONE);
        }
       
    }

    /**
     * Derives the ownership and status flags from the given wish and writes its comment and praise
     * counts to both tab strips. When isUpdate is false it also binds the header: avatar, name,
     * time, text with label, and images. The action callbacks pass true after changing only counts
     * or praise state, so the header and images are not rebound.
     */
    public void initData(TWishes wishDetail, boolean isUpdate) {
        // 判断是否是自己的愿望
        if (NotifyCenter.isLogin) {
            // WishsConfig.getUser() is called only inside the logged-in branch. When not logged
            // in, the page is treated as someone else's wish.
            if (WishsConfig.getUser().getUserId().equals(wishDetail.getWishCreaterId())) {
                listview_wishDetail.isMine = true;
                isMine = true;
            } else {
                listview_wishDetail.isMine = false;
                isMine = false;
                myListView_WishLine.removeHeaderView(wishLineHeader);
                tv_bottom_show.setVisibility(View.GONE);
            }
        } else {
            listview_wishDetail.isMine = false;
            isMine = false;
            myListView_WishLine.removeHeaderView(wishLineHeader);
            tv_bottom_show.setVisibility(View.GONE);
        }



        // A non-empty egg is always shown. On someone else's wish an empty egg is written too,
        // which clears the text. On the user's own wish an empty egg leaves tv_top_show as it was.
        if (!StringUtils.isEmpty(wishDetail.getWishEgg())) {
            tv_top_show.setText(wishDetail.getWishEgg());
        } else if (!isMine) {
            tv_top_show.setText(wishDetail.getWishEgg());
        }


        // Ownership is pushed into the entry adapter and the list redrawn, because a refetched
        // wish can change isMine after the adapter was filled.
        wishLineAdapter.isMine = isMine;
        wishLineAdapter.notifyDataSetChanged();
        // State "1" (completed) shows img_status with whatever image it already holds and hides
        // the remaining-time text. State "3" below sets the give-up image. Neither branch hides
        // img_status for other states; wishOnceAgain does that itself.
        if ("1".equals(wishDetail.getWishStates())) {
            isBe = true;
            img_status.setVisibility(View.VISIBLE);
            tv_stauts_time.setVisibility(View.GONE);
        } else {
            isBe = false;
        }
        if ("2".equals(wishDetail.getWishStates())) {
            isPostpone = true;
        } else {
            isPostpone = false;
        }
        if ("3".equals(wishDetail.getWishStates())) {
            isAgain = true;
            img_status.setVisibility(View.VISIBLE);
            img_status.setImageResource(R.drawable.wish_give_up);
            tv_stauts_time.setVisibility(View.GONE);
        } else {
            isAgain = false;
        }
        // 判断是否公开可见
        if ("1".equals(wishDetail.getCanView())) {
            isOpen = true;
        } else {
            isOpen = false;
        }
        // 判断许下的愿望是否有标签
        if (!StringUtils.isEmpty(wishDetail.getLabelText())) {
            isHasLable = true;
        } else {
            isHasLable = false;
        }
        if (isUpdate) {

            // Both branches set the praise icon and the two count texts the same way. Only the
            // non-update branch goes on to look up and bind the header views.
            if ("1".equals(wishDetail.getIsMakePraise())) {
                img_detail_zan.setSelected(true);
            } else {
                img_detail_zan.setSelected(false);
            }
            tv_show_ping.setText("评论" + "\t" + wishDetail.getCommentCount());
            tv_show_zan.setText("赞" + "\t" + wishDetail.getPraiseCount());
            TextView tv_ping = (TextView) PingOrZanView.findViewById(R.id.tv_show_ping);
            TextView tv_zan = (TextView) PingOrZanView.findViewById(R.id.tv_show_zan);
            tv_ping.setText("评论" + "\t" + wishDetail.getCommentCount());
            tv_zan.setText("赞" + "\t" + wishDetail.getPraiseCount());
        } else {
            if ("1".equals(wishDetail.getIsMakePraise())) {
                img_detail_zan.setSelected(true);
            } else {
                img_detail_zan.setSelected(false);
            }
            tv_show_ping.setText("评论" + "\t" + wishDetail.getCommentCount());
            tv_show_zan.setText("赞" + "\t" + wishDetail.getPraiseCount());
            TextView tv_ping = (TextView) PingOrZanView.findViewById(R.id.tv_show_ping);
            TextView tv_zan = (TextView) PingOrZanView.findViewById(R.id.tv_show_zan);
            tv_ping.setText("评论" + "\t" + wishDetail.getCommentCount());
            tv_zan.setText("赞" + "\t" + wishDetail.getPraiseCount());

            // The header views are looked up here rather than in initView, so they are available
            // only after the first initData(…, false). tv_stauts_time is found again from the same
            // header and refers to the same view.
            round_img_user = (RoundImageView) header_wish_content.findViewById(R.id.round_img_user);
            round_img_user.setOnClickListener(this);
            tv_user_name = (TextView) header_wish_content.findViewById(R.id.tv_user_name);
            tv_wishCreate_time = (TextView) header_wish_content.findViewById(R.id.tv_wishCreate_time);
            tv_stauts_time = (TextView) header_wish_content.findViewById(R.id.tv_stauts_time);
            tv_wish_detail = (TextView) header_wish_content.findViewById(R.id.tv_wish_detail);
            include_images = header_wish_content.findViewById(R.id.include_images);
            ll_imagesize3 = (LinearLayout) header_wish_content.findViewById(R.id.ll_imagesize3);
            ll_imagesize6 = (LinearLayout) header_wish_content.findViewById(R.id.ll_imagesize6);
            ll_imagesize9 = (LinearLayout) header_wish_content.findViewById(R.id.ll_imagesize9);
            img_one = (RatioImageView) header_wish_content.findViewById(R.id.img_one);
            img_two = (RatioImageView) header_wish_content.findViewById(R.id.img_two);
            img_third = (RatioImageView) header_wish_content.findViewById(R.id.img_third);
            img_four = (RatioImageView) header_wish_content.findViewById(R.id.img_four);
            img_five = (RatioImageView) header_wish_content.findViewById(R.id.img_five);
            img_six = (RatioImageView) header_wish_content.findViewById(R.id.img_six);
            img_seven = (RatioImageView) header_wish_content.findViewById(R.id.img_seven);
            img_nine = (RatioImageView) header_wish_content.findViewById(R.id.img_nine);
            img_eight = (RatioImageView) header_wish_content.findViewById(R.id.img_eight);

            ImageLoaderHelper.displayNetHeaderImage(round_img_user, wishDetail.getWishCreaterAvatar());
            tv_user_name.setText(wishDetail.getWishCreaterName());
            tv_wishCreate_time.setText(DateUtils.setWishTime(wishDetail.getCreateDate()));
            // With a label, the shown text is "#label#content", for example label "run" and
            // content "every day" give "#run#every day". Type "1" passes empty label and creator
            // ids with mode "2", and type "2" passes both ids with mode "1". For any other type, a
            // labeled wish's text is not set on this call.
            if (StringUtils.isEmpty(wishDetail.getLabelText())) {
                tv_wish_detail.setText(wishDetail.getTextContent());
            } else {
                if (type.equals("1")) {
                    tv_wish_detail.setText("#" + wishDetail.getLabelText() + "#" + wishDetail.getTextContent());
                    StringUtils.setLabelText("#" + wishDetail.getLabelText() + "#" + wishDetail.getTextContent(), tv_wish_detail, activity, wishDetail.getLabelText(), "", "", "2");
                } else if (type.equals("2")) {
                    tv_wish_detail.setText("#" + wishDetail.getLabelText() + "#" + wishDetail.getTextContent());
                    StringUtils.setLabelText("#" + wishDetail.getLabelText() + "#" + wishDetail.getTextContent(), tv_wish_detail, activity, wishDetail.getLabelText(), wishDetail.getLabelId(), wishDetail.getWishCreaterId(), "1");
                }

            }
            header_wish_content.findViewById(R.id.view_horizontalSeparation).setVisibility(View.GONE);
            // UIHelper.showImages receives all three row containers, all nine image views and the
            // wish's image list, and lays the images into the grid.
            UIHelper.showImages(activity, include_images, ll_imagesize3, ll_imagesize6, ll_imagesize9, img_one, img_two, img_third, img_four, img_five, img_six,
                    img_seven, img_eight, img_nine, wishDetail.getImageUrl());
        }
    }

    /**
     * 初始化愿望愿景列表
     *
     * @param view
     */
    public void showWishLine(View view) {
        // For the user's own wish, row 0 is wishLineHeader (the add row) and data starts at row 1,
        // so the index is position - 1. For others the header has been removed and the index
        // equals position. For example, tapping row 3 on one's own wish opens wishLines.get(2) and
        // stores positionClick = 2. Entries whose getIsFirstWishWay is "1" do nothing when tapped.
        myListView_WishLine = (MyListView) view.findViewById(R.id.myListView_WishLine);
        // 头部
        wishLineHeader = View.inflate(activity, R.layout.wish_line_header, null);
        myListView_WishLine.addHeaderView(wishLineHeader);
        // 数据
        wishLines = new ArrayList<>();
        wishLineAdapter = new WishLineAdapter(activity, wishLines);
        myListView_WishLine.setAdapter(wishLineAdapter);
        myListView_WishLine.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (isMine) {
                    if (position == 0) {
                        MobclickAgent.onEvent(activity, "Yw_08");
                        // The add screen's result comes back as ADD_WISH_LINE. onActivityResult
                        // then loads the new entry's local images and reloads the entry list.
                        Intent intent = new Intent(activity, AddWishActivity.class);
                        intent.putExtra(WISH_DETAIL, WISH_DETAIL);
                        intent.putExtra("WishId", wishDetail.getWishId());
                        ActivityUtils.switchToForResult(activity, intent, ADD_WISH_LINE);
                    } else {
                        if ("1".equals(wishLines.get(position - 1).getIsFirstWishWay())) {
                        } else {
                            positionClick = position - 1;
                            Intent intent = new Intent(activity, WishLineDetailActivity.class);
                            intent.putExtra("wishId", wishLines.get(position - 1).getWishId());
                            startActivityForResult(intent, WISHLINE);
                        }
                    }
                } else {
                    if ("1".equals(wishLines.get(position).getIsFirstWishWay())) {
                    } else {
                        positionClick = position;
                        Intent intent = new Intent(activity, WishLineDetailActivity.class);
                        intent.putExtra("wishId", wishLines.get(position).getWishId());
                        startActivityForResult(intent, WISHLINE);
                    }
                }
            }
        });
    }

    /**
     * Fetches the wish detail and picks one of three paths. isOnlyLine replaces only wishLines.
     * isOnlyComments replaces only comments. Otherwise the wish info is applied (fully when isAll,
     * partly when not) and entries and comments are appended. isAll matters only on that last
     * path. loginUserId is sent as "" when logged out. Every successful response updates
     * click_url.
     */
    public void getData(String wishId, final boolean isAll, final boolean isOnlyLine, final boolean isOnlyComments) {
        RequestParams params = new RequestParams();
        params.put("wishId", wishId);
        if (!NotifyCenter.isLogin) {
            params.put("loginUserId", "");
        } else {
            params.put("loginUserId", WishsConfig.getUser().getUserId());
        }
        HttpClient.post("http://wishes.example/v2X/wish/wishDetail", params, activity, new HttpListener<ResponseResult>() {
            @Override
            public void handMessage(ResponseResult obj) {
                if (obj != null) {
                    if ("0".equals(obj.getCode())) {
                        try {
                            click_url = JSONUtils.getJSONString(obj.getResult(), "shareWishPageURL");
                            if (isOnlyLine) {
                                // The entry list is cleared and refilled in place, not reassigned,
                                // so wishLineAdapter keeps seeing the same list object.
                                wishLines.clear();
                                List<TWishes> list = JSONUtils.jsonArrayToListBean(TWishes.class, obj.getResult().getJSONArray("wishWayList"));
                                for (TWishes wish : list) {
                                    // The entry whose id equals addWishId takes the local paths
                                    // collected in onActivityResult. Every other entry parses its
                                    // enclosure. Each entry is also given the wish's creator id.
                                    if (wish.getWishId().equals(addWishId)) {
                                        wish.setImageUrl(tempUrl);
                                    } else {
                                        wish.setImageUrl(StringUtils.getList(wish.getEnclosure()));
                                    }
                                    wish.setWishCreaterId(wishDetail.getWishCreaterId());
                                    wishLines.add(wish);
                                }
                                wishLineAdapter.isMine = isMine;
                                wishLineAdapter.notifyDataSetChanged();
                            } else if (isOnlyComments) {
                                comments.clear();
                                List<Comments> comment = JSONUtils.jsonArrayToListBean(Comments.class, obj.getResult().getJSONArray("commentMapList"));
                                comments.addAll(comment);
                                // The shown comment count is replaced by the fetched size only
                                // when at least one comment came back. With zero rows the previous
                                // count stays and the list shows ll_ping_empty.
                                if (comments.size() > 0) {
                                    wishDetail.setCommentCount(comments.size() + "");
                                    initData(wishDetail, true);
                                }
                                commentsAdapter.notifyDataSetChanged();
                            } else {
                                String canView;
                                if (isAll) {
                                    // On the isAll path the whole wish object is replaced. If
                                    // parsing yields null, the empty state is shown and the
                                    // callback returns before any entries or comments are touched.
                                    wishDetail = JSONUtils.jsonObjectToBean(TWishes.class, obj.getResult().getJSONObject("wishInfo"));

                                    if (wishDetail == null) {
                                        ll_null.setVisibility(View.VISIBLE);

                                        ll_bg_pull.setVisibility(View.GONE);

                                        listview_wishDetail.setVisibility(View.GONE);
                                        return;
                                    } else {
                                        wishDetail.setImageUrl(StringUtils.getList(wishDetail.getEnclosure()));

                                        // Numeric remaining days are turned into display text.
                                        // "-3" becomes has_postpone + "3" + day and sets
                                        // isOverdue, while "5" becomes last + "5" + day. The three
                                        // open-ended strings are kept as they are. From here on
                                        // getSurplusDays holds display text, which the status
                                        // toggle compares against.
                                        if (!wishDetail.getSurplusDays().equals("无期限") && !wishDetail.getSurplusDays().equals("一辈子") && !wishDetail.getSurplusDays().equals("一万年")) {
                                            if (Integer.parseInt(wishDetail.getSurplusDays()) < 0) {
                                                isOverdue = true;
                                                wishDetail.setSurplusDays(getString(R.string.has_postpone) + (-Integer.parseInt(wishDetail.getSurplusDays())) + getString(R.string.day));
                                            } else {
                                                isOverdue = false;
                                                wishDetail.setSurplusDays(getString(R.string.last) + wishDetail.getSurplusDays() + getString(R.string.day));

                                            }
                                        } else {
                                            // 重新赋值
                                            wishDetail.setSurplusDays(wishDetail.getSurplusDays());

                                        }

                                        canView = wishDetail.getCanView();
                                        initData(wishDetail, false);

                                    }
                                } else {
                                    // 只更新部分愿望信息
                                    String wishTerm = JSONUtils.getJSONString(obj.getResult().getJSONObject("wishInfo"), "wishTerm");
                                    String surplusDays = JSONUtils.getJSONString(obj.getResult().getJSONObject("wishInfo"), "surplusDays");
                                    canView = JSONUtils.getJSONString(obj.getResult().getJSONObject("wishInfo"), "canView");
                                    String wishEgg = JSONUtils.getJSONString(obj.getResult().getJSONObject("wishInfo"), "wishEgg");
                                    String blackUser = JSONUtils.getJSONString(obj.getResult().getJSONObject("wishInfo"), "blackUser");
                                    if (isHot) {
                                        wishDetail.setCommentCount(JSONUtils.getJSONString(obj.getResult().getJSONObject("wishInfo"), "commentCount"));
                                        wishDetail.setPraiseCount(JSONUtils.getJSONString(obj.getResult().getJSONObject("wishInfo"), "praiseCount"));
                                        tv_show_ping.setText("评论" + "\t" + wishDetail.getCommentCount());
                                        tv_show_zan.setText("赞" + "\t" + wishDetail.getPraiseCount());
                                        TextView tv_ping = (TextView) PingOrZanView.findViewById(R.id.tv_show_ping);
                                        TextView tv_zan = (TextView) PingOrZanView.findViewById(R.id.tv_show_zan);
                                        tv_ping.setText("评论" + "\t" + wishDetail.getCommentCount());
                                        tv_zan.setText("赞" + "\t" + wishDetail.getPraiseCount());
                                    }
                                    wishDetail.setBlackUser(blackUser);


                                    // The same egg rule as in initData: non-empty is always shown,
                                    // and empty is written only on someone else's wish.
                                    if (!StringUtils.isEmpty(wishEgg)) {
                                        tv_top_show.setText(wishEgg);
                                    } else if (!isMine) {
                                        tv_top_show.setText(wishEgg);
                                    }

                                    wishDetail.setWishTerm(wishTerm);
                                    // The same day conversion as on the isAll path, applied to the
                                    // freshly read surplusDays string before it is stored on the
                                    // wish.
                                    if (!surplusDays.equals("无期限") && !surplusDays.equals("一辈子") && !surplusDays.equals("一万年")) {
                                        if (Integer.parseInt(surplusDays) < 0) {
                                            isOverdue = true;
                                            wishDetail.setSurplusDays(getString(R.string.has_postpone) + (-Integer.parseInt(surplusDays)) + getString(R.string.day));
                                        } else {
                                            isOverdue = false;
                                            wishDetail.setSurplusDays(getString(R.string.last) + surplusDays + getString(R.string.day));

                                        }
                                    } else {
                                        // 重新赋值
                                        wishDetail.setSurplusDays(surplusDays);

                                    }
                                    wishDetail.setCanView(canView);
                                }
                                // 愿望愿景
                                List<TWishes> list = JSONUtils.jsonArrayToListBean(TWishes.class, obj.getResult().getJSONArray("wishWayList"));
                                for (TWishes wish : list) {
                                    if (wish.getWishId().equals(addWishId)) {
                                        wish.setImageUrl(tempUrl);
                                    } else {
                                        wish.setImageUrl(StringUtils.getList(wish.getEnclosure()));
                                    }
                                    wish.setWishCreaterId(wishDetail.getWishCreaterId());
                                    wishLines.add(wish);
                                }
                                wishLineAdapter.isMine = isMine;
                                wishLineAdapter.notifyDataSetChanged();

                                // Recomputed here because the partial path does not run initData,
                                // which would otherwise set isOpen.
                                if ("1".equals(canView)) {
                                    isOpen = true;
                                } else {
                                    isOpen = false;
                                }
                                tv_stauts_time.setText(wishDetail.getSurplusDays());
                                // 评论列表
                                List<Comments> comment = JSONUtils.jsonArrayToListBean(Comments.class, obj.getResult().getJSONArray("commentMapList"));
                                // Comments are appended to the shared list, and the comment
                                // adapter is redrawn.
                                comments.addAll(comment);
                                commentsAdapter.notifyDataSetChanged();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // A non-zero result code clears isZanOrPing, so back will not return a
                        // result. It then shows the empty state, hides the list and the action
                        // bar, and redraws the title bar through showNav.
                        NotifyCenter.isZanOrPing = false;
                        ll_null.setVisibility(View.VISIBLE);
                        ll_bg_pull.setVisibility(View.GONE);
                        ll_cando.setVisibility(View.GONE);
                        listview_wishDetail.setVisibility(View.GONE);

                        showNav(true, true, R.string.wish_detail);
                    }
                }
            }
        });
    }

    /**
     * 初始化评论和赞列表及适配器
     */
    public void showComments() {
        // Both inner lists live in the comments container that was added as the third outer
        // header. The comment list gets ll_ping_empty as its empty view now; the praise list gets
        // ll_zan_empty only when its tab first opens with no rows. detailAdapter is given an empty
        // list and serves only as the holder of the tab flag.
        myListView_detail_priase = (MyListView) myListView_detail.findViewById(R.id.myListView_detail_priase);
        myListView_detail_comments = (MyListView) myListView_detail.findViewById(R.id.myListView_detail_comments);
        ll_zan_empty = (LinearLayout) myListView_detail.findViewById(R.id.ll_zan_empty);
        ll_ping_empty = (LinearLayout) myListView_detail.findViewById(R.id.ll_ping_empty);
        myListView_detail_comments.setEmptyView(ll_ping_empty);
        ll_zan_empty.setVisibility(View.GONE);
        comments = new ArrayList<>();
        priases = new ArrayList<>();
        ArrayList<Comments> details = new ArrayList<>();
        detailAdapter = new WishDetailAdapter(activity, details);
        priaseAdapter = new WishDetailAdapter(activity, priases);
        commentsAdapter = new WishDetailAdapter(activity, comments);
        detailAdapter.isShowZan = false;
        priaseAdapter.isShowZan = false;
        commentsAdapter.isShowZan = false;
        listview_wishDetail.setAdapter(detailAdapter);
        myListView_detail_priase.setAdapter(priaseAdapter);
        myListView_detail_comments.setAdapter(commentsAdapter);

        myListView_detail_priase.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(activity, OtherWishActivity.class);
                // Tapping a praise row opens that user's wishes page.
                intent.putExtra("otherUserId", priases.get(position).getCommentUserId());// 点赞人的id
                startActivity(intent);
            }
        });

        myListView_detail_comments.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Order of checks for a comment tap. A logged-out user goes to login. If the wish
                // is blocked "1", a dialog leads to the blacklist with the author's id
                // (WISHDETAILGO). If the wish or the comment is "2", a toast is shown. If the
                // comment is "1", a dialog leads to the blacklist with the commenter's id
                // (GOTOBLACKLIST). Otherwise the reply/delete dialog opens.
                if (!NotifyCenter.isLogin) {
                    Intent intent = new Intent(activity, LoginActivity.class);
                    activity.startActivity(intent);
                } else {
                    boolean isMineComments = false;
                    if (comments.get(position).getCommentUserId().equals(WishsConfig.getUser().getUserId())) {
                        isMineComments = true;
                    }
                    if ("1".equals(wishDetail.getBlackUser())) {
                        DialogHelper.showTwoChoiceDialog(activity, "", "您已将此用户拉入黑名单，请在设置-黑名单管理内将他（她）移出黑名单后才能做此操作", getString(R.string.cancel), "去设置", null, new DialogListener() {
                            @Override
                            public void handleMessage() {
                                Intent ii = new Intent(activity, BlacklistActivity.class);
                                // The tapped comment's index is stored only when the user chooses
                                // to go to the blacklist, so the result handler can patch that
                                // comment.
                                positionCommentClick = position;
                                ii.putExtra("needRemoveUserId", wishDetail.getWishCreaterId());// 被拉黑人的id
                                ActivityUtils.switchToForResult(activity, ii, WISHDETAILGO);
                            }
                        });
                    } else if ("2".equals(wishDetail.getBlackUser()) || "2".equals(comments.get(position).getBlackUser())) {
                        // 被拉黑方
                        ToastHelper.shortShow(activity, activity.getString(R.string.ta_renxing_ping));
                    } else {
                        if ("1".equals(comments.get(position).getBlackUser())) {
                            DialogHelper.showTwoChoiceDialog(activity, "", "您已将此用户拉入黑名单，请在设置-黑名单管理内将他（她）移出黑名单后才能做此操作", getString(R.string.cancel), "去设置", null, new DialogListener() {

                                @Override
                                public void handleMessage() {
                                    Intent ii = new Intent(activity, BlacklistActivity.class);
                                    positionCommentClick = position;
                                    ii.putExtra("needRemoveUserId", comments.get(position).getCommentUserId());// 被拉黑人的id
                                    ActivityUtils.switchToForResult(activity, ii, GOTOBLACKLIST);
                                }
                            });
                        } else {
                            showCommentsDialog(comments.get(position).getCommentId(), comments.get(position).getCommentUserName(), isMineComments, isMine, position);
                        }

                    }
                }
            }
        });
    }

    /**
     * 显示评论和赞弹出框
     *
     * @param commentId           评论id
     * @param commentUserNickName 评论用户昵称
     * @param isMineComments      是否是我的评论
     * @param isMine              是否是我的愿望
     */
    public void showCommentsDialog(final String commentId, final String commentUserNickName, boolean isMineComments, boolean isMine, final int position) {
        // DialogHelper.choose gets both flags and two listeners: the first is reply and the second
        // is delete. The reply text is taken from the "comments" config entry when the comment
        // dialog confirms, and makeComment clears that entry after a successful post.
        DialogHelper.choose(activity, isMine, isMineComments, new DialogListener() {
            @Override
            public void handleMessage() {
                DialogHelper.showComments(activity, commentUserNickName, commentId, new DialogListener() {
                    @Override
                    public void handleMessage() {
                        String comment = WishsConfig.getString("comments", "");
                        // The reply targets the comment at the position captured when the dialog
                        // opened, passing its id, author name and author id as the parent of the
                        // new comment.
                        makeComment(wishDetail, comment, comments.get(position).getCommentId(), comments.get(position).getCommentUserName(), comments.get(position).getCommentUserId());
                    }
                });
            }
        }, new DialogListener() {
            @Override
            public void handleMessage() {
                DialogHelper.showTwoChoiceDialog(activity, getString(R.string.replay), getString(R.string.sure_delete), getString(R.string.cancel), getString(R.string.sure_), null, new DialogListener() {
                    @Override
                    public void handleMessage() {
                        // Deletion passes the captured position so the success callback removes
                        // the same row from comments.
                        deleteComment(wishDetail, comments.get(position).getCommentId(), position);
                    }
                });
            }
        });
    }

    private static final int DOUBLE_CLICK_TIME = 300;
    volatile boolean waitDouble = true; // 界面线程与延时线程共用
    private volatile Thread doubleTimer; // 只有最近一次开启的延时线程可复位标志

    @Override
    public void onClick(View v) {

        // Simple double-tap detection. The first tap clears waitDouble and starts a 300 ms timer
        // thread. A second tap before the timer resets the flag counts as a double tap and calls
        // doubleClick. For example, taps at 0 ms and 200 ms make a double tap, and a tap at 400 ms
        // starts a new window. The switch below runs on every tap, double or not.
        if (waitDouble) {
            waitDouble = false;
            Thread t = new Thread() {
                @Override
                public void run() {
                    try {
                        sleep(DOUBLE_CLICK_TIME);
                        // The identity check keeps an older timer from reopening a newer window.
                        // For example: tap at 0 starts timer A, a double tap at 100 sets the flag,
                        // and a tap at 200 starts timer B. When A wakes at 300, doubleTimer is B,
                        // so A leaves the flag alone and B's window lasts until 500.
                        if (!waitDouble && doubleTimer == this) {
                            waitDouble = true;
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            };
            doubleTimer = t;
            t.start();
        } else {
            waitDouble = true;
            doubleClick(v.getId());
        }

        switch (v.getId()) {

            // Removing one's own praise is always allowed. A new praise is blocked with a toast
            // when the wish is blocked "2", or sent to the blacklist dialog when it is "1". When
            // logged out, the page is registered with AppManager before login opens.
            case R.id.ll_detail_zan:// 赞和取消赞
                if (!NotifyCenter.isLogin) {
                    AppManager.getAppManager().addActivity(activity);
                    Intent intent = new Intent(activity, LoginActivity.class);
                    activity.startActivity(intent);
                } else {
                    if ("1".equals(wishDetail.getIsMakePraise())) {
                        makePraise(img_detail_zan, wishDetail);
                    } else {
                        if ("2".equals(wishDetail.getBlackUser())) {
                            ToastHelper.shortShow(activity, activity.getString(R.string.ta_renxing));
                        } else if ("1".equals(wishDetail.getBlackUser())) {
                            DialogHelper.showTwoChoiceDialog(activity, "", "您已将此用户拉入黑名单，请在设置-黑名单管理内将他（她）移出黑名单后才能做此操作", activity.getString(R.string.cancel),
                                    "去设置", null, new DialogListener() {

                                        @Override
                                        public void handleMessage() {
                                            Intent ii = new Intent(activity, BlacklistActivity.class);
                                            ii.putExtra("needRemoveUserId", wishDetail.getWishCreaterId());// 被拉黑人的id
                                            ActivityUtils.switchToForResult(activity, ii, WISHDETAILGO);
                                        }
                                    });
                        } else {
                            makePraise(img_detail_zan, wishDetail);
                        }
                    }
                }
                break;
            // Same block checks as praise. A new top-level comment opens the comment dialog with
            // "0" for both name and id, and posts with empty parent, name and user id.
            case R.id.ll_detail_ping:
                MobclickAgent.onEvent(activity, "Fx_13");
                if (!NotifyCenter.isLogin) {
                    AppManager.getAppManager().addActivity(activity);
                    Intent intent = new Intent(activity, LoginActivity.class);
                    activity.startActivity(intent);
                } else {
                    if ("2".equals(wishDetail.getBlackUser())) {
                        ToastHelper.shortShow(activity, activity.getString(R.string.ta_renxing_ping));
                    } else if ("1".equals(wishDetail.getBlackUser())) {
                        DialogHelper.showTwoChoiceDialog(activity, "", "您已将此用户拉入黑名单，请在设置-黑名单管理内将他（她）移出黑名单后才能做此操作", activity.getString(R.string.cancel),
                                "去设置", null, new DialogListener() {

                                    @Override
                                    public void handleMessage() {

                                        Intent ii = new Intent(activity, BlacklistActivity.class);
                                        ii.putExtra("needRemoveUserId", wishDetail.getWishCreaterId());// 被拉黑人的id
                                        ActivityUtils.switchToForResult(activity, ii, WISHDETAILGO);
                                    }
                                });
                    } else {
                        DialogHelper.showComments(activity, "0", "0", new DialogListener() {
                            @Override
                            public void handleMessage() {
                                // 发布评论的内容
                                String content = WishsConfig.getString("comments", "");
                                makeComment(wishDetail, content, "", "", "");
                            }
                        });
                    }
                }

                break;
            case R.id.tv_show_zan:
                // A repeat tap on the praise tab while scrolled jumps the outer list back to row
                // 2, the comments container. The praise list is fetched only while it is empty; a
                // double tap forces a refetch through doubleClick.
                if (detailAdapter.isShowZan && isTop) {
                    listview_wishDetail.setSelection(2);
                }
                tv_show_ping.setSelected(false);
                PingOrZanView.findViewById(R.id.tv_show_zan).setSelected(true);
                PingOrZanView.findViewById(R.id.tv_show_ping).setSelected(false);
                tv_show_zan.setSelected(true);
                detailAdapter.isShowZan = true;
                commentsAdapter.isShowZan = false;
                priaseAdapter.isShowZan = true;
                myListView_detail_priase.setVisibility(View.VISIBLE);
                myListView_detail_comments.setVisibility(View.GONE);
                ll_ping_empty.setVisibility(View.GONE);
                if (priases.size() == 0) {
                    myListView_detail_priase.setEmptyView(ll_zan_empty);
                    getPraiseList(wishId); // 赞列表
                }
                break;

            case R.id.tv_show_ping:
                // Mirror of the praise case. The comment list is refetched through getData in
                // comments-only mode only when it is empty.
                if (!detailAdapter.isShowZan && isTop) {
                    listview_wishDetail.setSelection(2);
                }
                tv_show_ping.setSelected(true);
                PingOrZanView.findViewById(R.id.tv_show_zan).setSelected(false);
                PingOrZanView.findViewById(R.id.tv_show_ping).setSelected(true);
                tv_show_zan.setSelected(false);
                detailAdapter.isShowZan = false;
                commentsAdapter.isShowZan = false;
                priaseAdapter.isShowZan = true;
                myListView_detail_comments.setVisibility(View.VISIBLE);
                myListView_detail_priase.setVisibility(View.GONE);
                ll_zan_empty.setVisibility(View.GONE);
                if (comments.size() == 0) {
                    getData(wishId, false, false, true); // 评论列表
                }
                break;
            case R.id.round_img_user:
                Intent intent = new Intent(activity, OtherWishActivity.class);
                intent.putExtra("otherUserId", wishDetail.getWishCreaterId());// 愿望发布者的id
                startActivity(intent);
                break;

        }
    }

    /**
     * Forces a refetch of the tapped tab's list even if it already has rows. It is called only
     * from the double-tap branch of onClick.
     */
    public void doubleClick(int viewId) {
        switch (viewId) {
            case R.id.tv_show_zan:
                getPraiseList(wishId);
                break;
            case R.id.tv_show_ping:
                getData(wishId, false, false, true);
                break;
        }

    }

    /**
     * 评论/回复<br>
     * 提示： ■评论：点击评论按钮<br>
     * ■回复：点击评论列表的任意评论条<br>
     *
     * @param commentContent 评论/回复的内容
     * @param pOPerationId   回复愿望操作ID （评论不用传值；回复时请传评论的操作id）
     */
    public void makeComment(final TWishes wishes, final String commentContent, String pOPerationId, String beCommentUserName, String beCommentUserId) {
        // Posts a comment, or a reply when pOPerationId and the target user fields are set. On
        // success it clears the stored draft, raises the count (for example "4" to "5"), redraws
        // both tab strips, marks the page dirty, and appends the returned comment. The list
        // scrolls to the new comment only while the comment tab is showing.
        RequestParams params = new RequestParams();
        params.put("wishId", wishes.getWishId());
        params.put("loginUserId", WishsConfig.getUser().getUserId());
        params.put("commentContent", commentContent);
        params.put("pOPerationId", pOPerationId);
        params.put("beCommentUserName", beCommentUserName);
        params.put("beCommentUserId", beCommentUserId);
        HttpClient.post("http://wishes.example/v2X/wish/makeComment", params, activity, new HttpListener<ResponseResult>() {
            @Override
            public void handMessage(ResponseResult obj) {
                if (obj != null) {
                    if ("0".equals(obj.getCode())) {
                        WishsConfig.putString("comments", "");

                        wishes.setCommentCount(((Integer.parseInt(wishes.getCommentCount())) + 1) + "");
                        initData(wishes, true);
                        NotifyCenter.isZanOrPing = true;
                        try {
                            Comments comment = JSONUtils.jsonObjectToBean(Comments.class, obj.getResult().getJSONObject("commentInfo"));
                            comments.add(comment);

                            if (!detailAdapter.isShowZan) {
                                commentsAdapter.notifyDataSetChanged();
                                listview_wishDetail.setSelection(comments.size());
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        ToastHelper.shortShow(activity, obj.getMsg());
                    }
                }
            }
        });
    }

    /**
     * 点赞包括取消赞
     */
    public void makePraise(final ImageView img_zan, final TWishes wishes) {
        // The server toggles the praise, and the callback mirrors the toggle locally from the old
        // value: "1" becomes "0" with the count minus one, otherwise "1" with the count plus one.
        // When the praise tab is open, getPraiseList runs too, and its later callback replaces the
        // count with the fetched list size.
        RequestParams params = new RequestParams();
        params.put("wishId", wishes.getWishId());
        params.put("loginUserId", WishsConfig.getUser().getUserId());
        HttpClient.post("http://wishes.example/v2X/wish/makePraise", params, activity, new HttpListener<ResponseResult>() {
            @Override
            public void handMessage(ResponseResult obj) {
                if (obj != null) {
                    if ("0".equals(obj.getCode())) {
                        if (detailAdapter.isShowZan) {
                            getPraiseList(wishId);
                        }
                        if ("1".equals(wishes.getIsMakePraise())) {
                            img_zan.setSelected(false);
                            wishes.setIsMakePraise("0");
                            wishes.setPraiseCount(((Integer.parseInt(wishes.getPraiseCount())) - 1) + "");
                        } else {
                            img_zan.setSelected(true);
                            wishes.setIsMakePraise("1");
                            wishes.setPraiseCount(((Integer.parseInt(wishes.getPraiseCount())) + 1) + "");
                        }
                        NotifyCenter.isZanOrPing = true;

                        initData(wishes, true);

                    } else {
                        ToastHelper.shortShow(activity, obj.getMsg());
                    }
                }
            }
        });
    }

    /**
     * 设置愿望是否公开可见
     */
    public void makeCanView(boolean isCanView, final TWishes wishes) {
        // isCanView is the current visibility. true sends canView "2" to hide the wish, and false
        // sends "1" to show it. On success only isOpen is flipped, and the server message is shown
        // either way.
        RequestParams params = new RequestParams();
        params.put("wishId", wishes.getWishId());
        if (isCanView) {
            params.put("canView", "2");
        } else {
            params.put("canView", "1");
        }

        HttpClient.post("http://wishes.example/v2X/wish/wishCanView", params, activity, new HttpListener<ResponseResult>() {
            @Override
            public void handMessage(ResponseResult obj) {
                if (obj != null) {
                    if ("0".equals(obj.getCode())) {
                        isOpen = !isOpen;
                        ToastHelper.shortShow(activity, obj.getMsg());
                    } else {
                        ToastHelper.shortShow(activity, obj.getMsg());
                    }
                }
            }
        });
    }

    /**
     * 删除评论
     *
     * @param wishes
     * @param wishOperationId 删除愿望操作ID （愿望评论时返回操作ID）
     * @param position        删除的位置
     */
    public void deleteComment(final TWishes wishes, String wishOperationId, final int position) {
        // On success the count drops by one and the comment at the captured position is removed,
        // so position must still index the same comment when the callback runs.
        RequestParams params = new RequestParams();
        params.put("wishId", wishes.getWishId());
        params.put("wishOperationId", wishOperationId);
        HttpClient.post("http://wishes.example/v2X/wish/deleteMakeComment", params, activity, new HttpListener<ResponseResult>() {
            @Override
            public void handMessage(ResponseResult obj) {
                if (obj != null) {
                    if ("0".equals(obj.getCode())) {
                        wishes.setCommentCount(((Integer.parseInt(wishes.getCommentCount())) - 1) + "");
                        initData(wishes, true);
                        NotifyCenter.isZanOrPing = true;
                        comments.remove(position);
                        commentsAdapter.notifyDataSetChanged();
                    } else {
                        ToastHelper.shortShow(activity, obj.getMsg());
                    }
                }
            }
        });
    }

    /**
     * 获取点赞列表
     *
     * @param wishId 愿望id
     */
    public void getPraiseList(String wishId) {
        // Replaces priases with the server list. When the praise tab is showing, the shown praise
        // count is set to the list size, so seven rows give "7".
        RequestParams params = new RequestParams();
        params.put("wishId", wishId);
        if (NotifyCenter.isLogin) {
            params.put("loginUserId", WishsConfig.getUser().getUserId());
        } else {
            params.put("loginUserId", "");
        }
        HttpClient.post("http://wishes.example/v2X/wish/getPraiseList", params, activity, new HttpListener<ResponseResult>() {
            @Override
            public void handMessage(ResponseResult obj) {
                if (obj != null) {
                    if ("0".equals(obj.getCode())) {
                        try {
                            List<Comments> list = JSONUtils.jsonArrayToListBean(Comments.class, obj.getResult().getJSONArray("praiseList"));
                            priases.clear();
                            priases.addAll(list);
                            if (detailAdapter.isShowZan) {
                                wishDetail.setPraiseCount(priases.size() + "");
                                initData(wishDetail, true);
                            }
                            priaseAdapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {

                        ToastHelper.shortShow(activity, obj.getMsg());
                    }
                }
            }
        });
    }

    /**
     * 愿望完成
     *
     * @param wishId 愿望id
     */
    public void wishComplete(final String wishId) {
        // The context passed is the static page handle rather than this. On success it shows the
        // completed image, sets state "1", reloads only the entries, marks the page dirty and sets
        // isBe.
        RequestParams params = new RequestParams();
        params.put("wishId", wishId);
        HttpClient.postUpload("http://wishes.example/v2X/wish/wishComplete", params, wishDetailActivity, new HttpListener<ResponseResult>() {
            @Override
            public void handMessage(ResponseResult obj) {
                if (obj != null) {
                    if ("0".equals(obj.getCode())) {
                        img_status.setVisibility(View.VISIBLE);
                        img_status.setImageResource(R.drawable.bewish);
                        tv_stauts_time.setVisibility(View.GONE);
                        wishDetail.setWishStates("1");
                        getData(wishId, false, true, false);
                        NotifyCenter.isZanOrPing = true;
                        isBe = true;
                    } else {
                        ToastHelper.shortShow(activity, obj.getMsg());
                    }
                }
            }
        });
    }

    /**
     * 愿望放弃
     *
     * @param wishId 愿望id
     */
    public void wishGiveup(final String wishId) {
        // On success it shows the give-up image, sets state "3", reloads only the entries, marks
        // the page dirty and sets isAgain so the menu offers wishing again.
        RequestParams params = new RequestParams();
        params.put("wishId", wishId);
        HttpClient.postUpload("http://wishes.example/v2X/wish/wishGiveup", params, activity, new HttpListener<ResponseResult>() {
            @Override
            public void handMessage(ResponseResult obj) {
                if (obj != null) {
                    if ("0".equals(obj.getCode())) {
                        img_status.setVisibility(View.VISIBLE);
                        img_status.setImageResource(R.drawable.wish_give_up);
                        tv_stauts_time.setVisibility(View.GONE);
                        wishDetail.setWishStates("3");
                        getData(wishId, false, true, false);
                        NotifyCenter.isZanOrPing = true;
                        isAgain = true;
                    } else {
                        ToastHelper.shortShow(activity, obj.getMsg());
                    }
                }
            }
        });
    }
    
    /**
     * 弹出愿望彩蛋输入框
     *
     */
    public static void showWishEggDialog() {
        // Static so it can run without an instance at hand; it works on whichever page the static
        // handle points to. The egg text is read from the "caidan_content" config entry when the
        // dialog confirms.
        DialogHelper.showSurpriseDialog(wishDetailActivity, new DialogListener() {

            @Override
            public void handleMessage() {
                // 使者或彩蛋内容
                String wishEgg = WishsConfig.getString("caidan_content", "");
                addWishEgg(wishEgg);
            }
        });
    }
    
    /**
     * 添加愿望彩蛋
     *
     * @param wishEgg 彩蛋内容
     */
    public static void addWishEgg(final String wishEgg) {
        // The page is captured when the call starts, so the callback updates the page that sent
        // the request even if the static handle moves on before the response. The wish id is also
        // read through the static handle at call time.
        final WishDetailActivity page = wishDetailActivity;
        RequestParams params = new RequestParams();
        params.put("wishId", wishDetailActivity.wishId);
        params.put("wishEgg", wishEgg);
        HttpClient.post("http://wishes.example/v2X/wish/addwishEgg", params, wishDetailActivity, new HttpListener<ResponseResult>() {
            @Override
            public void handMessage(ResponseResult obj) {
                if (obj != null) {
                    if ("0".equals(obj.getCode())) {
                        page.tv_top_show.setText( wishEgg);
                        page.tv_bottom_show.setVisibility(View.VISIBLE);
                    } else {
                        ToastHelper.shortShow(wishDetailActivity, obj.getMsg());
                    }
                }
            }
        });
    }

    @Override
    protected void backAction(View sender) {
        // When anything changed, the wish is returned with RESULT_OK. In hot mode its praise count
        // is first replaced by the sum over the wish and its entries: own 3 with entries of 2 and
        // 1 gives "6", written onto wishDetail itself.
        if (NotifyCenter.isZanOrPing) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            if (isHot) {
                int praiseSum = 0;
                for (TWishes wishes : wishLines) {
                    praiseSum += Integer.parseInt(wishes.getPraiseCount());
                }
                praiseSum += Integer.parseInt(wishDetail.getPraiseCount());
                wishDetail.setPraiseCount(praiseSum + "");
            }
            bundle.putSerializable("wishDetail", wishDetail);
            intent.putExtras(bundle);
            setResult(RESULT_OK, intent);
            finish();

        } else {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Same return logic as backAction for the hardware back key. The method returns false in
        // every case.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (NotifyCenter.isZanOrPing) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                if (isHot) {
                    int praiseSum = 0;
                    for (TWishes wishes : wishLines) {
                        praiseSum += Integer.parseInt(wishes.getPraiseCount());
                    }
                    praiseSum += Integer.parseInt(wishDetail.getPraiseCount());
                    wishDetail.setPraiseCount(praiseSum + "");
                }
                bundle.putSerializable("wishDetail", wishDetail);
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
                finish();

            } else {
                finish();
            }
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK are ignored for every request code.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case ADD_WISH_LINE:// 添加愿望愿景
                    if (data != null) {
                        // The new entry's id is stored so getData can match it. Each local image
                        // row adds its path to tempUrl and is passed with its file number to
                        // WishHttpRequest.savePicView. The entries are reloaded after the database
                        // query returns.
                        addWishId = data.getStringExtra("wishId");
                        TImagePathDao.queryAll(addWishId, new DBCallBack<List<TWishImage>>() {

                            @Override
                            public void onResult(List<TWishImage> object) {
                                tempUrl = new ArrayList<String>();
                                if (object != null && object.size() > 0) {
                                    for (int i = 0; i < object.size(); i++) {
                                        String url = object.get(i).getImagePath();
                                        tempUrl.add(url);
                                        String fileNo = object.get(i).getFileNo();
                                        WishHttpRequest.savePicView(url, object.get(i).getWishId(), fileNo, activity);
                                    }
                                }
                                getData(wishId, false, true, false);
                            }
                        });
                    }
                    break;
                case WISHLINE:
                    // A deleted entry clears both line flags and reloads the entries. Otherwise,
                    // when counts changed, they are copied from the returned wish onto
                    // wishLines[positionClick], and in hot mode the page is marked dirty so the
                    // summed praise goes back on exit.
                    if (NotifyCenter.isDeleteLine) {// 删除愿景
                        NotifyCenter.isDeleteLine = false;
                        NotifyCenter.isLineZanOrPing = false;
                        getData(wishId, false, true, false);
                    } else {
                        if (NotifyCenter.isLineZanOrPing) {// 评论赞
                            NotifyCenter.isLineZanOrPing = false;
                            if (isHot) {
                                NotifyCenter.isZanOrPing = true;
                            }
                            TWishes wish = (TWishes) data.getSerializableExtra("wishDetail");
                            wishLines.get(positionClick).setCommentCount(wish.getCommentCount());
                            wishLines.get(positionClick).setPraiseCount(wish.getPraiseCount());
                            wishLines.get(positionClick).setIsMakePraise(wish.getIsMakePraise());
                            if (isMine) {
                                // On one's own wish the adapter row is one past the list index
                                // because of the add row at position 0.
                                wishLineAdapter.updateView(positionClick + 1, wish);
                            } else {
                                wishLineAdapter.updateView(positionClick, wish);
                            }

                        }
                    }
                    break;
                // Label change from TagLibraryActivity, reading the "NAME" and "LableId" extras.
                // The text is rebuilt as "#label#content" using the type-"2" argument form
                // whatever the page type is.
                case 10004:
                    if (data != null) {
                        NotifyCenter.isZanOrPing = true;
                        wishDetail.setLabelText(data.getStringExtra("NAME"));
                        wishDetail.setLabelId(data.getStringExtra("LableId"));
                        tv_wish_detail.setText("#" + wishDetail.getLabelText() + "#" + wishDetail.getTextContent());
                        StringUtils.setLabelText("#" + wishDetail.getLabelText() + "#" + wishDetail.getTextContent(), tv_wish_detail, activity, wishDetail.getLabelText(),
                                wishDetail.getLabelId(), wishDetail.getWishCreaterId(), "1");
                    }
                    break;
                case GOTOBLACKLIST:

                    if (data != null) {
                        boolean isDeleteMyNeed = data.getBooleanExtra("isDeleteMyNeed", false);
                        if (isDeleteMyNeed) { // 改变黑名单状态

                            // After the commenter is removed from the blacklist, the stored
                            // comment's value changes "1" to "0" and "3" to "2". Other values stay
                            // as they are.
                            if ("1".equals(comments.get(positionCommentClick).getBlackUser())) {
                                comments.get(positionCommentClick).setBlackUser("0");
                            } else if ("3".equals(comments.get(positionCommentClick).getBlackUser())) {
                                comments.get(positionCommentClick).setBlackUser("2");
                            }

                        }
                    }

                    break;
                case WISHDETAILGO:
                    if (data != null) {
                        boolean isDeleteMyNeed = data.getBooleanExtra("isDeleteMyNeed", false);
                        if (isDeleteMyNeed) { // 改变黑名单状态
                            // The wish's block value changes by the same mapping, then is copied
                            // to every entry and to each comment written by the wish's creator.
                            if ("1".equals(wishDetail.getBlackUser())) {
                                wishDetail.setBlackUser("0");
                            } else if ("3".equals(wishDetail.getBlackUser())) {
                                wishDetail.setBlackUser("2");
                            }

                            if (!wishLines.isEmpty()) {
                                for (TWishes tWishes : wishLines) {
                                    tWishes.setBlackUser(wishDetail.getBlackUser());
                                }
                            }

                            if (!comments.isEmpty()) {
                                for (Comments comment : comments) {
                                    if (comment.getCommentUserId().equals(wishDetail.getWishCreaterId())) {
                                        comment.setBlackUser(wishDetail.getBlackUser());
                                    }
                                }
                            }
                        }
                    }
                    break;
            }
        }
    }

    /**
     * On success it hides the status image, shows the remaining-time text again, sets state "0",
     * clears isAgain and reloads the entries.
     */
    public void wishOnceAgain() {
        RequestParams params = new RequestParams();
        params.put("wishId", wishDetail.getWishId());
        HttpClient.postUpload("http://wishes.example/v2X/wish/onceAgain", params, activity, new HttpListener<ResponseResult>() {
            @Override
            public void handMessage(ResponseResult obj) {
                if (obj != null) {
                    if ("0".equals(obj.getCode())) {
                        img_status.setVisibility(View.GONE);
                        tv_stauts_time.setVisibility(View.VISIBLE);
                        wishDetail.setWishStates("0");
                        getData(wishId, false, true, false);
                        NotifyCenter.isZanOrPing = true;
                        isAgain = false;
                    } else {
                        ToastHelper.shortShow(activity, obj.getMsg());
                    }
                }
            }
        });
    }

    /**
     * wishTerm is either a yyyy-MM-dd date or one of the three open-ended strings. On success the
     * state becomes "2" and a numeric surplusDays is shown as last + days + day. This path has no
     * negative-days branch. The entries are requested both before and after the fields are
     * updated.
     */
    public void wishDelay(final String wishTerm) {// wishId wishTerm
        RequestParams params = new RequestParams();
        params.put("wishId", wishDetail.getWishId());
        params.put("wishTerm", wishTerm);// -延长时间yyyy-MM-dd
        HttpClient.postUpload("http://wishes.example/v2X/wish/wishDelay", params, activity, new HttpListener<ResponseResult>() {
            @Override
            public void handMessage(ResponseResult obj) {
                if (obj != null) {
                    if ("0".equals(obj.getCode())) {
                        getData(wishId, false, true, false);
                        wishDetail.setWishStates("2");// 置为延期 2
                        String surplusDays = JSONUtils.getJSONString(obj.getResult(), "surplusDays");
                        if (!surplusDays.equals("无期限") && !surplusDays.equals("一辈子") && !surplusDays.equals("一万年")) {
                            wishDetail.setSurplusDays(getString(R.string.last) + surplusDays + getString(R.string.day));
                            tv_stauts_time.setText(getString(R.string.last) + surplusDays + getString(R.string.day));
                        } else {
                            // 重新赋值
                            wishDetail.setSurplusDays(surplusDays);
                            tv_stauts_time.setText(surplusDays);

                        }
                        wishDetail.setWishTerm(wishTerm);
                        getData(wishId, false, true, false);
                    } else {
                        ToastHelper.shortShow(activity, obj.getMsg());
                    }
                }
            }
        });
    }

    /**
     * share_MEDIA must be set before this call. SINA gets the text with the link appended.
     * WEIXIN_CIRCLE gets a prefixed title, the text and the link. QZONE gets an empty title,
     * prefixed text and the link. Any other target gets share_title, the text and the link. Every
     * share carries share_icon, and the callback shows a toast on result, error or cancel.
     */
    public void share_Third(String share_content) {
        ShareAction share = new ShareAction(activity);
        share.setPlatform(share_MEDIA);
        share.setCallback(new UMShareListener() {
            @Override
            public void onResult(SHARE_MEDIA share_media) {
                Toast.makeText(activity, "分享完成", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(SHARE_MEDIA platform, Throwable t) {
                Toast.makeText(activity, "分享错误", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancel(SHARE_MEDIA platform) {
                Toast.makeText(activity, "分享取消", Toast.LENGTH_SHORT).show();
            }
        });

        if (share_MEDIA == SHARE_MEDIA.SINA) {
            share.withText(share_content + click_url);
        } else {
            if (share_MEDIA == SHARE_MEDIA.WEIXIN_CIRCLE) {
                share.withTitle("我许下了一个愿望：" + share_content);
                share.withText(share_content);
                share.withTargetUrl(click_url);
            } else if (share_MEDIA == SHARE_MEDIA.QZONE) {
                share.withTitle("");
                share.withText("我许下了一个愿望：" + share_content);
                share.withTargetUrl(click_url);
            } else {
                share.withTitle(share_title);
                share.withText(share_content);
                share.withTargetUrl(click_url);
            }
        }
        share.withMedia(new UMImage(activity, R.drawable.share_icon));
        share.share();

    }

    /**
     * Written by each share listener in showMoreDialog just before it calls share_Third, which
     * reads it to pick the message layout.
     */
    private SHARE_MEDIA share_MEDIA;

    /**
     * The popup gets listeners in a fixed order, matching the trailing comments: five share
     * targets, shield, report, complete, delay, give up or wish again, visibility, and label.
     * isAgain, isOpen and isHasLable are passed too. The listeners capture the parameter
     * snapshots, while isBe is read from the field when tapped.
     */
    public void showMoreDialog(boolean isMine, final boolean isAgain, final boolean isOpen, final boolean isHasLable) {
        // 弹出pw
        DialogHelper.showWishDetailPopupWindow(activity, isMine, new DialogListener() {// 微信
                    @Override
                    public void handleMessage() {
                        MobclickAgent.onEvent(activity, "Fx_16");

                        share_MEDIA = SHARE_MEDIA.WEIXIN;
                        share_Third(wishDetail.getTextContent());

                    }
                }, new DialogListener() {// 微信朋友圈
                    @Override
                    public void handleMessage() {
                        MobclickAgent.onEvent(activity, "Fx_17");
                        share_MEDIA = SHARE_MEDIA.WEIXIN_CIRCLE;
                        share_Third(wishDetail.getTextContent());

                    }
                },


                new DialogListener() {// QQ
                    @Override
                    public void handleMessage() {
                        MobclickAgent.onEvent(activity, "Fx_18");

                        share_MEDIA = SHARE_MEDIA.QQ;
                        share_Third(wishDetail.getTextContent());

                    }
                }, new DialogListener() {// qq空间
                    @Override
                    public void handleMessage() {
                        MobclickAgent.onEvent(activity, "Fx_19");
                        share_MEDIA = SHARE_MEDIA.QZONE;
                        share_Third(wishDetail.getTextContent());

                    }
                }, new DialogListener() {// 新浪微博
                    @Override
                    public void handleMessage() {
                        MobclickAgent.onEvent(activity, "Fx_19");
                        share_MEDIA = SHARE_MEDIA.SINA;
                        share_Third(wishDetail.getTextContent());

                    }
                },

                new DialogListener() {// 屏蔽
                    @Override
                    public void handleMessage() {
                        MobclickAgent.onEvent(activity, "Fx_08");
                        if (!NotifyCenter.isLogin) {
                            AppManager.getAppManager().addActivity(activity);
                            Intent intent = new Intent(activity, LoginActivity.class);
                            startActivity(intent);
                        } else {
                            // Shielding requires login. It passes the page type, the current wish
                            // id and the user id to WishHttpRequest.wishShield.
                            WishHttpRequest.wishShield(type, true, wishId, WishsConfig.getUser().getUserId(), activity);// 屏蔽
                        }

                    }
                }, new DialogListener() {// 举报
                    @Override
                    public void handleMessage() {
                        MobclickAgent.onEvent(activity, "Fx_09");
                        if (!NotifyCenter.isLogin) {
                            AppManager.getAppManager().addActivity(activity);
                            Intent intent = new Intent(activity, LoginActivity.class);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(activity, ReportActivity.class);
                            intent.putExtra("userId", wishDetail.getWishCreaterId());
                            intent.putExtra("wishId", wishDetail.getWishId());
                            startActivity(intent);
                        }
                    }
                }, new DialogListener() {// 完成
                    @Override
                    public void handleMessage() {
                        // Completing is refused with a toast when the wish was given up or is
                        // already completed.
                        if (isAgain) {
                            ToastHelper.shortShow(activity, getString(R.string.has_be_giveup));
                        } else {
                            if (!isBe) {
                                wishComplete(wishId);
                            } else {
                                ToastHelper.shortShow(activity, getString(R.string.isbewish));
                            }

                        }
                    }
                }, new DialogListener() {// 延期
                    @Override
                    public void handleMessage() {
                        if (isAgain) {
                            ToastHelper.shortShow(activity, getString(R.string.has_be_giveup));
                        } else {
                            if (isBe) {
                                ToastHelper.shortShow(activity, R.string.isbewish);
                            } else {
                                // 弹出pw
                                final TimePopupWindow pwTime = new TimePopupWindow(activity, TimePopupWindow.Type.ALL);
                                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                                Date currentDate = new Date(System.currentTimeMillis());
                                String today = format.format(currentDate);// 当前时间
                                pwTime.setCyclic(true);
                                View ll_pw_time = View.inflate(activity, R.layout.pw_time, null).findViewById(R.id.ll_pw_time);
                                pwTime.showAtLocation(ll_pw_time, Gravity.BOTTOM, 0, 0, new Date());
                                String term = wishDetail.getWishTerm();//
                                // Plain string comparison is valid because both sides are
                                // yyyy-MM-dd. For the open-ended strings the result is computed
                                // but not used, since their branches come first.
                                int i = term.compareTo(today);
                                try {
                                    Date mDate1;
                                    // The picker starts on the same month and day in a shifted
                                    // year: current year Y plus 102 for 无期限, 101 for 一辈子, and 100
                                    // for 一万年. A term earlier than today starts at today, and any
                                    // other term starts at its own date.
                                    if ("无期限".equals(term)) {// , "无期限
                                        // , 一辈子 , 一万年"}
                                        int year = Integer.parseInt(today.substring(0, 4));
                                        pwTime.setTime(format.parse((year + 102) + today.substring(4, 10)));
                                    } else if ("一辈子".equals(term)) {
                                        int year = Integer.parseInt(today.substring(0, 4));
                                        pwTime.setTime(format.parse((year + 101) + today.substring(4, 10)));
                                    } else if ("一万年".equals(term)) {
                                        int year = Integer.parseInt(today.substring(0, 4));
                                        pwTime.setTime(format.parse((year + 100) + today.substring(4, 10)));
                                    } else if (i < 0) {
                                        pwTime.setTime(currentDate);
                                    } else {
                                        mDate1 = format.parse(term);
                                        pwTime.setTime(mDate1);
                                    }

                                } catch (ParseException e1) {
                                    e1.printStackTrace();
                                }
                                pwTime.setOnTimeSelectListener(new TimePopupWindow.OnTimeSelectListener() {

                                    @Override
                                    public void onTimeSelect(Date date) {
                                        // The chosen date's text is matched by year, in this
                                        // order: END_YEAR maps to 一万年, END_YEAR + 1 to 一辈子, and
                                        // END_YEAR + 2 to 无期限. Only dates outside those years are
                                        // sent as real dates.
                                        if (AddWishActivity.getTime(date).contains(WheelTime.getEND_YEAR() + "")) {
                                            // 一万年
                                            wishDelay("一万年");
                                        } else if (AddWishActivity.getTime(date).contains((WheelTime.getEND_YEAR() + 1) + "")) {
                                            wishDelay("一辈子");
                                        } else if (AddWishActivity.getTime(date).contains((WheelTime.getEND_YEAR() + 2) + "")) {
                                            wishDelay("无期限");
                                        } else {
                                            String now = AddWishActivity.getTime(date);// 选择的日期
                                            // Picking today's date is always accepted without the
                                            // later-date check.
                                            if (now.equals(today)) {
                                                wishDelay(AddWishActivity.getTime(date));
                                            } else {
                                                // For a fixed-term wish the picked date, parsed at
                                                // midnight, must be after the current moment, so
                                                // tomorrow passes while today is handled above. For
                                                // an open-ended wish the check is >= 0.
                                                if (!(term.equals("无期限") || term.equals("一辈子") || term.equals("一万年"))) {
                                                    // 该愿望不是长期愿望
                                                    try {
                                                        Date mDate1 = format.parse(now);// 点击的日期 2015-1-1
                                                        Date mDate2 = format.parse(term);
                                                        int i = mDate1.compareTo(currentDate);
                                                        if (i > 0) {
                                                            // 可延期
                                                            wishDelay(AddWishActivity.getTime(date));
                                                        } else {
                                                            ToastHelper.shortShow(activity, "请选择今天之后的日期");
                                                        }
                                                    } catch (ParseException e) {
                                                        e.printStackTrace();
                                                    }
                                                } else {
                                                    // 该愿望是长期愿望
                                                    try {
                                                        Date mDate1 = format.parse(now);// 点击的日期 2020-11-11
                                                        int i = mDate1.compareTo(currentDate);
                                                        if (i >= 0) {// 可延期
                                                            wishDelay(AddWishActivity.getTime(date));
                                                        } else {
                                                            ToastHelper.shortShow(activity, "请选择今天之后的日期");
                                                        }
                                                    } catch (ParseException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }
                                        }
                                    }
                                });
                            }
                        }
                    }
                }, isAgain, new DialogListener() {// 再次许愿
                    @Override
                    public void handleMessage() {
                        // A completed wish is refused. Otherwise this one menu entry gives up an
                        // active wish, or wishes again when isAgain is set.
                        if (isBe) {
                            ToastHelper.shortShow(activity, R.string.isbewish);
                        } else {
                            if (!isAgain) {
                                // 放弃
                                wishGiveup(wishId);
                            } else {
                                // 再次许下
                                if (isAgain) {
                                    wishOnceAgain();
                                }
                            }
                        }
                    }
                }, isOpen, new DialogListener() {// 公开可见设置
                    @Override
                    public void handleMessage() {
                        MobclickAgent.onEvent(activity, "Yw_10");

                        // Passes the menu's isOpen snapshot. makeCanView sends the opposite
                        // visibility and flips the field on success.
                        makeCanView(isOpen, wishDetail);
                    }
                }, isHasLable, new DialogListener() {// 更换标签
                    @Override
                    public void handleMessage() {
                        // The tag picker gets the old label id and the wish id. Its result comes
                        // back under 10004, where the label and text are updated.
                        Intent intent = new Intent(activity, TagLibraryActivity.class);
                        intent.putExtra("type", "wishdetail");
                        intent.putExtra("oldLabelId", wishDetail.getLabelId());
                        intent.putExtra("wishId", wishDetail.getWishId());

                        startActivityForResult(intent, 10004);

                    }
                });
    }
}
