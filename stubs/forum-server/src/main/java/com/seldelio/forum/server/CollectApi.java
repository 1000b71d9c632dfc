// Replacement forum server: a small stand-in for the real forum server the app talks to.
package com.seldelio.forum.server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** An account's favorite posts and replies (query[account_uuid], default the signed-in account), latest first; paged. */
public class CollectApi implements ForumServer.Area {

    @Override
    public void register(ForumServer s) {
        s.route("post/records/favorited_list.json", this::posts);
        s.route("post/replies/favorited_list.json", this::replies);
    }

    /** The favorites of the type, latest first. */
    private static List<String> favorites(Req r, String type) {
        List<String> uuids = r.store.targets(r.store.favorites, ProfileApi.subject(r).uuid, type);
        Collections.reverse(uuids);
        return uuids;
    }

    /** Favorite posts the viewer may see; under body.posts. */
    private JsonObject posts(Req r) {
        JsonObject body = new JsonObject();
        body.add("posts", Json.page(r, PostsApi.visiblePosts(r, favorites(r, "post-record")), p -> Json.post(r, p)));
        return body;
    }

    /** Favorite replies on posts the viewer may see; under body.replies. */
    private JsonObject replies(Req r) {
        List<Store.Reply> found = new ArrayList<>();
        for (String uuid : favorites(r, "post-reply")) {
            Store.Reply x = Store.find(r.store.replies, uuid);
            Store.Post p = x == null ? null : Store.find(r.store.posts, x.post_uuid);
            if (p != null && r.store.canSee(p, r.accountUuid())) {
                found.add(x);
            }
        }
        JsonObject body = new JsonObject();
        body.add("replies", Json.page(r, found, x -> Json.reply(r, x)));
        return body;
    }
}
