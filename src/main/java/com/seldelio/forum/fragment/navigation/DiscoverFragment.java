/*
 * Hosts a category list and a details pane declared in its layout, links them, and feeds both from
 * one followed-topics request. The details pane receives the list's RecyclerView first; once the
 * request returns, both get the same bean, and a click in the list is passed back here to select
 * that position in the details pane. A search bar opens the search screen with the typed text.
 */
package com.seldelio.forum.fragment.navigation;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.seldelio.forum.R;
import com.seldelio.forum.abstraction.CommonRequestDelegate;
import com.seldelio.forum.activity.posts.SearchActivity;
import com.seldelio.forum.adapter.CategoryRecyclerViewAdapter;
import com.seldelio.forum.fragment.base.BaseFragment;
import com.seldelio.forum.fragment.discover.DiscoverCategoryListFragment;
import com.seldelio.forum.fragment.discover.DiscoverDetailsFragment;
import com.seldelio.forum.fragment.discover.dummy.DummyItem;
import com.seldelio.forum.mode.FollowTopicsSeftListBean;
import com.seldelio.forum.network.CommonRequest;
import com.seldelio.forum.utils.LogByForum;

import java.util.HashMap;

public class DiscoverFragment extends BaseFragment{

    private DiscoverCategoryListFragment listFragment;
    private DiscoverDetailsFragment detailsFragment;


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The two panes come from this fragment manager by id, so the layout must declare both
        // with these exact types or the casts fail.
        FragmentManager fm = getFragmentManager();
        listFragment = (DiscoverCategoryListFragment) fm.findFragmentById(R.id.fragmentList);
        detailsFragment = (DiscoverDetailsFragment) fm.findFragmentById(R.id.fragmentDetails);

        RecyclerView categoryRecycler = (RecyclerView) listFragment.getView();
        // Done before the request so the details pane already holds the list's view when data
        // arrives.
        detailsFragment.setCategoryRecyclerView(categoryRecycler);

        getView().findViewById(R.id.searchText).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click target is searchText, but the keywords are read from the separate
                // search_text field.
                EditText editText = (EditText)getView().findViewById(R.id.search_text);
                Intent intent = new Intent(getContext(), SearchActivity.class);
                intent.putExtra("keyWords", editText.getText().toString());
                startActivity(intent);
            }
        });

        // Started only after both panes are found, since the callback uses both.
        initData();
    }

    public void setSelectPosition (int position){
        // Requires onActivityCreated to have run, as detailsFragment is set there.
        detailsFragment.setPositionFragment(position);
    }

    private void initData(){
        HashMap<String,String> urlMap = new HashMap<String, String>();
        // Only the first page of up to 50 followed topics is fetched; more are not requested.
        urlMap.put("query[page]",  "1");
        urlMap.put("query[per_page]",  "50");

        CommonRequest commonRequest = new CommonRequest(getContext());
        commonRequest.getCommonRequest(new CommonRequestDelegate() {
            @Override
            public void loadSuccess(Object json) {
                final FollowTopicsSeftListBean listBean =  (FollowTopicsSeftListBean) json;
                if (getActivity() != null) {
                    // Both panes are updated on the UI thread, and only while an activity is
                    // attached.
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            detailsFragment.setFollowTopics(listBean);
                            // The details pane gets the data before the list, so a click can
                            // select a position that already exists there.
                            listFragment.initData(new CategoryRecyclerViewAdapter.OnListFragmentListener() {
                                @Override
                                public void onClick(DummyItem item, int position) {
                                    LogByForum.i(item.content);
                                    setSelectPosition(position);
                                }
                            }, listBean);
                        }
                    });
                }
            }

            @Override
            public void loadFailure(String failMessage) {
            }
        },FollowTopicsSeftListBean.class,"follow/topics/self_list.json",urlMap);
    }


    @Override
    public int getFragmentViewById() {
        return R.layout.fragment_discover;
    }

}
