// Replacement forum server: a small stand-in for the real forum server the app talks to.
package com.seldelio.forum.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/** Topic trees (category / property / quality) and the navigation tree, with their update times. */
public class TopicsApi implements ForumServer.Area {

    @Override
    public void register(ForumServer s) {
        s.route("topic/records/tree_updated_at.json", this::treeUpdatedAt);
        s.route("topic/records/trees.json", this::trees);
        s.route("topic/navigations/tree_updated_at.json", this::navigationsUpdatedAt);
        s.route("topic/navigations/tree.json", this::navigations);
    }

    /** body.tree.updated_at: the latest change of the topic trees (the client refetches when it is newer than query[timestamp]). */
    private JsonObject treeUpdatedAt(Req r) {
        return updatedAt(r.store.treesUpdatedAt());
    }

    private JsonObject navigationsUpdatedAt(Req r) {
        return updatedAt(r.store.navigations.updated_at);
    }

    private static JsonObject updatedAt(String time) {
        JsonObject tree = new JsonObject();
        tree.addProperty("updated_at", time);
        JsonObject body = new JsonObject();
        body.add("tree", tree);
        return body;
    }

    /** query[catelog_keys] (comma list), query[depth] (-1 or absent = whole tree). */
    private JsonObject trees(Req r) {
        int depth = r.intParam("query[depth]", -1);
        JsonObject body = new JsonObject();
        for (String key : r.listParam("query[catelog_keys]")) {
            Store.TopicTree tree = r.store.topic_trees.get(key);
            JsonArray entries = new JsonArray();
            for (Store.Topic t : tree.entries) {
                entries.add(Json.treeEntry(r, t, depth));
            }
            JsonObject topics = new JsonObject();
            topics.add("entries", entries);
            JsonObject label = new JsonObject();
            label.addProperty("updated_at", tree.updated_at);
            label.add("topics", topics);
            body.add(key, label);
        }
        return body;
    }

    private JsonObject navigations(Req r) {
        JsonObject nav = new JsonObject();
        nav.add("entries", Json.array(r.store.navigations.entries, n -> Json.navigation(r, n)));
        JsonObject body = new JsonObject();
        body.addProperty("updated_at", r.store.navigations.updated_at);
        body.add("topic_navigations", nav);
        return body;
    }
}
