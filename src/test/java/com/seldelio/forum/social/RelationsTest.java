/*
 * Drives the relation screens as alice against the test forum server and checks both what the
 * views show and what server.store() holds. Actions are taps on a row's menu icon or on the
 * profile menu, matched by entry text. Answers arrive asynchronously, so results are awaited with
 * waitUntil, mostly on has. Seeded data plus the marks a test adds with mark decide the expected
 * names, titles and counts.
 */
package com.seldelio.forum.social;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.seldelio.forum.R;
import com.seldelio.forum.activity.posts.*;
import com.seldelio.forum.activity.setting.BlackListActivity;
import com.seldelio.forum.activity.userguide.*;
import com.seldelio.forum.activity.userguide.other.*;
import com.seldelio.forum.fragment.black.BlackFragment;
import com.seldelio.forum.fragment.collect.*;
import com.seldelio.forum.fragment.home.ThemeListFragment;
import com.seldelio.forum.fragment.myfollow.*;
import com.seldelio.forum.fragment.search.SearchUserListFragment;
import com.seldelio.forum.network.RequestUrl;
import com.seldelio.forum.server.Store;
import com.seldelio.forum.view.library.PullToRefreshBase;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.*;

import java.util.List;

/** Issue 12: a user's profile and the actions on them, followers and followings, my follows, favorites, block list, blacklist. */
public class RelationsTest extends SocialTestCase {

    @Before
    public void signInAlice() {
        // Every test acts as acc-alice, so each store check below names acc-alice as the marking
        // account.
        signIn("alice");
    }

    /** Taps the row's menu icon, then the menu entry. */
    private static void rowMenu(ListView list, int row, String entry) {
        // The row's view with id image is its menu icon; its popup is then searched by entry text.
        row(list, row).findViewById(R.id.image).performClick();
        tapPopupItem(entry);
    }

    private static void menu(UserDetailsActivity user, String entry) {
        user.findViewById(R.id.rightText).performClick();
        tapPopupItem(entry);
    }

    private static UserDetailsActivity user(String uuid, String name) {
        UserDetailsActivity user = open(UserDetailsActivity.class, with(UserDetailsActivity.class, "uuid", uuid));
        // Waiting for the expected name proves the profile answer has been applied, so callers can
        // read other fields and use the menu at once.
        waitUntil(() -> name.equals(text(user, R.id.name)));
        return user;
    }

    @Test
    public void profileShowsTheAccountAndItsMenuFollowsBlocksBlacklistsAndCopies() {
        UserDetailsActivity user = user("acc-carol", "卡罗尔");
        // The follower count starts at 0, which is what lets the single follow below show as 1.
        assertEquals(asList("关注了1", "被关注0", "二手达人", "中级会员(260分)"), asList(text(user, R.id.followNum),
                text(user, R.id.reverseFollowNum), text(user, R.id.userTitle), text(user, R.id.basic_level)));
        user.findViewById(R.id.followBtn).performClick();
        waitUntil(() -> "取消关注".equals(text(user, R.id.followBtn)));
        // The follow must leave a notice addressed to carol with alice as its source; the newest
        // notice is the last in the list.
        Store.Notice notice = server.store().notices.get(server.store().notices.size() - 1);
        assertEquals(asList("acc-carol", "fun_account", "acc-alice"), asList(notice.account_uuid, notice.catelog_key, notice.source_account_uuid));
        // A freshly opened profile reads the count from the server again, so this checks the
        // stored follow, not the button's local state.
        assertEquals("被关注1", text(user("acc-carol", "卡罗尔"), R.id.reverseFollowNum));

        // Blocking goes to store.blocks and blacklisting to store.blacks; they are separate marks,
        // and both are put on carol.
        menu(user, "屏蔽");
        waitUntil(() -> has(server.store().blocks, "acc-alice", "account", "acc-carol"));
        // the screen has the answer too (it closes its progress dialog after marking the account blocked)
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        menu(user, "加入黑名单");
        waitUntil(() -> has(server.store().blacks, "acc-alice", "account", "acc-carol"));
        menu(user, "复制链接");
        // The menu, opened again for the copy entry, now offers to undo the block recorded above.
        assertNotNull(withText(popup(), "取消屏蔽"));
        // The link is built from the same base URL the app talks to.
        assertEquals(server.baseUrl() + "wap/accounts/acc-carol", clip());
        user.findViewById(R.id.sendMsgBtn).performClick();
        // Sending a message only starts the next screen; the peer's name is read from its intent.
        assertEquals("卡罗尔", shadowOf(user).getNextStartedActivity().getStringExtra("name"));

        // the full card shows only the contacts visible to everyone
        user.findViewById(R.id.user_details).performClick();
        UserDetails2Activity card = openNext(user, UserDetails2Activity.class);
        assertEquals(asList("中国-浙江省-杭州市-西湖区", "carol_wx", "不可见", "不可见", "经济学浙江大学"), asList(text(card, R.id.address),
                text(card, R.id.weixin), text(card, R.id.phoneNumber), text(card, R.id.qq), text(card, R.id.education)));
    }

