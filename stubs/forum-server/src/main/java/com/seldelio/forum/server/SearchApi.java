// Replacement forum server: a small stand-in for the real forum server the app talks to.
package com.seldelio.forum.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** A topic page's record with its filter topics, and the searches of topics and accounts by keywords. */
public class SearchApi implements ForumServer.Area {

    @Override
    public void register(ForumServer s) {
        s.route("topic/records/show.json", this::topic);
        s.route("topic/records/search.json", this::topics);
        s.route("account/records/search.json", this::accounts);
    }

    /**
     * query[uuid]: the topic (name, avatar, followed? ...) and filter_topics, its filter topics (or, when it has
     * none, its nearest ancestor's) with their children.
     */
    private JsonObject topic(Req r) {
        Store.Topic t = Store.get(r.store.allTopics, r.required("query[uuid]", "请选择话题"), "话题不存在");
        Store.Topic from = t;
        while (from.filter_topic_uuids.isEmpty() && from.parent_uuid != null) {
            from = r.store.topic(from.parent_uuid);
        }
        JsonArray filters = new JsonArray();
        for (String uuid : from.filter_topic_uuids) {
            Store.Topic f = r.store.topic(uuid);
            if (f != null) {
                filters.add(Json.treeEntry(r, f, 2));
            }
        }
        JsonObject body = Json.topic(r, t);
        body.add("filter_topics", filters);
        return body;
    }

    /** Whether every word of query[keywords] is in one of the texts (blank keywords match everything). */
    static boolean matches(Req r, String... texts) {
        StringBuilder all = new StringBuilder();
        for (String t : texts) {
            all.append(t == null ? "" : t.toLowerCase(Locale.ROOT)).append('\n');
        }
        for (String w : r.param("query[keywords]", "").trim().toLowerCase(Locale.ROOT).split("\\s+")) {
            if (!all.toString().contains(w)) {
                return false;
            }
        }
        return true;
    }

    /** Topics of the three trees whose name matches query[keywords]; under body.topics, paged. */
    private JsonObject topics(Req r) {
        List<Store.Topic> found = new ArrayList<>();
        for (Store.Topic t : r.store.allTopics) {
            if (matches(r, t.name, t.short_name)) {
                found.add(t);
            }
        }
        JsonObject body = new JsonObject();
        body.add("topics", Json.page(r, found, t -> Json.topic(r, t)));
        return body;
    }

    /** Accounts whose nick name or login name matches query[keywords], flags for the viewer; under body.accounts, paged. */
    private JsonObject accounts(Req r) {
        List<Store.Account> found = new ArrayList<>();
        for (Store.Account a : r.store.accounts) {
            if (matches(r, a.nick_name, a.login_name)) {
                found.add(a);
            }
        }
        JsonObject body = new JsonObject();
        body.add("accounts", Json.page(r, found, a -> Json.accountFlags(r, a)));
        return body;
    }
}
