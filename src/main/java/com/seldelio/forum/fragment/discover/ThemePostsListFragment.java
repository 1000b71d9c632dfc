/*
 * Shows one tab's post list on a topic page. The request body combines three things: the page
 * topic uuid, an optional filter uuid sent as a property or category filter depending on catelog,
 * and the sort field held by ThemePostsListActivity. The list header shows the topic's avatar and
 * name, plus a button that sends follow or unfollow requests. Sort changes are applied lazily: the
 * visible tab reloads when told to, and other tabs reload when they become visible.
 */
package com.seldelio.forum.fragment.discover;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.seldelio.forum.R;
import com.seldelio.forum.abstraction.CommonRequestDelegate;
import com.seldelio.forum.activity.posts.ThemePostsListActivity;
import com.seldelio.forum.fragment.base.PostsListBaseFragment;
import com.seldelio.forum.mode.DeleteMyLabel;
import com.seldelio.forum.mode.TopicRecordShowBean;
import com.seldelio.forum.network.CommonRequest;

import java.util.HashMap;

@SuppressLint("ValidFragment")
public class ThemePostsListFragment extends PostsListBaseFragment {
    /**
     * uuid is the page topic and propertyUuid is this tab's filter topic, null on the recommend
     * tab. catelog decides which filter key propertyUuid is sent under.
     */
    private String uuid, propertyUuid,catelog;
    private TopicRecordShowBean bean;

    public ThemePostsListFragment() {

    }

    public ThemePostsListFragment(String uuid, String propertyUuid,String catelog, TopicRecordShowBean bean) {
        this.uuid = uuid;
        this.propertyUuid = propertyUuid;
        this.bean = bean;
        this.catelog=catelog;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Becoming visible catches sort changes made while another tab was shown; this is skipped
        // while list is still null.
        if (isVisibleToUser && list != null) {
            updateEventBus();
        }
    }

    /**
     * 排序方式变化时刷新列表
     */
    public void updateEventBus() {
        // Reloads from page 1 only if this tab is visible and the sort stored under
        // query[sort_field] in bodyHashMap differs from the activity's current sort. An unchanged
        // sort sends no request.
        String oldSort = bodyHashMap.get("query[sort_field]");
        String currentSort = ((ThemePostsListActivity) getActivity()).sort;
        if (getUserVisibleHint() && !oldSort.equals(currentSort)) {
            if (refreshingListView != null)
                refreshingListView.setRefreshing();
            page = 1;
            loadData();
        }
    }

    @Override
    public HashMap<String, String> getRequestBodyMap() {
        HashMap<String, String> hashMap = super.getRequestBodyMap();
        if (uuid != null)
            hashMap.put("query[topic_uuid]", uuid);

        // Only the property or category catelog values add a filter key. Any other value, or a
        // null propertyUuid, sends the topic uuid alone.
        if ("property".equals(catelog)&&propertyUuid!=null)
            hashMap.put("query[property_topic_uuids]", propertyUuid);
        else if ("category".equals(catelog)&&propertyUuid!=null)
            hashMap.put("query[category_topic_uuids]", propertyUuid);

        hashMap.put("query[sort_field]", ((ThemePostsListActivity) getActivity()).sort);
        hashMap.put("query[sort_type]", "desc");
        return hashMap;
    }

    @Override
    protected View getHeaderView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_head_theme_posts, null);
        final SimpleDraweeView draweeView = (SimpleDraweeView) view.findViewById(R.id.header_iv);
        final TextView name = (TextView) view.findViewById(R.id.name);
        final TextView followBtn = (TextView) view.findViewById(R.id.followBtn);
        if (bean != null) {
            // The avatar is set only when a thumb URL exists. With no bean, the name is blank and
            // the button shows the follow label.
            if (bean.getBody().getAvatar() != null && bean.getBody().getAvatar().getThumb() != null)
                draweeView.setImageURI(bean.getBody().getAvatar().getThumb());
        }
        name.setText(bean == null ? "" : bean.getBody().getName());

        if (bean != null && bean.getBody().isFollowed()) {
            followBtn.setText("取关");
        } else
            followBtn.setText("关注");

        followBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Follow state is read from the button text itself: the follow label sends a
                // follow request, and any other text sends an unfollow.
                if (((TextView) v).getText().toString().equals("关注"))
                    follow( (TextView) v);
                else
                    unFollow( (TextView) v);
            }
        });
        return view;
    }

    private void unFollow(final TextView view) {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("form[topic_uuid]", uuid);
        // The unfollow is sent as a POST carrying _method=delete.
        hashMap.put("_method", "delete");
        CommonRequest request = new CommonRequest(getContext());
        request.postCommonRequest(new CommonRequestDelegate() {
            @Override
            public void loadSuccess(Object obj) {
                // The label flips only on success and only while attached. Failures leave it
                // unchanged, so the next tap repeats the same request.
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            view.setText("关注");
                        }
                    });
                }
            }

            @Override
            public void loadFailure(String msg) {

            }
        }, DeleteMyLabel.class, "follow/topics/destroy.json", hashMap);
    }

    private void follow(final TextView view) {
        HashMap<String, String> hashMap = new HashMap<>();
        // Follows the page topic uuid, not this tab's filter topic.
        hashMap.put("form[topic_uuid]", uuid);
        CommonRequest request = new CommonRequest(getContext());
        request.postCommonRequest(new CommonRequestDelegate() {
            @Override
            public void loadSuccess(Object obj) {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            view.setText("取关");
                        }
                    });
                }
            }

            @Override
            public void loadFailure(String msg) {

            }
        }, DeleteMyLabel.class, "follow/topics/create.json", hashMap);
    }

}
