// Replacement forum server: a small stand-in for the real forum server the app talks to.
package com.seldelio.forum.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;

/**
 * Builders of the JSON shapes several endpoints share (account, avatar, image, topic/tree entry, post entry, reply,
 * comment, paginate). Flags ("followed?" ...) are computed for the request's signed-in account.
 */
public final class Json {

    /** Shown for accounts and topics without an image of their own (seeded uploads). */
    public static final String DEFAULT_AVATAR = "img-avatar-default";
    public static final String DEFAULT_TOPIC_AVATAR = "img-topic-default";

    private Json() {
    }

    public static JsonObject keyDesc(String key, String description) {
        JsonObject o = new JsonObject();
        o.addProperty("key", key);
        o.addProperty("description", description);
        return o;
    }

    public static String visibilityDescription(String key) {
        return "followed".equals(key) ? "我关注的人可见" : "private".equals(key) ? "仅自己可见" : "所有人可见";
    }

    public static JsonObject nil() {
        JsonObject o = new JsonObject();
        o.addProperty("nil?", true);
        return o;
    }

    public static JsonObject paginate(int total) {
        JsonObject o = new JsonObject();
        o.addProperty("total", total);
        return o;
    }

    /** {entries, paginate} of one page: query[page] (from 1) and query[per_page] (absent = everything). */
    public static <T> JsonObject page(Req r, List<T> all, Function<T, JsonElement> entry) {
        int perPage = Math.max(r.intParam("query[per_page]", all.size()), 0);
        int page = Math.max(r.intParam("query[page]", 1), 1);
        JsonArray entries = new JsonArray();
        long from = (long) (page - 1) * perPage;
        for (long i = from; i < Math.min(all.size(), from + perPage); i++) {
            entries.add(entry.apply(all.get((int) i)));
        }
        JsonObject o = new JsonObject();
        o.add("entries", entries);
        o.add("paginate", paginate(all.size()));
        return o;
    }

    /** A page of the items newest first (at equal times the later added first); query[auto_set_read] marks the page's items read. */
    public static <T extends Store.Entity> JsonObject readPage(Req r, List<T> items, Function<T, JsonElement> entry, Consumer<T> setRead) {
        List<T> all = new ArrayList<>(items);
        Collections.reverse(all);
        all.sort((x, y) -> Long.compare(Store.seconds(y.created_at), Store.seconds(x.created_at)));
        List<T> shown = new ArrayList<>();
        JsonObject page = page(r, all, t -> {
            shown.add(t);
            return entry.apply(t);
        });
        if (r.boolParam("query[auto_set_read]")) {
            shown.forEach(setRead);
        }
        return page;
    }

    public static <T> JsonArray array(List<T> items, Function<T, JsonElement> entry) {
        JsonArray a = new JsonArray();
        for (T t : items) {
            a.add(entry.apply(t));
        }
        return a;
    }

    // ---- files ----

    public static String uploadUrl(Req r, Store.Upload u) {
        return r.url("uploads/" + u.uuid + "." + Store.extension(u.file_name));
    }

    /** {url, width, height} */
    public static JsonObject size(Req r, Store.Upload u) {
        JsonObject o = new JsonObject();
        o.addProperty("url", uploadUrl(r, u));
        o.addProperty("width", u.width);
        o.addProperty("height", u.height);
        return o;
    }

    /** An uploaded image: uuid, the variants great/preview/thumb (chat) and sizes.small (post images), all the file itself. */
    public static JsonObject image(Req r, Store.Upload u) {
        JsonObject o = new JsonObject();
        o.addProperty("uuid", u.uuid);
        for (String v : new String[]{"great", "preview", "thumb"}) {
            o.add(v, size(r, u));
        }
        JsonObject sizes = new JsonObject();
        sizes.add("small", size(r, u));
        o.add("sizes", sizes);
        return o;
    }

    /** {normal, thumb} (accounts show normal, topics thumb): the image's URL (the fallback image when absent). */
    public static JsonObject avatar(Req r, String uploadUuid, String fallback) {
        Store.Upload u = r.store.upload(uploadUuid);
        u = u != null ? u : r.store.upload(fallback);
        JsonObject o = new JsonObject();
        String url = u == null ? null : uploadUrl(r, u);
        o.addProperty("normal", url);
        o.addProperty("thumb", url);
        return o;
    }

    // ---- accounts ----

    public static JsonObject account(Req r, Store.Account a) {
        JsonObject o = new JsonObject();
        o.addProperty("uuid", a.uuid);
        o.addProperty("nick_name", a.nick_name);
        o.addProperty("gender", a.gender);
        o.addProperty("wap_url", r.url("wap/accounts/" + a.uuid));
        o.addProperty("created_at", a.created_at);
        o.add("avatar", avatar(r, a.avatar_uuid, DEFAULT_AVATAR));
        return o;
    }

