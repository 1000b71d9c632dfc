/*
 * Builds the discover page's navigation screen from two sources. The first is a followed-topics
 * list passed in through the constructor, shown as a grid of at most six cells. The second is a
 * topic navigation tree read through TopicTreeUtils and flattened for the GroupList. findView must
 * run before initView, because initView uses every view field. Tapping a topic cell or a
 * navigation row opens ThemePostsListActivity with the topic's uuid and wap url as extras, while
 * the grid's overflow cell asks the owning DiscoverDetailsFragment to switch to its page 1.
 */
package com.seldelio.forum.fragment.discover;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.seldelio.forum.R;
import com.seldelio.forum.activity.posts.ThemePostsListActivity;
import com.seldelio.forum.adapter.FollowAdapter;
import com.seldelio.forum.fragment.base.BaseFragment;
import com.seldelio.forum.mode.FollowTopicsSeftListBean;
import com.seldelio.forum.mode.ListItemBean;
import com.seldelio.forum.mode.TopicNavigationsTreeBean;
import com.seldelio.forum.mode.common.BaseTopicTree;
import com.seldelio.forum.utils.TopicTreeUtils;
import com.seldelio.forum.view.GroupList;

import java.util.ArrayList;
import java.util.List;

/**
 * The lint check is suppressed because the fragment gets its data through a non-default
 * constructor. If the system recreates it with the no-argument one, listBean and detailsFragment
 * stay null, so the follow block is hidden and the grid is empty.
 */
@SuppressLint("ValidFragment")
public class NavigationsFragment extends BaseFragment {
    /**
     * Grid items in display order. The click listener indexes this list by adapter position, so it
     * must match what FollowAdapter shows.
     */
    private ArrayList<ListItemBean> followBeans = new ArrayList<>();
    private GridView gridView;
    private View followLinearLayout;
    private DiscoverDetailsFragment detailsFragment;
    private FollowTopicsSeftListBean listBean;
    private GroupList navigationListView;

    public NavigationsFragment() {
        super();
    }

    public NavigationsFragment(FollowTopicsSeftListBean listBean, DiscoverDetailsFragment detailsFragment) {
        super();
        this.detailsFragment = detailsFragment;
        this.listBean = listBean;
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        findView();
        initView();
    }

    private void findView() {
        gridView = (GridView) getView().findViewById(R.id.gridView);
        followLinearLayout = getView().findViewById(R.id.followLinearLayout);
        navigationListView = (GroupList) getView().findViewById(R.id.navigationListView);
    }

    private void initView() {
        if (listBean != null) {
            // Caps the grid: more than six entries keeps only the first five, leaving room for an
            // overflow cell, while exactly six shows all six. For example, 9 entries give 5 topic
            // cells plus the overflow cell, and 6 entries give 6 topic cells with no overflow.
            int size = listBean.getBody().getTopics().getEntries().size();
            if (size > 6)
                size = 5;
            for (int i = 0; i < size; i++) {
                ListItemBean bean = new ListItemBean();
                FollowTopicsSeftListBean.Entrie entrie = listBean.getBody().getTopics().getEntries().get(i);
                bean.setName(entrie.getName());
                bean.setUuid(entrie.getUuid());
                bean.setImageUrl(entrie.getAvatar().getThumb());
                bean.setCatelog(entrie.getCatelog());
                bean.setWap_url(entrie.getWap_url());
                followBeans.add(bean);
            }
            // The overflow cell gets only a name and no uuid, which is how the click handler tells
            // it apart from a topic cell.
            if (followBeans.size() == 5 && listBean.getBody().getTopics().getEntries().size() > 6) {
                ListItemBean bean = new ListItemBean();
                bean.setName("查看更多");
                followBeans.add(bean);
            }
        }

        // Hides the follow block when there is nothing to show; the adapter below is still set,
        // with an empty list.
        if (listBean == null || listBean.getBody().getTopics().getEntries().size() == 0) {
            followLinearLayout.setVisibility(View.GONE);
        }
        gridView.setAdapter(new FollowAdapter(followBeans, getContext()));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 5 with no uuid is the overflow cell. In the six-entry case, position 5
                // holds a real topic with a uuid and opens that topic instead.
                if (position == 5 && followBeans.get(position).getUuid() == null)
                    detailsFragment.setPositionFragment(1);
                else {
                    Intent intent = new Intent(getActivity(), ThemePostsListActivity.class);
                    intent.putExtra("uuid", followBeans.get(position).getUuid());
                    intent.putExtra("url", followBeans.get(position).getWap_url());
                    getActivity().startActivity(intent);
                }
            }
        });
        // Navigation rows carry their uuid and url as view tags, which are turned into strings
        // before being put in the intent.
        navigationListView.setData(convertData(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ThemePostsListActivity.class);
                intent.putExtra("uuid", "" + v.getTag(R.id.ViewTag_UUID));
                intent.putExtra("url", "" + v.getTag(R.id.ViewTag_Url));
                getActivity().startActivity(intent);
            }
        });
    }

    /**
     * Flattens the three-level navigation tree. Top-level entries are not items themselves; each
     * lends its short name as groupsName to every second-level child, and each child becomes one
     * item. Third-level children become that item's children list, without image or group name.
     * For example, group A with children x and y plus group B with child z give three items x, y,
     * z grouped A, A, B.
     */
    private ArrayList<ListItemBean> convertData() {
        ArrayList<ListItemBean> datas = new ArrayList();
        TopicNavigationsTreeBean navigationsTreeBean = TopicTreeUtils.getNavigationsTree(getContext());

        List<BaseTopicTree.EntriesBean> list;
        // Any exception while walking to the entries list, such as a missing tree or body, yields
        // an empty list instead of propagating.
        try {
            list = navigationsTreeBean.getBody().getTopic_navigations().getEntries();
        } catch (Exception e) {
            return datas;
        }
        if (list == null)
            return datas;

        for (int i = 0; i < list.size(); i++) {
            String groupsName = list.get(i).getShort_name();
            List<BaseTopicTree.EntriesBean> childBean = list.get(i).getChildren();
            for (int j = 0; j < childBean.size(); j++) {
                ListItemBean itemBean = new ListItemBean();
                itemBean.setGroupsName(groupsName);
                itemBean.setUuid(childBean.get(j).getTopic().getUuid());
                itemBean.setName(childBean.get(j).getShort_name());
                itemBean.setImageUrl(childBean.get(j).getAvatar().getThumb());
                itemBean.setWap_url(childBean.get(j).getTopic().getWap_url());
                List<BaseTopicTree.EntriesBean> childChildBean = childBean.get(j).getChildren();
                ArrayList<ListItemBean> childDatas = new ArrayList<>();
                // A null grandchildren list counts as empty, so the item still gets an empty
                // children list.
                for (int q = 0; childChildBean != null && q < childChildBean.size(); q++) {
                    ListItemBean childItemBean = new ListItemBean();
                    childItemBean.setUuid(childChildBean.get(q).getTopic().getUuid());
                    childItemBean.setName(childChildBean.get(q).getShort_name());
                    childItemBean.setWap_url(childChildBean.get(q).getTopic().getWap_url());
                    childDatas.add(childItemBean);
                }
                itemBean.setChildren(childDatas);
                datas.add(itemBean);
            }
        }
        return datas;
    }

    @Override
    public int getFragmentViewById() {
        return R.layout.fragment_discover_category_navigations;
    }
}
