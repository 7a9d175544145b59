/*
 * Shared constants: int chat-type codes, string keys for extras and message attributes, action
 * strings, and nested classes that group string codes for files, friendships, wishes, notices,
 * content, sex, visibility and server status. Every value is a literal, and many codes are short
 * numeric strings that repeat across and inside groups, so a code only has meaning together with
 * the field it came from.
 */
package com.lormetra.Constant;

public interface Constant {
    /**
     * Chat types are ints from 1 (single) to 3 (chat room), while most other codes in this
     * interface are Strings.
     */
    public static final int CHATTYPE_CHATROOM = 3;
    public static final int CHATTYPE_GROUP = 2;
    public static final int CHATTYPE_SINGLE = 1;
    /**
     * Read as a java.text.SimpleDateFormat pattern, HH is the 24-hour field, so five past one in
     * the afternoon formats with 13:05:00 as its time part.
     */
    public static final String DATE_PATTERN = "yyyy-MM-dd HH:mm:ss";
    public static final String EXTRA_CHAT_TYPE = "chatType";
    public static final String EXTRA_USER_ID = "userId";
    public static final String KEY_USERNAME = "username";
    public static final String MESSAGE_ATTR_AT_MSG = "em_at_list";
    public static final String MESSAGE_ATTR_EXPRESSION_ID = "em_expression_id";
    public static final String MESSAGE_ATTR_IS_BIG_EXPRESSION = "em_is_big_expression";
    public static final String MESSAGE_ATTR_IS_VIDEO_CALL = "is_video_call";
    public static final String MESSAGE_ATTR_IS_VOICE_CALL = "is_voice_call";
    public static final String MESSAGE_ATTR_ROBOT_MSGTYPE = "msgtype";
    public static final String MESSAGE_ATTR_VALUE_AT_MSG_ALL = "ALL";
    public static final String NEW_FRIENDS_USERNAME = "item_new_friends";
    public static final String ACTION_CONTACT_CHANGED = "action_contact_changed";
    public static final String ACTION_GROUP_CHANGED = "action_group_changed";
    public static final String ACCOUNT_CONFLICT = "conflict";
    public static final String ACCOUNT_REMOVED = "account_removed";
    public static final String PUSH_DEVICE_TYPE = "2";
    /**
     * Interface fields are implicitly final, so even without the keyword isReject is a constant
     * false that no code can reassign.
     */
    public static boolean isReject = false;
    public static final String CHAT_ROBOT = "item_robots";
    public static final String GROUP_USERNAME = "item_groups";
    public static final String CHAT_ROOM = "item_chatroom";
    public static final String account_login_other_device = "com.lormetra.account.login.other.device";
    public static final String account_login_in_other_device = "8";

    /**
     * Classes nested in an interface are implicitly static, so they need no Constant instance;
     * unlike the interface's own fields, the non-final fields in this class and in Resource,
     * NoticeType and ContentType can be reassigned at run time.
     */
    public class FileType {
        public static String folder = "1";
        public static String image = "2";
        public static String word = "3";
        public static String pdf = "4";
        /**
         * excle and excel both hold "8", so either spelling matches the same code.
         */
        public static String excle = "8";
        public static String rar_or_zip = "5";
        public static String other = "6";
        public static String txt = "7";
        public static String excel = "8";
        public static String ppt = "9";

        public FileType() {
        }
    }

    public class Config {
        public static final String APP_VERSION_NAME = "versionName";
        public static final String APP_VERSION_CODE = "versionCode";
        public static final String deviceType = "1";

        public Config() {
        }
    }

    public class Message {
        public static final String notice = "1";
        public static final String stranger = "2";

        public Message() {
        }
    }

    /**
     * Codes overlap in this group: "1" is twoFocus, isFocus and blackUser, "2" is focusUser and
     * isBlackUser, "3" is focusMe and twoBlackUser, and "0" is isNotFocus, NotBlackUser and
     * stronger, so a single code cannot tell a follow state from a block state.
     */
    public class Friends {
        public static final String twoFocus = "1";
        public static final String isNotFocus = "0";
        public static final String isFocus = "1";
        public static final String focusMe = "3";
        public static final String blackUser = "1";
        public static final String twoBlackUser = "3";
        public static final String NotBlackUser = "0";
        public static final String isBlackUser = "2";
        public static final String focusUser = "2";
        public static final String stronger = "0";

        public Friends() {
        }
    }

    /**
     * "1" is isZan, isOpen and beDone at once; isBeing, beDone, postpone and give_up form one
     * scale from "0" to "3".
     */
    public class aboutWish {
        public static final String Zan = "0";
        public static final String isZan = "1";
        public static final String isOpen = "1";
        public static final String isClose = "2";
        public static final String isBeing = "0";
        public static final String beDone = "1";
        public static final String postpone = "2";
        public static final String give_up = "3";

        public aboutWish() {
        }
    }

    public class Times {
        /**
         * 60000 ms split into 1000 ms steps gives 60 one-second intervals, and 2000 ms below is
         * two seconds.
         */
        public static final int MILLIS_IN_TOTAL = 60000;
        public static final int COUNT_DOWN_INTERVAL = 1000;
        public static final int LAUNCHER_DISPLAY_MILLIS = 2000;

        public Times() {
        }
    }

    /**
     * Status codes are Strings, so a value read from a response matches success only through
     * equals, not through ==.
     */
    public class HttpResponseStatus {
        public static final String resetPassword_error = "2000";
        public static final String sessionInValidate = "1000";
        public static final String success = "0";
        public static final String isExist = "2";

        public HttpResponseStatus() {
        }
    }

    public class Resource {
        public static String picWishRecord = "picWishRecord";

        public Resource() {
        }
    }

    public class PushType {
        public static final String msgType = "1";

        public PushType() {
        }
    }

    public class NoticeType {
        public static String systemNotice = "1";
        public static String focusNotice = "2";
        public static String commentNotice = "3";
        public static String zanNotice = "4";

        public NoticeType() {
        }
    }

    public class ContentType {
        public static String text = "1";
        public static String voice = "2";
        public static String image = "3";

        public ContentType() {
        }
    }

    public class Sex {
        public static final String man = "1";
        public static final String woman = "2";

        public Sex() {
        }
    }

    /**
     * Here "0" means true and "1" false, the reverse of CanViewValue below, where "1" is true and
     * "2" is false.
     */
    public class BooleanValue {
        public static final String true_value = "0";
        public static final String false_value = "1";

        public BooleanValue() {
        }
    }

    public class CanViewValue {
        public static final String true_value = "1";
        public static final String false_value = "2";

        public CanViewValue() {
        }
    }
}
