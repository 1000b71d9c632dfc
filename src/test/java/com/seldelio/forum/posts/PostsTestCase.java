package com.seldelio.forum.posts;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.seldelio.forum.ForumTestCase;
import com.seldelio.forum.R;
import com.seldelio.forum.ScreenKit;
import com.seldelio.forum.localalbum.LocalImageHelper;
import com.seldelio.forum.server.Store;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

/** Helpers of the post screens' tests. */
public abstract class PostsTestCase extends ForumTestCase {

    /** Fetches the topic trees (the network layer caches them for the tab bars, as after the splash screen). */
    protected static void cacheTrees() {
        ScreenKit.call("topic/records/trees.json");
    }

    /** Adds posts extra0..extra{n-1} by the account in the topic, one minute apart (the last newest). */
    protected void addPosts(int n, String account, String topic) {
        synchronized (server.store()) {
            for (int i = 0; i < n; i++) {
                Store.Post p = new Store.Post();
                p.uuid = "extra-" + i;
                p.account_uuid = account;
                p.title = "extra" + i;
                p.topic_uuids.add(topic);
                p.created_at = p.updated_at = p.reply_at = p.published_at = String.format("2026-02-01T00:%02d:00Z", i);
                server.store().posts.add(p);
            }
        }
    }

    /** The index-th fragment of the type under the manager (child managers included), or null. */
    protected static <T extends Fragment> T fragment(FragmentManager fm, Class<T> type, int index) {
        List<T> found = new ArrayList<>();
        collect(fm, type, found);
        return index < found.size() ? found.get(index) : null;
    }

    private static <T extends Fragment> void collect(FragmentManager fm, Class<T> type, List<T> found) {
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f)) {
                found.add(type.cast(f));
            }
            if (f != null && f.getHost() != null) {
                collect(f.getChildFragmentManager(), type, found);
            }
        }
    }

    protected static ListView list(View root, int minRows) {
        return ScreenKit.await(root, minRows);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The titles of the first n post rows (binding a page's last row would ask for the next page). */
    protected static List<String> titles(ListView list, int n) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < n && i < ScreenKit.rows(list); i++) {
            out.add(text(ScreenKit.row(list, i), R.id.content).split(" ")[0]);
        }
        return out;
    }

    protected static List<String> titles(ListView list) {
        return titles(list, ScreenKit.rows(list));
    }

    /** The post's header in its details screen (after the list's loading row). */
    protected static View head(ListView list) {
        return list.getAdapter().getView(1, null, list);
    }

    protected static void waitToast(String text) {
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected static View popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    private static View withText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = withText(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps the item showing the text in the last popup, once it shows. */
    protected static void tapPopupItem(String text) {
        waitUntil(() -> withText(popup(), text) != null);
        withText(popup(), text).performClick();
    }

    /** Picks images as a user does: the add button, 相册, the album's checked items. */
    protected static void pickImages(Activity a, int addButton, int count) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        a.findViewById(addButton).performClick();
        popup().findViewById(R.id.photoAlbum).performClick();
        Intent album = shadowOf(a).getNextStartedActivity();
        for (int i = 0; i < count; i++) {
            File f = File.createTempFile("pick", ".png", a.getCacheDir());
            try (FileOutputStream out = new FileOutputStream(f)) {
                out.write(Base64.getDecoder().decode(
                        "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg=="));
            }
            LocalImageHelper.getInstance(a).getCheckedItems().add(new LocalImageHelper.LocalFile(f.getPath()));
        }
        shadowOf(a).receiveResult(album, Activity.RESULT_OK, null);
    }
}
