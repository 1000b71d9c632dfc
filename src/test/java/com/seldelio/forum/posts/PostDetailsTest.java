/*
 * Drives PostsDetailsActivity and PostedCommentDetailsActivity through Robolectric against the
 * test server's Store, signed in as alice. Each test opens a post by uuid with the row count it
 * expects, then clicks views, popup items and dialog entries, and checks both the screen text and
 * the Store's records: replies, comments, praises, favorites, follows, complaints and notices.
 * Other accounts act through PeerAccount, posting straight to the server before the screen opens.
 * Answers arrive asynchronously, so checks poll with waitUntil or waitToast, and the Store lists
 * the test edits directly are changed while holding the Store's monitor.
 */
package com.seldelio.forum.posts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.seldelio.forum.R;
import com.seldelio.forum.PeerAccount;
import com.seldelio.forum.activity.posts.ImageActivity;
import com.seldelio.forum.activity.posts.MyThemeActivity;
import com.seldelio.forum.activity.posts.PostedCommentDetailsActivity;
import com.seldelio.forum.activity.posts.PostsDetailsActivity;
import com.seldelio.forum.activity.posts.PostsPropertyLabelActivity;
import com.seldelio.forum.activity.userguide.other.UserDetailsActivity;
import com.seldelio.forum.server.Store;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;


/** Issue 9: a post and its replies; reply, comment, praise, favorite, follow, report, share, images. */
public class PostDetailsTest extends PostsTestCase {

    /**
     * The server's live Store, read directly by the assertions.
     */
    private Store store;
    private PostsDetailsActivity a;
    private ListView list;

    @Before
    public void alice() {
        // Runs before every test, so each one acts as alice.
        signIn("alice");
        store = server.store();
    }

    /**
     * Replaces both a and list with a freshly opened screen; callers pass the number of floor rows
     * that post is expected to show.
     */
    private void openPost(String uuid, int rows) {
        a = open(PostsDetailsActivity.class, new Intent(context(), PostsDetailsActivity.class).putExtra("uuid", uuid));
        list = list(a.findViewById(R.id.containList), rows);
    }

    /** What the open soft keyboard leaves (there is none here): the input bar shown, its field focused. */
    private static void typing(Activity a) {
        a.findViewById(R.id.sendMsgRl).setVisibility(View.VISIBLE);
        shadowOf(a).setCurrentFocus(a.findViewById(R.id.editMsg));
    }

    /**
     * Types the text and taps send; an empty string is used to check that sending nothing posts no
     * reply.
     */
    private static void send(Activity a, String text) {
        typing(a);
        ((EditText) a.findViewById(R.id.editMsg)).setText(text);
        a.findViewById(R.id.sendMsg).performClick();
    }

    /**
     * Counts one account's notices of one category, so a test can show a notice fired exactly once
     * and that another category did not fire.
     */
    private long notices(String account, String catelog) {
        return store.notices.stream().filter(x -> account.equals(x.account_uuid) && catelog.equals(x.catelog_key)).count();
    }

