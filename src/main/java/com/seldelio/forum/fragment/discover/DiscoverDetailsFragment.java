/*
 * Pages through the discover content with a ViewPager: one page per top-level category read from
 * the stored topic tree, plus a navigation page and, when the user follows topics, a follow page.
 * initView collects the category fragments and finds the pager. setFollowTopics must come after
 * it, since it inserts the navigation page at 0 and the follow page at 1 ahead of the categories
 * and only then attaches the adapter. setPositionFragment moves the pager and recolours the
 * matching entry of the category RecyclerView, which must first be passed in through
 * setCategoryRecyclerView.
 */
package com.seldelio.forum.fragment.discover;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.seldelio.forum.R;
import com.seldelio.forum.adapter.ViewPagerAdapter;
import com.seldelio.forum.fragment.base.BaseFragment;
import com.seldelio.forum.mode.FollowTopicsSeftListBean;
import com.seldelio.forum.mode.TopicRecordsTreeBean;
import com.seldelio.forum.mode.common.BaseTopicTree;
import com.seldelio.forum.utils.TopicTreeUtils;

import java.util.ArrayList;

public class DiscoverDetailsFragment extends BaseFragment {

    private ViewPagerAdapter adapter;
    private ViewPager viewPager;
    /**
     * Page order once setFollowTopics has run is navigation, the optional follow page, then
     * categories. With a follow page, category k sits at position k + 2; without one it sits at k
     * + 1.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();
    private CategoryDetailsFragment categoryDetails;
    private FollowTopicsSeftListBean listBean;
    private NavigationsFragment navigationsFragment;
    private RecyclerView recyclerView;
    private DiscoverFollowFragment followFragment;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
    }

    public void setCategoryRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    public void setFollowTopics(FollowTopicsSeftListBean followTopic) {
        listBean = followTopic;
        navigationsFragment = new NavigationsFragment(followTopic, this);
        fragments.add(0, navigationsFragment);
        // The follow page is only added when the followed-topic entry list is non-null and
        // non-empty.
        if (followTopic.getBody().getTopics().getEntries() != null && followTopic.getBody().getTopics().getEntries().size() > 0) {
            followFragment = new DiscoverFollowFragment(followTopic);
            fragments.add(1, followFragment);
        }
        adapter = new ViewPagerAdapter(getChildFragmentManager(), fragments);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(0);
    }

    public void setPositionFragment(int position) {
        viewPager.setCurrentItem(position, false);
        // Walks the RecyclerView's attached child views and compares each child index with the
        // pager position, so the highlight relies on child i standing for page i. The selected
        // entry gets the highlight colours and every other one the normal colours.
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            if (i == position) {
                TextView textView = (TextView) recyclerView.getChildAt(i).findViewById(R.id.content);
                textView.setTextColor(Color.parseColor("#09BB07"));
                textView.setBackgroundColor(Color.parseColor("#aaaaaa"));
            } else {
                TextView textView = (TextView) recyclerView.getChildAt(i).findViewById(R.id.content);
                textView.setTextColor(Color.parseColor("#666666"));
                textView.setBackgroundColor(Color.parseColor("#efeff4"));
            }
        }
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    private void initView() {

        TopicRecordsTreeBean treeBean = TopicTreeUtils.getTree(getContext());
        // 创建分类列表
        try {
            // A missing tree gives zero category pages; an exception while walking the tree stops
            // adding pages and keeps those added before it.
            int size = treeBean == null ? 0 : treeBean.getBody().getCategory().getTopics().getEntries().size();
            for (int i = 0; i < size; i++) {
                BaseTopicTree.EntriesBean entriesBean = treeBean.getBody().getCategory().getTopics().getEntries().get(i);
                categoryDetails = new CategoryDetailsFragment(entriesBean);
                fragments.add(categoryDetails);
            }
        } catch (Exception e) {

        }
        // The pager is only looked up here, so setFollowTopics and setPositionFragment need this
        // to have run.
        viewPager = (ViewPager) getView().findViewById(R.id.viewPager);
        viewPager.setOnPageChangeListener(new OnPageChangeListener());
    }

    @Override
    public int getFragmentViewById() {
        return R.layout.fragment_discover_details;
    }

    private class OnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
        }

    }
}
