// Stand-in for the share and third-party sign-in SDK (com.umeng.socialize), which no registry serves.
package com.umeng.socialize.bean;

/** The platforms the app names. */
public enum SHARE_MEDIA {
    WEIXIN, WEIXIN_CIRCLE, SINA, QQ, QZONE
}
