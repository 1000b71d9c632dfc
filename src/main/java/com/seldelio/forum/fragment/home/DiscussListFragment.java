/*
 * Shows a posts list filtered to one category topic uuid and sorted by the sort field saved in
 * preferences. When it becomes visible with a changed sort, it reloads from page one. Unlike the
 * trade list, it writes straight into the inherited bodyHashMap and sends no sort direction of its
 * own.
 */
package com.seldelio.forum.fragment.home;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.seldelio.forum.fragment.base.PostsListBaseFragment;
import com.seldelio.forum.sharepreferences.UserInfoPreUtil;

import java.util.HashMap;

//讨论列表
@SuppressLint("ValidFragment")
public class DiscussListFragment extends PostsListBaseFragment {
    private String uuid;


    public DiscussListFragment() {
    }

    public DiscussListFragment(String uuid) {
        this.uuid = uuid;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The saved sort is compared only when the page is visible and list is non-null.
        if (isVisibleToUser && list != null) {
            updateEventBus();
        }
        //true看得见false看不见
    }

    public void updateEventBus() {
        String oldSort = bodyHashMap.get("query[sort_field]");
        String currentSort = UserInfoPreUtil.getInstance(getContext()).getListQuerySort();
        // Reload happens only while visible and only when the last requested sort differs from the
        // saved one, with null on either side handled by TextUtils.equals.
        if (getUserVisibleHint() && !TextUtils.equals(oldSort, currentSort)) {
            refreshingListView.setRefreshing();
            page = 1;
            loadData();
        }

    }


    @Override
    public HashMap<String, String> getRequestBodyMap() {
        // The map returned by super is not used. Entries are added to the inherited bodyHashMap,
        // which is what this method returns.
        super.getRequestBodyMap();
        if (uuid != null)
            bodyHashMap.put("query[category_topic_uuids]", uuid);

        if (UserInfoPreUtil.getInstance(getContext()).getListQuerySort() != null) {
            bodyHashMap.put("query[sort_field]", UserInfoPreUtil.getInstance(getContext()).getListQuerySort());
        }
        return bodyHashMap;
    }


}
