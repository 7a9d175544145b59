// Stand-in for the app's server: wishes, progress lines, pictures, comments, praises, states and lists.
package stubserver;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import stubserver.Server.J;
import stubserver.Server.Req;
import stubserver.Server.Route;
import stubserver.Users.User;

import static stubserver.Server.fail;
import static stubserver.Users.flag;
import static stubserver.Users.required;
import static stubserver.Users.user;

public class Wishes {

    public static class Comment {
        public String commentId, userId, content, pId = "", beUserId = "", beUserName = "";
        public long time = System.currentTimeMillis();
    }

    /** 愿望历程里的事件（许下、实现、放弃、延期、再许愿） */
    public static class Event {
        public final String id = Server.nextId(), text;
        public final long time = System.currentTimeMillis();

        Event(String text) {
            this.text = text;
        }
    }

    /** 愿望；pWishId 非空时是它的一条心路历程 */
    public static class Wish {
        public String wishId, creatorId, text, labelId = "", term = "无期限", canView = "1", pWishId = "", egg = "";
        /** "0" 等待实现，"1" 已实现，"2" 已延期，"3" 已放弃 */
        public String state = "0";
        public long time = System.currentTimeMillis();
        public boolean deep;
        /** fileNo -> URL */
        public final TreeMap<Integer, String> pictures = new TreeMap<Integer, String>();
        public final List<Comment> comments = new ArrayList<Comment>();
        /** 点赞人 -> 时间 */
        public final LinkedHashMap<String, Long> praises = new LinkedHashMap<String, Long>();
        public final Set<String> shieldedBy = new HashSet<String>();
        public final List<Event> events = new ArrayList<Event>();
    }

    public static final Map<String, Wish> wishes = new LinkedHashMap<String, Wish>();
    /** 举报愿望：loginUserId, userId, wishId, state */
    public static final List<Map<String, String>> reports = new ArrayList<Map<String, String>>();
    static final List<String> TERMS = Arrays.asList("一万年", "一辈子", "无期限");

    static void reset() {
        wishes.clear();
        reports.clear();
    }

