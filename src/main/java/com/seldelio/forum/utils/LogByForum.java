/*
 * All logging goes through i, which checks the static DEBUG flag on every call, so a change to
 * DEBUG takes effect at once. The one-argument form logs under the tag "forum".
 */
package com.seldelio.forum.utils;

import android.util.Log;

/**
 * Debug logging, written only while DEBUG is on.
 */
public class LogByForum {

    /**
     * Set from ProjectSetingPreUtil.isDebug() when the application starts.
     */
    public static boolean DEBUG = false;

    private static final String TAG = "forum";

    public static void i(String msg) {
        i(TAG, msg);
    }

    public static void i(String tag, String msg) {
        if (DEBUG) {
            // String.valueOf turns a null message into the text "null".
            Log.i(tag, String.valueOf(msg));
        }
    }
}
