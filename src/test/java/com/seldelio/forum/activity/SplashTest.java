/*
 * Drives SplashActivity against the test server and checks where it leads, what it caches and
 * which update dialog it raises. Each test opens the splash screen and waits for the next screen
 * to start. It then reads the topic trees and system init data the splash stored, or the dialog,
 * progress and toast it showed. The helpers change the server's Store while holding its lock, so
 * the next splash request sees the change; holding that same lock around a click keeps the server
 * from answering until the test lets it. wifi() sets the shadow ConnectivityManager's active
 * network, which decides whether an optional update is offered at all.
 */
package com.seldelio.forum.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;

import com.google.gson.JsonObject;
import com.seldelio.forum.ForumTestCase;
import com.seldelio.forum.activity.login.LoginActivity;
import com.seldelio.forum.mode.MobileSystemInitBean;
import com.seldelio.forum.server.Store;
import com.seldelio.forum.sharepreferences.ProjectSetingPreUtil;
import com.seldelio.forum.utils.DeviceInfoUtil;
import com.seldelio.forum.utils.FileCache;
import com.seldelio.forum.utils.TopicTreeUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Issue 5: the launch through SplashActivity (trees, init, next screen) and the update offer. */
public class SplashTest extends ForumTestCase {

    /**
     * The toast expected both when a downloaded package is refused and when the download itself
     * fails; it is compared by equality, so it must match the app's text exactly.
     */
    private static final String FAILED = "网络貌似出了点小问题, 请稍后重试.";

