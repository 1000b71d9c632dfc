/*
 * A horizontal bar inflated from view_bottom_tab_bar, with its five tab views held in an array
 * indexed by position. Every tab sends its click to onClick, which updates the highlight through
 * setViewSelect and then reports the position to the listener; the add tab skips the highlight
 * step. The badge setters only touch their own views and do not depend on the selection. All three
 * constructors run init, so the first tab always starts selected.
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
 * 底部Tab切换布局. Five positions: 0 home, 1 discover, 2 add, 3 messages, 4 mine. Position 2 only
 * reports its click; it never becomes the selected tab.
 */
public class BottomTabBar extends LinearLayout implements View.OnClickListener {

    /**
     * Index of the add tab; both onClick and setViewSelect exclude it from selection.
     */
    private static final int ADD_POSITION = 2;

    private Context mContext;
    private OnItemClickListener listener;

    private TextView[] tabs;
    private TextView tab_unread_num;
    private View tab_update_red;

    public BottomTabBar(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public BottomTabBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public BottomTabBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        LayoutInflater.from(mContext).inflate(R.layout.view_bottom_tab_bar, this);

        // The array order defines the reported positions, so a tab inserted here shifts the
        // position of every tab after it.
        tabs = new TextView[]{
                (TextView) findViewById(R.id.tab_home),
                (TextView) findViewById(R.id.tab_discover),
                (TextView) findViewById(R.id.tab_add),
                (TextView) findViewById(R.id.tab_message),
                (TextView) findViewById(R.id.tab_mine)};
        tab_unread_num = (TextView) findViewById(R.id.tab_unread_num);
        tab_update_red = findViewById(R.id.tab_update_red);

        for (TextView tab : tabs) {
            tab.setOnClickListener(this);
        }
        // Starts on position 0 so that one tab is highlighted before any click.
        setViewSelect(0);
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < tabs.length; i++) {
            if (tabs[i] == v) {
                if (i != ADD_POSITION) {
                    setViewSelect(i);
                }
                // The listener runs after the highlight has changed. If it is null, only the
                // highlight changes.
                if (listener != null) {
                    listener.onItemClick(i);
                }
                return;
            }
        }
    }

    public interface OnItemClickListener {
        /**
         * 点击事件
         *
         * @param position 下标 0..4
         */
        void onItemClick(int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * The new-version red dot on the "mine" tab.
     */
    public void setShowUpdateRed(boolean show) {
        tab_update_red.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * The unread message badge on the messages tab; 0 hides it.
     */
    public void setUnreadMsg(int unreadMsg) {
        if (unreadMsg <= 0) {
            tab_unread_num.setVisibility(View.GONE);
        } else {
            // Counts above 99 are capped: 150 shows "99+" and 7 shows "7".
            tab_unread_num.setText(unreadMsg > 99 ? "99+" : String.valueOf(unreadMsg));
            tab_unread_num.setVisibility(View.VISIBLE);
        }
    }

    private void setViewSelect(int position) {
        for (int i = 0; i < tabs.length; i++) {
            if (i == ADD_POSITION) {
                continue;
            }
            // Every other tab is reset on each call, so exactly one of the four selectable tabs is
            // highlighted, and the add tab keeps its look.
            tabs[i].setSelected(i == position);
            tabs[i].setTextColor(Color.parseColor(i == position ? "#09BB07" : "#333333"));
        }
    }
}
