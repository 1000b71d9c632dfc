/*
 * Reports soft keyboard opening and closing to the InputWindowListener given to setListener, using
 * only this layout's own size changes. onSizeChanged compares the old and new heights while the
 * width stays the same, against a threshold converted from dp to pixels. A shrink past the
 * threshold calls show, and a growth past it calls hidden.
 */
package com.seldelio.forum.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.seldelio.forum.listener.InputWindowListener;

/**
 * Root layout that tells its listener when the soft keyboard opens or closes. With
 * adjustResize the window shrinks by the keyboard's height when it opens and grows back when it
 * closes; smaller changes (e.g. a status bar) are ignored.
 */
public class IMMListenerRelative extends RelativeLayout {

    // Height change, in dp, that counts as the keyboard.
    private static final int KEYBOARD_MIN_DP = 100;

    private InputWindowListener listener;

    public IMMListenerRelative(Context context) {
        super(context);
    }

    public IMMListenerRelative(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IMMListenerRelative(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setListener(InputWindowListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The first layout (old height 0) and rotations (width changes) are no keyboard change.
        if (listener == null || oldh == 0 || w != oldw) {
            return;
        }
        // The dp threshold is scaled to pixels. At density 3 it is 300 px, so a shrink from 1920
        // to 1100 (820 px) calls show, while a 75 px change does nothing.
        int min = (int) (KEYBOARD_MIN_DP * getResources().getDisplayMetrics().density);
        if (oldh - h > min) {
            listener.show();
        } else if (h - oldh > min) {
            listener.hidden();
        }
    }
}