    /** account + the viewer's relations to it: followed?/blocked?/blacked?/me?. */
    public static JsonObject accountFlags(Req r, Store.Account a) {
        JsonObject o = account(r, a);
        String me = r.accountUuid();
        o.addProperty("followed?", r.store.has(r.store.follows, me, "account", a.uuid));
        o.addProperty("blocked?", r.store.has(r.store.blocks, me, "account", a.uuid));
        o.addProperty("blacked?", r.store.has(r.store.blacks, me, "account", a.uuid));
        o.addProperty("me?", a.uuid.equals(me));
        return o;
    }

    // ---- topics ----

    public static JsonObject topic(Req r, Store.Topic t) {
        JsonObject o = new JsonObject();
        String wap = r.url("wap/topics/" + t.uuid);
        o.addProperty("uuid", t.uuid);
        o.addProperty("name", t.name);
        o.addProperty("short_name", t.short_name != null ? t.short_name : t.name);
        o.addProperty("url_name", t.url_name);
        o.addProperty("catelog", t.catelog);
        o.addProperty("catelog_key", t.catelog);
        o.addProperty("wap_url", wap);
        o.add("avatar", avatar(r, t.avatar_uuid, DEFAULT_TOPIC_AVATAR));
        o.addProperty("followed?", r.store.has(r.store.follows, r.accountUuid(), "topic", t.uuid));
        o.addProperty("followed_amount", r.store.count(r.store.follows, "topic", t.uuid));
        JsonObject ref = new JsonObject();
        ref.addProperty("uuid", t.uuid);
        ref.addProperty("wap_url", wap);
        o.add("topic", ref);
        return o;
    }

    /** A tree entry with its children down to depth levels (depth < 0 = all; cut levels get children []). */
    public static JsonObject treeEntry(Req r, Store.Topic t, int depth) {
        JsonObject o = topic(r, t);
        JsonArray children = new JsonArray();
        if (depth != 1) {
            for (Store.Topic c : t.children) {
                children.add(treeEntry(r, c, depth - 1));
            }
        }
        o.add("children", children);
        return o;
    }

    public static JsonObject navigation(Req r, Store.Navigation n) {
        JsonObject o = new JsonObject();
        o.addProperty("uuid", n.uuid);
        o.addProperty("short_name", n.short_name);
        o.add("avatar", avatar(r, n.avatar_uuid, DEFAULT_TOPIC_AVATAR));
        Store.Topic t = r.store.topic(n.topic_uuid);
        if (t != null) {
            JsonObject ref = new JsonObject();
            ref.addProperty("uuid", t.uuid);
            ref.addProperty("wap_url", r.url("wap/topics/" + t.uuid));
            o.add("topic", ref);
        }
        o.add("children", array(n.children, c -> navigation(r, c)));
        return o;
    }

    // ---- content ----

    public static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** Plain text as paragraphs, then one <img src small-src great-src> paragraph per image. */
    public static String html(Req r, String content, List<String> imageUuids) {
        StringBuilder b = new StringBuilder();
        for (String line : content.split("\n")) {
            if (!line.trim().isEmpty()) {
                b.append("<p>").append(escape(line)).append("</p>");
            }
        }
        for (String uuid : imageUuids) {
            Store.Upload u = r.store.upload(uuid);
            if (u != null) {
                String url = escape(uploadUrl(r, u));
                b.append("<p><img src=\"").append(url).append("\" small-src=\"").append(url)
                        .append("\" great-src=\"").append(url).append("\"></p>");
            }
        }
        return b.toString();
    }

    /** The text on one line, at most 100 characters. */
    public static String outline(String content) {
        String s = content.replaceAll("\\s+", " ").trim();
        return s.codePointCount(0, s.length()) <= 100 ? s : s.substring(0, s.offsetByCodePoints(0, 100)) + "…";
    }

    public static JsonObject praise(Req r, String type, String uuid) {
        JsonObject praise = new JsonObject();
        praise.addProperty("amount", r.store.count(r.store.praises, type, uuid));
        praise.addProperty("checked?", r.store.has(r.store.praises, r.accountUuid(), type, uuid));
        JsonObject o = new JsonObject();
        o.add("praise", praise);
        return o;
    }

    public static JsonObject amounter(int replies, int comments) {
        JsonObject o = new JsonObject();
        o.addProperty("replies", replies);
        o.addProperty("comments", comments);
        return o;
    }

    /** The author, or a nameless account for an anonymous post seen by someone else. */
    private static JsonObject author(Req r, String accountUuid, boolean anonymous) {
        Store.Account a = r.store.account(accountUuid);
        if (a != null && !(anonymous && !a.uuid.equals(r.accountUuid()))) {
            return account(r, a);
        }
        JsonObject o = new JsonObject();
        o.addProperty("uuid", "");
        o.addProperty("nick_name", "匿名用户");
        o.add("avatar", avatar(r, null, DEFAULT_AVATAR));
        return o;
    }

