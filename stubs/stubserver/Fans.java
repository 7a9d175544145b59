// Stand-in for the app's server: follows, fans, blacklist, user reports and the notices (messages).
package stubserver;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import stubserver.Server.J;
import stubserver.Server.Req;
import stubserver.Server.Route;
import stubserver.Users.User;

import static stubserver.Server.fail;
import static stubserver.Users.flag;
import static stubserver.Users.required;
import static stubserver.Users.user;

public class Fans {

    /** 通知：noticeType "1" 系统，"2" 关注，"3" 评论，"4" 赞 */
    public static class Notice {
        public String noticeId, userId, noticeType, noticeContent, operatorId = "", wishId = "", pWishId = "",
                shareUrl = "";
        public long time = System.currentTimeMillis();
        public boolean read;
    }

    /** userId -> 他关注的人（按先后） */
    public static final Map<String, LinkedHashSet<String>> follows = new HashMap<String, LinkedHashSet<String>>();
    /** userId -> 他拉黑的人 */
    public static final Map<String, LinkedHashSet<String>> blacklists = new HashMap<String, LinkedHashSet<String>>();
    public static final List<Notice> notices = new ArrayList<Notice>();
    /** 举报用户：loginUserId, userId, state */
    public static final List<Map<String, String>> userReports = new ArrayList<Map<String, String>>();

    static void reset() {
        follows.clear();
        blacklists.clear();
        notices.clear();
        userReports.clear();
    }

    static void routes(Map<String, Route> m) {
        m.put("/fans/getUserByYNO", r -> {
            List<J> list = new ArrayList<J>();
            String me = r.p("loginUserId");
            for (String yno : r.p("Yno").split(",")) {
                for (User u : Users.users.values()) {
                    if (u.YNO.equals(yno.trim())) {
                        list.add(new J().p("userId", u.userId).p("YNO", u.YNO).p("nickName", u.nickName)
                                .p("avatar", u.avatar).p("blackUser", blackUser(me, u.userId))
                                .p("ismutualFocus", mutual(me, u.userId)).p("myUserId", me));
                    }
                }
            }
            return new J().p("YNOList", list);
        });
        m.put("/fans/getFollowOrFansList", r -> {
            User me = user(r.p("loginUserId"));
            List<J> list = new ArrayList<J>();
            if ("2".equals(r.p("type"))) {
                for (User u : Users.users.values()) {
                    if (follows(u.userId, me.userId)) {
                        list.add(contact(u, me.userId));
                    }
                }
            } else {
                for (String id : set(follows, me.userId)) {
                    list.add(contact(user(id), me.userId));
                }
            }
            return new J().p("followOrFansList", list);
        });
        m.put("/fans/search", r -> {
            String key = r.p("content");
            if (key.isEmpty()) {
                throw new Server.Fail("8", "请输入要搜索的内容");
            }
            List<J> list = new ArrayList<J>();
            for (User u : Users.users.values()) {
                if (!u.userId.equals(r.p("loginUserId")) && (u.nickName.contains(key) || u.userId.equals(key))) {
                    list.add(contact(u, r.p("loginUserId")));
                }
            }
            return new J().p("searchList", list);
        });
        m.put("/fans/userFocus", r -> {
            User me = user(r.p("focusOperationUserId"));
            User other = user(r.p("focusUserId"));
            if (me == other) {
                throw fail("不能关注自己");
            }
            if (blocks(other.userId, me.userId)) {
                throw fail("对方已将你拉黑，无法关注");
            }
            if (set(follows, me.userId).add(other.userId)) {
                notice(other.userId, "2", me.userId, me.nickName + " 关注了你", null);
            }
            r.msg = "关注成功";
            return null;
        });
        m.put("/fans/focusRemove", r -> {
            User me = user(r.p("focusOperationUserId"));
            set(follows, me.userId).remove(r.p("focusUserId"));
            r.msg = "已取消关注";
            return null;
        });
        m.put("/fans/getBlackList", r -> {
            User me = user(r.p("loginUserId"));
            List<J> list = new ArrayList<J>();
            for (String id : set(blacklists, me.userId)) {
                list.add(contact(user(id), me.userId));
            }
            return new J().p("blackList", list);
        });
        m.put("/fans/deFriend", r -> {
            User me = user(r.p("operatorId"));
            User other = user(r.p("deFriendId"));
            if (me == other) {
                throw fail("不能拉黑自己");
            }
            set(blacklists, me.userId).add(other.userId);
            r.msg = "已加入黑名单";
            return null;
        });
        m.put("/fans/deFriendRemove", r -> {
            User me = user(r.p("operatorId"));
            set(blacklists, me.userId).remove(r.p("deFriendId"));
            r.msg = "已移出黑名单";
            return null;
        });
        m.put("/fans/reportUser", r -> {
            Map<String, String> report = new LinkedHashMap<String, String>();
            report.put("loginUserId", user(r.p("loginUserId")).userId);
            report.put("userId", user(r.p("userId")).userId);
            report.put("state", required(r, "state", "请选择举报原因"));
            userReports.add(report);
            r.msg = "举报成功，我们会尽快处理";
            return null;
        });
        m.put("/message/getMessageList", r -> {
            User me = user(r.p("loginUserId"));
            Notice last = null;
            int unread = 0;
            for (Notice n : notices) {
                if (n.userId.equals(me.userId)) {
                    last = n;
                    unread += n.read ? 0 : 1;
                }
            }
            return new J().p("notice", new J().p("reminderId", "R" + me.userId)
                    .p("messageContent", last == null ? "" : last.noticeContent)
                    .p("reminderDate", last == null ? "" : Server.time(last.time))
                    .p("unreadMessageCount", String.valueOf(unread)));
        });
        m.put("/message/getMessageDetail", r -> {
            User me = user(r.p("loginUserId"));
            List<Notice> mine = new ArrayList<Notice>();
            for (int i = notices.size() - 1; i >= 0; i--) {
                if (notices.get(i).userId.equals(me.userId)) {
                    mine.add(notices.get(i));
                }
            }
            List<J> list = new ArrayList<J>();
            for (Notice n : Server.page(mine, r.page())) {
                n.read = true;
                list.add(new J().p("noticeId", n.noticeId).p("reminderId", "R" + n.userId).p("noticeType", n.noticeType)
                        .p("noticeContent", n.noticeContent).p("messageContent", n.noticeContent)
                        .p("noticeUserId", n.userId).p("operatorId", n.operatorId).p("wishId", n.wishId)
                        .p("pWishId", n.pWishId).p("shareUrl", n.shareUrl).p("reminderDate", Server.time(n.time)));
            }
            return new J().p("noticeList", list);
        });
        m.put("/message/deleteNotice", r -> {
            for (Notice n : notices) {
                if (n.noticeId.equals(r.p("noticeId"))) {
                    notices.remove(n);
                    r.msg = "删除成功";
                    return null;
                }
            }
            throw fail("通知不存在");
        });
        m.put("/message/deleteMessageReminder", r -> {
            String id = r.p("reminderId");
            if (!id.startsWith("R") || !Users.users.containsKey(id.substring(1))) {
                throw fail("消息不存在");
            }
            for (int i = notices.size() - 1; i >= 0; i--) {
                if (notices.get(i).userId.equals(id.substring(1))) {
                    notices.remove(i);
                }
            }
            r.msg = "删除成功";
            return null;
        });
    }