    static void routes(Map<String, Route> m) {
        m.put("/wish/creatWish", Wishes::create);
        m.put("/wish/wishEnclosureUpload", r -> {
            Wish w = wish(r.p("wishId"));
            int no;
            try {
                no = Integer.parseInt(r.p("fileNo"));
            } catch (NumberFormatException e) {
                no = w.pictures.isEmpty() ? 0 : w.pictures.lastKey() + 1;
            }
            w.pictures.put(no, Server.saveFile(r, "file"));
            return null;
        });
        m.put("/wish/getWishList", r -> {
            User me = user(r.p("loginUserId"));
            List<Wish> list = filter(me.userId, me.userId, "", r.p("displayType"));
            return new J().p("userInfo", Users.info(me, me.userId))
                    .p("wishList", json(Server.page(sort(list, r.p("orderType")), r.page()), me.userId));
        });
        m.put("/wish/getWishCountInfo", r -> {
            String owner = r.p("otherUserId").isEmpty() ? r.p("loginUserId") : r.p("otherUserId");
            int wait = 0, done = 0, given = 0;
            List<Wish> list = filter(owner, r.p("loginUserId"), r.p("labelId"), "4");
            for (Wish w : list) {
                done += "1".equals(w.state) ? 1 : 0;
                given += "3".equals(w.state) ? 1 : 0;
                wait += waiting(w) ? 1 : 0;
            }
            return new J().p("allCount", String.valueOf(list.size())).p("waitCompleteCount", String.valueOf(wait))
                    .p("hasCompletedCount", String.valueOf(done)).p("hasGivenUpCount", String.valueOf(given));
        });
        m.put("/wish/wishIsInDeepMemory", r -> {
            wish(r.p("wishId")).deep = "1".equals(r.p("isInDeepMemory"));
            r.msg = "已放入深度记忆";
            return null;
        });
        m.put("/wish/wishDetail", Wishes::detail);
        m.put("/wish/makePraise", r -> {
            User me = user(r.p("loginUserId"));
            Wish w = wish(r.p("wishId"));
            if (w.praises.remove(me.userId) != null) {
                r.msg = "已取消赞";
                return null;
            }
            checkBlack(me.userId, w.creatorId);
            w.praises.put(me.userId, System.currentTimeMillis());
            Fans.notice(w.creatorId, "4", me.userId, me.nickName + " 赞了你的" + kind(w), w);
            r.msg = "点赞成功";
            return null;
        });
        m.put("/wish/getPraiseList", r -> {
            Wish w = wish(r.p("wishId"));
            List<J> list = new ArrayList<J>();
            for (Map.Entry<String, Long> e : w.praises.entrySet()) {
                User u = user(e.getKey());
                list.add(0, new J().p("commentId", "").p("commentUserId", u.userId).p("commentUserName", u.nickName)
                        .p("commentUserAvatar", u.avatar).p("createDate", Server.time(e.getValue()))
                        .p("blackUser", Fans.blackUser(r.p("loginUserId"), u.userId)));
            }
            return new J().p("praiseList", list);
        });
        m.put("/wish/makeComment", Wishes::comment);
        m.put("/wish/deleteMakeComment", r -> {
            Wish w = wish(r.p("wishId"));
            for (Comment c : w.comments) {
                if (c.commentId.equals(r.p("wishOperationId"))) {
                    w.comments.remove(c);
                    r.msg = "删除成功";
                    return null;
                }
            }
            throw fail("评论不存在");
        });
        m.put("/wish/wishComplete", r -> state(r, true, "1", "实现了愿望", "愿望已实现"));
        m.put("/wish/wishGiveup", r -> state(r, true, "3", "放弃了愿望", "愿望已放弃"));
        m.put("/wish/onceAgain", r -> state(r, false, "0", "重新许下了愿望", "已重新许愿"));
        m.put("/wish/wishDelay", r -> {
            Wish w = wish(r.p("wishId"));
            String term = term(required(r, "wishTerm", "请选择期限"));
            state(r, true, "2", (TERMS.contains(term) ? "愿望期限改为" : "愿望延期至") + term, "愿望已延期");
            w.term = term;
            return new J().p("surplusDays", surplusDays(term));
        });
        m.put("/wish/wishCanView", r -> {
            Wish w = wish(r.p("wishId"));
            if (!r.p("canView").matches("[12]")) {
                throw fail("参数有误");
            }
            w.canView = r.p("canView");
            r.msg = "1".equals(w.canView) ? "已设为公开" : "已设为仅自己可见";
            return null;
        });
        m.put("/wish/addwishEgg", r -> {
            wish(r.p("wishId")).egg = required(r, "wishEgg", "彩蛋内容不能为空");
            r.msg = "彩蛋已埋好";
            return null;
        });
        m.put("/wish/deleteWishv", r -> {
            Wish line = wish(r.p("wishvId"));
            if (!line.pWishId.equals(r.p("wishId"))) {
                throw fail("心路历程不存在");
            }
            wishes.remove(line.wishId);
            r.msg = "删除成功";
            return null;
        });
        m.put("/wish/reportWish", r -> {
            Map<String, String> report = new LinkedHashMap<String, String>();
            report.put("loginUserId", user(r.p("loginUserId")).userId);
            report.put("userId", r.p("userId"));
            report.put("wishId", wish(r.p("wishId")).wishId);
            report.put("state", required(r, "state", "请选择举报原因"));
            reports.add(report);
            r.msg = "举报成功，我们会尽快处理";
            return null;
        });
        m.put("/wish/wishShield", r -> {
            wish(r.p("wishId")).shieldedBy.add(user(r.p("loginUserId")).userId);
            r.msg = "屏蔽成功";
            return null;
        });
        m.put("/wish/updateWishLabels", r -> setLabel(r, r.p("newLabelId")));
        m.put("/wish/addLabelToWish", r -> setLabel(r, r.p("labelId")));
        m.put("/wish/getOthersWishList", r -> {
            User owner = user(r.p("otherUserId"));
            String viewer = r.p("loginUserId");
            List<Wish> list = sort(filter(owner.userId, viewer, "", r.p("displayType")), r.p("orderType"));
            return new J().p("userInfo", Users.info(owner, viewer))
                    .p("wishList", json(Server.page(list, r.page()), viewer));
        });
        m.put("/wish/getMyWishsByLabel", r -> {
            String viewer = r.p("loginUserId");
            User owner = user(r.p("viewUserId").isEmpty() ? viewer : r.p("viewUserId"));
            Labels.label(r.p("labelId"));
            List<Wish> list = sort(filter(owner.userId, viewer, r.p("labelId"), r.p("displayType")), r.p("orderType"));
            return new J().p("blackUser", Fans.blackUser(viewer, owner.userId))
                    .p("wishList", json(Server.page(list, r.page()), viewer));
        });
        m.put("/wish/getWishListByLabel", r -> {
            String viewer = r.p("loginUserId");
            Labels.label(r.p("labelId"));
            List<Wish> list = new ArrayList<Wish>();
            List<String> mine = new ArrayList<String>(), wait = new ArrayList<String>(), done = new ArrayList<String>();
            for (Wish w : top()) {
                if (w.labelId.equals(r.p("labelId")) && visible(w, viewer) && !w.shieldedBy.contains(viewer)) {
                    list.add(w);
                    if (w.creatorId.equals(viewer)) {
                        mine.add(w.wishId);
                    }
                    if (waiting(w)) {
                        wait.add(w.wishId);
                    } else if ("1".equals(w.state)) {
                        done.add(w.wishId);
                    }
                }
            }
            return new J().p("wishInfo", new J().p("allWishCount", String.valueOf(list.size()))
                    .p("myWishes", String.valueOf(mine.size())).p("waitCompleteWishes", String.valueOf(wait.size()))
                    .p("completeWishes", String.valueOf(done.size())).p("myWishIds", join(mine))
                    .p("waitCompleteWishIds", join(wait)).p("completeWishIds", join(done)))
                    .p("wishList", json(Server.page(list, r.page()), viewer));
        });
        m.put("/wish/getWishByIds", r -> {
            List<String> ids = Arrays.asList(r.p("wishIds").split(","));
            List<Wish> list = new ArrayList<Wish>();
            for (Wish w : top()) {
                if (ids.contains(w.wishId) && visible(w, r.p("loginUserId"))) {
                    list.add(w);
                }
            }
            return new J().p("wishList", json(Server.page(list, r.page()), r.p("loginUserId")));
        });
        m.put("/wish/searchLoginUserWish", r -> {
            User me = user(r.p("loginUserId"));
            String key = required(r, "content", "请输入要搜索的内容");
            List<Wish> list = new ArrayList<Wish>();
            for (Wish w : filter(me.userId, me.userId, "", "4")) {
                if (w.text.contains(key) || Labels.name(w.labelId).contains(key)) {
                    list.add(w);
                }
            }
            return new J().p("wishList", list.isEmpty() ? null : json(list, me.userId));
        });
    }

