/*
 * Covers the home tab's discussion, follow and trade lists, the friends circle, a user's own posts
 * and a topic's post list, all loaded from post/records/list.json answers. Tests seed posts
 * through addPosts or PeerAccount, open an activity, pick a list inside a fragment by class and
 * tab index, and compare row titles, counts and paging fields while sort popups query the server
 * again. Row counts also check paging: a page holds 20 rows, and binding a page's last row fetches
 * the next one. A failed load shows an error view whose button loads again.
 */
package com.seldelio.forum.posts;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.seldelio.forum.R;
import com.seldelio.forum.PeerAccount;
import com.seldelio.forum.activity.MainActivity;
import com.seldelio.forum.activity.posts.FriendsCircleActivity;
import com.seldelio.forum.activity.posts.MyThemeActivity;
import com.seldelio.forum.activity.posts.PostedActivity;
import com.seldelio.forum.activity.posts.ThemePostsListActivity;
import com.seldelio.forum.fragment.discover.ThemePostsListFragment;
import com.seldelio.forum.fragment.home.BuyListFragment;
import com.seldelio.forum.fragment.home.DiscussListFragment;
import com.seldelio.forum.fragment.home.FriendsCircleListFragment;
import com.seldelio.forum.fragment.home.HomeDiscussFragment;
import com.seldelio.forum.fragment.home.HomeFollowFragment;
import com.seldelio.forum.network.RequestUrl;

import org.junit.Before;
import org.junit.Test;

import java.time.Duration;

/** Issue 8: the home tab's post lists, the friends circle, a user's posts (post/records/list.json). */
public class PostListsTest extends PostsTestCase {

    @Before
    public void alice() {
        signIn("alice");
    }

    /**
     * Opens the user-posts screen for alice's account.
     */
    private static Intent myTheme() {
        return new Intent(context(), MyThemeActivity.class).putExtra("uuid", "acc-alice");
    }

    @Test
    public void discussListPagesUpToTheTotalSortsAndOpensAPost() {
        cacheTrees();
        // Twenty-five posts by bob titled extra0 to extra24, the last added listed first under the
        // newest sort.
        addPosts(25, "acc-bob", "cat-life-food");
        MainActivity main = open(MainActivity.class, null);
        DiscussListFragment all = fragment(main.getSupportFragmentManager(), DiscussListFragment.class, 0);
        // binding a page's last row asks for the next, once however often it is bound before the answer;
        // alice sees the 25 and post-1, 2, 3, 5 (post-4 is for dave's friends)
        row(list(all.getView(), 20), 19);
        // Binding row 19 a second time before the answer arrives must not ask again: the list ends
        // at 29 rows, 25 extras plus the four posts alice may see, on page 2.
        row(list(all.getView(), 20), 19);
        ListView list = list(all.getView(), 29);
        // Rows 23 to 28 are the last six: the two oldest extras, then the seeded posts.
        assertEquals(asList("extra1", "extra0", "购物清单", "出售九成新笔记本", "周末去哪儿吃", "新手机上手体验"), titles(list).subList(23, 29));
        assertEquals(2, all.page);
        View row = row(list, 28);
        // Row 28 is post-1, with its discussion and praise counts and its two images.
        assertEquals("4讨论    1赞", text(row, R.id.right_top_textView));
        assertEquals(2, ((ViewGroup) row.findViewById(R.id.imagesLL)).getChildCount());

        main.findViewById(R.id.home_tab_sort).performClick();
        popup().findViewById(R.id.btn_hot).performClick();
        waitUntil(() -> titles(list, 3).equals(asList("新手机上手体验", "周末去哪儿吃", "extra24")));
        main.findViewById(R.id.home_tab_sort).performClick();
        popup().findViewById(R.id.btn_new).performClick();
        waitUntil(() -> titles(list, 1).equals(asList("extra24")));

        row(list, 0).performClick();
        assertEquals("extra-24", shadowOf(main).getNextStartedActivity().getStringExtra("uuid"));
        // Opening a post marks its row as read.
        assertTrue(text(row(list, 0), R.id.item_time).endsWith("已读"));

        // a refresh that finds no posts any more empties the list
        synchronized (server.store()) {
            server.store().posts.clear();
        }
        main.findViewById(R.id.home_tab_sort).performClick();
        popup().findViewById(R.id.btn_hot).performClick();
        waitUntil(() -> rows(list) == 0);
        // With no posts, only header and footer views remain in the adapter's count.
        assertEquals(list.getHeaderViewsCount() + list.getFooterViewsCount(), list.getCount());
    }

    @Test
    public void followListShowsFollowedTopicsAndItsHeaderOpensTheFriendsCircle() {
        // Posts in a followed topic: the 25 extras plus three seeded posts give 28 rows once row
        // 19 pulls in page 2.
        addPosts(25, "acc-bob", "cat-tech");
        MainActivity main = open(MainActivity.class, null);
        main.findViewById(R.id.home_tab_follow).performClick();
        ListView list = list(main, HomeFollowFragment.class, 0, 20);
        row(list, 19);
        // 科技 with its subtopics, and 交易
        assertEquals(asList("购物清单", "出售九成新笔记本", "新手机上手体验"), titles(list(main, HomeFollowFragment.class, 0, 28)).subList(25, 28));
        // Builds the adapter's position-1 view directly, the friends-circle entry, so its unread
        // badge can be watched.
        View header = list.getAdapter().getView(1, null, list);
        startChatService();
        waitUntil(() -> header.findViewById(R.id.message_unread).getVisibility() == View.VISIBLE);
        header.performClick();
        started(main, FriendsCircleActivity.class);
        // Opening the friends circle from the entry hides the badge again.
        assertEquals(View.GONE, header.findViewById(R.id.message_unread).getVisibility());
        // a sort change after page 2 starts again from page 1
        main.findViewById(R.id.home_tab_sort).performClick();
        popup().findViewById(R.id.btn_hot).performClick();
        waitUntil(() -> titles(list, 2).equals(asList("新手机上手体验", "extra24")));
        // The hot sort reloads from page 1, so the list drops back to 20 rows.
        assertEquals(20, rows(list));
    }

