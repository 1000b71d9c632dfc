// Replacement forum server: a small stand-in for the real forum server the app talks to.
package com.seldelio.forum.server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/** Reports: the complaint topics that apply to a target, and filing a report. */
public class ComplaintsApi implements ForumServer.Area {

    @Override
    public void register(ForumServer s) {
        s.route("complaint/records/candidate.json", this::candidate);
        s.route("complaint/records/create.json", this::create);
    }

    /** Checks the target exists (and is visible) for target_type post-record / post-reply / post-comment / account. */
    private static void checkTarget(Req r, String type, String uuid) {
        if ("account".equals(type)) {
            if (r.store.account(uuid) == null) {
                throw ApiError.notFound("账号不存在");
            }
        } else {
            EvaluationsApi.authorOf(r, type, uuid);
        }
    }

    private static List<Store.ComplaintTopic> topicsFor(Req r, String type) {
        List<Store.ComplaintTopic> out = new ArrayList<>();
        for (Store.ComplaintTopic t : r.store.complaint_topics) {
            if (t.target_types.isEmpty() || t.target_types.contains(type)) {
                out.add(t);
            }
        }
        return out;
    }

    private static JsonObject topicJson(Store.ComplaintTopic t) {
        JsonObject o = new JsonObject();
        o.addProperty("uuid", t.uuid);
        o.addProperty("name", t.name);
        return o;
    }

    /** query[target_type], query[target_uuid]: body.complaint_topics.entries [{uuid, name}]. */
    private JsonObject candidate(Req r) {
        r.requireAccount();
        String type = r.required("query[target_type]", "参数错误: query[target_type]");
        checkTarget(r, type, r.required("query[target_uuid]", "参数错误: query[target_uuid]"));
        JsonObject topics = new JsonObject();
        topics.add("entries", Json.array(topicsFor(r, type), ComplaintsApi::topicJson));
        JsonObject body = new JsonObject();
        body.add("complaint_topics", topics);
        return body;
    }

    /** form[target_type], form[target_uuid], form[complaint_topic_uuid] (one that applies to the type). */
    private JsonObject create(Req r) {
        Store.Account me = r.requireAccount();
        String type = r.required("form[target_type]", "参数错误: form[target_type]");
        String uuid = r.required("form[target_uuid]", "参数错误: form[target_uuid]");
        checkTarget(r, type, uuid);
        Store.ComplaintTopic topic = Store.find(topicsFor(r, type), r.param("form[complaint_topic_uuid]"));
        if (topic == null) {
            throw ApiError.invalid("请选择举报原因");
        }
        Store.Complaint c = new Store.Complaint();
        c.uuid = Store.newUuid();
        c.account_uuid = me.uuid;
        c.target_type = type;
        c.target_uuid = uuid;
        c.complaint_topic_uuid = topic.uuid;
        c.created_at = Store.now();
        r.store.complaints.add(c);
        return null;
    }
}