    @Test
    public void aPostShowsItsHeaderFloorsQuotesCommentsImagesAndLinks() {
        PeerAccount carol = new PeerAccount(server.baseUrl(), "carol");
        for (int i = 0; i < 12; i++) {
            // Twelve comments on reply-1 before the screen opens; with the two seeded ones that
            // gives the header's 14.
            carol.post("post/comments/create.json", "form[reply_uuid]", "reply-1", "form[content_value]", "评论" + i);
        }
        openPost("post-1", 2);
        View head = head(list);
        assertEquals("新手机上手体验", text(head, R.id.postedTitle));
        assertEquals("2回帖   14评论", text(head, R.id.right_top_textView));
        View first = row(list, 0);
        assertTrue(text(first, R.id.time).startsWith("1楼 "));
        ViewGroup comments = (ViewGroup) first.findViewById(R.id.repliesList);
        assertEquals("鲍勃回复爱丽丝: 谢谢！", ((TextView) comments.getChildAt(1)).getText().toString());
        // Children 0 to 9 stay visible and child 10 is hidden, so ten comments show inline and the
        // link offers the remaining 14 - 10 = 4.
        assertEquals(View.GONE, comments.getChildAt(10).getVisibility());
        assertEquals("查看更多4条评论", text(first, R.id.more_comment));
        View second = row(list, 1);
        assertEquals("引用1楼 鲍勃 看起来不错，续航怎么样？", text(second, R.id.referText));

        ((ViewGroup) second.findViewById(R.id.imagesLL)).getChildAt(0).findViewById(R.id.image1).performClick();
        // Tapping the reply's image starts ImageActivity with the upload's full URL; it shows 1/1
        // because the reply has a single image.
        Intent viewer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(server.baseUrl() + "uploads/img-reply-1.png", viewer.getStringExtra("urls"));
        assertEquals("1/1", text(open(ImageActivity.class, viewer), R.id.image_num));
        WebView body = (WebView) head.findViewById(R.id.postedContent);
        // Calling the WebView client directly stands in for a tap on a link in the post body; the
        // screen hands the link on in an Intent's url extra.
        shadowOf(body).getWebViewClient().shouldOverrideUrlLoading(body, "http://example.com/a");
        assertEquals("http://example.com/a", shadowOf(a).getNextStartedActivity().getStringExtra("url"));

        // bob has no nick name: his comment answering alice, carol's answering his, his floor quoted
        carol.post("post/comments/create.json", "form[reply_uuid]", "reply-1", "form[refer_comment_uuid]", "comment-2", "form[content_value]", "同问");
        synchronized (store) {
            // With the nick name gone, only the suffix of bob's row is checked, since the name
            // part then comes from somewhere else.
            store.account("acc-bob").nick_name = null;
        }
        openPost("post-1", 2);
        ViewGroup unnamed = (ViewGroup) row(list, 0).findViewById(R.id.repliesList);
        assertTrue(((TextView) unnamed.getChildAt(1)).getText().toString().endsWith("回复爱丽丝: 谢谢！"));
        // Child 14 is carol's new answer, the fifteenth comment on the floor, counted whether
        // shown or hidden.
        assertTrue(((TextView) unnamed.getChildAt(14)).getText().toString().startsWith("卡罗尔回复"));
        unnamed.getChildAt(1).performClick();
        row(list, 0).findViewById(R.id.commentTextView).performClick();
        // Choosing 引用 from the floor's popup makes that floor the quote target, which the input
        // bar's commentName then shows.
        tapPopupItem("引用");
        assertTrue(text(a, R.id.commentName).startsWith("引用1楼"));
        PostedCommentDetailsActivity floor = open(PostedCommentDetailsActivity.class,
                new Intent(context(), PostedCommentDetailsActivity.class).putExtra("uuid", "reply-1"));
        // The reply's own page lists all 15 comments, and the last one ends with carol's answer.
        assertTrue(text(row(list(floor.findViewById(R.id.containList), 15), 14), R.id.commentTextView).endsWith(": 同问"));

        // a mail link that no installed app takes says so instead of crashing
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        shadowOf(body).getWebViewClient().shouldOverrideUrlLoading(body, "mailto:bob@example.com");
        assertEquals("没有可用的应用打开此链接", ShadowToast.getTextOfLatestToast());
    }

    /**
     * The post starts with one praise: the first click shows 已赞2 and stores a praise, the second
     * goes back to 赞1 and removes it. Favorite and follow flip their labels the same way.
     */
    @Test
    public void praiseTwiceGivesBackTheFirstStateFavoriteAndFollowFlip() {
        openPost("post-1", 2);
        View head = head(list);
        TextView praise = (TextView) head.findViewById(R.id.praiseBtn);
        praise.performClick();
        waitUntil(() -> "已赞2".equals(praise.getText().toString()));
        assertTrue(store.has(store.praises, "acc-alice", "post-record", "post-1"));
        praise.performClick();
        waitUntil(() -> "赞1".equals(praise.getText().toString()));
        assertFalse(store.has(store.praises, "acc-alice", "post-record", "post-1"));

        // Praising bob's floor sends him exactly one forum_praise_my_reply notice.
        row(list, 0).findViewById(R.id.praiseRe).performClick();
        waitUntil(() -> "1".equals(text(row(list, 0), R.id.praiseTextView)));
        assertEquals(1L, notices("acc-bob", "forum_praise_my_reply"));

        TextView collect = (TextView) head.findViewById(R.id.collectBtn);
        TextView follow = (TextView) head.findViewById(R.id.followBtn);
        collect.performClick();
        waitUntil(() -> "取消收藏".equals(collect.getText().toString()));
        assertTrue(store.has(store.favorites, "acc-alice", "post-record", "post-1"));
        follow.performClick();
        waitUntil(() -> "取消关注".equals(follow.getText().toString()));
        follow.performClick();
        waitUntil(() -> "关注".equals(follow.getText().toString()));
        assertFalse(store.has(store.follows, "acc-alice", "post-record", "post-1"));
    }

