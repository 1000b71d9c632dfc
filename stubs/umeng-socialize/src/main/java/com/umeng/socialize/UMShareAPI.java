// Stand-in for the share and third-party sign-in SDK (com.umeng.socialize), which no registry serves.
// There is no WeChat, QQ or Weibo app here: a platform sign-in reports the identity of this install
// on that platform (an id made once and kept in the app's preferences), as the platform app would.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class UMShareAPI {

    private static UMShareAPI instance;
    private final Context context;

    private UMShareAPI(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new UMShareAPI(context);
        }
        return instance;
    }

    /** Authorization: reports the access token and ids of this install on the platform. */
    public void doOauthVerify(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        report(platform, 0, identity(platform), listener);
    }

    /** The platform profile: the same ids plus a name and an avatar url. */
    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        Map<String, String> data = identity(platform);
        data.put("name", platform.name().toLowerCase() + "_" + data.get("uid").substring(0, 6));
        // Blank, unlike the SDK, which fills the avatar url and gender from the platform profile.
        data.put("iconurl", "");
        data.put("gender", "");
        report(platform, 2, data, listener);
    }

    /**
     * Empty, unlike the SDK, which passes a platform app's returned result on to the waiting
     * listener; here no platform screen is ever opened.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    private Map<String, String> identity(SHARE_MEDIA platform) {
        SharedPreferences prefs = context.getSharedPreferences("umeng_socialize_standin", Context.MODE_PRIVATE);
        String id = prefs.getString(platform.name(), null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(platform.name(), id).apply();
        }
        Map<String, String> data = new HashMap<>();
        data.put("uid", id);
        data.put("openid", id);
        data.put("unionid", id);
        data.put("access_token", "token-" + id);
        return data;
    }

    private void report(final SHARE_MEDIA platform, final int action, final Map<String, String> data, final UMAuthListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(platform, action, data);
            }
        });
    }
}