    // ---------------------------------------------------------------- 各接口

    private static Object create(Req r) {
        User me = user(r.p("creatUserId"));
        Wish w = new Wish();
        w.text = required(r, "textContent", "愿望内容不能为空");
        String parent = r.p("pwishId");
        if (!parent.isEmpty()) {
            Wish p = wish(parent);
            if (!p.creatorId.equals(me.userId)) {
                throw fail("只能给自己的愿望添加心路历程");
            }
            w.pWishId = parent;
            w.canView = p.canView;
        } else {
            if (!r.p("labelId").isEmpty()) {
                w.labelId = Labels.label(r.p("labelId")).labelId;
            }
            w.term = term(r.p("wishTerm"));
            w.canView = "2".equals(r.p("canView")) ? "2" : "1";
            w.events.add(new Event("许下了愿望"));
        }
        w.wishId = Server.nextId();
        w.creatorId = me.userId;
        for (String url : r.p("wishEnclosureUnion").split(",")) {
            if (!url.trim().isEmpty()) {
                w.pictures.put(w.pictures.size(), url.trim());
            }
        }
        wishes.put(w.wishId, w);
        r.msg = parent.isEmpty() ? "发布愿望成功" : "发布心路历程成功";
        return new J().p("wishId", w.wishId);
    }

