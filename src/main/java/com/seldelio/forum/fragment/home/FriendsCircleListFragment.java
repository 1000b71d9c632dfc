/*
 * Shows posts from followed accounts, optionally limited to one category topic uuid, always sorted
 * by published_at with the whole_property topics filter. The sort is fixed, so this list does not
 * follow the saved sort preference.
 */
package com.seldelio.forum.fragment.home;

import android.annotation.SuppressLint;

import com.seldelio.forum.fragment.base.PostsListBaseFragment;

import java.util.HashMap;

//朋友圈列表
@SuppressLint("ValidFragment")
public class FriendsCircleListFragment extends PostsListBaseFragment {
    private String uuid;


    public FriendsCircleListFragment() {
    }

    public FriendsCircleListFragment(String uuid) {
        this.uuid = uuid;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }


    @Override
    public HashMap<String, String> getRequestBodyMap() {
        // The map returned by super is not used. Entries go into the inherited bodyHashMap, which
        // is returned.
        super.getRequestBodyMap();
        if (uuid != null)
            bodyHashMap.put("query[category_topic_uuids]", uuid);

        bodyHashMap.put("query[sort_field]", "published_at");
        bodyHashMap.put("query[topics_filter]", "whole_property");
        bodyHashMap.put("query[follow_scope_account]", "true");
        return bodyHashMap;
    }


}
