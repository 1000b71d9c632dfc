/*
 * Tests the private chat screen against the test server: the rows of a conversation, sending text
 * and pictures, the menu, loading before and after the first page, older pages, pushed messages
 * and a refusal. chat() signs in and opens ChatActivity for a peer uuid, and the base class's list
 * and row helpers wait until the ListView holds the expected rows. Holding the store's lock stalls
 * the server, which the tests use to make one answer arrive before another. sentBy reads the
 * server's store directly, so checks see what the screen really sent rather than what it shows.
 */
package com.seldelio.forum.activity.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.seldelio.forum.ForumTestCase;
import com.seldelio.forum.PeerAccount;
import com.seldelio.forum.R;
import com.seldelio.forum.server.Store;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.stream.Collectors;

/** Issue 14, job 1: private chat. */
public class ChatTest extends ForumTestCase {

    private ChatActivity chat(String login, String peer) {
        signIn(login);
        // The peer's uuid and a display name travel as extras.
        return open(ChatActivity.class, new Intent(context(), ChatActivity.class).putExtra("uuid", peer).putExtra("name", "对方"));
    }

    private static String message(ListView list, int row) {
        return text(row(list, row), R.id.chat_msg_text);
    }

    /** The input box, focused as after typing (the screen hides the keyboard of the focused view). */
    private static EditText input(ChatActivity chat) {
        // The box is looked up on the activity; the picture button is found beside it instead,
        // because rows reuse the same image id.
        EditText edit = (EditText) chat.findViewById(R.id.editMsg);
        shadowOf(chat).setCurrentFocus(edit);
        return edit;
    }

    private static void send(ChatActivity chat, String text) {
        // An empty text still clicks send, so the screen's own empty check is what runs.
        input(chat).setText(text);
        chat.findViewById(R.id.sendMsg).performClick();
    }

    private List<Store.Message> sentBy(String account) {
        synchronized (server.store()) {
            // Filtered under the lock into a new list, so the result does not change while the
            // server thread keeps writing.
            return server.store().messages.stream().filter(m -> m.account_uuid.equals(account)).collect(Collectors.toList());
        }
    }

    @Test
    public void showsBothSidesAndSendsText() {
        ChatActivity chat = chat("alice", "acc-bob");
        // The seed has three messages between these two accounts.
        ListView list = list(chat, 3);
        assertEquals(3, rows(list));
        View peer = row(list, 0);
        View own = row(list, 1);
        // the peer's bubble is the left layout (no progress bar), one's own the right one
        assertNull(peer.findViewById(R.id.progressBar));
        assertNotNull(own.findViewById(R.id.progressBar));
        assertEquals("你好，手机还在用吗？", message(list, 0));
        // the first row shows its time; five minutes later, no separator
        assertEquals(View.VISIBLE, peer.findViewById(R.id.chat_item_msg_time).getVisibility());
        assertEquals(View.GONE, own.findViewById(R.id.chat_item_msg_time).getVisibility());

        send(chat, "");
        // An empty message is refused on the screen with a toast, and no row is added.
        waitToast("请输入消息内容");
        assertEquals(3, rows(list));
        send(chat, "晚上好");
        // The new row appears right after the click, before the server has answered.
        assertEquals(4, rows(list));
        // Two stored messages from the sender: the seeded one plus the one just sent.
        waitUntil(() -> sentBy("acc-alice").size() == 2);
        assertEquals("晚上好 acc-bob", sentBy("acc-alice").get(1).content + " " + sentBy("acc-alice").get(1).to_account_uuid);
    }

