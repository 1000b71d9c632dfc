// Replacement forum server: a small stand-in for the real forum server the app talks to.
package com.seldelio.forum.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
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
        for (String uuid : r.store.targets(r.store.follows, me.uuid, "topic")) {
            found.add(r.store.topic(uuid));
        }
        JsonObject body = new JsonObject();
        body.add("topics", Json.page(r, found, t -> Json.treeEntry(r, t, 1)));
        return body;
    }

    /** form[topic_uuid]; answers body.topic {uuid, followed_amount, followed?, ...}. */
    private JsonObject followTopic(Req r, boolean follow) {
        Store.Account me = r.requireAccount();
        Store.Topic t = Store.get(r.store.allTopics, r.required("form[topic_uuid]", "请选择话题"), "话题不存在");
        if (follow) {
            r.store.mark(r.store.follows, me.uuid, "topic", t.uuid);
        } else {
            r.store.unmark(r.store.follows, me.uuid, "topic", t.uuid);
        }
        JsonObject body = new JsonObject();
        body.add("topic", Json.topic(r, t));
        return body;
    }

    /** form[account_uuid]. Following oneself is refused; a new follow leaves a fun_account notice for the followed account. */
    private JsonObject followAccount(Req r, boolean follow) {
        Store.Account me = r.requireAccount();
        Store.Account a = Store.get(r.store.accounts, r.required("form[account_uuid]", "请选择用户"), "账号不存在");
        if (follow) {
            if (a.uuid.equals(me.uuid)) {
                throw ApiError.invalid("不能关注自己");
            }
            if (r.store.mark(r.store.follows, me.uuid, "account", a.uuid)) {
                r.store.addNotice(a.uuid, "fun_account", me.uuid, "account", me.uuid, null, me.nick_name + "关注了你");
            }
        } else {
            r.store.unmark(r.store.follows, me.uuid, "account", a.uuid);
        }
        return null;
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
            return o;
        });
    }

    /** The accounts query[account_uuid] follows, flags for the viewer, under body.follow_accounts; paged. */
    private JsonObject followings(Req r) {
        JsonObject body = new JsonObject();
        body.add("follow_accounts", Json.page(r, ProfileApi.followings(r.store, ProfileApi.subject(r).uuid), a -> Json.accountFlags(r, a)));
        return body;
    }

    /** The accounts following query[account_uuid], under body.followed_accounts; paged. */
    private JsonObject followers(Req r) {
        JsonObject body = new JsonObject();
        body.add("followed_accounts", Json.page(r, ProfileApi.followers(r.store, ProfileApi.subject(r).uuid), a -> Json.accountFlags(r, a)));
        return body;
    }

    /** The signed-in account's followings (body.accounts, one flat page) and its groups (body.groups). */
    private JsonObject contactGroups(Req r) {
        Store.Account me = r.requireAccount();
        JsonObject body = new JsonObject();
        body.add("accounts", Json.page(r, ProfileApi.followings(r.store, me.uuid), a -> Json.accountFlags(r, a)).get("entries"));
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
        return null;
    }

    /** The posts the signed-in account follows that it may see, latest follow first; paged. */
    private JsonObject posts(Req r) {
        List<String> uuids = r.store.targets(r.store.follows, r.requireAccount().uuid, "post-record");
        Collections.reverse(uuids);
        JsonObject body = new JsonObject();
        body.add("posts", Json.page(r, PostsApi.visiblePosts(r, uuids), p -> Json.post(r, p)));
        return body;
    }
}
