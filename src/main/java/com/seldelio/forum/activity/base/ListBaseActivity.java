/*
 * Keeps the paging state and list plumbing for screens backed by LoadListData. loadData sends the
 * request, and this activity is passed to LoadListData as its delegate. Both answers move to the
 * UI thread before loadListSuccess or loadListFailure runs. initRecyclerView builds the
 * PullToRefreshListView, whose pulls and last-row binding change page and call loadData again. The
 * subclass owns the data, and getListData and getTotal drive the adapter's row count and the
 * next-page check.
 */
package com.seldelio.forum.activity.base;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seldelio.forum.R;
import com.seldelio.forum.network.HttpRequestUtils;
import com.seldelio.forum.network.LoadListData;
import com.seldelio.forum.view.library.ILoadingLayout;
import com.seldelio.forum.view.library.PullToRefreshBase;
import com.seldelio.forum.view.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The activity twin of ListBaseFragment: a paged pull-to-refresh list over LoadListData. Nothing
 * is loaded automatically; subclasses call loadData() (initData may already do so) and build the
 * list with initRecyclerView() when they want it.
 */
public abstract class ListBaseActivity extends BaseTopUpdateImageActivity implements LoadListData.LoadListDataDelegate {

    /**
     * The values getHttpRequestType may return to choose POST or GET in loadData.
     */
    protected static final int HttpByPost = 1;
    protected static final int HttpByGet = 2;

    /**
     * Pages count from 1. A pull-down resets page to 1, and a pull-up or binding the last row adds
     * one.
     */
    protected int page = 1;
    // Set while the next page asked for by binding the last row is on its way.
    private boolean loadingNextPage;
    /**
     * Kept after the first loadData, so later pages reuse the same loader.
     */
    private LoadListData loadListData;
    /**
     * Null until initRecyclerView runs, which is why loadFailure checks it.
     */
    protected PullToRefreshListView refreshingListView;
    /**
     * Not assigned in this class. A subclass must set it before the retry button from
     * getLoadErrorView is tapped.
     */
    protected RelativeLayout containList;
    protected ListBaseAdapter adapter;

    public void loadData() {
        // Created on first use, because subclasses may load from initData while onCreate runs.
        if (loadListData == null) {
            loadListData = new LoadListData(this, this);
        }
        // Only HttpByPost and HttpByGet send a request; any other value does nothing.
        switch (getHttpRequestType()) {
            case HttpByPost:
                loadListData.loadByPost();
                break;
            case HttpByGet:
                loadListData.loadByGet();
                break;
            default:
                break;
        }
    }

    public abstract void loadListSuccess(Object object);

    public abstract void loadListFailure(Object object);

    public abstract ArrayList getListData();

    protected abstract View getItemView(int position);

    protected abstract void bindView(View contentView, int pos);

    public abstract int getTotal();

    /**
     * POST unless a subclass overrides it.
     */
    public int getHttpRequestType() {
        return HttpByPost;
    }

    /**
     * BOTH allows pull-down refresh and pull-up paging. Subclasses may return a narrower mode.
     */
    protected PullToRefreshBase.Mode getMode() {
        return PullToRefreshBase.Mode.BOTH;
    }

    /**
     * false makes the adapter inflate a new row for every position.
     */
    protected boolean isReuse() {
        return true;
    }

    protected View getHeaderView() {
        return null;
    }

    @Override
    public HashMap<String, String> getRequestHeaderMap() {
        // List requests carry the headers HttpRequestUtils builds for this context.
        return HttpRequestUtils.getRequestHeaderMap(this);
    }

    @Override
    public void loadSuccess(final Object obj) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Cleared before the subclass runs, so binding the new last row can ask for the
                // following page.
                loadingNextPage = false;
                loadListSuccess(obj);
            }
        });
    }

    @Override
    public void loadFailure(final String errorMsg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingNextPage = false;
                // The refresh indicator is stopped here before the subclass handles the failure.
                // On success the subclass must stop it.
                if (refreshingListView != null) {
                    refreshingListView.onRefreshComplete();
                }
                loadListFailure(errorMsg);
            }
        });
    }

    protected void initRecyclerView() {
        adapter = new ListBaseAdapter();
        refreshingListView = (PullToRefreshListView) LayoutInflater.from(this).inflate(R.layout.common_page_recycler_view, null);
        refreshingListView.setMode(getMode());

        listViewTitle();
        ListView refreshView = refreshingListView.getRefreshableView();
        refreshView.setCacheColorHint(Color.TRANSPARENT);
        refreshView.setDividerHeight(0);
        refreshView.setFastScrollEnabled(false);
        refreshingListView.setShowIndicator(false);
        refreshingListView.setVerticalScrollBarEnabled(true);

        refreshingListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull-down restarts paging at 1 before reloading.
                page = 1;
                loadData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull-up moves, for example, from page 2 to page 3. Unlike the last-row path,
                // it does not compare against getTotal.
                page += 1;
                loadData();
            }
        });

        // The header is added before setAdapter, which ListView requires on older platform
        // versions.
        View headerView = getHeaderView();
        if (headerView != null) {
            refreshView.addHeaderView(headerView);
        }

        refreshView.setAdapter(adapter);
    }

    public class ListBaseAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The list may be attached before the first page arrives.
            return getListData() == null ? 0 : getListData().size();
        }

        @Override
        public Object getItem(int position) {
            return getListData().get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position serves as the id, so ids change whenever the data is reloaded.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows must be fully rebound by bindView.
            if (convertView == null || !isReuse()) {
                convertView = getItemView(position);
            }

            bindView(convertView, position);

            // Binding the last row fetches the next page when the total is known and not yet
            // reached.
            if (getListData() != null) {
                // Example with a total of 45: with 20 rows, binding row 19 sets page 2 and loads.
                // With 40 rows, row 39 loads page 3. At 45 rows the size check stops further
                // loads.
                if (position == getListData().size() - 1) {
                    // The flag keeps repeated binds of the last row from sending the same page
                    // twice. A total of 0 never starts paging from here.
                    if (!loadingNextPage && getTotal() != 0 && getListData().size() < getTotal()) {
                        loadingNextPage = true;
                        page += 1;
                        loadData();
                    }
                }
            }

            return convertView;
        }
    }

    private void listViewTitle() {
        // The first proxy sets the pull-down header labels and the second the pull-up footer
        // labels.
        ILoadingLayout tvHeader = refreshingListView.getLoadingLayoutProxy(true, false);
        tvHeader.setPullLabel("下拉刷新...");
        tvHeader.setRefreshingLabel("正在载入...");
        tvHeader.setReleaseLabel("放开刷新...");
        ILoadingLayout tvFooter = refreshingListView.getLoadingLayoutProxy(false, true);
        tvFooter.setPullLabel("上拉刷新...");
        tvFooter.setRefreshingLabel("正在载入...");
        tvFooter.setReleaseLabel("放开刷新...");
    }

    /**
     * The subclass places the returned view. Its retry button relies on containList being set.
     */
    protected View getLoadErrorView(String errorMsg) {
        View view = LayoutInflater.from(this).inflate(R.layout.error_load_list, null);
        TextView textView = (TextView) view.findViewById(R.id.errorMsg);
        Button loadBtn = (Button) view.findViewById(R.id.loadBtn);
        textView.setText(errorMsg);

        loadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry replaces the content of containList with a centered spinner and reloads
                // the current page.
                ProgressBar progressBar = new ProgressBar(ListBaseActivity.this);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                containList.removeAllViews();
                containList.addView(progressBar, params);

                loadData();
            }
        });

        return view;
    }
}
