/*
 * Displays one wish-line post in detail: a header with the creator's avatar, name, time, text and
 * images, followed by a tab that switches between a comment list and a praise list, and lets a
 * logged-in user praise, comment, reply to or delete comments, or delete their own post. onCreate
 * builds the list and its three header views in initView, then getData posts the wish id and fills
 * wishDetail and the comments list, and initData binds the header. wishDetail, comments and
 * priases are shared by every handler; the two lists are owned by adapters and changed in place
 * before notifyDataSetChanged. Each successful praise, comment or delete changes the counts
 * locally and calls initData(…, true), and raises NotifyCenter flags for other screens. On
 * leaving, the current wishDetail goes back to the caller through setResult.
 */
package com.lormetra.controller.wish;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.lormetra.Constant.NotifyCenter;
import com.lormetra.R;
import com.lormetra.adapter.WishDetailAdapter;
import com.lormetra.adapter.WishLineAdapter;
import com.lormetra.config.WishsConfig;
import com.lormetra.controller.Setting.BlacklistActivity;
import com.lormetra.controller.base.BaseActivity;
import com.lormetra.controller.dialog.DialogHelper;
import com.lormetra.controller.dialog.DialogListener;
import com.lormetra.controller.user.LoginActivity;
import com.lormetra.http.HttpClient;
import com.lormetra.http.HttpListener;
import com.lormetra.http.ResponseResult;
import com.lormetra.model.Comments;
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
import com.lormetra.view.WishDetailListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * 微寻详情页
 */
