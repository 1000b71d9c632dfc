// Replacement forum server: a small stand-in for the real forum server the app talks to.
package com.seldelio.forum.server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Posts: the filtered, sorted and paged list, details by uuids, one post, and writing a new post. */
public class PostsApi implements ForumServer.Area {

    @Override
    public void register(ForumServer s) {
        s.route("post/records/list.json", this::list);
        s.route("post/records/list_by_uuids.json", this::listByUuids);
        s.route("post/records/show.json", this::show);
        s.route("post/records/create.json", this::create);
    }

    /**
     * Posts the viewer may see (visibility, minus authors on the viewer's block list), narrowed by
     * query[category_topic_uuids] / [property_topic_uuids] / [topic_uuid] (a topic covers its subtopics),
     * [topic_collection_permalink] (the topic with that url_name), [follow_scope_topic] (topics the viewer follows),
     * [follow_scope_account] (accounts the viewer follows; clears the friend-posts badge), [account_uuid], [keywords] (every word in title or text);
     * sorted by query[sort_field] popular / published_at / reply_at (default published_at), descending (the only
     * query[sort_type] the screens send); paged by query[page] and query[per_page].
     */
    private JsonObject list(Req r) {
        Store st = r.store;
        String me = r.accountUuid();
        List<Set<String>> topicFilters = new ArrayList<>();
        for (String key : new String[]{"query[category_topic_uuids]", "query[property_topic_uuids]", "query[topic_uuid]"}) {
            if (!r.listParam(key).isEmpty()) {
                topicFilters.add(subtrees(st, r.listParam(key)));
            }
        }
        String permalink = r.param("query[topic_collection_permalink]", null);
        if (permalink != null) {
            List<String> roots = new ArrayList<>();
            for (Store.Topic t : st.allTopics) {
                if (permalink.equals(t.url_name)) {
                    roots.add(t.uuid);
                }
            }
            topicFilters.add(subtrees(st, roots));
        }
        if (r.boolParam("query[follow_scope_topic]")) {
            topicFilters.add(subtrees(st, st.targets(st.follows, r.requireAccount().uuid, "topic")));
        }
        boolean followedAccounts = r.boolParam("query[follow_scope_account]");
        if (followedAccounts) {
            r.requireAccount();
            st.seeFriendPosts(me);
        }
        String author = r.param("query[account_uuid]", null);

        List<Store.Post> found = new ArrayList<>();
        for (Store.Post p : st.posts) {
            boolean anonymous = "private".equals(p.anonymity_key) && !p.account_uuid.equals(me);
            if (!st.canSee(p, me) || st.has(st.blocks, me, "account", p.account_uuid)) {
                continue;
            }
            if (author != null && (!author.equals(p.account_uuid) || anonymous)) {
                continue;
            }
            if (followedAccounts && (anonymous || !st.has(st.follows, me, "account", p.account_uuid))) {
                continue;
            }
            boolean inTopics = true;
            for (Set<String> f : topicFilters) {
                boolean any = false;
                for (String t : p.topic_uuids) {
                    any |= f.contains(t);
                }
                inTopics &= any;
            }
            if (inTopics && SearchApi.matches(r, p.title, p.content)) {
                found.add(p);
            }
        }

        String field = r.param("query[sort_field]", "published_at");
        Comparator<Store.Post> order = "popular".equals(field) ? Comparator.comparingInt(p -> popularity(st, p))
                : "reply_at".equals(field) ? Comparator.comparingLong(p -> Store.seconds(p.reply_at))
                : Comparator.comparingLong(p -> Store.seconds(p.published_at));
        // ties: newest published first
        found.sort(order.thenComparingLong(p -> Store.seconds(p.published_at)).reversed());

        JsonObject body = new JsonObject();
        body.add("posts", Json.page(r, found, p -> Json.post(r, p)));
        return body;
    }

