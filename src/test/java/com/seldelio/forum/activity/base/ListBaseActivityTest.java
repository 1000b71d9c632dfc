/*
 * Runs ListBaseActivity's paging, pull-to-refresh and error retry through a small subclass that
 * lists the seed's areas two at a time. ListBaseActivity owns page, adapter, refreshingListView
 * and containList, and it calls the subclass hooks for the request url and body, the parse type,
 * success, failure and row views. The subclass keeps its own rows and the server's total, and it
 * decides whether to build the list or only refresh it. pullDown feeds raw touch events to the
 * pull-to-refresh view. settle is called before the page is read, so that an answer still in
 * flight is not counted against the wrong page.
 */
package com.seldelio.forum.activity.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.seldelio.forum.ForumTestCase;
import com.seldelio.forum.R;
import com.seldelio.forum.network.RequestUrl;
import com.seldelio.forum.view.library.PullToRefreshListView;

import org.junit.Test;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * ListBaseActivity over the provinces of the server's seed (4 areas under 100000), two per page.
 */
public class ListBaseActivityTest extends ForumTestCase {

    @Test
    public void pagesOnLastRowAndPullDownReloadsPageOne() throws Exception {
        // As on a device a finger is on: out of touch mode the list keeps its first data row
        // selected and scrolls its (empty) loading header out, and no pull can start.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        final AreaListActivity activity = open(AreaListActivity.class, new Intent());
        // Laying out the list binds the last row of page 1, which asks for page 2; with all 4
        // shown, the total stops the paging.
        waitUntil(() -> activity.adapter != null && activity.adapter.getCount() == 4);
        // an answer still on its way after the pull would be taken for page 1
        settle();

        // The pull resets page to 1 and starts refreshing at once, before any answer arrives.
        pullDown(activity.refreshingListView);
        assertEquals(1, activity.page);
        assertTrue(activity.refreshingListView.isRefreshing());
        waitUntil(() -> !activity.refreshingListView.isRefreshing());
        // Page 1 replaced the rows, so the first row is again the first area of page 1.
        assertEquals("北京市", ((TextView) activity.adapter.getView(0, null, activity.refreshingListView.getRefreshableView())).getText().toString());
        // page 1's last row bound again before page 2 answers asks for page 2 once
        activity.adapter.getView(1, null, activity.refreshingListView.getRefreshableView());
        activity.adapter.getView(1, null, activity.refreshingListView.getRefreshableView());
        waitUntil(() -> activity.adapter.getCount() == 4);
        settle();
        // Only one request was made for page 2: a second request from the repeated bind would have
        // moved page beyond 2.
        assertEquals(2, activity.page);
    }

    @Test
    public void loadErrorViewRetriesTheRequest() {
        // Port 1 on the loopback refuses the connection, so the first load fails and
        // loadListFailure puts up the error view.
        RequestUrl.baseUrl = "http://127.0.0.1:1/";
        final AreaListActivity activity = open(AreaListActivity.class, new Intent());
        waitUntil(() -> activity.findViewById(R.id.errorMsg) != null);
        assertFalse(((TextView) activity.findViewById(R.id.errorMsg)).getText().toString().isEmpty());

        // The url is restored before the retry, or the retry would fail again.
        RequestUrl.baseUrl = server.baseUrl();
        activity.findViewById(R.id.loadBtn).performClick();
        // The retry puts a progress bar in the container at once, before the answer comes.
        assertTrue(activity.containList.getChildAt(0) instanceof ProgressBar);
        waitUntil(() -> activity.containList.getChildAt(0) instanceof PullToRefreshListView);
        assertTrue(activity.adapter.getCount() > 0);
    }

    private static void pullDown(PullToRefreshListView view) {
        // All events share one down time; each move is stamped y milliseconds later, stepping 30
        // px down to 600, and the up comes at 700 ms.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        for (int y = 30; y <= 600; y += 30) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 10, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 10, 600, 0));
    }

    /** The answer of basic_info/areas/list.json, as far as the test reads it. */
    static class AreaPage {
        Body body;

        static class Body {
            Areas areas;
        }

        static class Areas {
            ArrayList<Area> entries;
            Paginate paginate;
        }

        static class Area {
            String name;
        }

        static class Paginate {
            int total;
        }
    }

    /** A paged list as the app's list screens build it: page 1 replaces, later pages append. */
    public static class AreaListActivity extends ListBaseActivity {
        /**
         * Changed in place and never reassigned, since getListData hands out this same list for
         * the adapter to show.
         */
        private final ArrayList<AreaPage.Area> areas = new ArrayList<>();
        /**
         * The total from the latest answer; getTotal returns it so that paging stops once all rows
         * are shown, for example 4 rows against a total of 4.
         */
        private int total;

        @Override
        public int getContentView() {
            return R.layout.activity_update_user_address;
        }

        @Override
        public void findView() {
            super.findView();
            // Set here because both the success and the failure paths swap views inside this
            // container.
            containList = (RelativeLayout) findViewById(R.id.containList);
        }

        @Override
        public void initData() {
            loadData();
        }

        @Override
        public String getRequestUrl() {
            return RequestUrl.baseUrl + "basic_info/areas/list.json";
        }

        @Override
        public HashMap<String, String> getRequestBodyMap() {
            HashMap<String, String> map = new HashMap<>();
            map.put("query[parent_code]", "100000");
            // Read on every call, so each request asks for whatever page the base class holds at
            // that moment.
            map.put("query[page]", page + "");
            // Two per page makes the 4 areas span pages 1 and 2.
            map.put("query[per_page]", "2");
            return map;
        }

        @Override
        public Type getParseRequestType() {
            return AreaPage.class;
        }

        @Override
        public int getHttpRequestType() {
            return 2;
        }

        @Override
        public void loadListSuccess(Object obj) {
            AreaPage.Areas result = ((AreaPage) obj).body.areas;
            // Page 1 comes from the first load or from a pull, so it replaces the rows; later
            // pages append.
            if (page == 1) {
                areas.clear();
            }
            areas.addAll(result.entries);
            total = result.paginate.total;
            // The list is built on the first success and again after a failure, because the error
            // view has taken its place; otherwise the existing list only ends its refresh and
            // redraws.
            if (refreshingListView == null || refreshingListView.getParent() != containList) {
                initRecyclerView();
                containList.removeAllViews();
                containList.addView(refreshingListView);
            } else {
                refreshingListView.onRefreshComplete();
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void loadListFailure(Object obj) {
            // Whatever is shown, list or spinner, gives way to the error view, which carries the
            // message and the retry button.
            containList.removeAllViews();
            containList.addView(getLoadErrorView((String) obj));
        }

        @Override
        public ArrayList getListData() {
            return areas;
        }

        @Override
        public int getTotal() {
            return total;
        }

        @Override
        protected View getItemView(int position) {
            return new TextView(this);
        }

        @Override
        protected void bindView(View view, int position) {
            ((TextView) view).setText(areas.get(position).name);
        }
    }
}
