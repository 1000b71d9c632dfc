package com.seldelio.forum.view.library.internal;

import android.view.View;

/**
 * Interface that allows PullToRefresh to abstract the method of setting the
 * empty View on an AdapterView.
 */
public interface EmptyViewMethodAccessor {

	/**
	 * Calls the <code>AdapterView.setEmptyView(View)</code> method
	 * on the {@link android.widget.AdapterView AdapterView} instance.
	 *
	 * @param emptyView - emptyView to call setEmptyView with.
	 */
	public void setEmptyView(View emptyView);

	/**
	 * Calls the internal <code>setEmptyView(View)</code> method
	 * on the implementing instance.
	 *
	 * @param emptyView - emptyView to call setEmptyView with.
	 */
	public void setEmptyViewInternal(View emptyView);

}