    private static Object detail(Req r) {
        String viewer = r.p("loginUserId");
        Wish w = wish(r.p("wishId"));
        if (!visible(w, viewer)) {
            throw fail("该愿望仅主人可见");
        }
        List<Object[]> way = new ArrayList<Object[]>(); // {顺序号, 行}
        if (w.pWishId.isEmpty()) {
            for (Event e : w.events) {
                way.add(new Object[] {Integer.parseInt(e.id), new J().p("wishId", w.wishId).p("pWishId", w.wishId)
                        .p("isFirstWishWay", "1").p("textContent", e.text).p("createDate", Server.time(e.time))
                        .p("wishCreaterId", w.creatorId).p("praiseCount", "0").p("commentCount", "0")
                        .p("isMakePraise", "0").p("enclosure", "")});
            }
            for (Wish line : lines(w)) {
                way.add(new Object[] {Integer.parseInt(line.wishId), json(line, viewer)});
            }
            Collections.sort(way, (a, b) -> (Integer) b[0] - (Integer) a[0]);
        }
        List<Object> wayList = new ArrayList<Object>();
        for (Object[] row : way) {
            wayList.add(row[1]);
        }
        List<J> comments = new ArrayList<J>();
        for (Comment c : w.comments) {
            comments.add(json(c, viewer));
        }
        return new J().p("shareWishPageURL", share(w)).p("wishInfo", json(w, viewer)).p("wishWayList", wayList)
                .p("commentMapList", comments);
    }

    private static Object comment(Req r) {
        User me = user(r.p("loginUserId"));
        Wish w = wish(r.p("wishId"));
        Comment c = new Comment();
        c.content = required(r, "commentContent", "评论内容不能为空");
        checkBlack(me.userId, w.creatorId);
        c.beUserId = r.p("beCommentUserId");
        if (!c.beUserId.isEmpty()) {
            checkBlack(me.userId, user(c.beUserId).userId);
            c.beUserName = Users.users.get(c.beUserId).nickName;
        }
        c.commentId = Server.nextId();
        c.userId = me.userId;
        c.pId = r.p("pOPerationId");
        w.comments.add(c);
        if (c.beUserId.isEmpty() || !c.beUserId.equals(w.creatorId)) {
            Fans.notice(w.creatorId, "3", me.userId, me.nickName + " 评论了你的" + kind(w) + "：" + c.content, w);
        }
        if (!c.beUserId.isEmpty()) {
            Fans.notice(c.beUserId, "3", me.userId, me.nickName + " 回复了你：" + c.content, w);
        }
        r.msg = "评论成功";
        return new J().p("commentInfo", json(c, me.userId));
    }

    /** 改状态：needWaiting 为真时只对等待中的愿望，否则只对已实现/已放弃的 */
    private static Object state(Req r, boolean needWaiting, String state, String event, String msg) {
        Wish w = wish(r.p("wishId"));
        if (!w.pWishId.isEmpty() || needWaiting != waiting(w)) {
            throw fail(needWaiting ? "该愿望已经不在等待实现中" : "该愿望仍在等待实现中");
        }
        w.state = state;
        w.events.add(new Event(event));
        r.msg = msg;
        return null;
    }

    private static Object setLabel(Req r, String labelId) {
        Wish w = wish(r.p("wishId"));
        if (!w.creatorId.equals(r.p("loginUserId"))) {
            throw fail("只能修改自己愿望的标签");
        }
        w.labelId = Labels.label(labelId).labelId;
        r.msg = "标签已修改";
        return null;
    }

    // ---------------------------------------------------------------- 公用

    static Wish wish(String id) {
        Wish w = wishes.get(id);
        if (w == null) {
            throw fail("愿望不存在或已被删除");
        }
        return w;
    }

    /** 未放入深度记忆的愿望（不含心路历程），新的在前 */
    static List<Wish> top() {
        List<Wish> list = new ArrayList<Wish>();
        for (Wish w : wishes.values()) {
            if (w.pWishId.isEmpty() && !w.deep) {
                list.add(0, w);
            }
        }
        return list;
    }

    static List<Wish> lines(Wish w) {
        List<Wish> list = new ArrayList<Wish>();
        for (Wish line : wishes.values()) {
            if (w.wishId.equals(line.pWishId)) {
                list.add(line);
            }
        }
        return list;
    }

    /** 公开的，或 viewer 自己的（心路历程随它的愿望） */
    static boolean visible(Wish w, String viewer) {
        Wish root = w.pWishId.isEmpty() ? w : wishes.get(w.pWishId);
        return root != null && ("1".equals(root.canView) || root.creatorId.equals(viewer));
    }

    static boolean waiting(Wish w) {
        return "0".equals(w.state) || "2".equals(w.state);
    }

