package com.seldelio.forum;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/** Finds the list a screen shows and builds its rows as the list would. */
public final class ListViews {

    private ListViews() {
    }

    /** The first ListView in the tree with at least minRows rows, or null. */
    public static ListView find(View root, int minRows) {
        if (root instanceof ListView) {
            ListView l = (ListView) root;
            return l.getAdapter() != null && rows(l) >= minRows ? l : null;
        }
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                ListView l = find(g.getChildAt(i), minRows);
                if (l != null) {
                    return l;
                }
            }
        }
        return null;
    }

    /** Rows of the list, headers and footers (the pull-to-refresh loading rows) not counted. */
    public static int rows(ListView list) {
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** Row i after the headers, bound as the list binds it. */
    public static View row(ListView list, int i) {
        ListAdapter a = list.getAdapter();
        return a.getView(i + list.getHeaderViewsCount(), null, list);
    }
}