    @Test
    public void aReplyQuotingAFloorWithAPictureKeepsItsRefer() throws Exception {
        openPost("post-1", 2);
        // An empty send; the later reply landing at index 3 shows that it stored nothing.
        send(a, "");
        row(list, 0).findViewById(R.id.commentTextView).performClick();
        tapPopupItem("引用");
        typing(a);
        a.findViewById(R.id.image).performClick();
        pickImages(a, a.findViewById(R.id.addImage), 1);
        send(a, "同意");
        waitToast("回复成功");
        // Index 3 is the fourth stored reply: three are seeded, so this one is post-1's third
        // floor.
        Store.Reply reply = store.replies.get(3);
        assertEquals(3, reply.floor_number);
        assertEquals("reply-1", reply.refer_reply_uuid);
        assertEquals(1, reply.image_uuids.size());
        assertEquals("引用1楼 鲍勃 看起来不错，续航怎么样？", text(row(list(a.findViewById(R.id.containList), 3), 2), R.id.referText));
        // bob follows post-1 and wrote the quoted floor: one notice, the quote's
        assertEquals(1L, notices("acc-bob", "forum_refer_on_my_reply"));
        assertEquals(0L, notices("acc-bob", "forum_reply_on_followed_post"));
    }

    @Test
    public void aReplyOnALongThreadShowsTheLastPage() {
        PeerAccount carol = new PeerAccount(server.baseUrl(), "carol");
        // Floors 2 to 25 on top of post-2's first make 25 floors, so with 20 per page the next
        // reply, 26, is the sixth row of page 2.
        for (int i = 2; i <= 25; i++) {
            carol.post("post/replies/create.json", "form[post_uuid]", "post-2", "form[content_value]", i + "楼");
        }
        openPost("post-2", 20);
        a.findViewById(R.id.commentPosts).performClick();
        send(a, "沙发不在了");
        // as on a device, the list is laid out again while the reply goes out
        View container = a.findViewById(R.id.containList);
        // page 2 of 20: floors 21 to 26
        waitUntil(() -> {
            // Each poll measures at exactly 480 by 800 and lays out, so rows are bound again; the
            // condition needs both the success toast and six rows.
            container.requestLayout();
            container.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            container.layout(0, 0, 480, 800);
        }, () -> "回复成功".equals(ShadowToast.getTextOfLatestToast()) && rows(findList(container, 0)) == 6);
        assertTrue(text(row(list(a.findViewById(R.id.containList), 6), 5), R.id.time).startsWith("26楼 "));

        // 40 replies: the next one is alone on page 3
        for (int i = 27; i <= 40; i++) {
            carol.post("post/replies/create.json", "form[post_uuid]", "post-2", "form[content_value]", i + "楼");
        }
        openPost("post-2", 20);
        a.findViewById(R.id.commentPosts).performClick();
        send(a, "第三页");
        View again = a.findViewById(R.id.containList);
        // Forty floors fill two pages exactly, so floor 41 is the only row on page 3.
        waitUntil(() -> rows(findList(again, 0)) == 1 && text(row(findList(again, 0), 0), R.id.time).startsWith("41楼 "));
    }

    @Test
    public void aFailedUploadStopsTheReplyWithAMessage() throws Exception {
        openPost("post-1", 2);
        a.findViewById(R.id.commentPosts).performClick();
        typing(a);
        a.findViewById(R.id.image).performClick();
        // A copy taken before clearing, so the sessions can be put back once the upload has
        // failed.
        Map<String, String> sessions = new HashMap<>(store.sessions);
        store.sessions.clear();
        // With no session the image upload fails with the sign-in message.
        pickImages(a, a.findViewById(R.id.addImage), 1);
        waitToast("请先登录");
        store.sessions.putAll(sessions);
        send(a, "看图");
        // No condition, just a full second, so any reply sent despite the failed upload has time
        // to reach the Store before it is counted.
        long end = System.currentTimeMillis() + 1000;
        waitUntil(() -> System.currentTimeMillis() > end);
        // Still the three seeded replies: the failed upload stopped the send.
        assertEquals(3, store.replies.size());
    }

