// Stand-in for the share and third-party sign-in SDK (com.umeng.socialize), which no registry serves.
package com.umeng.socialize.utils;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.shareboard.SnsPlatform;

public interface ShareBoardlistener {
    /** share_media is null for a button added with addButton. */
    void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media);
}
