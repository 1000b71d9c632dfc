package com.seldelio.forum.network;

import android.content.Context;

import com.seldelio.forum.sharepreferences.UserInfoPreUtil;

import java.util.HashMap;

/**
 * Headers sent with every request.
 */
public class HttpRequestUtils {

    /**
     * The session cookie the last sign-in stored, as {"Cookie": "_forum_session=..."}; an empty
     * map when there is none or when context is null (a detached fragment).
     */
    public static HashMap<String, String> getRequestHeaderMap(Context context) {
        HashMap<String, String> headers = new HashMap<>();
        if (context != null) {
            String cookie = UserInfoPreUtil.getInstance(context).getSessionCookie();
            if (cookie != null) {
                headers.put("Cookie", cookie);
            }
        }
        return headers;
    }
}
