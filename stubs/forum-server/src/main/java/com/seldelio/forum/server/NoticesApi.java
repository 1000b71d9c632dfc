// Replacement forum server: a small stand-in for the real forum server the app talks to.
package com.seldelio.forum.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** The signed-in account's notices (by catelog and read state) and its unread counts. */
public class NoticesApi implements ForumServer.Area {

    /** Catelog keys of the unread groups the messages tab shows. */
    static final List<String> ABOUT_ME = Arrays.asList("forum_reply_on_followed_post", "forum_comment_on_my_reply",
            "forum_refer_on_my_reply", "forum_refer_on_my_comment", "forum_mention_on_post", "forum_mention_on_reply",
            "forum_mention_on_comment");
    static final List<String> PRAISE_ME = Arrays.asList("forum_praise_my_post", "forum_praise_my_reply", "forum_praise_my_comment");
    static final List<String> FOLLOW_ME = Collections.singletonList("fun_account");
    static final List<String> LUCKY_PACK = Collections.singletonList("forum_lucky_pack_obtain");

    @Override
    public void register(ForumServer s) {
        s.route("notice/items/unread_amounts.json", this::unread);
        s.route("notice/items/list.json", this::list);
    }

    private static JsonObject amount(int n) {
        JsonObject o = new JsonObject();
        o.addProperty("amount", n);
        return o;
    }

    private static int unreadNotices(Store store, String me, List<String> keys) {
        int n = 0;
        for (Store.Notice x : store.notices) {
            if (me.equals(x.account_uuid) && "unread".equals(x.status_key) && keys.contains(x.catelog_key)) {
                n++;
            }
        }
        return n;
    }

    /**
     * amount_groups: unread notices per group, unread score records (score_changed), unread chat messages from
     * followed accounts (friend) and others (stranger) with the count per sender, and new posts of followed accounts.
     */
    private JsonObject unread(Req r) {
        Store.Account me = r.requireAccount();
        JsonObject groups = new JsonObject();
        groups.add("forum_praise_me", amount(unreadNotices(r.store, me.uuid, PRAISE_ME)));
        groups.add("fun_account", amount(unreadNotices(r.store, me.uuid, FOLLOW_ME)));
        int scores = 0;
        for (Store.ScoreRecord s : r.store.score_records) {
            if (me.uuid.equals(s.account_uuid) && !s.read) {
                scores++;
            }
        }
        groups.add("score_changed", amount(scores));
        groups.add("forum_about_me", amount(unreadNotices(r.store, me.uuid, ABOUT_ME)));
        groups.add("forum_lucky_pack", amount(unreadNotices(r.store, me.uuid, LUCKY_PACK)));

        int friend = 0;
        int stranger = 0;
        JsonArray accounts = new JsonArray();
        for (Map.Entry<String, Integer> e : ChatApi.unreadBySender(r.store, me.uuid).entrySet()) {
            if (r.store.has(r.store.follows, me.uuid, "account", e.getKey())) {
                friend += e.getValue();
            } else {
                stranger += e.getValue();
            }
            JsonObject a = new JsonObject();
            a.addProperty("uuid", e.getKey());
            a.addProperty("amount", String.valueOf(e.getValue()));
            accounts.add(a);
        }
        JsonObject keys = new JsonObject();
        keys.addProperty("friend", friend);
        keys.addProperty("stranger", stranger);
        // no activity (participated) messages exist on this server
        keys.addProperty("participated", 0);
        keys.add("accounts", accounts);
        JsonObject chat = new JsonObject();
        chat.add("catelog_keys", keys);
        groups.add("chat_messages", chat);

        List<Store.Post> posts = r.store.newFriendPosts(me.uuid);
        JsonObject friendPosts = new JsonObject();
        friendPosts.addProperty("amount", posts.size());
        if (posts.isEmpty()) {
            friendPosts.add("avatar_url", JsonNull.INSTANCE);
        } else {
            Store.Account author = r.store.account(posts.get(0).account_uuid);
            friendPosts.add("avatar_url", Json.avatar(r, author.avatar_uuid, Json.DEFAULT_AVATAR).get("normal"));
        }
        groups.add("friend_posts", friendPosts);

        JsonObject body = new JsonObject();
        body.add("amount_groups", groups);
        return body;
    }

    /**
     * query[catelog_keys] and query[scope_keys] (read / unread; both when absent), newest first, paged;
     * query[auto_set_read] marks the notices of the page read (the answer still shows their state before).
     */
    private JsonObject list(Req r) {
        Store.Account me = r.requireAccount();
        List<String> keys = r.listParam("query[catelog_keys]");
        List<String> scopes = r.listParam("query[scope_keys]");
        List<Store.Notice> mine = new ArrayList<>();
        for (Store.Notice n : r.store.notices) {
            if (me.uuid.equals(n.account_uuid) && (keys.isEmpty() || keys.contains(n.catelog_key))
                    && (scopes.isEmpty() || scopes.contains(n.status_key))) {
                mine.add(n);
            }
        }
        return Json.readPage(r, mine, n -> notice(r, n), n -> n.status_key = "read");
    }

    private static JsonObject notice(Req r, Store.Notice n) {
        JsonObject o = new JsonObject();
        o.add("status", Json.keyDesc(n.status_key, "read".equals(n.status_key) ? "已读" : "未读"));
        o.add("catelog", Json.keyDesc(n.catelog_key, r.store.notice_catelogs.getOrDefault(n.catelog_key, "")));
        Store.Account source = r.store.account(n.source_account_uuid);
        o.add("source_account", source == null ? JsonNull.INSTANCE : Json.account(r, source));
        o.addProperty("created_at", n.created_at);
        o.addProperty("outline", n.outline == null ? "" : n.outline);
        JsonObject target = new JsonObject();
        target.addProperty("type", n.target_type);
        // A comment has no page of its own: the app opens a non-post target's uuid as a reply page.
        target.addProperty("uuid", "post-comment".equals(n.target_type) ? n.reply_uuid : n.target_uuid);
        target.addProperty("reply_uuid", n.reply_uuid);
        o.add("target", target);
        return o;
    }
}
