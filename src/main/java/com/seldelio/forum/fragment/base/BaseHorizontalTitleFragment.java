/*
 * Builds a horizontal title bar over a ViewPager of child fragments. Each entry from getTitles
 * becomes one tab TextView and one page fragment, added at the same index. Tapping a tab moves the
 * pager to that index, and each page selection restyles all tabs and scrolls the bar. initView
 * reads views with getView(), so it runs from onActivityCreated, after onCreateView has produced
 * the view. The tab container's child order, the position tags and the fragments list must stay in
 * step.
 */
package com.seldelio.forum.fragment.base;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldelio.forum.R;
import com.seldelio.forum.adapter.ViewPagerAdapter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 横向Fragment切换的导航栏
 */

public abstract class BaseHorizontalTitleFragment extends BaseFragment implements View.OnClickListener {
    protected ViewPagerAdapter viewPagerAdapter;
    protected ViewPager viewPager;
    protected LinearLayout homeTabBarContainer;
    protected HorizontalScrollView titleScrollView;
    /**
     * Page fragments in title order, so index i is both page i and tab i; initView only appends to
     * this list.
     */
    protected ArrayList<Fragment> fragments = new ArrayList<>();
    /**
     * Horizontal scroll offset for the title bar, rebuilt from zero on every page selection.
     */
    int scrollNum = 0;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initView runs only while viewPager is null, so calling onActivityCreated again on the
        // same instance does not add the tabs and fragments a second time: its view is then the
        // kept one (getFragmentView), which already has them.
        if (viewPager == null) {
            initView();
        }
    }

    @Override
    public View getFragmentView() {
        // Once set up, a view rebuilt while the instance is kept (a page coming back into a pager,
        // the back stack) is the kept view, which the fragment manager has taken out of its parent.
        return viewPager == null ? null : viewPager.getRootView();
    }

    protected void initView() {
        // The layout from getFragmentViewById must contain all three of these ids.
        titleScrollView = (HorizontalScrollView) getView().findViewById(R.id.titleScrollView);
        viewPager = (ViewPager) getView().findViewById(R.id.viewPager);
        homeTabBarContainer = (LinearLayout) getView().findViewById(R.id.homeTabBarContainer);

        ArrayList<FragmentTitle> titles = getTitles();

        for (int i = 0; titles.size() > i; i++) {

            TextView view = getTextView();
            view.setText(titles.get(i).getTitle());
            view.setOnClickListener(this);
            // The position tag is the page index that selectBtn reads back when the tab is tapped.
            view.setTag(R.id.ViewTag_Position, i);

            view.setTag(R.id.ViewTag_UUID, titles.get(i).getUuid());

            // The page-change listener is attached only after setCurrentItem(0), so the first
            // selection fires no restyle; the first tab gets the selected style here by hand.
            if (i == 0) {
                view.setTextSize(18);
                view.setTextColor(Color.parseColor("#09BB07"));

            }

            homeTabBarContainer.addView(view);

            Fragment fragment;
            // isByUuid picks the overload, and both return null unless overridden. With the
            // default true, subclasses supply pages from the uuid alone; otherwise they get the
            // whole FragmentTitle, including catelog and body.
            if (isByUuid()) {
                fragment = getListFragment(titles.get(i).getUuid());
            } else {
                fragment = getListFragment(titles.get(i));
            }

            fragments.add(fragment);
        }
        // The pages are nested inside this fragment, so the child fragment manager owns them.
        viewPagerAdapter = new ViewPagerAdapter(getChildFragmentManager(), fragments);
        viewPager.setAdapter(viewPagerAdapter);
        // One page is kept alive on each side of the current one.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setCurrentItem(0);

        viewPager.setOnPageChangeListener(new OnPageChangeListener());
    }

    public PostsListBaseFragment getListFragment(String uuid) {
        return null;
    }

    public Fragment getListFragment(FragmentTitle title) {
        return null;
    }

    protected abstract ArrayList<FragmentTitle> getTitles();

    protected boolean isByUuid() {
        return true;
    }

    /**
     * Inner, non-static class, so each instance needs an enclosing fragment, as when a subclass
     * creates it inside getTitles. catelog and body reach a page only through
     * getListFragment(FragmentTitle).
     */
    public class FragmentTitle {
        private String title;
        private String uuid;
        private String catelog;
        private HashMap<String, String> body;

        public FragmentTitle(String title, String uuid) {
            this.title = title;
            this.uuid = uuid;
        }

        public FragmentTitle(String title, String uuid, String catelog) {
            this.title = title;
            this.uuid = uuid;
            this.catelog = catelog;
        }

        public String getCatelog() {
            return catelog;
        }

        public void setCatelog(String catelog) {
            this.catelog = catelog;
        }

        public HashMap<String, String> getBody() {
            return body;
        }

        public void setBody(HashMap<String, String> body) {
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getUuid() {
            return uuid;
        }

        public void setUuid(String uuid) {
            this.uuid = uuid;
        }
    }

    @Override
    public void onClick(View v) {
        // Only views with the id textView, the id the tab item layout must give its root, trigger
        // a page change.
        switch (v.getId()) {
        case R.id.textView:
            selectBtn((TextView) v);
            break;
        default:
            break;
        }
    }

    protected TextView getTextView() {
        TextView view = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.home_top_bar_item, null);
        return view;
    }

    protected void selectBtn(TextView v) {
        // Moves the pager with animation; the page-change listener then restyles the tabs and
        // scrolls the bar.
        viewPager.setCurrentItem((Integer) v.getTag(R.id.ViewTag_Position), true);
    }

    public class OnPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // The selected tab gets size 18 in green, and every other tab gets size 16 in grey.
            for (int i = 0; homeTabBarContainer.getChildCount() > i; i++) {
                TextView cv = (TextView) homeTabBarContainer.getChildAt(i);
                if (position == i) {
                    cv.setTextSize(18);
                    cv.setTextColor(Color.parseColor("#09BB07"));
                } else {
                    cv.setTextSize(16);
                    cv.setTextColor(Color.parseColor("#333333"));
                }
            }
            scrollNum = 0; //return to default
            // The offset is the sum of the widths of tabs 1 through position. For example, with
            // tab widths 100, 80, 90 and 70, position 2 adds 80 and then 90 and stops, which gives
            // 170.
            for (int i = 1; homeTabBarContainer.getChildCount() > i; i++) {
                scrollNum += homeTabBarContainer.getChildAt(i).getWidth();
                if (position == i || position == 0) {
                    break;
                }
            }
            // Page 0 always scrolls the bar back to its start, whatever the loop summed.
            titleScrollView.scrollTo(position == 0 ? 0 : scrollNum, 0);

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }


    @Override
    public int getFragmentViewById() {
        // The default layout for this fragment supplies the three ids that initView looks up.
        return R.layout.fragment_discuss_list;
    }

}
