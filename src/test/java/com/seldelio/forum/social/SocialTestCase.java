package com.seldelio.forum.social;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.seldelio.forum.ForumTestCase;
import com.seldelio.forum.R;
import com.seldelio.forum.abstraction.CommonRequestDelegate;
import com.seldelio.forum.mode.TopicRecordsTreeBean;
import com.seldelio.forum.network.CommonRequest;
import com.seldelio.forum.server.Store;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** Helpers of the discover, relations and mine tests: screens, lists, popups, requests and store marks. */
abstract class SocialTestCase extends ForumTestCase {

    static Object post(Class<?> type, String path, String... pairs) {
        final Object[] out = new Object[1];
        HashMap<String, String> body = new HashMap<>();
        for (int k = 0; k < pairs.length; k += 2) {
            body.put(pairs[k], pairs[k + 1]);
        }
        new CommonRequest(context()).postCommonRequest(new CommonRequestDelegate() {
            @Override
            public void loadSuccess(Object obj) {
                out[0] = obj;
            }

            @Override
            public void loadFailure(String msg) {
                out[0] = msg;
            }
        }, type, path, body);
        waitUntil(() -> out[0] != null);
        return out[0];
    }

    static void cacheTrees() {
        post(TopicRecordsTreeBean.class, "topic/records/trees.json", "query[depth]", "-1", "query[catelog_keys]", "category,property,quality");
    }

    static <T extends Fragment> T fragment(FragmentManager fm, Class<T> type, int index) {
        waitUntil(() -> find(fm, type, new ArrayList<>(), index) != null);
        return find(fm, type, new ArrayList<>(), index);
    }

    private static <T extends Fragment> T find(FragmentManager fm, Class<T> type, List<T> found, int index) {
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f) && f.getView() != null) {
                found.add(type.cast(f));
            }
            if (f != null && f.getHost() != null) {
                find(f.getChildFragmentManager(), type, found, index);
            }
        }
        return index < found.size() ? found.get(index) : null;
    }

    private static ListView findList(View v, int minRows) {
        if (v instanceof ListView && ((ListView) v).getAdapter() != null && rows((ListView) v) >= minRows) {
            return (ListView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ListView l = findList(((ViewGroup) v).getChildAt(i), minRows);
            if (l != null) {
                return l;
            }
        }
        return null;
    }

    static ListView list(View root, int minRows) {
        waitUntil(() -> findList(root, minRows) != null);
        return findList(root, minRows);
    }

    static int rows(ListView l) {
        return l.getAdapter().getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
    }

    static View row(ListView l, int i) {
        return l.getAdapter().getView(i + l.getHeaderViewsCount(), null, l);
    }

    static List<String> texts(ListView l, int id) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rows(l); i++) {
            out.add(text(row(l, i), id).split(" ")[0]);
        }
        return out;
    }

    static List<String> titles(ListView l) {
        return texts(l, R.id.content);
    }

    static List<String> items(AbsListView list) {
        int skip = list instanceof ListView ? ((ListView) list).getHeaderViewsCount() : 0;
        int end = list.getAdapter().getCount() - (list instanceof ListView ? ((ListView) list).getFooterViewsCount() : 0);
        List<String> out = new ArrayList<>();
        for (int i = skip; i < end; i++) {
            out.add(texts(list.getAdapter().getView(i, null, list)));
        }
        return out;
    }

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

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static View withText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View t = withText(((ViewGroup) v).getChildAt(i), text);
            if (t != null) {
                return t;
            }
        }
        return null;
    }

    static void click(View root, String text) {
        waitUntil(() -> withText(root, text) != null);
        withText(root, text).performClick();
    }

    static View popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    static void popup(String text) {
        click(popup(), text);
    }

    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (!type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("started " + intent);
        }
        return open(type, intent);
    }

    static Intent with(Class<?> type, String... extras) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), type);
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
