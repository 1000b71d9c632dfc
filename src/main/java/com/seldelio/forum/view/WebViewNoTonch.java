/*
 * Declines every touch so that events pass to the parent row. The page still loads and draws as in
 * any WebView.
 */
package com.seldelio.forum.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

/**
 * A WebView for a list row's text that takes no touches, so a tap on it reaches the row and
 * the list scrolls over it.
 */
public class WebViewNoTonch extends WebView {

    public WebViewNoTonch(Context context) {
        super(context);
    }

    public WebViewNoTonch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WebViewNoTonch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Because ACTION_DOWN is declined, no later events of that gesture arrive here, so the web
        // content never scrolls or reacts to taps.
        return false;
    }
}
