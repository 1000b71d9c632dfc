// Replacement forum server: a small stand-in for the real forum server the app talks to.
package com.seldelio.forum.server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/** An account's favorite posts and replies (query[account_uuid], default the signed-in account), latest first; paged. */
public class CollectApi implements ForumServer.Area {

    @Override
    public void register(ForumServer s) {
        s.route("post/records/favorited_list.json", this::posts);
        s.route("post/replies/favorited_list.json", this::replies);
    }

    private static String owner(Req r) {
        String uuid = r.param("query[account_uuid]", null);
        return uuid == null ? r.requireAccount().uuid : Store.get(r.store.accounts, uuid, "账号不存在").uuid;
    }

    /** Favorite posts the viewer may see, minus those by accounts the viewer blocks; under body.posts. */
    private JsonObject posts(Req r) {
        String owner = owner(r);
        String me = r.accountUuid();
        List<Store.Post> found = new ArrayList<>();
        for (Store.Mark m : r.store.favorites) {
            Store.Post p = Store.find(r.store.posts, m.target_uuid);
            if (owner.equals(m.account_uuid) && "post-record".equals(m.target_type) && p != null && r.store.canSee(p, me)
                    && !r.store.has(r.store.blocks, me, "account", p.account_uuid)) {
                found.add(0, p);
            }
        }
        JsonObject body = new JsonObject();
        body.add("posts", Json.page(r, found, p -> Json.post(r, p)));
        return body;
    }

    /** Favorite replies on posts the viewer may see, minus those by accounts the viewer blocks; under body.replies. */
    private JsonObject replies(Req r) {
        String owner = owner(r);
        String me = r.accountUuid();
        List<Store.Reply> found = new ArrayList<>();
        for (Store.Mark m : r.store.favorites) {
            Store.Reply x = Store.find(r.store.replies, m.target_uuid);
            Store.Post p = x == null ? null : Store.find(r.store.posts, x.post_uuid);
            if (owner.equals(m.account_uuid) && "post-reply".equals(m.target_type) && p != null && r.store.canSee(p, me)
                    && !r.store.has(r.store.blocks, me, "account", x.account_uuid)) {
                found.add(0, x);
            }
        }
        JsonObject body = new JsonObject();
        body.add("replies", Json.page(r, found, x -> Json.reply(r, x)));
        return body;
    }
}
