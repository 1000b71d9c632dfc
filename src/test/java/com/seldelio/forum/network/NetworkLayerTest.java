/*
 * Runs CommonRequest's get, post and upload calls and DownFileUtils against a running forum
 * server, blocking each test on a latch until the single callback arrives. The Call delegate
 * records whichever of loadSuccess or loadFailure fires and releases its await, while login and
 * upload build the form bodies those endpoints take. The session kept by a sign-in carries over to
 * later calls in the same test: an upload succeeds after login and fails with the server's message
 * once the session is destroyed. Caching is checked by reading TopicTreeUtils and
 * MobileSystemInitBean's local copy back after a request.
 */
package com.seldelio.forum.network;

import com.seldelio.forum.ForumTestCase;
import com.seldelio.forum.abstraction.CommonRequestDelegate;
import com.seldelio.forum.listener.ReqProgressCallBack;
import com.seldelio.forum.mode.MobileSystemInitBean;
import com.seldelio.forum.mode.TopicRecordsTreeBean;
import com.seldelio.forum.mode.UpdateImageBean;
import com.seldelio.forum.network.utils.DownFileUtils;
import com.seldelio.forum.sharepreferences.UserInfoPreUtil;
import com.seldelio.forum.utils.TopicTreeUtils;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * CommonRequest, LoadListData and DownFileUtils against the replacement forum server.
 */
public class NetworkLayerTest extends ForumTestCase {

    /** Records the one callback of a request. */
    private static class Call extends CommonRequestDelegate {
        /**
         * A count of one, so await returns after the first callback; a later callback finds the
         * latch at zero and only overwrites its field.
         */
        private final CountDownLatch done = new CountDownLatch(1);
        /**
         * The parsed bean, or the raw response text when the request was given a null class, as
         * the login test shows by casting it to String.
         */
        Object obj;
        /**
         * Set only on failure; tests assert it is null to show a request succeeded.
         */
        String error;

        @Override
        public void loadSuccess(Object obj) {
            // The field is written before countDown, and CountDownLatch orders that write before
            // the test thread's return from await, so the value is visible there.
            this.obj = obj;
            done.countDown();
        }

        @Override
        public void loadFailure(String errorMsg) {
            error = errorMsg;
            done.countDown();
        }

        /**
         * Fails the test instead of hanging when neither callback comes within 20 seconds, and
         * returns this so callers can read obj or error straight away.
         */
        Call await() throws InterruptedException {
            assertTrue("no callback", done.await(20, TimeUnit.SECONDS));
            return this;
        }
    }

    /**
     * Posts the sign-in form with a null bean class, so a success delivers the raw body; every
     * account uses the same password.
     */
    private static Call login(String login) throws InterruptedException {
        HashMap<String, String> body = new HashMap<>();
        body.put("form[input_value]", login);
        body.put("form[password]", "secret");
        Call call = new Call();
        new CommonRequest(context()).postCommonRequest(call, null, "account/sessions/create.json", body);
        return call.await();
    }

    /**
     * Sends the file as a multipart upload together with form fields giving the upload way and
     * file name, and parses the answer as UpdateImageBean.
     */
    private static Call upload(File file) throws InterruptedException {
        HashMap<String, String> body = new HashMap<>();
        body.put("image[upload_way]", "file");
        body.put("image[file]", "upload.jpg");
        Call call = new Call();
        new CommonRequest(context()).uploadCommonRequest(call, UpdateImageBean.class, "upload/images/create.json", body, file);
        return call.await();
    }