    @Test
    public void tradeListShowsTheTradeTabsPosts() {
        cacheTrees();
        MainActivity main = open(MainActivity.class, null);
        main.findViewById(R.id.home_tab_buy).performClick();
        // 全部 and 出售
        assertEquals(asList("出售九成新笔记本"), titles(list(main, BuyListFragment.class, 0, 1)));
        assertEquals(asList("出售九成新笔记本"), titles(list(main, BuyListFragment.class, 1, 1)));
        // back on 讨论, whose page the pager let go once it scrolled to 交易, its tabs and list show again
        HomeDiscussFragment home = fragment(main.getSupportFragmentManager(), HomeDiscussFragment.class, 0);
        // Lets the pager finish its scroll to the trade tab, after which the discussion page's
        // view has been released.
        frames(main);
        assertNull(home.getView());
        main.findViewById(R.id.home_tab_discuss).performClick();
        View discuss = fragment(main.getSupportFragmentManager(), HomeDiscussFragment.class, 0).getView();
        assertTrue(((ViewGroup) discuss.findViewById(R.id.homeTabBarContainer)).getChildCount() > 1);
        assertEquals(asList("购物清单", "出售九成新笔记本", "周末去哪儿吃", "新手机上手体验"), titles(list(discuss, 4)));
    }

    /** Lets a pager's scroll end as a device's frames do: time passes and the screen is drawn. */
    private static void frames(Activity a) {
        // A 320 by 480 canvas to draw the window into; three rounds of a one-second idle plus a
        // draw, then one more second, let the scroll run out.
        Canvas canvas = new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            a.getWindow().getDecorView().draw(canvas);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void friendsCircleListsFollowedAccountsPostsAndOffersANewPost() {
        // with no topic tree cached yet there is just 全部
        assertEquals(asList("周末去哪儿吃"), titles(list(open(FriendsCircleActivity.class, null), FriendsCircleListFragment.class, 0, 1)));
        cacheTrees();
        FriendsCircleActivity circle = open(FriendsCircleActivity.class, null);
        assertEquals(asList("周末去哪儿吃"), titles(list(circle, FriendsCircleListFragment.class, 0, 1)));
        // After the circle has been opened, the Store reports no new friend posts for alice.
        assertTrue(server.store().newFriendPosts("acc-alice").isEmpty());
        circle.findViewById(R.id.rightText).performClick();
        started(circle, PostedActivity.class);
    }

    @Test
    public void usersPostsHideThePrivateOneFromOthers() {
        // alice sees her private post among her own; bob, signed in next, sees only the public
        // one.
        assertEquals(asList("购物清单", "新手机上手体验"), titles(list(open(MyThemeActivity.class, myTheme()), 2)));
        signIn("bob");
        assertEquals(asList("新手机上手体验"), titles(list(open(MyThemeActivity.class, myTheme()), 1)));
    }

    @Test
    public void topicListSortsByTheLastReply() {
        // bob's reply makes post-1 the latest replied, so it moves from last under the newest sort
        // to first under the reply sort.
        new PeerAccount(server.baseUrl(), "bob").post("post/replies/create.json", "form[post_uuid]", "post-1", "form[content_value]", "顶");
        ThemePostsListActivity topic = open(ThemePostsListActivity.class, new Intent(context(), ThemePostsListActivity.class).putExtra("uuid", "cat-tech"));
        ListView list = list(topic, ThemePostsListFragment.class, 0, 3);
        topic.findViewById(R.id.title).performClick();
        popup().findViewById(R.id.btn_new).performClick();
        waitUntil(() -> titles(list).equals(asList("购物清单", "出售九成新笔记本", "新手机上手体验")));
        topic.findViewById(R.id.title).performClick();
        popup().findViewById(R.id.btn_reply).performClick();
        waitUntil(() -> titles(list).equals(asList("新手机上手体验", "购物清单", "出售九成新笔记本")));
    }

    @Test
    public void aFailedLoadShowsTheErrorViewWhoseButtonLoadsAgain() {
        // A loopback address on port 1, where the request fails to connect and the error view
        // shows 网络连接失败.
        RequestUrl.baseUrl = "http://127.0.0.1:1/";
        View root = open(MyThemeActivity.class, myTheme()).getWindow().getDecorView();
        waitUntil(() -> root.findViewById(R.id.loadBtn) != null);
        assertEquals("网络连接失败", text(root, R.id.errorMsg));
        // baseUrl is a static field, so it is set back to the test server before the retry.
        RequestUrl.baseUrl = server.baseUrl();
        root.findViewById(R.id.loadBtn).performClick();
        assertEquals(2, rows(list(root, 2)));
        // A successful reload removes the error view and its button.
        assertNull(root.findViewById(R.id.loadBtn));
    }
}