    /** Replies, comments and praises together. */
    private static int popularity(Store st, Store.Post p) {
        List<Store.Reply> replies = st.repliesOf(p.uuid);
        int n = replies.size() + st.count(st.praises, "post-record", p.uuid);
        for (Store.Reply x : replies) {
            n += st.commentsOf(x.uuid).size();
        }
        return n;
    }

    /** The topics and all their subtopics. */
    private static Set<String> subtrees(Store st, List<String> roots) {
        Set<String> out = new HashSet<>();
        List<Store.Topic> todo = new ArrayList<>();
        for (String uuid : roots) {
            todo.add(Store.get(st.allTopics, uuid, "话题不存在"));
        }
        while (!todo.isEmpty()) {
            Store.Topic t = todo.remove(todo.size() - 1);
            if (out.add(t.uuid)) {
                todo.addAll(t.children);
            }
        }
        return out;
    }

    /** The posts of these uuids that the viewer may see, in that order; unknown ones left out. */
    static List<Store.Post> visiblePosts(Req r, List<String> uuids) {
        List<Store.Post> found = new ArrayList<>();
        for (String uuid : uuids) {
            Store.Post p = Store.find(r.store.posts, uuid);
            if (p != null && r.store.canSee(p, r.accountUuid())) {
                found.add(p);
            }
        }
        return found;
    }

    /** query[uuids] (comma list): those the viewer may see, in the order asked. */
    private JsonObject listByUuids(Req r) {
        JsonObject body = new JsonObject();
        body.add("posts", Json.page(r, visiblePosts(r, r.listParam("query[uuids]")), p -> Json.post(r, p)));
        return body;
    }

    /** query[uuid]: the post, if the viewer may see it. */
    private JsonObject show(Req r) {
        return Json.post(r, visiblePost(r, r.required("query[uuid]", "帖子不存在")));
    }

    /** The post with this uuid that the request's account may see; otherwise 404 "帖子不存在". */
    static Store.Post visiblePost(Req r, String uuid) {
        Store.Post p = Store.get(r.store.posts, uuid, "帖子不存在");
        if (!r.store.canSee(p, r.accountUuid())) {
            throw ApiError.notFound("帖子不存在");
        }
        return p;
    }

    /** The caller's own uploads named in a comma list; an unknown or foreign uuid -> 422. */
    static List<String> ownUploads(Req r, String key) {
        List<String> out = new ArrayList<>();
        for (String uuid : r.listParam(key)) {
            Store.Upload u = r.store.upload(uuid);
            if (u == null || !r.accountUuid().equals(u.account_uuid)) {
                throw ApiError.invalid("图片不存在或未上传成功");
            }
            out.add(uuid);
        }
        return out;
    }

    /**
     * form[title] (required), form[content_value] (plain text), form[upload_image_uuids],
     * form[visible_status_key] default / followed / private, form[anonymity_key] private (or absent),
     * form[topic_uuids]. Answers body.post_record (the new post).
     */
    private JsonObject create(Req r) {
        Store.Account me = r.requireAccount();
        String title = r.param("form[title]", "").trim();
        if (title.isEmpty()) {
            throw ApiError.invalid("标题不能为空");
        }
        Store.Post p = new Store.Post();
        p.uuid = Store.newUuid();
        p.account_uuid = me.uuid;
        p.title = title;
        p.content = r.param("form[content_value]", "");
        p.image_uuids = ownUploads(r, "form[upload_image_uuids]");
        p.topic_uuids = r.listParam("form[topic_uuids]");
        p.visible_status_key = r.param("form[visible_status_key]", "default");
        p.anonymity_key = r.param("form[anonymity_key]", null);
        p.created_at = Store.now();
        p.published_at = p.created_at;
        p.updated_at = p.created_at;
        p.reply_at = p.created_at;
        r.store.posts.add(p);
        JsonObject body = new JsonObject();
        body.add("post_record", Json.post(r, p));
        return body;
    }
}
