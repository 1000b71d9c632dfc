/*
 * Tests the notice lists and the score records screen for the signed-in account against the test
 * server. firstNotice opens NoticeListActivity with a flag that picks the list, checks the title
 * and returns its first row. click taps a row and reads which screen was started. failThenRetry
 * turns the base url to an unreachable port for a pull-to-refresh, then restores it before
 * pressing retry. Server state is read and changed under the store's lock, because the server
 * thread serves requests from the same Store.
 */
package com.seldelio.forum.fragment.notice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;

import com.seldelio.forum.ForumTestCase;
import com.seldelio.forum.PeerAccount;
import com.seldelio.forum.R;
import com.seldelio.forum.activity.common.WebActivity;
import com.seldelio.forum.activity.notice.NoticeListActivity;
import com.seldelio.forum.activity.posts.PostedCommentDetailsActivity;
import com.seldelio.forum.activity.posts.PostsDetailsActivity;
import com.seldelio.forum.activity.userguide.UserScoresActivity;
import com.seldelio.forum.activity.userguide.other.UserDetailsActivity;
import com.seldelio.forum.network.RequestUrl;
import com.seldelio.forum.server.Store;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Issue 14, jobs 2 and 3: the notice lists and the score records. */
public class NoticeScoresTest extends ForumTestCase {

    @Before
    public void signInAlice() {
        // Every test runs signed in as the same account.
        signIn("alice");
    }

    /** The first row of the notice list of the flag. */
    private static View firstNotice(int flag, String title) {
        // The flag picks which list the screen shows; the title check shows the right one opened.
        NoticeListActivity a = open(NoticeListActivity.class, new Intent(context(), NoticeListActivity.class).putExtra("flag", flag));
        assertEquals(title, text(a, R.id.title));
        return row(list(a, 1), 0);
    }

    private static Intent click(View row, Class<?> opens) {
        row.performClick();
        // Rows start screens through the application, so the next started activity is read from
        // its shadow.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(opens.getName(), next.getComponent().getClassName());
        return next;
    }

    /** Pulls the list down from its top. */
    private static void pullDown(ListView list) {
        drag((View) list.getParent(), 100, 600);
    }

    /** A refresh of the list of the screen's first fragment of the type that fails shows the error view, and its retry brings the list back. */
    private void failThenRetry(FragmentActivity a, Class<? extends Fragment> type) {
        // The first fragment of the given type; its root view holds both the list and, after a
        // failure, the error view.
        View root = fragment(a.getSupportFragmentManager(), type, 0).getView();
        ListView list = list(root, 1);
        // Port 1 on the loopback refuses the connection, so the pull's request fails.
        RequestUrl.baseUrl = "http://127.0.0.1:1/";
        pullDown(list);
        waitUntil(() -> root.findViewById(R.id.loadBtn) != null);
        RequestUrl.baseUrl = server.baseUrl();
        root.findViewById(R.id.loadBtn).performClick();
        // The retry must bring back the same ListView rather than build a new one.
        assertSame(list, list(root, 1));
    }

    @Test
    public void aFailedRefreshOfANoticeListShowsTheErrorAndItsRetryTheList() {
        failThenRetry(open(NoticeListActivity.class, new Intent(context(), NoticeListActivity.class).putExtra("flag", 3)), NoticeListFragment.class);
    }

    @Test
    public void aFailedRefreshOfTheScoresShowsTheErrorAndItsRetryTheList() {
        failThenRetry(open(UserScoresActivity.class, new Intent(context(), UserScoresActivity.class).putExtra("unread_msg", "0")), UserScoresFragment.class);
    }

    @Test
    public void noticeListsShowTheirNoticesMarkThemReadAndOpenTheirTargets() {
        new PeerAccount(server.baseUrl(), "bob").post("post/replies/create.json", "form[post_uuid]", "post-1", "form[content_value]", "屏幕确实亮");
        Store store = server.store();
        // The reply just created is the last in the store; its notice targets it.
        Store.Reply reply = store.replies.get(store.replies.size() - 1);
        View row = firstNotice(1, "与我相关");
        assertEquals("鲍勃 回复了你关注的帖子 屏幕确实亮", text(row, R.id.name) + " " + text(row, R.id.catelog) + " " + text(row, R.id.content));
        synchronized (store) {
            // Opening the list marked every notice for this reply read on the server.
            assertTrue(store.notices.stream().filter(n -> reply.uuid.equals(n.target_uuid)).allMatch(n -> "read".equals(n.status_key)));
        }
        assertEquals(reply.uuid, click(row, PostedCommentDetailsActivity.class).getStringExtra("uuid"));
        // The row's unread dot is gone after the tap.
        assertEquals(View.GONE, row.findViewById(R.id.red).getVisibility());

        row = firstNotice(2, "赞了我");
        assertEquals("赞了你的帖子", text(row, R.id.catelog));
        assertEquals("post-1", click(row, PostsDetailsActivity.class).getStringExtra("uuid"));
        row = firstNotice(3, "关注了我");
        assertEquals("卡罗尔", text(row, R.id.name));
        assertEquals("acc-carol", click(row, UserDetailsActivity.class).getStringExtra("uuid"));

        // a lucky pack opens the packs page of the cached system data
        synchronized (store) {
            store.addNotice("acc-alice", "forum_lucky_pack_obtain", null, null, null, null, "红包");
        }
        // Refetches the system data so the cache holds the lucky-pack page url the row opens.
        post(null, "mobile/system/init.json");
        row = firstNotice(4, "红包");
        assertEquals("获得了红包", text(row, R.id.catelog));
        // The page url comes from the cached system data, built on the server's base url.
        assertEquals(server.baseUrl() + "pages/lucky_packs", click(row, WebActivity.class).getStringExtra("url"));
    }

    @Test
    public void scoreRecordsListTheCheckInAndReadThem() {
        // A check-in creates the score record that becomes the first row.
        new PeerAccount(server.baseUrl(), "alice").post("account/checkins/create.json");
        UserScoresActivity a = open(UserScoresActivity.class, new Intent(context(), UserScoresActivity.class).putExtra("unread_msg", "2"));
        ListView list = list(a, 3);
        View checkin = row(list, 0);
        // The check-in row shows its title, the score change and the record type.
        assertEquals("每日签到获得积分 积分+2 每日签到", text(checkin, R.id.name) + " " + text(checkin, R.id.jinbi) + " " + text(checkin, R.id.type));
        assertEquals("积分+2 贡献+2", text(row(list, 1), R.id.jinbi));
        synchronized (server.store()) {
            // Opening the screen marked every score record of this account read.
            assertTrue(server.store().score_records.stream().allMatch(s -> s.read || !s.account_uuid.equals("acc-alice")));
        }
        // the header shows the unread red envelopes and leads to their notices
        View header = list.getAdapter().getView(list.getHeaderViewsCount() - 1, null, list);
        assertEquals("2", text(header, R.id.unReadNum));
        // Flag 4 is the same red-envelope list that the notice test opens.
        assertEquals(4, click(header, NoticeListActivity.class).getIntExtra("flag", 0));
        // The unread count is hidden once the header has been tapped.
        assertEquals(View.GONE, header.findViewById(R.id.unReadNum).getVisibility());
    }
}
