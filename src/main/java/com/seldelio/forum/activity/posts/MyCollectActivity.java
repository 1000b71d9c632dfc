/*
 * Shows the user's collected themes and replies as two swipeable pages under a tab bar. findView
 * builds the two fragments into a list whose order defines page positions, hands that list to
 * ViewPagerAdapter, and makes a tab tap scroll the pager to the same position.
 */
package com.seldelio.forum.activity.posts;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.seldelio.forum.R;
import com.seldelio.forum.activity.base.BaseFragmentActivity;
import com.seldelio.forum.adapter.ViewPagerAdapter;
import com.seldelio.forum.fragment.collect.MyCollectReplyFragment;
import com.seldelio.forum.fragment.collect.MyCollectThemeFragment;
import com.seldelio.forum.listener.OnPageChangeListener;
import com.seldelio.forum.view.MyFollowTopTabBar;

import java.util.ArrayList;

/**
 * 我的收藏
 */
public class MyCollectActivity extends BaseFragmentActivity {

    private MyFollowTopTabBar topTabBar;
    private ViewPager viewPager;
    private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
    private MyCollectThemeFragment collectThemeFragment;
    private MyCollectReplyFragment collectReplyFragment;

    public void initData() {

    }

    public void findView() {

        topTabBar = (MyFollowTopTabBar) findViewById(R.id.topBar);
        // The listener uses viewPager, which is assigned further down; this works because taps
        // arrive only after findView has returned.
        topTabBar.setOnItemClickListener(new MyFollowTopTabBar.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                viewPager.setCurrentItem(position, true);
            }
        });
        // Titles follow page order: "主题" for position 0 (themes) and "回帖" for position 1
        // (replies), matching the fragments list below.
        topTabBar.setTitle("主题", "回帖");
        collectThemeFragment = new MyCollectThemeFragment();
        collectReplyFragment = new MyCollectReplyFragment();

        fragments.add(collectThemeFragment);
        fragments.add(collectReplyFragment);

        viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPager.setAdapter(new ViewPagerAdapter(getSupportFragmentManager(), fragments));
        viewPager.setCurrentItem(0);
        viewPager.setOnPageChangeListener(new OnPageChangeListener());

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView title = (TextView) findViewById(R.id.title);
        title.setText("我的收藏");

    }

    public int getContentView() {
        // Shares its layout with MyFollowActivity, so both screens depend on the same topBar,
        // viewPager, back and title ids.
        return R.layout.activity_my_follow;
    }

}
