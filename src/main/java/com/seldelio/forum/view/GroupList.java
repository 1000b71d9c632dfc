/*
 * Rebuilds a vertical stack of views from ListItemBean data on every setData call. Items are
 * walked in order: a header is added whenever the group name differs from the previous item's,
 * then a row for the item, then its child rows through CategoryRowAdapter when it has children.
 * All rows share the caller's click listener, which tells them apart by their tags.
 */
package com.seldelio.forum.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.seldelio.forum.R;
import com.seldelio.forum.adapter.CategoryRowAdapter;
import com.seldelio.forum.mode.ListItemBean;
import com.seldelio.forum.utils.SimpleDraweeViewUtil;

import java.util.ArrayList;

/**
 * The navigation list: a header for each group (consecutive items sharing getGroupsName()), then
 * for each item a row with its thumb and name and the rows of its children. Every clickable cell
 * carries the tags ViewTag_UUID and ViewTag_Url for the one click listener.
 */
public class GroupList extends LinearLayout {

    private Context mContext;

    public GroupList(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public GroupList(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public GroupList(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
    }

    /**
     * Replaces the content with the given items.
     */
    public void setData(ArrayList<ListItemBean> items, View.OnClickListener clickListener) {
        // Old views are removed first, so each call replaces the content; a null list leaves the
        // view empty.
        removeAllViews();
        if (items == null) {
            return;
        }
        String lastGroup = null;
        for (int i = 0; i < items.size(); i++) {
            ListItemBean item = items.get(i);
            // Only adjacent items are grouped: the names A, A, B, A give the headers A, B, A.
            // TextUtils.equals treats two null names as equal, so consecutive nameless items share
            // one header.
            if (i == 0 || !TextUtils.equals(lastGroup, item.getGroupsName())) {
                lastGroup = item.getGroupsName();
                // With attachToRoot false, the view gets this layout's params but is added
                // explicitly, which keeps the order of header, row and children.
                TextView header = (TextView) LayoutInflater.from(mContext).inflate(R.layout.view_group_list_header, this, false);
                header.setText(lastGroup);
                addView(header);
            }

            View row = LayoutInflater.from(mContext).inflate(R.layout.view_group_list_item, this, false);
            SimpleDraweeView image = (SimpleDraweeView) row.findViewById(R.id.image);
            // Without an image URL, the default logo is shown instead.
            if (item.getImageUrl() != null) {
                SimpleDraweeViewUtil.setSimpleDraweeImageURI(image, item.getImageUrl());
            } else {
                SimpleDraweeViewUtil.setSimpleDraweeDefaultLogo(image);
            }
            ((TextView) row.findViewById(R.id.name)).setText(item.getName());
            row.setTag(R.id.ViewTag_UUID, item.getUuid());
            row.setTag(R.id.ViewTag_Url, item.getWap_url());
            row.setOnClickListener(clickListener);
            addView(row);

            if (item.getChildren() != null) {
                CategoryRowAdapter.setAdapterByTextView(mContext, this, item, clickListener, false);
            }
        }
    }
}
