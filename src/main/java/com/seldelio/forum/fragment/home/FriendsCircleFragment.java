/*
 * Builds the tab titles for a pager of friend-circle lists. A fixed first tab comes first, then
 * one tab per entry of the category branch of the topic tree from TopicTreeUtils, each paired with
 * its uuid. Each tab's uuid is handed to getListFragment, which creates a
 * FriendsCircleListFragment filtered to it.
 */
package com.seldelio.forum.fragment.home;

import android.view.View;

import com.seldelio.forum.fragment.base.BaseHorizontalTitleFragment;
import com.seldelio.forum.fragment.base.PostsListBaseFragment;
import com.seldelio.forum.mode.TopicRecordsTreeBean;
import com.seldelio.forum.mode.common.BaseTopicTree;
import com.seldelio.forum.utils.TopicTreeUtils;

import java.util.ArrayList;

//朋友圈列表 需实现点击事件
public class FriendsCircleFragment extends BaseHorizontalTitleFragment implements View.OnClickListener {

    @Override
    protected ArrayList<FragmentTitle> getTitles() {
        ArrayList<FragmentTitle> titles = new ArrayList<>();
        FragmentTitle title = new FragmentTitle("全部", "");
        titles.add(title);
        TopicRecordsTreeBean bean = TopicTreeUtils.getTree(getContext());
        // With no cached tree or no category branch, only the fixed first tab is returned.
        if (bean == null || bean.getBody().getCategory() == null)
            return titles;
        // The index i runs from 1 up to size and reads entry i - 1. Three entries therefore fill
        // tabs two to four from indices 0 to 2.
        for (int i = 1; bean.getBody().getCategory().getTopics().getEntries().size() + 1 > i; i++) {
            BaseTopicTree.EntriesBean entriesBean = bean.getBody().getCategory().getTopics().getEntries().get(i - 1);
            FragmentTitle title1 = new FragmentTitle(bean.getBody().getCategory().getTopics().getEntries().get(i - 1).getName(), entriesBean.getUuid());
            titles.add(title1);
        }
        return titles;
    }


    @Override
    public PostsListBaseFragment getListFragment(String uuid) {

        return new FriendsCircleListFragment(uuid);
    }
}
