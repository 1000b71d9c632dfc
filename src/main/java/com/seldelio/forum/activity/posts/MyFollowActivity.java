/*
 * Shows followed themes and labels as two pager pages switched by a tab bar. Tab position n
 * scrolls the pager to the fragment at index n of the fragments list, with the theme fragment
 * first and the label fragment second.
 */
package com.seldelio.forum.activity.posts;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.seldelio.forum.R;
import com.seldelio.forum.activity.base.BaseFragmentActivity;
import com.seldelio.forum.adapter.ViewPagerAdapter;
import com.seldelio.forum.fragment.myfollow.MyFollowThemeFragment;
import com.seldelio.forum.fragment.myfollow.MyLabelFragment;
import com.seldelio.forum.listener.OnPageChangeListener;
import com.seldelio.forum.view.MyFollowTopTabBar;

import java.util.ArrayList;

/**
 * 我的关注
 */
public class MyFollowActivity extends BaseFragmentActivity {

    private MyFollowTopTabBar topTabBar;
    private ViewPager viewPager;
    private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
    private MyFollowThemeFragment followThemeFragment;
    private MyLabelFragment labelFragment;

    public void initData() {

    }

    public void findView() {

        topTabBar = (MyFollowTopTabBar) findViewById(R.id.topBar);
        // viewPager is assigned further down; tap events only arrive after findView returns, so it
        // is set by then.
        topTabBar.setOnItemClickListener(new MyFollowTopTabBar.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                viewPager.setCurrentItem(position, true);
            }
        });

        // Unlike the collections screen, this screen makes no setTitle call on the tab bar.
        followThemeFragment = new MyFollowThemeFragment();
        labelFragment = new MyLabelFragment();

        fragments.add(followThemeFragment);
        fragments.add(labelFragment);

        viewPager = (ViewPager) findViewById(R.id.viewPager);
        // The adapter gets the list only after both fragments are added, so both pages exist from
        // the first layout.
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
        title.setText("我的关注");
    }

    public int getContentView() {
        // Same layout as MyCollectActivity.
        return R.layout.activity_my_follow;
    }

}
