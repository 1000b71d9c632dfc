/*
 * Builds the discussion tabs from the category branch of the cached topic tree: a fixed first tab,
 * then one tab per category entry with its uuid. Each tab becomes a DiscussListFragment for that
 * uuid. updateEventBus passes a sort change to the list on the page now shown, which reloads only
 * if the saved sort differs from the one it last requested.
 */
package com.seldelio.forum.fragment.home;

import android.view.View;

import com.seldelio.forum.fragment.base.BaseHorizontalTitleFragment;
import com.seldelio.forum.fragment.base.PostsListBaseFragment;
import com.seldelio.forum.mode.TopicRecordsTreeBean;
import com.seldelio.forum.mode.common.BaseTopicTree;
import com.seldelio.forum.utils.TopicTreeUtils;

import java.util.ArrayList;

//主页讨论列表 需实现点击事件
public class HomeDiscussFragment extends BaseHorizontalTitleFragment implements View.OnClickListener {

    @Override
    protected ArrayList<FragmentTitle> getTitles() {
        ArrayList<FragmentTitle> titles = new ArrayList<>();
        FragmentTitle title = new FragmentTitle("全部", "");
        titles.add(title);
        TopicRecordsTreeBean bean = TopicTreeUtils.getTree(getContext());
        if (bean == null || bean.getBody().getCategory() == null)//null点
            return titles;
        // As in the other title builders, i runs from 1 to size and reads entry i - 1.
        for (int i = 1; bean.getBody().getCategory().getTopics().getEntries().size() + 1 > i; i++) {
            BaseTopicTree.EntriesBean entriesBean = bean.getBody().getCategory().getTopics().getEntries().get(i - 1);
            FragmentTitle title1 = new FragmentTitle(bean.getBody().getCategory().getTopics().getEntries().get(i - 1).getName(), entriesBean.getUuid());
            titles.add(title1);
        }
        return titles;
    }

    //通知当前页按排序刷新
    public void updateEventBus() {
        // While viewPager is null no page exists yet, so the notice is dropped.
        if (viewPager != null) {
            int index = viewPager.getCurrentItem();
            DiscussListFragment fragment = (DiscussListFragment) fragments.get(index);
            fragment.updateEventBus();
        }
    }

    @Override
    public PostsListBaseFragment getListFragment(String uuid) {

        return new DiscussListFragment(uuid);
    }
}
