/*
 * A horizontal bar inflated from view_home_top_tab_bar, with three page tabs in an array and a
 * separate sort button. onClick checks the sort button first and reports it as position 3 along
 * with its view; a page tab is mapped to its array index, selected and reported. The sort label
 * starts from the sort stored in UserInfoPreUtil and later changes only through setSortText, so a
 * caller that changes the stored sort must also update the label.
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
import com.seldelio.forum.sharepreferences.UserInfoPreUtil;

/**
 * 首页顶部Tab切换布局. Positions 0..2 are the pages (讨论, 关注, 交易); position 3 is the sort button,
 * whose view is passed as the anchor of the sort menu and which never becomes selected.
 */
public class HomeTopTabBar extends LinearLayout implements View.OnClickListener {

    private Context mContext;
    private OnItemClickListener listener;

    private TextView[] tabs;
    private TextView home_tab_sort;
    private View home_tab_follow_red;

    public HomeTopTabBar(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public HomeTopTabBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public HomeTopTabBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        LayoutInflater.from(mContext).inflate(R.layout.view_home_top_tab_bar, this);

        tabs = new TextView[]{
                (TextView) findViewById(R.id.home_tab_discuss),
                (TextView) findViewById(R.id.home_tab_follow),
                (TextView) findViewById(R.id.home_tab_buy)};
        home_tab_sort = (TextView) findViewById(R.id.home_tab_sort);
        home_tab_follow_red = findViewById(R.id.home_tab_follow_red);

        for (TextView tab : tabs) {
            tab.setOnClickListener(this);
        }
        // The sort button shares onClick but is not in tabs, so setViewSelect never touches it.
        // For the label below, only "popular" gives 最热; any other stored value, null included,
        // shows 最新.
        home_tab_sort.setOnClickListener(this);
        // The label follows the stored sort, which the lists send with every request.
        setSortText("popular".equals(UserInfoPreUtil.getInstance(mContext).getListQuerySort()) ? "最热" : "最新");
        setViewSelect(0);
    }

    @Override
    public void onClick(View v) {
        if (v == home_tab_sort) {
            if (listener != null) {
                // Position 3 is reported with v as the menu anchor, and the page selection stays
                // as it was.
                listener.onItemClick(3, v);
            }
            return;
        }
        for (int i = 0; i < tabs.length; i++) {
            if (tabs[i] == v) {
                // The selection changes even when no listener is set.
                setViewSelect(i);
                if (listener != null) {
                    listener.onItemClick(i, v);
                }
                return;
            }
        }
    }

    public interface OnItemClickListener {
        /**
         * 点击事件
         *
         * @param position 下标, 3 为排序按钮
         * @param view     点击的view
         */
        void onItemClick(int position, View view);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * The red dot of unread friend posts, on the 关注 tab.
     */
    public void setMessage_unread(boolean unread) {
        home_tab_follow_red.setVisibility(unread ? View.VISIBLE : View.GONE);
    }

    /**
     * The sort button's label, "最热" or "最新".
     */
    public void setSortText(String text) {
        home_tab_sort.setText(text);
    }

    private void setViewSelect(int position) {
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setSelected(i == position);
            // Every page tab is reset on each call, so exactly one of them is highlighted.
            tabs[i].setTextColor(Color.parseColor(i == position ? "#ffffff" : "#333333"));
        }
    }
}