    /** A post entry, the shape of lists, list_by_uuids and the detail (content, images, counters, flags). */
    public static JsonObject post(Req r, Store.Post p) {
        JsonObject o = new JsonObject();
        String html = html(r, p.content, p.image_uuids);
        o.addProperty("uuid", p.uuid);
        o.addProperty("title", p.title);
        o.addProperty("outline", outline(p.content));
        o.addProperty("html", html);
        o.addProperty("created_at", p.created_at);
        o.addProperty("updated_at", p.updated_at);
        o.addProperty("wap_url", r.url("wap/posts/" + p.uuid));
        List<Store.Upload> images = new ArrayList<>();
        for (String uuid : p.image_uuids) {
            Store.Upload u = r.store.upload(uuid);
            if (u != null) {
                images.add(u);
            }
        }
        o.addProperty("images_amount", images.size());
        JsonObject imagesObj = new JsonObject();
        imagesObj.add("whole", array(images, u -> image(r, u)));
        o.add("images", imagesObj);
        List<Store.Reply> replies = r.store.repliesOf(p.uuid);
        int comments = 0;
        for (Store.Reply x : replies) {
            comments += r.store.commentsOf(x.uuid).size();
        }
        o.add("amounter", amounter(replies.size(), comments));
        o.add("evaluations", praise(r, "post-record", p.uuid));
        o.add("account", author(r, p.account_uuid, "private".equals(p.anonymity_key)));
        JsonObject accept = new JsonObject();
        for (String catelog : new String[]{"category", "property"}) {
            JsonArray list = new JsonArray();
            for (String uuid : p.topic_uuids) {
                Store.Topic t = r.store.topic(uuid);
                if (t != null && catelog.equals(t.catelog)) {
                    list.add(topic(r, t));
                }
            }
            if (list.size() > 0) {
                accept.add(catelog, list);
            }
        }
        o.add("accept_topics", accept);
        o.addProperty("followed?", r.store.has(r.store.follows, r.accountUuid(), "post-record", p.uuid));
        o.addProperty("favorited?", r.store.has(r.store.favorites, r.accountUuid(), "post-record", p.uuid));
        JsonObject content = new JsonObject();
        content.addProperty("outline", outline(p.content));
        content.addProperty("html", html);
        content.addProperty("plain_words_amount", p.content.codePointCount(0, p.content.length()));
        o.add("content", content);
        return o;
    }

    /** Fields replies and comments share: text, time, praise, favorite flag and author. */
    private static JsonObject written(Req r, String type, Store.Entity e, String updatedAt, String content, List<String> images, String author) {
        JsonObject o = new JsonObject();
        o.addProperty("uuid", e.uuid);
        o.addProperty("nil?", false);
        o.addProperty("created_at", e.created_at);
        o.addProperty("updated_at", updatedAt);
        o.addProperty("outline", outline(content));
        o.addProperty("plain", content);
        o.addProperty("html", html(r, content, images));
        o.addProperty("images_amount", images.size());
        o.addProperty("words_amount", content.codePointCount(0, content.length()));
        o.addProperty("favorited?", r.store.has(r.store.favorites, r.accountUuid(), type, e.uuid));
        o.add("evaluations", praise(r, type, e.uuid));
        o.add("account", author(r, author, false));
        return o;
    }

    private static JsonObject replyCore(Req r, Store.Reply x) {
        JsonObject o = written(r, "post-reply", x, x.updated_at, x.content, x.image_uuids, x.account_uuid);
        o.addProperty("wap_url", r.url("wap/replies/" + x.uuid));
        o.addProperty("floor_number", x.floor_number);
        o.add("amounter", amounter(0, r.store.commentsOf(x.uuid).size()));
        return o;
    }

    /**
     * A reply (floor): its fields, refer (the quoted reply, or {"nil?":true}) and its first comments
     * (query[comments_per_page], default 20, oldest first) with their paginate.
     */
    public static JsonObject reply(Req r, Store.Reply x) {
        JsonObject o = replyCore(r, x);
        Store.Reply refer = Store.find(r.store.replies, x.refer_reply_uuid);
        JsonObject ref = nil();
        if (refer != null) {
            ref = replyCore(r, refer);
            ref.add("comments", noComments());
            ref.add("refer", nil());
        }
        o.add("refer", ref);
        List<Store.Comment> all = r.store.commentsOf(x.uuid);
        int n = Math.max(r.intParam("query[comments_per_page]", 20), 0);
        JsonObject comments = new JsonObject();
        comments.add("entries", array(all.subList(0, Math.min(n, all.size())), c -> comment(r, c)));
        comments.add("paginate", paginate(all.size()));
        o.add("comments", comments);
        return o;
    }

    private static JsonObject noComments() {
        JsonObject o = new JsonObject();
        o.add("entries", new JsonArray());
        o.add("paginate", paginate(0));
        return o;
    }

    private static JsonObject commentCore(Req r, Store.Comment c) {
        JsonObject o = written(r, "post-comment", c, c.updated_at, c.content, new ArrayList<>(), c.account_uuid);
        o.add("amounter", amounter(0, 0));
        o.add("comments", noComments());
        return o;
    }

    /** A comment with refer (the answered comment, or {"nil?":true}). */
    public static JsonObject comment(Req r, Store.Comment c) {
        JsonObject o = commentCore(r, c);
        Store.Comment refer = Store.find(r.store.comments, c.refer_comment_uuid);
        JsonObject ref = nil();
        if (refer != null) {
            ref = commentCore(r, refer);
            ref.add("refer", nil());
        }
        o.add("refer", ref);
        return o;
    }
}
