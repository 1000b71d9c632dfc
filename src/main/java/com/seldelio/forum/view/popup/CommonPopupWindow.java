/*
 * Builds a full-width popup from a layout that holds a cancel row and gets one inflated row per
 * ListItemBean. Each row's name view shows the item's name, carries its index and, when present,
 * its uuid as tags, and sends clicks to the caller's listener; cancel only dismisses.
 */
package com.seldelio.forum.view.popup;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.seldelio.forum.R;
import com.seldelio.forum.mode.ListItemBean;

import java.util.ArrayList;

/**
 * Description:通用PopupWindow
 */
public class CommonPopupWindow extends PopupWindow {

    /**
     * listItemBeans must not be null; an empty list gives a popup with only the cancel row.
     */
    public CommonPopupWindow(Context context, View.OnClickListener clickListener, ArrayList<ListItemBean> listItemBeans){
        super(context);
        init(context, clickListener,listItemBeans);
    }


    private void init(Context context, View.OnClickListener clickListener, ArrayList<ListItemBean> listItemBeans) {
        LinearLayout view = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.view_policy_profile_popup, null);
        TextView cancel = (TextView) view.findViewById(R.id.cancel);
        // Walks the list from the end and inserts each row at position 0, so rows end up in list
        // order above the layout's own children. For A, B, C: C goes in first, then B before it,
        // then A, giving A, B, C.
        for (int i = listItemBeans.size() - 1; i >= 0; i--) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.item_view_bottom_popup, null);
            TextView name = (TextView) itemView.findViewById(R.id.name);
            name.setText(listItemBeans.get(i).getName());
            // A null or empty uuid leaves the ViewTag_UUID tag unset, so a listener reading it can
            // get null.
            if (!TextUtils.isEmpty(listItemBeans.get(i).getUuid()))
                name.setTag(R.id.ViewTag_UUID,listItemBeans.get(i).getUuid());
            // The tag holds the item's position in listItemBeans, so it matches the caller's list
            // index.
            name.setTag(R.id.ViewTag_Index,i);
            name.setOnClickListener(clickListener);
            view.addView(itemView,0);
        }
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        this.setContentView(view);
        this.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        this.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        this.setAnimationStyle(R.style.popup_anim);
        // Translucent black background (ARGB alpha 0xb0) behind the content.
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        this.setBackgroundDrawable(dw);
    }
}
