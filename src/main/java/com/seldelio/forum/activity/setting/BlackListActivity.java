/*
 * Shows two BlackFragment lists in a ViewPager under a two-title tab bar, with the fragment built
 * with 1 first and the one built with 2 second. Tapping a tab scrolls the pager to that index. All
 * setup happens in findView, while initData does nothing.
 */
package com.seldelio.forum.activity.setting;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.seldelio.forum.R;
import com.seldelio.forum.activity.base.BaseFragmentActivity;
import com.seldelio.forum.adapter.ViewPagerAdapter;
import com.seldelio.forum.fragment.black.BlackFragment;
import com.seldelio.forum.listener.OnPageChangeListener;
import com.seldelio.forum.view.MyFollowTopTabBar;

import java.util.ArrayList;

public class BlackListActivity extends BaseFragmentActivity {
    private MyFollowTopTabBar topTabBar;
    private ViewPager viewPager;
    private BlackFragment blockFragment;
    private BlackFragment blacklistFragment;
    private ArrayList<Fragment> fragments = new ArrayList<>();

    @Override
    public void initData() {

    }

    @Override
    public void findView() {
        topTabBar = (MyFollowTopTabBar) findViewById(R.id.topBar);
        // The listener reads viewPager only when a tab is tapped, and by then the field has been
        // assigned below.
        topTabBar.setOnItemClickListener(new MyFollowTopTabBar.OnItemClickListener() {
            @Override
            public void onItemClick(int i, View v) {
                viewPager.setCurrentItem(i, true);
            }
        });

        blockFragment = new BlackFragment(1);
        blacklistFragment = new BlackFragment(2);
        // List order sets page order, which must match the order of the two tab titles set at the
        // end.
        fragments.add(blockFragment);
        fragments.add(blacklistFragment);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPager.setAdapter(new ViewPagerAdapter(getSupportFragmentManager(), fragments));
        viewPager.setCurrentItem(0);
        viewPager.setOnPageChangeListener(new OnPageChangeListener());
        // The back button simply finishes this screen.
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.title)).setText("屏蔽与黑名单");
        topTabBar.setTitle("已屏蔽的人", "黑名单");
    }

    @Override
    public int getContentView() {
        return R.layout.activity_black_list;
    }

}