    private static AlertDialog offered() {
        // Polls because the dialog appears only after the init answer comes back on another
        // thread.
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String categoryName() {
        // Reads the tree the app cached, not the server's; it throws if nothing is cached yet, so
        // call it only after the splash has fetched the trees.
        return TopicTreeUtils.getTree(context()).getBody().getCategory().getTopics().getEntries().get(0).getName();
    }

    private static String navigationName() {
        // The navigation tree can be stored after the next screen has started, so callers poll on
        // this rather than read it once.
        return TopicTreeUtils.getNavigationsTree(context()).getBody().getTopic_navigations().getEntries().get(0).getShort_name();
    }

    /** Renames the first category and navigation; a non-null time also moves the trees' updated_at. */
    private void renameTrees(String name, String time) {
        Store store = server.store();
        // The server thread reads the same Store, so every change is made under its lock.
        synchronized (store) {
            store.topic_trees.get("category").entries.get(0).name = name;
            store.navigations.entries.get(0).short_name = name;
            // With a null time only the names change and updated_at stays put, so a client that
            // refetches only when the server is newer keeps its old names; the signed-in test
            // relies on both cases.
            if (time != null) {
                store.topic_trees.get("category").updated_at = time;
                store.navigations.updated_at = time;
            }
        }
    }

    /** The server offers a version above the app's, at url (null: the served package). */
    private void offerUpdate(boolean force, String url) {
        synchronized (server.store()) {
            JsonObject android = server.store().system.getAsJsonObject("android");
            // One above the installed app's version code, so the server's version always counts as
            // newer.
            android.addProperty("version_value", DeviceInfoUtil.getAppVersionCode(context()) + 1);
            android.addProperty("force_update", force);
            // A null url keeps the seeded one, which serves a real package; the forced-update test
            // passes a path the server does not have.
            if (url != null) {
                android.addProperty("url", url);
            }
        }
    }

    private static void wifi() {
        ConnectivityManager manager = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Tests that skip this run on the shadow's default network, where the optional-update test
        // shows no offer is made.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void firstLaunchFetchesTreesAndInitThenOpensLogin() {
        // No account is signed in, so the splash must end at the login screen and finish itself.
        SplashActivity splash = open(SplashActivity.class, null);
        started(splash, LoginActivity.class);
        assertTrue(splash.isFinishing());
        assertEquals("科技", categoryName());
        // The about url is built from the server's base url, which shows the init answer came from
        // this server and was cached.
        assertEquals(server.baseUrl() + "pages/about", MobileSystemInitBean.getLocalInstance(context()).getBody().getAbout_url());
        waitUntil(() -> TopicTreeUtils.getNavigationsTree(context()) != null);
        // The seeded version is not newer than the app's, so there is neither a dialog nor a
        // pending-update flag.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(ProjectSetingPreUtil.getInstance(context()).isShowUpdate());
    }

    @Test
    public void signedInLaunchRefetchesTreesOnlyWhenTheServerIsNewerAndOpensMain() {
        signIn("alice");
        started(open(SplashActivity.class, null), MainActivity.class);
        waitUntil(() -> TopicTreeUtils.getNavigationsTree(context()) != null);

        // First case: names change but updated_at does not, so the relaunch must keep the cached
        // category name.
        renameTrees("数码", null);
        started(open(SplashActivity.class, null), MainActivity.class);
        assertEquals("科技", categoryName());

        // Second case: a newer updated_at makes the splash refetch, so the new name shows up in
        // both trees.
        renameTrees("数码", "2026-02-01T00:00:00Z");
        started(open(SplashActivity.class, null), MainActivity.class);
        assertEquals("数码", categoryName());
        waitUntil(() -> "数码".equals(navigationName()));
    }

    @Test
    public void optionalUpdateIsOfferedOnWifiOnlyAndDecliningGoesOn() {
        offerUpdate(false, null);
        started(open(SplashActivity.class, null), LoginActivity.class);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // Off Wi-Fi the optional update is only remembered as pending, without a dialog.
        assertTrue(ProjectSetingPreUtil.getInstance(context()).isShowUpdate());

        wifi();
        SplashActivity splash = open(SplashActivity.class, null);
        AlertDialog ask = offered();
        assertEquals("是否升级", shadowOf(ask).getTitle());
        assertEquals("1. 修复已知问题\n2. 优化使用体验", shadowOf(ask).getMessage());
        // Declining must not hold up the launch; the splash still goes on to login.
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        started(splash, LoginActivity.class);
    }

    @Test
    public void acceptedUpdateDownloadsWithProgressAndRefusesAPackageNotSignedLikeTheApp() {
        wifi();
        offerUpdate(false, null);
        SplashActivity splash = open(SplashActivity.class, null);
        AlertDialog ask = offered();
        // the server answers the download only after the progress dialog is up
        synchronized (server.store()) {
            ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // Idling runs the click's main-thread work, including showing the progress dialog,
            // while the lock still stalls the server, so the dialog is caught before the download
            // ends.
            shadowOf(Looper.getMainLooper()).idle();
        }
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("正在下载", shadowOf(progress).getTitle());
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(FAILED, ShadowToast.getTextOfLatestToast());
        // The download ran to 100 and left forum.apk in the cache, yet the package is refused, as
        // the test name says, because it is not signed like the app; the toast and the lack of any
        // started activity show the launch stops there.
        assertEquals(100, progress.getProgress());
        assertFalse(progress.isShowing());
        assertTrue(new File(FileCache.getCacheDir(context()), "forum.apk").isFile());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void forcedUpdateIsOfferedOffWifiTooAndAFailedDownloadToasts() {
        offerUpdate(true, server.baseUrl() + "download/missing.apk");
        SplashActivity splash = open(SplashActivity.class, null);
        AlertDialog ask = offered();
        assertEquals("强制升级", shadowOf(ask).getTitle());
        // Not cancelable and with its negative button gone, a forced update leaves accepting as
        // the only way on.
        assertFalse(shadowOf(ask).isCancelable());
        assertEquals(View.GONE, ask.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(FAILED, ShadowToast.getTextOfLatestToast());
        // A failed download leaves no partial file behind under the url's name.
        assertFalse(new File(FileCache.getCacheDir(context()), "missing.apk").exists());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
