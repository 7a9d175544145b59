// Stand-in for the app's server: users, SMS codes, login, profile, bindings, slogans, feedback.
package stubserver;

import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import stubserver.Server.J;
import stubserver.Server.Req;
import stubserver.Server.Route;

import static stubserver.Server.fail;
import static stubserver.Server.isEmpty;

public class Users {

    public static class User {
        public String userId, YNO;
        public String nickName = "", gender = "", birthday = "", district = "", autograph = "", avatar = "",
                backgroundAvatar = "";
        /** 明文手机号，"" 为未绑定 */
        public String mobile = "";
        /** 最近一次登录的设备 */
        public String deviceId = "";
        /** 第三方绑定：平台（"1" QQ，"2" 微信，"3" 微博）-> openid */
        public final Map<String, String> third = new HashMap<String, String>();
    }

    public static final Map<String, User> users = new LinkedHashMap<String, User>();
    /** 明文手机号 -> 最近发出的验证码 */
    public static final Map<String, String> smsCodes = new HashMap<String, String>();
    /** 下拉刷新的标语 */
    public static final List<String> slogans = new ArrayList<String>();
    /** 意见反馈：suggesterId, suggestionContent, email, createDate */
    public static final List<Map<String, String>> suggestions = new ArrayList<Map<String, String>>();
    private static final Random random = new Random();

    static void reset() {
        users.clear();
        smsCodes.clear();
        suggestions.clear();
        slogans.clear();
        slogans.add("下拉一下，好运就来");
        slogans.add("每个愿望都值得被温柔以待");
        slogans.add("愿你所愿，终能实现");
    }

    static void routes(Map<String, Route> m) {
        m.put("/user/getVerificationCodeByMobile", Users::sendCode);
        m.put("/user/convenientLogin", Users::convenientLogin);
        m.put("/user/thirdLogin", Users::thirdLogin);
        m.put("/user/deviceCheck", Users::deviceCheck);
        m.put("/user/modifyNickName", r -> {
            User u = user(r.p("userId"));
            String name = r.p("newNickName");
            if (name.isEmpty()) {
                throw fail("昵称不能为空");
            }
            for (User other : users.values()) {
                if (other != u && name.equals(other.nickName)) {
                    throw fail("该昵称已被使用");
                }
            }
            u.nickName = name;
            r.msg = "修改成功";
            return new J().p("newNickName", name);
        });
        m.put("/user/modifyGender", r -> {
            User u = user(r.p("userId"));
            if (!"1".equals(r.p("newGender")) && !"2".equals(r.p("newGender"))) {
                throw fail("性别有误");
            }
            u.gender = r.p("newGender");
            r.msg = "修改成功";
            return new J().p("gender", u.gender);
        });
        m.put("/user/modifyBirthday", r -> {
            User u = user(r.p("userId"));
            if (!r.p("newBirthday").matches("\\d{4}-\\d{2}-\\d{2}")) {
                throw fail("生日格式有误");
            }
            u.birthday = r.p("newBirthday");
            return new J().p("birthday", u.birthday);
        });
        m.put("/user/modifyDistrict", r -> {
            User u = user(r.p("userId"));
            u.district = required(r, "newDistrict", "请选择地区");
            return new J().p("district", u.district);
        });
        m.put("/user/modifyAutograph", r -> {
            User u = user(r.p("userId"));
            u.autograph = r.p("newAutograph");
            return new J().p("autograph", u.autograph);
        });
        m.put("/user/upLoadUserAvatar", r -> {
            User u = user(r.p("loginUserId"));
            u.avatar = Server.saveFile(r, "userAvatar");
            return new J().p("realUserAvatarUrl", u.avatar);
        });
        m.put("/user/upLoadUserBackgroundAvatar", r -> {
            User u = user(r.p("loginUserId"));
            u.backgroundAvatar = Server.saveFile(r, "userBackgroundAvatar");
            return new J().p("realUserAvatarUrl", u.backgroundAvatar);
        });
        m.put("/user/bindThirdLogin", Users::bind);
        m.put("/user/freeBindThirdLogin", Users::unbind);
        m.put("/user/reasonableVerificationCode", r -> {
            checkCode(phone(r.p("mobile")), r.p("captcha"));
            return null;
        });
        m.put("/user/getDropRefreshText", r -> {
            List<J> list = new ArrayList<J>();
            for (String s : slogans) {
                list.add(new J().p("textContent", s));
            }
            return new J().p("dtList", list);
        });
        m.put("/user/getShareUrl", r -> new J().p("shareUrl", Server.BASE + "/share/app"));
        m.put("/user/userSuggestion", r -> {
            Map<String, String> s = new LinkedHashMap<String, String>();
            s.put("suggesterId", r.p("suggesterId"));
            s.put("suggestionContent", required(r, "suggestionContent", "反馈内容不能为空"));
            s.put("email", r.p("email"));
            s.put("createDate", Server.now());
            suggestions.add(s);
            r.msg = "感谢您的反馈";
            return null;
        });
    }