public class WishLineDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Inflated detail_comments view, added as the third header; it holds both the praise sub-list
     * and the comment sub-list, and only one of them is visible at a time.
     */
    private View myListView_detail;
    private ImageView img_detail_zan;
    private MyListView myListView_detail_priase;
    private MyListView myListView_detail_comments;
    private LinearLayout ll_detail_zan, ll_detail_ping;
    /**
     * detailAdapter drives the outer list over a list that stays empty, so that list shows only
     * its headers; its isShowZan flag also records which tab is active and is read by the tab,
     * comment and praise code.
     */
    private WishDetailAdapter detailAdapter, priaseAdapter, commentsAdapter;
    /**
     * Null until the first successful getData, and replaced by a new object on each full load;
     * click handlers use it directly, so they assume a load has finished.
     */
    private TWishes wishDetail;
    /**
     * Backing list of commentsAdapter; positions from item clicks index into it, so its order must
     * not change while a dialog for a clicked comment is open.
     */
    private List<Comments> comments;
    /**
     * Backing list of priaseAdapter; getPraiseList replaces its contents.
     */
    private List<Comments> priases;

    /**
     * Nine image slots handed to UIHelper.showImages together with the three row containers.
     */
    private RatioImageView img_nine, img_seven, img_six, img_five, img_four, img_third, img_two, img_one, img_eight;
    private TextView tv_user_name, tv_wishCreate_time, tv_wish_detail;
    private RoundImageView round_img_user;
    private LinearLayout ll_imagesize9, ll_imagesize6, ll_imagesize3, ll_zan_empty, ll_ping_empty;
    /**
     * PingOrZanView is the second header and has its own tv_show_ping and tv_show_zan, which are
     * separate from the activity-level fields below.
     */
    private View include_images, PingOrZanView;

    /**
     * These come from the activity layout, inside include_header_item, which stays visible above
     * the list once the inline tab header scrolls away; counts and selection are written to both
     * copies so they match.
     */
    private TextView tv_show_ping, tv_show_zan;
    private TextView tv_stauts_time;
    /**
     * Taken from the "wishId" intent extra and reused for every refetch of comments and praises.
     */
    private String wishId;        //需求Id
    private WishDetailListView listview_wishDetail;
    public static final String WISH_DETAIL = "WISH_DETAIL";
    /**
     * Assigned to the current instance in onCreate.
     */
    public static WishLineDetailActivity wishLineDetailActivity;
    private LinearLayout ll_bg_pull, ll_null, include_header_item, ll_cando;
    private View header_wish_content;
    /**
     * Assigned in showWishLine and hidden at once.
     */
    public static MyListView myListView_WishLine;
    private WishLineAdapter wishLineAdapter;
    private List<TWishes> wishLines;
    private View wishLineHeader;
    /**
     * Window in milliseconds within which a second click counts as a double click.
     */
    private final static int DOUBLE_CLICK_TIME = 300;
    private final static int WISHLINE = 1007;
    private static TextView tv_bottom_show;
    private static TextView tv_top_show;
    private TextView header_tv_show_zan;
    /**
     * Index of the comment whose author the user was sent to unblock; onActivityResult reads it
     * for GOTOBLACKLIST, so it must be set before the blacklist screen opens.
     */
    private int positionCommentClick = 0;

    /**
     * The order matters: initView creates the adapters and lists that the getData callback writes
     * to, and isFromFind must be read before the response arrives because initData uses it to
     * choose the nav bar. The first call asks for both the wish info and its comments.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wish_detail);
        wishLineDetailActivity = this;
        initView();
        wishId = getIntent().getStringExtra("wishId");
        isFromFind = getIntent().getBooleanExtra("isFromFind", false);
        getData(wishId, true, false, false);
    }

    /**
     * Adds three header views in a fixed order (wish content, comment/praise tab, sub-lists); the
     * setSelection(2) calls and the onScroll threshold count rows in this order.
     */
    public void initView() {
        ll_bg_pull = (LinearLayout) findViewById(R.id.ll_bg_pull);
        ll_bg_pull.setVisibility(View.GONE);
        ll_null = (LinearLayout) findViewById(R.id.ll_null);
        ll_cando = (LinearLayout) findViewById(R.id.ll_cando);
        tv_bottom_show = (TextView) findViewById(R.id.tv_bottom_show);
        tv_top_show = (TextView) findViewById(R.id.tv_top_show);
        ll_detail_ping = (LinearLayout) findViewById(R.id.ll_detail_ping);
        ll_detail_zan = (LinearLayout) findViewById(R.id.ll_detail_zan);
        img_detail_zan = (ImageView) findViewById(R.id.img_detail_zan);
        tv_show_zan = (TextView) findViewById(R.id.tv_show_zan);
        tv_show_ping = (TextView) findViewById(R.id.tv_show_ping);
        // Comments is the default tab, so both copies of the comment tab start out selected;
        // PingOrZanView's copy is set below.
        tv_show_ping.setSelected(true);
        tv_show_zan.setOnClickListener(this);
        tv_show_ping.setOnClickListener(this);
        ll_detail_zan.setOnClickListener(this);
        ll_detail_ping.setOnClickListener(this);
        listview_wishDetail = (WishDetailListView) findViewById(R.id.listview_wishDetail);
        // Pull to refresh and load more are both off; refreshing happens only through tab clicks
        // and double clicks.
        listview_wishDetail.setPullRefreshEnable(false);
        listview_wishDetail.setPullLoadEnable(false);

        include_header_item = (LinearLayout) findViewById(R.id.include_header_item);
        // Inflated with a null parent because the list itself lays out its header views.
        header_wish_content = View.inflate(activity, R.layout.wish_detail_header, null);   //需求信息项
        listview_wishDetail.addHeaderView(header_wish_content);

        PingOrZanView = View.inflate(activity, R.layout.detail_header_item, null);      //点赞、评论
        listview_wishDetail.addHeaderView(PingOrZanView);

        myListView_detail = View.inflate(activity, R.layout.detail_comments, null);  //点赞评论列表
        listview_wishDetail.addHeaderView(myListView_detail);

        PingOrZanView.findViewById(R.id.tv_show_ping).setSelected(true);
        PingOrZanView.findViewById(R.id.tv_show_zan).setOnClickListener(this);
        PingOrZanView.findViewById(R.id.tv_show_ping).setOnClickListener(this);
        // Must run after header_wish_content is inflated, because it looks up the related-list
        // view inside that header.
        showWishLine(header_wish_content);
        // Sets the outer adapter after every addHeaderView call, which older Android versions
        // require.
        showComments();
        listview_wishDetail.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Once the first visible row index passes 1, the inline tab header has scrolled
                // off and the pinned copy is shown instead. For example, firstVisibleItem 2 shows
                // include_header_item and sets isTop; scrolling back to 0 or 1 hides it again.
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
    }

    /**
     * True only when a logged-in user created this post; passed on to the comment options dialog.
     */
    boolean isMine = false;

    /**
     * With isUpdate false (first load only) it binds every header view and the post content; with
     * true it refreshes only the praise icon and the two count labels. Both paths rebuild the nav
     * bar on every call, whether or not the user owns the post.
     */
    public void initData(final TWishes wishDetail, boolean isUpdate) {
        // The login check comes first, so the current user is read only when someone is logged in.
        if (NotifyCenter.isLogin && WishsConfig.getUser().getUserId().equals(wishDetail.getWishCreaterId())) {   //自己发布的微寻，显示删除按钮
            listview_wishDetail.isMine = false;
            isMine = true;
            // Owners get a delete icon; confirming the two-choice dialog calls deleteWishLine with
            // the post that was bound at this moment.
            showNavRightImg(true, true, getString(R.string.linesdetail), R.drawable.delete_line, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //删除微寻
                    DialogHelper.showTwoChoiceDialog(activity, getString(R.string.wish_line), getString(R.string.sure_to_delete), getString(R.string.cancel), getString(R.string.sure_), null, new DialogListener() {
                        @Override
                        public void handleMessage() {
                            deleteWishLine(wishDetail);
                        }
                    });

                }
            });
        } else {   //不是自己发布的需求
            listview_wishDetail.isMine = false;
            isMine = false;
            // When opened from the find screen, a button opens WishDetailActivity for the parent
            // wish, with "type" set to "2".
            if (isFromFind) {
                showNavRightTvGoTo(true, true, getString(R.string.linesdetail), R.string.jinru, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(activity, WishDetailActivity.class);
                        intent.putExtra("wishId", wishDetail.getpWishId());
                        intent.putExtra("type", "2");
                        startActivity(intent);
                    }
                });
            } else {
                showNav(true, true, R.string.linesdetail);
            }

        }
        if (isUpdate) {
            // "1" means the current user has already praised this post, and the icon's selected
            // state mirrors that.
            if ("1".equals(wishDetail.getIsMakePraise())) {
                img_detail_zan.setSelected(true);
            } else {
                img_detail_zan.setSelected(false);
            }
            // Label, a tab character, then the count, e.g. a comment count of "3" gives the label
            // followed by a tab and 3; the same text goes to both tab copies.
            tv_show_ping.setText("评论" + "\t" + wishDetail.getCommentCount());
            tv_show_zan.setText("赞" + "\t" + wishDetail.getPraiseCount());
            TextView tv = (TextView) PingOrZanView.findViewById(R.id.tv_show_ping);
            TextView tv1 = (TextView) PingOrZanView.findViewById(R.id.tv_show_zan);
            tv.setText("评论" + "\t" + wishDetail.getCommentCount());
            tv1.setText("赞" + "\t" + wishDetail.getPraiseCount());
        } else {
            if ("1".equals(wishDetail.getIsMakePraise())) {
                img_detail_zan.setSelected(true);
            } else {
                img_detail_zan.setSelected(false);
            }
            tv_show_ping.setText("评论" + "\t" + wishDetail.getCommentCount());
            tv_show_zan.setText("赞" + "\t" + wishDetail.getPraiseCount());
            TextView tv = (TextView) PingOrZanView.findViewById(R.id.tv_show_ping);
            TextView tv1 = (TextView) PingOrZanView.findViewById(R.id.tv_show_zan);
            tv.setText("评论" + "\t" + wishDetail.getCommentCount());
            tv1.setText("赞" + "\t" + wishDetail.getPraiseCount());
            // The header views are looked up here, not in initView, so they are bound only on a
            // full load. The avatar click is routed to onClick's round_img_user case.
            round_img_user = (RoundImageView) header_wish_content.findViewById(R.id.round_img_user);    //用户头像
            round_img_user.setOnClickListener(this);
            tv_user_name = (TextView) header_wish_content.findViewById(R.id.tv_user_name);             //用户名
            tv_wishCreate_time = (TextView) header_wish_content.findViewById(R.id.tv_wishCreate_time); //创建时间
            tv_stauts_time = (TextView) header_wish_content.findViewById(R.id.tv_stauts_time);  //进行中
            // The status label is hidden for wish-line posts.
            tv_stauts_time.setVisibility(View.GONE);
            tv_wish_detail = (TextView) header_wish_content.findViewById(R.id.tv_wish_detail);      //需求内容
            include_images = header_wish_content.findViewById(R.id.include_images);   //图片控件
            ll_imagesize3 = (LinearLayout) header_wish_content.findViewById(R.id.ll_imagesize3);   //3个图片
            ll_imagesize6 = (LinearLayout) header_wish_content.findViewById(R.id.ll_imagesize6);  //6个图片
            ll_imagesize9 = (LinearLayout) header_wish_content.findViewById(R.id.ll_imagesize9); //9个图片
            img_one = (RatioImageView) header_wish_content.findViewById(R.id.img_one);  //图片
            img_two = (RatioImageView) header_wish_content.findViewById(R.id.img_two);  //图片
            img_third = (RatioImageView) header_wish_content.findViewById(R.id.img_third);  //图片
            img_four = (RatioImageView) header_wish_content.findViewById(R.id.img_four);  //图片
            img_five = (RatioImageView) header_wish_content.findViewById(R.id.img_five);  //图片
            img_six = (RatioImageView) header_wish_content.findViewById(R.id.img_six);  //图片
            img_seven = (RatioImageView) header_wish_content.findViewById(R.id.img_seven);  //图片
            img_nine = (RatioImageView) header_wish_content.findViewById(R.id.img_nine);  //图片
            img_eight = (RatioImageView) header_wish_content.findViewById(R.id.img_eight);  //图片
            ImageLoaderHelper.displayNetHeaderImage(round_img_user, wishDetail.getWishCreaterAvatar());
            tv_user_name.setText(wishDetail.getWishCreaterName());
            tv_wishCreate_time.setText(DateUtils.setWishTime(wishDetail.getCreateDate()));  //微寻发布的时间
            // Without a label the plain content is shown. With label "A" and content "B", the text
            // becomes "#A#B" and is then passed to StringUtils.setLabelText with the label id and
            // creator id.
            if (StringUtils.isEmpty(wishDetail.getLabelText())) {
                tv_wish_detail.setText(wishDetail.getTextContent());
            } else {
                tv_wish_detail.setText("#" + wishDetail.getLabelText() + "#" + wishDetail.getTextContent());
                StringUtils.setLabelText("#" + wishDetail.getLabelText() + "#" + wishDetail.getTextContent(), tv_wish_detail, activity, wishDetail.getLabelText(),wishDetail.getLabelId(),wishDetail.getWishCreaterId(), "1");
            }

            // The separator inside the header is hidden on this screen.
            header_wish_content.findViewById(R.id.view_horizontalSeparation).setVisibility(View.GONE);
            // The URL list comes from wishDetail.getImageUrl, which getData fills from the
            // enclosure field before calling initData.
            UIHelper.showImages(activity, include_images, ll_imagesize3, ll_imagesize6, ll_imagesize9, img_one, img_two, img_third,
                    img_four, img_five, img_six, img_seven, img_eight, img_nine, wishDetail.getImageUrl());

        }
    }

    /**
     * Hides the related-wish list inside the content header; it is not shown on this screen.
     */
    public void showWishLine(View view) {  //隐藏需求有关的微寻列表
        myListView_WishLine = (MyListView) view.findViewById(R.id.myListView_WishLine);
        myListView_WishLine.setVisibility(View.GONE);

    }

    /**
     * Creates the three adapters and their lists once. The comment sub-list uses ll_ping_empty as
     * its empty view from the start, while the praise sub-list gets its empty view only when the
     * praise tab is first opened.
     */
    public void showComments() {                  //显示评论列表
        myListView_detail_priase = (MyListView) myListView_detail.findViewById(R.id.myListView_detail_priase);
        myListView_detail_comments = (MyListView) myListView_detail.findViewById(R.id.myListView_detail_comments);
        ll_zan_empty = (LinearLayout) myListView_detail.findViewById(R.id.ll_zan_empty);
        ll_ping_empty = (LinearLayout) myListView_detail.findViewById(R.id.ll_ping_empty);
        myListView_detail_comments.setEmptyView(ll_ping_empty);

        // The praise empty view starts hidden because the comments tab is active first.
        ll_zan_empty.setVisibility(View.GONE);
        comments = new ArrayList<>();
        priases = new ArrayList<>();
        // Stays empty, so the outer list renders only its header views.
        final List<Comments> details = new ArrayList<>();
        detailAdapter = new WishDetailAdapter(activity, details);
        priaseAdapter = new WishDetailAdapter(activity, priases);
        commentsAdapter = new WishDetailAdapter(activity, comments);
        detailAdapter.isShowZan = false;
        priaseAdapter.isShowZan = true;
        commentsAdapter.isShowZan = false;
        listview_wishDetail.setAdapter(detailAdapter);
        myListView_detail_priase.setAdapter(priaseAdapter);   //把点赞列表适配过去
        myListView_detail_comments.setAdapter(commentsAdapter);   //把评论列表适配过去
        // The clicked position is used as an index into priases to get the user whose page opens.
        myListView_detail_priase.setOnItemClickListener(new AdapterView.OnItemClickListener() {  //点击用户头像 显示对方的信息主页
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(activity, OtherWishActivity.class);
                intent.putExtra("otherUserId", priases.get(position).getCommentUserId());
                startActivity(intent);
            }
        });
        // Guarded by login. The blacklist checks test the post creator's status before the
        // commenter's, so a block on the creator wins even when replying to someone else.
        myListView_detail_comments.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {  //对评论进行评论
                if (!NotifyCenter.isLogin) {
                    Intent intent = new Intent(activity, LoginActivity.class);
                    activity.startActivity(intent);
                } else {
                    boolean isMineComments = false;
                    // Marks the clicked comment as the current user's own, for the options dialog.
                    if (comments.get(position).getCommentUserId().equals(WishsConfig.getUser().getUserId())) {
                        isMineComments = true;
                    }
                    // Creator status "1": the dialog leads to BlacklistActivity with the creator's
                    // id, and the result comes back under WISHDETAILGO.
                    if ("1".equals(wishDetail.getBlackUser())) {   //不能评论
                        DialogHelper.showTwoChoiceDialog(activity, "", "您已将此用户拉入黑名单，请在设置-黑名单管理内将他（她）移出黑名单后才能做此操作", getString(R.string.cancel), "去设置", null, new DialogListener() {
                            @Override
                            public void handleMessage() {
                                Intent ii = new Intent(activity, BlacklistActivity.class);
                                positionCommentClick = position;
                                ii.putExtra("needRemoveUserId", wishDetail.getWishCreaterId());
                                ActivityUtils.switchToForResult(activity, ii, WishDetailActivity.WISHDETAILGO);
                            }
                        });
                    } else if ("2".equals(wishDetail.getBlackUser()) || "2".equals(comments.get(position).getBlackUser())) {  //此用户已将你列入黑名单，不能评论
                        ToastHelper.shortShow(activity, activity.getString(R.string.ta_renxing_ping));
                    } else if ("1".equals(comments.get(position).getBlackUser())) {   //不能评论
                        DialogHelper.showTwoChoiceDialog(activity, "", "您已将此用户拉入黑名单，请在设置-黑名单管理内将他（她）移出黑名单后才能做此操作", getString(R.string.cancel), "去设置", null, new DialogListener() {
                            @Override
                            public void handleMessage() {
                                Intent ii = new Intent(activity, BlacklistActivity.class);
                                positionCommentClick = position;
                                ii.putExtra("needRemoveUserId", comments.get(position).getCommentUserId());
                                ActivityUtils.switchToForResult(activity, ii, WishDetailActivity.GOTOBLACKLIST);
                            }
                        });
                    } else {
                        // No block applies, so the reply/delete options are shown for this
                        // comment.
                        showCommentsDialog(comments.get(position).getCommentId(), comments.get(position).getCommentUserName(), isMineComments, isMine, position);
                    }

                }
            }
        });

    }

    /**
     * DialogHelper.choose receives the ownership flags and two listeners, the first for reply and
     * the second for delete. Both callbacks re-read comments.get(position) when they fire, so the
     * list must still hold the same entry at that index.
     */
    public void showCommentsDialog(final String commentId, final String commentUserNickName, boolean isMineComments, boolean isMine, final int position) {
        DialogHelper.choose(activity, isMine, isMineComments, new DialogListener() {
            @Override
            public void handleMessage() {
                DialogHelper.showComments(activity, commentUserNickName, commentId, new DialogListener() {
                    @Override
                    public void handleMessage() {
                        // The reply text is read from the "comments" preference, not from the
                        // dialog; makeComment empties that key after a successful post.
                        String content = WishsConfig.getString("comments", "");
                        // A reply passes the parent comment's id, user name and user id, whereas a
                        // top-level comment passes empty strings.
                        makeComment(wishDetail, content, comments.get(position).getCommentId(), comments.get(position).getCommentUserName(), comments.get(position).getCommentUserId());
                    }
                });
            }
        }, new DialogListener() {
            @Override
            public void handleMessage() {
                DialogHelper.showTwoChoiceDialog(activity, getString(R.string.replay), getString(R.string.sure_delete), getString(R.string.cancel), getString(R.string.sure_), null, new DialogListener() {
                    @Override
                    public void handleMessage() {
                        deleteComment(wishDetail, comments.get(position).getCommentId(), position);
                    }
                });

            }
        });
    }

    /**
     * 删除评论
     */
    public void deleteComment(final TWishes wishes, final String wishOperationId, final int position) {
        RequestParams params = new RequestParams();
        params.put("wishId", wishes.getWishId());
        params.put("wishOperationId", wishOperationId);
        HttpClient.post("http://app.example/v2X/wish/deleteMakeComment", params, activity, new HttpListener<ResponseResult>() {
            @Override
            public void handMessage(ResponseResult obj) {
                if (obj != null) {
                    if ("0".equals(obj.getCode())) {
                        ToastHelper.shortShow(activity, "评论删除成功");
                        // The count is stored as a string, so it is parsed, changed and stored
                        // back; "5" becomes "4".
                        long count = Integer.parseInt(wishes.getCommentCount()) - 1;
                        wishes.setCommentCount(count + "");
                        initData(wishes, true);
                        NotifyCenter.isLineZanOrPing = true;
                        // Removal is by index, so position must still point to the deleted
                        // comment.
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
     * 获取微寻详情和评论列表
     */
    public void getData(String wishId, boolean isAll, final boolean isOnlyLine, final boolean isOnlyComments) {

        RequestParams params = new RequestParams();
        params.put("wishId", wishId);
        // Logged-out requests send an empty loginUserId instead of leaving the field out.
        if (NotifyCenter.isLogin) {
            params.put("loginUserId", WishsConfig.getUser().getUserId());
        } else {
            params.put("loginUserId", "");
        }
        HttpClient.post("http://app.example/v2X/wish/wishDetail", params, activity, new HttpListener<ResponseResult>() {
            @Override
            public void handMessage(ResponseResult obj) {
                if (obj != null) {
                    if ("0".equals(obj.getCode())) {
                        try {
                            if (isOnlyComments) {   //只接受评论列表
                                // The comments are replaced, not appended, so a refetch cannot
                                // duplicate rows.
                                comments.clear();
                                List<Comments> comment = JSONUtils.jsonArrayToListBean(Comments.class, obj.getResult().getJSONArray("commentMapList"));
                                comments.addAll(comment);
                                // The comment count is taken from the list size only when the list
                                // is not empty. For example, 3 returned comments set the count to
                                // "3" and refresh the labels; an empty list leaves the count
                                // unchanged.
                                if (comments.size() > 0) {
                                    wishDetail.setCommentCount(comments.size() + "");
                                    initData(wishDetail, true);
                                }
                                commentsAdapter.notifyDataSetChanged();
                            } else {
                                if (isAll) {  //接受所有的数据
                                    // Replaces the shared wishDetail; callbacks created earlier
                                    // that captured the old object keep using it.
                                    wishDetail = JSONUtils.jsonObjectToBean(TWishes.class, obj.getResult().getJSONObject("wishInfo"));

                                    // A missing wishInfo switches to the empty state and returns
                                    // before any comments are added.
                                    if(wishDetail == null){
                                        ll_null.setVisibility(View.VISIBLE);
                                        listview_wishDetail.setVisibility(View.GONE);
                                        return;
                                    }
                                    // The image list must be set before initData, which hands it
                                    // to UIHelper.showImages.
                                    wishDetail.setImageUrl(StringUtils.getList(wishDetail.getEnclosure()));
                                    initData(wishDetail, false);
                                }
                                List<Comments> comment = JSONUtils.jsonArrayToListBean(Comments.class, obj.getResult().getJSONArray("commentMapList"));
                                // Appends without clearing; on the first load the list starts
                                // empty.
                                comments.addAll(comment);
                                commentsAdapter.notifyDataSetChanged();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Any code other than "0" shows the empty state, hides the action bar and
                        // puts up a plain nav bar.
                        ll_null.setVisibility(View.VISIBLE);
                        listview_wishDetail.setVisibility(View.GONE);
                        ll_cando.setVisibility(View.GONE);
                        showNav(true, true, R.string.linesdetail);
                    }
                }
            }
        });
    }

    /**
     * True while no first click is waiting for a second one. It is written by both the UI thread
     * and the timer thread, hence volatile.
     */
    volatile boolean waitDouble = true;   //双击判断标志（界面线程与延时线程共用）
    /**
     * Holds the most recent timer thread; an older timer that wakes up finds it is no longer this
     * value and leaves the flag alone.
     */
    private volatile Thread doubleTimer; // 只有最近一次开启的延时线程可复位标志
    private boolean isFromFind = false;
    private boolean isTop = false;

    /**
     * Double-click detection runs for every click before the switch, and the switch always runs
     * afterwards. Tapping tv_show_zan at 0 ms and again at 200 ms makes the second tap call
     * doubleClick (a forced refetch) and then the normal tab case. A second tap at 400 ms, after
     * the timer has reset the flag, counts as a new first click.
     */
    @Override
    public void onClick(View v) {
        if (waitDouble) {
            waitDouble = false;
            Thread thread = new Thread() {  //开启延时线程
                public void run() {
                    try {
                        sleep(DOUBLE_CLICK_TIME);
                        // The flag is reset only if it is still waiting and this thread is still
                        // the latest timer.
                        if (!waitDouble && doubleTimer == this) {
                            waitDouble = true;
                        }

                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                }
            };
            doubleTimer = thread;
            thread.start();
        } else {        //点击第二次， 小于300毫秒


            waitDouble = true;
            doubleClick(v.getId());
        }

        switch (v.getId()) {
            case R.id.ll_detail_zan:        //用户点赞图标

                // The activity is registered with AppManager before the login screen opens.
                if (!NotifyCenter.isLogin) {    //没有登陆状态
                    AppManager.getAppManager().addActivity(activity);
                    ActivityUtils.switchTo(activity, LoginActivity.class);
                    break;
                }
                // Removing an existing praise skips the blacklist checks; only a new praise is
                // blocked by status "2" (toast) or "1" (unblock dialog).
                if ("1".equals(wishDetail.getIsMakePraise())) {   //是否点赞过(1：点过赞；0：未点赞)
                    makePraise(img_detail_zan, wishDetail);
                } else {
                    if ("2".equals(wishDetail.getBlackUser())) {  //此用户已将你列入黑名单，不能点赞
                        ToastHelper.shortShow(activity, activity.getString(R.string.ta_renxing));
                    } else if ("1".equals(wishDetail.getBlackUser())) {   //不能点赞
                        DialogHelper.showTwoChoiceDialog(activity, "", "您已将此用户拉入黑名单，请在设置-黑名单管理内将他（她）移出黑名单后才能做此操作", activity.getString(R.string.cancel), "去设置", null, new DialogListener() {
                            @Override
                            public void handleMessage() {
                                Intent ii = new Intent(activity, BlacklistActivity.class);
                                ii.putExtra("needRemoveUserId", wishDetail.getWishCreaterId());
                                ActivityUtils.switchToForResult(activity, ii, WishDetailActivity.WISHDETAILGO);
                            }
                        });
                    } else {
                        makePraise(img_detail_zan, wishDetail);
                    }

                }

                break;
            case R.id.ll_detail_ping:            //发表评论
                // Records an analytics event before the login check, so it counts logged-out taps
                // as well.
                MobclickAgent.onEvent(activity, "Fx_13");
                if (!NotifyCenter.isLogin) {    //没有登陆状态
                    AppManager.getAppManager().addActivity(activity);
                    ActivityUtils.switchTo(activity, LoginActivity.class);
                    break;
                }
                if ("2".equals(wishDetail.getBlackUser())) {  //此用户已将你列入黑名单，不能评论
                    ToastHelper.shortShow(activity, activity.getString(R.string.ta_renxing_ping));
                } else if ("1".equals(wishDetail.getBlackUser())) {   //不能评论
                    DialogHelper.showTwoChoiceDialog(activity, "", "您已将此用户拉入黑名单，请在设置-黑名单管理内将他（她）移出黑名单后才能做此操作", activity.getString(R.string.cancel), "去设置", null, new DialogListener() {
                        @Override
                        public void handleMessage() {
                            Intent ii = new Intent(activity, BlacklistActivity.class);
                            ii.putExtra("needRemoveUserId", wishDetail.getWishCreaterId());
                            ActivityUtils.switchToForResult(activity, ii, WishDetailActivity.WISHDETAILGO);
                        }
                    });
                } else {      //弹出评论框
                    // The "0", "0" arguments and the empty strings passed to makeComment mark a
                    // top-level comment rather than a reply.
                    DialogHelper.showComments(activity, "0", "0", new DialogListener() {
                        @Override
                        public void handleMessage() {
                            String content = WishsConfig.getString("comments", "");
                            makeComment(wishDetail, content, "", "", "");
                        }
                    });
                }

                break;
            case R.id.tv_show_zan:   //查看点赞列表
                // Jumps the outer list to row 2 when the pinned header is showing and
                // detailAdapter's flag is false, so the sub-lists are brought into view.
                if (!detailAdapter.isShowZan && isTop) {     //  true 显示点赞列表    false 显示评论列表
                    listview_wishDetail.setSelection(2);
                }
                tv_show_ping.setSelected(false);
                PingOrZanView.findViewById(R.id.tv_show_zan).setSelected(true);
                PingOrZanView.findViewById(R.id.tv_show_ping).setSelected(false);

                tv_show_zan.setSelected(true);
                // Setting detailAdapter.isShowZan marks the praise tab as active, which changes
                // how makeComment, makePraise and getPraiseList react.
                detailAdapter.isShowZan = true;
                commentsAdapter.isShowZan = false;
                priaseAdapter.isShowZan = true;
                myListView_detail_priase.setVisibility(View.VISIBLE);
                myListView_detail_comments.setVisibility(View.GONE);
                ll_ping_empty.setVisibility(View.GONE);
                // The praise list is fetched only while it is empty; the empty view is attached
                // here so it applies once the tab is visible.
                if (priases.size() == 0) {

                    myListView_detail_priase.setEmptyView(ll_zan_empty);
                    getPraiseList(wishId);
                }
                break;
            case R.id.tv_show_ping:   //查看评论列表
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
                // Comments are refetched only when the list is empty; a double click forces a
                // refetch otherwise.
                if (comments.size() == 0) {
                    getData(wishId, false, false, true);
                }
                break;
            // The listener for this avatar is attached in initData on the first full load.
            case R.id.round_img_user:
                Intent intent = new Intent(activity, OtherWishActivity.class);
                intent.putExtra("otherUserId", wishDetail.getWishCreaterId());
                startActivity(intent);
                break;
        }

    }

    /**
     * Called on the second click within the window; it refetches even when the list already has
     * data.
     */
    public void doubleClick(int viewId) {
        switch (viewId) {
            case R.id.tv_show_zan:   //查看点赞列表
                getPraiseList(wishId);
                break;
            case R.id.tv_show_ping:   //查看评论列表
                getData(wishId, false, false, true);
                break;
        }
    }


    /**
     * pOPerationId is empty for a top-level comment and holds the parent comment id for a reply.
     * On code "0" it clears the stored draft, raises the count (e.g. "2" to "3"), refreshes the
     * labels and appends the server's commentInfo. The adapter is notified and the list scrolled
     * only while the comments tab is active.
     */
    public void makeComment(final TWishes wishes, String commentContent, String pOPerationId, final String beCommentUserName, final String beCommentUserId) {   //发表评论

        /*
          被用户评论时， 需要传参beCommentUserName 被评论用户的用户名。
         */
        RequestParams params = new RequestParams();
        params.put("wishId", wishes.getWishId());
        // Reads the current user without a login check; every caller checks login before the
        // comment dialog opens.
        params.put("loginUserId", WishsConfig.getUser().getUserId());
        params.put("commentContent", commentContent);
        params.put("pOPerationId", pOPerationId);
        params.put("beCommentUserName", beCommentUserName);   //话题评论时，该参数需要传被评论的人的用户名
        params.put("beCommentUserId", beCommentUserId);

        HttpClient.post("http://app.example/v2X/wish/makeComment", params, activity, new HttpListener<ResponseResult>() {
            @Override
            public void handMessage(ResponseResult obj) {
                if (obj != null) {
                    if ("0".equals(obj.getCode())) {
                        WishsConfig.putString("comments", "");
                        long count = Integer.parseInt(wishes.getCommentCount()) + 1;
                        wishes.setCommentCount(count + "");
                        initData(wishes, true);
                        NotifyCenter.isLineZanOrPing = true;
                        try {
                            Comments comment = JSONUtils.jsonObjectToBean(Comments.class, obj.getResult().getJSONObject("commentInfo"));
                            comments.add(comment);
                            if (!detailAdapter.isShowZan) {
                                commentsAdapter.notifyDataSetChanged();
                                // Scrolls by the new comment count so the list moves towards the
                                // newly added comment.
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
     * The same request is sent for praising and unpraising; the local state flips based on the
     * current isMakePraise. From "1" with count "4" it becomes "0" and "3"; from "0" with "4" it
     * becomes "1" and "5".
     */
    public void makePraise(final ImageView img_zan, final TWishes wishes) {      //需求点赞
        RequestParams params = new RequestParams();
        params.put("wishId", wishes.getWishId());
        params.put("loginUserId", WishsConfig.getUser().getUserId());
        HttpClient.post("http://app.example/v2X/wish/makePraise", params, activity, new HttpListener<ResponseResult>() {
            @Override
            public void handMessage(ResponseResult obj) {
                if (obj != null) {
                    if ("0".equals(obj.getCode())) {
                        // The reload is asynchronous, and its callback later sets the praise count
                        // to the list size, overriding the local change made below.
                        if (detailAdapter.isShowZan) {
                            getPraiseList(wishId);
                        }
                        if ("1".equals(wishes.getIsMakePraise())) {
                            img_zan.setSelected(false);
                            wishes.setIsMakePraise("0");
                            long count = Integer.parseInt(wishes.getPraiseCount()) - 1;
                            wishes.setPraiseCount(count + "");
                        } else {
                            img_zan.setSelected(true);
                            wishes.setIsMakePraise("1");
                            long count = Integer.parseInt(wishes.getPraiseCount()) + 1;
                            wishes.setPraiseCount(count + "");
                        }
                        NotifyCenter.isLineZanOrPing = true;
                        initData(wishes, true);
                    } else {
                        ToastHelper.shortShow(activity, obj.getMsg());
                    }

                }
            }
        });
    }

    /**
     * Replaces priases with the server list. While the praise tab is active, the praise count is
     * set to the list size, so 5 entries give "5" and the labels refresh.
     */
    public void getPraiseList(String wishId) {   //获取需求的点赞列表
        RequestParams params = new RequestParams();
        params.put("wishId", wishId);
        if (NotifyCenter.isLogin) {
            params.put("loginUserId", WishsConfig.getUser().getUserId());
        } else {
            params.put("loginUserId", "");
        }


        HttpClient.post("http://app.example/v2X/wish/getPraiseList", params, activity, new HttpListener<ResponseResult>() {
            @Override
            public void handMessage(ResponseResult obj) {
                if (obj != null) {
                    if ("0".equals(obj.getCode())) {
                        try {
                            List<Comments> list = JSONUtils.jsonArrayToListBean(Comments.class, obj.getResult().getJSONArray("praiseList"));
                            priases.clear();
                            priases.addAll(list);
                            if (detailAdapter.isShowZan) {
                                wishDetail.setPraiseCount("" + priases.size());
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
     * 删除微寻
     */
    public void deleteWishLine(final TWishes wishes) {
        RequestParams params = new RequestParams();
        params.put("wishvId", wishes.getWishId());     //微寻Id
        params.put("wishId", wishes.getpWishId());  //原需求的Id
        HttpClient.post("http://app.example/v2X/wish/deleteWishv", params, activity, new HttpListener<ResponseResult>() {
            @Override
            public void handMessage(ResponseResult obj) {
                if (obj != null) {
                    if ("0".equals(obj.getCode())) {
                        NotifyCenter.isDeleteLine = true;
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        ToastHelper.shortShow(activity, obj.getMsg());
                    }

                }
            }
        });
    }

    /**
     * The nav back action returns the current wishDetail, serialized, so the caller can pick up
     * changed counts and praise state; it also sets NotifyCenter.isZanOrPing.
     */
    @Override
    protected void backAction(View sender) {
        NotifyCenter.isZanOrPing = true;
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("wishDetail", wishDetail);
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * The back key returns the same result as backAction. The method returns false for every key,
     * including back, after calling finish.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                NotifyCenter.isZanOrPing = true;
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putSerializable("wishDetail", wishDetail);
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
                finish();
                break;
            default:
                break;
        }
        return false;
    }
    /**
     * Only RESULT_OK results are handled, and the blacklist screen reports a removal with the
     * "isDeleteMyNeed" extra. Status "1" becomes "0", and "3" becomes "2" because only the current
     * user's side of the block was removed.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (RESULT_OK == resultCode) {
            switch (requestCode) {

                case WishDetailActivity.GOTOBLACKLIST:     //评论用户移出黑名单后返回

                    if (data != null) {
                        boolean isDeleteMyNeed = data.getBooleanExtra("isDeleteMyNeed", false);
                        if (isDeleteMyNeed) {
                            // Uses the index stored before leaving; the comment list must still
                            // hold that entry.
                            if ("1".equals(comments.get(positionCommentClick).getBlackUser())) {     //不接受消息
                                comments.get(positionCommentClick).setBlackUser("0");
                            } else if ("3".equals(comments.get(positionCommentClick).getBlackUser())) {   //如果是双方都被拉黑需要一方移除
                                comments.get(positionCommentClick).setBlackUser("2");
                            }
                        }
                    }
                    break;

                case WishDetailActivity.WISHDETAILGO:     //发布者移出黑名单后返回

                    if (data != null) {
                        boolean isDeleteMyNeed = data.getBooleanExtra("isDeleteMyNeed", false);
                        if (isDeleteMyNeed) {
                            if ("1".equals(wishDetail.getBlackUser())) {     //不接受消息
                                wishDetail.setBlackUser("0");
                            } else if ("3".equals(wishDetail.getBlackUser())) {   //如果是双方都被拉黑需要一方移除
                                wishDetail.setBlackUser("2");
                            }
                            // Copies the creator's new status to each of the creator's comments,
                            // so later comment clicks apply the same check. For example, "3"
                            // becomes "2", and those comments then show the toast instead of the
                            // unblock dialog.
                            if (!comments.isEmpty()) {
                                for (final Comments comment : comments) {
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
}
