/*
 * Shows the topics the user follows as a grid and opens a topic's post list when a cell is tapped.
 * The followed-topic list is handed in through the constructor and copied into ListItemBean items
 * with name, uuid, thumbnail url, catelog and wap url, which FollowAdapter displays. The click
 * handler does not use position; it reads the uuid and url from the tapped cell's view tags and
 * passes them to ThemePostsListActivity.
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

import java.util.ArrayList;

@SuppressLint("ValidFragment")
public class DiscoverFollowFragment extends BaseFragment {

    private FollowTopicsSeftListBean listBean;
    private GridView gridView;

    public DiscoverFollowFragment() {
    }

    public DiscoverFollowFragment(FollowTopicsSeftListBean listBean) {
        this.listBean = listBean;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        gridView = (GridView) getView().findViewById(R.id.gridView);
        ArrayList<ListItemBean> list = new ArrayList<>();
        // With the empty constructor listBean is null and the grid gets an empty list; every entry
        // must have a non-null avatar.
        if (listBean != null) {
            for (int i = 0; i < listBean.getBody().getTopics().getEntries().size(); i++) {
                ListItemBean itemBean = new ListItemBean();
                FollowTopicsSeftListBean.Entrie entrie = listBean.getBody().getTopics().getEntries().get(i);
                itemBean.setName(entrie.getName());
                itemBean.setUuid(entrie.getUuid());
                itemBean.setImageUrl(entrie.getAvatar().getThumb());
                itemBean.setCatelog(entrie.getCatelog());
                itemBean.setWap_url(entrie.getWap_url());
                list.add(itemBean);
            }
        }
        gridView.setAdapter(new FollowAdapter(list, getContext()));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), ThemePostsListActivity.class);
                // A missing tag is sent as the string "null" because of the concatenation with an
                // empty string.
                intent.putExtra("uuid", "" + view.getTag(R.id.ViewTag_UUID));
                intent.putExtra("url", "" + view.getTag(R.id.ViewTag_Url));
                getActivity().startActivity(intent);

            }
        });
    }

    @Override
    public int getFragmentViewById() {
        return R.layout.fragment_discover_category_follow;
    }
}
