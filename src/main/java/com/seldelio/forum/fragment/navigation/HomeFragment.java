/*
 * Builds a three-page pager with a top tab bar and a sort menu, and shows unread notices from a
 * broadcast. Tab positions 0 to 2 move the pager; position 3 opens a popup that stores the list
 * sort in preferences and tells only the visible page to reload. A receiver registered when the
 * view is built parses the unread counts and toggles the tab bar badge and the follow page's
 * avatar; it is unregistered in onDestroy.
 */
package com.seldelio.forum.fragment.navigation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;

import com.seldelio.forum.R;
import com.seldelio.forum.adapter.ViewPagerAdapter;
import com.seldelio.forum.fragment.base.BaseFragment;
import com.seldelio.forum.fragment.home.HomeBuyFragment;
import com.seldelio.forum.fragment.home.HomeDiscussFragment;
import com.seldelio.forum.fragment.home.HomeFollowFragment;
import com.seldelio.forum.listener.OnPageChangeListener;
import com.seldelio.forum.mode.NoticeItemsUnreadBean;
import com.seldelio.forum.sharepreferences.UserInfoPreUtil;
import com.seldelio.forum.utils.DensityUtil;
import com.seldelio.forum.view.HomeTopTabBar;
import com.google.gson.Gson;

import java.util.ArrayList;

public class HomeFragment extends BaseFragment{

    private ViewPager viewPager;
    /**
     * Kept in the order added, so pager index 0 is discuss, 1 is follow and 2 is buy, matching the
     * sort menu's checks.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();
    private HomeDiscussFragment homeListFragment;
    private HomeFollowFragment homeFollowFragment;
    private HomeBuyFragment homeBuyFragment;
    private HomeTopTabBar topBar;
    /**
     * Kept as a field so the button handlers can dismiss the popup they live in.
     */
    private PopupWindow popupWindow;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A view rebuilt while the instance is kept is the kept one, which already has its pages.
        if (viewPager == null) {
            initView();
        }
    }

    @Override
    public View getFragmentView() {
        // Null until initView runs; getRootView returns the top view of the attached hierarchy,
        // not only this fragment's layout.
        return viewPager == null ? null : viewPager.getRootView();
    }

    private void initView(){
        topBar = (HomeTopTabBar)getView().findViewById(R.id.topBar);

        topBar.setOnItemClickListener(new HomeTopTabBar.OnItemClickListener() {
            @Override
            public void onItemClick(int position, final View view) {
                // Position 3 is the menu, not a page, so it never reaches setCurrentItem.
                if(position==3)
                    showMenu(view);
                else
                    viewPager.setCurrentItem(position,true);
            }
        });

        homeListFragment = new HomeDiscussFragment();
        homeFollowFragment = new HomeFollowFragment();
        homeBuyFragment = new HomeBuyFragment();

        fragments.add(homeListFragment);
        fragments.add(homeFollowFragment);
        fragments.add(homeBuyFragment);

        viewPager = (ViewPager) getView().findViewById(R.id.viewPager);
        // The child fragment manager owns the pages because they sit inside this fragment.
        viewPager.setAdapter(new ViewPagerAdapter(getChildFragmentManager(), fragments));
        viewPager.setCurrentItem(0);
        viewPager.setOnPageChangeListener(new OnPageChangeListener());

        // Runs at most once per instance, since initView only runs while viewPager is null, which
        // keeps registration paired with the single unregister in onDestroy.
        getActivity().registerReceiver(msgReceiver,new IntentFilter("com.seldelio.forum.NoticeItemUnread"));
    }

    /**
     * Clears both markers locally without any request.
     */
    public void setUnreadMsg(){
        topBar.setMessage_unread(false);
        homeFollowFragment.setMessage_unread(false,null);
    }

    private BroadcastReceiver msgReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // The notice arrives as a JSON string extra; a missing or empty one leaves the bean
            // null and changes nothing.
            String msg = intent.getStringExtra("NoticeItemsUnreadBean");
            NoticeItemsUnreadBean noticeItemsUnreadBean = null;
            if(!TextUtils.isEmpty(msg)){
                Gson gson = new Gson();
                noticeItemsUnreadBean = gson.fromJson(msg,NoticeItemsUnreadBean.class);
            }

            if(noticeItemsUnreadBean!=null) {
                // A friend posts amount above zero shows the badge and hands its avatar URL to the
                // follow page; zero or less clears both.
                if (noticeItemsUnreadBean.getBody().getAmount_groups().getFriend_posts().getAmount() > 0) {
                    topBar.setMessage_unread(true);
                    homeFollowFragment.setMessage_unread(true,noticeItemsUnreadBean.getBody().getAmount_groups().getFriend_posts().getAvatar_url());
                }else {
                    topBar.setMessage_unread(false);
                    homeFollowFragment.setMessage_unread(false,null);
                }
            }

        }
    };


    private void showMenu(final View view) {
        View popu = LayoutInflater.from(getContext()).inflate(R.layout.home_top_right_more, null);
        // Sized 100 by 120 dp converted to pixels; true makes the popup focusable.
        popupWindow = new PopupWindow(popu, DensityUtil.dip2px(getContext(), 100), DensityUtil.dip2px(getContext(), 120), true);

        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));//这一句是为了实现弹出框失去焦点同时可以使弹出框dismiss掉
        popupWindow.showAsDropDown(view, 0, 0);

        Button btnHot = (Button) popu.findViewById(R.id.btn_hot);
        btnHot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                // The sort is saved before the page refreshes, and only the page on screen is told
                // to update.
                UserInfoPreUtil.getInstance(getContext()).setListQuerySort("popular");
                topBar.setSortText("最热");
                if(viewPager.getCurrentItem()==0)
                    homeListFragment.updateEventBus();
                else if(viewPager.getCurrentItem()==1)
                    homeFollowFragment.updateEventBus();
                else if(viewPager.getCurrentItem()==2)
                    homeBuyFragment.updateEventBus();
            }
        });
        Button btnNew = (Button) popu.findViewById(R.id.btn_new);
        btnNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                // Same flow as the hot button with the published_at sort and its own label.
                UserInfoPreUtil.getInstance(getContext()).setListQuerySort("published_at");
                topBar.setSortText("最新");
                if(viewPager.getCurrentItem()==0)
                    homeListFragment.updateEventBus();
                else if(viewPager.getCurrentItem()==1)
                    homeFollowFragment.updateEventBus();
                else if(viewPager.getCurrentItem()==2)
                    homeBuyFragment.updateEventBus();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initView, so the receiver stops once the fragment is
        // destroyed.
        getActivity().unregisterReceiver(msgReceiver);
    }

    @Override
    public int getFragmentViewById() {
        return R.layout.fragment_home;
    }


}
