package com.seldelio.forum.fragment.discover;

import android.support.v7.widget.RecyclerView;

import com.seldelio.forum.R;
import com.seldelio.forum.adapter.CategoryRecyclerViewAdapter;
import com.seldelio.forum.fragment.base.BaseFragment;
import com.seldelio.forum.mode.FollowTopicsSeftListBean;

/**
 * The discover tab's left-hand category list. Its view is the RecyclerView itself, which
 * DiscoverDetailsFragment walks to mark the selected row.
 */
public class DiscoverCategoryListFragment extends BaseFragment {

    @Override
    public int getFragmentViewById() {
        return R.layout.fragment_category_list;
    }

    public void initData(CategoryRecyclerViewAdapter.OnListFragmentListener listener, FollowTopicsSeftListBean bean) {
        ((RecyclerView) getView()).setAdapter(new CategoryRecyclerViewAdapter(getContext(), listener, bean));
    }
}
