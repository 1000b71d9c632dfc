/*
 * Tests the discover tab, a topic's post page and the search screen against the test server. The
 * discoverGrid helper switches to the discover tab and returns a given fragment's grid, and tap
 * clicks a grid cell. The tests compare visible texts, the extras of started intents and the
 * store's follow records. Each test starts signed in, after the cacheTrees setup step.
 */
package com.seldelio.forum.social;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.*;

import com.seldelio.forum.R;
import com.seldelio.forum.activity.MainActivity;
import com.seldelio.forum.activity.posts.SearchActivity;
import com.seldelio.forum.activity.posts.ThemePostsListActivity;
import com.seldelio.forum.fragment.discover.*;
import com.seldelio.forum.fragment.search.*;
import com.seldelio.forum.network.RequestUrl;

import org.junit.Before;
import org.junit.Test;

/** Issue 11: the discover tab, a topic page, search. */
public class DiscoverTest extends SocialTestCase {

    @Before
    public void signInAlice() {
        signIn("alice");
        cacheTrees();
    }

    private GridView discoverGrid(MainActivity main, Class<? extends Fragment> type) {
        // Tapping the tab before searching the fragment manager ensures the discover fragments
        // exist, so the helper works whether or not the tab was already shown.
        main.findViewById(R.id.tab_discover).performClick();
        FragmentManager fm = main.getSupportFragmentManager();
        return (GridView) fragment(fm, type, 0).getView().findViewById(R.id.gridView);
    }

    private static void tap(GridView grid, int i) {
        // performItemClick gets a freshly built cell view with both position and id set to i, so
        // the item listener sees the same index either way.
        grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
    }

    @Test
    public void discoverTabShowsFollowedTopicsOpensThemAndMoreGoesToTheFollowPage() {
        // The five topics are stored as follows on top of two the account already follows. The
        // follow page below therefore lists seven, and the later search test sees three after one
        // more.
        for (String t : new String[]{"cat-life", "cat-sport", "prop-ask", "prop-share", "qual-good"}) {
            mark(server.store().follows, "acc-alice", "topic", t);
        }
        MainActivity main = open(MainActivity.class, null);
        GridView tiles = discoverGrid(main, NavigationsFragment.class);
        // Only five topic tiles are shown out of seven follows, followed by a sixth tile that
        // leads to the follow page.
        assertEquals(asList("科技", "交易", "生活", "运动", "求助", "查看更多"), items(tiles));
        tap(tiles, 0);
        Intent topic = started(main, ThemePostsListActivity.class);
        assertEquals("cat-tech", topic.getStringExtra("uuid"));
        // The url extra is the server base plus wap/topics/ plus the topic uuid.
        assertEquals(server.baseUrl() + "wap/topics/cat-tech", topic.getStringExtra("url"));

        // Index 5 is the last tile. It moves the details pager to page 1 instead of starting an
        // activity.
        tap(tiles, 5);
        assertEquals(1, fragment(main.getSupportFragmentManager(), DiscoverDetailsFragment.class, 0).getViewPager().getCurrentItem());
        // The follow page lists every followed topic: the two seeded ones and the five added
        // above.
        assertEquals(7, items(discoverGrid(main, DiscoverFollowFragment.class)).size());

        // the left list's first row, recycled for a category, loses the first row's colors
        RecyclerView categories = (RecyclerView) fragment(main.getSupportFragmentManager(), DiscoverCategoryListFragment.class, 0).getView();
        // The category list gets its adapter asynchronously, so the test waits before building a
        // holder from it.
        waitUntil(() -> categories.getAdapter() != null);
        RecyclerView.Adapter adapter = categories.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(categories, 0);
        // Binding one holder to row 0 and then row 2 reproduces what RecyclerView does when it
        // reuses a row.
        adapter.bindViewHolder(holder, 0);
        adapter.bindViewHolder(holder, 2);
        // After the rebind, row 2 must show the plain text color.
        assertEquals(Color.parseColor("#666666"), ((TextView) holder.itemView).getCurrentTextColor());
    }

    @Test
    public void topicPageShowsFilterTabsSortsFollowsCopiesAndPostsIntoTheTopic() {
        // The same url is later expected on the clipboard after the copy action.
        String url = server.baseUrl() + "wap/topics/cat-tech";
        ThemePostsListActivity page = open(ThemePostsListActivity.class, with(ThemePostsListActivity.class, "uuid", "cat-tech", "url", url));
        FragmentManager fm = page.getSupportFragmentManager();
        View tabs = fragment(fm, ThemePostsFragment.class, 0).getView().findViewById(R.id.homeTabBarContainer);
        // texts(tabs) joins the tab titles with "|". The wait ends once all five titles have
        // loaded from the server.
        waitUntil(() -> "推荐|求助|分享|精华|交易".equals(texts(tabs)));

        // 推荐: the topic and its subtopics, hottest first, then newest first
        ListView list = list(page, ThemePostsListFragment.class, 0, 3);
        assertEquals(asList("新手机上手体验", "购物清单", "出售九成新笔记本"), titles(list));
        page.findViewById(R.id.title).performClick();
        // btn_new in the title popup switches to newest-first. The list reloads asynchronously, so
        // the new order is awaited rather than asserted at once.
        popup().findViewById(R.id.btn_new).performClick();
        waitUntil(() -> titles(list).equals(asList("购物清单", "出售九成新笔记本", "新手机上手体验")));
        page.findViewById(R.id.title).performClick();
        popup().findViewById(R.id.btn_copy_url).performClick();
        assertEquals(url, clip());

        TextView follow = null;
        // The follow button sits in one of the list's headers. Scanning every header and keeping
        // the last one that has followBtn avoids depending on header order.
        for (int i = 0; i < list.getHeaderViewsCount(); i++) {
            View h = list.getAdapter().getView(i, null, list).findViewById(R.id.followBtn);
            follow = h != null ? (TextView) h : follow;
        }
        final TextView button = follow;
        // The account already follows this topic, so the button starts on the unfollow text. Each
        // tap flips both the text and the follow record in the store.
        assertEquals("取关", button.getText().toString());
        button.performClick();
        waitUntil(() -> "关注".equals(button.getText().toString()));
        assertFalse(has(server.store().follows, "acc-alice", "topic", "cat-tech"));
        button.performClick();
        waitUntil(() -> "取关".equals(button.getText().toString()));
        assertTrue(has(server.store().follows, "acc-alice", "topic", "cat-tech"));

        // Selecting the trade tab adds its two subtabs right after it.
        click(tabs, "交易");
        assertEquals("推荐|求助|分享|精华|交易|出售|求购", texts(tabs));
        page.findViewById(R.id.rightText).performClick();
        // rightText starts the new-post screen with this topic as topic_uuid, the same extra the
        // posting tests pass.
        assertEquals("cat-tech", shadowOf(page).getNextStartedActivity().getStringExtra("topic_uuid"));
    }

