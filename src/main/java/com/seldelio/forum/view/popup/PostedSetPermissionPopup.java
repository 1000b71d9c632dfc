/*
 * Popup offering public, protected, private and anonymous posting options plus a cancel row. The
 * four options share one caller listener, which must tell them apart by the clicked view and close
 * the popup itself; cancel dismisses without calling it.
 */
package com.seldelio.forum.view.popup;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.seldelio.forum.R;

public class PostedSetPermissionPopup extends PopupWindow {

    public PostedSetPermissionPopup(Context context, View.OnClickListener clickListener){
        super(context);
        init(context, clickListener);
    }

    private void init(Context context, View.OnClickListener clickListener) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_posted_permission, null);
        TextView cancel = (TextView) view.findViewById(R.id.cancel);
        TextView publicText = (TextView) view.findViewById(R.id.publicText);
        TextView protectedText = (TextView) view.findViewById(R.id.protectedText);
        TextView privateText = (TextView) view.findViewById(R.id.privateText);
        TextView anonymityText = (TextView) view.findViewById(R.id.anonymity);
        // A null listener leaves all four options inert, so only cancel works.
        if (clickListener != null){
            publicText.setOnClickListener(clickListener);
            protectedText.setOnClickListener(clickListener);
            privateText.setOnClickListener(clickListener);
            anonymityText.setOnClickListener(clickListener);
        }
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Full width and content height; focusable so the popup takes input while open; popup_anim
        // sets the show and hide animation; the translucent black drawable fills the window behind
        // the rows.
        this.setContentView(view);
        this.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        this.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        this.setAnimationStyle(R.style.popup_anim);
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        this.setBackgroundDrawable(dw);
    }
}