    @Test
    public void followersAndFollowingsListsActAndSetAGroup() {
        // As bobsPosts' minRows shows, the last argument of list is the row count to wait for.
        ListView followers = list(open(FollowMineActivity.class, null), 2);
        assertEquals(asList("鲍勃", "卡罗尔"), texts(followers, R.id.name));
        // Both clicks happen while this thread holds the store's lock, which has and mark also
        // take, so the follow is checked only after the second menu has opened.
        synchronized (server.store()) {
            rowMenu(followers, 1, "关注");
            // another row's menu opens before the answer
            row(followers, 0).findViewById(R.id.image).performClick();
        }
        // Row 1 was carol, so the follow must be of acc-carol.
        waitUntil(() -> has(server.store().follows, "acc-alice", "account", "acc-carol"));
        rowMenu(followers, 0, "屏蔽TA");
        waitUntil(() -> has(server.store().blocks, "acc-alice", "account", "acc-bob"));
        // The menu is reopened until it offers the unfollow entry, because the row switches state
        // only once the follow answer reaches it.
        waitUntil(() -> {
            row(followers, 1).findViewById(R.id.image).performClick();
            return withText(popup(), "取消关注") != null;
        });
        assertEquals(asList("爱丽丝"), texts(list(open(OthersFollowActivity.class, with(OthersFollowActivity.class, "uuid", "acc-bob")), 1), R.id.name));
        // an action from the list of whom an account follows shows its progress dialog
        Dialog before = ShadowDialog.getLatestDialog();
        rowMenu(list(open(OthersFollowActivity.class, with(OthersFollowActivity.class, "uuid", "acc-alice")), 2), 1, "加入黑名单");
        waitUntil(() -> has(server.store().blacks, "acc-alice", "account", "acc-carol"));
        // Comparing with the dialog from before the action proves a new ProgressDialog appeared,
        // not a leftover one.
        assertTrue(ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() instanceof ProgressDialog);

        ListView followings = list(open(MineFollowActivity.class, null), 2);
        assertEquals(asList("鲍勃", "卡罗尔"), texts(followings, R.id.name));
        rowMenu(followings, 0, "设置分组");
        AlertDialog groups = ShadowAlertDialog.getLatestAlertDialog();
        ListView choices = groups.getListView();
        assertEquals("同事", choices.getAdapter().getItem(1));
        // Row 0 was bob and choice 1 the work group, so after confirming, bob must be in
        // grp-alice-work only and grp-alice-friends must be empty.
        choices.performItemClick(choices.getAdapter().getView(1, null, choices), 1, 1);
        groups.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitToast("分组已更新");
        assertEquals(asList("acc-bob"), Store.find(server.store().contact_groups, "grp-alice-work").account_uuids);
        assertTrue(Store.find(server.store().contact_groups, "grp-alice-friends").account_uuids.isEmpty());
        // an unfollowed row offers to follow again
        rowMenu(followings, 0, "取消关注");
        waitUntil(() -> !has(server.store().follows, "acc-alice", "account", "acc-bob"));
        waitUntil(() -> {
            row(followings, 0).findViewById(R.id.image).performClick();
            return withText(popup(), "关注") != null;
        });
    }

