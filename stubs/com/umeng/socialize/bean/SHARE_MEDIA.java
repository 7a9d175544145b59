// Stand-in for the Umeng social share / sign-in SDK (com.umeng.socialize), which can't be had here.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN, WEIXIN_CIRCLE, QQ, QZONE, SINA
}
