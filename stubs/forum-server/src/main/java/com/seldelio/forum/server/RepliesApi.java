// Replacement forum server: a small stand-in for the real forum server the app talks to.
package com.seldelio.forum.server;

import com.google.gson.JsonObject;

import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/** Replies (floors) of a post and comments on a reply: lists, one reply, writing both; notices for the accounts concerned. */
public class RepliesApi implements ForumServer.Area {

    @Override
    public void register(ForumServer s) {
        s.route("post/replies/list.json", this::list);
        s.route("post/replies/create.json", this::create);
        s.route("post/replies/show.json", this::show);
        s.route("post/comments/list.json", this::comments);
        s.route("post/comments/create.json", this::comment);
    }

    /**
     * query[post_uuid]; in floor order (published_at asc, as the screen asks); paged by query[page] /
     * query[per_page]; each reply with its first query[comments_per_page] comments.
     */
    private JsonObject list(Req r) {
        Store.Post p = PostsApi.visiblePost(r, r.required("query[post_uuid]", "帖子不存在"));
        List<Store.Reply> all = r.store.repliesOf(p.uuid);
        all.sort(Comparator.comparingInt(x -> x.floor_number));
        JsonObject body = new JsonObject();
        body.add("replies", Json.page(r, all, x -> Json.reply(r, x)));
        return body;
    }

    /**
     * form[post_uuid], form[content_value] (plain text), form[upload_image_uuids], form[refer_reply_uuid]
     * (a floor of the same post). The next floor number; notices to the post's author and followers and the quoted
     * reply's author.
     */
    private JsonObject create(Req r) {
        Store.Account me = r.requireAccount();
        Store.Post p = PostsApi.visiblePost(r, r.required("form[post_uuid]", "帖子不存在"));
        String content = r.param("form[content_value]", "");
        List<String> images = PostsApi.ownUploads(r, "form[upload_image_uuids]");
        if (content.trim().isEmpty() && images.isEmpty()) {
            throw ApiError.invalid("回复内容不能为空");
        }
        Store.Reply refer = null;
        if (!r.param("form[refer_reply_uuid]", "").isEmpty()) {
            refer = Store.find(r.store.replies, r.param("form[refer_reply_uuid]"));
            if (refer == null || !refer.post_uuid.equals(p.uuid)) {
                throw ApiError.notFound("引用的回帖不存在");
            }
        }
        Store.Reply x = new Store.Reply();
        x.uuid = Store.newUuid();
        x.post_uuid = p.uuid;
        x.account_uuid = me.uuid;
        x.content = content;
        x.image_uuids = images;
        x.refer_reply_uuid = refer == null ? null : refer.uuid;
        for (Store.Reply other : r.store.repliesOf(p.uuid)) {
            x.floor_number = Math.max(x.floor_number, other.floor_number);
        }
        x.floor_number++;
        x.created_at = Store.now();
        x.updated_at = x.created_at;
        r.store.replies.add(x);
        p.reply_at = x.created_at;

        String outline = Json.outline(content);
        Set<String> told = new LinkedHashSet<>();
        if (refer != null && r.store.addNotice(refer.account_uuid, "forum_refer_on_my_reply", me.uuid, "post-reply", x.uuid, x.uuid, outline) != null) {
            told.add(refer.account_uuid);
        }
        Set<String> concerned = new LinkedHashSet<>();
        concerned.add(p.account_uuid);
        for (Store.Mark m : r.store.follows) {
            if ("post-record".equals(m.target_type) && p.uuid.equals(m.target_uuid)) {
                concerned.add(m.account_uuid);
            }
        }
        concerned.removeAll(told);
        for (String a : concerned) {
            r.store.addNotice(a, "forum_reply_on_followed_post", me.uuid, "post-reply", x.uuid, x.uuid, outline);
        }
        return null;
    }

    /** query[uuid]: the reply with its comments and refer, and its post as post_record. */
    private JsonObject show(Req r) {
        Store.Reply x = visibleReply(r, r.required("query[uuid]", "回帖不存在"));
        JsonObject body = Json.reply(r, x);
        body.add("post_record", Json.post(r, Store.find(r.store.posts, x.post_uuid)));
        return body;
    }

    /** The reply with this uuid on a post the request's account may see; otherwise 404. */
    static Store.Reply visibleReply(Req r, String uuid) {
        Store.Reply x = Store.get(r.store.replies, uuid, "回帖不存在");
        PostsApi.visiblePost(r, x.post_uuid);
        return x;
    }

    /** query[reply_uuid]: its comments, oldest first, paged by query[page] / query[per_page]. */
    private JsonObject comments(Req r) {
        Store.Reply x = visibleReply(r, r.required("query[reply_uuid]", "回帖不存在"));
        JsonObject body = new JsonObject();
        body.add("comments", Json.page(r, r.store.commentsOf(x.uuid), c -> Json.comment(r, c)));
        return body;
    }

    /**
     * form[reply_uuid], form[content_value] (plain text, required), form[refer_comment_uuid] (a comment
     * on the same reply). Notices to the reply's author and the answered comment's author.
     */
    private JsonObject comment(Req r) {
        Store.Account me = r.requireAccount();
        Store.Reply x = visibleReply(r, r.required("form[reply_uuid]", "回帖不存在"));
        String content = r.param("form[content_value]", "");
        if (content.trim().isEmpty()) {
            throw ApiError.invalid("评论内容不能为空");
        }
        Store.Comment refer = null;
        if (!r.param("form[refer_comment_uuid]", "").isEmpty()) {
            refer = Store.find(r.store.comments, r.param("form[refer_comment_uuid]"));
            if (refer == null || !refer.reply_uuid.equals(x.uuid)) {
                throw ApiError.notFound("回复的评论不存在");
            }
        }
        Store.Comment c = new Store.Comment();
        c.uuid = Store.newUuid();
        c.reply_uuid = x.uuid;
        c.account_uuid = me.uuid;
        c.content = content;
        c.refer_comment_uuid = refer == null ? null : refer.uuid;
        c.created_at = Store.now();
        c.updated_at = c.created_at;
        r.store.comments.add(c);

        String outline = Json.outline(content);
        if (refer != null) {
            r.store.addNotice(refer.account_uuid, "forum_refer_on_my_comment", me.uuid, "post-comment", c.uuid, x.uuid, outline);
        }
        if (refer == null || !x.account_uuid.equals(refer.account_uuid)) {
            r.store.addNotice(x.account_uuid, "forum_comment_on_my_reply", me.uuid, "post-comment", c.uuid, x.uuid, outline);
        }
        return null;
    }
}
