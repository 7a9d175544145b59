/*
 * Builds each server endpoint as BASEURL plus a fixed path, grouped into nested interfaces by
 * feature: discovery, messages, settings, user account and wishes. Grouping follows the feature,
 * not the path prefix, so one interface can mix /fans, /user, /message, /label and /wish paths.
 * Nested interfaces are implicitly static and their fields implicitly public static final, so
 * every endpoint is reached as URL.Group.field with no instance.
 */
package com.lormetra.Constant;

public interface URL {
    /**
     * BASEURL is a compile-time constant, so every concatenation below is one too, and javac
     * copies the joined strings into each class that reads them; a changed base address only takes
     * effect in those classes once they are recompiled as well.
     */
    public static final String BASEURL = "http://api.example/v2X";

    /**
     * For example, findList resolves to BASEURL followed by /find/getWishList; the label lookups
     * here use /label rather than /find.
     */
    public interface Find {
        public static final String findList = BASEURL + "/find/getWishList";
        public static final String getAllHotLabel = BASEURL + "/label/getAllHotLabel";
        public static final String getHotLabel = BASEURL + "/label/getHotLabel";
        public static final String getWishDynamicList = BASEURL + "/find/getWishDynamicList";
        public static final String findQueryUserList = BASEURL + "/find/findQueryUserList";
        public static final String findQueryWishList = BASEURL + "/find/findQueryWishList";
        public static final String findQueryLabelList = BASEURL + "/find/findQueryLabelList";
    }

    public interface Message {
        /**
         * Holds the same string as User.getUserByYNO, so both constants reach one endpoint.
         */
        public static final String fans_getUserByYNO = BASEURL + "/fans/getUserByYNO";
        public static final String fans_getFollowOrFansList = BASEURL + "/fans/getFollowOrFansList";
        public static final String search = BASEURL + "/fans/search";
        public static final String getMessageDetail = BASEURL + "/message/getMessageDetail";
        public static final String deleteMessageReminder = BASEURL + "/message/deleteMessageReminder";
        public static final String deleteNotice = BASEURL + "/message/deleteNotice";
    }

    /**
     * Names with a fans_ or user_ prefix match their path segment, while deFriend has no prefix
     * yet also lives under /fans.
     */
    public interface Setting {
        public static final String user_userSuggestion = BASEURL + "/user/userSuggestion";
        public static final String fans_getBlackList = BASEURL + "/fans/getBlackList";
        public static final String fans_deFriendRemove = BASEURL + "/fans/deFriendRemove";
        public static final String user_getShareUrl = BASEURL + "/user/getShareUrl";
        public static final String deFriend = BASEURL + "/fans/deFriend";
    }

    /**
     * Most paths here are under /user, but reportUser, fans_focusRemove, fans_userFocus and
     * getUserByYNO use /fans and getMessageList uses /message.
     */
    public interface User {
        public static final String getCode = BASEURL + "/user/getVerificationCodeByMobile";
        public static final String deviceCheck = BASEURL + "/user/deviceCheck";
        public static final String convenientLogin = BASEURL + "/user/convenientLogin";
        public static final String user_upLoadUserBackgroundAvatar = BASEURL + "/user/upLoadUserBackgroundAvatar";
        public static final String user_upLoadUserAvatar = BASEURL + "/user/upLoadUserAvatar";
        public static final String user_modifyBirthday = BASEURL + "/user/modifyBirthday";
        public static final String user_modifyDistrict = BASEURL + "/user/modifyDistrict";
        public static final String user_modifyGender = BASEURL + "/user/modifyGender";
        public static final String user_modifyAutograph = BASEURL + "/user/modifyAutograph";
        public static final String user_modifyNickName = BASEURL + "/user/modifyNickName";
        public static final String user_thirdLogin = BASEURL + "/user/thirdLogin";
        public static final String user_bindThirdLogin = BASEURL + "/user/bindThirdLogin";
        public static final String user_freeBindThirdLogin = BASEURL + "/user/freeBindThirdLogin";
        public static final String user_reasonableVerificationCode = BASEURL + "/user/reasonableVerificationCode";
        public static final String user_getDropRefreshText = BASEURL + "/user/getDropRefreshText";
        public static final String reportUser = BASEURL + "/fans/reportUser";
        public static final String fans_focusRemove = BASEURL + "/fans/focusRemove";
        public static final String fans_userFocus = BASEURL + "/fans/userFocus";
        public static final String getUserByYNO = BASEURL + "/fans/getUserByYNO";
        public static final String getMessageList = BASEURL + "/message/getMessageList";
    }

