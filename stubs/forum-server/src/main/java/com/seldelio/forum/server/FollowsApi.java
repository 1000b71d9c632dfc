// Replacement forum server: a small stand-in for the real forum server the app talks to.
package com.seldelio.forum.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Follows of topics and accounts, the lists of followings and followers, the signed-in account's contact
 * groups, and its followed posts.
 */
public class FollowsApi implements ForumServer.Area {

    @Override
    public void register(ForumServer s) {
        s.route("follow/topics/self_list.json", this::topics);
        s.route("follow/topics/create.json", r -> followTopic(r, true));
        s.route("follow/topics/destroy.json", r -> followTopic(r, false));
        s.route("follow/accounts/create.json", r -> followAccount(r, true));
        s.route("follow/accounts/destroy.json", r -> followAccount(r, false));
        s.route("follow/accounts/list.json", this::followings);
        s.route("follow/accounts/followed_list.json", this::followers);
        s.route("account/contact_groups/data.json", this::contactGroups);
        s.route("account/contact_groups/update_account.json", this::updateGroup);
        s.route("follow/posts/self_list.json", this::posts);
    }

    /** The topics the signed-in account follows, oldest follow first; paged, or all when no paging is sent. */
    private JsonObject topics(Req r) {
        Store.Account me = r.requireAccount();
        List<Store.Topic> found = new ArrayList<>();
        for (Store.Mark m : r.store.follows) {
            if (me.uuid.equals(m.account_uuid) && "topic".equals(m.target_type) && r.store.topic(m.target_uuid) != null) {
                found.add(r.store.topic(m.target_uuid));
            }
        }
        JsonObject body = new JsonObject();
        body.add("topics", Json.page(r, found, t -> Json.treeEntry(r, t, 1)));
        return body;
    }

    /** form[topic_uuid]; answers body.topic {uuid, followed_amount, followed?, ...}. */
    private JsonObject followTopic(Req r, boolean follow) {
        Store.Account me = r.requireAccount();
        String uuid = r.required("form[topic_uuid]", "请选择话题");
        Store.Topic t = r.store.topic(uuid);
        if (t == null) {
            throw ApiError.notFound("话题不存在");
        }
        if (follow) {
            r.store.mark(r.store.follows, me.uuid, "topic", uuid);
        } else {
            r.store.unmark(r.store.follows, me.uuid, "topic", uuid);
        }
        JsonObject body = new JsonObject();
        body.add("topic", Json.topic(r, t));
        return body;
    }

    /**
     * form[account_uuid]. Following oneself, or an account that has put the follower on its blacklist, is
     * refused; a new follow leaves a fun_account notice for the followed account.
     */
    private JsonObject followAccount(Req r, boolean follow) {
        Store.Account me = r.requireAccount();
        Store.Account a = Store.get(r.store.accounts, r.required("form[account_uuid]", "请选择用户"), "账号不存在");
        if (follow) {
            if (a.uuid.equals(me.uuid)) {
                throw ApiError.invalid("不能关注自己");
            }
            if (r.store.has(r.store.blacks, a.uuid, "account", me.uuid)) {
                throw new ApiError(403, "对方已将你加入黑名单");
            }
            if (r.store.mark(r.store.follows, me.uuid, "account", a.uuid)) {
                r.store.addNotice(a.uuid, "fun_account", me.uuid, "account", me.uuid, null, me.nick_name + "关注了你");
            }
        } else {
            r.store.unmark(r.store.follows, me.uuid, "account", a.uuid);
        }
        JsonObject body = new JsonObject();
        body.add("account", Json.accountFlags(r, a));
        return body;
    }

    /** query[account_uuid] (default the signed-in account). */
    private static Store.Account subject(Req r) {
        String uuid = r.param("query[account_uuid]", null);
        return uuid == null ? r.requireAccount() : Store.get(r.store.accounts, uuid, "账号不存在");
    }

    private static JsonArray groups(Req r) {
        List<Store.ContactGroup> mine = new ArrayList<>();
        for (Store.ContactGroup g : r.store.contact_groups) {
            if (g.account_uuid.equals(r.accountUuid())) {
                mine.add(g);
            }
        }
        return Json.array(mine, g -> {
            JsonObject o = new JsonObject();
            o.addProperty("uuid", g.uuid);
            o.addProperty("name", g.name);
            o.addProperty("accounts_amount", g.account_uuids.size());
            return o;
        });
    }

    /**
     * The accounts query[account_uuid] follows, flags for the viewer; paged. The page is under
     * body.follow_accounts {entries, paginate} and, flat, under body.accounts, with the viewer's groups.
     */
    private JsonObject followings(Req r) {
        JsonObject page = Json.page(r, ProfileApi.followings(r.store, subject(r).uuid), a -> Json.accountFlags(r, a));
        JsonObject body = new JsonObject();
        body.add("follow_accounts", page);
        body.add("accounts", page.get("entries"));
        body.add("groups", groups(r));
        return body;
    }

    /** The accounts following query[account_uuid], under body.followed_accounts; paged. */
    private JsonObject followers(Req r) {
        JsonObject body = new JsonObject();
        body.add("followed_accounts", Json.page(r, ProfileApi.followers(r.store, subject(r).uuid), a -> Json.accountFlags(r, a)));
        return body;
    }

    /** The signed-in account's followings (body.accounts, one flat page; body.paginate) and its groups (body.groups). */
    private JsonObject contactGroups(Req r) {
        Store.Account me = r.requireAccount();
        JsonObject page = Json.page(r, ProfileApi.followings(r.store, me.uuid), a -> Json.accountFlags(r, a));
        JsonObject body = new JsonObject();
        body.add("accounts", page.get("entries"));
        body.add("paginate", page.get("paginate"));
        body.add("groups", groups(r));
        return body;
    }

    /** form[account_uuid], form[group_uuid] (a group of the signed-in account): the account moves into that group. */
    private JsonObject updateGroup(Req r) {
        Store.Account me = r.requireAccount();
        Store.Account a = Store.get(r.store.accounts, r.required("form[account_uuid]", "请选择用户"), "账号不存在");
        Store.ContactGroup group = Store.find(r.store.contact_groups, r.required("form[group_uuid]", "请选择分组"));
        if (group == null || !group.account_uuid.equals(me.uuid)) {
            throw ApiError.notFound("分组不存在");
        }
        for (Store.ContactGroup g : r.store.contact_groups) {
            if (g.account_uuid.equals(me.uuid)) {
                g.account_uuids.remove(a.uuid);
            }
        }
        group.account_uuids.add(a.uuid);
        JsonObject body = new JsonObject();
        body.add("groups", groups(r));
        return body;
    }

    /** The posts the signed-in account follows that it may see (not by accounts it blocks), latest follow first; paged. */
    private JsonObject posts(Req r) {
        Store.Account me = r.requireAccount();
        List<Store.Post> found = new ArrayList<>();
        for (Store.Mark m : r.store.follows) {
            Store.Post p = Store.find(r.store.posts, m.target_uuid);
            if (me.uuid.equals(m.account_uuid) && "post-record".equals(m.target_type) && p != null && r.store.canSee(p, me.uuid)
                    && !r.store.has(r.store.blocks, me.uuid, "account", p.account_uuid)) {
                found.add(0, p);
            }
        }
        JsonObject body = new JsonObject();
        body.add("posts", Json.page(r, found, p -> Json.post(r, p)));
        return body;
    }
}
