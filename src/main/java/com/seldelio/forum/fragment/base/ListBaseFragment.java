/*
 * A list fragment with a pull-to-refresh ListView whose rows come from the subclass's getListData.
 * Requests go through LoadListData, which this fragment creates in onCreate. Their replies come
 * back on the delegate callbacks, which run the subclass handlers on the UI thread. The public
 * page counter changes before each loadData call: a pull-down resets it to 1, and a pull-up or the
 * binding of the last row adds 1. Subclasses must call initRecyclerView and place
 * refreshingListView in their own layout.
 */
package com.seldelio.forum.fragment.base;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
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
 * ListView的Fragment父类
 */

public abstract class ListBaseFragment extends BaseFragment implements LoadListData.LoadListDataDelegate {
    /**
     * One-based index of the page the next request asks for.
     */
    public int page = 1;
    // Set while the next page asked for by binding the last row is on its way.
    private boolean loadingNextPage;
    /**
     * Created in onCreate. Until then loadData returns without sending anything.
     */
    private LoadListData loadListData;
    protected PullToRefreshListView refreshingListView;
    /**
     * Host for the list or error view. Subclasses must assign it because the retry button clears
     * it.
     */
    protected RelativeLayout containList;
    protected ListBaseAdapter adapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This fragment is the delegate, so replies arrive through loadSuccess and loadFailure.
        loadListData = new LoadListData(this, getContext() );
    }

    public void loadData() {

        // The default type is POST. Any value other than the two codes sends no request.
        switch (getHttpRequestType()) {
        case HttpByPost:
            if (loadListData == null) {
                return;
            }
            loadListData.loadByPost();
            break;
        case HttpByGet:
            if (loadListData == null) {
                return;
            }
            loadListData.loadByGet();
            break;
        default:
            break;
        }
    }

    public abstract void loadListSuccess(Object object);

    public abstract void loadListFailure(Object object);

    //ListView
    public abstract ArrayList getListData();

    protected abstract void bindView(View contentView, int pos);

    public abstract int getTotal();

    public int getHttpRequestType() {
        return HttpByPost;
    }

    protected View getHeaderView() {
        return null;
    }

    @Override
    public HashMap<String, String> getRequestHeaderMap() {
        return HttpRequestUtils.getRequestHeaderMap(getContext());
    }

    @Override
    public void loadSuccess(final Object obj) {
        // If the fragment is no longer attached, the reply is dropped. Otherwise the handling is
        // posted to the UI thread, where the list views may be touched.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Clearing the flag first lets a later bind of the last row request another
                    // page.
                    loadingNextPage = false;
                    loadListSuccess(obj);
                }
            });
        }
    }

    @Override
    public void loadFailure(final String errorMsg) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadingNextPage = false;
                    // Ends the refresh indicator so that a failed pull does not leave the header
                    // or footer spinning.
                    if (refreshingListView != null) {
                        refreshingListView.onRefreshComplete();
                    }
                    loadListFailure(errorMsg);
                }
            });
        }
    }

    protected void initRecyclerView() {
        adapter = new ListBaseAdapter();
        // Inflated with no parent. The caller must add refreshingListView to its own view tree.
        refreshingListView = (PullToRefreshListView) LayoutInflater.from(getContext()).inflate(R.layout.common_page_recycler_view, null);
        // BOTH turns on both pull-down refresh and pull-up loading.
        refreshingListView.setMode(PullToRefreshBase.Mode.BOTH);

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
                page = 1;
                loadData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull-up asks for the next page without setting loadingNextPage.
                page += 1;
                loadData();
            }
        });

        // getHeaderView is called twice, so it must return the same non-null view both times.
        if (getHeaderView() != null) {
            refreshView.addHeaderView(getHeaderView());
        }

        // The header is added before setAdapter, which older ListView versions require.
        refreshView.setAdapter(adapter);
    }

    public class ListBaseAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // getListData must not return null once the adapter is attached, because the count
            // reads it directly.
            return getListData().size();
        }

        @Override
        public Object getItem(int position) {
            return getListData().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Rows are recycled: getItemView runs only when there is no view to reuse, so bindView
            // must reset every field it sets.
            if (convertView == null) {
                convertView = getItemView();
            }

            bindView(convertView, position);

            if (getListData() != null) {
                // If total is 45 and 20 rows are loaded, binding row 19 with no request pending
                // sets the flag, moves the page from 1 to 2 and loads it. No automatic load
                // happens once the size reaches the total, or while the total is 0.
                if (position == getListData().size() - 1) {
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

    /**
     * Sets the texts shown by the pull-down header and the pull-up footer.
     */
    private void listViewTitle() {
        ILoadingLayout tvHeader = refreshingListView.getLoadingLayoutProxy(true, false);
        tvHeader.setPullLabel("下拉刷新...");
        tvHeader.setRefreshingLabel("正在载入...");
        tvHeader.setReleaseLabel("放开刷新...");
        ILoadingLayout tvFooter = refreshingListView.getLoadingLayoutProxy(false, true);
        tvFooter.setPullLabel("上拉刷新...");
        tvFooter.setRefreshingLabel("正在载入...");
        tvFooter.setReleaseLabel("放开刷新...");
    }

    protected abstract View getItemView();

    /**
     * Builds an error view showing the message. Its button replaces everything in containList with
     * a centred spinner and requests the same page again.
     */
    protected View getLoadErrorView(String errorMsg) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.error_load_list, null);
        TextView textView = (TextView) view.findViewById(R.id.errorMsg);
        Button loadBtn = (Button) view.findViewById(R.id.loadBtn);
        textView.setText(errorMsg);

        loadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProgressBar progressBar = new ProgressBar(getContext());
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                containList.removeAllViews();
                containList.addView(progressBar, layoutParams);

                loadData();
            }
        });

        return view;
    }


}