    /**
     * Field names do not always match their path: addLabel points at /label/creatLabel, markPraise
     * at /wish/makePraise, markComments at /wish/makeComment, mineLabelList at
     * /label/getInvolvementLabel, searchLabeList at /label/queryLabelByKeyword and searchWish at
     * /wish/searchLoginUserWish, so search by path string when tracing a request to its constant.
     */
    public interface Wish {
        public static final String creatWish = BASEURL + "/wish/creatWish";
        public static final String getWishList = BASEURL + "/wish/getWishList";
        public static final String addLabel = BASEURL + "/label/creatLabel";
        public static final String wishDetail = BASEURL + "/wish/wishDetail";
        public static final String markPraise = BASEURL + "/wish/makePraise";
        public static final String markComments = BASEURL + "/wish/makeComment";
        public static final String deleteMakeComment = BASEURL + "/wish/deleteMakeComment";
        public static final String mineLabelList = BASEURL + "/label/getInvolvementLabel";
        /**
         * Like addLabel, mineLabelList, addParticipantLabel and searchLabeList, this wish-group
         * constant uses a /label path, not /wish.
         */
        public static final String getLabelList = BASEURL + "/label/getLabelList";
        public static final String getWishListByLabel = BASEURL + "/wish/getWishListByLabel";
        public static final String getMyWishsByLabel = BASEURL + "/wish/getMyWishsByLabel";
        public static final String addParticipantLabel = BASEURL + "/label/addParticipantLabel";
        public static final String getOthersWishList = BASEURL + "/wish/getOthersWishList";
        public static final String getPraiseList = BASEURL + "/wish/getPraiseList";
        public static final String wishCanView = BASEURL + "/wish/wishCanView";
        public static final String wishGiveup = BASEURL + "/wish/wishGiveup";
        public static final String wishComplete = BASEURL + "/wish/wishComplete";
        public static final String wishEnclosureUpload = BASEURL + "/wish/wishEnclosureUpload";
        public static final String addwishEgg = BASEURL + "/wish/addwishEgg";
        public static final String wishDelay = BASEURL + "/wish/wishDelay";
        public static final String deleteWishv = BASEURL + "/wish/deleteWishv";
        public static final String reportWish = BASEURL + "/wish/reportWish";
        public static final String onceAgain = BASEURL + "/wish/onceAgain";
        public static final String wishShield = BASEURL + "/wish/wishShield";
        public static final String updateWishLabels = BASEURL + "/wish/updateWishLabels";
        /**
         * Only this field and wish_wishIsInDeepMemory carry a wish_ prefix; the path after BASEURL
         * is still /wish followed by the remaining name.
         */
        public static final String wish_getWishCountInfo = BASEURL + "/wish/getWishCountInfo";
        public static final String wish_wishIsInDeepMemory = BASEURL + "/wish/wishIsInDeepMemory";
        public static final String searchLabeList = BASEURL + "/label/queryLabelByKeyword";
        public static final String searchWish = BASEURL + "/wish/searchLoginUserWish";
        public static final String getWishByIds = BASEURL + "/wish/getWishByIds";
        public static final String addLabelToWish = BASEURL + "/wish/addLabelToWish";
    }
}
