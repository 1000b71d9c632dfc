package com.seldelio.forum.listener;

import android.support.v4.view.ViewPager;

/**
 * A page change listener that does nothing.
 */
public class OnPageChangeListener implements ViewPager.OnPageChangeListener {

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
