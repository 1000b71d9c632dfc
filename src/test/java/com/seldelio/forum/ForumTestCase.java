/*
 * Gives every screen test its own forum server and the helpers to drive the app under Robolectric.
 * startServer runs before each test and stopServer after it, and the base URL is set between them,
 * so every request a helper or screen sends reaches that test's server. Answers come back on
 * worker threads and are posted to the main looper, so nearly every helper goes through waitUntil,
 * which idles that looper in a loop and polls a condition. signIn, post and cacheTrees put the app
 * in the state its launch would leave. open, started and openNext move between screens, while
 * withText, findList, row and fragment search the view and fragment trees.
 */
package com.seldelio.forum;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.seldelio.forum.abstraction.CommonRequestDelegate;
import com.seldelio.forum.localalbum.LocalImageHelper;
import com.seldelio.forum.mode.LoginUserBean;
import com.seldelio.forum.mode.UserBean;
import com.seldelio.forum.network.CommonRequest;
import com.seldelio.forum.network.RequestUrl;
import com.seldelio.forum.server.ForumServer;
import com.seldelio.forum.service.ChatService;
import com.seldelio.forum.sharepreferences.UserInfoPreUtil;
import com.seldelio.forum.utils.AccountInfoShowWrap;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

/**
 * Base of the tests that run the app against the replacement forum server: each test gets a fresh
 * server (a fresh store from the seed) on a free loopback port, and RequestUrl.baseUrl points at it.
 * Also the helpers the screen tests share: requests, screens, lists, popups, toasts and images.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ForumTestCase {

    /**
     * Created fresh in startServer for each test; subclasses read its store and base URL to check
     * what the app did.
     */
    protected ForumServer server;

    @Before
    public void startServer() {
        // Port 0 takes any free port, so the real address is only known through baseUrl
        // afterwards.
        server = ForumServer.start(0);
        // A static field that every request the app builds reads, so it must be set before any
        // screen or helper sends one.
        RequestUrl.baseUrl = server.baseUrl();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Runs the main looper until the condition holds (answers arrive on worker threads and are
     * posted to the main thread); a condition that throws has not come true yet. Fails after 20 seconds.
     */
    protected static void waitUntil(Callable<Boolean> condition) {
        // Passes a no-op turn, so the condition is only checked after each idle.
        waitUntil(() -> { }, condition);
    }

    /** waitUntil that runs eachTurn before each idle of the main looper; what eachTurn throws fails at once. */
    protected static void waitUntil(Runnable eachTurn, Callable<Boolean> condition) {
        // The 20000 ms deadline is checked before each turn, so a condition that is true on the
        // first turn returns without sleeping.
        long end = System.currentTimeMillis() + 20000;
        Exception last = null;
        while (System.currentTimeMillis() < end) {
            eachTurn.run();
            // Idling runs what the worker threads posted to the main looper, which is where the
            // delegate callbacks and UI updates take effect.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                if (Boolean.TRUE.equals(condition.call())) {
                    return;
                }
            } catch (Exception e) {
                // Kept only as the cause of the timeout error, so a condition that kept throwing,
                // for example on a missing view, shows why it never came true.
                last = e;
            }
            try {
                // Lets the worker threads make progress; at 20 ms a turn, the 20 s limit allows
                // roughly a thousand polls.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Wrapped unchecked so callers need not declare it; the wait ends at once.
                throw new RuntimeException(e);
            }
        }
        throw new AssertionError("timed out", last);
    }

    /** Idles the main looper until no request is in flight (the request pool's threads wait for work). */
    protected static void settle() throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        // Returns only after three turns in a row with no busy worker, and a busy turn resets the
        // count to 0. Unlike waitUntil, it returns quietly when the 20 s run out.
        for (int quiet = 0; quiet < 3 && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean busy = false;
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                // Only RUNNABLE threads named LoadListData count, because idle pool threads
                // waiting for work are in another state.
                busy |= "LoadListData".equals(t.getName()) && t.getState() == Thread.State.RUNNABLE;
            }
            quiet = busy ? 0 : quiet + 1;
        }
    }

    /** Posts the key/value pairs through the app's CommonRequest (type null: the JSON unparsed); returns the answer or the failure message. */
    protected static Object post(Class<?> type, String path, String... pairs) {
        // An array so the anonymous delegate can assign to it; null means no answer yet, which is
        // what the wait polls.
        final Object[] out = new Object[1];
        HashMap<String, String> body = new HashMap<>();
        // The pairs go key, value, key, value; an odd count throws ArrayIndexOutOfBoundsException
        // on the last key.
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
        // Either callback ends the wait; a callback that delivers null leaves out[0] null and the
        // wait times out.
        waitUntil(() -> out[0] != null);
        return out[0];
    }

    /** Signs in as LoginActivity does: session, uuid, login flag and the cached profile. */
    protected void signIn(String login) {
        // Every login uses the same password; the cast fails if the server answers with a failure
        // message instead of a bean.
        LoginUserBean user = (LoginUserBean) post(LoginUserBean.class, "account/sessions/create.json",
                "form[input_value]", login, "form[password]", "x");
        UserInfoPreUtil pre = UserInfoPreUtil.getInstance(context());
        // The uuid and login flag are stored before infoShow, so its profile request is made as
        // this account.
        pre.setUserUuid(user.getHeader().getCurrent_account().getUuid());
        pre.setLogin(true);
        final Object[] result = new Object[1];
        AccountInfoShowWrap.infoShow(context(), new CommonRequestDelegate() {
            @Override
            public void loadSuccess(Object obj) {
                // Caches the profile as the app does after sign-in, so screens that read the local
                // user find it.
                UserBean.setLocalInstance(context(), (UserBean) obj);
                result[0] = obj;
            }

            @Override
            public void loadFailure(String errorMsg) {
                result[0] = errorMsg;
            }
        });
        // Waits for either callback; a failed profile load does not fail the sign-in here.
        waitUntil(() -> result[0] != null);
    }

    /** Fetches the topic trees as the splash screen asks for them (the network layer caches them for the tab bars). */
    protected static void cacheTrees() {
        // Depth -1 and the three catalog keys match the splash's request, so the cached trees are
        // the ones the tab bars read.
        post(null, "topic/records/trees.json", "query[depth]", "-1", "query[catelog_keys]", "category,property,quality");
    }

    /** Starts ChatService as MainActivity does (its first poll runs when the looper idles). */
    protected static void startChatService() {
        Robolectric.buildService(ChatService.class).create().startCommand(0, 1);
    }

    /** Creates, starts, resumes and shows an activity, then lets its first requests answer. */
    protected static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup runs create, start and resume and makes the window visible; the idle then runs
        // what those steps posted.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Waits for the next screen the activity starts, checks that it is of the type and returns its intent. */
    protected static Intent started(Activity from, Class<?> type) {
        // Peeking leaves the intent queued, so the get that follows returns the same one.
        waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Compares class names, so a screen started under another class fails with both names in
        // the message.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Opens the next screen the activity starts, which must be of the type. */
    protected static <T extends Activity> T openNext(Activity from, Class<T> type) {
        return open(type, started(from, type));
    }

    /** Taps the button and waits for the screen to close. */
    protected static void commit(Activity a, int button) {
        a.findViewById(button).performClick();
        // Returns as soon as finish has been called on the screen; a tap that never finishes it
        // times out.
        waitUntil(a::isFinishing);
    }

    protected static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The view in the tree showing the text, or null. */
    protected static View withText(View v, String text) {
        // Depth-first, checking a view before its children, so the first match in tree order wins.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        // The instanceof test in the loop condition ends the loop at once for a leaf view.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = withText(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps the view showing the text, once the tree shows it. */
    protected static void click(View root, String text) {
        waitUntil(() -> withText(root, text) != null);
        // Searches again after the wait, so the view tapped is the one in the tree now.
        withText(root, text).performClick();
    }

    /** The content of the last popup window shown. */
    protected static View popup() {
        // Throws if no popup has been shown yet, which tapPopupItem's wait treats as not yet true.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** Taps the item showing the text in the last popup, once it shows. */
    protected static void tapPopupItem(String text) {
        waitUntil(() -> withText(popup(), text) != null);
        click(popup(), text);
    }

    protected static void waitToast(String text) {
        // Only the latest toast is compared, so a matching toast followed by another one does not
        // count.
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected static String clip() {
        return ((ClipboardManager) context().getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString();
    }

    /** The first ListView in the tree with at least minRows rows, or null. */
    protected static ListView findList(View root, int minRows) {
        if (root instanceof ListView) {
            ListView l = (ListView) root;
            // A ListView's children are not searched. One with no adapter or too few rows yields
            // null here, and the search moves on to its siblings.
            return l.getAdapter() != null && rows(l) >= minRows ? l : null;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            ListView l = findList(((ViewGroup) root).getChildAt(i), minRows);
            if (l != null) {
                return l;
            }
        }
        return null;
    }

    /** Waits (idling the main looper) until the tree shows a list of at least minRows rows. */
    protected static ListView list(View root, int minRows) {
        waitUntil(() -> findList(root, minRows) != null);
        return findList(root, minRows);
    }

    protected static ListView list(Activity a, int minRows) {
        return list(a.getWindow().getDecorView(), minRows);
    }

    /** The list of the index-th fragment of the type in the screen. */
    protected static ListView list(FragmentActivity a, Class<? extends Fragment> type, int index, int minRows) {
        return list(fragment(a.getSupportFragmentManager(), type, index).getView(), minRows);
    }

    /** Rows of the list, headers and footers (the pull-to-refresh loading rows) not counted. */
    protected static int rows(ListView list) {
        // Example: an adapter count of 12 with one header and one footer gives 10 rows.
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** Row i after the headers, bound as the list binds it. */
    protected static View row(ListView list, int i) {
        // Offsets by the header count so that i = 0 is the first data row; a null convertView
        // makes the adapter build a new row.
        return list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list);
    }

    /** The first word of the view in each of the first n rows (binding a page's last row would ask for the next page). */
    protected static List<String> texts(ListView list, int id, int n) {
        List<String> out = new ArrayList<>();
        // Stops at the row count when n is larger.
        for (int i = 0; i < n && i < rows(list); i++) {
            // Keeps only the text before the first space; for example, "Title 12" gives "Title".
            out.add(text(row(list, i), id).split(" ")[0]);
        }
        return out;
    }

    protected static List<String> texts(ListView list, int id) {
        return texts(list, id, rows(list));
    }

    /** The titles of the first n post rows. */
    protected static List<String> titles(ListView list, int n) {
        return texts(list, R.id.content, n);
    }

    protected static List<String> titles(ListView list) {
        return titles(list, rows(list));
    }

    /** Waits for the index-th fragment of the type (child managers included) that has its view. */
    protected static <T extends Fragment> T fragment(FragmentManager fm, Class<T> type, int index) {
        // Each search starts with a new list because find fills it, and the index counts from 0
        // over that one pass.
        waitUntil(() -> find(fm, type, new ArrayList<>(), index) != null);
        return find(fm, type, new ArrayList<>(), index);
    }

    private static <T extends Fragment> T find(FragmentManager fm, Class<T> type, List<T> found, int index) {
        // A null entry fails isInstance, and the null check below keeps it out of the child
        // search.
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f) && f.getView() != null) {
                found.add(type.cast(f));
            }
            // Descends only into fragments that have a host, so their child managers are in use.
            if (f != null && f.getHost() != null) {
                find(f.getChildFragmentManager(), type, found, index);
            }
        }
        // The index counts in depth-first order, each fragment before its children, in each
        // manager's own order.
        return index < found.size() ? found.get(index) : null;
    }

    /** Picks images as a user does: the add button, 相册, the album's checked items. */
    protected static void pickImages(Activity a, View addButton, int count) throws Exception {
        // The default width is 40 pixels, the same as the fixed height.
        pickImages(a, addButton, count, 40);
    }

    /** The same, with images of this width. */
    protected static void pickImages(Activity a, View addButton, int count, int width) throws Exception {
        // Granted first so that opening the album is not held up by a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        addButton.performClick();
        popup().findViewById(R.id.photoAlbum).performClick();
        // The album screen is never built; its intent is only taken so that a result can be
        // delivered for it.
        Intent album = shadowOf(a).getNextStartedActivity();
        for (int i = 0; i < count; i++) {
            File f = File.createTempFile("pick", ".png", a.getCacheDir());
            ImageIO.write(new BufferedImage(width, 40, BufferedImage.TYPE_INT_RGB), "png", f);
            // The files go straight into the helper's checked list, because the result below
            // carries no data of its own.
            LocalImageHelper.getInstance(a).getCheckedItems().add(new LocalImageHelper.LocalFile(f.getPath()));
        }
        shadowOf(a).receiveResult(album, Activity.RESULT_OK, null);
    }

    /** A finger down at fromY, ten moves to toY, then up. */
    public static void drag(View view, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        // Ten equal steps; for example, a drag from 100 to 300 moves 20 px per event.
        float step = (toY - fromY) / 10;
        for (int i = 1; i <= 10; i++) {
            // All events are at x = 100, timed 10 ms apart from the down, and the up comes at 120
            // ms.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, fromY + step * i, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 100, toY, 0));
    }
}
