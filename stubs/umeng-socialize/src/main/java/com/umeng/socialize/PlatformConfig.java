// Stand-in for the share and third-party sign-in SDK (umeng socialize), which no package registry serves.
// It only keeps the app id and secret registered for each platform.
package com.umeng.socialize;

public class PlatformConfig {

    /**
     * Nothing here reads these, unlike the SDK, whose platform handlers use them.
     */
    private static String weixinId;
    private static String weixinSecret;
    private static String qqZoneId;
    private static String qqZoneKey;
    private static String sinaWeiboKey;
    private static String sinaWeiboSecret;

    public static void setWeixin(String id, String secret) {
        weixinId = id;
        weixinSecret = secret;
    }

    public static void setQQZone(String id, String key) {
        qqZoneId = id;
        qqZoneKey = key;
    }

    public static void setSinaWeibo(String key, String secret) {
        sinaWeiboKey = key;
        sinaWeiboSecret = secret;
    }
}