    /** owner 的、viewer 看得到的愿望；displayType "1" 已实现，"2" 等待实现，"3" 已放弃，其他为全部 */
    static List<Wish> filter(String owner, String viewer, String labelId, String displayType) {
        List<Wish> list = new ArrayList<Wish>();
        for (Wish w : top()) {
            boolean shown = "1".equals(displayType) ? "1".equals(w.state) : "2".equals(displayType) ? waiting(w)
                    : "3".equals(displayType) ? "3".equals(w.state) : true;
            if (shown && w.creatorId.equals(owner) && visible(w, viewer) && (labelId.isEmpty() || labelId.equals(w.labelId))) {
                list.add(w);
            }
        }
        return list;
    }

    /** orderType "2" 按期限（日期先到的在前，然后一万年、一辈子、无期限），否则按发布时间 */
    static List<Wish> sort(List<Wish> list, String orderType) {
        if ("2".equals(orderType)) {
            Collections.sort(list, (a, b) -> a.term.matches("\\d.*") && b.term.matches("\\d.*") ? a.term.compareTo(b.term)
                    : TERMS.indexOf(a.term) - TERMS.indexOf(b.term));
        }
        return list;
    }

    /** 期限：yyyy-MM-dd 或 一万年/一辈子/无期限 */
    static String term(String term) {
        if (TERMS.contains(term)) {
            return term;
        }
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
            f.setLenient(false);
            return f.format(f.parse(term));
        } catch (ParseException e) {
            return "无期限";
        }
    }

    /** 剩余天数（过期为负），非日期的期限原样返回 */
    static String surplusDays(String term) {
        if (TERMS.contains(term)) {
            return term;
        }
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
            long today = f.parse(f.format(new Date())).getTime();
            return String.valueOf(Math.round((f.parse(term).getTime() - today) / 86400000.0));
        } catch (ParseException e) {
            return "无期限";
        }
    }

    /** 拉黑的双方不能互相评论、点赞 */
    static void checkBlack(String me, String other) {
        if (Fans.blocks(other, me)) {
            throw fail("对方已将你拉黑");
        }
        if (Fans.blocks(me, other)) {
            throw fail("你已将对方拉黑，请先移出黑名单");
        }
    }

    private static String kind(Wish w) {
        return w.pWishId.isEmpty() ? "愿望" : "心路历程";
    }

    static String share(Wish w) {
        return Server.BASE + "/share/wish/" + w.wishId;
    }

    static String join(List<String> list) {
        StringBuilder sb = new StringBuilder();
        for (String s : list) {
            sb.append(sb.length() == 0 ? "" : ",").append(s);
        }
        return sb.toString();
    }

    static List<J> json(List<Wish> list, String viewer) {
        List<J> out = new ArrayList<J>();
        for (Wish w : list) {
            out.add(json(w, viewer));
        }
        return out;
    }

    /** TWishes 的字段 */
    static J json(Wish w, String viewer) {
        User c = Users.users.get(w.creatorId);
        return new J().p("wishId", w.wishId).p("pWishId", w.pWishId).p("isFirstWishWay", "0")
                .p("wishCreaterId", w.creatorId).p("wishCreaterName", c.nickName).p("wishCreaterAvatar", c.avatar)
                .p("textContent", w.text).p("labelId", w.labelId).p("labelText", Labels.name(w.labelId))
                .p("wishTerm", w.term).p("surplusDays", surplusDays(w.term)).p("canView", w.canView)
                .p("wishStates", w.state).p("wishEgg", w.egg)
                .p("enclosure", join(new ArrayList<String>(w.pictures.values()))).p("createDate", Server.time(w.time))
                .p("praiseCount", String.valueOf(w.praises.size())).p("commentCount", String.valueOf(w.comments.size()))
                .p("isMakePraise", flag(w.praises.containsKey(viewer))).p("shareWishPageURL", share(w))
                .p("blackUser", Fans.blackUser(viewer, w.creatorId));
    }

    static J json(Comment c, String viewer) {
        User u = Users.users.get(c.userId);
        return new J().p("commentId", c.commentId).p("commentUserId", c.userId).p("commentUserName", u.nickName)
                .p("commentUserAvatar", u.avatar).p("commentContent", c.content).p("createDate", Server.time(c.time))
                .p("beCommentUserId", c.beUserId).p("beCommentUserName", c.beUserName)
                .p("blackUser", Fans.blackUser(viewer, c.userId));
    }
}
