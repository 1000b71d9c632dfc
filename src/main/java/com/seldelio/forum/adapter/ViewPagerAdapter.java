package com.seldelio.forum.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.IdentityHashMap;

/**
 * Pages of fragments. The caller's list is kept by reference: after the caller adds or removes
 * fragments in it, notifyDataSetChanged() shows the new pages.
 */
public class ViewPagerAdapter extends FragmentPagerAdapter {

    private ArrayList<Fragment> fragments;
    // A stable id per fragment instance, so a fragment that takes over a position gets its own tag
    // instead of the cached fragment that used to be there.
    private IdentityHashMap<Fragment, Long> ids = new IdentityHashMap<>();
    private long nextId = 0;

    public ViewPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public long getItemId(int position) {
        Fragment fragment = fragments.get(position);
        Long id = ids.get(fragment);
        if (id == null) {
            id = nextId++;
            ids.put(fragment, id);
        }
        return id;
    }

    @Override
    public int getItemPosition(Object object) {
        int position = fragments.indexOf(object);
        return position < 0 ? POSITION_NONE : position;
    }
}
