/*
 * Hosts the theme list fragment declared in the layout, titled for the user's own themes, with a
 * back control that finishes the activity.
 */
package com.seldelio.forum.activity.posts;

import android.view.View;
import android.widget.TextView;

import com.seldelio.forum.R;
import com.seldelio.forum.activity.base.BaseFragmentActivity;
import com.seldelio.forum.fragment.home.ThemeListFragment;

/**
 * 我的主题
 */

public class MyThemeActivity extends BaseFragmentActivity {

    ThemeListFragment theme;

    public void initData() {

    }

    public void findView() {
        // The fragment is looked up rather than created, so activity_my_theme must declare
        // R.id.themeListFragment.
        theme = (ThemeListFragment) getSupportFragmentManager().findFragmentById(R.id.themeListFragment);
        TextView title = (TextView) findViewById(R.id.title);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        title.setText("我的主题");
    }

    public int getContentView() {
        return R.layout.activity_my_theme;
    }

}
