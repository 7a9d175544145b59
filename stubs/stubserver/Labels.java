// Stand-in for the app's server: labels (library, participation, hot labels) and the find tab's lists and searches.
package stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import stubserver.Server.J;
import stubserver.Server.Req;
import stubserver.Server.Route;
import stubserver.Users.User;
import stubserver.Wishes.Event;
import stubserver.Wishes.Wish;

import static stubserver.Server.fail;
import static stubserver.Users.required;
import static stubserver.Users.user;

public class Labels {

    public static class Label {
        public String labelId, labelName, creatorId, labelType;
        /** 参与者（建标签的人和加入的人） */
        public final Set<String> participants = new LinkedHashSet<String>();
    }

    public static final Map<String, Label> labels = new LinkedHashMap<String, Label>();
    /** 随机页的洗牌种子，每次 reset 换一个（同一次运行里翻页不重复） */
    private static long randomSeed;

    static void reset() {
        labels.clear();
        randomSeed = new Random().nextLong();
    }

    static void routes(Map<String, Route> m) {
        m.put("/label/creatLabel", r -> {
            User me = user(r.p("creatorId"));
            String name = required(r, "labelName", "标签名不能为空");
            Label l = null;
            for (Label each : labels.values()) {
                if (each.labelName.equals(name)) {
                    l = each;
                }
            }
            if (l == null) {
                l = new Label();
                l.labelId = Server.nextId();
                l.labelName = name;
                l.creatorId = me.userId;
                l.labelType = r.p("labelType");
                labels.put(l.labelId, l);
            }
            l.participants.add(me.userId);
            r.msg = "添加成功";
            return new J().p("labelId", l.labelId);
        });
        m.put("/label/getLabelList", r -> tags(search(r.p("keyword")), r.p("loginUserId")));
        m.put("/label/queryLabelByKeyword", r -> tags(search(required(r, "keyword", "请输入关键字")), r.p("loginUserId")));
        m.put("/label/getInvolvementLabel", r -> {
            String viewer = r.p("loginUserid");
            User owner = user(r.p("otherUserId").isEmpty() ? viewer : r.p("otherUserId"));
            List<J> list = new ArrayList<J>();
            for (Label l : labels.values()) {
                int count = Wishes.filter(owner.userId, viewer, l.labelId, "4").size();
                if (l.participants.contains(owner.userId) || count > 0) {
                    list.add(new J().p("labelId", l.labelId).p("labelName", l.labelName).p("belongFlag", "1")
                            .p("usageCount", String.valueOf(count)));
                }
            }
            return new J().p("labelList", list);
        });
        m.put("/label/addParticipantLabel", r -> {
            label(r.p("labelId")).participants.add(user(r.p("loginUserId")).userId);
            r.msg = "添加成功";
            return null;
        });
        m.put("/label/getHotLabel", r -> {
            List<Label> list = used();
            return new J().p("labelList", hot(list.subList(0, Math.min(7, list.size()))));
        });
        m.put("/label/getAllHotLabel", r -> new J().p("labelList", hot(Server.page(used(), r.page()))));
        m.put("/find/getWishList", Labels::findList);
        m.put("/find/getWishDynamicList", Labels::dynamics);
        m.put("/find/findQueryLabelList", r -> {
            List<J> list = new ArrayList<J>();
            for (Label l : Server.page(search(key(r)), r.page())) {
                list.add(tag(l, r.p("loginUserId")));
            }
            return new J().p("labelList", list);
        });
        m.put("/find/findQueryUserList", r -> {
            String key = key(r);
            List<User> found = new ArrayList<User>();
            for (User u : Users.users.values()) {
                if (u.nickName.contains(key)) {
                    found.add(u);
                }
            }
            List<J> list = new ArrayList<J>();
            for (User u : Server.page(found, r.page())) {
                list.add(new J().p("userId", u.userId).p("nickName", u.nickName).p("avatar", u.avatar));
            }
            return new J().p("userList", list);
        });
        m.put("/find/findQueryWishList", r -> {
            String key = key(r);
            List<Wish> found = new ArrayList<Wish>();
            for (Wish w : publicWishes(r.p("loginUserId"))) {
                if (w.text.contains(key) || name(w.labelId).contains(key)) {
                    found.add(w);
                }
            }
            return new J().p("wishList", Wishes.json(Server.page(found, r.page()), r.p("loginUserId")));
        });
    }

    // ---------------------------------------------------------------- 发现

