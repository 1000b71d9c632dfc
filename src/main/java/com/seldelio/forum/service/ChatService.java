package com.seldelio.forum.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.google.gson.Gson;
import com.seldelio.forum.abstraction.CommonRequestDelegate;
import com.seldelio.forum.mode.NoticeItemsUnreadBean;
import com.seldelio.forum.network.CommonRequest;
import com.seldelio.forum.sharepreferences.UserInfoPreUtil;

/**
 * Started by MainActivity. While someone is signed in it asks the server for the unread counts every
 * few seconds and broadcasts them: "com.seldelio.forum.NoticeItemUnread" with the response JSON
 * (extra "NoticeItemsUnreadBean") and "com.seldelio.forum.unReadMsg" with the unread total of the
 * messages tab (extra "unReadMsg"). It stops when the session ends.
 */
public class ChatService extends Service {

    private static final long POLL_INTERVAL = 5000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable poll = new Runnable() {
        @Override
        public void run() {
            if (!UserInfoPreUtil.getInstance(getApplicationContext()).isLogin()) {
                stopSelf();
                return;
            }
            new CommonRequest(getApplicationContext()).getCommonRequest(new CommonRequestDelegate() {
                @Override
                public void loadSuccess(Object obj) {
                    String json = (String) obj;
                    NoticeItemsUnreadBean.AmountGroupsBean groups = new Gson().fromJson(json, NoticeItemsUnreadBean.class).getBody().getAmount_groups();
                    NoticeItemsUnreadBean.UnreadChatBean chat = groups.getChat_messages().getCatelog_keys();
                    int unread = chat.getFriend() + chat.getStranger() + chat.getParticipated()
                            + groups.getForum_about_me().getAmount() + groups.getForum_praise_me().getAmount()
                            + groups.getFun_account().getAmount() + groups.getScore_changed().getAmount()
                            + groups.getForum_lucky_pack().getAmount();
                    sendBroadcast(new Intent("com.seldelio.forum.NoticeItemUnread").putExtra("NoticeItemsUnreadBean", json));
                    sendBroadcast(new Intent("com.seldelio.forum.unReadMsg").putExtra("unReadMsg", unread));
                }

                @Override
                public void loadFailure(String errorMsg) {
                }
            }, null, "notice/items/unread_amounts.json");
            handler.postDelayed(this, POLL_INTERVAL);
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        handler.removeCallbacks(poll);
        handler.post(poll);
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(poll);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
