/*
 * Builds the trade tabs and passes sort-change notices to the visible trade list. Titles come from
 * the property branch of the cached topic tree: a fixed first tab, then one tab per child of the
 * entry whose url_name is trade. Each tab becomes a BuyListFragment for that child's uuid.
 * updateEventBus asks the page currently shown by viewPager to reload if the saved sort changed.
 */
package com.seldelio.forum.fragment.home;

import com.seldelio.forum.fragment.base.BaseHorizontalTitleFragment;
import com.seldelio.forum.fragment.base.PostsListBaseFragment;
import com.seldelio.forum.mode.TopicRecordsTreeBean;
import com.seldelio.forum.mode.common.BaseTopicTree;
import com.seldelio.forum.utils.TopicTreeUtils;

import java.util.ArrayList;

//主页买列表
public class HomeBuyFragment extends BaseHorizontalTitleFragment {
    @Override
    protected ArrayList<FragmentTitle> getTitles() {
        ArrayList<FragmentTitle> titles = new ArrayList<>();
        FragmentTitle title = new FragmentTitle("全部", "");
        titles.add(title);
        TopicRecordsTreeBean bean = TopicTreeUtils.getTree(getContext());
        // With no cached tree, only the fixed first tab is returned.
        if (bean == null) return titles;
        for (int i = 1; bean.getBody().getProperty().getTopics().getEntries().size() + 1 > i; i++) {
            BaseTopicTree.EntriesBean entriesBean = bean.getBody().getProperty().getTopics().getEntries().get(i - 1);
            // Entries not named trade add no tabs. Children of every trade entry are appended in
            // tree order.
            if (entriesBean.getUrl_name() != null && entriesBean.getUrl_name().equals("trade")) {
                for (int j = 1; entriesBean.getChildren().size() + 1 > j; j++) {
                    BaseTopicTree.EntriesBean childBean = entriesBean.getChildren().get(j - 1);
                    FragmentTitle title1 = new FragmentTitle(childBean.getName(), childBean.getUuid());
                    titles.add(title1);
                }
            }
        }
        return titles;
    }

    //通知当前页按排序刷新
    public void updateEventBus() {
        try {
            // The index of the page now shown selects the fragment from fragments.
            int index = viewPager.getCurrentItem();
            BuyListFragment fragment = (BuyListFragment) fragments.get(index);
            fragment.updateEventBus();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public PostsListBaseFragment getListFragment(String uuid) {
        return new BuyListFragment(uuid);
    }
}
