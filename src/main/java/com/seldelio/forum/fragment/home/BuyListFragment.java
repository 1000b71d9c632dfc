/*
 * Shows a posts list filtered to one property topic uuid and to the trade collection, sorted in
 * descending order by the sort field saved in user preferences. Each time the page becomes
 * visible, it compares the sort used by the last request with the saved one. When they differ, it
 * reloads from page one.
 */
package com.seldelio.forum.fragment.home;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.seldelio.forum.fragment.base.PostsListBaseFragment;
import com.seldelio.forum.sharepreferences.UserInfoPreUtil;

import java.util.HashMap;

//交易列表
@SuppressLint("ValidFragment")
public class BuyListFragment extends PostsListBaseFragment {

    /**
     * Topic uuid sent as a property topic filter. It is null when the no-argument constructor is
     * used, and then no topic filter is added.
     */
    private String uuid;


    public BuyListFragment() {
    }

    public BuyListFragment(String uuid) {
        this.uuid = uuid;
    }

    //显示排序
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The sort check is skipped while list is still null.
        if (isVisibleToUser && list != null) {
            updateEventBus();
        }
    }


    //排序方式变化时重新加载
    public void updateEventBus() {
        String oldSort = bodyHashMap.get("query[sort_field]");
        String currentSort = UserInfoPreUtil.getInstance(getContext()).getListQuerySort();
        // TextUtils.equals treats two nulls as equal, so with no saved sort and no stored field
        // nothing reloads; only a real difference triggers a refresh.
        if (getUserVisibleHint() && !TextUtils.equals(oldSort, currentSort)) {
            refreshingListView.setRefreshing();
            // The page goes back to 1 before loadData, so the reloaded list starts from the first
            // page instead of appending to the old order.
            page = 1;
            loadData();
        }

    }


    @Override
    public HashMap<String, String> getRequestBodyMap() {
        HashMap<String, String> hashMap = super.getRequestBodyMap();
        if (uuid != null) {
            hashMap.put("query[property_topic_uuids]", uuid);
        }

        // When no sort is saved, the sort field is left as the base map has it.
        if (UserInfoPreUtil.getInstance(getContext()).getListQuerySort() != null) {
            hashMap.put("query[sort_field]", UserInfoPreUtil.getInstance(getContext()).getListQuerySort());
        }
        // Sort direction and collection are fixed for every request, whatever the tab.
        hashMap.put("query[sort_type]", "desc");
        hashMap.put("query[topic_collection_permalink]", "trade");
        return hashMap;
    }


}