    /**
     * Writes an eight-byte file into the cache directory, replacing the previous one on each call.
     */
    private static File imageFile() throws Exception {
        File file = new File(context().getCacheDir(), "picked.jpg");
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3, 4, (byte) 0xFF, (byte) 0xD9});
        out.close();
        return file;
    }

    @Test
    public void getSendsQueryParsesTheTreeAndCachesItForTheSplash() throws Exception {
        HashMap<String, String> params = new HashMap<>();
        params.put("query[depth]", "-1");
        params.put("query[catelog_keys]", "category,property");
        // A null-valued entry is passed on purpose; the request must still succeed, as the null
        // error below shows.
        params.put("query[ignored]", null);
        Call call = new Call();
        new CommonRequest(context()).getCommonRequest(call, TopicRecordsTreeBean.class, "topic/records/trees.json", params);
        TopicRecordsTreeBean bean = (TopicRecordsTreeBean) call.await().obj;

        assertNull(call.error);
        assertNotNull(bean.getBody().getCategory().getUpdated_at());
        // Only category and property were asked for, so the tree's quality part is absent.
        assertNull(bean.getBody().getQuality());
        // Reading the tree back and matching updated_at shows the GET answer was also stored for
        // the splash screen.
        TopicRecordsTreeBean cached = TopicTreeUtils.getTree(context());
        assertEquals(bean.getBody().getCategory().getUpdated_at(), cached.getBody().getCategory().getUpdated_at());
    }

    @Test
    public void postParsesSystemInitCachesItAndItsPackageDownloadsWithProgress() throws Exception {
        Call call = new Call();
        // A post with no body; the android URL in its answer is what the download below fetches.
        new CommonRequest(context()).postCommonRequest(call, MobileSystemInitBean.class, "mobile/system/init.json");
        MobileSystemInitBean bean = (MobileSystemInitBean) call.await().obj;
        String url = bean.getBody().getAndroid().getUrl();
        assertEquals(url, MobileSystemInitBean.getLocalInstance(context()).getBody().getAndroid().getUrl());

        final CountDownLatch done = new CountDownLatch(1);
        // Arrays let the anonymous callback hand results to the test thread: index 0 holds the
        // total, index 1 the current count.
        final long[] progress = new long[2];
        final Object[] result = new Object[2];
        DownFileUtils.downLoadFile(url, context().getCacheDir().getAbsolutePath(), new ReqProgressCallBack() {
            @Override
            public void onProgress(long total, long current) {
                progress[0] = total;
                progress[1] = current;
            }

            @Override
            public void onFinish(boolean success, File file) {
                result[0] = success;
                result[1] = file;
                done.countDown();
            }
        });
        assertTrue(done.await(20, TimeUnit.SECONDS));
        assertEquals(true, result[0]);
        assertTrue(progress[0] > 0);
        // The last progress report reaches the total, and the saved file's length equals it, so
        // the whole body was written.
        assertEquals(progress[0], progress[1]);
        assertEquals(progress[0], ((File) result[1]).length());
    }

    @Test
    public void downloadOfAMissingFileFinishesUnsuccessfully() throws Exception {
        final CountDownLatch done = new CountDownLatch(1);
        // Starts as true, so a false after the wait can only have come from onFinish.
        final boolean[] success = {true};
        // A path the server does not serve; onFinish must still run, with false.
        DownFileUtils.downLoadFile(RequestUrl.baseUrl + "download/missing.apk", context().getCacheDir().getAbsolutePath(),
                new ReqProgressCallBack() {
                    @Override
                    public void onProgress(long total, long current) {
                    }

                    @Override
                    public void onFinish(boolean ok, File file) {
                        success[0] = ok;
                        done.countDown();
                    }
                });
        assertTrue(done.await(20, TimeUnit.SECONDS));
        assertEquals(false, success[0]);
    }

    @Test
    public void signInSessionIsKeptForAnUploadThatNeedsIt() throws Exception {
        Call login = login("alice");
        assertTrue(((String) login.obj).contains("\"status\":\"ok\""));
        // After sign-in the session cookie is found in UserInfoPreUtil, which is how the later
        // upload is authorised.
        assertTrue(UserInfoPreUtil.getInstance(context()).getSessionCookie().startsWith("_forum_session="));

        Call call = upload(imageFile());
        assertNull(call.error);
        assertNotNull(((UpdateImageBean) call.obj).getBody().getImage().getUuid());
    }

    @Test
    public void deleteBySignOutEndsTheSession() throws Exception {
        login("alice");
        HashMap<String, String> body = new HashMap<>();
        // Sign-out goes as a POST whose _method field asks for delete.
        body.put("_method", "delete");
        Call signOut = new Call();
        new CommonRequest(context()).postCommonRequest(signOut, null, "account/sessions/destroy.json", body);
        assertNull(signOut.await().error);

        // After sign-out the upload reaches loadFailure with the server's sign-in message, so the
        // old session no longer counts.
        assertEquals("请先登录", upload(imageFile()).error);
    }

    @Test
    public void serverErrorArrivesAtLoadFailureWithItsMessage() throws Exception {
        // An unknown account: the server's error message reaches loadFailure unchanged and obj
        // stays null.
        Call call = login("nobody");
        assertNull(call.obj);
        assertEquals("账号不存在", call.error);
    }
}
