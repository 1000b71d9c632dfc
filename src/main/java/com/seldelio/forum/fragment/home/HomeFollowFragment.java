/*
 * Shows posts from followed topics, sorted by the saved preference, and reloads from page one when
 * it becomes visible with a changed sort. A header row above the list opens FriendsCircleActivity
 * and tells the main screen's home fragment to update its unread marker. setMessage_unread shows
 * or hides the header's unread icon and avatar together and can set the avatar image. It does
 * nothing until getHeaderView has inflated the header.
 */
package com.seldelio.forum.fragment.home;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.seldelio.forum.R;
import com.seldelio.forum.activity.MainActivity;
import com.seldelio.forum.activity.posts.FriendsCircleActivity;
import com.seldelio.forum.fragment.base.PostsListBaseFragment;
import com.seldelio.forum.sharepreferences.UserInfoPreUtil;

import java.util.HashMap;

//关注列表
public class HomeFollowFragment extends PostsListBaseFragment {

    @Override
    public HashMap<String, String> getRequestBodyMap() {
        HashMap<String, String> hashMap = super.getRequestBodyMap();
        // The follow scope flag is sent on every request. The sort field is added only when a sort
        // is saved.
        hashMap.put("query[follow_scope_topic]", "true");
        if (UserInfoPreUtil.getInstance(getContext()).getListQuerySort() != null) {
            hashMap.put("query[sort_field]", UserInfoPreUtil.getInstance(getContext()).getListQuerySort());
        }
        return hashMap;
    }

    //显示排序
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The saved sort is compared only when the page is visible and list is non-null.
        if (isVisibleToUser && list != null) {
            updateEventBus();
        }
    }


    //排序方式变化时重新加载
    public void updateEventBus() {
        String oldSort = bodyHashMap.get("query[sort_field]");
        String currentSort = UserInfoPreUtil.getInstance(getContext()).getListQuerySort();
        // Reload happens only while visible and only when the requested sort differs from the
        // saved one.
        if (getUserVisibleHint() && !TextUtils.equals(oldSort, currentSort)) {
            refreshingListView.setRefreshing();
            page = 1;
            loadData();
        }

    }


    /**
     * Avatar in the header, set in getHeaderView and shown or hidden together with message_unread.
     */
    private SimpleDraweeView header_iv;
    private ImageView message_unread;//有关注数图标

    @Override
    protected View getHeaderView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.friends_cycle_title, null);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), FriendsCircleActivity.class);
                getActivity().startActivity(intent);
                // After FriendsCircleActivity is started, the host is cast to MainActivity so its
                // homeFragment can refresh the unread marker.
                if (getActivity() != null) {
                    MainActivity main = (MainActivity) getActivity();
                    main.homeFragment.setUnreadMsg();
                }
            }
        });
        header_iv = (SimpleDraweeView) view.findViewById(R.id.header_iv);
        message_unread = (ImageView) view.findViewById(R.id.message_unread);
        return view;
    }

    public void setMessage_unread(boolean isShow, String headUrl) {
        // Both views are assigned together in getHeaderView, so checking message_unread covers
        // header_iv as well.
        if (message_unread != null) {
            message_unread.setVisibility(isShow ? View.VISIBLE : View.GONE);
            header_iv.setVisibility(isShow ? View.VISIBLE : View.GONE);
            // A null headUrl changes only visibility and keeps whatever image was last set.
            if (headUrl != null) {
                header_iv.setImageURI(headUrl);
            }
        }
    }
}
