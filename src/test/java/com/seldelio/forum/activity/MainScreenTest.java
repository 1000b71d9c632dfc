/*
 * Drives the main screen as the signed-in alice account against each test's seeded server. Tests
 * compare the tab bar, the plus popup and the messages tab with the server's store. PeerAccount
 * acts as other accounts so that ChatService's polling raises the unread counts. Expected counts
 * are the seed's plus whatever each test does.
 */
package com.seldelio.forum.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.seldelio.forum.ForumTestCase;
import com.seldelio.forum.PeerAccount;
import com.seldelio.forum.R;
import com.seldelio.forum.activity.chat.ChatActivity;
import com.seldelio.forum.activity.notice.NoticeListActivity;
import com.seldelio.forum.activity.userguide.UserScoresActivity;
import com.seldelio.forum.server.Store;
import com.seldelio.forum.sharepreferences.ProjectSetingPreUtil;
import com.seldelio.forum.sharepreferences.UserInfoPreUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Calendar;

/** Issue 7: the main screen's tabs, the "+" popup's check-in, the unread badges, the messages tab. */
public class MainScreenTest extends ForumTestCase {

    @Before
    public void signInAlice() {
        signIn("alice");
    }

    /**
     * Returns the Signin view of the newest popup, so each call opens the popup again.
     */
    private static TextView signInLabel(MainActivity main) {
        main.findViewById(R.id.tab_add).performClick();
        return (TextView) popup().findViewById(R.id.Signin);
    }

    @Test
    public void tabsSwitchPagesThePlusTabKeepsThePageAndBackGoesHome() {
        // Set before setup so that the red update dot is shown when the screen is created.
        ProjectSetingPreUtil.getInstance(context()).setShowUpdate(true);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        assertEquals(View.VISIBLE, main.findViewById(R.id.tab_update_red).getVisibility());
        int[] tabs = {R.id.tab_discover, R.id.tab_message, R.id.tab_mine, R.id.tab_add, R.id.tab_home};
        // The expected page for each tab in order; the plus tab leaves the page at 3, where the
        // previous tab put it.
        int[] pages = {1, 2, 3, 3, 0};
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            assertEquals(pages[i], ((ViewPager) main.findViewById(R.id.viewPager)).getCurrentItem());
        }
        ProjectSetingPreUtil.getInstance(context()).setShowUpdate(false);
        // Pausing and resuming makes the screen read the setting again, so the dot is now GONE.
        controller.pause().resume();
        assertEquals(View.GONE, main.findViewById(R.id.tab_update_red).getVisibility());
        main.onBackPressed();
        // Back starts the home screen instead of finishing the activity.
        assertTrue(shadowOf(main).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertFalse(main.isFinishing());
    }

