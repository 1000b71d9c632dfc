package com.seldelio.forum.sharepreferences;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * App-wide settings: debug logging, the update red dot and the read flag of each post.
 */
public class ProjectSetingPreUtil {

    private static final String PREF_NAME = "project_setting";
    private static final String POSTS_STATUS_PREF_NAME = "posts_status";

    private static final String KEY_DEBUG = "debug";
    private static final String KEY_SHOW_UPDATE = "show_update";

    private static ProjectSetingPreUtil instance;

    private final Context context;
    private final SharedPreferences preferences;
    private final SharedPreferences postsStatus;

    private ProjectSetingPreUtil(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        postsStatus = context.getSharedPreferences(POSTS_STATUS_PREF_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized ProjectSetingPreUtil getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        // A new application (as in each test) gets its own instance.
        if (instance == null || instance.context != appContext) {
            instance = new ProjectSetingPreUtil(appContext);
        }
        return instance;
    }

    public boolean isDebug() {
        return preferences.getBoolean(KEY_DEBUG, false);
    }

    public boolean isShowUpdate() {
        return preferences.getBoolean(KEY_SHOW_UPDATE, false);
    }

    public void setShowUpdate(boolean showUpdate) {
        preferences.edit().putBoolean(KEY_SHOW_UPDATE, showUpdate).apply();
    }

    /**
     * True when the post with this uuid has been opened.
     */
    public boolean getPostsStatus(String postUuid) {
        return postsStatus.getBoolean(postUuid, false);
    }

    public void setPostsStatus(String postUuid) {
        postsStatus.edit().putBoolean(postUuid, true).apply();
    }
}
