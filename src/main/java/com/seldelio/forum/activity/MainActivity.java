/*
 * Hosts the four main screens in a ViewPagerNotSlide that is driven only by BottomTabBar. initData
 * builds the four fragments, wires the pager, starts ChatService and registers the unread-count
 * receiver. The tab bar's middle slot opens a popup rather than a page, so tab positions above it
 * are shifted down by one. onResume redraws the update red dot from the flag that SplashActivity
 * writes. Back sends the user to the launcher instead of closing this screen.
 */
package com.seldelio.forum.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.Fragment;
import android.view.Gravity;

import com.seldelio.forum.R;
import com.seldelio.forum.activity.base.BaseFragmentActivity;
import com.seldelio.forum.adapter.ViewPagerAdapter;
import com.seldelio.forum.fragment.navigation.DiscoverFragment;
import com.seldelio.forum.fragment.navigation.HomeFragment;
import com.seldelio.forum.fragment.navigation.MessageFragment;
import com.seldelio.forum.fragment.navigation.MineFragment;
import com.seldelio.forum.listener.OnPageChangeListener;
import com.seldelio.forum.localalbum.LocalImageHelper;
import com.seldelio.forum.service.ChatService;
import com.seldelio.forum.sharepreferences.ProjectSetingPreUtil;
import com.seldelio.forum.view.BottomTabBar;
import com.seldelio.forum.view.ViewPagerNotSlide;
import com.seldelio.forum.view.popup.ViewPopupWindowAdd;

import java.util.ArrayList;

public class MainActivity extends BaseFragmentActivity {

    public HomeFragment homeFragment;
    public DiscoverFragment discoverFragment;
    public MessageFragment messageFragment;
    public MineFragment mineFragment;
    private ArrayList<Fragment> fragments = new ArrayList<>();

    private ViewPagerNotSlide viewPager;
    private BottomTabBar bottomTabBar;

    @Override
    public void findView() {
        bottomTabBar = (BottomTabBar)findViewById(R.id.bottomTabBar);
        bottomTabBar.setOnItemClickListener(new BottomTabBar.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Position 2 is the add slot: it shows the popup anchored at the bottom centre of
                // the pager, and returning early leaves the current page unchanged.
                if (position == 2){
                    ViewPopupWindowAdd viewPopupWindowAdd = new ViewPopupWindowAdd(getApplicationContext());
                    viewPopupWindowAdd.showAtLocation(viewPager, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    return;
                }
                // Tabs 0 and 1 map straight to pages 0 and 1. Tab 3 maps to page 2
                // (MessageFragment) and tab 4 to page 3 (MineFragment), because the add slot has
                // no page.
                if (position > 1){
                    viewPager.setCurrentItem(position - 1, true);
                }else {
                    viewPager.setCurrentItem(position, true);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to this screen, so the dot follows the latest value SplashActivity
        // stored after comparing version codes.
        bottomTabBar.setShowUpdateRed(ProjectSetingPreUtil.getInstance(getApplicationContext()).isShowUpdate());
    }

    @Override
    public void initData() {
        init();
        homeFragment = new HomeFragment();
        discoverFragment = new DiscoverFragment();
        messageFragment = new MessageFragment();
        mineFragment = new MineFragment();
        // The order in this list sets the page index each fragment gets in the pager, and the tab
        // mapping in findView relies on that order.
        fragments.add(homeFragment);
        fragments.add(discoverFragment);
        fragments.add(messageFragment);
        fragments.add(mineFragment);

        viewPager = (ViewPagerNotSlide)findViewById(R.id.viewPager);
        viewPager.setAdapter(new ViewPagerAdapter(getSupportFragmentManager(), fragments));
        // A limit of 4 covers the other three pages, so all four fragments stay alive once they
        // are created and keep their state when the user switches tabs.
        viewPager.setOffscreenPageLimit(4);
        viewPager.setCurrentItem(0);

        viewPager.setOnPageChangeListener(new OnPageChangeListener());

        // Started every time initData runs. Repeated starts go to the one running service instance
        // rather than creating new ones.
        Intent service = new Intent(this, ChatService.class);
        startService(service);

        //注册广播
        registerReceiver(receiver,new IntentFilter("com.seldelio.forum.unReadMsg"));
    }

    private void init(){

        // The local image scan runs on its own thread so that startup on the main thread is not
        // held up. It receives the activity itself, not only the application context.
        new Thread(new Runnable() {
            @Override
            public void run() {
                LocalImageHelper.getInstance(getApplicationContext()).initImage(MainActivity.this);
            }
        }).start();
    }

    /**
     * Receives "com.seldelio.forum.unReadMsg" broadcasts and runs on the main thread. A missing
     * extra defaults to 0, which updates the badge with 0; negative counts are ignored.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent) {
            int unreadMsg = intent.getIntExtra("unReadMsg",0);
            if (unreadMsg >= 0){
                bottomTabBar.setUnreadMsg(unreadMsg);
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }

    @Override
    public int getContentView() {
        return R.layout.activity_main;
    }

    @Override
    public void onBackPressed() {
        // Only the launcher is brought to the front. This activity is not finished and stays in
        // the back stack.
        Intent intent= new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        startActivity(intent);
    }
}
