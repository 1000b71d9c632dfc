/*
 * Opens every activity that the manifest declares, one after another, and collects the problems
 * instead of stopping at the first. It first signs in and lets the splash cache its trees. Each
 * screen is then built with the extras from intentFor, and settle waits for its requests to
 * finish. Any exception, uncaught worker-thread error, shown list load error or new toast is
 * recorded. All failures are joined into one assertion message at the end.
 */
package com.seldelio.forum.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.seldelio.forum.ForumTestCase;
import com.seldelio.forum.R;
import com.seldelio.forum.mode.ListItemBean;
import com.seldelio.forum.mode.UserBean;
import com.seldelio.forum.utils.TopicTreeUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * Issue 5: every activity of the manifest opens under Robolectric (layouts, views, resources) and
 * its first requests answer, signed in as alice after the launch has cached trees and init.
 */
public class AllScreensTest extends ForumTestCase {

    /** The extras each screen's callers give it (gaps_ui.md §6.2), from the seed. */
    private Intent intentFor(String name) throws Exception {
        // Class.forName throws for a name that is not on the classpath, and the caller records
        // that as this screen's failure.
        Intent i = new Intent(context(), Class.forName(name));
        String image = server.baseUrl() + "uploads/img-logo.png";
        // Switches on the simple name, the part after the last dot; screens not listed get no
        // extras.
        switch (name.substring(name.lastIndexOf('.') + 1)) {
            case "ChatActivity":
                return i.putExtra("uuid", "acc-bob").putExtra("name", "鲍勃");
            case "ShowImageActivity":
                return i.putExtra("url", image);
            case "WebActivity":
                return i.putExtra("url", server.baseUrl() + "pages/about");
            case "RegisterBindActivity":
                return i.putExtra("loginType", "wechat").putExtra("openid", "open-1").putExtra("token", "token-1")
                        .putExtra("headUrl", image).putExtra("other_name", "微信用户");
            case "NoticeListActivity":
            case "SignatureActivity":
            case "UpdateContactsActivity":
                return i.putExtra("flag", 1);
            case "ImageActivity":
                // The same single image is given as both the url and the urls extra.
                return i.putExtra("url", image).putExtra("urls", image);
            case "MyThemeActivity":
                return i.putExtra("uuid", "acc-alice");
            case "OthersFollowActivity":
            case "UserDetailsActivity":
                return i.putExtra("uuid", "acc-bob");
            case "PostsDetailsActivity":
                return i.putExtra("uuid", "post-1");
            case "PostedCommentDetailsActivity":
                return i.putExtra("uuid", "reply-1");
            case "PostsPropertyLabelActivity":
                ArrayList<ListItemBean> labels = new ArrayList<>();
                ListItemBean label = new ListItemBean("求助", "prop-ask");
                label.setCatelog("property");
                labels.add(label);
                return i.putExtra("propertyList", labels);
            case "SearchActivity":
                return i.putExtra("keyWords", "手机");
            case "ThemePostsListActivity":
                return i.putExtra("uuid", "cat-tech").putExtra("url", server.baseUrl() + "wap/topics/cat-tech");
            case "UserScoresActivity":
                return i.putExtra("unread_msg", "0");
            case "WorkEducationActivity":
                return i.putExtra("flag", "work");
            case "UserDetails2Activity":
                // Serializes the profile that signIn cached, which is null if that load failed.
                return i.putExtra("jsonUser", new Gson().toJson(UserBean.getLocalInstance(context())));
            case "LocalAlbum":
                return i.putExtra("Single", true);
            default:
                return i;
        }
    }

    /** The message of a shown list load error (ListBase* error_load_list), or null. */
    private static String loadError(View view) {
        // Only a shown view with the errorMsg id counts; a hidden error view is skipped.
        if (view.getId() == R.id.errorMsg && view.isShown()) {
            return ((TextView) view).getText().toString();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String error = loadError(((ViewGroup) view).getChildAt(i));
            if (error != null) {
                return error;
            }
        }
        return null;
    }

    @Test
    public void everyActivityOfTheManifestOpens() throws Exception {
        signIn("alice");
        Activity splash = open(SplashActivity.class, null);
        // Waits both for the splash to start its next screen and for the navigation tree to be
        // cached, so screens that need the tree find it.
        waitUntil(() -> shadowOf(splash).peekNextStartedActivity() != null && TopicTreeUtils.getNavigationsTree(context()) != null);

        final List<String> failures = new ArrayList<>();
        final String[] current = new String[1];
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        // Errors on worker threads never reach the test thread, so this handler records them under
        // the screen being opened, which is held in current.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> failures.add(current[0] + " (" + t.getName() + "): " + e));
        try {
            for (ActivityInfo info : context().getPackageManager().getPackageInfo(context().getPackageName(),
                    PackageManager.GET_ACTIVITIES).activities) {
                current[0] = info.name;
                // The toast count is taken before the screen opens, so only toasts shown while it
                // opened are reported.
                int toasts = ShadowToast.shownToastCount();
                try {
                    Activity screen = Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class),
                            intentFor(info.name)).setup().get();
                    // Uses settle rather than a condition, since screens differ in what they load.
                    settle();
                    String error = loadError(screen.getWindow().getDecorView());
                    if (error != null) {
                        failures.add(info.name + ": list failed to load: " + error);
                    }
                } catch (Throwable e) {
                    failures.add(info.name + ": " + e);
                    e.printStackTrace();
                }
                if (ShadowToast.shownToastCount() > toasts) {
                    failures.add(info.name + ": toast " + ShadowToast.getTextOfLatestToast());
                }
            }
        } finally {
            // Restored in finally, so the rest of the run keeps the earlier handler even when a
            // screen throws.
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
        assertTrue(String.join("\n", failures), failures.isEmpty());
    }
}
