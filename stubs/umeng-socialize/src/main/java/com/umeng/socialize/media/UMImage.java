// Stand-in for the share and third-party sign-in SDK (com.umeng.socialize), which no registry serves.
package com.umeng.socialize.media;

import android.content.Context;

/** An image to share; with no platform app here nothing is sent, so nothing is kept. */
public class UMImage {

    public UMImage(Context context, int resId) {
    }

    public void setTargetUrl(String targetUrl) {
    }
}