    @Test
    public void theImageDeletedFromAReplyIsLeftOutWhenTheOtherUploadEndsFirst() throws Exception {
        openPost("post-1", 2);
        a.findViewById(R.id.commentPosts).performClick();
        typing(a);
        a.findViewById(R.id.image).performClick();
        View add = a.findViewById(R.id.addImage);
        // the screen is held while both answers come: the second, waiting last, is taken first
        synchronized (a) {
            // The last argument is the picked image's width, which the final check uses to tell
            // the two uploads apart.
            pickImages(a, add, 1, 40);
            // answersWaiting counts upload answers blocked on the held activity, so the second
            // pick starts only after the first answer is waiting.
            waitUntil(() -> answersWaiting() == 1);
            pickImages(a, add, 1, 80);
            waitUntil(() -> answersWaiting() == 2);
            Thread.sleep(200); // both asleep on the lock
        }
        // After the lock is released, settle lets both answers finish before the deletion.
        settle();
        ((ViewGroup) a.findViewById(R.id.imageContainer)).getChildAt(0).findViewById(R.id.updateImageDelete).performClick();
        send(a, "一张图");
        waitToast("回复成功");
        Store.Reply reply = store.replies.get(3);
        assertEquals(1, reply.image_uuids.size());
        // Child 0, the 40-wide first pick, was deleted; only the 80-wide upload stays on the
        // reply, even though its answer was handled first.
        assertEquals(80, store.upload(reply.image_uuids.get(0)).width);
    }

    @Test
    public void commentOnAReplyThenAnswerAndReportACommentOnTheReplysPage() {
        openPost("post-1", 2);
        row(list, 0).performClick();
        send(a, "好问题");
        waitToast("回复成功");
        // Two seeded comments plus the new one.
        assertEquals(3, ((ViewGroup) row(list, 0).findViewById(R.id.repliesList)).getChildCount());
        assertEquals("reply-1", store.comments.get(store.comments.size() - 1).reply_uuid);
        // One notice was seeded, so bob's count of 2 means the new comment added exactly one.
        assertEquals(2L, notices("acc-bob", "forum_comment_on_my_reply")); // one seeded

        PostedCommentDetailsActivity d = open(PostedCommentDetailsActivity.class,
                new Intent(context(), PostedCommentDetailsActivity.class).putExtra("uuid", "reply-1"));
        ListView comments = list(d.findViewById(R.id.containList), 3);
        // on the reply's page too, a link that no installed app takes says so instead of crashing
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        WebView replyBody = (WebView) d.findViewById(R.id.postedContent);
        shadowOf(replyBody).getWebViewClient().shouldOverrideUrlLoading(replyBody, "ftp://example.com/a.zip");
        assertEquals("没有可用的应用打开此链接", ShadowToast.getTextOfLatestToast());
        // Turned off again so the later activity starts succeed.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        // Row 1 is comment-2; tapping it also makes it the answer target, so the text sent next
        // carries refer_comment_uuid comment-2.
        row(comments, 1).performClick();
        tapPopupItem("赞");
        waitUntil(() -> store.has(store.praises, "acc-alice", "post-comment", "comment-2"));
        send(d, "不客气");
        list(d.findViewById(R.id.containList), 4);
        assertEquals("comment-2", store.comments.get(store.comments.size() - 1).refer_comment_uuid);
        assertEquals(1L, notices("acc-bob", "forum_refer_on_my_comment"));
        // the report topics fail to come: the waiting dialog goes
        Map<String, String> sessions = new HashMap<>(store.sessions);
        // With the sessions gone the report-topics request fails, and the waiting dialog must
        // close.
        store.sessions.clear();
        row(comments, 1).performClick();
        tapPopupItem("举报");
        waitToast("请求举报列表失败");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        store.sessions.putAll(sessions);
        row(comments, 1).performClick();
        tapPopupItem("举报");
        tapPopupItem("色情低俗");
        waitToast("举报成功");
        assertEquals("post-comment", store.complaints.get(0).target_type);
        // answering bob's comment: the answered name of the row added locally opens bob
        ((ViewGroup) row(list, 0).findViewById(R.id.repliesList)).getChildAt(1).performClick();
        send(a, "不用谢");
        waitUntil(() -> ((ViewGroup) row(list, 0).findViewById(R.id.repliesList)).getChildCount() == 4);
        TextView answer = (TextView) ((ViewGroup) row(list, 0).findViewById(R.id.repliesList)).getChildAt(3);
        assertEquals("爱丽丝回复鲍勃: 不用谢", answer.getText().toString());
        ((Spanned) answer.getText()).getSpans(5, 6, ClickableSpan.class)[0].onClick(answer);
        assertEquals("acc-bob", started(a, UserDetailsActivity.class).getStringExtra("uuid"));
    }

