/*
 * Builds a topic page's tab bar. It fetches the topic record for the uuid in the host activity's
 * intent, then creates a leading recommend tab plus one tab per filter topic, each backed by a
 * ThemePostsListFragment. Tabs exist only after the request succeeds, because setTitles calls the
 * base initView on the UI thread once bean is set; a failed request leaves the bar unbuilt.
 * Selecting a filter tab appends its child filters as extra tabs after the fixed ones, replacing
 * any earlier ones.
 */
package com.seldelio.forum.fragment.discover;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.seldelio.forum.R;
import com.seldelio.forum.abstraction.CommonRequestDelegate;
import com.seldelio.forum.fragment.base.BaseHorizontalTitleFragment;
import com.seldelio.forum.fragment.base.PostsListBaseFragment;
import com.seldelio.forum.mode.TopicRecordShowBean;
import com.seldelio.forum.mode.common.BaseTopicTree;
import com.seldelio.forum.network.CommonRequest;
import com.seldelio.forum.utils.LogByForum;

import java.util.ArrayList;
import java.util.HashMap;

public class ThemePostsFragment extends BaseHorizontalTitleFragment implements View.OnClickListener {
    /**
     * Titles handed to the base class through getTitles; filled from the server response before
     * super.initView runs.
     */
    private ArrayList<FragmentTitle> titles = new ArrayList<>();
    private TopicRecordShowBean bean;
    private CommonRequest commonRequest;

    @Override
    protected void initView() {

        // Overrides the base initView so that tab creation waits for the record request; the base
        // version is called later from setTitles.
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("query[uuid]", getActivity().getIntent().getStringExtra("uuid"));
        commonRequest = new CommonRequest(getContext());
        commonRequest.getCommonRequest(new CommonRequestDelegate() {
            @Override
            public void loadSuccess(Object obj) {
                bean = (TopicRecordShowBean) obj;

                // Tab building is posted to the UI thread and skipped once the fragment no longer
                // has an activity.
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setTitles(bean);
                        }
                    });
                }

            }

            @Override
            public void loadFailure(String msg) {
            }
        }, TopicRecordShowBean.class, "topic/records/show.json", hashMap);

    }

    /**
     * position 不为 3 时刷新当前列表(列表未建好时不做事)，为 3 时复制链接
     */
    public void updateList(int position) {
        // Outside position 3, nothing happens until the ViewPager exists. The cast relies on every
        // page coming from getListFragment.
        if (position != 3 && viewPager != null) {
            int index = viewPager.getCurrentItem();
            ThemePostsListFragment fragment = (ThemePostsListFragment) fragments.get(index);
            fragment.updateEventBus();
        } else if (position == 3) {
            ClipboardManager cm = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            cm.setText(getActivity().getIntent().getStringExtra("url"));
            Toast.makeText(getContext(), "复制成功.", Toast.LENGTH_SHORT).show();
        }
    }

    protected void setTitles(TopicRecordShowBean bean) {

        for (int i = 0; i < bean.getBody().getFilter_topics().size(); i++) {

            //获取标签。
            FragmentTitle title = new FragmentTitle(bean.getBody().getFilter_topics().get(i).getName(), bean.getBody().getFilter_topics().get(i).getUuid(),bean.getBody().getFilter_topics().get(i).getCatelog());
            titles.add(title);
        }

        // Base setup runs only now, once titles holds the filter topics, and it reads them through
        // getTitles.
        super.initView();
    }

    @Override
    protected void selectBtn(TextView v) {
        super.selectBtn(v);
        // Tab 0 is the recommend tab, tabs 1 to n are the n filter topics, and higher positions
        // are child tabs added by addChild. Clicking a filter tab swaps the child tabs, while
        // clicking a child tab leaves them in place. For example, with 3 filters, tapping tab 2
        // shows the children of filter index 1 at positions 4 onward.
        int position = Integer.valueOf("" + v.getTag(R.id.ViewTag_Position));
        if (position == 0) {

            removeChild();

        } else {
            if (position <= bean.getBody().getFilter_topics().size()) {
                removeChild();
                addChild(position);
            }

            LogByForum.i("selectBtn: " + v.getTag(R.id.ViewTag_UUID));
        }
    }

    /**
     * 移除多余的view和Fragment
     */
    private void removeChild() {
        // Index is the first slot after the fixed tabs (recommend plus n filters). Removing at the
        // same index repeatedly works because each removal shifts later entries down. Fragments
        // are trimmed by the same count, so tabs and fragments must stay in step.
        int index = bean.getBody().getFilter_topics().size() + 1;
        int count = homeTabBarContainer.getChildCount();
        for (int i = index; i < count; i++)
            homeTabBarContainer.removeViewAt(index);
        for (int i = index; i < count; i++)
            fragments.remove(index);

        viewPagerAdapter.notifyDataSetChanged();
    }

    /**
     * 添加view和Fragment
     */
    private void addChild(int clickPosition) {
        int index = bean.getBody().getFilter_topics().size() + 1;
        // The offset is clickPosition - 1 because tab 0 is the recommend tab.
        BaseTopicTree.EntriesBean entriesBean = bean.getBody().getFilter_topics().get(clickPosition - 1);
        for (int i = 0; i < entriesBean.getChildren().size(); i++) {
            TextView view = getTextView();
            view.setText(entriesBean.getChildren().get(i).getName());
            view.setOnClickListener(this);
            // Child tabs continue the numbering after the fixed tabs, so selectBtn sees them as
            // positions above n and does not rebuild.
            view.setTag(R.id.ViewTag_Position, i + index);
            view.setTag(R.id.ViewTag_UUID, entriesBean.getChildren().get(i).getUuid());
            homeTabBarContainer.addView(view);
        }
        for (int i = 0; i < entriesBean.getChildren().size(); i++) {
            FragmentTitle title = new FragmentTitle(entriesBean.getChildren().get(i).getName(), entriesBean.getChildren().get(i).getUuid(),entriesBean.getChildren().get(i).getCatelog());
            PostsListBaseFragment fragment = getListFragment(title);
            fragments.add(fragment);
        }

        viewPagerAdapter.notifyDataSetChanged();
    }


    @Override
    protected boolean isByUuid() {
        return false;
    }

    @Override
    protected ArrayList<FragmentTitle> getTitles() {
        // The recommend tab has no uuid, so its list fragment adds no filter key to the query.
        FragmentTitle title = new FragmentTitle("推荐", null);
        titles.add(0, title);
        return titles;
    }

    @Override
    public PostsListBaseFragment getListFragment(FragmentTitle title) {
        // Every page shares the page topic uuid and bean; only the filter uuid and catelog differ
        // per tab.
        return new ThemePostsListFragment(getActivity().getIntent().getStringExtra("uuid"), title.getUuid(),title.getCatelog(), bean);
    }
}
