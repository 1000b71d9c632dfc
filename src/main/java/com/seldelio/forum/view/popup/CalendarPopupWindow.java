/*
 * PopupWindow subclass whose no-argument constructor sets no content, size or style.
 */
package com.seldelio.forum.view.popup;

import android.widget.PopupWindow;

public class CalendarPopupWindow extends PopupWindow {


    public CalendarPopupWindow() {

    }
}