    @Test
    public void searchFindsPostsLabelsAndUsersAndAnUnknownWordFindsNothing() {
        // The keyWords extra makes every tab search for that word as soon as the screen opens.
        SearchActivity search = open(SearchActivity.class, with(SearchActivity.class, "keyWords", "手机"));
        FragmentManager fm = search.getSupportFragmentManager();
        assertEquals(asList("购物清单", "新手机上手体验"), titles(list(search, SearchPostListFragment.class, 0, 2)));
        ListView labels = list(search, SearchLabelListFragment.class, 0, 1);
        assertEquals(asList("手机|种类标签|关注"), items(labels));
        View users = fragment(fm, SearchUserListFragment.class, 0).getView();
        // No user matches the word, so the user list has no data rows.
        assertEquals(0, rows(list(users, 0)));
        row(labels, 0).performClick();
        assertEquals("cat-tech-phone", shadowOf(search).getNextStartedActivity().getStringExtra("uuid"));

        type(search, R.id.search_text, "鲍");
        ((android.support.v4.view.ViewPager) search.findViewById(R.id.viewPager)).setCurrentItem(2);
        search.findViewById(R.id.rightText).performClick();
        ListView found = list(users, 1);
        assertEquals(asList("鲍勃|取关"), items(found));
        row(found, 0).performClick();
        assertEquals("acc-bob", shadowOf(search).getNextStartedActivity().getStringExtra("uuid"));
        // removeIcon is the row's follow toggle. Its text flips only after the server answers, and
        // the items are re-read afterwards to show that the row's data changed too.
        TextView unfollow = (TextView) row(found, 0).findViewById(R.id.removeIcon);
        unfollow.performClick();
        waitUntil(() -> "关注".equals(unfollow.getText().toString()));
        assertEquals(asList("鲍勃|关注"), items(found));

        type(search, R.id.search_text, "无此人");
        search.findViewById(R.id.rightText).performClick();
        // An unknown word leaves only header and footer rows in the list.
        waitUntil(() -> found.getCount() == found.getHeaderViewsCount() + found.getFooterViewsCount());
    }

    @Test
    public void aSearchAfterAFailedFirstLoadShowsItsResults() {
        // Port 1 on localhost is expected to refuse connections, so the first loads of the label
        // and user tabs fail and show their loadBtn retry view.
        RequestUrl.baseUrl = "http://127.0.0.1:1/";
        SearchActivity search = open(SearchActivity.class, with(SearchActivity.class, "keyWords", "鲍"));
        FragmentManager fm = search.getSupportFragmentManager();
        View labels = fragment(fm, SearchLabelListFragment.class, 0).getView();
        View users = fragment(fm, SearchUserListFragment.class, 0).getView();
        waitUntil(() -> labels.findViewById(R.id.loadBtn) != null && users.findViewById(R.id.loadBtn) != null);
        // Restoring the server's base url before searching again means each tab must replace its
        // failed state with real results.
        RequestUrl.baseUrl = server.baseUrl();
        ViewPager pager = (ViewPager) search.findViewById(R.id.viewPager);
        pager.setCurrentItem(2);
        search.findViewById(R.id.rightText).performClick();
        assertEquals(asList("鲍勃|取关"), items(list(users, 1)));
        type(search, R.id.search_text, "手机");
        pager.setCurrentItem(1);
        search.findViewById(R.id.rightText).performClick();
        assertEquals(asList("手机|种类标签|关注"), items(list(labels, 1)));
    }

    @Test
    public void followingATopicFromSearchShowsItOnTheDiscoverTab() {
        SearchActivity search = open(SearchActivity.class, with(SearchActivity.class, "keyWords", "生活"));
        ListView labels = list(search, SearchLabelListFragment.class, 0, 1);
        TextView follow = (TextView) row(labels, 0).findViewById(R.id.removeIcon);
        follow.performClick();
        waitUntil(() -> "取关".equals(follow.getText().toString()));
        assertEquals(asList("生活|种类标签|取关"), items(labels));
        // The follow grid now holds the two seeded topics plus the one followed from search.
        assertEquals(asList("科技", "交易", "生活"), items(discoverGrid(open(MainActivity.class, null), DiscoverFollowFragment.class)));
    }
}
