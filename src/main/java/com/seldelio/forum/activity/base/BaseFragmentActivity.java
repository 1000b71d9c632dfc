/*
 * Gives fragment screens the same creation sequence as BaseActivity: the layout from
 * getContentView(), then findView, then initData. Unlike BaseActivity, it never sets a preUtil
 * field.
 */
package com.seldelio.forum.activity.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * Base of the screens that hold fragments. It has no title bar of its own: subclasses look up
 * title, back and rightText themselves. Fragments declared in the layout already exist when
 * findView runs.
 */
public abstract class BaseFragmentActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate has to run first, because the platform throws when an activity's onCreate
        // skips it.
        super.onCreate(savedInstanceState);
        setContentView(getContentView());
        findView();
        initData();
    }

    public abstract void findView();

    public abstract void initData();

    public abstract int getContentView();
}
