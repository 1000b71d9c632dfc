/*
 * Lists posts matching a keyword search, newest published first, using the post list base fragment
 * for loading and display. updateKeyWords restarts from page 1 and reloads, while setKeyWords only
 * stores the words.
 */
package com.seldelio.forum.fragment.search;

import android.annotation.SuppressLint;

import com.seldelio.forum.fragment.base.PostsListBaseFragment;

import java.util.HashMap;

@SuppressLint("ValidFragment")
public class SearchPostListFragment extends PostsListBaseFragment {
    private String keyWords;

    public SearchPostListFragment() {
    }

    public SearchPostListFragment(String keyWords) {
        this.keyWords = keyWords;

    }

    public void updateKeyWords(String keyWords) {
        this.keyWords = keyWords;
        page = 1;
        if (refreshingListView != null) {
            refreshingListView.setRefreshing();
        }
        loadData();
    }

    public void setKeyWords(String keyWords) {
        this.keyWords = keyWords;
    }

    @Override
    public HashMap<String, String> getRequestBodyMap() {
        // Builds on the base class's parameters; a null keyWords leaves the keyword out rather
        // than sending it.
        HashMap<String, String> params = super.getRequestBodyMap();
        if (keyWords != null) {
            params.put("query[keywords]", keyWords);
        }
        params.put("query[sort_field]", "published_at");
        params.put("query[sort_type]", "desc");

        return params;
    }


}
