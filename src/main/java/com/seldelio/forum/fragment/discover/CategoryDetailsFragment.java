/*
 * Shows one top-level category of the topic tree: a row of text buttons for its children and,
 * below them, image blocks for the selected child and its descendants. The category arrives
 * through the constructor, so a fragment built with the empty constructor has a null entriesBean
 * and lays out nothing. initView builds the button row and shows index 0. Each button click moves
 * the highlight and calls switchZiCategory, which rebuilds the image area. Tapping an image opens
 * ThemePostsListActivity with the uuid and url stored in that view's tags.
 */
package com.seldelio.forum.fragment.discover;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldelio.forum.R;
import com.seldelio.forum.activity.posts.ThemePostsListActivity;
import com.seldelio.forum.adapter.CategoryRowAdapter;
import com.seldelio.forum.fragment.base.BaseFragment;
import com.seldelio.forum.mode.ListItemBean;
import com.seldelio.forum.mode.common.BaseTopicTree;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class CategoryDetailsFragment extends BaseFragment {

    /**
     * The top-level category shown by this page; its children are the second level and their
     * children the third.
     */
    private BaseTopicTree.EntriesBean entriesBean;
    private LinearLayout categoryChildLL;
    private LinearLayout categoryLL;
    /**
     * The button highlighted last, so the next click can reset it; null until the first click.
     */
    private TextView oldTextView;

    public CategoryDetailsFragment() {
    }
    public CategoryDetailsFragment(BaseTopicTree.EntriesBean entriesBean) {
        this.entriesBean = entriesBean;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        findView();
        initView();
    }

    private void findView() {
        categoryLL = (LinearLayout) getView().findViewById(R.id.categoryLL);
        categoryChildLL = (LinearLayout) getView().findViewById(R.id.categoryChildLL);
    }

    private void initView() {
        if (entriesBean != null) {
            CategoryRowAdapter.setAdapterByTextView(getContext(), categoryLL, convertData(entriesBean.getChildren()), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Before the first click, the highlighted button is taken to be the first
                    // child of the first row inside categoryLL, so that one is reset instead.
                    if (oldTextView != null) {
                        oldTextView.setBackgroundResource(R.drawable.btn_white_bg);
                    } else {
                        ((LinearLayout) categoryLL.getChildAt(0)).getChildAt(0).setBackgroundResource(R.drawable.btn_white_bg);
                    }
                    v.setBackgroundResource(R.drawable.btn_blue_bg);
                    oldTextView = (TextView) v;
                    // The index tag is read through its string form and parsed back to an int.
                    int index = Integer.valueOf("" + v.getTag(R.id.ViewTag_Index));
                    switchZiCategory(index);
                }
            }, true);
            // Shows the first child's images at start, which requires the category to have at
            // least one child.
            switchZiCategory(0);
        }
    }

    // 切换第一个，子分类的显示
    private void switchZiCategory(final int index) {
        // Clears the image area before the blocks for the new index are built into it.
        categoryChildLL.removeAllViews();
            CategoryRowAdapter.setAdapterByImageView(getContext(), categoryChildLL, convertCategoryData(index), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toThemePosts("" + v.getTag(R.id.ViewTag_UUID), "" + v.getTag(R.id.ViewTag_Url));
                }
            });
        // The selected child's own children must be non-null, as their size is read below without
        // a check. For example, if child 1 has children A and B, and only B has children B1 and
        // B2, selecting 1 builds blocks for [top, child 1], [A, B] and [B1, B2].
        List<BaseTopicTree.EntriesBean> beanList = entriesBean.getChildren().get(index).getChildren();
            CategoryRowAdapter.setAdapterByImageView(getContext(), categoryChildLL, convertData(beanList), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toThemePosts("" + v.getTag(R.id.ViewTag_UUID), "" + v.getTag(R.id.ViewTag_Url));
                }
            });
        for (int i = 0; i < beanList.size(); i++) {
                // 第三层分类
                List<BaseTopicTree.EntriesBean> beanChildList = beanList.get(i).getChildren();
                // Third-level entries with no children add no block.
                if (beanChildList != null && beanChildList.size() > 0) {
                    CategoryRowAdapter.setAdapterByImageView(getContext(), categoryChildLL, convertData(beanChildList), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            toThemePosts("" + v.getTag(R.id.ViewTag_UUID), "" + v.getTag(R.id.ViewTag_Url));
                        }
                    });
                }
            }
    }

    /**
     * Both extras are strings; a missing tag arrives as "null" because each caller concatenates it
     * with an empty string.
     */
    private void toThemePosts(String uuid, String url) {
        Intent intent = new Intent(getActivity(), ThemePostsListActivity.class);
        intent.putExtra("uuid", uuid);
        intent.putExtra("url", url);
        getActivity().startActivity(intent);
    }

    // 第二层赋值
    private ListItemBean convertCategoryData(int i) {
            // Builds a two-item group: the top-level category itself, followed by its child at
            // index i. Each item copies the name, uuid, catelog, thumbnail url and wap url, so the
            // child's avatar must be non-null.
            ListItemBean itemBean = new ListItemBean();
            ArrayList<ListItemBean> beans = new ArrayList<>();
            ListItemBean bean = new ListItemBean();
            bean.setName(entriesBean.getName());
            bean.setUuid(entriesBean.getUuid());
            bean.setCatelog(entriesBean.getCatelog());
            bean.setImageUrl(entriesBean.getAvatar().getThumb());
            bean.setWap_url(entriesBean.getWap_url());
            beans.add(bean);
            itemBean.setChildren(beans);
        ListItemBean childBean = new ListItemBean();
        childBean.setName(entriesBean.getChildren().get(i) .getName());
        childBean.setUuid(entriesBean.getChildren().get(i) .getUuid());
        childBean.setCatelog(entriesBean.getChildren().get(i) .getCatelog());
        childBean.setImageUrl(entriesBean.getChildren().get(i) .getAvatar().getThumb());
        childBean.setWap_url(entriesBean.getChildren().get(i) .getWap_url());
        beans.add(childBean);
        itemBean.setChildren(beans);
        return itemBean;
    }

    /**
     * Maps each entry to an item with the same five fields and wraps them as the children of one
     * parent item. An empty list gives a parent with no children, and every entry needs a non-null
     * avatar.
     */
    private ListItemBean convertData(List<BaseTopicTree.EntriesBean> beanList) {
        ListItemBean itemBean = new ListItemBean();
        ArrayList<ListItemBean> children = new ArrayList<>();
        for (int i = 0; i < beanList.size(); i++) {
            ListItemBean categoryBean = new ListItemBean();
            categoryBean.setName(beanList.get(i).getName());
            categoryBean.setUuid(beanList.get(i).getUuid());
            categoryBean.setCatelog(beanList.get(i).getCatelog());
            categoryBean.setImageUrl(beanList.get(i).getAvatar().getThumb());
            categoryBean.setWap_url(beanList.get(i).getWap_url());
            children.add(categoryBean);
        }

        itemBean.setChildren(children);
        return itemBean;
    }

    @Override
    public int getFragmentViewById() {
        return R.layout.fragment_discover_category_details;
    }
}