    // ---------------------------------------------------------------- 登录

    private static Object sendCode(Req r) {
        String mobile = phone(r.p("mobile"));
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(mobile, code);
        System.out.println("SMS code for " + mobile + ": " + code);
        r.msg = "验证码已发送";
        return null;
    }

    private static Object convenientLogin(Req r) {
        String mobile = phone(r.p("mobile"));
        checkCode(mobile, r.p("captcha"));
        User u = null;
        for (User each : users.values()) {
            if (mobile.equals(each.mobile)) {
                u = each;
            }
        }
        boolean first = u == null;
        if (first) {
            u = create(mobile, "");
        }
        u.deviceId = r.p("deviceId");
        r.msg = "登录成功";
        return new J().p("isFirstTimeLogin", first ? "1" : "0").p("userInfo", info(u, u.userId));
    }

    private static Object thirdLogin(Req r) {
        String openid = required(r, "userName", "授权失败，请重试");
        String way = platform(r.p("loginWay"));
        User u = byThird(way, openid);
        boolean first = u == null;
        if (first) {
            u = create("", r.p("nickName"));
            u.avatar = r.p("avatar");
            u.third.put(way, openid);
        }
        u.deviceId = r.p("deviceId");
        r.msg = "登录成功";
        return new J().p("isFirstTimeLogin", first ? "1" : "0").p("verifyNickName", verifyNickName(u))
                .p("userInfo", info(u, u.userId));
    }

    private static Object deviceCheck(Req r) {
        User u = users.get(r.p("loginUserId"));
        if (u == null || !u.deviceId.equals(r.p("deviceId"))) {
            throw new Server.Fail("8", "您的账号已在其他设备登录");
        }
        return null;
    }

    /** isBindState: "1" QQ，"2" 微信，"3" 微博，"4" 手机（userName 为加密的手机号） */
    private static Object bind(Req r) {
        User u = user(r.p("loginUserId"));
        String state = r.p("isBindState");
        if ("4".equals(state)) {
            String mobile = phone(r.p("userName"));
            checkCode(mobile, r.p("captcha"));
            for (User other : users.values()) {
                if (other != u && mobile.equals(other.mobile)) {
                    throw fail("该手机号已绑定其他账号");
                }
            }
            u.mobile = mobile;
            r.msg = "绑定成功";
            return new J().p("userName", des(true, mobile));
        }
        String way = platform(state);
        String openid = required(r, "userName", "授权失败，请重试");
        User other = byThird(way, openid);
        if (other != null && other != u) {
            throw fail("该账号已绑定其他用户");
        }
        u.third.put(way, openid);
        r.msg = "绑定成功";
        return new J().p("userName", openid);
    }

    private static Object unbind(Req r) {
        User u = user(r.p("userInfoid"));
        String state = r.p("isBindState");
        if ("4".equals(state)) {
            String mobile = phone(r.p("userName"));
            if (!mobile.equals(u.mobile)) {
                throw fail("该手机号不是当前绑定的手机号");
            }
            checkCode(mobile, r.p("captcha"));
            u.mobile = "";
        } else if (u.mobile.isEmpty() && u.third.size() == 1 && u.third.containsKey(platform(state))) {
            throw fail("请保留一种登录方式"); // 未绑手机时不能解绑最后一个第三方账号
        } else if (u.third.remove(platform(state)) == null) {
            throw fail("尚未绑定该账号");
        }
        r.msg = "解绑成功";
        return null;
    }

    // ---------------------------------------------------------------- 公用

