// Stand-in for the share and third-party sign-in SDK (com.umeng.socialize), which no registry serves.
// The share board is a plain list dialog of the platforms and the added buttons. With no platform app
// here, sharing to a platform reports an error to the listener.
package com.umeng.socialize;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.util.ArrayList;

public class ShareAction {
    private final Activity activity;
    private SHARE_MEDIA[] displayList = new SHARE_MEDIA[0];
    private final ArrayList<SnsPlatform> buttons = new ArrayList<>();
    private UMShareListener listener;
    private ShareBoardlistener boardListener;
    private SHARE_MEDIA platform;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... list) {
        displayList = list;
        return this;
    }

    /**
     * The text is dropped, unlike the SDK, which keeps it as share content; the same holds for the
     * title, url and image setters below.
     */
    public ShareAction withText(String text) {
        return this;
    }

    public ShareAction withTitle(String title) {
        return this;
    }

    public ShareAction withTargetUrl(String url) {
        return this;
    }

    public ShareAction withMedia(UMImage image) {
        return this;
    }

    public ShareAction setListenerList(UMShareListener... listeners) {
        listener = listeners.length > 0 ? listeners[0] : null;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    /**
     * Only the label and keyword are kept; the icons the SDK draws on its board are ignored.
     */
    public ShareAction addButton(String showWord, String keyword, String icon, String grayIcon) {
        buttons.add(new SnsPlatform(showWord, keyword));
        return this;
    }

    public void setShareboardclickCallback(ShareBoardlistener boardListener) {
        this.boardListener = boardListener;
    }

    /** Shows the board; a pick goes to the board listener, or is shared directly without one. */
    public void open() {
        final int n = displayList.length;
        String[] words = new String[n + buttons.size()];
        for (int i = 0; i < n; i++) {
            words[i] = displayList[i].name();
        }
        for (int i = 0; i < buttons.size(); i++) {
            words[n + i] = buttons.get(i).mShowWord;
        }
        new AlertDialog.Builder(activity).setItems(words, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SHARE_MEDIA media = which < n ? displayList[which] : null;
                SnsPlatform sns = which < n ? new SnsPlatform(media.name(), media.name()) : buttons.get(which - n);
                if (boardListener != null) {
                    boardListener.onclick(sns, media);
                } else if (media != null) {
                    setPlatform(media).share();
                }
            }
        }).show();
    }

    public void share() {
        if (listener != null) {
            listener.onError(platform, new IllegalStateException("no " + platform + " app on this device"));
        }
    }
}
