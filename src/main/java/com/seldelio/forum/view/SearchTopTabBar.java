/*
 * Three-tab selector bar inflated from view_search_top; all three constructors funnel into init,
 * which starts with the left tab selected. A tap marks the tapped tab selected, recolours all
 * three, and reports its index to the listener: 0 for left, 1 for middle, 2 for right.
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
 * 顶部Tab切换布局
 */
public class SearchTopTabBar extends LinearLayout implements View.OnClickListener {

    private Context mContext;
    /**
     * Invoked directly on every tab tap, so it must be set before the user can tap.
     */
    private OnItemClickListener listener;

    private TextView home_top_left, home_top_mid, home_top_right;

    public SearchTopTabBar(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public SearchTopTabBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public SearchTopTabBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init();
    }

    private void init() {
        LayoutInflater.from(mContext).inflate(R.layout.view_search_top, this);

        home_top_left = (TextView) findViewById(R.id.home_top_left);
        home_top_mid = (TextView) findViewById(R.id.home_top_mid);
        home_top_right = (TextView) findViewById(R.id.home_top_right);


        home_top_left.setOnClickListener(this);
        home_top_mid.setOnClickListener(this);
        home_top_right.setOnClickListener(this);
        // The initial selection is applied without notifying the listener.
        setViewSelect(R.id.home_top_left);
    }

    @Override
    public void onClick(View v) {
        // Indexes follow the tab's position, not the order of the cases: the right tab reports 2
        // even though its case comes before the middle one.
        switch (v.getId()) {
            case R.id.home_top_left:
                setViewSelect(R.id.home_top_left);
                listener.onItemClick(0, v);
                break;
            case R.id.home_top_right:
                setViewSelect(R.id.home_top_right);
                listener.onItemClick(2, v);
                break;
            case R.id.home_top_mid:
                setViewSelect(R.id.home_top_mid);
                listener.onItemClick(1, v);
                break;
        }
    }

    public interface OnItemClickListener {
        /**
         * 点击事件
         *
         * @param position 下标
         * @param view     点击的view
         */

        void onItemClick(int position, View view);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Exactly one tab gets selected=true, so state-based backgrounds follow it, and text colours
     * are set explicitly: the chosen tab gets one colour and the other two another. An id that
     * matches no tab deselects all three and leaves the colours unchanged.
     */
    private void setViewSelect(int viewId) {
        home_top_left.setSelected(viewId == R.id.home_top_left);
        home_top_mid.setSelected(viewId == R.id.home_top_mid);
        home_top_right.setSelected(viewId == R.id.home_top_right);

        if (viewId == R.id.home_top_left) {
            home_top_left.setTextColor(Color.parseColor("#ffffff"));
            home_top_mid.setTextColor(Color.parseColor("#333333"));
            home_top_right.setTextColor(Color.parseColor("#333333"));
        } else if (viewId == R.id.home_top_mid) {
            home_top_left.setTextColor(Color.parseColor("#333333"));
            home_top_mid.setTextColor(Color.parseColor("#ffffff"));
            home_top_right.setTextColor(Color.parseColor("#333333"));
        } else if (viewId == R.id.home_top_right) {
            home_top_left.setTextColor(Color.parseColor("#333333"));
            home_top_mid.setTextColor(Color.parseColor("#333333"));
            home_top_right.setTextColor(Color.parseColor("#ffffff"));
        }


    }
}
