/*
 * Helpers shared by the post-screen tests on top of ForumTestCase. They seed posts straight into
 * the server store, read a details list's header row, and count upload-answer threads that a test
 * keeps blocked on a lock.
 */
package com.seldelio.forum.posts;

import android.view.View;
import android.widget.ListView;

import com.seldelio.forum.ForumTestCase;
import com.seldelio.forum.server.Store;

/** Helpers of the post screens' tests. */
public abstract class PostsTestCase extends ForumTestCase {

    /** Adds posts extra0..extra{n-1} by the account in the topic, one minute apart (the last newest). */
    protected void addPosts(int n, String account, String topic) {
        // Appending while holding the store's monitor means other code synchronized on the same
        // store sees all n posts or none of them.
        synchronized (server.store()) {
            for (int i = 0; i < n; i++) {
                Store.Post p = new Store.Post();
                p.uuid = "extra-" + i;
                p.account_uuid = account;
                p.title = "extra" + i;
                p.topic_uuids.add(topic);
                // All four timestamps use minute i, so the last post is the newest. The %02d
                // minute field only stays valid for i below 60; n above 60 would write minute 60
                // and beyond.
                p.created_at = p.updated_at = p.reply_at = p.published_at = String.format("2026-02-01T00:%02d:00Z", i);
                server.store().posts.add(p);
            }
        }
    }

    /** The post's header in its details screen (after the list's loading row). */
    protected static View head(ListView list) {
        // Position 1 skips the loading row at position 0. A null convertView makes the adapter
        // build a fresh view, not the one shown on screen.
        return list.getAdapter().getView(1, null, list);
    }

    /** Upload answers waiting for the screen, which the test holds. */
    protected static long answersWaiting() {
        // Only threads named LoadListData in the BLOCKED state count, meaning they are waiting for
        // a monitor. A thread that is sleeping or running is left out, so the count rises only
        // once an answer is stuck on the lock the test holds.
        return Thread.getAllStackTraces().keySet().stream()
                .filter(t -> "LoadListData".equals(t.getName()) && t.getState() == Thread.State.BLOCKED).count();
    }
}
