/*
 * Drives the new-post screen against the test server's store. The write helper fills in the title
 * and body and picks a visibility from the popup. The sendAndWait helper taps send, waits for the
 * success dialog and returns the one post the store gained. Each test then checks that post's
 * stored fields. Some tests follow the success dialog's buttons into the author's post list or the
 * details screen, switching the signed-in account to see what a different reader gets.
 */
package com.seldelio.forum.posts;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.seldelio.forum.R;
import com.seldelio.forum.activity.posts.MyThemeActivity;
import com.seldelio.forum.activity.posts.PostedActivity;
import com.seldelio.forum.activity.posts.PostsDetailsActivity;
import com.seldelio.forum.server.Store;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;



/** Issue 10: a new post with images, visibility, anonymity and a topic (post/records/create.json). */
public class PostedTest extends PostsTestCase {

    /**
     * Every screen built in a test acts as this account until a test signs in as another one,
     * which the tests only do after the post is stored.
     */
    @Before
    public void alice() {
        signIn("alice");
    }

    private PostedActivity write(String title, int visibility) {
        // The topic_uuid extra is what the stored post carries as its only topic, as the
        // private-post test asserts.
        PostedActivity p = open(PostedActivity.class, new Intent(context(), PostedActivity.class).putExtra("topic_uuid", "cat-life-food"));
        ((TextView) p.findViewById(R.id.postTitle)).setText(title);
        ((TextView) p.findViewById(R.id.content)).setText("带了三明治\n和水果");
        // Tapping picSet is what shows the visibility popup that popup() reads on the next line,
        // so the two steps must stay in this order.
        p.findViewById(R.id.picSet).performClick();
        popup().findViewById(visibility).performClick();
        return p;
    }

    private Store.Post sendAndWait(PostedActivity p) {
        // Counting before the tap lets the method return exactly the post this send appended, at
        // index before, without matching on title or uuid.
        int before = server.store().posts.size();
        p.findViewById(R.id.rightText).performClick();
        // the success dialog (a progress dialog shows first, also while the uploads run)
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.show_post) != null);
        // The count is checked only after the success dialog, because the post is stored
        // asynchronously after the uploads finish.
        assertEquals(before + 1, server.store().posts.size());
        return server.store().posts.get(before);
    }

    @Test
    public void aPrivatePostWithTwoImagesInATopicShowsOnlyToItsAuthor() throws Exception {
        PostedActivity p = write("周末野餐", R.id.privateText);
        // The row's label must already show the popup's choice before anything is sent.
        assertEquals("私密", ((TextView) p.findViewById(R.id.setTextView)).getText().toString());
        pickImages(p, p.findViewById(R.id.addImage), 2);
        // sent while the uploads still run: the post waits for both
        Store.Post post = sendAndWait(p);
        // Two images were picked, so the post must carry both upload uuids.
        assertEquals(2, post.image_uuids.size());
        assertEquals(asList("cat-life-food"), post.topic_uuids);
        assertEquals("private", post.visible_status_key);

        // sendAndWait left the success dialog as the latest dialog, so its buttons can be tapped
        // here.
        Dialog done = ShadowDialog.getLatestDialog();
        done.findViewById(R.id.allPost).performClick();
        Intent mine = started(p, MyThemeActivity.class);
        assertEquals("acc-alice", mine.getStringExtra("uuid"));
        // Three rows are expected for the author: the new private post first, then two posts
        // already in the store.
        assertEquals(asList("周末野餐", "购物清单", "新手机上手体验"),
                titles(list(open(MyThemeActivity.class, mine), 3)));
        signIn("bob");
        // The same intent built under another account lists only one row, so the private post is
        // not shown to a different reader.
        assertEquals(asList("新手机上手体验"), titles(list(open(MyThemeActivity.class, mine), 1)));
    }

    @Test
    public void theImageDeletedIsLeftOutWhenTheOtherUploadEndsFirst() throws Exception {
        PostedActivity p = write("两张图", R.id.publicText);
        View add = p.findViewById(R.id.addImage);
        // the screen is held while both answers come: the second, waiting last, is taken first
        synchronized (p) {
            pickImages(p, add, 1, 40);
            waitUntil(() -> answersWaiting() == 1);
            pickImages(p, add, 1, 80);
            waitUntil(() -> answersWaiting() == 2);
            Thread.sleep(200); // both asleep on the lock
        }
        // settle lets both released answers reach the screen, so the image container has its rows
        // before the delete tap.
        settle();
        ((ViewGroup) p.findViewById(R.id.imageContainer)).getChildAt(0).findViewById(R.id.updateImageDelete).performClick();
        // After row 0 is deleted, the post must keep only the 80-wide upload. Which upload
        // finished first does not decide which image is dropped.
        Store.Post post = sendAndWait(p);
        assertEquals(1, post.image_uuids.size());
        assertEquals(80, server.store().upload(post.image_uuids.get(0)).width);
    }

    @Test
    public void anAnonymousPostHidesItsAuthorFromOthers() {
        PostedActivity p = write("匿名提问", R.id.anonymity);
        Store.Post post = sendAndWait(p);
        // Choosing anonymity stores the anonymity key as "private" and leaves visibility at
        // "default".
        assertEquals("private", post.anonymity_key);
        assertEquals("default", post.visible_status_key);
        // show_post starts the details screen with the new post's uuid as its extra.
        ShadowDialog.getLatestDialog().findViewById(R.id.show_post).performClick();
        Intent show = shadowOf(p).getNextStartedActivity();
        assertEquals(post.uuid, show.getStringExtra("uuid"));
        // The post is read as a different account, which is what must hide the author's name.
        signIn("bob");
        PostsDetailsActivity seen = open(PostsDetailsActivity.class, show);
        ListView list = list(seen.findViewById(R.id.containList), 0);
        // Details load asynchronously, so the header row's title is awaited before the author name
        // is read.
        waitUntil(() -> "匿名提问".equals(text(head(list), R.id.postedTitle)));
        assertEquals("匿名用户", text(head(list), R.id.item_name));
    }

    @Test
    public void anEmptyTitleIsRefusedWithTheServersMessage() {
        // An empty title is sent as it is. The refusal toast carries the server's own message.
        PostedActivity p = write("", R.id.publicText);
        p.findViewById(R.id.rightText).performClick();
        waitToast("标题不能为空");
        // The store still holds only its five seeded posts, so nothing was created.
        assertEquals(5, server.store().posts.size());
    }
}
