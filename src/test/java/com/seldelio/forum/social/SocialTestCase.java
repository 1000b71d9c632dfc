/*
 * Helpers shared by the social tests: they flatten list rows to text, build intents with string
 * extras, and read or write store marks while holding the lock on server.store() that the tests'
 * other store code also takes.
 */
package com.seldelio.forum.social;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.seldelio.forum.ForumTestCase;
import com.seldelio.forum.server.Store;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Helpers of the discover, relations and mine tests: the texts of list items, intents and store marks. */
abstract class SocialTestCase extends ForumTestCase {

    static List<String> items(AbsListView list) {
        // On a ListView with headers or footers, getAdapter counts them too, so rows run from the
        // header count to count minus footers; each row view is built fresh with a null
        // convertView.
        int skip = list instanceof ListView ? ((ListView) list).getHeaderViewsCount() : 0;
        int end = list.getAdapter().getCount() - (list instanceof ListView ? ((ListView) list).getFooterViewsCount() : 0);
        List<String> out = new ArrayList<>();
        for (int i = skip; i < end; i++) {
            out.add(texts(list.getAdapter().getView(i, null, list)));
        }
        return out;
    }

    /**
     * A TextView gives its text and a group joins its children's texts depth first with "|",
     * skipping empty ones; children "a", "" and "b" give "a|b", and any other view gives "".
     */
    static String texts(View v) {
        if (v instanceof TextView) {
            return ((TextView) v).getText().toString();
        }
        StringBuilder b = new StringBuilder();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            String t = texts(((ViewGroup) v).getChildAt(i));
            b.append(b.length() > 0 && !t.isEmpty() ? "|" : "").append(t);
        }
        return b.toString();
    }

    static Intent with(Class<?> type, String... extras) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), type);
        // Extras come as key, value pairs; an odd count reads past the end on the last key and
        // throws.
        for (int k = 0; k < extras.length; k += 2) {
            i.putExtra(extras[k], extras[k + 1]);
        }
        return i;
    }

    boolean has(List<Store.Mark> marks, String account, String type, String target) {
        synchronized (server.store()) {
            return server.store().has(marks, account, type, target);
        }
    }

    void mark(List<Store.Mark> marks, String account, String type, String target) {
        synchronized (server.store()) {
            server.store().mark(marks, account, type, target);
        }
    }
}
