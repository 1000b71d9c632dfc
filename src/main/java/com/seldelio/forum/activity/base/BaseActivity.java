/*
 * Gives plain screens one creation sequence. onCreate fetches the UserInfoPreUtil instance into
 * preUtil, inflates getContentView(), then runs findView and initData in that order. Subclasses
 * only supply those three hooks.
 */
package com.seldelio.forum.activity.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.seldelio.forum.sharepreferences.UserInfoPreUtil;

/**
 * Base of the plain screens. onCreate sets the content view, then calls findView and then
 * initData, so initData may use every view findView looked up.
 */
public abstract class BaseActivity extends Activity {

    protected UserInfoPreUtil preUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // preUtil is assigned before setContentView and both hooks, so findView and initData can
        // already read it.
        preUtil = UserInfoPreUtil.getInstance(this);
        setContentView(getContentView());
        findView();
        initData();
    }

    /**
     * The plain View result the screens were written against: with the generic one of newer SDKs,
     * calls such as popup.showAtLocation(findViewById(R.id.rootView), ...) are ambiguous.
     */
    @Override
    public View findViewById(int id) {
        return super.findViewById(id);
    }

    public abstract void findView();

    public abstract void initData();

    public abstract int getContentView();
}
