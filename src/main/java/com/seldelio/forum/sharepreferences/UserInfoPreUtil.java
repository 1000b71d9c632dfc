package com.seldelio.forum.sharepreferences;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The signed-in account's settings: login flag, account uuid, session cookie, home list sort,
 * last check-in day and the share platforms' app keys.
 */
public class UserInfoPreUtil {

    private static final String PREF_NAME = "user_info";

    private static final String KEY_LOGIN = "login";
    private static final String KEY_USER_UUID = "user_uuid";
    private static final String KEY_SIGN_IN = "sign_in";
    private static final String KEY_LIST_QUERY_SORT = "list_query_sort";
    private static final String KEY_SESSION_COOKIE = "session_cookie";
    private static final String KEY_WX_APP_ID = "wx_app_id";
    private static final String KEY_WX_SECRET = "wx_secret";
    private static final String KEY_QQ_APP_ID = "qq_app_id";
    private static final String KEY_QQ_SECRET = "qq_secret";
    private static final String KEY_SINA_APP_ID = "sina_app_id";
    private static final String KEY_SINA_SECRET = "sina_secret";

    private static UserInfoPreUtil instance;

    private final Context context;
    private final SharedPreferences preferences;

    private UserInfoPreUtil(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized UserInfoPreUtil getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        // A new application (as in each test) gets its own instance.
        if (instance == null || instance.context != appContext) {
            instance = new UserInfoPreUtil(appContext);
        }
        return instance;
    }

    public boolean isLogin() {
        return preferences.getBoolean(KEY_LOGIN, false);
    }

    public void setLogin(boolean login) {
        preferences.edit().putBoolean(KEY_LOGIN, login).apply();
    }

    public String getUserUuid() {
        return preferences.getString(KEY_USER_UUID, null);
    }

    public void setUserUuid(String uuid) {
        preferences.edit().putString(KEY_USER_UUID, uuid).apply();
    }

    /**
     * Date of the last check-in as yyyyMMdd; 0 (no day) when never checked in.
     */
    public int getSignIn() {
        return preferences.getInt(KEY_SIGN_IN, 0);
    }

    public void setSignIn(int day) {
        preferences.edit().putInt(KEY_SIGN_IN, day).apply();
    }

    /**
     * Sort field of the home lists: "published_at" (default) or "popular".
     */
    public String getListQuerySort() {
        return preferences.getString(KEY_LIST_QUERY_SORT, "published_at");
    }

    public void setListQuerySort(String sort) {
        preferences.edit().putString(KEY_LIST_QUERY_SORT, sort).apply();
    }

    /**
     * The session cookie ("_forum_session=<token>") sent with every request, or null when none.
     */
    public String getSessionCookie() {
        return preferences.getString(KEY_SESSION_COOKIE, null);
    }

    public void setSessionCookie(String cookie) {
        preferences.edit().putString(KEY_SESSION_COOKIE, cookie).apply();
    }

    public String getWX_APP_ID() {
        return preferences.getString(KEY_WX_APP_ID, null);
    }

    public String getWX_Secret() {
        return preferences.getString(KEY_WX_SECRET, null);
    }

    public String getQqAppId() {
        return preferences.getString(KEY_QQ_APP_ID, null);
    }

    public String getQqSecret() {
        return preferences.getString(KEY_QQ_SECRET, null);
    }

    public String getSinaAppId() {
        return preferences.getString(KEY_SINA_APP_ID, null);
    }

    public String getSinaSecret() {
        return preferences.getString(KEY_SINA_SECRET, null);
    }
}