    /** queryType "1" 热门（赞加评论多的在前），"2" 最新，"4" 随机，"3" 关注的人 */
    private static Object findList(Req r) {
        final String viewer = r.p("loginUserId");
        List<Wish> list = publicWishes(viewer);
        String type = r.p("queryType");
        if ("1".equals(type)) {
            Collections.sort(list, (a, b) -> b.praises.size() + b.comments.size() - a.praises.size() - a.comments.size());
        } else if ("4".equals(type)) {
            Collections.shuffle(list, new Random(randomSeed));
        } else if ("3".equals(type)) {
            List<Wish> followed = new ArrayList<Wish>();
            for (Wish w : list) {
                if (Fans.follows(viewer, w.creatorId)) {
                    followed.add(w);
                }
            }
            list = followed;
        }
        return new J().p("wishList", Wishes.json(Server.page(list, r.page()), viewer));
    }

    /** 关注的人的愿望动态：许下、实现、放弃、延期、再许愿与新的心路历程，新的在前 */
    private static Object dynamics(Req r) {
        String viewer = r.p("loginUserId");
        List<Object[]> items = new ArrayList<Object[]>(); // {顺序号, 愿望, 描述, 时间}
        for (Wish w : publicWishes(viewer)) {
            if (Fans.follows(viewer, w.creatorId)) {
                for (Event e : w.events) {
                    items.add(new Object[] {Integer.parseInt(e.id), w, e.text, e.time});
                }
                for (Wish line : Wishes.lines(w)) {
                    items.add(new Object[] {Integer.parseInt(line.wishId), line, "更新了心路历程", line.time});
                }
            }
        }
        Collections.sort(items, (a, b) -> (Integer) b[0] - (Integer) a[0]);
        List<J> list = new ArrayList<J>();
        for (Object[] item : Server.page(items, r.page())) {
            list.add(Wishes.json((Wish) item[1], viewer).p("wishDynamicDescription", item[2])
                    .p("createDate", Server.time((Long) item[3])));
        }
        boolean hasFocus = Fans.follows.containsKey(viewer) && !Fans.follows.get(viewer).isEmpty();
        return new J().p("hasFocusMembers", hasFocus ? "1" : "0").p("dynamicList", list);
    }

    /** 公开、未被 viewer 屏蔽的愿望，新的在前 */
    static List<Wish> publicWishes(String viewer) {
        List<Wish> list = new ArrayList<Wish>();
        for (Wish w : Wishes.top()) {
            if ("1".equals(w.canView) && !w.shieldedBy.contains(viewer)) {
                list.add(w);
            }
        }
        return list;
    }

    private static String key(Req r) {
        return required(r, "queryKey", "请输入要搜索的内容");
    }

    // ---------------------------------------------------------------- 标签

    static Label label(String id) {
        Label l = labels.get(id);
        if (l == null) {
            throw fail("标签不存在");
        }
        return l;
    }

    static String name(String id) {
        Label l = labels.get(id);
        return l == null ? "" : l.labelName;
    }

    /** 用了这个标签的愿望数 */
    static int usage(Label l) {
        int n = 0;
        for (Wish w : Wishes.top()) {
            n += l.labelId.equals(w.labelId) ? 1 : 0;
        }
        return n;
    }

    /** 名字含 keyword 的标签，用得多的在前 */
    static List<Label> search(String keyword) {
        List<Label> list = new ArrayList<Label>();
        for (Label l : labels.values()) {
            if (l.labelName.contains(keyword)) {
                list.add(l);
            }
        }
        Collections.sort(list, (a, b) -> usage(b) - usage(a));
        return list;
    }

    /** 有愿望用着的标签（热门） */
    private static List<Label> used() {
        List<Label> list = search("");
        for (int i = list.size() - 1; i >= 0; i--) {
            if (usage(list.get(i)) == 0) {
                list.remove(i);
            }
        }
        return list;
    }

    static J tag(Label l, String viewer) {
        boolean mine = l.participants.contains(viewer) || !Wishes.filter(viewer, viewer, l.labelId, "4").isEmpty();
        return new J().p("labelId", l.labelId).p("labelName", l.labelName).p("belongFlag", Users.flag(mine))
                .p("usageCount", String.valueOf(usage(l)));
    }

    private static J tags(List<Label> list, String viewer) {
        List<J> out = new ArrayList<J>();
        for (Label l : list) {
            out.add(tag(l, viewer));
        }
        return new J().p("labelList", out);
    }

    /** HotLabels：labelUrl 为该标签下最新一张公开图片 */
    private static List<J> hot(List<Label> list) {
        List<J> out = new ArrayList<J>();
        for (Label l : list) {
            String url = "";
            for (Wish w : publicWishes("")) {
                if (url.isEmpty() && l.labelId.equals(w.labelId) && !w.pictures.isEmpty()) {
                    url = w.pictures.firstEntry().getValue();
                }
            }
            out.add(new J().p("labelId", l.labelId).p("labelName", l.labelName).p("labelUrl", url));
        }
        return out;
    }
}
