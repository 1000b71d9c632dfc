/*
 * Shows the posts of one account. It takes the account uuid from the host activity's intent extra
 * named uuid, and the sort field from the saved preference when one exists.
 */
package com.seldelio.forum.fragment.home;

import com.seldelio.forum.fragment.base.PostsListBaseFragment;
import com.seldelio.forum.sharepreferences.UserInfoPreUtil;

import java.util.HashMap;

//主题列表
public class ThemeListFragment extends PostsListBaseFragment {
    @Override
    public HashMap<String, String> getRequestBodyMap() {
        HashMap<String, String> hashMap = super.getRequestBodyMap();
        // The extra is read on every request. getStringExtra returns null when the extra is
        // absent, and that null is then stored under the key.
        hashMap.put("query[account_uuid]", getActivity().getIntent().getStringExtra("uuid"));
        if (UserInfoPreUtil.getInstance(getContext()).getListQuerySort() != null) {
            hashMap.put("query[sort_field]", UserInfoPreUtil.getInstance(getContext()).getListQuerySort());
        }
        return hashMap;
    }


}
