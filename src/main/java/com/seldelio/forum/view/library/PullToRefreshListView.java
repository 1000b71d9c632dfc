/*
 * Supplies the ListView that PullToRefreshBase wraps. It creates the list with the two loading
 * rows as a non-selectable header and footer, and it answers the base class's edge tests from the
 * list's visible children. An empty or adapterless list counts as being at both ends, so a pull
 * still works when there is no data.
 */
package com.seldelio.forum.view.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;

import com.seldelio.forum.view.library.internal.EmptyViewMethodAccessor;

/**
 * A ListView with pull-to-refresh. The list holds the header loading row as its one header view of
 * its own (getHeaderViewsCount() is 1 until the app adds a header) and the footer loading row as
 * its footer.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView listView = new InternalListView(context, attrs);
        // The XML id belongs to this wrapper, not to the inner list.
        listView.setId(View.NO_ID);
        // Added as soon as the list is created, before any adapter is set, so the loading rows
        // come before any header or footer the app adds later.
        listView.addHeaderView(mHeaderLayout, null, false);
        listView.addFooterView(mFooterLayout, null, false);
        return listView;
    }

    /**
     * Shows or hides the arrow indicator of both loading rows.
     */
    public void setShowIndicator(boolean showIndicator) {
        mHeaderLayout.setShowIndicator(showIndicator);
        mFooterLayout.setShowIndicator(showIndicator);
    }

    @Override
    protected boolean isReadyForPullStart() {
        Adapter adapter = mRefreshableView.getAdapter();
        if (adapter == null || adapter.isEmpty()) {
            return true;
        }
        // Any first visible position past 0 (the header row) means the list is not at its top.
        if (mRefreshableView.getFirstVisiblePosition() > 0) {
            return false;
        }
        View first = mRefreshableView.getChildAt(0);
        // The top child must sit at or below the top padding, not partly scrolled out.
        return first != null && first.getTop() >= mRefreshableView.getPaddingTop();
    }

    @Override
    protected boolean isReadyForPullEnd() {
        Adapter adapter = mRefreshableView.getAdapter();
        if (adapter == null || adapter.isEmpty()) {
            return true;
        }
        // Positions include the header and footer rows. With 10 data rows and no app header,
        // getCount is 12: lastIndex 11 is the footer and 10 is the last data row.
        int lastIndex = mRefreshableView.getCount() - 1;
        int lastVisible = mRefreshableView.getLastVisiblePosition();
        // Continues only when the last data row or the footer is on screen.
        if (lastVisible < lastIndex - 1) {
            return false;
        }
        // The footer row may have zero height, so the last data row decides.
        View lastChild = mRefreshableView.getChildAt(Math.min(lastVisible, lastIndex - 1) - mRefreshableView.getFirstVisiblePosition());
        // The last data row must end within the bottom padding.
        return lastChild != null && lastChild.getBottom() <= mRefreshableView.getHeight() - mRefreshableView.getPaddingBottom();
    }

    @Override
    protected void onFooterRefreshing() {
        // Selecting the last position, the footer, scrolls it into view.
        mRefreshableView.setSelection(mRefreshableView.getCount() - 1);
    }

    private static class InternalListView extends ListView implements EmptyViewMethodAccessor {

        InternalListView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        public void setEmptyViewInternal(View emptyView) {
            super.setEmptyView(emptyView);
        }
    }
}