    @Test
    public void sendsAnImageShownByItsServerUrl() throws Exception {
        ChatActivity chat = chat("alice", "acc-bob");
        ListView list = list(chat, 3);
        // a text sent just before the picture answers first (the server holds it until the picture's row is in the list)
        synchronized (server.store()) {
            send(chat, "看图");
            // the picture button beside the input box (the rows have images under the same id)
            pickImages(chat, ((View) input(chat).getParent()).findViewById(R.id.image), 1);
        }

        // Three from the sender: the seeded message, the text and the picture.
        waitUntil(() -> sentBy("acc-alice").size() == 3);
        Store.Message sent = sentBy("acc-alice").stream().filter(m -> m.image_uuid != null).findFirst().get();
        // A picture message carries only the uploaded file's uuid and no text.
        assertNull(sent.content);
        assertTrue(server.store().upload(sent.image_uuid).bytes.length > 0);
        // the text's answer leaves the picture's place to the picture
        waitUntil(() -> String.valueOf(row(list, 4).findViewById(R.id.image).getTag(R.id.ViewTag_Url)).startsWith("http://"));
        // Five rows: three seeded, the text, then the picture in its place.
        assertEquals(5, rows(list));
        assertEquals("看图", message(list, 3));
        row(list, 4).findViewById(R.id.image).performClick();
        // Taps on the picture are read from the application shadow, where the image viewer is
        // started with a url ending in the upload's uuid.
        Intent show = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ShowImageActivity.class.getName(), show.getComponent().getClassName());
        assertTrue(show.getStringExtra("url").endsWith(sent.image_uuid + ".jpg"));
    }

    @Test
    public void menuDeletesTheDialogAndClosesTheScreen() {
        ChatActivity chat = chat("alice", "acc-bob");
        list(chat, 3);
        chat.findViewById(R.id.rightText).performClick();
        // While the signed-in account follows the peer, the first menu row offers to unfollow.
        assertEquals("取消关注", text(((ViewGroup) popup()).getChildAt(0), R.id.name));
        // alice stops following bob elsewhere: the next chat screen's menu follows the server
        new PeerAccount(server.baseUrl(), "alice").post("follow/accounts/destroy.json", "form[account_uuid]", "acc-bob", "_method", "delete");
        // A new screen reads the follow state again, so its menu offers to follow.
        chat = chat("alice", "acc-bob");
        list(chat, 3);
        chat.findViewById(R.id.rightText).performClick();
        ViewGroup menu = (ViewGroup) popup();
        // rows: 关注 / 屏蔽 / 加入黑名单 / 删除消息, then 取消
        assertEquals("关注", text(menu.getChildAt(0), R.id.name));
        TextView delete = (TextView) menu.getChildAt(3).findViewById(R.id.name);
        assertEquals("删除消息", delete.getText().toString());
        delete.performClick();
        // Deleting the dialog closes the screen once the server has answered.
        waitUntil(chat::isFinishing);
        // The delete removes the dialog only for the side that deleted it; the peer still lists
        // it.
        assertTrue(new PeerAccount(server.baseUrl(), "alice").post("chat/dialogs/list.json").contains("\"entries\":[]"));
        assertTrue(new PeerAccount(server.baseUrl(), "bob").post("chat/dialogs/list.json").contains("\"to_account_uuid\":\"acc-alice\""));
    }

    @Test
    public void sendsBeforeTheListArrivesAndShowsAListThatFails() {
        signIn("alice");
        ChatActivity chat;
        // the server answers nothing until the text is sent, so no page is loaded yet
        synchronized (server.store()) {
            chat = open(ChatActivity.class, new Intent(context(), ChatActivity.class).putExtra("uuid", "acc-bob").putExtra("name", "对方"));
            send(chat, "早");
        }
        // The text went out even though no page had loaded, and the list still arrives afterwards.
        waitUntil(() -> sentBy("acc-alice").size() == 2);
        list(chat, 3);

        // an account that is gone: its message and the retry button instead of the endless spinner
        ChatActivity gone = open(ChatActivity.class, new Intent(context(), ChatActivity.class).putExtra("uuid", "acc-gone").putExtra("name", "对方"));
        View root = gone.getWindow().getDecorView();
        // Polls the whole window, since the error message sits in a view the list helpers do not
        // reach.
        waitUntil(() -> withText(root, "账号不存在") != null);
        assertNotNull(gone.findViewById(R.id.loadBtn));
    }

    @Test
    public void loadsNewMessagesWhenChatServiceReportsThePeer() {
        ChatActivity chat = chat("alice", "acc-bob");
        list(chat, 3);
        new PeerAccount(server.baseUrl(), "bob").post("chat/messages/create.json", "form[to_account_uuid]", "acc-alice",
                "form[content_value]", "还在吗");
        // The service's report of the peer is what makes the open screen load the new message, so
        // it shows as a fourth and last row.
        startChatService();
        assertEquals("还在吗", message(list(chat, 4), 3));
    }

    @Test
    public void pullDownLoadsOlderMessages() {
        PeerAccount bob = new PeerAccount(server.baseUrl(), "bob");
        // With the three seeded messages this makes 28 in the conversation; the first page holds
        // the newest 20, from the sixth of these through the last.
        for (int i = 0; i < 25; i++) {
            bob.post("chat/messages/create.json", "form[to_account_uuid]", "acc-alice", "form[content_value]", "消息" + i);
        }
        ChatActivity chat = chat("alice", "acc-bob");
        ListView list = list(chat, 20);
        assertEquals(20, rows(list));
        assertEquals("消息5", message(list, 0));

        // laid out tall enough to show every row, so the list is at its top; then a pull down
        View pull = (View) list.getParent();
        // A height of 20000 lets every row fit, so the list sits at its top and a pull can begin.
        pull.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        pull.layout(0, 0, 480, 20000);
        drag(pull, 100, 600);
        // The pull prepends the 8 older messages (the three seeded ones and the first five of the
        // loop), so the first page's top row moves from index 0 to 8.
        waitUntil(() -> rows(list) == 28);
        assertEquals("你好，手机还在用吗？", message(list, 0));
        assertEquals("消息5", message(list, 8));
    }

    @Test
    public void blacklistedSenderIsRefusedWithTheServerMessage() {
        // carol has put dave on her blacklist (seed)
        ChatActivity chat = chat("dave", "acc-carol");
        // Nothing has been exchanged between these two, so the list loads empty.
        list(chat, 0);
        send(chat, "你好");
        waitToast("对方已将你加入黑名单，无法发送私信");
        // The server refused the message, so nothing from the sender was stored.
        assertTrue(sentBy("acc-dave").isEmpty());
    }
}