    @Test
    public void shareCopiesTheLinkReportsAndCopiesAReply() {
        openPost("post-1", 2);
        a.findViewById(R.id.btn_share).performClick();
        // Share dialog item 5 copies the post's wap link; item 6 below opens the report topics.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(5);
        assertEquals(server.baseUrl() + "wap/posts/post-1", clip());
        a.findViewById(R.id.btn_share).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(6);
        tapPopupItem("虚假信息");
        waitToast("举报成功");
        assertEquals("post-1", store.complaints.get(0).target_uuid);

        row(list, 1).findViewById(R.id.commentTextView).performClick();
        // 复制 on a floor copies that floor's text.
        tapPopupItem("复制");
        assertEquals("续航一天没问题，看图。", clip());
        // 详情 opens the reply's own page, titled by its floor
        row(list, 1).findViewById(R.id.commentTextView).performClick();
        tapPopupItem("详情");
        PostedCommentDetailsActivity floor = openNext(a, PostedCommentDetailsActivity.class);
        waitUntil(() -> !text(floor, R.id.title).isEmpty()); // the title is set once the reply arrives
        assertEquals("2楼", text(floor, R.id.title));
        row(list, 1).findViewById(R.id.commentTextView).performClick();
        tapPopupItem("举报");
        tapPopupItem("垃圾广告");
        waitUntil(() -> store.complaints.size() == 2);
        // The floor's report is the second complaint, aimed at reply-2.
        assertEquals("reply-2", store.complaints.get(1).target_uuid);
    }

    @Test
    public void aPostOrAReplyThatFailsToLoadShowsTheError() throws Exception {
        // opened from alice's list, which passes the post along, after the post was taken down
        MyThemeActivity mine = open(MyThemeActivity.class, new Intent(context(), MyThemeActivity.class).putExtra("uuid", "acc-alice"));
        ListView posts = list(mine, 2);
        settle();
        // Row 1 of alice's list is post-1, which the list passes along as text in the post extra.
        row(posts, 1).performClick();
        Intent intent = started(mine, PostsDetailsActivity.class);
        assertTrue(intent.getStringExtra("post").contains("新手机上手体验"));
        Store.Post post1 = Store.find(store.posts, "post-1");
        synchronized (store) {
            store.posts.remove(post1);
        }
        // The Intent still carries the post, but loading it fails, so the error text shows while
        // praise and share stay usable.
        a = open(PostsDetailsActivity.class, intent);
        waitUntil(() -> "帖子不存在".equals(text(a, R.id.errorMsg)));
        a.findViewById(R.id.btn_praise).performClick();
        a.findViewById(R.id.btn_share).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(5);
        // The copied link is built from the uuid, which the screen still has.
        assertEquals(server.baseUrl() + "wap/posts/post-1", clip());
        // back again: the retry loads the floors, and a reply goes out
        synchronized (store) {
            store.posts.add(post1);
        }
        // Retrying after the post is restored loads its two floors.
        a.findViewById(R.id.loadBtn).performClick();
        list(a.findViewById(R.id.containList), 2);
        a.findViewById(R.id.commentPosts).performClick();
        send(a, "还在");
        waitToast("回复成功");
        assertEquals("post-1", store.replies.get(3).post_uuid);

        PostedCommentDetailsActivity floor = open(PostedCommentDetailsActivity.class,
                new Intent(context(), PostedCommentDetailsActivity.class).putExtra("uuid", "reply-x"));
        waitUntil(() -> "回帖不存在".equals(text(floor, R.id.errorMsg)));
    }

    @Test
    public void thePostsLabelsCanBeFollowedAndOpenTheirTopic() {
        openPost("post-1", 2);
        head(list).findViewById(R.id.categoryLL).performClick();
        PostsPropertyLabelActivity labels = openNext(a, PostsPropertyLabelActivity.class);
        ListView rows = list(labels.findViewById(R.id.containList), 2);
        View share = row(rows, 0);
        assertEquals("分享", text(share, R.id.name));
        share.findViewById(R.id.removeIcon).performClick();
        // Following a label changes its removeIcon text to 已关注 and stores a topic follow.
        waitUntil(() -> "已关注".equals(text(share, R.id.removeIcon)));
        assertTrue(store.has(store.follows, "acc-alice", "topic", "prop-share"));
        row(rows, 1).performClick();
        // Tapping a label row starts a screen given that topic's uuid.
        assertEquals("cat-tech-phone", shadowOf(labels).getNextStartedActivity().getStringExtra("uuid"));
    }
}