    /** 新用户（测试也可直接建） */
    public static User create(String mobile, String nickName) {
        User u = new User();
        u.userId = Server.nextId();
        u.YNO = "yno" + u.userId;
        u.mobile = mobile == null ? "" : mobile;
        u.nickName = nickName == null ? "" : nickName;
        users.put(u.userId, u);
        return u;
    }

    static User user(String id) {
        User u = users.get(id);
        if (u == null) {
            throw fail(isEmpty(id) ? "请先登录" : "用户不存在");
        }
        return u;
    }

    /** 昵称为空或与他人重复时须先完善资料 */
    static String verifyNickName(User u) {
        if (u.nickName.isEmpty()) {
            return "1";
        }
        for (User other : users.values()) {
            if (other != u && u.nickName.equals(other.nickName)) {
                return "1";
            }
        }
        return "0";
    }

    /** 用户资料，含 viewer 看他的关注、拉黑关系 */
    static J info(User u, String viewer) {
        boolean self = u.userId.equals(viewer);
        return new J().p("userId", u.userId).p("YNO", u.YNO).p("nickName", u.nickName).p("gender", u.gender)
                .p("birthday", u.birthday).p("district", u.district).p("autograph", u.autograph)
                .p("avatar", u.avatar).p("backgroundAvatar", u.backgroundAvatar)
                .p("mobile", self && !u.mobile.isEmpty() ? des(true, u.mobile) : "")
                .p("verifyNickName", verifyNickName(u)).p("isBindMobile", u.mobile.isEmpty() ? "0" : "1")
                .p("isBindQQ", flag(u.third.containsKey("1"))).p("isBindWeChat", flag(u.third.containsKey("2")))
                .p("isBindWeiBo", flag(u.third.containsKey("3")))
                .p("focusCount", String.valueOf(Fans.set(Fans.follows, u.userId).size()))
                .p("fansCount", String.valueOf(Fans.fansCount(u.userId)))
                .p("isFocus", flag(Fans.follows(viewer, u.userId))).p("beiGuanZhu", flag(Fans.follows(u.userId, viewer)))
                .p("blackUser", Fans.blackUser(viewer, u.userId));
    }

    static String flag(boolean b) {
        return b ? "1" : "0";
    }

    static String required(Req r, String name, String msg) {
        if (r.p(name).isEmpty()) {
            throw fail(msg);
        }
        return r.p(name);
    }

    private static User byThird(String way, String openid) {
        for (User u : users.values()) {
            if (openid.equals(u.third.get(way))) {
                return u;
            }
        }
        return null;
    }

    private static String platform(String way) {
        if (!way.matches("[123]")) {
            throw fail("不支持的登录方式");
        }
        return way;
    }

    /** 解出加密的手机号并校验 */
    static String phone(String encrypted) {
        String mobile = isEmpty(encrypted) ? "" : des(false, encrypted);
        if (!mobile.matches("1\\d{10}")) {
            throw fail("请输入正确的手机号");
        }
        return mobile;
    }

    static void checkCode(String mobile, String captcha) {
        if (isEmpty(captcha)) {
            throw fail("请输入验证码");
        }
        if (!captcha.equals(smsCodes.get(mobile))) {
            throw new Server.Fail("2", "验证码错误");
        }
        smsCodes.remove(mobile);
    }

    /** 与 app 的 DESUtil 相同：DES/ECB/PKCS5Padding，Base64 */
    static String des(boolean encrypt, String text) {
        try {
            Cipher c = Cipher.getInstance("DES/ECB/PKCS5Padding");
            c.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES")
                    .generateSecret(new DESKeySpec("lmtr2017".getBytes(Server.UTF8))));
            return encrypt ? Base64.getEncoder().encodeToString(c.doFinal(text.getBytes(Server.UTF8)))
                    : new String(c.doFinal(Base64.getDecoder().decode(text)), Server.UTF8);
        } catch (Exception e) {
            return "";
        }
    }

    /** 分享页标题 */
    static String shareTitle(String route) {
        Wishes.Wish w = Wishes.wishes.get(route.substring(route.lastIndexOf('/') + 1));
        return w != null && route.startsWith("/share/wish/") ? w.text : "一起来许个愿吧";
    }
}
