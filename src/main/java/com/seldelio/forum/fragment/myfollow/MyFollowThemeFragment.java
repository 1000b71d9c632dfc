/*
 * Supplies the shared posts list with the followed-posts self list endpoint and a GET request,
 * leaving loading, paging and display to the base.
 */
package com.seldelio.forum.fragment.myfollow;

import com.seldelio.forum.fragment.base.PostsListBaseFragment;
import com.seldelio.forum.network.RequestUrl;

public class MyFollowThemeFragment extends PostsListBaseFragment {


    @Override
    public String getRequestUrl() { return RequestUrl.baseUrl + "follow/posts/self_list.json";}

    @Override
    public int getHttpRequestType() {
        return HttpByGet;
    }

}
