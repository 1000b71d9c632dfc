/*
 * Two-tab switcher whose inflated layout supplies the left and right TextViews. A click selects
 * the tapped tab, recolours both tabs and then reports index 0 or 1 to the listener. Selection
 * lives only in the two views' selected flags, which setViewSelect sets.
 */
package com.seldelio.forum.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldelio.forum.R;

/**
 * 两个Tab的顶部切换布局 (关注, 收藏, 黑名单). Tab 0 starts selected.
 */
public class MyFollowTopTabBar extends LinearLayout implements View.OnClickListener {

    private Context mContext;
    private OnItemClickListener listener;

    /**
     * Looked up in init. setTitle and setViewSelect assume the layout provides both ids.
     */
    private TextView follow_tab_left, follow_tab_right;

    public MyFollowTopTabBar(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public MyFollowTopTabBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public MyFollowTopTabBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        LayoutInflater.from(mContext).inflate(R.layout.view_my_follow_top_tab_bar, this);

        follow_tab_left = (TextView) findViewById(R.id.follow_tab_left);
        follow_tab_right = (TextView) findViewById(R.id.follow_tab_right);

        follow_tab_left.setOnClickListener(this);
        follow_tab_right.setOnClickListener(this);
        // Tab 0 is selected before any listener can be set, so this initial state produces no
        // callback.
        setViewSelect(0);
    }

    @Override
    public void onClick(View v) {
        // Any view other than the left tab counts as index 1; only the two tabs have this class as
        // their click listener.
        int position = v == follow_tab_left ? 0 : 1;
        // Selection changes before the listener runs, so the listener sees the new state. Clicking
        // the tab that is already selected still calls the listener.
        setViewSelect(position);
        if (listener != null) {
            listener.onItemClick(position, v);
        }
    }

    public interface OnItemClickListener {
        /**
         * 点击事件
         *
         * @param position 下标
         * @param v        点击的view
         */
        void onItemClick(int position, View v);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Labels of the left and right tab.
     */
    public void setTitle(String left, String right) {
        follow_tab_left.setText(left);
        follow_tab_right.setText(right);
    }

    private void setViewSelect(int position) {
        follow_tab_left.setSelected(position == 0);
        follow_tab_right.setSelected(position == 1);
        // The selected tab gets "#ffffff" text and the other tab gets "#333333".
        follow_tab_left.setTextColor(Color.parseColor(position == 0 ? "#ffffff" : "#333333"));
        follow_tab_right.setTextColor(Color.parseColor(position == 1 ? "#ffffff" : "#333333"));
    }
}
