package com.seldelio.forum;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.seldelio.forum.abstraction.CommonRequestDelegate;
import com.seldelio.forum.mode.LoginUserBean;
import com.seldelio.forum.mode.UserBean;
import com.seldelio.forum.network.CommonRequest;
import com.seldelio.forum.network.RequestUrl;
import com.seldelio.forum.server.ForumServer;
import com.seldelio.forum.sharepreferences.UserInfoPreUtil;
import com.seldelio.forum.utils.AccountInfoShowWrap;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.concurrent.Callable;

/**
 * Base of the tests that run the app against the replacement forum server: each test gets a fresh
 * server (a fresh store from the seed) on a free loopback port, and RequestUrl.baseUrl points at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ForumTestCase {

    protected ForumServer server;

    @Before
    public void startServer() {
        server = ForumServer.start(0);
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
        long end = System.currentTimeMillis() + 20000;
        Exception last = null;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                if (Boolean.TRUE.equals(condition.call())) {
                    return;
                }
            } catch (Exception e) {
                last = e;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        throw new AssertionError("timed out", last);
    }

    /** Signs in as LoginActivity does: session, uuid, login flag and the cached profile. */
    protected void signIn(String login) {
        final Object[] result = new Object[1];
        HashMap<String, String> body = new HashMap<>();
        body.put("form[input_value]", login);
        body.put("form[password]", "x");
        new CommonRequest(context()).postCommonRequest(new CommonRequestDelegate() {
            @Override
            public void loadSuccess(Object obj) {
                result[0] = obj;
            }

            @Override
            public void loadFailure(String errorMsg) {
                result[0] = errorMsg;
            }
        }, LoginUserBean.class, "account/sessions/create.json", body);
        waitUntil(() -> result[0] != null);
        UserInfoPreUtil pre = UserInfoPreUtil.getInstance(context());
        pre.setUserUuid(((LoginUserBean) result[0]).getHeader().getCurrent_account().getUuid());
        pre.setLogin(true);
        result[0] = null;
        AccountInfoShowWrap.infoShow(context(), new CommonRequestDelegate() {
            @Override
            public void loadSuccess(Object obj) {
                UserBean.setLocalInstance(context(), (UserBean) obj);
                result[0] = obj;
            }

            @Override
            public void loadFailure(String errorMsg) {
                result[0] = errorMsg;
            }
        });
        waitUntil(() -> result[0] != null);
    }

    /** Creates, starts, resumes and shows an activity, then lets its first requests answer. */
    protected static <T extends Activity> T open(Class<T> type, android.content.Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }
}
