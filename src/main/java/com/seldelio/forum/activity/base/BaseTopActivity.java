/*
 * Wires the shared top bar. findView fetches title and rightText and makes back finish the screen,
 * while initData is left empty for subclasses that call super.
 */
package com.seldelio.forum.activity.base;

import android.view.View;
import android.widget.TextView;

import com.seldelio.forum.R;

/**
 * Base of the screens with the top bar: title, back (finishes the screen) and rightText, which
 * the layout keeps hidden until a subclass shows it. findView may run more than once.
 */
public abstract class BaseTopActivity extends BaseActivity {

    protected TextView title;

    protected TextView rightText;

    @Override
    public void findView() {
        title = (TextView) findViewById(R.id.title);
        rightText = (TextView) findViewById(R.id.rightText);
        View back = findViewById(R.id.back);
        // A layout without a back view gives null here. The check lets such a layout use this base
        // without a crash, though title and rightText may then be null too.
        if (back != null) {
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    @Override
    public void initData() {

    }
}
