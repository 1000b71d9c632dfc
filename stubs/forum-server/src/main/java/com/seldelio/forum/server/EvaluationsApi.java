// Replacement forum server: a small stand-in for the real forum server the app talks to.
package com.seldelio.forum.server;

import com.google.gson.JsonObject;

/** Marks an account sets on posts, replies and comments: praise, favorite, and following a post. */
public class EvaluationsApi implements ForumServer.Area {

    @Override
    public void register(ForumServer s) {
        s.route("evaluation/records/toggle.json", this::praise);
        s.route("favorite/items/toggle.json", this::favorite);
        s.route("follow/posts/create.json", this::follow);
        s.route("follow/posts/destroy.json", this::unfollow);
    }

    /** The author of a post-record / post-reply / post-comment the viewer may see; unknown -> 404. */
    static String authorOf(Req r, String type, String uuid) {
        if ("post-record".equals(type)) {
            return PostsApi.visiblePost(r, uuid).account_uuid;
        }
        if ("post-reply".equals(type)) {
            return RepliesApi.visibleReply(r, uuid).account_uuid;
        }
        if ("post-comment".equals(type)) {
            Store.Comment c = Store.get(r.store.comments, uuid, "评论不存在");
            RepliesApi.visibleReply(r, c.reply_uuid);
            return c.account_uuid;
        }
        throw ApiError.invalid("不支持的对象类型: " + type);
    }

    /**
     * form[target_type], form[target_uuid], form[usage_key] praise / unpraise. A new praise tells the author
     * (forum_praise_my_post / reply / comment).
     */
    private JsonObject praise(Req r) {
        Store.Account me = r.requireAccount();
        String type = r.required("form[target_type]", "参数错误: form[target_type]");
        String uuid = r.required("form[target_uuid]", "参数错误: form[target_uuid]");
        String author = authorOf(r, type, uuid);
        String usage = r.required("form[usage_key]", "参数错误: form[usage_key]");
        if ("praise".equals(usage)) {
            if (r.store.mark(r.store.praises, me.uuid, type, uuid)) {
                String key = "post-record".equals(type) ? "forum_praise_my_post"
                        : "post-reply".equals(type) ? "forum_praise_my_reply" : "forum_praise_my_comment";
                String replyUuid = "post-reply".equals(type) ? uuid
                        : "post-comment".equals(type) ? Store.find(r.store.comments, uuid).reply_uuid : null;
                r.store.addNotice(author, key, me.uuid, type, uuid, replyUuid, outlineOf(r, type, uuid));
            }
        } else if ("unpraise".equals(usage)) {
            r.store.unmark(r.store.praises, me.uuid, type, uuid);
        } else {
            throw ApiError.invalid("参数错误: form[usage_key]");
        }
        return null;
    }

    private static String outlineOf(Req r, String type, String uuid) {
        if ("post-record".equals(type)) {
            return Store.find(r.store.posts, uuid).title;
        }
        if ("post-reply".equals(type)) {
            return Json.outline(Store.find(r.store.replies, uuid).content);
        }
        return Json.outline(Store.find(r.store.comments, uuid).content);
    }

    /** form[target_type] post-record / post-reply, form[target_uuid]: flips the favorite. */
    private JsonObject favorite(Req r) {
        Store.Account me = r.requireAccount();
        String type = r.required("form[target_type]", "参数错误: form[target_type]");
        String uuid = r.required("form[target_uuid]", "参数错误: form[target_uuid]");
        authorOf(r, type, uuid);
        if (!r.store.mark(r.store.favorites, me.uuid, type, uuid)) {
            r.store.unmark(r.store.favorites, me.uuid, type, uuid);
        }
        return null;
    }

    /** form[post_uuid]: follow the post (its new replies are noticed). */
    private JsonObject follow(Req r) {
        Store.Account me = r.requireAccount();
        Store.Post p = PostsApi.visiblePost(r, r.required("form[post_uuid]", "帖子不存在"));
        r.store.mark(r.store.follows, me.uuid, "post-record", p.uuid);
        return null;
    }

    /** form[post_uuid] (_method=delete): stop following the post. */
    private JsonObject unfollow(Req r) {
        Store.Account me = r.requireAccount();
        Store.Post p = Store.get(r.store.posts, r.required("form[post_uuid]", "帖子不存在"), "帖子不存在");
        r.store.unmark(r.store.follows, me.uuid, "post-record", p.uuid);
        return null;
    }
}
