package com.seldelio.forum;

import android.view.View;
import android.widget.ListView;

import com.seldelio.forum.abstraction.CommonRequestDelegate;
import com.seldelio.forum.network.CommonRequest;

/** Helpers of the screen tests: the lists a screen shows (ListViews), app requests, other accounts (PeerAccount). */
public final class ScreenKit {

    private ScreenKit() {
    }

    public static ListView list(View root, int minRows) {
        return ListViews.find(root, minRows);
    }

    /** Waits (idling the main looper) until the tree shows a list of at least minRows rows. */
    public static ListView await(View root, int minRows) {
        ForumTestCase.waitUntil(() -> ListViews.find(root, minRows) != null);
        return ListViews.find(root, minRows);
    }

    public static int rows(ListView l) {
        return ListViews.rows(l);
    }

    public static View row(ListView l, int i) {
        return ListViews.row(l, i);
    }

    /** Posts through the app's CommonRequest (answer unparsed); returns the JSON or the failure message. */
    public static Object call(String path) {
        final Object[] out = new Object[1];
        new CommonRequest(ForumTestCase.context()).postCommonRequest(new CommonRequestDelegate() {
            @Override
            public void loadSuccess(Object obj) {
                out[0] = obj;
            }

            @Override
            public void loadFailure(String msg) {
                out[0] = msg;
            }
        }, null, path);
        ForumTestCase.waitUntil(() -> out[0] != null);
        return out[0];
    }

    /** Another account signed in with its own session, acting over plain HTTP form posts. */
    public static class Peer extends PeerAccount {
        public Peer(String base, String login) {
            super(base, login);
        }
    }
}