    @Test
    public void checkInOncePerDayAddsAScore() {
        // the last check-in, kept by its day number, was on this day of an earlier month
        UserInfoPreUtil.getInstance(context()).setSignIn(Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
        MainActivity main = open(MainActivity.class, null);
        TextView label = signInLabel(main);
        assertEquals("未签到", label.getText().toString());
        label.performClick();
        waitToast("签到成功");
        assertEquals("已签到", label.getText().toString());
        Store store = server.store();
        // Exactly one check-in in the store, and the newest score record is the one it added.
        assertEquals(1, store.checkins.size());
        assertEquals("每日签到", store.score_records.get(store.score_records.size() - 1).policy_name);
        // the rest of the day: 已签到 and a tap sends nothing; the server refuses a second one
        label = signInLabel(main);
        assertEquals("已签到", label.getText().toString());
        label.performClick();
        // An always-true condition just idles the looper once, so any request the tap sent would
        // have answered before the count is checked.
        waitUntil(() -> true);
        assertEquals(1, store.checkins.size());
        // A separate session for the same login asks the server directly; the refusal text comes
        // back in the JSON.
        assertTrue(new PeerAccount(server.baseUrl(), "alice").post("account/checkins/create.json").contains("今天已经签到过了"));
        assertEquals(1, store.checkins.size());
    }

    @Test
    public void unreadBadgeRisesWithOthersActionsAndReadingClearsIt() {
        MainActivity main = open(MainActivity.class, null);
        startChatService();
        TextView badge = (TextView) main.findViewById(R.id.tab_unread_num);
        // seed: a praise, a follower, an unread score record and bob's image message
        waitUntil(() -> "4".equals(badge.getText().toString()) && badge.getVisibility() == View.VISIBLE);
        PeerAccount bob = new PeerAccount(server.baseUrl(), "bob");
        bob.post("chat/messages/create.json", "form[to_account_uuid]", "acc-alice", "form[content_value]", "在吗");
        bob.post("post/replies/create.json", "form[post_uuid]", "post-1", "form[content_value]", "同感");
        new PeerAccount(server.baseUrl(), "carol").post("evaluation/records/toggle.json", "form[target_uuid]", "post-1",
                "form[target_type]", "post-record", "form[usage_key]", "praise");
        new PeerAccount(server.baseUrl(), "dave").post("follow/accounts/create.json", "form[account_uuid]", "acc-alice");
        // Advances the looper clock by 5 seconds so that the service's timed poll comes due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Four new events on top of the seed's 4: the chat message, the reply, the praise and the
        // follow.
        waitUntil(() -> "8".equals(badge.getText().toString()));
        // reading the chat with bob clears his two messages
        ChatActivity chat = open(ChatActivity.class, new Intent(context(), ChatActivity.class).putExtra("uuid", "acc-bob"));
        // A list with at least one row means the chat's messages have loaded.
        list(chat, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // 8 minus the two chat messages gives 6.
        waitUntil(() -> "6".equals(badge.getText().toString()));
    }

    @Test
    public void messagesTabShowsCountsAndDialogsAndOpensTheirScreens() {
        // Adds the notice under the store's lock before the screen opens, so the screen's first
        // requests see it.
        synchronized (server.store()) {
            server.store().addNotice("acc-alice", "forum_lucky_pack_obtain", null, null, null, null, "红包");
        }
        MainActivity main = open(MainActivity.class, null);
        main.findViewById(R.id.tab_message).performClick();
        View tab = main.messageFragment.getView();
        ListView list = list(tab, 1);
        assertEquals(1, rows(list));
        View dialog = row(list, 0);
        // One dialog, with the seed's image message, showing one unread.
        assertEquals("鲍勃 [图片] 1", text(dialog, R.id.name) + " " + text(dialog, R.id.content) + " " + text(dialog, R.id.unReadNum));
        dialog.performClick();
        Intent chat = started(main, ChatActivity.class);
        assertEquals("acc-bob 鲍勃", chat.getStringExtra("uuid") + " " + chat.getStringExtra("name"));

        startChatService();
        // the seed's unread score record and the lucky pack
        waitUntil(() -> "2".equals(text(tab, R.id.scoresNum)));
        // The seed has no about-me notices, so that badge stays hidden.
        assertEquals(View.GONE, tab.findViewById(R.id.aboutMeNum).getVisibility());
        assertEquals("1 1", text(tab, R.id.praiseMeNum) + " " + text(tab, R.id.followMeNum));
        int[] rows = {R.id.aboutMe, R.id.praiseMe, R.id.followMe};
        for (int i = 0; i < rows.length; i++) {
            tab.findViewById(rows[i]).performClick();
            // The rows open the notice list with flags 1, 2 and 3 in that order.
            assertEquals(i + 1, started(main, NoticeListActivity.class).getIntExtra("flag", 0));
        }
        tab.findViewById(R.id.scores).performClick();
        // The extra counts only the seed's unread score record, not the lucky pack.
        assertEquals("1", started(main, UserScoresActivity.class).getStringExtra("unread_msg"));
        // the lucky pack notices were opened: their count is read
        context().sendBroadcast(new Intent("com.seldelio.forum.jifen"));
        waitUntil(() -> "1".equals(text(tab, R.id.scoresNum)));
        tab.findViewById(R.id.scores).performClick();
        // The intent is taken directly here, without started's type check.
        assertEquals("0", shadowOf(main).getNextStartedActivity().getStringExtra("unread_msg"));
    }
}
