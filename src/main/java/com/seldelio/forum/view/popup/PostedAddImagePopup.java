/*
 * Popup with take-photo and photo-album choices plus a cancel row. Both choices share one caller
 * listener, so it has to tell them apart by the clicked view, and it is the one that must dismiss
 * the popup; cancel dismisses by itself.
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

public class PostedAddImagePopup extends PopupWindow {

    public PostedAddImagePopup(Context context, View.OnClickListener clickListener){
        super(context);
        init(context, clickListener);
    }

    private void init(Context context, View.OnClickListener clickListener) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_posted_add_image, null);
        TextView takePhotos = (TextView) view.findViewById(R.id.takePhotos);
        TextView photoAlbum = (TextView) view.findViewById(R.id.photoAlbum);
        TextView cancel = (TextView) view.findViewById(R.id.cancel);
        // With a null listener the two choices do nothing and only cancel responds.
        if (clickListener != null){
            takePhotos.setOnClickListener(clickListener);
            photoAlbum.setOnClickListener(clickListener);
        }
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Same window setup as the other popups here: full width, height of its content,
        // focusable, the popup_anim style and a translucent black background.
        this.setContentView(view);
        this.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        this.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        this.setAnimationStyle(R.style.popup_anim);
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        this.setBackgroundDrawable(dw);
    }
}