    @Test
    public void aProfileThatFailsToLoadClosesWithTheServerMessage() {
        // acc-nobody is not in the store, so the profile request fails and the screen must finish
        // and toast the server's message.
        UserDetailsActivity user = open(UserDetailsActivity.class, with(UserDetailsActivity.class, "uuid", "acc-nobody"));
        waitUntil(user::isFinishing);
        assertEquals("账号不存在", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFollowingsReloadThatFailsComesBackOnRetry() throws Exception {
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        MineFollowActivity followings = open(MineFollowActivity.class, null);
        // Waiting for the first row makes sure the first load succeeded before the address is
        // changed.
        list(followings, 1);
        ViewGroup container = (ViewGroup) followings.findViewById(R.id.containList);
        settle();
        // Requests now go to a local port the test expects to refuse them, so the reload started
        // by the drag fails and the load button appears.
        RequestUrl.baseUrl = "http://127.0.0.1:1/";
        drag(container.getChildAt(0), 10, 600);
        waitUntil(() -> followings.findViewById(R.id.loadBtn) != null);
        // The base URL must be restored before the retry click, or the retry fails the same way.
        RequestUrl.baseUrl = server.baseUrl();
        followings.findViewById(R.id.loadBtn).performClick();
        assertEquals(asList("鲍勃"), texts(list(container, 1), R.id.name));
    }

    @Test
    public void myFollowsListPostsAndLabelsAndRemoveALabel() {
        mark(server.store().follows, "acc-alice", "post-record", "post-2");
        MyFollowActivity follows = open(MyFollowActivity.class, null);
        assertEquals(asList("周末去哪儿吃"), titles(list(follows, MyFollowThemeFragment.class, 0, 1)));
        ListView labels = list(follows, MyLabelFragment.class, 0, 2);
        assertEquals(asList("科技", "交易"), texts(labels, R.id.name));
        // the list comes whole: a pull up at its end adds nothing
        PullToRefreshBase<?> pull = (PullToRefreshBase<?>) labels.getParent();
        drag(pull, 600, 100);
        // Waiting for the refresh to end makes the next check see the result of the pull, not the
        // state before it.
        waitUntil(() -> !pull.isRefreshing());
        assertEquals(asList("科技", "交易"), texts(labels, R.id.name));
        row(labels, 0).findViewById(R.id.removeIcon).performClick();
        waitUntil(() -> rows(labels) == 1);
        assertEquals(asList("交易"), texts(labels, R.id.name));
        // A second later the list is read again, so a late reload that brought the label back
        // would fail the test.
        long settled = System.currentTimeMillis() + 1000;
        waitUntil(() -> System.currentTimeMillis() > settled);
        assertEquals(asList("交易"), texts(labels, R.id.name));
        // The removed label is the topic cat-tech; its follow mark must be gone too.
        assertFalse(has(server.store().follows, "acc-alice", "topic", "cat-tech"));
    }

    @Test
    public void myFavoritesListPostsAndReplies() {
        mark(server.store().favorites, "acc-alice", "post-record", "post-3");
        MyCollectActivity collect = open(MyCollectActivity.class, null);
        assertEquals(asList("出售九成新笔记本"), titles(list(collect, MyCollectThemeFragment.class, 0, 1)));
        ListView replies = list(collect, MyCollectReplyFragment.class, 0, 1);
        assertEquals(asList("卡罗尔", "推荐老街的面馆，味道很好。"),
                asList(text(row(replies, 0), R.id.item_name), text(row(replies, 0), R.id.content)));
    }

    @Test
    public void blacklistShowsItsAccountsAndRemovesOne() {
        mark(server.store().blacks, "acc-alice", "account", "acc-dave");
        // Tab index 1 is the blacklist; the block list is index 0 of the same screen, as the last
        // test uses.
        ListView blacks = list(open(BlackListActivity.class, null), BlackFragment.class, 1, 1);
        assertEquals(asList("大卫"), texts(blacks, R.id.name));
        row(blacks, 0).findViewById(R.id.delete).performClick();
        waitUntil(() -> rows(blacks) == 0);
        assertFalse(has(server.store().blacks, "acc-alice", "account", "acc-dave"));
    }

    @Test
    public void followingOneselfIsRefused() {
        assertEquals(View.GONE, user("acc-alice", "爱丽丝").findViewById(R.id.followBtn).getVisibility());
        SearchActivity search = open(SearchActivity.class, with(SearchActivity.class, "keyWords", "爱丽丝"));
        ListView users = list(search, SearchUserListFragment.class, 0, 1);
        // In search results the follow button carries the id removeIcon.
        TextView follow = (TextView) row(users, 0).findViewById(R.id.removeIcon);
        follow.performClick();
        // Once the progress dialog closes, the button must still offer to follow and no
        // self-follow mark may exist.
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("关注", follow.getText().toString());
        assertFalse(has(server.store().follows, "acc-alice", "account", "acc-alice"));
        // The server refuses a self-follow when asked directly too; post gives back its message
        // here.
        assertTrue("不能关注自己".equals(post(null, "follow/accounts/create.json", "form[account_uuid]", "acc-alice")));
    }

    private List<String> bobsPosts(int minRows) {
        // With minRows 0 the empty list that follows a block can be read.
        return titles(list(open(MyThemeActivity.class, with(MyThemeActivity.class, "uuid", "acc-bob")), ThemeListFragment.class, 0, minRows));
    }

    @Test
    public void aBlockedAccountsPostsLeaveTheListsAndComeBackWhenUnblocked() {
        assertEquals(asList("周末去哪儿吃"), bobsPosts(1));
        menu(user("acc-bob", "鲍勃"), "屏蔽");
        waitUntil(() -> has(server.store().blocks, "acc-alice", "account", "acc-bob"));
        assertEquals(asList(), bobsPosts(0));

        ListView blocks = list(open(BlackListActivity.class, null), BlackFragment.class, 0, 1);
        assertEquals(asList("鲍勃"), texts(blocks, R.id.name));
        row(blocks, 0).findViewById(R.id.delete).performClick();
        waitUntil(() -> rows(blocks) == 0);
        assertEquals(asList("周末去哪儿吃"), bobsPosts(1));
    }
}