    static LinkedHashSet<String> set(Map<String, LinkedHashSet<String>> m, String id) {
        LinkedHashSet<String> s = m.get(id);
        if (s == null) {
            s = new LinkedHashSet<String>();
            m.put(id, s);
        }
        return s;
    }

    static boolean follows(String a, String b) {
        return follows.containsKey(a) && follows.get(a).contains(b);
    }

    static boolean blocks(String a, String b) {
        return blacklists.containsKey(a) && blacklists.get(a).contains(b);
    }

    static int fansCount(String id) {
        int n = 0;
        for (LinkedHashSet<String> s : follows.values()) {
            n += s.contains(id) ? 1 : 0;
        }
        return n;
    }

    /** "0" 无，"1" viewer 拉黑了对方，"2" 对方拉黑了 viewer，"3" 互相拉黑 */
    static String blackUser(String viewer, String other) {
        return String.valueOf((blocks(viewer, other) ? 1 : 0) + (blocks(other, viewer) ? 2 : 0));
    }

    /** "0" 没关系，"1" 互相关注，"2" viewer 关注了对方，"3" 对方关注了 viewer */
    static String mutual(String viewer, String other) {
        boolean a = follows(viewer, other), b = follows(other, viewer);
        return a && b ? "1" : a ? "2" : b ? "3" : "0";
    }

    static J contact(User u, String viewer) {
        return new J().p("userId", u.userId).p("nickName", u.nickName).p("gender", u.gender).p("YNO", u.YNO)
                .p("age", age(u.birthday)).p("avatar", u.avatar).p("blackUser", blackUser(viewer, u.userId))
                .p("ismutualFocus", mutual(viewer, u.userId));
    }

    private static String age(String birthday) {
        if (!birthday.matches("\\d{4}-.*")) {
            return "";
        }
        return String.valueOf(Calendar.getInstance().get(Calendar.YEAR) - Integer.parseInt(birthday.substring(0, 4)));
    }

    /** 给 to 的一条通知（自己对自己不发） */
    static Notice notice(String to, String type, String from, String content, Wishes.Wish w) {
        if (to == null || to.equals(from) || !Users.users.containsKey(to)) {
            return null;
        }
        Notice n = new Notice();
        n.noticeId = Server.nextId();
        n.userId = to;
        n.noticeType = type;
        n.noticeContent = content;
        n.operatorId = from;
        if (w != null) {
            n.wishId = w.wishId;
            n.pWishId = w.pWishId;
        }
        notices.add(n);
        return n;
    }

    /** 测试用：给用户发一条带网页的系统通知 */
    public static Notice systemNotice(String userId, String content, String url) {
        synchronized (Server.class) {
            Notice n = notice(userId, "1", "", content, null);
            n.shareUrl = url;
            return n;
        }
    }
}
