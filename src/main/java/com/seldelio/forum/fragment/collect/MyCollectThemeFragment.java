/*
 * Lists the posts the user has favorited, reusing the inherited posts-list behaviour with a GET
 * request to the favorited-records endpoint.
 */
package com.seldelio.forum.fragment.collect;

import com.seldelio.forum.fragment.base.PostsListBaseFragment;
import com.seldelio.forum.network.RequestUrl;
import com.seldelio.forum.sharepreferences.UserInfoPreUtil;

import java.util.HashMap;

public class MyCollectThemeFragment extends PostsListBaseFragment {

    @Override
    public int getHttpRequestType() {
        return HttpByGet;
    }

    @Override
    public String getRequestUrl() {
        return RequestUrl.baseUrl + "post/records/favorited_list.json";
    }

    @Override
    public HashMap<String, String> getRequestBodyMap() {
        // Keeps the parameters the base class supplies and adds the account uuid stored in the
        // user preferences.
        HashMap<String, String> map = super.getRequestBodyMap();
        map.put("query[account_uuid]", UserInfoPreUtil.getInstance(getContext()).getUserUuid());
        return map;
    }
}
